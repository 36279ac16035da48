/*
 * Lists room types in a RecyclerView shown inside a MaterialDialog. Each row has an image, type,
 * price and category, plus a book button drawn in the colours stored in preferences. Tapping book
 * sends that row's room-type id to the context, which the constructor casts to IntValueCallback,
 * and then closes the dialog if it is showing.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.callbacks.IntValueCallback;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.models.product.RoomType;

import java.util.ArrayList;

public class RoomTypeAdapter extends RecyclerView.Adapter {

    IntValueCallback listener;
    Context context;
    ArrayList<RoomType> roomTypes;
    MaterialDialog dialog;

    public RoomTypeAdapter(Context context, ArrayList<RoomType> roomTypes, MaterialDialog dialog) {
        this.context = context;
        this.roomTypes = roomTypes;
        // The context must implement IntValueCallback or a ClassCastException is thrown here.
        listener = (IntValueCallback) context;
        this.dialog = dialog;
    }

    public RoomTypeHolder createHolder(ViewGroup viewGroup, int i) {
        final View singleMenuView = LayoutInflater.from(this.context).inflate(R.layout.dialog_room_type_single_list, viewGroup, false);
        return new RoomTypeHolder(singleMenuView);
    }

    public void bindHolder(RoomTypeHolder roomTypeHolder, final int i) {
        // Picasso is skipped when the URL is empty, and the holder's image is cleared instead;
        // a null URL throws here.
        if (!roomTypes.get(i).getImage_url().isEmpty()) {
            Picasso.with(this.context).load(roomTypes.get(i).getImage_url()).into(roomTypeHolder.image);
        } else {
            // Cancelling stops an earlier load started for this recycled holder from filling the
            // image after it has been cleared.
            Picasso.with(this.context).cancelRequest(roomTypeHolder.image);
            roomTypeHolder.image.setImageDrawable(null);
        }

        roomTypeHolder.type.setText(roomTypes.get(i).getType());
        roomTypeHolder.price.setText(roomTypes.get(i).getPrice());
        roomTypeHolder.category.setText(roomTypes.get(i).getCategory());
        // Both colour preferences are stored without '#'. A value that Color.parseColor rejects
        // throws IllegalArgumentException during the bind.
        roomTypeHolder.bookButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorAccent(this.context)));
        roomTypeHolder.bookButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(this.context)));

        // Only the last row hides its divider; every other row sets it back to visible.
        if (i == getItemCount() - 1) {
            roomTypeHolder.divider.setVisibility(View.GONE);
        } else {
            roomTypeHolder.divider.setVisibility(View.VISIBLE);
        }

        roomTypeHolder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i is the position captured when the row was bound, so the id sent is the one for
                // the room type at that index in roomTypes.
                listener.onCount(roomTypes.get(i).getId_room_type());
                // dialog may be null; in that case only the callback runs.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    public int getItemCount() {
        return this.roomTypes.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((RoomTypeHolder) viewHolder, i);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Caches the row's views once per holder so that binding does no findViewById lookups.
     */
    public class RoomTypeHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView type;
        private TextView category;
        private TextView price;
        private Button bookButton;
        private View divider;

        public RoomTypeHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imageView);
            this.category = view.findViewById(R.id.textViewCategory);
            this.price = view.findViewById(R.id.textViewPrice);
            this.type = view.findViewById(R.id.textViewType);
            this.bookButton = view.findViewById(R.id.btnBookNow);
            this.divider = view.findViewById(R.id.horizontalLineView);
        }
    }
}
