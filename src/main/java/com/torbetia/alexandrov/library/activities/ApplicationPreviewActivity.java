/*
 * Shows one book application with its title, description and cover over a blurred copy of the
 * cover. The record from the intent serves only as a lookup key: the stored record replaces it, is
 * marked viewed and saved at once. The refreshed record goes back as a cancelled result by
 * default, and as an OK result after the download button opens Play Market, so the caller can
 * refresh its list either way.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Activity to preview book applications
 * This is window with book description and download button
 */

public class ApplicationPreviewActivity extends TitlebarWallpaperActivity {

    /**
     * The caller starts this activity with this code and uses it to recognise the result.
     */
    public static final int REQUEST_CODE = 1;
    protected static final String INTENT_PARAM_APPLICATION = "application";
    private Button btnDownload;
    private Application m_app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The key matches the one getStartIntent uses when building the intent.
        Application app = bundle.getParcelable(INTENT_PARAM_APPLICATION);

        ApplicationDbHelper appDb = new ApplicationDbHelper();
        m_app = appDb.get(app);
        // Saved immediately, so the application stays marked as viewed even if the user just
        // leaves with back.
        m_app.setViewed();
        appDb.set(m_app);

        // The refreshed record replaces the received one, and this same bundle becomes the default
        // cancelled result.
        bundle.putParcelable(INTENT_PARAM_APPLICATION, m_app);

        Intent i = new Intent();
        i.putExtras(bundle);

        setResult(RESULT_CANCELED, i);

        setContentView(R.layout.activity_app_preview);

        setTitlebarTitle(R.string.title_preview_book_app);

        // The form-field typeface is shared by the title and the download button.
        Typeface typeFace = StyleManager.getInstance(this).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeFace);
        tvTitle.setText(m_app.name);

        Typeface typeFaceDesc = StyleManager.getInstance(this).getTypeface(StyleManager.FONT_ID_PREVIEW_DESCRIPTION);

        TextView tvDescription = findViewById(R.id.tv_description);
        tvDescription.setTypeface(typeFaceDesc);
        tvDescription.setText(m_app.desc);

        if (m_app.cover != null) {
            ImageView ivCover = findViewById(R.id.iv_cover);

            Picasso.with(this).load(m_app.cover).into(ivCover);
        }

        btnDownload = findViewById(R.id.btn_download);
        btnDownload.setTypeface(typeFace);
    }

    @Override
    protected void setWallpaper() {
        // Without a cover no wallpaper is set here.
        if (m_app.cover != null) {
            RequestCreator rC = Picasso.with(this).load(m_app.cover)
                    .transform(new BlurTransformation(this, GraphicsManager.BLUR_RADIUS));

            setWallpaper(rC);
        }
    }

    /**
     * Opens book application in Play Market
     * @param button Download button
     */

    public void onClickDownload(View button) {

        PlayMarketUtils.openPlayMarket(this, m_app.url);

        // The result carries the application, as the cancelled one does, so the list refreshes it.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_PARAM_APPLICATION, m_app));

        // Closes through BaseActivity's back handling, returning the OK result set just before.
        onBackPressed();
    }

    /**
     * Builds the intent that onCreate expects: the application under INTENT_PARAM_APPLICATION.
     */
    public static Intent getStartIntent(Context context, Application app) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ApplicationPreviewActivity.INTENT_PARAM_APPLICATION, app);

        Intent intent = new Intent(context, ApplicationPreviewActivity.class);
        intent.putExtras(bundle);

        return intent;
    }
}
