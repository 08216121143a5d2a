/*
 * Offers the two places a picture can come from, the camera and the gallery. Taps on the two
 * choices go through onClick to the subclass's onCameraClick or onGalleryClick. The dialog does not
 * dismiss itself, so closing it is left to those callbacks.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.liber.provider.R;

/**
 * The Class ImageSourceDialog.
 */
public abstract class ImageSourceDialog extends Dialog implements View.OnClickListener {
    private MyFontTextView cameraText, galleryText;

    /**
     * Instantiates a new image source dialog.
     *
     * @param context the context
     */
    public ImageSourceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_source);
        cameraText = (MyFontTextView) findViewById(R.id.tvImageSourceCamera);
        galleryText = (MyFontTextView) findViewById(R.id.tvImageSourceGallery);
        cameraText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * On camera click.
     */
    public abstract void onCameraClick();

    /**
     * On gallery click.
     */
    public abstract void onGalleryClick();

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvImageSourceCamera:
                onCameraClick();
                break;
            case R.id.tvImageSourceGallery:
                onGalleryClick();
                break;
        }
    }
}
