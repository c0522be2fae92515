/*
 * Builds the FAQ list from three resource arrays matched by index, and opens the store page of
 * another package when an "app" link is tapped. Every other link is handled by the base class.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.content.res.TypedArray;
import android.view.View;

import com.torbetia.alexandrov.library.adapters.FaqAdapter;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.stalk.R;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends com.torbetia.alexandrov.library.activities.FaqActivity
{
    @Override
    public void onClickTextLink(View view, String url)
    {
        switch (url)
        {
            case "app":
                PlayMarketUtils.openPlayMarket(this, getString(R.string.package_postapocalipsis));
                break;

            default:
                super.onClickTextLink(view, url);
                break;
        }
    }

    @Override
    protected List<FaqAdapter.FaqItem> getFaqs()
    {
        // Questions, answers and images are paired by index; the question count drives the loop,
        // so the other two arrays need at least that many entries.
        String[] faqQuestions = getResources().getStringArray(R.array.faq_questions);
        String[] faqAnswers = getResources().getStringArray(R.array.faq_answers);
        TypedArray faqImages = getResources().obtainTypedArray(R.array.faq_images);

        List<FaqAdapter.FaqItem> faqs = new ArrayList<FaqAdapter.FaqItem>();
        for (int cnt = 0; cnt < faqQuestions.length; ++cnt)
        {
            FaqAdapter.FaqItem faq = new FaqAdapter.FaqItem();
            faq.question = faqQuestions[cnt];
            faq.answer = faqAnswers[cnt];
            // 0 is used when an entry is not a resource.
            faq.imageId = faqImages.getResourceId(cnt, 0);

            faqs.add(faq);
        }

        // The TypedArray is recycled only after the loop has read every image id.
        faqImages.recycle();
        return faqs;
    }
}
