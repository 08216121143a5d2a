/*
 * A yes/no confirmation dialog that cannot be cancelled. Its title, message and button labels come
 * from the constructor. Both buttons go through onClick, which calls the subclass's onYes or onNo.
 * The dialog never dismisses itself, so closing it is left to those implementations.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.liber.provider.R;

/**
 * The Class ConfirmDialog.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
	private MyFontButton yesButton, noButton;
	private MyTitleFontTextView titleView;
	private MyFontTextView messageView;

    /**
     * Instantiates a new confirm dialog.
     *  @param context    the context
     * @param title      the title
     * @param message    the message
     * @param yesBtnText the yes btn text
     * @param noBtnText  the no btn text
     */
	public ConfirmDialog(Context context, String title, String message,
						 String yesBtnText, String noBtnText) {
		super(context);
		// Has to come before setContentView, and the views found below exist only after the layout
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_big_label);
		titleView = (MyTitleFontTextView) findViewById(R.id.tvDialogLabel);
		messageView = (MyFontTextView) findViewById(R.id.tvDialogMessage);
		yesButton = (MyFontButton) findViewById(R.id.btnYes);
		yesButton.setText(yesBtnText);
		noButton = (MyFontButton) findViewById(R.id.btnNo);
		noButton.setText(noBtnText);
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
		titleView.setText(title);
		messageView.setText(message);
		// Only the width is stretched to the screen; the height still wraps the content.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// With cancelling turned off, the back key and taps outside do nothing, so the two buttons
		// are how the user responds.
		setCancelable(false);
	}

    /**
     * On yes.
     */
	public abstract void onYes();

    /**
     * Set Message on dialog on run time.
     *
     * @param message the message
     */
	public void setMessage(String message) {
		// Can be called while the dialog is showing to replace the message that was set in the
		// constructor.
		messageView.setText(message);
	}

    /**
     * On no.
     */
	public abstract void onNo();

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
	public void onClick(View view) {
		// Views other than the two buttons match no case and are ignored.
		switch (view.getId()) {
			case R.id.btnYes:
				onYes();
				break;
			case R.id.btnNo:
				onNo();
				break;
		}
	}
}
