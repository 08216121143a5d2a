/*
 * Loads the fare breakdown of the current trip, shows it to the driver and lets them submit it.
 * onCreateView inflates the layout and starts a POST with request code 44. The reply reaches
 * onResult, which hands it to showInvoice, and that method copies the parsed figures from the
 * CurrentTrip singleton into the bound views. The toolbar Submit button set up in
 * onActivityCreated routes to onClick, which sends a second POST with code 47 whose reply goes to
 * handleSubmitResponse. Both requests carry the trip id, session token and provider id from the
 * activity's session manager, and each shows a progress dialog that a reply handler removes.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.CurrentTrip;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceFragment extends BaseDrawerFragment {

    /**
     * Every view field here is assigned in onCreateView and later written by showInvoice or
     * showFixedTrip, so those methods depend on onCreateView having run first.
     */
    private ImageView paymentImage;
    private MyFontTextView totalCost, timePerCost, distancePerCost, basePriceValue, surgeMultiplier,
            fixedTripValue, texValue,invoiceTripTime, invoiceDistance, texPriceValue,
            basePriceDistance, promoBonusValue, referralBonusValue, surgePriceValue, waitingTimeFeeValue,
            pricePerWaitingTime, paymentWithText, invoiceNumber, invoiceRemainAmount, invoiceWalletAmount,
            distanceCostValue, timeCostValue, tipValue, tollValue, userMiscTaxValue, userCityTaxValue, providerMiscTaxValue,
            providerCityTaxValue, userCityTaxPercent,providerCityTaxPercent,minFareAppliedText;
    /**
     * Row containers whose visibility showInvoice switches: each cost row is shown only when its
     * amount is above zero, and the base price and other tax boxes are hidden for fixed-price
     * trips.
     */
    private LinearLayout basePriceBox, otherTaxBox, tripTypeBox,basePriceLayout
            ,distanceCostLayout,timeCostLayout,waitingTimeLayout,taxLayout,surgePriceLayout,tipLayout
            ,tollLayout,userMiscTaxLayout,userCityTaxLayout,providerMiscTaxLayout,providerCityTaxLayout;
    private MyFontTextViewMedium tripTypeText;
    /**
     * Set from CurrentTrip in showInvoice and put in front of money values with no space, so a
     * symbol "$" and a base price of 12.5 give "$12.5".
     */
    private String currencySymbol;
    /**
     * Display name of the trip's unit from AppUtils.getUnitName, used for the trip distance, the
     * base price distance suffix and the per-distance price.
     */
    private String distanceUnit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The invoice request is sent before the views below are looked up; showInvoice writes to
        // them, so the reply has to be handled after this method has returned.
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        requestInvoice();
        basePriceValue = (MyFontTextView) view.findViewById(R.id.tvBasePriceValue);
        distanceCostValue = (MyFontTextView) view.findViewById(R.id.tvDistanceCostValue);
        timeCostValue = (MyFontTextView) view.findViewById(R.id.tvTimeCostValue);
        referralBonusValue = (MyFontTextView) view.findViewById(R.id.tvReferralBonusValue);
        promoBonusValue = (MyFontTextView) view.findViewById(R.id.tvPromoBonusValue);
        totalCost = (MyFontTextView) view.findViewById(R.id.tvTotalCost);
        invoiceDistance = (MyFontTextView) view.findViewById(R.id.tvInvoiceDistance);
        invoiceTripTime = (MyFontTextView) view.findViewById(R.id.tvInvoiceTripTime);
        timePerCost = (MyFontTextView) view.findViewById(R.id.tvTimePerCost);
        distancePerCost = (MyFontTextView) view.findViewById(R.id.tvDistancePerCost);
        texValue = (MyFontTextView) view.findViewById(R.id.tvTexValue);
        texPriceValue = (MyFontTextView) view.findViewById(R.id.tvTexPriceValue);
        basePriceDistance = (MyFontTextView) view.findViewById(R.id.tvBasePriceDistance);
        pricePerWaitingTime = (MyFontTextView) view.findViewById(R.id.tvPricePerWaitingTime);
        waitingTimeFeeValue = (MyFontTextView) view.findViewById(R.id.tvWaitingTimeFeeValue);
        surgePriceValue = (MyFontTextView) view.findViewById(R.id.tvSurgePriceValue);
        surgeMultiplier = (MyFontTextView) view.findViewById(R.id.tvSurgeMultiplier);
        paymentImage = (ImageView) view.findViewById(R.id.ivPaymentImage);
        paymentWithText = (MyFontTextView) view.findViewById(R.id.tvPaymentWith);
        invoiceNumber = (MyFontTextView) view.findViewById(R.id.tvInvoiceNumber);
        invoiceWalletAmount = (MyFontTextView) view.findViewById(R.id.tvInvoiceWalletAmount);
        invoiceRemainAmount = (MyFontTextView) view.findViewById(R.id.tvInvoiceRemainAmount);
        tipValue = (MyFontTextView) view.findViewById(R.id.tvTipValue);
        tollValue = (MyFontTextView) view.findViewById(R.id.tvTollValue);
        userMiscTaxValue = (MyFontTextView) view.findViewById(R.id.tvUserMiscellaneousTaxValue);
        userCityTaxValue= (MyFontTextView) view.findViewById(R.id.tvUserCityTaxValue);
        providerMiscTaxValue= (MyFontTextView) view.findViewById(R.id.tvProviderMiscellaneousTaxValue);
        providerCityTaxValue = (MyFontTextView) view.findViewById(R.id.tvProviderCityTaxValue);
        tipLayout = (LinearLayout) view.findViewById(R.id.llTip);
        tollLayout = (LinearLayout) view.findViewById(R.id.llToll);
        userMiscTaxLayout = (LinearLayout) view.findViewById(R.id.llUserMiscellaneousTax);
        userCityTaxLayout = (LinearLayout) view.findViewById(R.id.llUserCityTax);
        providerMiscTaxLayout= (LinearLayout) view.findViewById(R.id.llProviderMiscellaneousTax);
        providerCityTaxLayout= (LinearLayout) view.findViewById(R.id.llProviderCityTax);
        userCityTaxPercent = (MyFontTextView) view.findViewById(R.id.tvUserCityTaxPer);
        providerCityTaxPercent = (MyFontTextView) view.findViewById(R.id.tvProviderCityTaxPer);
        basePriceBox = (LinearLayout) view.findViewById(R.id.llInvoiceBasePriceBox);
        otherTaxBox = (LinearLayout) view.findViewById(R.id.llInvoiceOtherTax);
        tripTypeText = (MyFontTextViewMedium) view.findViewById(R.id.tvInvoiceTripType);
        tripTypeBox = (LinearLayout) view.findViewById(R.id.llTripType);
        fixedTripValue = (MyFontTextView) view.findViewById(R.id.tvFixedTripValue);
        minFareAppliedText = (MyFontTextView) view.findViewById(R.id.tvInvoiceMinFareApplied);
        basePriceLayout = (LinearLayout) view.findViewById(R.id.llBasePriceInvoice);
        distanceCostLayout = (LinearLayout) view.findViewById(R.id.llDistanceCostInvoice);
        timeCostLayout = (LinearLayout) view.findViewById(R.id.llTimeCostInVoice);
        waitingTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitingTimeCostInvoice);
        taxLayout = (LinearLayout) view.findViewById(R.id.llTaxInvoice);
        surgePriceLayout = (LinearLayout) view.findViewById(R.id.llSurgePriceInvoice);

        return view;
    }

    /**
     * Replaces the breakdown with a single fixed-price row: the trip type box is shown and the
     * base price and other tax boxes are hidden. The amount is appended as Java prints a double,
     * so "$" and 25 give "$25.0".
     */
    private void showFixedTrip(String currency, double amount,String tripType){
        tripTypeBox.setVisibility(View.VISIBLE);
        basePriceBox.setVisibility(View.GONE);
        otherTaxBox.setVisibility(View.GONE);
        fixedTripValue.setText(currency+amount);
        tripTypeText.setText(tripType);
    }
    /**
     * Builds the label shown after the base price distance. A value above 1 gives a slash, the
     * value and the unit with no spaces, so 3 and "km" give "/3km"; a value of 1, 0 or below
     * returns the unit alone, so 1 gives "km" with no slash.
     */
    public String formatUnitSuffix(int unitValue,String unit){
        if (unitValue>1){
            return "/"+unitValue+unit;
        }
        return unit;
    }

    private void requestInvoice() {
        // The payload holds only the trip id, session token and provider id; submitInvoice sends
        // the same three fields to a different endpoint.
        JSONObject jObjInvoice = new JSONObject();
        try {
            jObjInvoice.accumulate("trip_id", drawerActivity.sessionManager.getTripId());
            jObjInvoice.accumulate("token", drawerActivity.sessionManager.getSessionToken());
            jObjInvoice.accumulate("provider_id", drawerActivity.sessionManager.getProviderId());
            // Request code 44 ties the reply to the showInvoice branch of onResult, with this
            // fragment as the listener.
            new ApiRequest(drawerActivity, "https://rideapp.example/getproviderinvoice", jObjInvoice,
                    44, this, "POST");
            // The dialog stays up until onResult removes it, either through showInvoice on a
            // non-empty reply or directly on an empty one.
            AppUtils.showCustomProgressDialog(drawerActivity, getResources().getString(R.string.msg_waiting_for_invoice),
                    false, null);
        } catch (JSONException e) {
            // An exception from accumulate skips both the request and the dialog, because both
            // calls come after the accumulate calls inside the try.
            AppLogger.handleException("invoice_fragment", e);
        }
    }

    @Override
    public void onResult(String response, int requestCode) {
        // An empty or null response is dropped without any message; only the progress dialog
        // opened for the request is removed, so Submit can be tapped again.
        if (!TextUtils.isEmpty(response)) {
            // 44: invoice details, 47: invoice submitted
            switch (requestCode) {
                case 44:
                    AppLogger.log("GET_PROVIDER_INVOICE", response);
                    showInvoice(response);
                    break;
                case 47:
                    AppLogger.log("PROVIDER_SUBMIT_INVOICE", response);
                    handleSubmitResponse(response);
                    break;
            }

        } else {
            AppUtils.removeCustomProgressDialog();
        }
    }

    /**
     * Fills every invoice field from the CurrentTrip singleton, and only after parseFareDetails
     * returns true. The progress dialog is removed on both branches.
     */
    private void showInvoice(String response) {
        // On false none of the views below is touched, so they keep whatever text and visibility
        // the layout gave them.
        if (drawerActivity.responseParser.parseFareDetails(response)) {
            CurrentTrip currentTrip = CurrentTrip.getInstance();
            currencySymbol = currentTrip.getCurrency();
            // Stored in fields so the rows below and showFixedTrip share one currency symbol and
            // unit name.
            distanceUnit = AppUtils.getUnitName(drawerActivity, currentTrip.getUnit());
            promoBonusValue
                    .setText(currencySymbol
                            + String.valueOf(currentTrip.getPromoBonus()));
            referralBonusValue.setText(currencySymbol
                    + String.valueOf(currentTrip.getReferralBonus()));
            // The tax rate gets a percent sign and no currency; the tax amount itself goes into
            // texPriceValue further down.
            texValue.setText(currentTrip.getTax() + "%");
            basePriceValue.setText(currencySymbol
                    + String.valueOf(currentTrip.getBasePrice()));
            // With a base price distance of 1 or less this row shows only the unit name, as
            // formatUnitSuffix returns it without a slash.
            basePriceDistance.setText(formatUnitSuffix(currentTrip.getBasePriceDistance(),distanceUnit));
            distanceCostValue.setText(currencySymbol
                    + String.valueOf(currentTrip.getDistanceCost()));
            timeCostValue.setText(currencySymbol
                    + String.valueOf(currentTrip.getTimeCost()));
            totalCost.setText(currencySymbol
                    + String.valueOf(currentTrip.getTotal()));

            // Distance and time are printed as returned, followed by a space and the unit, so 4.2
            // with "km" reads "4.2 km".
            invoiceDistance.setText(currentTrip.getTotalDistance() + " " + distanceUnit);
            invoiceTripTime.setText(currentTrip.getTotalTime()
                    + " "
                    + drawerActivity.getResources().getString(
                    R.string.text_unit_mins));

            // The per-distance price joins the currency, price, a slash and the unit name, such as
            // "$1.5/km"; time and waiting time use the per-time unit string from resources, and
            // the waiting-time price carries no currency symbol.
            distancePerCost.setText(currencySymbol + currentTrip.getPricePerUnitDistance() + "/"
                    + distanceUnit);
            timePerCost.setText(currencySymbol + currentTrip.getPricePerUnitTime()
                    + drawerActivity.getResources()
                    .getString(R.string.text_unit_per_time));

            texPriceValue.setText(currencySymbol
                    + currentTrip.getTaxCost());
            pricePerWaitingTime.setText(currentTrip
                    .getPriceForWaitingTime()
                    + " "
                    + drawerActivity.getResources().getString(
                    R.string.text_unit_per_time));
            waitingTimeFeeValue.setText(currencySymbol
                    + currentTrip.getWaitingTimeCost());
            surgePriceValue.setText(currencySymbol
                    + currentTrip.getSurgeFee());
            // The multiplier is prefixed with "x", so 1.5 reads "x1.5".
            surgeMultiplier.setText("x"
                    + currentTrip.getSurgeMultiplier());

            // Read once and passed to showFixedTrip for the three fixed-price types; for any other
            // type the breakdown boxes keep their layout visibility.
            double fixedTripAmount = currentTrip.getTripTypeAmount();
            // airport (11), zone (12) and city (13) trips are shown as a fixed price
            switch (currentTrip.getTripType()) {
                case 11:
                    showFixedTrip(currencySymbol, fixedTripAmount, getActivity().getResources().getString(R.string.text_airport_trip));
                    break;
                case 12:
                    showFixedTrip(currencySymbol, fixedTripAmount, getActivity().getResources().getString(R.string.text_zone_trip));
                    break;
                case 13:
                    showFixedTrip(currencySymbol, fixedTripAmount, getActivity().getResources().getString(R.string.text_city_trip));
                    break;
            }
           // The minimum-fare note appears only when the flag is exactly 1 and the trip type is 0,
           // so fixed-price trips (11 to 13) never show it; otherwise the view is left as the
           // layout set it.
           if(currentTrip.getIsMinFareUsed() ==1 && currentTrip.getTripType() == 0){
               minFareAppliedText.setVisibility(View.VISIBLE);
               minFareAppliedText.setText(getResources().getString(R.string.start_min_fare)+" "+currencySymbol
                       + currentTrip.getMinFare() + " "+getResources().getString(R.string.text_applied));
           }
            // Payment mode 1 selects the cash icon and label; every other value gets the card
            // ones.
            if (currentTrip.getPaymentMode() == 1) {
                paymentImage.setImageDrawable(ResourcesCompat
                        .getDrawable(drawerActivity.getResources(), R.drawable.cash,
                                null));
                paymentWithText
                        .setText(drawerActivity
                                .getResources()
                                .getString(
                                        R.string.text_payment_with_cash));
            } else {
                paymentImage.setImageDrawable(ResourcesCompat
                        .getDrawable(drawerActivity.getResources(), R.drawable.card,
                                null));
                paymentWithText
                        .setText(drawerActivity
                                .getResources()
                                .getString(
                                        R.string.text_payment_with_card));
            }

            invoiceNumber
                    .setText(currentTrip
                            .getInvoiceNumber());
            invoiceWalletAmount.setText(drawerActivity
                    .getResources().getString(
                            R.string.text_wallet)
                    + " : "
                    + currentTrip.getWalletPayment());
            // The amount line splits differently from the icon above: mode 0 shows the remaining
            // amount when it is above zero and otherwise the card payment, while every other mode,
            // including 1, shows the cash payment.
            if (currentTrip.getPaymentMode() == 0) {
                if (currentTrip
                        .getRemainingPayment() > 0) {
                    invoiceRemainAmount.setText(drawerActivity
                            .getResources()
                            .getString(
                                    R.string.text_remain)
                            + " : "
                            + currentTrip
                            .getRemainingPayment());
                } else {
                    invoiceRemainAmount.setText(drawerActivity
                            .getResources()
                            .getString(
                                    R.string.text_card)
                            + " : "
                            + currentTrip
                            .getCardPayment());
                }

            } else {
                invoiceRemainAmount.setText(drawerActivity
                        .getResources().getString(
                                R.string.text_cash)
                        + " : "
                        + currentTrip.getCashPayment());
            }
            // Each cost row below is shown only when its amount is strictly above zero, so a zero
            // or negative amount hides the row; visibility is set explicitly in both directions.
            if(currentTrip.getBasePrice()>0 ){
                basePriceLayout.setVisibility(View.VISIBLE);
            }else{
                basePriceLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getDistanceCost()>0){
                distanceCostLayout.setVisibility(View.VISIBLE);
            }else{
                distanceCostLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getTimeCost()>0){
                timeCostLayout.setVisibility(View.VISIBLE);
            }else{
                timeCostLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getWaitingTimeCost()>0){
                waitingTimeLayout.setVisibility(View.VISIBLE);
            }else{
                waitingTimeLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getTaxCost()>0){
                taxLayout.setVisibility(View.VISIBLE);
            }else{
                taxLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getSurgeFee()>0){
                surgePriceLayout.setVisibility(View.VISIBLE);
            }else{
                surgePriceLayout.setVisibility(View.GONE);
            }
            // For these optional rows the value text is written only when the row is shown, so a
            // hidden row keeps its layout text.
            if (currentTrip.getTipAmount()>0){
                tipLayout.setVisibility(View.VISIBLE);
                tipValue.setText(currencySymbol + currentTrip.getTipAmount());
            }else{
                tipLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getTollAmount()>0){
                tollLayout.setVisibility(View.VISIBLE);
                tollValue.setText(currencySymbol + currentTrip.getTollAmount());
            }else {
                tollLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getUserMiscellaneousFee()>0){
                userMiscTaxLayout.setVisibility(View.VISIBLE);
                userMiscTaxValue.setText(currencySymbol + currentTrip.getUserMiscellaneousFee());
            }else {
                userMiscTaxLayout.setVisibility(View.GONE);
            }
            // The city tax rows also write the tax rate with a percent sign next to the fee.
            if (currentTrip.getUserTaxFee()>0){
                userCityTaxLayout.setVisibility(View.VISIBLE);
                userCityTaxValue.setText(currencySymbol + currentTrip.getUserTaxFee());
                userCityTaxPercent.setText(currentTrip.getUserTax()+"%");
            }else {
                userCityTaxLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getProviderMiscellaneousFee()>0){
                providerMiscTaxLayout.setVisibility(View.VISIBLE);
                providerMiscTaxValue.setText(currencySymbol + currentTrip.getProviderMiscellaneousFee());
            }else {
                providerMiscTaxLayout.setVisibility(View.GONE);
            }
            if (currentTrip.getProviderTaxFee()>0){
                providerCityTaxLayout.setVisibility(View.VISIBLE);
                providerCityTaxValue.setText(currencySymbol + currentTrip.getProviderTaxFee());
                providerCityTaxPercent.setText(currentTrip.getProviderTax()+"%");
            }else {
                providerCityTaxLayout.setVisibility(View.GONE);
            }
            AppUtils.removeCustomProgressDialog();
        } else {
            AppUtils.removeCustomProgressDialog();
        }
    }

    private void submitInvoice() {
        // Same three fields as requestInvoice, sent with request code 47 so that onResult routes
        // the reply to handleSubmitResponse.
        JSONObject jobj = new JSONObject();
        try {
            jobj.accumulate("trip_id", drawerActivity.sessionManager.getTripId());
            jobj.accumulate("token", drawerActivity.sessionManager.getSessionToken());
            jobj.accumulate("provider_id", drawerActivity.sessionManager.getProviderId());
            new ApiRequest(drawerActivity, "https://rideapp.example/provider_submit_invoice",
                    jobj, 47, this, "POST");
            // The submit dialog reuses the invoice waiting message.
            AppUtils.showCustomProgressDialog(drawerActivity, getResources().getString(R.string.msg_waiting_for_invoice),
                    false, null);
        } catch (JSONException e) {
            AppLogger.handleException("invoice_fragment", e);
        }
    }

    private void handleSubmitResponse(String response) {
        // Removed before parsing, so the dialog also closes when the reply is not valid JSON or
        // lacks a key.
        AppUtils.removeCustomProgressDialog();
        try {
            JSONObject jobj = new JSONObject(response);
            // getBoolean throws when "success" is missing, which lands in the catch: the error is
            // only logged, no toast appears and onInvoiceSubmitted is not called.
            boolean isSaved = jobj.getBoolean("success");
            if (isSaved) {
                // On success the activity decides what follows; this fragment does nothing more.
                drawerActivity.onInvoiceSubmitted();
            } else {
                // The server's error_code string is passed to showErrorToast; a missing error_code
                // also ends in the catch with no toast.
                AppUtils.showErrorToast(jobj.getString("error_code"), drawerActivity);
            }
        } catch (JSONException e) {
            AppLogger.handleException("invoice_fragment", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerActivity.canGoBack = false;
        drawerActivity.showToolbarTitle(drawerActivity.getString(R.string.text_invoice));
        // The toolbar button is given this fragment as its click listener, which is how a tap
        // reaches onClick and submits the invoice.
        drawerActivity.setToolbarButton(drawerActivity.getResources().getString(R.string.text_submit), this);
    }

    @Override
    public void onClick(View view) {
        // Every click delivered here submits, without checking which view was tapped.
        submitInvoice();
    }
}
