/*
 * Takes the user through choosing a hotel room for a product. A tap on the hotels layout, or a
 * call to onAddToCartClick, opens a single-choice dialog of room categories. A choice posts
 * appGetRoomTypes with the product, booking product and category ids. The reply goes through
 * onBookingResponse, which checks install_module and status; parseRoomTypes then fills roomTypes
 * with Gson and shows them in a RecyclerView dialog backed by RoomTypeAdapter. A loading dialog
 * opens before the request, and every failure or success path closes it again. The categories come
 * as an array in the arguments, and their names are cached in onCreateView.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.customs.RoomTypeAdapter;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.product.Categories;
import com.jaldeza.prestashopgenericapp.models.product.RoomType;
import com.jaldeza.prestashopgenericapp.models.product.RoomTypesResponse;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RentalOptionsFragment extends Fragment {




    private Context context;

    private TextView checkInView;
    private TextView checkOutView;
    private LinearLayout timeSlotLayout;
    private TextView appointmentDateView;
    private TextView timeSlotView, appointmentView;
    private LinearLayout hotelsLayout;
    private LinearLayout hourlyRentalsLayout;
    private LinearLayout appointmentAndDailyLayout;

    String productId;
    String idBookingProduct;
    /**
     * categories and categoryNames share indexes, so the index the user picks in the dialog
     * selects categories[which] directly.
     */
    Categories[] categories;
    ArrayList<String> categoryNames=new ArrayList<>();
    int selectedRoomTypeIndex=-1;
    /**
     * -1 opens the dialog with nothing preselected; after a pick the index is kept so the next
     * dialog shows it checked.
     */
    private int selectedCategoryIndex=-1;
    /**
     * loadingDialog is replaced on each showLoading call; categoriesDialog holds the last category
     * dialog shown.
     */
    MaterialDialog categoriesDialog,loadingDialog;
    /**
     * Replaced with a fresh list on each successful parse and handed to the adapter of the room
     * type dialog.
     */
    ArrayList<RoomType> roomTypes=new ArrayList<>();


    /**
     * This callback will be invoked when a HTTP response is received from the server
     *
     * @param response raw response from the server
     */
    private void onBookingResponse(String response) {
        // Check Response
        try {

            // Any parse error or missing key lands in the catch below, which hides the
            // loading dialog and shows a failure message.
            JSONObject jObject = new JSONObject(response);
            // getString throws JSONException when the key is absent, which sends control to the
            // catch.
            String module = jObject.getString("install_module");

            // Room types are handled only when install_module is empty; otherwise the loading
            // dialog is hidden and the install_module message is shown.
            if (module.toString().trim().isEmpty()) {

                // Compared without regard to case; any other status shows the server's "message"
                // value.
                String status = jObject.getString("status");

                if (status.equalsIgnoreCase("success")) {

                    // The whole raw response is parsed again with Gson; parseRoomTypes closes the
                    // loading dialog itself.
                    parseRoomTypes(response);


                } else {
                    hideLoading();
                    CommonMethods.showFailureDialog(getActivity(), context, jObject.getString("message"));
                }

            } else {
                hideLoading();
                CommonMethods.showFailureDialog(getActivity(), context, module.trim());
            }
        } catch (Exception ex) {
            hideLoading();
            CommonMethods.handleException(getActivity(), ex);
        }
    }

    private void showRoomTypeDialog() {

        // Inflated with no parent because the view becomes the dialog's custom content.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_room_type_list, null);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.customView(dialogView, false);
        final MaterialDialog roomTypeListDialog = dialogBuilder.build();

        RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.recyclerViewRoomType);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the dialog along with the list of room types.
        RoomTypeAdapter adapter = new RoomTypeAdapter(context, roomTypes, roomTypeListDialog);
        rv.setAdapter(adapter);

        roomTypeListDialog.show();
    }


    /**
     * The product page's Add to cart on a hotel product: the booking starts with the room category,
     * whose room types lead to HotelBookingActivity.
     */
    public void onAddToCartClick() {
        showCategoryDialog();
    }

    public void showCategoryDialog() {

        // categories is set in onCreateView, so this needs the view to have been created; an empty
        // array shows a failure dialog instead.
        if(categories.length>0){
            final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
            dialogBuilder.title("Room Type");
            dialogBuilder.items(categoryNames);
            dialogBuilder.itemsCallbackSingleChoice(selectedCategoryIndex, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // The index is remembered before the request, so reopening the dialog shows
                    // this choice even if the fetch fails.
                    selectedCategoryIndex = which;
                    fetchRoomTypes(categories[selectedCategoryIndex].getIdCategoryRoomType());
                    return true;
                }
            });

            categoriesDialog = dialogBuilder.show();
        }else {
            CommonMethods.showFailureDialog(getActivity(),getContext(),"No Categories Available");
        }
    }


    public void fetchRoomTypes(int idCategory)
    {
        showLoading();

        // All three values are sent as strings in the request parameters.
        HashMap<String, String> hm = new HashMap();
        hm.put("product_id", productId);
        hm.put("id_booking_product", String.valueOf(idBookingProduct));
        hm.put("id_category", String.valueOf(idCategory));


        // The endpoint name is resolved by VolleyClient; no header parameters are sent, and the
        // message string only labels the request.
        NetworkModel nModel = new NetworkModel(context).setActivity(getActivity()).setContext(context).setURL("appGetRoomTypes").setMessage("ProductActivity.java - onCreate - Fetch product details").setHeaderParams(null).setParams(hm).setVolleyCallback(new VolleyClient.VolleyCallback() {

            @Override
            public void onFailure(VolleyError result) {
                // A network failure only closes the loading dialog; the user sees no error here.
                hideLoading();

            }

            @Override
            public void onSuccess(String result) {

                // Any reply that arrives runs through the install_module and status checks first.
                onBookingResponse(result);


            }

        });

        VolleyClient.getInstance(context).sendRequest(nModel);
    }


    /**
     * This method will parse the room types received from server and show room types in dialog
     * @param response response from server
     */
    public void parseRoomTypes(String response)
    {
        // Data Received Successfully
        hideLoading();
        try {
            Gson gson=new Gson();
            // Gson maps the raw JSON onto RoomTypesResponse, whose room types are an array copied
            // element by element into the new list.
            RoomTypesResponse roomTypesResponse=gson.fromJson(response,RoomTypesResponse.class);
            roomTypes =new ArrayList<>();
            List<RoomType> roomTypeList=Arrays.asList(roomTypesResponse.getRoomTypes());
            for(RoomType r:roomTypeList){
                roomTypes.add(r);
            }

                     showRoomTypeDialog();

        } catch (Exception ex) {
            // Any exception while parsing or showing the dialog returns quietly, so no room list
            // appears and the time slot layout stays as it was.
            return;
        }

        // Reached only after the room type dialog has been shown.
        timeSlotLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This function will show Loading dialog box
     */
    public void showLoading() {

        // An open loading dialog is closed before a new one is built, so at most one is on screen.
        hideLoading();

        loadingDialog = new MaterialDialog.Builder(context)
                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(context,R.string.app_text_wait))
                .content(CommonMethods.getLocalizedString(context,R.string.app_text_loading)).progress(true, 0).build();

        loadingDialog.show();
    }

    /**
     * To Hide the Loading dialog box
     */
    public void hideLoading() {

        // loadingDialog is null until the first showLoading call, so this check also covers hiding
        // before anything has been shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_date_time_rentals, container, false);
        checkInView = (TextView) v.findViewById(R.id.textViewCheckIn);
        checkOutView = (TextView) v.findViewById(R.id.textViewCheckOut);
        appointmentView = (TextView) v.findViewById(R.id.textViewAppointment);
        timeSlotLayout = (LinearLayout) v.findViewById(R.id.linearLayoutTimeSlot);
        appointmentDateView = (TextView) v.findViewById(R.id.textViewAppointmentDate);
        hourlyRentalsLayout = (LinearLayout) v.findViewById(R.id.linearLayoutHourlyRentals);
        hotelsLayout = (LinearLayout) v.findViewById(R.id.linearLayoutHotels);
        appointmentAndDailyLayout = (LinearLayout) v.findViewById(R.id.linearLayoutAppointmentAndDailyRentals);
        productId = getArguments().getString("product_id");
        idBookingProduct = getArguments().getString("id_booking_product");
        // The categories must be in the arguments; a missing entry is null and the loop below then
        // throws.
        categories=(Categories[])getArguments().getSerializable("categories");
        // The list is cleared first so that a recreated view does not repeat the category names.
        categoryNames.clear();
        for(Categories category:categories){
            categoryNames.add(category.getName());
        }
        // Only the hotels section is made visible; the other sections stay as the layout defines
        // them.
        hotelsLayout.setVisibility(View.VISIBLE);

        timeSlotView = (TextView) v.findViewById(R.id.textViewTimeSlot);

        // A tap opens the same category dialog that onAddToCartClick opens.
        hotelsLayout.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCategoryDialog();
                    }
                });

        return v;
    }
}
