package com.torbetia.alexandrov.library.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class WidgetUtils {

    public interface ITextLinkListener {
        /**
         * param is the link target of the clicked link, such as "email" for <a href="email">.
         */
        void onClickTextLink(View view, String param);
    }

    /**
     * Shows HTML text whose links call the listener with their target instead of opening it; with
     * no listener the links do nothing.
     */
    public static void setTextViewHtml(TextView textView, String html, final ITextLinkListener listener) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpans = builder.getSpans(0, spanned.length(), URLSpan.class);
        for (final URLSpan urlSpan : urlSpans) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClickTextLink(view, urlSpan.getURL());
                }
            };
            builder.setSpan(clickableSpan, builder.getSpanStart(urlSpan), builder.getSpanEnd(urlSpan), builder.getSpanFlags(urlSpan));
            builder.removeSpan(urlSpan);
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The colour of a plain colour background, or transparent for any other background.
     */
    public static int getBackgroundColor(View view) {
        int color = Color.TRANSPARENT;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();
        return color;
    }
}
