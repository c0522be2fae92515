/*
 * Base screen for a FAQ list: it fills a ListView with the items a subclass returns from getFaqs
 * and turns text-link clicks into contact actions.
 */
package com.torbetia.alexandrov.library.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.FaqAdapter;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

import java.util.List;

public abstract class FaqActivity extends SidePanelTitlebarWallpaperActivity implements WidgetUtils.ITextLinkListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_faq);
		
		setTitlebarTitle(R.string.title_faq);
		
		FaqAdapter faqAdapter = new FaqAdapter(this, getFaqs());
		ListView listView = findViewById(R.id.lv_faq);
		listView.setAdapter(faqAdapter);
	}
	
	@Override
	public void onClickTextLink(View view, String param)
	{
		// The link params "email" and "uri" open the email or contact page taken from string
		// resources, and any other param is ignored.
		switch (param)
		{
		case "email":
			ContactUtils.writeEmail(this, getString(R.string.email_contact));
			break;
		case "uri":
			ContactUtils.contactVk(this, getString(R.string.uri_contact));
			break;
		}
	}
	
	/**
	 * Called once in onCreate, after the layout and title are set.
	 */
	protected abstract List<FaqAdapter.FaqItem> getFaqs();
}
