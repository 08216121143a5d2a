/*
 * Shows the provider's documents as a list fetched from the server, and lets the user open an
 * upload dialog for one document, attach a camera or gallery image, and enter an expiry date and
 * unique code before a multipart upload. Server replies all come back through onResult and are
 * routed by request code: 24 for the list, 25 for the upload, 9 for logout. The fields picUri,
 * pictureData, expiryDate and selectedPosition carry state from the dialog through the image and
 * date callbacks to the upload and its reply. Camera and storage permissions go through request
 * code 3, which may lead to a rationale dialog or the app settings screen. Back either returns to
 * the drawer or offers logout.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.adapter.DocumentAdapter;
import com.jalnoria.eber.driver.interfaces.ItemClickListener;
import com.jalnoria.eber.driver.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.EnableDialog;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.DocumentItem;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.net.MultipartUploader;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.HistoryHelper;
import com.liber.provider.R;
import com.soundcloud.android.crop.Crop;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends BaseActivity {

    /* UI */
    private ImageView documentImageView;
    /**
     * These inputs live inside the upload dialog, not the activity layout, and are looked up again
     * each time showDocumentDialog builds a new dialog.
     */
    private MyFontEdittextView documentNumberInput, expiryDateInput;
    private MyTitleFontTextView documentTitleView;
    private TextInputLayout documentNumberLayout;

    /* Data */
    public HistoryHelper imageFileUtils;
    /**
     * Target of the camera capture. It is saved and restored with the instance state so
     * onCameraImageCaptured can still find the file if the activity is recreated while the camera
     * app runs.
     */
    private Uri picUri;
    /**
     * Expiry date in the server format produced by utcFormat. It is seeded from the opened
     * document or the date picker, sent by uploadDocument, and cleared after a submit or cancel.
     */
    private String expiryDate;
    /* List */
    private RecyclerView rcvDocuments;
    /**
     * Shared with the adapter and filled in place by parseDocuments. Rows are addressed by
     * selectedPosition when an upload reply arrives.
     */
    private ArrayList<DocumentItem> documents;
    private DocumentAdapter documentAdapter;

    /* Dialogs */
    private Dialog uploadDialog;
    private ImageSourceDialog imageSourceDialog;
    private ConfirmDialog logoutDialog;
    private EnableDialog permissionDialog;

    /**
     * Index of the last tapped row. handleUploadResponse writes the server result into this row,
     * so it must still point at the uploaded document when reply 25 arrives.
     */
    private int selectedPosition = 0;
    /**
     * Read from the launching intent. It decides whether back navigates away or offers logout.
     */
    private boolean isOpenedFromDrawer;
    private MyFontButton submitButton;
    /**
     * documentImageUrl holds the opened document's stored image URL and is checked at submit.
     * pictureData is the local file path of a newly picked image, and empty means nothing new was
     * picked.
     */
    private String documentImageUrl = "", pictureData = "";
    private LinearLayout documentListLayout;
    private FrameLayout noDocumentLayout;

    /**
     * The result returns as request code 4 and is handled by handleGalleryResult.
     */
    private void openGalleryPicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 4);
    }

    /**
     * Creates an empty file first and passes its Uri as EXTRA_OUTPUT so the camera app writes the
     * full image there. The FileProvider branch also grants the camera app read and write access
     * to that content Uri. The result returns as request code 5.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.shouldUseFileProvider()) {
            picUri = FileProvider.getUriForFile(this,
                    getPackageName(), imageFileUtils.createImageFile());
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            picUri = Uri.fromFile(imageFileUtils.createImageFile());
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(cameraIntent, 5);
    }

    /**
     * The capture result intent is not read; the image is found through the saved picUri path,
     * converted to a Uri, and resolved to a file path that uploadDocument later sends.
     */
    private void onCameraImageCaptured() {
        picUri = imageFileUtils.getImageUri(picUri.getPath());
        pictureData = imageFileUtils.getRealPathFromUri(picUri);
        showPreviewImage(picUri);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onAdminApproved() {
        restartDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSession();
    }

    @Override
    public void onConnectivityChanged(boolean isInternetOn) {
        if (isInternetOn) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }


    @Override
    protected boolean isValid() {
        return false;
    }

    /**
     * Routes results by request code: 5 camera, 4 gallery, crop, and 3 the return from the app
     * settings screen. A camera result is used only on RESULT_OK. The gallery handler instead
     * checks for null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    onCameraImageCaptured();
                }
                break;
            case 4:
                handleGalleryResult(data);
                break;
            case Crop.REQUEST_CROP:
                handleCropResult(resultCode, data);
                break;
            case 3:
                showImageSourceDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isOpenedFromDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitDocument:
                // A status of 1 is stored either by an upload reply (is_document_uploaded) or by
                // an empty document list. Any other value keeps the user here.
                if (sessionManager.getDocumentUploadStatus() == 1) {
                    openMainDrawer();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_upload_all_document), this);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_Document));

        submitButton = (MyFontButton) findViewById(R.id.btnSubmitDocument);
        documentListLayout = (LinearLayout) findViewById(R.id.llDocumentList);
        noDocumentLayout = (FrameLayout) findViewById(R.id.flNoDocumentMsg);
        submitButton.setOnClickListener(this);
        imageFileUtils = new HistoryHelper(this);
        setupDocumentList();
        // The list request is sent before the extras are read. Its reply arrives later through
        // onResult.
        fetchDocuments();
        if (getIntent() != null) {
            // Reads the flag through getExtras(), so the launching intent is expected to carry
            // extras.
            isOpenedFromDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array can arrive when the permission request is interrupted, so nothing
        // is handled in that case.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState.
        picUri = savedInstanceState.getParcelable("picUri");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume so connectivity, GPS and admin callbacks
        // reach this instance.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the value goes into the same bundle the framework saves.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both permissions are requested together under code 3 only when neither is granted. With at
     * least one granted, the source chooser opens, and the camera option checks its own grant. The
     * permission reply goes through onRequestPermissionsResult to handlePermissionResult, which
     * reopens this chooser once both are granted.
     */
    protected void showImageSourceDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            imageSourceDialog = new ImageSourceDialog(this) {
                @Override
                public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    // The dialog also opens with storage alone; the camera needs its own grant.
                    if (ContextCompat.checkSelfPermission(DocumentActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                }

                @Override
                public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    openGalleryPicker();
                }
            };
            imageSourceDialog.show();
        }
    }

    /**
     * Posts the provider id and token as a JSON body with request code 24. The progress dialog
     * shown here is hidden in handleDocumentListResponse on both outcomes.
     */
    private void fetchDocuments() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getAccessToken());
            new ApiRequest(this, "https://rides.example/getproviderdocument", jsonObject, 24, this,
                    "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_get_documents),
                    false, null);
        } catch (JSONException e) {
            AppLogger.handleException("DocumentActivity", e);
        }
    }

    /**
     * Rationale dialog for a denied permission that may still be asked for. Retry asks for both
     * permissions again under code 3, so the answer goes through handlePermissionResult once more.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new EnableDialog(this,
                    getResources().getString(R.string.msg_reason_for_camera_permission),
                    getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onEnable() {
                    ActivityCompat
                            .requestPermissions(DocumentActivity.this,
                                    new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    3);
                    dismissPermissionDialog();
                }

                @Override
                public void onDisable() {
                    dismissPermissionDialog();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Nulling the field lets the isShowing guards in the two dialog builders create a fresh dialog
     * next time.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The adapter holds the same list that fetchDocuments fills. A tap records the row index
     * before opening its dialog, because the upload reply later relies on that index.
     */
    private void setupDocumentList() {
        documents = new ArrayList<>();
        rcvDocuments = (RecyclerView) findViewById(R.id.rcvDocumentList);
        rcvDocuments.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        rcvDocuments.setAdapter(documentAdapter);
        rcvDocuments.addOnItemTouchListener(new RecyclerItemTouchListener(this, rcvDocuments,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = position;
                        showDocumentDialog(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
    }

    /**
     * The picker opens on today. The chosen date is taken only from the Select button, and only
     * while an upload dialog exists. It fills two values: a display string for the text field and
     * the server string kept in expiryDate.
     */
    private void showExpiryDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // The date is read when the select button is pressed.
            }
        }, year, month, day);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.text_select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (uploadDialog != null && datePickerDialog.isShowing()) {
                    calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                    calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker()
                            .getDayOfMonth());
                    // The display format fills the text field, and the server format is what gets
                    // sent in uploadDocument. Its literal 'Z' marks UTC, so it is set to UTC here
                    // as before every parse, even when no parse has run yet.
                    expiryDateInput.setText(responseParser.dateFormat
                            .format(calendar.getTime()));
                    responseParser.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    expiryDate = responseParser.utcFormat
                            .format(calendar.getTime());
                }

            }
        });
        // The minimum is one second before now, so today can still be chosen while earlier days
        // are blocked.
        long timeInMilliseconds = System.currentTimeMillis();
        datePickerDialog.getDatePicker()
                .setMinDate(timeInMilliseconds - 1000);
        datePickerDialog.show();
    }

    /**
     * Only previews the cropped image. pictureData is not changed here, so the path sent on upload
     * stays the one set by the camera or gallery handler.
     */
    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            AppLogger.log("RegisterActivity", "Handle crop");
            showPreviewImage(Crop.getOutput(data));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(data).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getBitmap is called only to confirm the Uri can be read, and its bitmap is discarded. If it
     * throws, the preview is skipped. The image loads only while the upload dialog is showing,
     * because documentImageView belongs to that dialog.
     */
    private void showPreviewImage(Uri uri) {
        try {
            MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                Glide.with(this)
                        .load(uri)
                        .error(R.drawable.ellipse)
                        .override(200, 200)
                        .into(documentImageView);
            }

        } catch (IOException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    /**
     * Sends the form fields with the file path in pictureData through MultipartUploader under
     * request code 25. expired_date is left out when empty, for a document that needs no expiry.
     * The progress dialog shown here is hidden by handleUploadResponse.
     */
    private void uploadDocument(String expire_date, String uniqueCode, String documentId) {
        HashMap<String, String> urlParams = new HashMap<>();
        try {
            urlParams.put("pictureData", this.pictureData);
            urlParams.put("document_id", documentId);
            urlParams.put("token", sessionManager.getAccessToken());
            urlParams.put("provider_id", sessionManager.getProviderId());
            urlParams.put("unique_code", uniqueCode);
            if (!TextUtils.isEmpty(expire_date)) {
                urlParams.put("expired_date", expire_date);
            }
            urlParams.put("provider_id", sessionManager.getProviderId());
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_upload_document),
                    false, null);

            new MultipartUploader(this, "https://rides.example/uploaddocument", urlParams,
                    25, this, null);
        } catch (Exception e) {
            AppLogger.handleException("DocumentActivity", e);
        }

    }

    /**
     * Index 0 is the camera and index 1 is storage, matching the order in every request made with
     * code 3. Both granted reopens the source chooser. A camera denial is checked first, then
     * storage. If a rationale may still be shown, the retry dialog appears. Otherwise the request
     * can no longer be shown from the app, and the settings dialog is used.
     */
    private void handlePermissionResult(int[] grantResult) {
        if (grantResult[0] == PackageManager.PERMISSION_GRANTED
                && grantResult[1] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else if (grantResult[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(3);
            }
        } else if (grantResult[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(3);
            }
        }
    }

    /**
     * Builds a fresh dialog for the tapped document unless one is already showing, so a second tap
     * while it is open is ignored.
     */
    private void showDocumentDialog(int position) {
        if (uploadDialog == null || !uploadDialog.isShowing()) {
            final DocumentItem document = documents.get(position);
            uploadDialog = new Dialog(this);
            uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            uploadDialog.setContentView(R.layout.dialog_document_upload);
            documentImageView = (ImageView) uploadDialog.findViewById(R.id.ivDocumentImage);
            documentNumberInput = (MyFontEdittextView) uploadDialog.findViewById(R.id.etDocumentNumber);
            expiryDateInput = (MyFontEdittextView) uploadDialog.findViewById(R.id.etExpireDate);
            documentNumberLayout = (TextInputLayout) uploadDialog.findViewById(R.id.tilDocumentNumber);
            documentTitleView = (MyTitleFontTextView) uploadDialog.findViewById(R.id.tvDocumentTitle);
            documentTitleView.setText(document.getName());
            // The stored URL is kept for the submit check, which treats the bare media prefix with
            // no file name as "no image yet".
            documentImageUrl = "";
            documentImageUrl = document.getImageUrl();

            Glide.with(this).load(document.getImageUrl()).dontAnimate().error(R.drawable.ellipse).override(200, 200)
                    .placeholder(R.drawable.ellipse).into(documentImageView);
            // Only a document that needs an expiry shows the field. expiryDate is seeded with its
            // stored date so resubmitting without picking a new date keeps it.
            if (document.isExpiryDateRequired()) {
                expiryDateInput.setVisibility(View.VISIBLE);
                expiryDateInput.setText(document.getExpiryDate());
                expiryDate = document.getExpiryDate();
            }
            if (document.isUniqueCodeRequired()) {
                documentNumberLayout.setVisibility(View.VISIBLE);
                documentNumberInput.setText(document.getUniqueCode());
            }
            uploadDialog.findViewById(R.id.btnDialogDocumentSubmit)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Checks run in order: expiry date, unique code, then image. The image
                            // check passes if a new file was picked, or if the document's URL has
                            // a file name after the media prefix. For example, an existing upload
                            // stored as prefix plus abc.jpg passes with no new pick.
                            if (TextUtils.isEmpty(expiryDate)
                                    && document.isExpiryDateRequired()) {
                                AppUtils
                                        .showToast(getResources()
                                                .getString(
                                                        R.string.msg_plz_enter_document_expire_date),
                                                DocumentActivity.this);
                            } else if (TextUtils.isEmpty(documentNumberInput.getText()
                                    .toString().trim())
                                    && document.isUniqueCodeRequired()) {
                                AppUtils
                                        .showToast(getResources()
                                                .getString(
                                                        R.string.msg_plz_enter_document_unique_code),
                                                DocumentActivity.this);
                            } else if (TextUtils.isEmpty(pictureData)
                                    && documentImageUrl
                                    .equals("https://media.example/")) {
                                AppUtils
                                        .showToast(getResources()
                                                .getString(
                                                        R.string.msg_plz_select_document_image),
                                                DocumentActivity.this);
                            } else {
                                // The dialog closes before the upload starts. expiryDate is
                                // cleared after the call because its value has already been
                                // passed. pictureData is cleared later, when the reply arrives.
                                uploadDialog.dismiss();
                                uploadDocument(expiryDate,
                                        documentNumberInput.getText()
                                                .toString(),
                                        document.getDocumentId()
                                );
                                expiryDate = "";

                            }
                        }
                    });
            uploadDialog.findViewById(R.id.btnDialogDocumentCancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadDialog.dismiss();
                            // Nothing picked or dated here carries into the next document's dialog.
                            pictureData = "";
                            expiryDate = "";
                        }
                    });
            documentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageSourceDialog();

                }
            });
            expiryDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExpiryDatePicker();
                }
            });
            // Stretches the dialog to full width. Because it is not cancelable, only its two
            // buttons close it, and each of them resets state.
            WindowManager.LayoutParams lp = uploadDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            uploadDialog.getWindow().setAttributes(lp);
            uploadDialog.setCancelable(false);
            uploadDialog.show();
        }

    }

    /**
     * Data is null when the user backs out of the picker, and nothing changes then. The picked Uri
     * is resolved to a file path, turned back into a Uri for the preview, and the path is kept in
     * pictureData for the upload.
     */
    private void handleGalleryResult(Intent data) {

        if (data != null) {
            picUri = data.getData();
            picUri = imageFileUtils.getImageUri(imageFileUtils.getRealPathFromUri(picUri));
            pictureData = imageFileUtils.getRealPathFromUri(picUri);
            showPreviewImage(picUri);
        }
    }

    /**
     * Choosing settings returns through onActivityResult with requestCode, which runs the image
     * source check again. Choosing exit closes every activity in the task.
     */
    private void showSettingsDialog(final int requestCode) {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new EnableDialog(this, getResources().getString(R.string.msg_permission_notification),
                    getResources().getString(R.string.text_exit_caps),
                    getResources().getString(R.string.text_settings)) {
                @Override
                public void onEnable() {
                    dismissPermissionDialog();
                    startActivityForResult(getAppSettingsIntent(), requestCode);
                }

                @Override
                public void onDisable() {
                    dismissPermissionDialog();
                    finishAffinity();
                }
            };

            permissionDialog.show();
        }
    }

    /**
     * pictureData is cleared first, whatever the outcome, so the next dialog starts with no picked
     * file. On success the row at selectedPosition takes the returned picture name after the media
     * prefix, plus its uploaded flag, expiry and code. Empty values reset the expiry and code to
     * blank.
     */
    private void handleUploadResponse(String response) {
        pictureData = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                documents.get(selectedPosition).setImageUrl("https://media.example/" + jsonObject.getString("document_picture"));
                documents.get(selectedPosition).setUploaded(jsonObject.getInt("is_uploaded"));

                if (!TextUtils.isEmpty(jsonObject.optString("expired_date"))) {
                    // The server date is read as UTC before being reformatted for display. This
                    // sets the zone on the shared formatter, so later uses of utcFormat
                    // also run in UTC.
                    responseParser.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Parses the server's UTC string and reformats it with the display format used
                    // by the date picker.
                    documents.get(selectedPosition).setExpiryDate(responseParser.dateFormat.format(responseParser.utcFormat.parse(jsonObject.getString("expired_date"))));
                } else {
                    documents.get(selectedPosition).setExpiryDate("");
                }
                if (!TextUtils.isEmpty(jsonObject.optString("unique_code"))) {
                    documents.get(selectedPosition).setUniqueCode(jsonObject.getString("unique_code"));
                } else {
                    documents.get(selectedPosition).setUniqueCode("");
                }
                // The adapter is refreshed before the overall status is stored, so the list
                // already shows the new row state. That status later decides whether submit can
                // leave this screen.
                documentAdapter.notifyDataSetChanged();
                sessionManager.setDocumentUploadStatus(jsonObject.getInt("is_document_uploaded"));
                AppUtils.hideProgressDialog();
            } else {
                AppUtils.hideProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.handleException("DocumentActivity", e);
        } catch (ParseException e) {
            AppLogger.handleException("DocumentActivity", e);
        }
    }

    /**
     * parseDocuments fills the shared list in place. On success with no rows, there is nothing to
     * upload, so the status is marked complete and the main drawer opens straight away. A failed
     * parse hides the list and shows the empty message.
     */
    private void handleDocumentListResponse(String response) {
        if (responseParser.parseDocuments(response, documents, true)) {
            documentListLayout.setVisibility(View.VISIBLE);
            noDocumentLayout.setVisibility(View.GONE);
            if (documents.size() == 0) {
                sessionManager.setDocumentUploadStatus(1);
                openMainDrawer();
            } else {
                documentAdapter.notifyDataSetChanged();
            }
            AppUtils.hideProgressDialog();
        } else {
            documentListLayout.setVisibility(View.GONE);
            noDocumentLayout.setVisibility(View.VISIBLE);
            AppUtils.hideProgressDialog();
        }
    }

    /**
     * On success the main activity opens and the stored access token is then set to null. On a
     * failure reply, the server's error_code is handed to the error toast.
     */
    private void handleLogoutResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.hideProgressDialog();
                AppUtils.showMessageToast(jsonObject.getString("message"), this);
                openMainActivity();
                sessionManager.setAccessToken(null);
            } else {
                AppUtils.hideProgressDialog();
                AppUtils.showErrorToast(jsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
            AppUtils.hideProgressDialog();
        }
    }

    /**
     * Confirming logs out through the base class, whose reply comes back to onResult as service
     * code 9.
     */
    protected void showLogoutDialog() {
        logoutDialog = new ConfirmDialog(this,
                getString(R.string.text_logout),
                getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes),
                getString(R.string.text_no)) {
            @Override
            public void onYes() {
                logoutDialog.dismiss();
                logout(DocumentActivity.this);
            }

            @Override
            public void onNo() {
                logoutDialog.dismiss();
            }

        };

        logoutDialog.show();
    }

    /**
     * An empty response is ignored for every request code, so no handler runs and any progress
     * dialog stays visible.
     */
    @Override
    public void onResult(String response, int requestCode) {
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 25:
                    AppLogger.log("UPLOAD_DOCUMENT", response);
                    handleUploadResponse(response);
                    break;
                case 24:
                    AppLogger.log("GET_PROVIDER_DOCUMENT", response);
                    handleDocumentListResponse(response);
                    break;
                case 9:
                    AppLogger.log("LOG_OUT", response);
                    handleLogoutResponse(response);
                    break;
                default:
                    break;
            }
        }
    }
}
