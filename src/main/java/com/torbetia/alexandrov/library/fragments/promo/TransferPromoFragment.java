/*
 * Moves a promo code between devices in two modes chosen by the boolean setting promoted. While
 * that setting is true, the button runs transfer, a single Firebase multi-path update that writes
 * the code under promo/<deviceId> and deletes devices/<deviceId>. onComplete then clears the
 * registered and promoted settings, so the next refresh switches to the other mode. In that mode
 * the button passes the code from the fragment arguments to the host PromotionActivity's
 * enterCode. A success then refreshes the screen again.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class TransferPromoFragment extends Fragment
        implements PromotionActivity.IPromoListener
        , DatabaseReference.CompletionListener
{
    private static final String INTENT_PARAM_PROMO_CODE = "promo_code";

    private TextView m_tvPromo;
    private EditText m_etPromo;
    private Button m_btnPromo;
    /**
     * Read from the arguments bundle in onCreateView and set only through getInstance.
     */
    private String m_promoCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_promo_transfer, container, false);

        m_tvPromo = (TextView) rootView.findViewById(R.id.tv_promo);
        m_etPromo = (EditText) rootView.findViewById(R.id.et_promo);
        m_btnPromo = (Button) rootView.findViewById(R.id.btn_promo);

        Typeface typeface = StyleManager.getInstance(getActivity()).getTypeface(10);
        m_tvPromo.setTypeface(typeface);
        m_etPromo.setTypeface(typeface);
        m_btnPromo.setTypeface(typeface);

        m_btnPromo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mode is read from settings on every click rather than cached, so it follows
                // whatever the last transfer or code entry left.
                if (isTransfer())
                {
                    transfer();
                }
                else
                {
                    ((PromotionActivity)getActivity()).enterCode(m_promoCode, TransferPromoFragment.this);
                }
            }
        });

        // getArguments must be non-null here, which holds for instances made by getInstance.
        m_promoCode = getArguments().getString(INTENT_PARAM_PROMO_CODE);
        refresh();

        return rootView;
    }

    @Override
    public void onEnterCodeSuccess()
    {
        refresh();
    }

    @Override
    public void onEnterCodeFail()
    {
    }

    @Override
    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
    {
        // The write may end after the fragment has left its activity (rotation, or the user
        // left): the flags still follow it, and the screen that is gone is not touched.
        if (getActivity() != null)
            ((PromotionActivity) getActivity()).showProgress(false);
        // Progress is hidden on both outcomes, but only a null error counts as success and removes
        // the local flags; a failed write leaves the fragment in transfer mode for another try.
        if (databaseError == null)
        {
            LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
            settingsManager.remove("registered");
            settingsManager.remove("promoted");

            ToastUtils.showToast(LibraryApplication.getInstance(), R.string.promo_transferred, Toast.LENGTH_SHORT);

            if (isAdded())
                refresh();
        }
        else
        {
            ToastUtils.showToast(LibraryApplication.getInstance(), databaseError.toString(), Toast.LENGTH_SHORT);
        }
    }

    private void transfer()
    {
        ((PromotionActivity) getActivity()).showProgress(true);

        String deviceId = DeviceUtils.getDeviceId(getContext());

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

        // write promo code & remove device entry
        Map<String, Object> map = new HashMap<>();
        map.put("promo/" + deviceId, m_promoCode);
        // A null value in updateChildren deletes that path, and both paths go in one call so the
        // write is applied as a unit.
        map.put("devices/" + deviceId, null);

        reference.updateChildren(map, this);
    }

    private boolean isTransfer()
    {
        // Defaults to false when the setting is absent, which selects the enter-code mode.
        return LibraryApplication.getInstance().getSettingsManager().get("promoted", false);
    }

    private void refresh()
    {
        if (isTransfer())
        {
            m_tvPromo.setText(getString(R.string.promo_transfer_before));
            m_btnPromo.setText(getString(R.string.button_promo_transfer));
            m_etPromo.setVisibility(View.GONE);
        }
        else
        {
            m_tvPromo.setText(getString(R.string.promo_transfer_after));
            m_btnPromo.setText(getString(R.string.button_promo_enter));
            m_etPromo.setVisibility(View.VISIBLE);
        }

        // The field is refilled with the argument code in both modes, though it is visible only in
        // enter mode.
        m_etPromo.setText(m_promoCode);
    }

    public static TransferPromoFragment getInstance(String promoCode)
    {
        TransferPromoFragment instance = new TransferPromoFragment();

        Bundle bundle = new Bundle();
        // Keeping the code in the arguments bundle rather than only in a field lets it be read
        // again when the system recreates the fragment.
        bundle.putString(INTENT_PARAM_PROMO_CODE, promoCode);
        instance.setArguments(bundle);

        return instance;
    }
}
