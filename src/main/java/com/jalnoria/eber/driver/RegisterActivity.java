/*
 * Collects the registration form and sends it as one request. onCreate binds the views, wires the
 * city list and its text filter, and asks for the countries (code 72). Picking a country sets the
 * phone limits and asks for its cities (code 73), whose reply builds a new CityAdapter. The
 * register button runs isValid and then register (code 71); if the parser accepts the profile
 * reply, DocumentActivity opens. countryName, cityName and the two phone limits are state shared
 * by the picker, the text watcher and the validation.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

import com.jalnoria.eber.driver.adapter.CityAdapter;
import com.jalnoria.eber.driver.components.CountryCodeDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.interfaces.ItemClickListener;
import com.jalnoria.eber.driver.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.driver.models.CityItem;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a driver: name, email, password, a country code picked from the server's countries,
 * phone, and a city of that country picked from a list filtered by the typed name. A registered
 * driver goes on to upload the documents.
 */
public class RegisterActivity extends BaseActivity {
    private MyFontEdittextView firstNameInput;
    private MyFontEdittextView lastNameInput;
    private MyFontEdittextView emailInput;
    private MyFontEdittextView passwordInput;
    private MyFontEdittextView phoneInput;
    private MyFontEdittextView cityInput;
    private MyFontTextView countryCodeView;
    private MyFontButton registerButton;
    private RecyclerView cityRecyclerView;
    private CityAdapter cityAdapter;
    private CountryCodeDialog countryCodeDialog;
    /**
     * Filled from the code 72 reply and handed to each CountryCodeDialog as this same list object.
     */
    private ArrayList<Country> countries;
    /**
     * Reused for every city reply; each adapter gets its own copy.
     */
    private ArrayList<CityItem> cities;
    /**
     * Null until a country is picked; isValid requires it before the phone checks, which depend on
     * the limits set at the same moment.
     */
    private String countryName;
    /**
     * Set only by a tap on a city row, so a name typed by hand but never picked from the list
     * fails validation.
     */
    private String cityName;
    /**
     * Both limits stay 0 until a country is picked.
     */
    private int maxPhoneLength;
    private int minPhoneLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        showToolbarTitle(getString(R.string.text_register));
        firstNameInput = (MyFontEdittextView) findViewById(R.id.etRegisterFirstName);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etRegisterLastName);
        emailInput = (MyFontEdittextView) findViewById(R.id.etRegisterEmail);
        passwordInput = (MyFontEdittextView) findViewById(R.id.etRegisterPassword);
        phoneInput = (MyFontEdittextView) findViewById(R.id.etRegisterPhone);
        cityInput = (MyFontEdittextView) findViewById(R.id.etRegisterCity);
        countryCodeView = (MyFontTextView) findViewById(R.id.tvRegisterCountryCode);
        registerButton = (MyFontButton) findViewById(R.id.btnRegister);
        cityRecyclerView = (RecyclerView) findViewById(R.id.rcvRegisterCity);
        // The single onClick of this activity serves both views, switching on the view id.
        countryCodeView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        countries = new ArrayList<>();
        cities = new ArrayList<>();
        // Wired before fetchCountries; cityAdapter stays null until the first city reply, and
        // until then the watcher neither filters nor shows the list.
        setupCityList();
        fetchCountries();
    }

    /**
     * Typing in the city field narrows the list to the cities whose name starts with the text;
     * tapping a row takes that city.
     */
    private void setupCityList() {
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                cityRecyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The name is read from the adapter's own list, not from cities, since the rows on
                // screen are the adapter's.
                String name = cityAdapter.getCities().get(position).getCityName();
                // Setting the text runs the watcher, which clears cityName, so it is set after.
                cityInput.setText(name);
                // Puts the cursor at the end of the chosen name.
                cityInput.setSelection(name.length());
                cityName = name;
                // The list hides after a pick, and the next edit of the city text shows it again.
                cityRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs for text set from code, such as the empty text written in
                // selectCountry.
                cityName = null;
                if (cityAdapter != null) {
                    // Filtering goes through Android's Filter, which works off the UI thread and
                    // updates the adapter when done, while the list is shown at once.
                    cityAdapter.getFilter().filter(s);
                    cityRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void fetchCountries() {
        AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
        // Countries are fetched with a GET and no body; the reply comes back as code 72.
        new ApiRequest(this, "https://app.example/country_list", null, 72, this, "GET");
    }

    private void fetchCities() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The country is sent by name, the same name that later goes with the registration.
            jsonObject.accumulate("country", countryName);
            AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
            new ApiRequest(this, "https://app.example/citilist_selectedcountry", jsonObject, 73,
                    this, "POST");
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    private void showCountryCodeDialog() {
        // A dialog is built only when none is showing, so a second tap while one is open does
        // nothing; a new dialog gets the countries list, which is still empty if the code 72 reply
        // has not arrived.
        if (countryCodeDialog == null || !countryCodeDialog.isShowing()) {
            countryCodeDialog = new CountryCodeDialog(this, countries) {
                @Override
                public void onCountrySelected(int position, ArrayList<Country> countryList) {
                    selectCountry(countryList.get(position));
                    dismiss();
                }
            };
            countryCodeDialog.show();
        }
    }

    /**
     * Limits the phone field to the country's lengths, as the profile screen does, and loads that
     * country's cities; a city picked for another country is dropped.
     */
    private void selectCountry(Country country) {
        countryCodeView.setText(country.getCountryPhoneCode());
        maxPhoneLength = country.getMaxPhoneLength();
        minPhoneLength = country.getMinPhoneLength();
        InputFilter[] filterArray = new InputFilter[1];
        // Example: with a max of 10 and a min of 8, no more than 10 characters can be typed, while
        // 7 are still accepted here and rejected only by isValid.
        filterArray[0] = new InputFilter.LengthFilter(maxPhoneLength);
        phoneInput.setFilters(filterArray);
        // Picking the same country again only refreshes the code and limits; the chosen city and
        // the loaded list stay.
        if (!TextUtils.equals(countryName, country.getCountryName())) {
            countryName = country.getCountryName();
            // cityAdapter is nulled before the text is cleared, so the watcher run by setText("")
            // clears cityName but neither filters the old cities nor shows the list.
            cityAdapter = null;
            cityInput.setText("");
            cityRecyclerView.setVisibility(View.GONE);
            // Until this reply arrives there is no adapter, so typing in the city field shows no
            // list.
            fetchCities();
        }
    }

    private void register() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("first_name", firstNameInput.getText().toString());
            jsonObject.accumulate("last_name", lastNameInput.getText().toString());
            // Only the email is trimmed, matching the trimmed value isValid checked; the other
            // fields go as typed.
            jsonObject.accumulate("email", emailInput.getText().toString().trim());
            jsonObject.accumulate("password", passwordInput.getText().toString());
            jsonObject.accumulate("country_phone_code", countryCodeView.getText().toString());
            jsonObject.accumulate("phone", phoneInput.getText().toString());
            jsonObject.accumulate("country", countryName);
            // Non-null here, since isValid has required a picked city.
            jsonObject.accumulate("city", cityName);
            jsonObject.accumulate("device_token", sessionManager.getDeviceToken());
            jsonObject.accumulate("device_type", "android");
            jsonObject.accumulate("login_by", "manual");
            jsonObject.accumulate("app_version", getAppVersion());
            AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
            new ApiRequest(this, "https://app.example/providerregister", jsonObject, 71, this,
                    "POST");
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    private void openDocuments() {
        Intent intent = new Intent(this, DocumentActivity.class);
        // False marks a visit that was not started from the drawer row.
        intent.putExtra("is_click_inside_drawer", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onResult(String response, int requestCode) {
        // Hidden for every reply, empty ones included, which are then dropped.
        AppUtils.hideProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 71:
                    AppLogger.log("PROVIDER_REGISTER", response);
                    if (responseParser.parseProviderProfile(response, requestCode)) {
                        openDocuments();
                    }
                    break;
                case 72:
                    AppLogger.log("COUNTRIES", response);
                    // Filled in place, so any dialog opened after this reply lists the countries.
                    responseParser.parseCountries(response, countries);
                    break;
                case 73:
                    AppLogger.log("CITIES", response);
                    // The adapter's filter keeps the list it first sees, so each country's cities
                    // get a new adapter.
                    if (responseParser.parseCities(response, cities)) {
                        // The copy keeps later parses into cities from changing the list this
                        // adapter holds.
                        cityAdapter = new CityAdapter(new ArrayList<>(cities));
                        cityRecyclerView.setAdapter(cityAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean isValid() {
        String msg = null;
        // The trimmed email is both checked and sent, and the pattern test runs only once it is
        // non-empty.
        String email = emailInput.getText().toString().trim();
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(firstNameInput.getText().toString())) {
            msg = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString())) {
            msg = getString(R.string.msg_enter_lname);
            lastNameInput.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            msg = getString(R.string.msg_enter_email);
            emailInput.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            msg = getString(R.string.msg_enter_valid_email);
            emailInput.requestFocus();
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            msg = getString(R.string.msg_enter_password);
            passwordInput.requestFocus();
        } else if (passwordInput.getText().toString().length() < 6) {
            msg = getString(R.string.msg_enter_valid_password);
            passwordInput.requestFocus();
        } else if (TextUtils.isEmpty(countryName)) {
            msg = getString(R.string.msg_select_country_code);
        } else if (TextUtils.isEmpty(phone)) {
            msg = getString(R.string.msg_enter_number);
            phoneInput.requestFocus();
        } else if (phone.length() > maxPhoneLength || phone.length() < minPhoneLength) {
            msg = getString(R.string.msg_enter_valid_number);
            phoneInput.requestFocus();
        } else if (TextUtils.isEmpty(cityName)) {
            msg = getString(R.string.msg_select_city);
            cityInput.requestFocus();
        }
        if (msg != null) {
            AppUtils.showToast(msg, this);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegisterCountryCode:
                showCountryCodeDialog();
                break;
            case R.id.btnRegister:
                if (isValid()) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Connectivity and GPS changes show or dismiss the shared dialogs from BaseActivity.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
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
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the listeners point back at this screen whenever it returns to
        // the front.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing transition slides from left to right, reversing the pair used when screens
        // open.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
