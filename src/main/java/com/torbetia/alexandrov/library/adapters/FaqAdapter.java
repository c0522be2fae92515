/*
 * Feeds a list of FAQ entries to a ListView, one question-and-answer row per entry. Both typefaces
 * are looked up once in the constructor and handed to each new row holder. getView inflates a row
 * only when no recycled view is offered and keeps its holder in the view's tag. Otherwise it
 * reuses that holder, then fills it from the entry at the given position.
 */
package com.torbetia.alexandrov.library.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.FaqActivity;
import com.torbetia.alexandrov.library.adapters.holders.FaqViewHolder;
import com.torbetia.alexandrov.library.manager.StyleManager;

import java.util.List;

public class FaqAdapter extends BaseAdapter {

    private FaqActivity m_activity;
    /**
     * Kept by reference, so changes to the caller's list show up on the next getView.
     */
    private List<FaqItem> m_faqs;
    private Typeface m_typefaceQuestion;
    private Typeface m_typefaceAnswer;

    public FaqAdapter(@NonNull FaqActivity activity,
                      @NonNull List<FaqItem> faqs) {
        m_activity = activity;
        m_faqs = faqs;
        m_typefaceQuestion = StyleManager.getInstance(m_activity).getTypeface(StyleManager.FONT_ID_FAQ_QUESTION);
        m_typefaceAnswer = StyleManager.getInstance(m_activity).getTypeface(StyleManager.FONT_ID_FAQ_ANSWER);
    }

    @Override
    public int getCount() {
        return m_faqs.size();
    }

    @Override
    public FaqItem getItem(int position) {
        return m_faqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaqViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(m_activity);
            convertView = vi.inflate(R.layout.item_faq, parent, false);
            viewHolder = new FaqViewHolder(convertView, m_typefaceQuestion, m_typefaceAnswer);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view carries the holder stored in its tag when it was first inflated.
            viewHolder =(FaqViewHolder) convertView.getTag();
        }

        FaqItem faqItem = m_faqs.get(position);
        viewHolder.setContent(m_activity, faqItem);

        return convertView;
    }

    /**
     * Plain data for one entry: an image id, the question text and the answer text.
     */
    public static class FaqItem {
        public int imageId;
        public String question;
        public String answer;
    }
}
