/*
 * Lists daily earnings as date-and-amount rows and reports a tapped row's date to the subclass
 * through onItemSelected. Each bind installs a new click listener that captures that row's item.
 * It replaces the listener left behind by the holder's previous row.
 */
package com.jalnoria.eber.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.DailyEarning;
import com.liber.provider.R;

import java.util.ArrayList;

public abstract class EarningsAdapter
        extends RecyclerView.Adapter {
    /**
     * Only read here; the adapter never adds or removes entries, so the caller must notify after
     * changing the list.
     */
    private ArrayList<DailyEarning> earnings;

    public EarningsAdapter(ArrayList<DailyEarning> earnings) {
        this.earnings = earnings;
    }

    @Override
    public int getItemCount() {
        return earnings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int type) {
        return createEarningView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEarningView((EarningViewHolder) holder, position);
    }

    public void bindEarningView(EarningViewHolder holder,
                                int position) {
        final DailyEarning earning = earnings.get(position);
        holder.dateText.setText(earning.getDate());
        // Currency and amount are joined with no separator, so a currency "$" and an amount 12.5
        // display as "$12.5".
        holder.amountText.setText(earning.getCurrency() + earning.getAmount());
        // The whole row layout is the click target. The listener keeps the bound item rather than
        // its position, so it still reports the right date if positions shift.
        holder.itemLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onItemSelected(earning.getDate());

                    }
                });
    }

    /**
     * Receives the date text exactly as shown in the row.
     */
    public abstract void onItemSelected(String date);

    public EarningViewHolder createEarningView(
            ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_earning, parent, false);
        return new EarningViewHolder(view);
    }

    public class EarningViewHolder
            extends RecyclerView.ViewHolder {
        private MyFontTextView amountText, dateText;
        private LinearLayout itemLayout;

        public EarningViewHolder(View view) {
            super(view);
            amountText = (MyFontTextView) view.findViewById(R.id.tvDailyItemAmount);
            dateText = (MyFontTextView) view.findViewById(R.id.tvDailyItemDate);
            itemLayout = (LinearLayout) view.findViewById(R.id.llDailyItem);
        }
    }
}
