/*
 * Requests one day's earning from the server and fills the summary views from the reply.
 * onCreateView binds the views. onActivityCreated then takes the host EarningActivity, defaults
 * the day to today in the response parser's date format and calls showDate, which writes the day
 * and posts the request with code 77. The reply returns through onResult to parseDailyResponse,
 * which sets the amounts and closes the progress dialog the request opened. setDate may be called
 * before or after attachment; before it, the day is only stored.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's earning summary, the daily counterpart of WeeklyEarningFragment. It opens on today and
 * shows the day the weekly page hands it through setDate.
 */
public class DailyEarningFragment extends Fragment implements ResultListener {
    private EarningActivity activity;
    /**
     * Bound only in onCreateView; showDate and parseDailyResponse write to them, so both need the
     * view created first.
     */
    private MyFontTextView dailyDateText, dailyTotalText, dailyTotalEarningText, providerFeesText,
            cashCollectedText, payToProviderText;
    /**
     * The day in the parser's date format, as the weekly page's rows show it and as the server
     * takes it.
     */
    private String date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_earning, container, false);
        dailyDateText = (MyFontTextView) view.findViewById(R.id.tvDailyDate);
        dailyTotalText = (MyFontTextView) view.findViewById(R.id.tvDailyTotal);
        dailyTotalEarningText = (MyFontTextView) view.findViewById(R.id.tvDailyTotalEarning);
        providerFeesText = (MyFontTextView) view.findViewById(R.id.tvDailyProviderFees);
        cashCollectedText = (MyFontTextView) view.findViewById(R.id.tvDailyCashCollected);
        payToProviderText = (MyFontTextView) view.findViewById(R.id.tvDailyPayToProvider);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an EarningActivity or this cast throws; its responseParser and
        // sessionManager supply the date format and the credentials used below.
        activity = (EarningActivity) getActivity();
        // Null only when setDate was not called before attachment, so a day handed in early is
        // kept instead of being replaced by today.
        if (date == null) {
            date = activity.responseParser.dateFormat.format(new Date());
        }
        showDate();
    }

    /**
     * Takes a day as the weekly page's rows show it and requests its earning.
     */
    public void setDate(String date) {
        this.date = date;
        // activity stays null until onActivityCreated, which shows the stored day itself, so an
        // early call only stores it.
        if (activity != null) {
            showDate();
        }
    }

    private void showDate() {
        dailyDateText.setText(date);
        requestDailyEarning();
    }

    private void requestDailyEarning() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", activity.sessionManager.getProviderId());
            jsonObject.accumulate("token", activity.sessionManager.getSessionToken());
            jsonObject.accumulate("date", date);
            // Opened only after the three fields are added, so a JSONException from accumulate
            // leaves no dialog open; parseDailyResponse removes it.
            AppUtils.showCustomProgressDialog(activity, "", false, null);
            // The 77 here must match the case in onResult, which is where the reply is routed.
            new ApiRequest(activity, "https://app.example/get_daily_earning_detail", jsonObject,
                    77, this, "POST");
        } catch (JSONException e) {
            AppLogger.handleException("DailyEarning", e);
        }
    }

    @Override
    public void onResult(String response, int requestCode) {
        switch (requestCode) {
            case 77:
                AppLogger.log("GET_DAILY_EARNING_DETAIL", response);
                parseDailyResponse(response);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the summary fields the weekly page reads, from the same reply shape; the weekly
     * statement number, admin payments and remaining amount do not apply to a day. A failed answer
     * puts the placeholder in every amount.
     */
    private void parseDailyResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-boolean success key throws before any text is set, so the catch
            // below logs it and the amounts keep their old text.
            if (jsonObject.getBoolean("success")) {
                // The day's figures come under the weekly_earning key; a missing key or amount
                // throws partway, so earlier views may already show new values while later ones
                // keep old text.
                JSONObject earningObject = jsonObject.getJSONObject("weekly_earning");
                String currency = earningObject.getString("currency");
                // dailyTotalText and payToProviderText both show pay_to_provider, while total goes
                // to dailyTotalEarningText; the currency string is prepended with no separator.
                dailyTotalText.setText(currency + AppUtils.formatDecimal(earningObject.getDouble("pay_to_provider")));
                dailyTotalEarningText.setText(currency + AppUtils.formatDecimal(earningObject.getDouble("total")));
                providerFeesText.setText(currency + AppUtils.formatDecimal(earningObject.getDouble("total_provider_service_fees")));
                cashCollectedText.setText(currency + AppUtils.formatDecimal(earningObject.getDouble("total_cash_payment")));
                payToProviderText.setText(currency + AppUtils.formatDecimal(earningObject.getDouble("pay_to_provider")));
            } else {
                dailyTotalText.setText(getString(R.string.text_defult_string));
                dailyTotalEarningText.setText(getString(R.string.text_defult_string));
                providerFeesText.setText(getString(R.string.text_defult_string));
                cashCollectedText.setText(getString(R.string.text_defult_string));
                payToProviderText.setText(getString(R.string.text_defult_string));
            }
        } catch (Exception e) {
            AppLogger.handleException("DailyEarning", e);
        }
        // Runs after the try whatever its outcome, so the progress dialog from requestDailyEarning
        // closes even on a failed or malformed reply.
        AppUtils.removeCustomProgressDialog();
    }
}
