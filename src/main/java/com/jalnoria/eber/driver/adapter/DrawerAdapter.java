/*
 * Builds the navigation drawer list. Position 0 is a header with the user's name and profile
 * picture read from SessionManager, and positions 1 onward are menu entries taken from two
 * parallel typed-array resources. getItemViewType tags the header 0 and the entries 1, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder binds by holder class and
 * shifts entry positions down by one to index the arrays.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

public class DrawerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Titles and icons are read by the same index, so both arrays must list entries in the same
     * order, with at least as many icons as titles.
     */
    private TypedArray titles;
    private TypedArray icons;
    private MainDrawerActivity activity;
    private SessionManager session;

    public DrawerAdapter(MainDrawerActivity activity) {
        titles = activity.getResources()
                .obtainTypedArray(R.array.drawer_menu_item);

        icons = activity.getResources()
                .obtainTypedArray(R.array.drawer_menu_icons);
        this.activity = activity;
        // Session values are read on every header bind, so rebinding position 0 shows the current
        // name and image.
        session = SessionManager.getInstance(activity);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Adds one extra row for the header; for example, 6 titles give 7 rows.
        return titles.length() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder vh = null;
        // Any type other than 0 or 1 leaves vh null, but getItemViewType only returns those two.
        if (type == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drawer, parent, false);
            vh = new DrawerItemViewHolder(view);

        } else if (type == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_drawer_header, parent, false);
            vh = new DrawerHeaderViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DrawerItemViewHolder) {
            DrawerItemViewHolder drawerItemViewHolder = (DrawerItemViewHolder) holder;
            // Position 1 shows the first title and icon, because the header occupies position 0.
            drawerItemViewHolder.titleText.setText(titles.getString(position - 1));
            drawerItemViewHolder.iconView.setImageDrawable(icons.getDrawable(position - 1));
        } else {
            DrawerHeaderViewHolder drawerHeaderViewHolder = (DrawerHeaderViewHolder) holder;
            // Joins the first and last name with a single space.
            drawerHeaderViewHolder.nameText.setText(String.format("%s %s", session.getFirstName(), session.getLastName()));
            AppLogger.log("PROFILE_IMAGE", session.getProfileImage());
            // Crops the image to fill the view at 200 by 200 pixels, with the ellipse drawable
            // shown while loading or on failure.
            Glide.with(activity)
                    .load(session.getProfileImage())
                    .error(R.drawable.ellipse)
                    .placeholder(R.drawable.ellipse)
                    .override(200, 200)
                    .centerCrop()
                    .into(drawerHeaderViewHolder.profileImage);

        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    protected class DrawerItemViewHolder
            extends RecyclerView.ViewHolder {
        MyFontTextView titleText;
        ImageView iconView;

        public DrawerItemViewHolder(View itemView) {
            super(itemView);
            titleText = (MyFontTextView) itemView.findViewById(R.id.tvDrawerItemTitle);
            iconView = (ImageView) itemView.findViewById(R.id.ivDrawerItemIcon);
        }
    }

    protected class DrawerHeaderViewHolder
            extends RecyclerView.ViewHolder {
        ImageView profileImage;
        MyFontTextView nameText;
        ImageView backgroundImage;

        public DrawerHeaderViewHolder(View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.ivDrawerProfileImage);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvDrawerFirstName);
            backgroundImage = (ImageView) itemView.findViewById(R.id.ivDrawerBg);
        }

    }
}
