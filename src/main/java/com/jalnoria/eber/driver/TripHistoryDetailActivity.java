/*
 * Shows one finished trip to the driver. onCreate reads the trip id, currency and distance unit
 * from the intent extras, binds the views and posts a trip-detail request whose reply comes back
 * through onResult with request code 20. populateTripDetail fills the screen from the parsed
 * TripItem, loads the route map into an embedded WebView, and decides whether the rate row and the
 * toolbar invoice button appear. Touching the route preview opens a larger map dialog that is
 * shown only once its page finishes loading, while the invoice dialog is built from the shared
 * CurrentTrip instance. The rate row opens a feedback dialog whose submit posts a rating with
 * request code 22, and a successful reply hides the rate row.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.CurrentTrip;
import com.jalnoria.eber.driver.models.TripItem;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, touch and API-result listener for its own views and requests: it is passed to
 * the rate row, the feedback submit button, the route WebView and each ApiRequest, so those events
 * all arrive in onClick, onTouch and onResult below.
 */
public class TripHistoryDetailActivity extends BaseActivity
        implements View.OnTouchListener {

    /**
     * Bound once in onCreate and written by populateTripDetail when the trip-detail reply arrives;
     * the feedback dialog also reads the client name from clientNameText.
     */
    private MyFontTextView costText, srcText, destText, tripTimeText, distanceText,
            clientNameText, createTimeText, dateText, providerEarningText, tripNumberText;
    /**
     * tripId and currency come from the intent extras, and currency is overwritten with the
     * current trip's currency whenever the invoice dialog opens. mapUrl starts empty and is
     * replaced by the trip's map URL once details arrive, so a touch on the preview before then
     * loads an empty URL in the map dialog.
     */
    private String tripId, currency, mapUrl = "";
    private ImageView photoImage;
    private WebView webView;
    private LinearLayout rateLayout;

    /**
     * Kept so showFeedbackDialog can skip building a second dialog while one is showing, and so
     * handleRatingResponse can dismiss it.
     */
    private Dialog feedbackDialog;
    private WebView mapWebView;
    /**
     * Set by showMapDialog and set back to null by the map WebView's error callback;
     * onPageFinished shows it only while it is non-null.
     */
    private Dialog mapDialog;
    /**
     * Distance unit code from the intent, used for the distance on the main screen; Bundle.getInt
     * returns 0 when the extra is absent.
     */
    private int unit;

    /**
     * Views of the feedback dialog, rebound each time a new dialog is built; onClick reads
     * ratingBar and submitRating reads both ratingBar and commentEdit.
     */
    private MyFontTextView driverNameText;
    private RatingBar ratingBar;
    private MyFontEdittextView commentEdit;
    private MyFontButton submitButton;

    /**
     * Subtracts one calendar day from now, so month and year boundaries roll back correctly (1
     * March gives the last day of February), and formats it with the same dateFormat used for trip
     * dates so setTripDate can compare the two strings.
     */
    private String getYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return responseParser.dateFormat.format(cal.getTime());
    }


    /**
     * Builds a fresh invoice dialog on every call and fills it from the CurrentTrip singleton, not
     * from the TripItem parsed on this screen, so the figures shown are whatever that shared
     * instance holds when the button is pressed.
     */
    private void showInvoiceDialog() {
        final Dialog invoiceDialog = new Dialog(this);
        invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invoiceDialog.setContentView(R.layout.fragment_invoice);
        LinearLayout tipLayout, tollLayout, userMiscTaxLayout, providerMiscTaxLayout,
                userCityTaxLayout, providerCityTaxLayout, basePriceBoxLayout, otherTaxLayout,
                tripTypeLayout;
        MyFontTextView tipValueText, tollValueText, userMiscTaxText, userCityTaxText,
                providerMiscTaxText, providerCityTaxText, baseCostText, distanceCostText,
                timeCostText, referralBonusText, promotionText, totalAmountText,
                invoiceDistanceText, invoiceTimeText, pricePerTimeText, pricePerDistanceText,
                taxText, taxPriceText, basePriceDistanceText, pricePerWaitingTimeText,
                waitingTimeCostText, surgePriceText, surgeMultiplierText, paymentWithText,
                invoiceIdText, remainAmountText, walletText, userCityTaxPerText,
                providerCityTaxPerText, fixedTripValueText, minFareAppliedText;
        MyFontTextViewMedium tripTypeText;
        ImageView paymentImage;
        LinearLayout llBaseCostDetails, llDistanceCostDetails, llTimeCostDetails, llTaxDetails,
                llWaitingTimeCostDetails, llSurgePriceDetails;

        tipLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llTip);
        tollLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llToll);
        userMiscTaxLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llUserMiscellaneousTax);
        providerMiscTaxLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llProviderMiscellaneousTax);
        userCityTaxLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llUserCityTax);
        providerCityTaxLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llProviderCityTax);
        tipValueText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTipValue);
        tollValueText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTollValue);
        userMiscTaxText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvUserMiscellaneousTaxValue);
        userCityTaxText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvUserCityTaxValue);
        providerMiscTaxText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvProviderMiscellaneousTaxValue);
        providerCityTaxText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvProviderCityTaxValue);
        baseCostText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvBasePriceValue);
        distanceCostText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvDistanceCostValue);
        timeCostText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTimeCostValue);
        referralBonusText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvReferralBonusValue);
        promotionText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvPromoBonusValue);
        totalAmountText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTotalCost);
        invoiceDistanceText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceDistance);
        invoiceTimeText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceTripTime);
        pricePerTimeText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTimePerCost);
        pricePerDistanceText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvDistancePerCost);
        taxText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTexValue);
        taxPriceText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvTexPriceValue);
        basePriceDistanceText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvBasePriceDistance);
        pricePerWaitingTimeText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvPricePerWaitingTime);
        waitingTimeCostText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvWaitingTimeFeeValue);
        surgePriceText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvSurgePriceValue);
        surgeMultiplierText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvSurgeMultiplier);
        paymentImage = (ImageView) invoiceDialog.findViewById(R.id.ivPaymentImage);
        paymentWithText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvPaymentWith);
        invoiceIdText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceNumber);
        remainAmountText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceRemainAmount);
        walletText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceWalletAmount);
        userCityTaxPerText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvUserCityTaxPer);
        providerCityTaxPerText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvProviderCityTaxPer);
        basePriceBoxLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llInvoiceBasePriceBox);
        otherTaxLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llInvoiceOtherTax);
        tripTypeText = (MyFontTextViewMedium) invoiceDialog.findViewById(R.id.tvInvoiceTripType);
        tripTypeLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llTripType);
        fixedTripValueText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvFixedTripValue);
        minFareAppliedText = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceMinFareApplied);
        llBaseCostDetails = (LinearLayout) invoiceDialog.findViewById(R.id.llBasePriceInvoice);
        llDistanceCostDetails = (LinearLayout) invoiceDialog.findViewById(R.id.llDistanceCostInvoice);
        llTimeCostDetails = (LinearLayout) invoiceDialog.findViewById(R.id.llTimeCostInVoice);
        llWaitingTimeCostDetails = (LinearLayout) invoiceDialog.findViewById(R.id.llWaitingTimeCostInvoice);
        llTaxDetails = (LinearLayout) invoiceDialog.findViewById(R.id.llTaxInvoice);
        llSurgePriceDetails = (LinearLayout) invoiceDialog.findViewById(R.id.llSurgePriceInvoice);

        CurrentTrip currentTrip = CurrentTrip.getInstance();
        // Overwrites the currency field taken from the intent, so any text built from that field
        // afterwards uses the current trip's currency.
        currency = currentTrip.getCurrency();
        // The distance unit here comes from the current trip's unit code, not from the "unit"
        // intent extra.
        String distanceUnit = AppUtils.getDistanceUnit(this, currentTrip.getUnit());

        // Amounts are joined as the currency string followed by the number's default string form,
        // for example the currency followed by 12.5, with no rounding or locale formatting.
        promotionText.setText(currency+currentTrip.getPromoBonus());
        referralBonusText.setText(currency+currentTrip.getReferralBonus());
        taxText.setText(currentTrip.getTax() + "%");
        baseCostText.setText(currency+currentTrip.getBasePrice());
        // formatUnitSuffix yields "/3" plus the unit when the base price covers three units, or
        // just the unit when it covers one or fewer.
        basePriceDistanceText.setText(formatUnitSuffix(currentTrip.getBasePriceDistance(), distanceUnit));
        distanceCostText.setText(currency+currentTrip.getDistanceCost());
        timeCostText.setText(currency+currentTrip.getTimeCost());
        totalAmountText.setText(currency+currentTrip.getTotal());
        invoiceDistanceText.setText(currentTrip.getTotalDistance() + " " + distanceUnit);
        invoiceTimeText.setText(currentTrip.getTotalTime() + " " + getResources().getString(R.string.text_unit_mins));
        pricePerDistanceText.setText(currency + currentTrip.getPricePerUnitDistance() + "/" + distanceUnit);
        pricePerTimeText.setText(currency + currentTrip.getPricePerUnitTime() + getResources().getString(R.string.text_unit_per_time));
        taxPriceText.setText(currency + currentTrip.getTaxCost());
        pricePerWaitingTimeText.setText(currentTrip.getWaitingTime() + " " + getResources().getString(R.string.text_unit_mins));
        waitingTimeCostText.setText(currency + currentTrip.getWaitingTimeCost());
        surgePriceText.setText(currency + currentTrip.getSurgeFee());
        surgeMultiplierText.setText("x" + currentTrip.getSurgeMultiplier());

        // Fixed-price trip types show the flat fare instead of the fare breakdown
        double fixedPrice = currentTrip.getTripTypeAmount();
        // Trip types 11, 12 and 13 differ only in their label; any other value leaves the
        // trip-type, base-price and other-tax layouts at their layout-file visibility.
        switch (currentTrip.getTripType()) {
            case 11:
                tripTypeLayout.setVisibility(View.VISIBLE);
                basePriceBoxLayout.setVisibility(View.GONE);
                otherTaxLayout.setVisibility(View.GONE);
                fixedTripValueText.setText(currency + fixedPrice);
                tripTypeText.setText(getResources().getString(R.string.text_airport_trip));
                break;
            case 12:
                tripTypeLayout.setVisibility(View.VISIBLE);
                basePriceBoxLayout.setVisibility(View.GONE);
                otherTaxLayout.setVisibility(View.GONE);
                fixedTripValueText.setText(currency + fixedPrice);
                tripTypeText.setText(getResources().getString(R.string.text_zone_trip));
                break;
            case 13:
                tripTypeLayout.setVisibility(View.VISIBLE);
                basePriceBoxLayout.setVisibility(View.GONE);
                otherTaxLayout.setVisibility(View.GONE);
                fixedTripValueText.setText(currency + fixedPrice);
                tripTypeText.setText(getResources().getString(R.string.text_city_trip));
                break;
            default:
                break;
        }
        // The minimum-fare note is limited to trip type 0, so a fixed-price trip does not show it
        // even with the flag set; otherwise the note keeps its layout-file visibility.
        if (currentTrip.getIsMinFareUsed() == 1 && currentTrip.getTripType() == 0) {
            minFareAppliedText.setVisibility(View.VISIBLE);
            minFareAppliedText.setText(getResources().getString(R.string.start_min_fare) + " " + currency
                    + currentTrip.getMinFare() + " " + getResources().getString(R.string.text_applied));
        }
        // A payment mode of 1 shows the cash icon and text; every other value shows the card
        // variant.
        if (currentTrip.getPaymentMode() == 1) {
            paymentImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cash, null));
            paymentWithText.setText(getResources().getString(R.string.text_payment_with_cash));
        } else {
            paymentImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.card, null));
            paymentWithText.setText(getResources().getString(R.string.text_payment_with_card));
        }
        invoiceIdText.setText(currentTrip.getInvoiceNumber());
        walletText.setText(getResources().getString(R.string.text_wallet) + " : " + currentTrip.getWalletPayment());
        // A mode of 0 shows the outstanding amount when it is above zero, and the card payment
        // otherwise. Any non-zero mode shows the cash payment.
        if (currentTrip.getPaymentMode() == 0) {
            if (currentTrip.getRemainingPayment() > 0.0) {
                remainAmountText.setText(getResources().getString(R.string.text_remain) + " : "
                        + currentTrip.getRemainingPayment());
            } else {
                remainAmountText.setText(getResources().getString(R.string.text_card) + " : "
                        + currentTrip.getCardPayment());
            }
        } else {
            remainAmountText.setText(getResources().getString(R.string.text_cash) + " : "
                    + currentTrip.getCashPayment());
        }

        // Each detail row from here on is shown only for a positive amount; zero or a negative
        // value hides it. The first six rows reuse texts set above, while the tip, toll,
        // miscellaneous and city-tax rows set their text only inside the visible branch.
        if (currentTrip.getBasePrice()>0) {
            llBaseCostDetails.setVisibility(View.VISIBLE);
        } else {
            llBaseCostDetails.setVisibility(View.GONE);
        }
        if (currentTrip.getDistanceCost()>0) {
            llDistanceCostDetails.setVisibility(View.VISIBLE);
        } else {
            llDistanceCostDetails.setVisibility(View.GONE);
        }

        if (currentTrip.getTimeCost() > 0) {
            llTimeCostDetails.setVisibility(View.VISIBLE);
        } else {
            llTimeCostDetails.setVisibility(View.GONE);
        }
        if (currentTrip.getWaitingTimeCost() > 0) {
            llWaitingTimeCostDetails.setVisibility(View.VISIBLE);
        } else {
            llWaitingTimeCostDetails.setVisibility(View.GONE);
        }
        if (currentTrip.getTaxCost() > 0) {
            llTaxDetails.setVisibility(View.VISIBLE);
        } else {
            llTaxDetails.setVisibility(View.GONE);
        }
        if (currentTrip.getSurgeFee() > 0) {
            llSurgePriceDetails.setVisibility(View.VISIBLE);
        } else {
            llSurgePriceDetails.setVisibility(View.GONE);
        }
        if (currentTrip.getTipAmount() > 0) {
            tipLayout.setVisibility(View.VISIBLE);
            tipValueText.setText(currency + currentTrip.getTipAmount());
        } else {
            tipLayout.setVisibility(View.GONE);
        }
        if (currentTrip.getTollAmount() > 0) {
            tollLayout.setVisibility(View.VISIBLE);
            tollValueText.setText(currency + currentTrip.getTollAmount());
        } else {
            tollLayout.setVisibility(View.GONE);
        }
        if (currentTrip.getUserMiscellaneousFee() > 0) {
            userMiscTaxLayout.setVisibility(View.VISIBLE);
            userMiscTaxText.setText(currency + currentTrip.getUserMiscellaneousFee());
        } else {
            userMiscTaxLayout.setVisibility(View.GONE);
        }
        if (currentTrip.getUserTaxFee() > 0) {
            userCityTaxLayout.setVisibility(View.VISIBLE);
            userCityTaxText.setText(currency + currentTrip.getUserTaxFee());
            userCityTaxPerText.setText(currentTrip.getUserTax() + "%");
        } else {
            userCityTaxLayout.setVisibility(View.GONE);
        }
        if (currentTrip.getProviderMiscellaneousFee() > 0) {
            providerMiscTaxLayout.setVisibility(View.VISIBLE);
            providerMiscTaxText.setText(currency + currentTrip.getProviderMiscellaneousFee());
        } else {
            providerMiscTaxLayout.setVisibility(View.GONE);
        }
        if (currentTrip.getProviderTaxFee() > 0) {
            providerCityTaxLayout.setVisibility(View.VISIBLE);
            providerCityTaxText.setText(currency + currentTrip.getProviderTaxFee());
            providerCityTaxPerText.setText(currentTrip.getProviderTax() + "%");
        } else {
            providerCityTaxLayout.setVisibility(View.GONE);
        }
        // Width is set to MATCH_PARENT after setContentView so the dialog spans the screen width
        // instead of wrapping its content.
        WindowManager.LayoutParams lp = invoiceDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        invoiceDialog.getWindow().setAttributes(lp);
        invoiceDialog.show();
    }

    /**
     * Configures the inline route preview: JavaScript on, pinch zoom allowed with the on-screen
     * zoom buttons hidden, and a 100 percent initial scale. The activity is its touch listener, so
     * a press on the preview opens the map dialog through onTouch.
     */
    private void setupWebView() {

        webView = (WebView) findViewById(R.id.webView);
        webView.setOnTouchListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setInitialScale(100);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The message is the error object's string form, and the page load is not retried.
                AppUtils.showMessage("" + error, TripHistoryDetailActivity.this);
            }
        });
    }

    /**
     * Builds a new feedback dialog only when none exists or the previous one is no longer showing,
     * so repeated taps on the rate row while it is open do nothing. The name shown is copied from
     * clientNameText, so it reflects whatever populateTripDetail wrote there.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog == null || !feedbackDialog.isShowing()) {
            feedbackDialog = new Dialog(this);
            feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            feedbackDialog.setContentView(R.layout.dialog_feedback_history);
            driverNameText = (MyFontTextView) feedbackDialog.findViewById(R.id.tvDriverNameDialog);
            ratingBar = (RatingBar) feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
            commentEdit = (MyFontEdittextView) feedbackDialog.findViewById(R.id.etDialogComment);
            submitButton = (MyFontButton) feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);
            // Submit clicks go to this activity's onClick, which checks that a rating was chosen
            // before calling submitRating.
            submitButton.setOnClickListener(this);
            driverNameText.setText(clientNameText.getText().toString());
            WindowManager.LayoutParams lp = feedbackDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            feedbackDialog.getWindow().setAttributes(lp);
            feedbackDialog.show();
        }
    }

    /**
     * Needs mapDialog already built with its content view set, because the WebView is looked up
     * inside that dialog. The dialog is not shown here: onPageFinished shows it, so the user sees
     * it only after the page has loaded.
     */
    private void loadMap() {
        mapWebView = (WebView) mapDialog.findViewById(R.id.webViewMap);
        mapWebView.getSettings().setDisplayZoomControls(false);
        mapWebView.getSettings().setBuiltInZoomControls(true);
        mapWebView.setInitialScale(100);
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is cleared when loading fails
                if (mapDialog != null) {
                    mapDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppUtils.showMessage("" + error, TripHistoryDetailActivity.this);
                // Because the field becomes null, a later onPageFinished for the same load finds
                // nothing to show, and the next touch on the preview builds a new dialog.
                if (mapDialog != null) {
                    mapDialog.dismiss();
                    mapDialog = null;
                }
            }
        });

        mapWebView.loadUrl(mapUrl);
    }

    /**
     * Builds a new map dialog and starts its page load only when there is none or it is not
     * showing. The window gets full width, wrapped height and a transparent background; the show
     * call is left to loadMap's onPageFinished.
     */
    private void showMapDialog() {
        if (mapDialog == null || !mapDialog.isShowing()) {
            mapDialog = new Dialog(this);
            mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mapDialog.setContentView(R.layout.dialog_full_map_history);
            // loadMap must run after setContentView, since it finds the map WebView in the
            // dialog's layout.
            loadMap();
            WindowManager.LayoutParams lp = mapDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mapDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Fills the screen from the trip-detail reply. Malformed JSON or a missing "success" key is
     * logged, hides the progress dialog and leaves the fields as they were.
     */
    private void populateTripDetail(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A false "success", or a trip the parser cannot read (null), only hides the progress
            // dialog and leaves the screen fields empty.
            TripItem tripItem = jsonObject.getBoolean("success") ? responseParser.parseTripDetails(response) : null;
            if (tripItem != null) {
                costText.setText(currency + tripItem.getTotalCost());
                destText.setText(tripItem.getDestination());
                srcText.setText(tripItem.getSource());
                tripTimeText.setText(tripItem.getTripTime() + " " + getResources().getString(R.string.text_unit_mins));
                // The distance here uses the unit code from the intent extras, while the invoice
                // uses the current trip's unit.
                distanceText.setText(tripItem.getDistance() + " " + AppUtils.getDistanceUnit(this, unit));
                createTimeText.setText(tripItem.getCreateTime());
                clientNameText.setText(tripItem.getClientFirstName() + " " + tripItem.getClientLastName());
                providerEarningText.setText(currency + tripItem.getProviderEarning());
                tripNumberText.setText(getResources().getString(R.string.text_trip_number) + tripItem.getTripNumber());
                // The rate row appears only when both the rated and feedback flags are 0; any
                // other combination is treated as already rated.
                if (tripItem.getRatedFlag() == 0 && tripItem.getFeedbackFlag() == 0) {
                    rateLayout.setVisibility(View.VISIBLE);
                } else {
                    rateLayout.setVisibility(View.GONE);
                }
                // An available invoice or a paid trip adds the same toolbar invoice button; when
                // neither flag is 1 no button is added.
                if (tripItem.getIsInvoiceAvailable() == 1) {
                    setToolbarButton(getResources().getString(R.string.text_invoice), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInvoiceDialog();
                        }
                    });
                } else {
                    if (tripItem.getIsPaid() == 1) {
                        setToolbarButton(getResources().getString(R.string.text_invoice), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInvoiceDialog();
                            }
                        });
                    }
                }
                // Loads the client photo center-cropped at 200 by 200, with the same drawable as
                // placeholder and on a failed load.
                Glide
                        .with(this)
                        .load(tripItem.getPhotoUrl())
                        .error(R.drawable.ellipse)
                        .placeholder(R.drawable.ellipse)
                        .centerCrop()
                        .override(200, 200)
                        .into(photoImage);
                // Saved for the full map dialog; the same URL also loads the inline preview.
                mapUrl = tripItem.getMapUrl();
                webView.loadUrl(tripItem.getMapUrl());

                // setTripDate runs before the progress dialog is hidden; a date it cannot parse is
                // only logged, so the hide still happens.
                setTripDate(tripItem.getTripDate());
                AppUtils.hideProgressDialog();
            } else {
                AppUtils.hideProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logError("TripHistoryDetailActivity", e);
            AppUtils.hideProgressDialog();
        }
    }

    /**
     * Posts the provider id, session token and trip id; the reply reaches onResult with request
     * code 20, and populateTripDetail hides the progress dialog shown here. If building the JSON
     * throws, no request is sent and no progress dialog appears.
     */
    private void requestTripDetail(String tripId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getSessionToken());
            jsonObject.accumulate("trip_id", tripId);
            new ApiRequest(this, "https://api.rideapp.example/providertripdetail", jsonObject,
                    20, this, "POST");
            AppUtils.showProgressDialog(this, getResources().
                    getString(R.string.msg_waiting_for_detail_history), false, null);
        } catch (JSONException e) {
            AppLogger.logError("TripHistoryDetailActivity", e);
        }
    }

    /**
     * Labels the trip date as today, yesterday, or a day of month with its suffix plus the time.
     * For any other date, dayFormat gives the day number, for example 3, which getDayWithSuffix
     * turns into its suffixed form before the timeFormat time is appended after a space.
     */
    private void setTripDate(String tripDate) {
        Date currentDate = new Date();
        // The comparison is on formatted strings, so tripDate must use responseParser.dateFormat
        // for "today" or "yesterday" to match.
        if (tripDate.equals(responseParser.dateFormat.format(currentDate))) {
            dateText.setText(getResources().getString(R.string.text_today));
        } else if (tripDate.equals(getYesterday())) {
            dateText.setText(getResources().getString(R.string.text_yesterday));
        } else {
            try {
                Date date = responseParser.dateFormat.parse(tripDate);
                String dayWithSuffix = AppUtils.
                        getDayWithSuffix(Integer.valueOf(responseParser.dayFormat.format(date)));
                dateText.setText(dayWithSuffix + " " + responseParser.timeFormat.format(date));
            } catch (ParseException e) {
                // On a parse failure dateText keeps whatever text it had.
                AppLogger.logError("TripHistoryDetailActivity", e);
            }
        }
    }

    /**
     * Hides the progress dialog first so it goes away even when the reply cannot be parsed. The
     * feedback dialog is dismissed on any parsed reply, success or not; only success hides the
     * rate row, which stops another rating from this screen. A failure shows the server's
     * message_code_ string, and a missing key is logged.
     */
    private void handleRatingResponse(String response) {
        AppUtils.hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            feedbackDialog.dismiss();
            if (jsonObject.getBoolean("success")) {
                AppUtils.showMessage(getResources().getString(R.string.text_succesfully_rated), this);
                rateLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showMessage(jsonObject.getString("message_code_"), this);
            }
        } catch (JSONException e) {
            AppLogger.logError("TripHistoryDetailActivity", e);
        }
    }

    /**
     * Routes API replies by the request code given to ApiRequest: 20 for trip details, 22 for the
     * rating. A null or empty result, or any other code, is dropped.
     */
    @Override
    public void onResult(String result, int requestCode) {
        if (!TextUtils.isEmpty(result)) {
            switch (requestCode) {
                case 20:
                    AppLogger.logDebug("PROVIDER_TRIP_DETAIL", result);
                    populateTripDetail(result);
                    break;
                case 22:
                    AppLogger.logDebug("PROVIDER_GIVE_RATING", result);
                    handleRatingResponse(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the internet dialog while the connection is lost and dismisses it when it returns.
     */
    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Shows the GPS dialog while location is off and dismisses it when it is turned back on.
     */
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
     * Toolbar navigation goes through onBackPressed so it gets the same slide animation.
     */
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

    /**
     * The transition override follows super, which leaves the screen, so the slide animation
     * applies to that exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Handles both the rate row on the screen and the submit button inside the feedback dialog,
     * since both use this activity as listener. A rating of 0 means none was chosen, so the user
     * is prompted instead of submitting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHistoryRate:
                showFeedbackDialog();
                break;
            case R.id.btnDialogSubmitFeedback:
                if (ratingBar.getRating() != 0.0) {
                    submitRating();
                } else {
                    AppUtils.showMessage(getResources().getString(R.string.msg_give_ratting),
                            this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Views must be bound and the WebView set up before requestTripDetail, because the reply
     * handler writes to them. With no extras, tripId and currency stay null and unit stays 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_trip_history_detail));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getString("trip_id");
            currency = bundle.getString("currency");
            unit = bundle.getInt("unit");
        }
        costText = (MyFontTextView) findViewById(R.id.tvHistoryDetailCost);
        destText = (MyFontTextView) findViewById(R.id.tvFareDest);
        tripTimeText = (MyFontTextView) findViewById(R.id.tvHistoryDetailTripTime);
        distanceText = (MyFontTextView) findViewById(R.id.tvHistoryDetailDistance);
        createTimeText = (MyFontTextView) findViewById(R.id.tvHistoryTripCreateTime);
        srcText = (MyFontTextView) findViewById(R.id.tvFareSrc);
        dateText = (MyFontTextView) findViewById(R.id.tvHistoryDetailDate);
        clientNameText = (MyFontTextView) findViewById(R.id.tvHistoryDetailClientName);
        photoImage = (ImageView) findViewById(R.id.ivHistoryDetailPhotoDialog);
        providerEarningText = (MyFontTextView) findViewById(R.id.tvProviderEarning);
        tripNumberText = (MyFontTextView) findViewById(R.id.tvHistoryTripNumber);
        rateLayout = (LinearLayout) findViewById(R.id.llHistoryRate);
        rateLayout.setOnClickListener(this);
        setupWebView();
        requestTripDetail(tripId);
    }

    /**
     * Listeners are registered on every resume, so connectivity and admin-approval callbacks reach
     * this screen whenever it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    // Touching the route preview opens the full map dialog
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN opens the dialog, once per press; returning false lets the WebView
        // still receive the gesture for scrolling and zoom.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            showMapDialog();
        }
        return false;
    }

    /**
     * Sends the star rating as the RatingBar float, for example 4.5, with the typed review and
     * session details; the reply reaches onResult with code 22, and handleRatingResponse hides the
     * progress dialog shown here.
     */
    public void submitRating() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("trip_id", tripId);
            jsonObject.accumulate("review", commentEdit.getText().toString());
            jsonObject.accumulate("token", sessionManager.getSessionToken());
            jsonObject.accumulate("rating", ratingBar.getRating());
            new ApiRequest(this, "https://api.rideapp.example/providergiverating", jsonObject,
                    22, this, "POST");
            AppUtils.showProgressDialog(this, getResources().
                    getString(R.string.msg_waiting_for_ratting), false, null);
        } catch (JSONException e) {
            AppLogger.logError("FeedbackFragment", e);
        }
    }

    /**
     * For unitValue 3 and a unit string U it returns "/3U"; for 1, 0 or a negative value it
     * returns just U, so a single-unit base price reads as a plain unit.
     */
    public String formatUnitSuffix(int unitValue,String distanceUnit) {

        return unitValue > 1 ? "/" + unitValue + distanceUnit :distanceUnit ;
    }
}
