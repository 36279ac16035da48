/*
 * Shows a list of seller Comments in a RecyclerView, one seller_comment_item row each.
 * CommentHolder finds five value views and three caption views and localizes the captions once per
 * inflated row. bindHolder then fills title, author, rating, date and text from the comment at
 * each position. The rating is cut to its first three characters, so "4.666" shows as "4.6":
 * truncated, not rounded.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.seller.Comments;

import java.util.List;

public final class SellerCommentAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final Context activityContext;
    List<Comments> comments;

    OnItemClickListener listener;
    GlobalClass globalApp;


    /**
     * context must be the GlobalClass application, or the cast throws ClassCastException.
     * activityContext is used only to reach the application context for caption strings, and the
     * list is kept by reference.
     */
    public SellerCommentAdapter(Context context, Context activityContext, List<Comments> comments) {
        this.context = context;
        this.activityContext = activityContext;
        this.comments = comments;
        globalApp = (GlobalClass) context;
    }

    public CommentHolder createHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.seller_comment_item, parent,
                        false);
        return new CommentHolder(itemView);
    }

    public void bindHolder(final CommentHolder holder, final int position) {
        final Comments comment = comments.get(position);
        holder.titleText.setText(comment.getTitle());
        holder.commentedByText.setText(comment.getCommented_by());
        // Only ratings longer than three characters are cut; "4.5" and "5" pass through unchanged.
        if(comment.getRating().length() > 3) {
            holder.ratingText.setText(comment.getRating().substring(0, 3));
        } else {
            holder.ratingText.setText(comment.getRating());
        }
        holder.dateText.setText(comment.getComment_date());
        holder.commentText.setText(comment.getText());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createHolder only returns a CommentHolder.
        bindHolder((CommentHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class CommentHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView titleText;
        TextView commentedByText;
        TextView ratingText;
        TextView dateText;
        TextView commentText;

        TextView commentTitleLabel;
        TextView commentedByLabel;
        TextView commentDateLabel;

        public CommentHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.textViewCommentTextTitle);
            commentedByText = (TextView) view.findViewById(R.id.textViewCommentBy);
            ratingText = (TextView) view.findViewById(R.id.textViewCommenterRatingNumber);
            dateText = (TextView) view.findViewById(R.id.textViewCommentDate);
            commentText = (TextView) view.findViewById(R.id.textViewCommentText);

            commentTitleLabel = (TextView) view.findViewById(R.id.textViewCommentTitle);
            commentedByLabel = (TextView) view.findViewById(R.id.textViewCommentByTitle);
            commentDateLabel = (TextView) view.findViewById(R.id.textViewCommentDateTitle);

            // The captions are the same for every row, so they are set once here instead of in
            // bindHolder.
            commentTitleLabel.setText(CommonMethods.getLocalizedString(activityContext.getApplicationContext(), R.string.app_text_seller_comment));
            commentedByLabel.setText(CommonMethods.getLocalizedString(activityContext.getApplicationContext(), R.string.app_text_commented_by));
            commentDateLabel.setText(CommonMethods.getLocalizedString(activityContext.getApplicationContext(), R.string.app_text_posted_on));
        }
        @Override
        public void onClick(View v) {
            // Passes the row view and its position on when listener is set.
            if (listener != null) {
                listener.onItemClick(itemView, getPosition());
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
