/*
 * Binds one flat list in which date headers and trips are entries side by side. The caller
 * supplies both the list and the set of header positions, and the two must agree: the view type
 * comes only from the set, while the row data comes only from the list. getItemViewType picks the
 * layout, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it from the
 * TripItem at the same index. A header's date is compared with today's and yesterday's dates
 * formatted by the shared ResponseParser's dateFormat, so it is shown by name only when it is in
 * that exact format.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.TripHistoryDetailActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.TripItem;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.liber.provider.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

/**
 * Trip history list of date header rows and trip rows. The positions in the header set are header
 * items (only their header date is set); every other position is a trip, and tapping it opens
 * TripHistoryDetailActivity with the trip id, currency and distance unit.
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<TripItem> trips;
    /**
     * Indexes into trips, not trip ids; when trips changes, this set has to be rebuilt with it.
     */
    private TreeSet<Integer> headerPositions;

    public TripHistoryAdapter(Context context, ArrayList<TripItem> trips, TreeSet<Integer> headerPositions) {
        this.context = context;
        this.trips = trips;
        this.headerPositions = headerPositions;
    }

    @Override
    public int getItemCount() {
        // The count includes header rows, because headers are entries in the same list.
        return trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a date header and 1 a trip row.
        return headerPositions.contains(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_trip_history_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trip_history, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripItem tripItem = trips.get(position);
        // The branch tests the holder's class rather than the header set; the two agree because
        // the holder was created from the type that getItemViewType returned.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).dateText.setText(formatHeaderDate(tripItem.getHeaderDate()));
        } else {
            TripViewHolder tripViewHolder = (TripViewHolder) holder;
            tripViewHolder.nameText.setText(tripItem.getClientFirstName() + " " + tripItem.getClientLastName());
            tripViewHolder.timeText.setText(tripItem.getCreateTime());
            // The currency is put in front of the cost with no space, so "$" and "12.50" show as
            // "$12.50".
            tripViewHolder.costText.setText(tripItem.getCurrency() + tripItem.getTotalCost());
            // The label is shown only when the flag equals 1. Any other value uses GONE, so the
            // label takes no space in the row.
            tripViewHolder.cancelledText.setVisibility(tripItem.getIsTripCancelledByProvider() == 1
                    ? View.VISIBLE : View.GONE);
            // The ellipse drawable appears while loading and also when the load fails; the image
            // is requested at 200 by 200 pixels and shown without Glide's crossfade.
            Glide.with(context)
                    .load(tripItem.getPhotoUrl())
                    .placeholder(R.drawable.ellipse)
                    .error(R.drawable.ellipse)
                    .override(200, 200)
                    .dontAnimate()
                    .into(tripViewHolder.photoImage);
        }
    }

    /**
     * The header date is in the parser's dateFormat; today and yesterday are shown by name.
     */
    private String formatHeaderDate(String headerDate) {
        // The calendar starts at the current time in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        ResponseParser parser = ResponseParser.getInstance();
        if (headerDate.equals(parser.dateFormat.format(calendar.getTime()))) {
            return context.getResources().getString(R.string.text_today);
        }
        // Stepping back one day through Calendar carries over month and year boundaries, so the
        // first day of a month still finds the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        if (headerDate.equals(parser.dateFormat.format(calendar.getTime()))) {
            return context.getResources().getString(R.string.text_yesterday);
        }
        // Any other date is shown exactly as the parser produced it.
        return headerDate;
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateText = (MyFontTextView) itemView.findViewById(R.id.tvHistoryHeaderDate);
        }
    }

    protected class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoImage;
        MyFontTextView nameText, timeText, costText, cancelledText;

        public TripViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.ivHistoryClientPhoto);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvHistoryClientName);
            timeText = (MyFontTextView) itemView.findViewById(R.id.tvHistoryTripTime);
            costText = (MyFontTextView) itemView.findViewById(R.id.tvHistoryTripCost);
            cancelledText = (MyFontTextView) itemView.findViewById(R.id.tvHistoryTripCancelled);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the row is tapped, not when it was bound, so the trip
            // opened matches the row as it stands now.
            TripItem tripItem = trips.get(getAdapterPosition());
            Intent intent = new Intent(context, TripHistoryDetailActivity.class);
            // The detail screen receives exactly these three extras under these keys.
            intent.putExtra("trip_id", tripItem.getTripId());
            intent.putExtra("currency", tripItem.getCurrency());
            intent.putExtra("unit", tripItem.getUnit());
            context.startActivity(intent);
        }
    }
}
