/*
 * Lets the user search the store by text, voice or a cropped image, and passes results to
 * CategoryProductsActivity. onCreate sets the application context and the shared GlobalClass
 * first, then wires the image search views only when image search is enabled. onStart rebuilds the
 * search box each time, listing recent queries from the shared list that onSearch updates and
 * saves. A successful crop result stores pickedBitmap in onActivityResult. The search button then
 * posts that bitmap as a multipart PNG through Volley while a progress dialog shows; a response
 * holding fproducts is forwarded as JSON text, and anything else shows a toast.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.quinny898.library.persistentsearch.SearchBox;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

    /* Class scoped variables declaration */
    private SearchBox searchBox;
    private ScrollView scrollView;
    private ImageView pickedImageView;
    private Button searchByImageButton;
    LinearLayout imageContainerOuter;
    LinearLayout imageContainerInner;
    GlobalClass app;
    private Button newImageButton;
    private Button searchImageButton;
    /**
     * Set only by a successful crop result and null until then; while it is null the search button
     * does nothing.
     */
    Bitmap pickedBitmap;
    MaterialDialog progressDialog;
    /**
     * Application context, assigned in onCreate before any setup method or preference read uses
     * it.
     */
    private Context context;


    /**
     * Uploads the picked image as a PNG and opens the matching products.
     *
     * @param bmp : the picked image
     */
    private void uploadImage(final Bitmap bmp) {

        // Both the response and the error listener hide the dialog again, so the spinner stays up
        // only until Volley answers.
        showProgress();
        // The target is the store URL built from the saved configuration plus the search-by-image
        // route.
        String url_comb = CommonMethods.buildStoreUrl(context, AppConstants.routeSearchByImage);
        MultipartRequest mpartr = new MultipartRequest(Request.Method.POST, url_comb, new Response.Listener<NetworkResponse>() {
            public void onResponse(NetworkResponse response) {

                hideProgress();
                JSONObject result = null;
                try {
                    // The body is decoded with the platform default charset; a body that is not a
                    // JSON object is logged and the user is told that something went wrong.
                    result = new JSONObject(new String(response.data));
                    // Only the presence of fproducts is checked; its content, even an empty one,
                    // is passed on unread.
                    if (result.has("fproducts")) {
                        Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                        // If a CategoryProductsActivity is already in the task, CLEAR_TOP finishes
                        // the activities above it before the intent is delivered.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        // The image-search key is stored with itself as its value, next to the
                        // full result JSON as a string; the receiver gets no file or bitmap.
                        bundle.putString(AppConstants.keyImageSearchText, AppConstants.keyImageSearchText);
                        bundle.putString(AppConstants.keySearchResult, result.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), CommonMethods.getLocalizedString(context, R.string.app_text_msg_no_product), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // Network and server failures show Volley's own error message rather than a
                // localized string.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                // The part's file name is the current time in milliseconds followed by .png.
                long imagename = System.currentTimeMillis();
                // The bitmap is encoded here, when Volley asks for the file parts, not when
                // uploadImage is called.
                params.put("file", new MultipartRequest.FilePart(imagename + ".png", bitmapToPng(bmp)));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored language and currency win; when either is null or empty the
                // configured default is sent instead, so both fields are always in the form.
                if (AppPreferences.getLanguageCode(context) != null && !AppPreferences.getLanguageCode(context).isEmpty()) {
                    params.put("iso_code", AppPreferences.getLanguageCode(context));
                } else {
                    params.put("iso_code", AppPreferences.getDefaultLanguageCode(context));
                }

                if (AppPreferences.getCurrencyId(context) != null && !AppPreferences.getCurrencyId(context).isEmpty()) {
                    params.put("id_currency", AppPreferences.getCurrencyId(context));
                } else {
                    params.put("id_currency", AppPreferences.getDefaultCurrencyId(context));
                }
                params.put("email", CommonMethods.getUserEmail(context));
                params.put("search_type", "image");
                return params;
            }
        };

        //adding the request to volley
        VolleyClient.getInstance(context).addToRequestQueue(mpartr);
    }


    /**
     * Binds and styles the image search views inside the scroll view. It is called only from
     * onCreate when image search is enabled, so these buttons have listeners only in that case.
     */
    private void setupImageSearchViews() {
        scrollView = (ScrollView) findViewById(R.id.viewImageSearch);
        searchByImageButton = (Button) scrollView.findViewById(R.id.buttonSearchByImage);
        imageContainerOuter = (LinearLayout) scrollView.findViewById(R.id.linearLayoutImageContainerOuter);
        imageContainerInner = (LinearLayout) scrollView.findViewById(R.id.linearLayoutImageContainerInner);
        pickedImageView = (ImageView) scrollView.findViewById(R.id.imageViewImagePicked);
        newImageButton = (Button) scrollView.findViewById(R.id.buttonNewImage);
        searchImageButton = (Button) scrollView.findViewById(R.id.buttonSearch);

        searchByImageButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_search_by_image));
        searchByImageButton.setTextColor(Color.BLACK);
        searchByImageButton.setBackgroundColor(Color.LTGRAY);
        CommonMethods.animateView(searchByImageButton);
        searchByImageButton.setVisibility(View.VISIBLE);
        searchByImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pick an image and crop it
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(SearchActivity.this);
            }
        });

        // A black outer panel with radius 8 wraps a white inner panel with radius 6, framing the
        // picked image.
        CommonMethods.setRoundedBackground(imageContainerOuter, Color.BLACK, 8);
        CommonMethods.setRoundedBackground(imageContainerInner, Color.WHITE, 6);

        newImageButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_new_image));
        newImageButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onsale_product_color));
        newImageButton.setTextColor(CommonMethods.parseColorSafe(AppPreferences.getButtonTextColor(context)));
        CommonMethods.animateView(newImageButton);
        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the search-by-image button, so both buttons open the same crop
                // picker.
                searchByImageButton.performClick();
            }
        });

        searchImageButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_search_image));
        searchImageButton.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorAccent(context)));
        searchImageButton.setTextColor(CommonMethods.parseColorSafe(AppPreferences.getButtonTextColor(context)));
        CommonMethods.animateView(searchImageButton);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping search before any image is cropped is ignored.
                if (pickedBitmap != null) {
                    uploadImage(pickedBitmap);
                }

            }
        });

        pickedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                {
                    // Scrolls so the search button sits in view. Screen coordinates are made
                    // relative to the scroll view's content before being used as scroll offsets.
                    int[] l = new int[2];
                    int[] s = new int[2];
                    searchImageButton.getLocationOnScreen(l);
                    scrollView.getLocationOnScreen(s);
                    // Worked example: button top on screen 1500, scroll view top 200, scrollY 300,
                    // button height 100, view height 1000. The button's bottom in the content is
                    // 1500-200+300+100 = 1700, so scrolling to 700 puts it at the view's bottom
                    // edge.
                    scrollView.smoothScrollTo(0, l[1] - s[1] + scrollView.getScrollY() + searchImageButton.getHeight() - scrollView.getHeight());
                }
            }
        });

    }


    /**
     * Runs on every onStart, so clearSearchable first drops suggestions added by earlier starts
     * before the history is added again.
     */
    private void setupSearchBox() {
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        searchBox.enableVoiceRecognition(this);
        searchBox.clearSearchable();

        ArrayList<String> results_toDisplay = new ArrayList<>();
        // A copy is reversed so the newest query, which onSearch appends last, is listed first
        // without reordering the stored list.
        results_toDisplay = (ArrayList<String>) app.getSelectedIds().clone();
        if (results_toDisplay.size() > 0) {
            Collections.reverse(results_toDisplay);
            for (String result : results_toDisplay) {
                com.quinny898.library.persistentsearch.SearchResult option = new com.quinny898.library.persistentsearch.SearchResult(result, getResources().getDrawable(R.drawable.ic_history));
                searchBox.addSearchable(option);
            }
        }


        searchBox.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {


            }

        });

        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {

            }

            @Override
            public void onSearchTermChanged(String string) {

            }

            @Override
            public void onResultClick(com.quinny898.library.persistentsearch.SearchResult result) {
                // A tapped history entry runs a text search with its title and leaves the history
                // list unchanged.
                Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.keySearchText, result.title.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onSearch(String string) {
           
                // Keeps at most five recent queries. The oldest entry is dropped and the query
                // appended only when the query is new, so a repeated query is not stored twice.
                String query = string;

                    // The shared list is changed in place, then set back and saved, so the next
                    // setupSearchBox shows the new order.
                    ArrayList<String> selectedIds = app.getSelectedIds();

                    // The duplicate check and the stored entry both use the trimmed text.
                    if(!(selectedIds.contains(query.toString().trim()))) {
                        if (selectedIds.size()>=5)
                        {
                            // Index 0 is the oldest entry. Example: [a,b,c,d,e] plus a search for
                            // f gives [b,c,d,e,f]; a later search for c leaves it unchanged.
                            selectedIds.remove(0);

                        }
                        selectedIds.add(query.toString().trim());
                    }
                    app.setSelectedIds(selectedIds);
                AppPreferences.setLatestSearchResults(context, selectedIds);

                    Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    // CategoryProductsActivity receives the query as typed, not the trimmed form
                    // kept in history.
                    bundle.putString(AppConstants.keySearchText, query.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

        });




    }

    /**
     * Hides any current dialog first, so repeated calls leave a single spinner. The saved font
     * path has its fonts/ prefix removed before it is used as the typeface name.
     */
    public void showProgress() {
        hideProgress();
        progressDialog = new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(context, R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(context, R.string.app_text_loading))
                .progress(true, 0)
                .build();
        progressDialog.show();
    }

    public byte[] bitmapToPng(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 80, stream);
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss releases the dialog window; it is rebuilt on the next showProgress.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The two request codes handled here are the voice result and the crop result; super is
        // called after the switch for every code.
        switch (requestCode) {
            case (1234): {
                if (resultCode == RESULT_OK) {
                    // Put the first voice recognition result into the search box
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchBox.populateEditText(results.get(0));
                }
                break;
            }
            case (CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE): {

                // The crop result is read before resultCode is checked, but only RESULT_OK goes on
                // to decode it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        // The full bitmap is decoded here for the upload, while Picasso loads the
                        // same Uri separately for display.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), result.getUri());
                        if (bitmap != null) {
                            // pickedBitmap is set before Picasso finishes, so the search button
                            // can still upload it if display fails and the containers are hidden.
                            pickedBitmap = bitmap;
                            Picasso.with(context).load(result.getUri()).into(pickedImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    imageContainerOuter.setVisibility(View.VISIBLE);
                                    imageContainerInner.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    imageContainerInner.setVisibility(View.GONE);
                                    imageContainerOuter.setVisibility(View.GONE);
                                }
                            });

                        }
                    } catch (Exception e) {
                        //There was a error pick the image
                        Toast.makeText(getApplicationContext(), CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /* Android built in methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_search);
        getActionBar().hide(); //hides the default action bar

        // Must be assigned here, before setupImageSearchViews and the preference reads below,
        // which all use it.
        context = getApplicationContext();

        /* UI View backgrounds */
        findViewById(R.id.search_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));

        app = (GlobalClass) getApplicationContext();

        /* updating the Image search UI Text */
        if (app.getImageSearchEnabled() != null && app.getImageSearchEnabled()) {
            setupImageSearchViews();
        }


        if (CommonMethods.isNetworkConnected(context)) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on every resume, so a language change made elsewhere takes
        // effect when the user returns.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the restart so the recreated activity does not restart again.
        if (app.isRestartRequired()) {
            app.setRestartRequired(false);
            CommonMethods.restartActivity(this);
        }

        setupSearchBox();
        // Set after setupSearchBox so it applies to the box just rebuilt.
        searchBox.setSearchWithoutSuggestions(true);
    }

}
