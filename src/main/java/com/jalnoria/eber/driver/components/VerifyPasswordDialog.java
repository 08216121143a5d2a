/*
 * Asks for a password or similar entry in a dialog that cannot be cancelled. The dialog has a
 * title, a hinted input field, two action buttons and a forgot-password link. The constructor
 * inflates the layout, sets the texts, and registers this object as the click listener for the
 * buttons and the link and as the editor-action listener for the field. Clicks and the keyboard's
 * Done action are mapped to the subclass's onEnablePassword, onDisablePassword and
 * onForgotPassword. The enable path receives the EditText itself, so the subclass reads the
 * entered text at that moment.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.liber.provider.R;

/**
 * The Class VerifyPasswordDialog.
 */
public abstract class VerifyPasswordDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * The only input field; it is passed to onEnablePassword as a view rather than as its text, so
     * the subclass can read it.
     */
    private EditText passwordField;
    private MyFontButton disablePasswordButton, enablePasswordButton;
    private MyTitleFontTextView titleView;
    private TextInputLayout passwordLayout;
    private MyFontTextView forgotPasswordView;

    /**
     * Instantiates a new verify password dialog.
     *  @param context        the context
     * @param title          the title
     * @param enableBtnName  the enable btn name
     * @param disableBtnName the disable btn name
     * @param hint           the hint
     * @param isNumber       the is number
     */
    public VerifyPasswordDialog(Context context, String title,
                                String enableBtnName, String disableBtnName, String hint,
                                boolean isNumber) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_account);
        passwordField = (EditText) findViewById(R.id.etCurrentPassword);
        disablePasswordButton = (MyFontButton) findViewById(R.id.btnDisablePassword);
        enablePasswordButton = (MyFontButton) findViewById(R.id.btnEnablePassword);
        titleView = (MyTitleFontTextView) findViewById(R.id.tvDialogMessageEnable);
        titleView.setText(title);
        disablePasswordButton.setOnClickListener(this);
        enablePasswordButton.setOnClickListener(this);
        disablePasswordButton.setText(disableBtnName);
        enablePasswordButton.setText(enableBtnName);
        passwordField = (EditText) findViewById(R.id.etCurrentPassword);
        passwordField.setOnEditorActionListener(this);
        passwordLayout = (TextInputLayout) findViewById(R.id.tilCurrentPassword);
        // The hint is set on the TextInputLayout rather than on the EditText, so it shows as the
        // layout's floating label.
        passwordLayout.setHint(hint);
        forgotPasswordView = (MyFontTextView) findViewById(R.id.tvProfileForgotPassword);
        forgotPasswordView.setOnClickListener(this);
        // When isNumber is true, the field takes numbers (TYPE_CLASS_NUMBER); when it is false,
        // the field keeps the type from the layout.
        if (isNumber) {
            passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);

        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCancelable(false);
    }

    /**
     * On disable password.
     */
    public abstract void onDisablePassword();

    /**
     * On enable password.
     *
     * @param passwordField the password field
     */
    public abstract void onEnablePassword(EditText passwordField);

    /**
     * On forgot password.
     */
    public abstract void onForgotPassword();


    /**
     * Replaces the input type the constructor left with a numeric keyboard that accepts a decimal
     * point, for an entry such as 12.5; it takes effect whenever it is called after construction.
     */
    public void setDecimalInputType() {
        passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Each id maps to one callback; the enable button passes the field itself, so its current
        // text is read at click time.
        switch (view.getId()) {
            case R.id.btnDisablePassword:
                onDisablePassword();
                break;
            case R.id.btnEnablePassword:
                onEnablePassword(passwordField);
                break;
            case R.id.tvProfileForgotPassword:
                onForgotPassword();
                break;
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
        // Stays false unless Done comes from the password field, so every other action keeps the
        // framework's default handling.
        boolean handledAction = false;
        switch (view.getId()) {
            case R.id.etCurrentPassword:
                if (action == EditorInfo.IME_ACTION_DONE) {
                    // Done on the keyboard submits in the same way as the enable button, and
                    // returning true marks the action as consumed.
                    onEnablePassword(passwordField);
                    handledAction = true;
                }
                break;
        }
        return handledAction;
    }
}
