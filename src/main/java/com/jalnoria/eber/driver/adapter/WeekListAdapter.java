/*
 * Each row shows the first two dates of a Week, formatted by the shared ResponseParser's
 * dateFormat, with a check on the selected week. A tap stores that Week, rebinds every row so that
 * only its row shows the check, and then passes it to onWeekSelected.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.Week;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.liber.provider.R;

import java.util.ArrayList;

/**
 * Lists the weeks of a year as "start - end" dates and marks the tapped one; subclasses receive
 * the tapped week. The mark follows the Week object, so a list refilled with other weeks shows
 * none marked.
 */
public abstract class WeekListAdapter extends RecyclerView.Adapter {
    private ArrayList<Week> weeks;
    /**
     * This is null until the first tap, so no row is marked at first; it is compared by reference,
     * not by content.
     */
    private Week selectedWeek;

    public WeekListAdapter(ArrayList<Week> weeks, Context context) {
        this.weeks = weeks;
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createWeekView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeekView((WeekViewHolder) holder, position);
    }

    public abstract void onWeekSelected(Week week);

    public void bindWeekView(WeekViewHolder holder, int position) {
        Week week = weeks.get(position);
        ResponseParser parser = ResponseParser.getInstance();
        // Each Week must hold at least two dates: index 0 is shown as the start and index 1 as the
        // end.
        holder.weekText.setText(parser.dateFormat.format(week.getDates().get(0)) + " - "
                + parser.dateFormat.format(week.getDates().get(1)));
        // An equal but distinct Week object does not get the check; only the exact instance that
        // was tapped does.
        holder.checkImage.setVisibility(week == selectedWeek ? View.VISIBLE : View.INVISIBLE);
    }

    public WeekViewHolder createWeekView(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week, parent, false);
        return new WeekViewHolder(view);
    }

    protected class WeekViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyFontTextView weekText;
        ImageView checkImage;

        public WeekViewHolder(View itemView) {
            super(itemView);
            weekText = (MyFontTextView) itemView.findViewById(R.id.tvItemWeek);
            checkImage = (ImageView) itemView.findViewById(R.id.ivItemWeekCheck);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The selection is stored and the rows are rebound before the subclass is called, so
            // the check has already moved when onWeekSelected runs.
            selectedWeek = weeks.get(getAdapterPosition());
            notifyDataSetChanged();
            onWeekSelected(selectedWeek);
        }
    }
}
