/*
 * Binds one FAQ row: a question, an answer rendered as HTML, and an optional image, with the
 * answer collapsed after each bind. A tap briefly highlights the row, restores its original color
 * after TIME_PUSH_DISPLAY_MS, and toggles the answer, using the answer layout's visibility as the
 * expanded state. The image is scaled to the image view's width, so loading waits for the view's
 * layout while that width is still zero.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.FaqActivity;
import com.torbetia.alexandrov.library.adapters.FaqAdapter;
import com.torbetia.alexandrov.library.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

public class FaqViewHolder
{
	private ImageView ivArrow;
	private TextView tvQuestion;
	private LinearLayout llAnswer;
	private TextView tvAnswer;
	private ImageView ivAnswer;
	private Context m_context;

	public FaqViewHolder(View itemView, Typeface typefaceQuestion, Typeface typefaceAnswer)
	{
		ivArrow = itemView.findViewById(R.id.iv_arrow);
		tvQuestion = itemView.findViewById(R.id.tv_question);
		llAnswer = itemView.findViewById(R.id.ll_answer);
		tvAnswer = itemView.findViewById(R.id.tv_answer);
		ivAnswer = itemView.findViewById(R.id.iv_answer);
		tvQuestion.setTypeface(typefaceQuestion);
		tvAnswer.setTypeface(typefaceAnswer);

		final LinearLayout llItem = itemView.findViewById(R.id.ll_item);
		// Captured once when the holder is built, so the highlight always returns to the layout's
		// starting color.
		final int colorBack = WidgetUtils.getBackgroundColor(llItem);
		llItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Change background color
				llItem.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.itemBackPushedV0));
				// After timeout set old background color
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						llItem.setBackgroundColor(colorBack);
					}
				}, LibraryDefines.TIME_PUSH_DISPLAY_MS);
				// Expand/collapse the answer
				if (isExpanded())
					collapseAnswer();
				else
					expandAnswer();
			}
		});
	}

	public void setContent(final FaqActivity activity, final FaqAdapter.FaqItem faqItem)
	{
		m_context = activity;
		tvQuestion.setText(faqItem.question);
		WidgetUtils.setTextViewHtml(tvAnswer, faqItem.answer, activity);
		// An imageId of 0 means the item has no image, and the view is removed from the layout
		// with GONE.
		if (faqItem.imageId != 0)
		{
			ivAnswer.setVisibility(View.VISIBLE);
			// A zero width means the view has not been measured yet, and setImage needs a real
			// width to scale to.
			if (ivAnswer.getWidth() != 0)
				setImage(activity, faqItem.imageId);
			else
			{
				// The listener removes itself, so a later layout of the recycled row does not load
				// this item's image again.
				ivAnswer.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
				{
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
					{
						v.removeOnLayoutChangeListener(this);
						setImage(activity, faqItem.imageId);
					}
				});
			}
		}
		else
			ivAnswer.setVisibility(View.GONE);
		// Collapsing on every bind resets a recycled row that was left expanded.
		collapseAnswer();
	}

	private void setImage(Context context, int resId)
	{
		// The target height keeps the image's aspect ratio using integer division: an 800x400
		// resource in a view 1080 pixels wide gives 400*1080/800 = 540.
		int width = ivAnswer.getWidth();
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		int height = bmp.getHeight() * width / bmp.getWidth();
		Picasso.with(context).load(resId).resize(width, height).into(ivAnswer);
	}

	private boolean isExpanded()
	{
		return llAnswer.getVisibility() == View.VISIBLE;
	}

	private void expandAnswer()
	{
		ivArrow.setImageResource(R.drawable.ic_expand_less_white_24px);
		llAnswer.setVisibility(View.VISIBLE);
	}

	private void collapseAnswer()
	{
		llAnswer.setVisibility(View.GONE);
		ivArrow.setImageResource(R.drawable.ic_expand_more_white_24px);
	}
}
