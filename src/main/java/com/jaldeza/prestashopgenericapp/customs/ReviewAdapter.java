/*
 * Shows product reviews in a RecyclerView, with one inflated row per Review displaying its
 * comment, date, nickname, title and star rating. onCreateViewHolder and onBindViewHolder delegate
 * to typed helpers, and ReviewHolder looks up each row's views once when it is created.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.models.product.Review;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter {

    ArrayList<Review> reviews;
    Context context;
    Activity activity;

    public ReviewAdapter(ArrayList<Review> reviews, Context context, Activity activity) {
        this.reviews = reviews;
        this.context = context;
        this.activity = activity;
    }

    public ReviewHolder createHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; viewGroup only supplies
        // the layout params.
        final View singleMenuView = LayoutInflater.from(this.context).inflate(R.layout.layout_single_review, viewGroup, false);
        return new ReviewHolder(singleMenuView);
    }

    public void bindHolder(ReviewHolder reviewHolder, final int i) {
        reviewHolder.commentView.setText(reviews.get(i).getComment());
        reviewHolder.dateView.setText(reviews.get(i).getDate_added());
        reviewHolder.nickView.setText(reviews.get(i).getNick());
        reviewHolder.titleView.setText(reviews.get(i).getTitle());
        // The rating arrives as a string, is parsed as a double and then narrowed to float; for
        // example, "4.5" gives four and a half stars. A non-numeric string throws
        // NumberFormatException and null throws NullPointerException.
        reviewHolder.ratingBar.setRating((float) Double.parseDouble(reviews.get(i).getRating()));
    }

    public int getItemCount() {
        return this.reviews.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder always returns a ReviewHolder.
        bindHolder((ReviewHolder) viewHolder, i);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class ReviewHolder extends RecyclerView.ViewHolder {

        TextView commentView;
        TextView nickView;
        TextView dateView;
        TextView titleView;
        RatingBar ratingBar;

        public ReviewHolder(View view) {
            super(view);
            this.commentView = view.findViewById(R.id.textViewComment);
            this.nickView = view.findViewById(R.id.textViewNick);
            this.dateView = view.findViewById(R.id.textViewDate);
            this.titleView = view.findViewById(R.id.textViewTitle);
            this.ratingBar = view.findViewById(R.id.ratingBar);
        }
    }
}
