/*
 * Gate screen shown at start: if a crash report is stored under last_crash, it displays the report
 * and waits for the button before calling the subclass's proceed. Otherwise it calls proceed at
 * once.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

public abstract class LastCrashActivity extends Activity
{
	public static final String SETTINGS_NAME_LAST_CRASH = "last_crash";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_crash);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String crashInfo = sharedPreferences.getString(SETTINGS_NAME_LAST_CRASH, null);
		if (crashInfo != null)
		{
			TextView info = findViewById(R.id.tv_crash_info);
			info.setText(crashInfo);
			
			Button go = findViewById(R.id.btn_go);
			go.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					proceed();
				}
			});
			
			// The report is removed right after it is shown, so each stored report is displayed
			// only once. commit writes the change synchronously.
			sharedPreferences.edit().remove(SETTINGS_NAME_LAST_CRASH).commit();
		}
		else
		{
			proceed();
		}
	}
	
	protected abstract void proceed();
}
