/*
 * Full-screen ad that cannot be left until a countdown of OFFLINE_AD_SHOW_DURATION_S seconds ends.
 * A Timer ticks once a second and updates m_time and the progress view on the UI thread. The timer
 * runs only between onResume and onPause, so time spent paused does not count. When m_time reaches
 * 0, by the countdown or by following the ad's link, the progress view is hidden, the close icon
 * is shown and back is allowed. OfflineAdChannel is told when the screen is created and destroyed.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.ad.OfflineAdChannel;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.utils.AdUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.widget.ProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class OfflineAdActivity extends AppCompatActivity
{
	private Ad m_ad;
	ImageView ivClose;
	ProgressView vProgress;
	private Timer m_timer = null;
	/**
	 * Remaining seconds. A value of 0 or less is what unlocks back and close.
	 */
	private int m_time = LibraryDefines.OFFLINE_AD_SHOW_DURATION_S;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_ad);

		// The extras must hold the ad, so the screen should be started through getStartIntent.
		m_ad = getIntent().getExtras().getParcelable(INTENT_PARAM_AD);

		vProgress = findViewById(R.id.v_progress);
		vProgress.setMaxValue(LibraryDefines.OFFLINE_AD_SHOW_DURATION_S);
		vProgress.setValue(m_time);

		ivClose = findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This goes through onBackPressed, so the close icon does nothing until the
				// countdown ends.
				onBackPressed();
			}
		});

		ImageView ivAd = findViewById(R.id.iv_ad);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AdUtils.loadAdCover(this, m_ad).resize(metrics.widthPixels, metrics.heightPixels).centerInside().into(ivAd);

        Button button = findViewById(R.id.btn_follow);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
			{
                // Following the link ends the countdown, and the ad can be closed on return.
                if (SoftUtils.openUri(OfflineAdActivity.this, m_ad.link))
                {
                    m_time = 0;
                    vProgress.setVisibility(View.INVISIBLE);
                    ivClose.setVisibility(View.VISIBLE);
                }
            }
        });

		OfflineAdChannel.onAdActivityCreate(this);
	}

	@Override
	protected void onDestroy()
	{
		OfflineAdChannel.onAdActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A countdown paused with time left resumes from that value, but the next tick comes a
		// full second after resume.
		if (m_time > 0)
			startTimer();
	}

	@Override
	protected void onPause()
	{
		stopTimer();
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		if (m_time <= 0)
			super.onBackPressed();
	}

	private void startTimer() {
		m_timer = new Timer();
		// The first tick comes after one second, then one every second. With a 5-second duration
		// the progress view shows 4, 3, 2, 1, and the fifth tick unlocks the screen.
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				OfflineAdActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_time--;
						if (m_time > 0)
							vProgress.setValue(m_time);
						else
						{
							stopTimer();
							vProgress.setVisibility(View.INVISIBLE);
							ivClose.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}, 1000, 1000);
	}

	private void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	public static Intent getStartIntent(Context context, Ad ad)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable(INTENT_PARAM_AD, ad);

		Intent intent = new Intent(context, OfflineAdActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private static final String INTENT_PARAM_AD = "ad";
}
