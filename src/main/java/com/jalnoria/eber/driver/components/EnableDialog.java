/*
 * A two-button prompt that cannot be cancelled. It shows a message and takes labels for a disable
 * button and an enable button. Clicks on either button reach onClick, which dispatches by view id
 * to the subclass's onDisable or onEnable. The dialog does not dismiss itself, so closing it is up
 * to those callbacks.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.liber.provider.R;

/**
 * The Class EnableDialog.
 */
public abstract class EnableDialog extends Dialog implements View.OnClickListener {
    private MyFontButton enableButton, disableButton;
    private MyFontTextView messageView;

    /**
     * Instantiates a new enable dialog.
     *  @param context           the context
     * @param message           the message
     * @param disableButtonText the disable button text
     * @param enableButtonText  the enable button text
     */
    public EnableDialog(Context context, String message,
                        String disableButtonText, String enableButtonText) {
        super(context);
        // Requested before setContentView, as the framework requires; the findViewById calls below
        // work only after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_enable);
        messageView = (MyFontTextView) findViewById(R.id.tvDialogMessageEnable);
        disableButton = (MyFontButton) findViewById(R.id.btnDisable);
        disableButton.setText(disableButtonText);
        enableButton = (MyFontButton) findViewById(R.id.btnEnable);
        enableButton.setText(enableButtonText);
        messageView.setText(message);
        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        // Stretches the window to the full width while its height keeps wrapping the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // The back key and taps outside are ignored, so the two buttons are the user's way to
        // answer.
        setCancelable(false);
    }

    /**
     * On enable.
     */
    public abstract void onEnable();

    /**
     * On disable.
     */
    public abstract void onDisable();

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Ids are matched against the two buttons only; any other view falls through with no
        // action.
        switch (view.getId()) {
            case R.id.btnDisable:
                onDisable();
                break;
            case R.id.btnEnable:
                onEnable();
                break;
        }
    }
}
