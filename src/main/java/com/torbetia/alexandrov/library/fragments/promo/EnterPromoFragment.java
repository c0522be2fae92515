/*
 * Lets the user type a promo code and submit it through the host PromotionActivity, allowing at
 * most three failed tries in any rolling day. Each failure writes its time into the first empty
 * slot among the settings keys promo_try_0 to promo_try_2. getRetryCount frees slots whose time is
 * a day old or unreadable and counts free slots as remaining tries. updateRetries shows that count
 * or, at zero, hides the entry row. A success clears all slots and leaves the screen through the
 * activity's back handling.
 */
package com.torbetia.alexandrov.library.fragments.promo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EnterPromoFragment extends Fragment
        implements PromotionActivity.IPromoListener
        , WidgetUtils.ITextLinkListener
{
    private LinearLayout m_llPromoEnter;
    private EditText m_etPromoEnter;
    private TextView m_tvPromoRetries;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_promo_enter, container, false);

        m_llPromoEnter = (LinearLayout) rootView.findViewById(R.id.ll_promo_enter);
        m_etPromoEnter = (EditText) rootView.findViewById(R.id.et_promo_enter);
        m_tvPromoRetries = (TextView) rootView.findViewById(R.id.tv_promo_retries);

        Typeface typeface = StyleManager.getInstance(getActivity()).getTypeface(10);

        TextView textView = (TextView) rootView.findViewById(R.id.tv_promo_info);
        textView.setTypeface(typeface);
        // Renders the description as HTML with this fragment as the link listener, so link taps
        // arrive in onClickTextLink.
        WidgetUtils.setTextViewHtml(textView, getString(R.string.label_promo_description), this);

        TextView textViewRequest = (TextView) rootView.findViewById(R.id.tv_promo_request);
        textViewRequest.setTypeface(typeface);
        m_tvPromoRetries.setTypeface(typeface);
        m_etPromoEnter.setTypeface(typeface);

        Button button = (Button) rootView.findViewById(R.id.btn_promo_request);
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ContactUtils.contact((BaseActivity) getActivity(), getString(R.string.uri_request_promo));
            }
        });

        Button buttonEnter = (Button) rootView.findViewById(R.id.btn_promo_enter);
        buttonEnter.setTypeface(typeface);
        buttonEnter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = m_etPromoEnter.getText().toString();

                // An empty field is ignored, so no try is used up; otherwise the fragment passes
                // itself so the activity can report back through its IPromoListener methods.
                if (!code.isEmpty())
                {
                    ((PromotionActivity) getActivity()).enterCode(code, EnterPromoFragment.this);
                }
            }
        });

        updateRetries();

        return rootView;
    }

    @Override
    public void onEnterCodeSuccess()
    {
        resetRetries();

        getActivity().onBackPressed();
    }

    @Override
    public void onEnterCodeFail()
    {
        // The failure is recorded before the label is rebuilt, so the count already excludes it;
        // with two free slots, one gets filled and the label shows 1.
        decrementRetries();
        updateRetries();
    }

    @Override
    public void onClickTextLink(View view, String url)
    {
        switch (url)
        {
            // Only a link whose target is exactly "uri" is acted on; any other link in the
            // description does nothing.
            case "uri":
                ContactUtils.contactVk((PromotionActivity) getActivity(), getString(R.string.uri_app_group));
                break;
        }
    }

    private void updateRetries()
    {
        // getRetryCount also deletes expired entries, so this call both counts the free slots and
        // frees them.
        int retryCount = getRetryCount();
        if (retryCount > 0)
        {
            String format = getString(R.string.label_promo_remains_retry_count);
            m_tvPromoRetries.setText(String.format(format, retryCount));
        }
        else
        {
            // With no tries left the input row stays hidden while this view lives; the row is only
            // reconsidered when the view is created again or after a failure.
            m_llPromoEnter.setVisibility(View.GONE);
            m_tvPromoRetries.setText(R.string.label_promo_no_remains_retry_count);
        }
    }

    private void resetRetries()
    {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        settingsManager.remove("promo_try_0");
        settingsManager.remove("promo_try_1");
        settingsManager.remove("promo_try_2");
    }

    private void decrementRetries()
    {
        Calendar calendar = Calendar.getInstance();
        Date dateNow = calendar.getTime();
        SimpleDateFormat formatter = createDateFormatter();
        String tryDate = formatter.format(dateNow);

        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        // Fills the first free slot with the current time; if all three slots are taken, nothing
        // is written.
        if (settingsManager.get("promo_try_0") == null)
        {
            settingsManager.set("promo_try_0", tryDate);
        }
        else if (settingsManager.get("promo_try_1") == null)
        {
            settingsManager.set("promo_try_1", tryDate);
        }
        else if (settingsManager.get("promo_try_2") == null)
        {
            settingsManager.set("promo_try_2", tryDate);
        }
    }

    private int getRetryCount()
    {
        int retryCount = 0;
        Calendar calendar = Calendar.getInstance();
        Date dateNow = calendar.getTime();
        SimpleDateFormat formatter = createDateFormatter();
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        // A slot counts as a remaining try when it is empty or expired, and an expired slot is
        // removed so decrementRetries can reuse it; for example, slot 0 written two hours ago with
        // slots 1 and 2 empty gives 2.
        if (isTryExpired("promo_try_0", dateNow, settingsManager, formatter))
        {
            retryCount++;
            settingsManager.remove("promo_try_0");
        }
        if (isTryExpired("promo_try_1", dateNow, settingsManager, formatter))
        {
            retryCount++;
            settingsManager.remove("promo_try_1");
        }
        if (isTryExpired("promo_try_2", dateNow, settingsManager, formatter))
        {
            retryCount++;
            settingsManager.remove("promo_try_2");
        }

        return retryCount;
    }

    private boolean isTryExpired(String name, Date dateNow, LibrarySettingsManager settingsManager, SimpleDateFormat formatter)
    {
        // Starts true so a missing entry counts as expired, the same as an unparseable one.
        boolean result = true;

        String tryDate = (String) settingsManager.get(name);
        if (tryDate != null)
        {
            try
            {
                Date currentDate = formatter.parse(tryDate);
                // A try holds its slot for exactly one day from its stored time: one stored at
                // 10:00:00 blocks until 10:00:00 the next day, when dateNow is no longer before
                // the limit.
                Date expiredDate = new Date(currentDate.getTime() + TimeUnit.DAYS.toMillis(1));
                if (dateNow.before(expiredDate))
                {
                    result = false;
                }
            }
            catch (ParseException e)
            {
                // an unparseable date counts as expired
            }
        }

        return result;
    }

    private SimpleDateFormat createDateFormatter()
    {
        // A new formatter is made per call; writing and reading the slots use this same pattern so
        // stored times parse back.
        return new SimpleDateFormat("d-MMM-yyyy HH:mm:ss aaa");
    }

    public static EnterPromoFragment getInstance()
    {
        return new EnterPromoFragment();
    }
}
