/*
 * Adds a Toolbar title bar as the action bar on top of the wallpapered screen, right after the
 * parent installs the layout. The title bar layout is inflated into the ll_content container and
 * moved to its first position. The action bar's own title is blanked, so the tv_titlebar_title
 * view carries the title. Subclasses can replace the default back arrow through
 * initTitlebarNavigation.
 */
package com.torbetia.alexandrov.library.activities;

import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

public class TitlebarWallpaperActivity extends WallpaperActivity
{
	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		super.setContentView(layoutResID);

		LinearLayout llContent = findViewById(R.id.ll_content);
		LayoutInflater inflater = getLayoutInflater();
		// Inflating with a root attaches the result and returns that root, so llTitleContainer is
		// ll_content itself. A title bar appended after existing children is moved to index 0.
		LinearLayout llTitleContainer = (LinearLayout)inflater.inflate(getTitleBarResId(), llContent);
		titleBar = llTitleContainer.findViewById(R.id.titlebar);
		if (llTitleContainer.getChildAt(0) != titleBar)
		{
			llTitleContainer.removeView(titleBar);
			llTitleContainer.addView(titleBar, 0);
		}
		m_tvTitle = titleBar.findViewById(R.id.tv_titlebar_title);
		setSupportActionBar(titleBar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("");
		}
		initTitlebarNavigation(titleBar);
	}

	protected void initTitlebarNavigation(Toolbar titlebar)
	{
		titlebar.setNavigationIcon(R.drawable.ic_navigate_before_white_24px);
		titlebar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
	}

	protected void setTitlebarTitle(@StringRes int resId)
	{
		// This works only after setContentView, which assigns m_tvTitle.
		m_tvTitle.setText(resId);
	}

	@LayoutRes
	protected int getTitleBarResId()
	{
		return R.layout.titlebar;
	}

	Toolbar titleBar;
	protected TextView m_tvTitle;
}
