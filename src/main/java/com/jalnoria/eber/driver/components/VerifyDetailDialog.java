/*
 * Shows an email field, an SMS field or both in a dialog that cannot be cancelled, and hands them
 * to the subclass on confirmation. The constructor makes visible only the fields whose flags are
 * set. The verify and cancel buttons go through onClick to onVerify or onCancel. onVerify always
 * receives both EditText fields, whether they are shown or not, so the subclass has to tell which
 * one applies.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.liber.provider.R;

/**
 * The Class VerifyDetailDialog.
 */
public abstract class VerifyDetailDialog extends Dialog implements View.OnClickListener {

    private MyFontButton verifyButton;
    private MyFontButton cancelButton;

    private EditText smsField;
    private EditText emailField;

    /**
     * Instantiates a new verify detail dialog.
     *  @param context     the context
     * @param showEmailField whether the email field is shown
     * @param showSmsField   whether the SMS field is shown
     */
    public VerifyDetailDialog(Context context, boolean showEmailField, boolean showSmsField) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_detail);
        emailField = (EditText) findViewById(R.id.etEmailVerify);
        smsField = (EditText) findViewById(R.id.etSMSVerify);
        verifyButton = (MyFontButton) findViewById(R.id.btnVerify);
        cancelButton = (MyFontButton) findViewById(R.id.btnVerifyCancel);
        verifyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Fields are only ever made visible here; a false flag leaves that field at the visibility
        // the layout gives it.
        if (showEmailField) {
            emailField.setVisibility(View.VISIBLE);
        }
        if (showSmsField) {
            smsField.setVisibility(View.VISIBLE);
        }
        // The width fills the screen and the height wraps the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // The back key and taps outside do not close the dialog, so verify and cancel are the ways
        // out.
        setCancelable(false);
    }

    /**
     * On verify.
     *
     * @param emailEditText the email edit text
     * @param smsEditText   the sms edit text
     */
    public abstract void onVerify(EditText emailEditText, EditText smsEditText);

    /**
     * On cancel.
     */
    public abstract void onCancel();


    public void setSmsText(String smsText) {
        // Prefills the SMS field; the text is set even when the field is not visible.
        smsField.setText(smsText);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Only the verify and cancel ids are handled; any other view is ignored.
        switch (view.getId()) {
            case R.id.btnVerify:
                onVerify(emailField, smsField);
                break;
            case R.id.btnVerifyCancel:
                onCancel();
                break;
        }
    }
}
