/*
 * Lists emergency contacts, each with a name, a phone number and a share switch, and leaves delete
 * and share handling to a subclass. Each row's holder listens for clicks on its delete icon and
 * its switch. It forwards the row's adapter position to the abstract callbacks. The adapter never
 * changes the list itself, so the subclass must update it and notify.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.EmergencyContact;
import com.liber.provider.R;

import java.util.ArrayList;

public abstract class ContactAdapter extends RecyclerView.Adapter {
    private ArrayList<EmergencyContact> contacts;
    private Context context;

    public ContactAdapter(Context context, ArrayList<EmergencyContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createContactView(parent, type);
    }

    /**
     * Called with the position of the tapped delete icon; nothing is removed from the list here.
     */
    public abstract void onContactDeleted(int deletePosition);

    /**
     * Receives the switch state after the tap has already toggled it.
     */
    public abstract void onShareChanged(int position, boolean shareDetails);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactView((ContactViewHolder) holder, position);
    }

    public void bindContactView(ContactViewHolder holder, int position) {
        holder.nameText.setText(this.contacts.get(position).getName());
        holder.numberText.setText(this.contacts.get(position).getPhone());
        // A share flag of exactly 1 checks the switch, and any other value unchecks it. Both
        // branches are needed because a recycled holder keeps the previous row's switch state.
        if (this.contacts.get(position).getShareDetails() == 1) {
            holder.shareSwitch.setChecked(true);
        } else {
            holder.shareSwitch.setChecked(false);
        }
    }

    public ContactViewHolder createContactView(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
        return new ContactViewHolder(view);
    }

    protected class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyFontTextView nameText;
        MyFontTextView numberText;
        ImageView deleteIcon;
        SwitchCompat shareSwitch;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.nameText = (MyFontTextView) itemView.findViewById(R.id.tvContactName);
            this.numberText = (MyFontTextView) itemView.findViewById(R.id.tvContactNumber);
            this.deleteIcon = (ImageView) itemView.findViewById(R.id.ivDeleteContact);
            this.shareSwitch = (SwitchCompat) itemView.findViewById(R.id.switchShareDetails);
            // The holder itself is the listener for both views, so onClick tells them apart by
            // view id.
            this.deleteIcon.setOnClickListener(this);
            this.shareSwitch.setOnClickListener(this);
        }

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivDeleteContact:
                    // getAdapterPosition gives the row's current position, which can be
                    // RecyclerView.NO_POSITION while an update is pending; it is passed on as is.
                    ContactAdapter.this.onContactDeleted(getAdapterPosition());
                    return;
                case R.id.switchShareDetails:
                    ContactAdapter.this.onShareChanged(getAdapterPosition(), this.shareSwitch.isChecked());
                    return;
                default:
                    return;
            }
        }
    }


}
