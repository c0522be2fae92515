/*
 * Unit that holds the sequence for m_duration milliseconds. start posts the start report to the
 * calling thread's Handler and schedules m_timerTask on a new Timer. The task runs on the timer's
 * own thread, so it stops that timer and hands onUnitEnded back to the view's handler, where the
 * sequence's state is changed.
 */
package com.torbetia.alexandrov.library.animation;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class PauseUnit extends Unit
{
    /**
     * A delay in milliseconds, as Timer.schedule takes it.
     */
    long m_duration;


    private Timer m_timer = null;

    // Ends the unit on the view's thread once the pause has elapsed.
    private TimerTask m_timerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            // The pause fires once; its timer thread ends with it.
            m_timer.cancel();
            View view = getView();

            // With no view, or a view not attached to a window, so getHandler returns null, no end
            // is reported and the sequence does not go on to the next unit.
            if( view != null )
            {
                Handler handler = view.getHandler();

                if( handler != null )
                {
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onUnitEnded();
                                }
                            });
                }
            }
        }
    };


    /**
     * Constructor.
     */
    PauseUnit(@NonNull  AnimationSequence sequence,
              long duration)
    {
        super(sequence);
        m_duration = duration;
    }


    @Override
    protected void start()
    {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                onUnitStarted();
            }
        });

        // A TimerTask can be scheduled only once, so each PauseUnit can be started only once; the
        // sequence removes each unit when it ends.
        m_timer = new Timer();
        m_timer.schedule(m_timerTask, m_duration);
    }


    @Override
    protected void cancel()
    {
        // m_timer is null until start runs. Cancelling the timer drops the pending task, so no end
        // is reported afterwards.
        if( m_timer != null )
            m_timer.cancel();
    }
}
