/*
 * Builds the seller block from a Seller_details argument. The rating is hidden when it is blank,
 * and the logo is loaded only when a URL is present. One listener opening the shop is shared by
 * the info row and the shop button, and the reviews button uses the same helper, openSellerScreen,
 * which passes only the seller id. The write-review button needs both the login state in
 * GlobalClass and the seller's flag, and its click calls back into the host, so the host must be a
 * ProductActivity.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.SellerCommentsActivity;
import com.jaldeza.prestashopgenericapp.SellerDetailActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.product.Seller_details;

/**
 * Seller block of a marketplace product on ProductActivity: logo, name, rating and address of the
 * seller, with links to the seller's shop (SellerDetailActivity) and reviews
 * (SellerCommentsActivity). "Write review" opens ProductActivity's seller review panel; it is
 * offered only to a logged-in customer when the seller accepts reviews.
 */
public class SellerDetailsFragment extends Fragment {

    /**
     * Set in onAttach, before onCreateView, and used later for the logo load, labels and intents.
     */
    private Context context;
    /**
     * Kept as a field because openSellerScreen reads the seller id at click time, after
     * onCreateView has returned.
     */
    private Seller_details sellerDetails;

    public SellerDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_details, container, false);

        // Requires a serialized Seller_details under "sellerDetails"; without it the calls below
        // throw NullPointerException.
        sellerDetails = (Seller_details) getArguments().getSerializable("sellerDetails");

        TextView headingView = (TextView) view.findViewById(R.id.textViewSellerDetailsHeading);
        ImageView logoView = (ImageView) view.findViewById(R.id.imageViewSellerDetailsLogo);
        TextView nameView = (TextView) view.findViewById(R.id.textViewSellerDetailsName);
        TextView ratingView = (TextView) view.findViewById(R.id.textViewSellerDetailsRating);
        TextView addressView = (TextView) view.findViewById(R.id.textViewSellerDetailsAddress);
        LinearLayout sellerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutSellerDetailsInfo);
        Button viewShopButton = (Button) view.findViewById(R.id.buttonSellerDetailsViewShop);
        Button viewReviewsButton = (Button) view.findViewById(R.id.buttonSellerDetailsViewReviews);
        Button writeReviewButton = (Button) view.findViewById(R.id.buttonSellerDetailsWriteReview);

        headingView.setText(getArguments().getString("headingFragment"));
        nameView.setText(sellerDetails.getName());
        addressView.setText(sellerDetails.getAddress());
        // A null or blank rating hides the view with GONE, so it takes no space.
        if (sellerDetails.getRating() != null && !sellerDetails.getRating().trim().isEmpty()) {
            // Same display as the seller screens: the first three characters, "4.375" gives "4.3".
            String rating = sellerDetails.getRating().trim();
            ratingView.setText(rating.length() > 3 ? rating.substring(0, 3) : rating);
        } else {
            ratingView.setVisibility(View.GONE);
        }
        // With no logo URL the ImageView keeps whatever the layout gives it. When a URL is
        // present, Picasso shows the placeholder while loading and the error drawable if the load
        // fails.
        if (sellerDetails.getLogo() != null && !sellerDetails.getLogo().trim().isEmpty()) {
            Picasso.with(context)
                    .load(sellerDetails.getLogo())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .into(logoView);
        }

        viewShopButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_seller_shop));
        viewReviewsButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_view_review));
        writeReviewButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_write_review));

        View.OnClickListener openShop = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerScreen(SellerDetailActivity.class);
            }
        };
        // The whole info row and the shop button share one listener, so both open the same screen.
        sellerLayout.setOnClickListener(openShop);
        viewShopButton.setOnClickListener(openShop);

        viewReviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellerScreen(SellerCommentsActivity.class);
            }
        });

        // Assumes the application object is a GlobalClass; otherwise this cast throws.
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        // The flag is compared as the string "1", written constant-first so a null flag counts as
        // disabled. A guest or logged-out customer never sees the button.
        if (globalClass.isLoggedIn() && "1".equals(sellerDetails.getIs_write_review_enabled())) {
            writeReviewButton.setVisibility(View.VISIBLE);
            writeReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProductActivity) getActivity()).showReviewPanel();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button leaves no gap.
            writeReviewButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Starts the given seller screen with the seller id under AppConstants.keySellerId, so both
     * target screens receive the same extras.
     */
    private void openSellerScreen(Class screen) {
        Intent intent = new Intent(context, screen);
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.keySellerId, sellerDetails.getSeller_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
