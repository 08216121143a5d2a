/*
 * Renders document rows, each with a thumbnail loaded by Glide, a title, and an optional expiry
 * date, ID number and option label. Each bind sets every view, hiding the optional ones when they
 * do not apply. Recycled rows therefore carry nothing over from their previous item.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.DocumentItem;
import com.liber.provider.R;

import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter {
    private ArrayList<DocumentItem> documents;
    /**
     * Used for the Glide request and to read the label strings.
     */
    private Context context;

    public DocumentAdapter(Context context, ArrayList<DocumentItem> documents) {
        this.documents = documents;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int type) {
        return createDocumentView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocumentView((DocumentViewHolder) holder, position);
    }

    public void bindDocumentView(
            DocumentViewHolder holder, int position) {
        // Read once here, although the Glide call below fetches the same element again by
        // position.
        DocumentItem documentItem = documents.get(position);
        // Loads the image URL into the thumbnail resized to 200 by 200 pixels, showing the ellipse
        // drawable while it loads and if loading fails. dontAnimate skips the crossfade, so
        // recycled rows swap images at once.
        Glide.with(context)
                .load(documents.get(position).getImageUrl())
                .dontAnimate()
                .error(R.drawable.ellipse)
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .into(holder.imageView);
        // Shown only when the item reports an expiry date. The text is the text_expire_date
        // string, then one space, then the value of getExpiryDate.
        if (documentItem.hasExpiryDate()) {
            holder.expiryText.setVisibility(View.VISIBLE);
            String expiry = context.getResources()
                    .getString(R.string.text_expire_date)
                    + " "
                    + documentItem.getExpiryDate();
            holder.expiryText.setText(expiry);
        } else {
            holder.expiryText.setVisibility(View.GONE);
        }
        // The ID number follows the same pattern. GONE removes the view from layout, so the row
        // shrinks instead of leaving a gap.
        if (documentItem.hasIdNumber()) {
            holder.numberText.setVisibility(View.VISIBLE);
            String idNumber = context.getResources()
                    .getString(R.string.text_id_number)
                    + " "
                    + documentItem.getIdNumber();
            holder.numberText.setText(idNumber);
        } else {
            holder.numberText.setVisibility(View.GONE);
        }
        holder.titleText.setText(documentItem.getTitle());
        // Only an option value of exactly 1 shows the label; any other value hides it.
        if (documentItem.getOption() == 1) {
            holder.optionText.setVisibility(View.VISIBLE);
        } else {
            holder.optionText.setVisibility(View.GONE);
        }

    }

    public DocumentViewHolder createDocumentView(
            ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }


    protected class DocumentViewHolder
            extends RecyclerView.ViewHolder {
        ImageView imageView;
        MyFontTextView titleText;
        LinearLayout uploadLayout;
        MyFontTextView numberText;
        MyFontTextView expiryText;
        MyFontTextView optionText;

        /**
         * Looks up each child once, so binding avoids repeated findViewById calls.
         */
        public DocumentViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.ivDocumentImage);
            titleText = (MyFontTextView) view.findViewById(R.id.tvDocumentTittle);
            uploadLayout = (LinearLayout) view.findViewById(R.id.llDocumentUpload);
            numberText = (MyFontTextView) view.findViewById(R.id.tvIdNumber);
            expiryText = (MyFontTextView) view.findViewById(R.id.tvExpireDate);
            optionText = (MyFontTextView) view.findViewById(R.id.tvOption);
        }

    }
}
