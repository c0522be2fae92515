/*
 * Unit that swaps the image shown by the sequence's view and ends at once. Both reports are posted
 * to a Handler on the looper of the calling thread, so the start report and the image change run
 * before the end report. If the view is not an ImageView, the unit only reports its start and end.
 */
package com.torbetia.alexandrov.library.animation;

import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

public class ImageUnit extends Unit
{
    private int m_resId;


    /**
     * Constructor.
     */
    ImageUnit(  @NonNull AnimationSequence sequence,
                @DrawableRes int resId)
    {
        super(sequence);
        m_resId = resId;
    }


    @Override
    protected void start()
    {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                onUnitStarted();

                if( getView() instanceof ImageView )
                    ((ImageView) getView()).setImageResource(m_resId);
            }
        });

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onUnitEnded();
            }
        });
    }

    @Override
    protected void cancel()
    {

    }
}
