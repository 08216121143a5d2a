/*
 * The caller's list is held directly, not copied. onCreateViewHolder and onBindViewHolder pass the
 * work to createVehicleView and bindVehicleView, which are public so subclasses can reuse or
 * replace them. The selected mark is stored on each VehicleItem, so selectVehicle changes items
 * that the caller's list shares. Both kinds of tap go through one listener in the holder: the edit
 * icon is always handled, while row taps are gated by isEnabled.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.data.VehicleItem;
import com.liber.provider.R;

import java.util.ArrayList;

/**
 * Lists the driver's vehicles with the current one marked; subclasses handle a tapped row and the
 * edit icon. A tapped row reports whether the vehicle is approved, which is when it has a service
 * type. Row taps are ignored until setEnabled(true).
 */
public abstract class VehicleListAdapter extends RecyclerView.Adapter {
    private ArrayList<VehicleItem> vehicles;
    private Context context;
    /**
     * This starts false, so row taps do nothing until setEnabled(true) is called; the edit icon is
     * not gated by it.
     */
    private boolean isEnabled;

    public VehicleListAdapter(Context context, ArrayList<VehicleItem> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createVehicleView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVehicleView((VehicleViewHolder) holder, position);
    }

    public abstract void onVehicleChecked(int position, String vehicleId, boolean isApproved);

    public abstract void onEditVehicle(String vehicleId);

    public void setEnabled(boolean isEnabled) {
        // No rows are rebound here; the flag only changes how later taps are handled.
        this.isEnabled = isEnabled;
    }

    public void refreshList() {
        // Rebinds every row, for use after the caller has changed the shared list.
        notifyDataSetChanged();
    }

    /**
     * Marks the vehicle at the position as the current one and unmarks every other.
     */
    public void selectVehicle(int position) {
        // A position outside the list marks nothing, so, for example, selectVehicle(-1) clears
        // every mark.
        for (int i = 0; i < vehicles.size(); i++) {
            vehicles.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    public void bindVehicleView(VehicleViewHolder holder, int position) {
        VehicleItem vehicle = vehicles.get(position);
        holder.nameText.setText(vehicle.getName());
        holder.modelText.setText(vehicle.getModel());
        holder.plateText.setText(vehicle.getPlateNo());
        holder.serviceTypeText.setText(vehicle.getServiceType());
        Glide.with(context)
                .load(vehicle.getTypeImageUrl())
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .into(holder.typeImage);
        // INVISIBLE rather than GONE keeps the check's space, so unmarked rows stay aligned with
        // the marked one.
        holder.checkImage.setVisibility(vehicle.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    public VehicleViewHolder createVehicleView(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    protected class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyFontTextView nameText;
        MyFontTextView modelText;
        MyFontTextView plateText;
        MyFontTextView serviceTypeText;
        ImageView typeImage;
        ImageView checkImage;
        ImageView editImage;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvVehicleName);
            modelText = (MyFontTextView) itemView.findViewById(R.id.tvVehicleModel);
            plateText = (MyFontTextView) itemView.findViewById(R.id.tvVehiclePlateNo);
            serviceTypeText = (MyFontTextView) itemView.findViewById(R.id.tvVehicleServiceType);
            typeImage = (ImageView) itemView.findViewById(R.id.ivVehicleTypeImage);
            checkImage = (ImageView) itemView.findViewById(R.id.ivVehicleSelected);
            editImage = (ImageView) itemView.findViewById(R.id.ivEditVehicle);
            itemView.setOnClickListener(this);
            // The edit icon has its own listener, so a tap on it is handled by id as an edit and
            // does not also count as a row tap.
            editImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            VehicleItem vehicle = vehicles.get(getAdapterPosition());
            if (v.getId() == R.id.ivEditVehicle) {
                onEditVehicle(vehicle.getId());
            } else if (isEnabled) {
                onVehicleChecked(getAdapterPosition(), vehicle.getId(),
                        !TextUtils.isEmpty(vehicle.getServiceType()));
            }
        }
    }
}
