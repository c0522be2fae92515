/*
 * Runs promo-code activation for this device against two Firebase Realtime Database nodes:
 * "devices" maps device ids to the code each registered, and "promo" holds unused codes. The local
 * "promoted" flag picks the start. If unset, checkRegistration looks for this device under
 * "devices" and, failing that, checkTransfer looks for a "promo" entry keyed by this device id
 * before falling back to the code-entry fragment. If set, readPromoCode shows the device's stored
 * code. Every query is a one-shot read that shares the single progress dialog held in
 * m_progressDialog.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.promo.EnterPromoFragment;
import com.torbetia.alexandrov.library.fragments.promo.TransferPromoFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.ToastUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class PromotionActivity extends TitlebarWallpaperActivity
{
    /**
     * Callbacks through which enterCode reports its outcome to the caller.
     */
    public interface IPromoListener
    {
        void onEnterCodeSuccess();
        void onEnterCodeFail();
    }

    /**
     * The one progress dialog shared by all database reads; null whenever none is showing.
     */
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion);
        setTitlebarTitle(R.string.title_promotion);
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        // The flag defaults to false, so a fresh install always starts at checkRegistration.
        if (!settingsManager.<Boolean>get("promoted", false))
            checkRegistration();
        else
            readPromoCode();
    }

    /**
     * Showing is idempotent: if a dialog already exists no second one is created, so nested show
     * calls stack nothing and one hide closes it. Hiding swallows any dismiss exception, for
     * example when the window is already gone, and always clears the field so a later show makes a
     * new dialog.
     */
    public void showProgress(boolean show)
    {
        if (show)
        {
            if (m_progressDialog == null)
            {
                m_progressDialog = new ProgressDialog(this);
                m_progressDialog.setMessage(getResources().getString(R.string.dialog_please_wait));
                m_progressDialog.show();
            }
        }
        else
        {
            try
            {
                if (m_progressDialog != null)
                    m_progressDialog.dismiss();
            }
            catch (Exception e) {}
            m_progressDialog = null;
        }
    }

    /**
     * Looks up this device's id among the keys of "devices" and shows its stored code in the
     * transfer fragment; if the id is absent, only a failure toast appears.
     */
    public void readPromoCode()
    {
        showProgress(true);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("devices");
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                showProgress(false);
                String devId = DeviceUtils.getDeviceId(PromotionActivity.this);
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren())
                {
                    String key = postSnapshot.getKey();
                    if (!key.equals(devId))
                        continue;
                    String value = postSnapshot.getValue(String.class);
                    showFragment(TransferPromoFragment.getInstance(value));
                    return;
                }
                ToastUtils.showToast(PromotionActivity.this, R.string.promo_read_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.promo_read_fail, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Checks the entered code against the values of the "promo" children, comparing the whole
     * string exactly. On the first match it writes devices/<deviceId> = code, sets both local
     * flags, deletes that promo child so the code cannot be used again, and shows the activation
     * dialog, which calls onEnterCodeSuccess. With no match, the toast and onEnterCodeFail happen
     * only while the device is not yet promoted; otherwise nothing is reported.
     */
    public void enterCode(final String code, final IPromoListener listener)
    {
        showProgress(true);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("promo");
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                showProgress(false);
                boolean found = false;
                LibrarySettingsManager settingsManager = getLibrarySettingsManager();
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren())
                {
                    // A missing code never matches, because each stored value is compared against
                    // the entered one.
                    String value = postSnapshot.getValue(String.class);
                    if (!value.equals(code))
                        continue;
                    registerDevice(PromotionActivity.this, value);
                    settingsManager.set("promoted", true);
                    settingsManager.set("registered", true);
                    DatabaseReference dataRef = postSnapshot.getRef();
                    dataRef.removeValue();
                    found = true;
                    break;
                }
                if (found)
                    showPromoActivatedDialog(listener);
                else if (!settingsManager.<Boolean>get("promoted", false))
                {
                    ToastUtils.showToast(PromotionActivity.this, R.string.promo_declined, Toast.LENGTH_SHORT);
                    listener.onEnterCodeFail();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.firebase_request_cancelled, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Restores an earlier activation: if this device id is already a key under "devices", the
     * local flags are set again and the command activity starts. Otherwise checkTransfer runs
     * next.
     */
    private void checkRegistration()
    {
        showProgress(true);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("devices");
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                String devId = DeviceUtils.getDeviceId(PromotionActivity.this);
                boolean registered = false;
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren())
                {
                    String key = postSnapshot.getKey();
                    if (!key.equals(devId))
                        continue;
                    // The progress dialog is hidden only on a match. Without one it stays open,
                    // and checkTransfer's show call reuses it until that query answers.
                    showProgress(false);
                    registered = true;
                    LibrarySettingsManager settingsManager = getLibrarySettingsManager();
                    settingsManager.set("promoted", true);
                    settingsManager.set("registered", true);
                    LibraryApplication.getInstance().startCommandActivity(PromotionActivity.this, -1);
                    Toast.makeText(PromotionActivity.this, R.string.promo_recovered, Toast.LENGTH_LONG).show();
                    break;
                }
                if (!registered)
                    checkTransfer();
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.firebase_request_cancelled, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Handles a pending transfer: a "promo" child whose key equals this device id carries a code,
     * and that code opens the transfer fragment. With no such key, the code-entry fragment is
     * shown instead.
     */
    private void checkTransfer()
    {
        showProgress(true);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("promo");
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                showProgress(false);
                String devId = DeviceUtils.getDeviceId(PromotionActivity.this);
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren())
                {
                    String key = postSnapshot.getKey();
                    if (!key.equals(devId))
                        continue;
                    String value = postSnapshot.getValue(String.class);
                    showFragment(TransferPromoFragment.getInstance(value));
                    return;
                }
                showFragment(EnterPromoFragment.getInstance());
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.firebase_request_cancelled, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Replaces whatever fragment is in R.id.ll_fragment. Nothing happens once the activity is
     * finishing.
     */
    private void showFragment(Fragment fragment)
    {
        if (isFinishing())
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        try
        {
            // The database may answer after the state was saved; the fragment is still shown.
            fragmentManager.beginTransaction()
                    .replace(R.id.ll_fragment, fragment)
                    .commitAllowingStateLoss();
        }
        catch (IllegalStateException e)
        {
        }
    }

    /**
     * Records the code under devices/<deviceId>. This write is fire-and-forget, with no completion
     * listener, so a failed write is not reported here.
     */
    public static void registerDevice(Context context, String promoCode)
    {
        final String devId = DeviceUtils.getDeviceId(context);
        FirebaseDatabase.getInstance().getReference()
                .child("devices")
                .child(devId)
                .setValue(promoCode);
    }

    /**
     * Builds a non-cancelable dialog, so only OK closes it and triggers onEnterCodeSuccess. The
     * views are styled after show(), and the body text is then set as HTML.
     */
    protected void showPromoActivatedDialog(final IPromoListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View viewRoot = inflater.inflate(R.layout.dialog_promo_activated, null);
        builder.setView(viewRoot);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                listener.onEnterCodeSuccess();
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        StyleManager styleManager = StyleManager.getInstance(this);
        Typeface typeface = styleManager.getTypeface(10);
        TextView textView = (TextView)viewRoot.findViewById(R.id.tv_title);
        textView.setTypeface(typeface);
        textView = (TextView)viewRoot.findViewById(R.id.tv_text);
        textView.setTypeface(typeface);
        WidgetUtils.setTextViewHtml(textView, getString(R.string.promo_activated_text), null);
    }
}
