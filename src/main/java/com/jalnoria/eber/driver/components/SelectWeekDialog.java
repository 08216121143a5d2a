/*
 * Lets the user pick one week of a year from a list and confirm it. The constructor computes the
 * year's weeks with WeekCalculator, binds the views, and sets up a WeekListAdapter whose selection
 * callback stores the picked week in selectedWeek. The arrow buttons move between the starting
 * year and the year before it; each switch clears the selection and reloads the weeks. OK hands
 * selectedWeek to onWeekSelected only when a week has been chosen, and Cancel calls onCancel.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalnoria.eber.driver.adapter.WeekListAdapter;
import com.jalnoria.eber.driver.models.Week;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.WeekCalculator;
import com.liber.provider.R;

import java.util.ArrayList;

/**
 * The code Select Week Dialog.
 */
public abstract class SelectWeekDialog extends Dialog implements View.OnClickListener {
    private MyFontButton okButton;
    private MyFontButton cancelButton;
    private MyFontTextView yearView;
    private ImageView previousYearButton, nextYearButton;
    private WeekCalculator weekCalculator;
    private RecyclerView weeksList;
    private WeekListAdapter weekAdapter;

    /**
     * Null until the user taps a week, and set back to null whenever the shown year changes.
     */
    private Week selectedWeek;
    private Context context;
    private ResponseParser responseParser;
    private ArrayList<Week> weeks;
    /**
     * initialYear is fixed at construction and bounds the navigation; currentYear is the year
     * currently shown.
     */
    private int initialYear, currentYear;

    /**
     * Instantiates a new select week dialog.
     *
     * @param context the context
     * @param year    the year
     */
    public SelectWeekDialog(Context context, int year) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_week);
        this.context = context;
        responseParser = ResponseParser.getInstance();
        weeks = new ArrayList<>();
        weekCalculator = new WeekCalculator();
        // The weeks have to exist before bindViews, because setupWeekList hands this list to the
        // adapter.
        weeks = weekCalculator.getWeeksOfYear(year);
        bindViews();
        // Both year fields are set after bindViews, which does not read them.
        initialYear = year;
        currentYear = initialYear;
        yearView.setText(year + "");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCancelable(false);
    }

    /**
     * Method called when week selected.
     *
     * @param week the week
     */
    public abstract void onWeekSelected(Week week);

    /**
     * Method called when cancel button pressed.
     */
    public abstract void onCancel();

    /**
     * Clears the old weeks and any selection, shows the new year number, stores the weeks computed
     * for that year, and asks the adapter to redraw.
     */
    private void showYear(int year) {

        weeks.clear();
        selectedWeek = null;
        yearView.setText(year + "");
        weeks.addAll(weekCalculator.getWeeksOfYear(year));
        weekAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        yearView = (MyFontTextView) findViewById(R.id.tvDialogYear);
        okButton = (MyFontButton) findViewById(R.id.btnWeekOk);
        cancelButton = (MyFontButton) findViewById(R.id.btnWeekCancel);
        previousYearButton = (ImageView) findViewById(R.id.ivPreviousYear);
        nextYearButton = (ImageView) findViewById(R.id.ivNextYear);
        weeksList = (RecyclerView) findViewById(R.id.rcvDialogWeeks);
        setupWeekList();
        previousYearButton.setOnClickListener(this);
        nextYearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setupWeekList() {
        weeksList.setLayoutManager(new LinearLayoutManager(context));
        // The anonymous subclass keeps the chosen week in this dialog so that the OK button can
        // read it later.
        weekAdapter=new WeekListAdapter(weeks, context) {
            @Override
            public void onWeekSelected(Week week) {
                selectedWeek = week;
            }
        };
        weeksList.setAdapter(weekAdapter);
        weekAdapter.notifyDataSetChanged();
    }

    private void showPreviousYear() {
        // Lower bound: starting from initial year Y, one press moves to Y-1 and further presses do
        // nothing.
        if (currentYear != initialYear - 1) {
            currentYear -= 1;
            showYear(currentYear);
        }
    }

    private void showNextYear() {
        // Upper bound: only Y-1 can step forward, back to Y, so the starting year is the latest
        // one reachable.
        if (currentYear != initialYear) {
            currentYear += 1;
            showYear(currentYear);
        }
    }
      /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWeekOk:

                // With no week chosen, a toast is shown and the dialog stays open without calling
                // onWeekSelected.
                if (selectedWeek != null) {

                    onWeekSelected(selectedWeek);
                } else {
                    AppUtils.showToast("Please select week", context);
                }
                break;
            case R.id.btnWeekCancel:
                onCancel();
                break;
            case R.id.ivPreviousYear:
                // The year arrows only change what is shown; the dialog stays open until OK with a
                // selection or Cancel.
                showPreviousYear();
                break;
            case R.id.ivNextYear:
                showNextYear();
        }
    }
}
