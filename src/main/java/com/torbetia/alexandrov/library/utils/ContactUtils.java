/*
 * Builds the contact dialogs. contact shows a chooser with an email entry and a vk entry; the
 * email entry opens writeEmail's compose form, and that form's send button hands the subject and
 * message to sendEmail, which passes them to an external mail app. The vk entry opens the given
 * URI through SoftUtils.openUri. Each choice dismisses the dialog it came from, and every text
 * view in these forms takes the form-field typeface from StyleManager.
 */
package com.torbetia.alexandrov.library.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class ContactUtils {
    
    /**
     * Uses the default chooser layout and title; uriContact becomes the target of the vk entry.
     */
    public static void contact(final BaseActivity activity, String uriContact) {
        contact(activity, uriContact, R.layout.dialog_choose_mail, activity.getString(R.string.dialog_contact_title));
    }
    
    /**
     * The layout passed in must contain dialog_mail_text, dialog_vk_text, email_layout and
     * vk_layout, or findViewById returns null and the calls that follow fail.
     */
    public static void contact(final BaseActivity activity, final String uriVk, @LayoutRes int dialogLayoutResId, String dialogTitle) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        if (dialogTitle != null)
            alert.setTitle(dialogTitle);
        View mailView = activity.getLayoutInflater().inflate(dialogLayoutResId, null);
        alert.setView(mailView);
        final AlertDialog dialog = alert.create();
        dialog.show();
        Typeface tf = StyleManager.getInstance(activity).getTypeface(StyleManager.FONT_ID_FORM_FIELD);
        TextView mailText = mailView.findViewById(R.id.dialog_mail_text);
        mailText.setTypeface(tf);
        TextView vkText = mailView.findViewById(R.id.dialog_vk_text);
        vkText.setTypeface(tf);
        LinearLayout email = mailView.findViewById(R.id.email_layout);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email address comes from the email_contact string resource, not from the
                // caller.
                ContactUtils.writeEmail(activity, activity.getResources().getString(R.string.email_contact));
                if (dialog != null) dialog.dismiss();
            }});
        LinearLayout vk = mailView.findViewById(R.id.vk_layout);
        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUtils.contactVk(activity, uriVk);
                if (dialog != null) dialog.dismiss();
            }});
    }
    
    /**
     * The send button sends only when both fields hold more than an empty string or a single
     * space; otherwise a toast is shown and the dialog stays open for editing.
     */
    public static void writeEmail(final BaseActivity activity, final String emailContact) {
        LayoutInflater mailInflater = activity.getLayoutInflater();
        View mailView = mailInflater.inflate(R.layout.dialog_write_mail, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(mailView);
        final AlertDialog dialog = alert.create();
        dialog.show();
        Typeface tf = StyleManager.getInstance(activity).getTypeface(StyleManager.FONT_ID_FORM_FIELD);
        TextView subjectLabel = mailView.findViewById(R.id.dialog_mes_sub_text);
        subjectLabel.setTypeface(tf);
        TextView messageLabel = mailView.findViewById(R.id.dialog_mes_mes_text);
        messageLabel.setTypeface(tf);
        final EditText sub = mailView.findViewById(R.id.dialog_mes_sub_edit);
        sub.setTypeface(tf);
        final EditText mes = mailView.findViewById(R.id.dialog_mes_mes_edit);
        mes.setTypeface(tf);
        Button btn = mailView.findViewById(R.id.dialog_send_btn);
        btn.setTypeface(tf);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly "" or " " count as empty, so two spaces or other whitespace pass
                // this check.
                if (sub.getText().toString().equals("") || sub.getText().toString().equals(" ")
                        || mes.getText().toString().equals("") || mes.getText().toString().equals(" ")) {
                    Toast.makeText(activity, R.string.error_email_fields_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // The single recipient is wrapped in an array because EXTRA_EMAIL takes a
                    // String array.
                    String[] addr = new String[]{emailContact};
                    ContactUtils.sendEmail(activity, addr, sub.getText().toString(), mes.getText().toString());
                    if (dialog != null) dialog.dismiss();
                }
            }});
    }
    
    /**
     * The message/rfc822 type asks for apps that handle email messages, and the chooser is shown
     * with the message_email_starting title.
     */
    public static void sendEmail(Context context, String[] emails, String mailSubject, String mailText) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_EMAIL, emails);
        send.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        send.putExtra(Intent.EXTRA_TEXT, mailText);
        try {
            context.startActivity(Intent.createChooser(send, context.getString(R.string.message_email_starting)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.error_email_client_absent, Toast.LENGTH_SHORT).show();
        }
    }
    
    public static void contactVk(BaseActivity activity, String uriVk) {
        SoftUtils.openUri(activity, uriVk);
    }

}
