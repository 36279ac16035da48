/*
 * Runs the signed-in customer's account screen. It loads the profile and orders from the server
 * and shows each order as an OrderHeadingFragment. From the same screen the user can list shipping
 * addresses, edit name, title and password, register fingerprint login, and fetch or delete GDPR
 * data. onCreate binds the views and calls fetchOrderDetails, whose reply passes through
 * handleOrderDetailResponse into handleOrderHistoryResponse; the popup built by setupMenu starts
 * the later requests. Most replies are checked for a non-blank install_module before their status
 * is read, and showGdprDialog must set the GDPR button fields before the download code uses them.
 */
package com.jaldeza.prestashopgenericapp;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.fingerprint.helper.FingerprintCallback;
import com.fingerprint.helper.FingerprintHelper;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.facebook.Profile;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.RoundedCornerTransform;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.fragments.OrderHeadingFragment;
import com.jaldeza.prestashopgenericapp.fragments.ShippingAddressFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.SignUp.Titles;
import com.jaldeza.prestashopgenericapp.models.gdpr.GdprInformation;
import com.jaldeza.prestashopgenericapp.models.order_history.Main_Order_History;
import com.jaldeza.prestashopgenericapp.models.order_history.Order_history;
import com.jaldeza.prestashopgenericapp.models.order_history.Personal_info;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Shipping_address;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends FragmentActivity
{
    private Context appContext;
    /**
     * Sent as the order_id parameter by fetchOrderDetails and showUpdatedOrderDetails; no method
     * in this class assigns it, so here it keeps its empty start value.
     */
    public String orderId = "";
    ScrollView productScrollView;
    ProgressBar progressBar;
    RelativeLayout updateUserDetailLayout;
    LinearLayout userDetailsLayout, orderDetailsLayout, titlesLayout, emptyOrderLayout,
            shippingAddressLayout, addAddressButtonLayout;
    ImageView profileImage;
    Button cancelButton;
    EditText firstNameEdit, lastNameEdit, currentPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    TextView userNameView, userEmailView, personalDetailTitle, passwordTitle, emptyOrderView;
    ImageButton addAddressButton;
    Button saveButton;
    /**
     * orderPlacedValue holds the orderPlaced extra; when it equals success, ignoring case, the
     * first successful order reply shows the congratulations dialog and then clears it.
     * activityFragment holds the activityFragment extra; the value Shipping Address makes the
     * first reply open the address list instead of the orders.
     */
    public String orderPlacedValue = "", activityFragment;
    ImageView menuIcon;
    GlobalClass appGlobal;
    /**
     * Set to the fragment tag of the last order added, or of the first shipping address when the
     * address list is built.
     */
    public String selectedFragmentTag = "";
    private GdprView gdprView;
    /**
     * Both GDPR buttons are null until showGdprDialog inflates its layout, and each later call
     * replaces them with the buttons of the newest dialog. downloadGdprData, downloadGdprFile and
     * downloadReceiver all work on whichever pair was set last, while deleteGdprData uses the
     * button passed to it.
     */
    public Button getGdprDataButton;
    public Button deleteGdprDataButton;
    MaterialDialog gdprDialog;
    AlertDialog fingerprintDialog;
    /**
     * Request code for the storage permission asked for by the GDPR get button;
     * onRequestPermissionsResult matches on it to resume downloadGdprData.
     */
    private final int permissionRequestCode = 1001;
    /**
     * Created in onCreate only when fingerprint support and the stored fingerprint preference are
     * both present, so it stays null otherwise; onPause checks for that null before stopping
     * authentication.
     */
    FingerprintHelper fingerprintHelper;
    /**
     * fingerprintEnabled starts true, is replaced in onCreate by the hardware check, and is set
     * false by the no-enrolment, unsupported and hardware-unavailable callbacks, which hides the
     * registration item the next time the menu opens. fingerprintListening turns true once the
     * fingerprint dialog is shown and false on its cancel button; onAuthSucceeded ignores a match
     * while it is false.
     */
    boolean fingerprintEnabled = true, fingerprintListening = false;
    /**
     * Inflated anew by each showFingerprintDialog call; onAuthSucceeded looks up the fingerprint
     * image inside it.
     */
    View fingerprintView;


    /**
     * Appends one OrderHeadingFragment to orderDetailsLayout, with the order passed as the
     * serializable orderDetails argument. Because it uses add rather than replace, each call
     * stacks another fragment below the earlier ones: with orders 12 and 15 the layout holds two
     * fragments tagged orderHeadingfragment_12 and orderHeadingfragment_15. The transaction is
     * committed asynchronously, so the fragment appears after the current main-thread work
     * finishes.
     */
    private void addOrderFragment(Order_history order_history, String order_id)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment orderFragment = new OrderHeadingFragment();
        Bundle orderData = new Bundle();
        orderData.putSerializable("orderDetails", order_history);
        orderFragment.setArguments(orderData);
        fragmentTransaction.add(orderDetailsLayout.getId(), orderFragment, "orderHeadingfragment_" + order_id);
        fragmentTransaction.commit();

    }

    /**
     * Fills the header name as first name, a space and last name, preloads both name fields and
     * picks the profile picture source. For a social login it loads the trimmed image URL stored
     * in preferences when that is non-blank; otherwise it loads the global login image URL,
     * passing an empty one as null. For any other login it loads the bundled default drawable.
     * Every path uses the same rounded transform, default placeholder and error image, fits the
     * image to the view and tags the request with the application context.
     */
    private void showPersonalInfo(Personal_info personal_info)
    {
        userNameView.setText(personal_info.getFirstname() + " " + personal_info.getLastname());
        firstNameEdit.setText(personal_info.getFirstname());
        lastNameEdit.setText(personal_info.getLastname());
        if (appGlobal.isSocialLogin())
        {
            Profile.getCurrentProfile();
            if (AppPreferences.getProfileImageUrl(appContext) != null && !AppPreferences.getProfileImageUrl(appContext).trim().isEmpty())
            {
                Picasso.with(appContext)
                        .load(AppPreferences.getProfileImageUrl(appContext).trim())
                        .transform(new RoundedCornerTransform(10, 0))
                        .placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .fit()
                        .tag(appContext)
                        .into(profileImage);
            }
            else
            {
                Picasso.with(appContext)
                        .load(TextUtils.isEmpty(appGlobal.getLoginImageUrl()) ? null : appGlobal.getLoginImageUrl())
                        .transform(new RoundedCornerTransform(10, 0))
                        .placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .fit()
                        .tag(appContext)
                        .into(profileImage);
            }
        }
        else
        {
            Picasso.with(appContext)
                    .load(R.drawable.default_profile)
                    .transform(new RoundedCornerTransform(10, 0))
                    .placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile)
                    .fit()
                    .tag(appContext)
                    .into(profileImage);
        }
    }

    /**
     * Appends one ShippingAddressFragment to shippingAddressLayout, passing the address as the
     * shippingAddress argument and the marker OrderHistoryShippingAddress as fragmentActivity, the
     * same marker setupAddAddressListener hands to AddNewShippingAddress. The tag is
     * ShippingAddress_ followed by the address id, the form populateShippingAddresses stores in
     * selectedFragmentTag.
     */
    private void addShippingAddressFragment(Shipping_address shipping_address)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment shippingAddressFragment = new ShippingAddressFragment();
        Bundle orderData = new Bundle();
        orderData.putString("fragmentActivity", "OrderHistoryShippingAddress");
        orderData.putSerializable("shippingAddress", shipping_address);
        shippingAddressFragment.setArguments(orderData);
        fragmentTransaction.add(shippingAddressLayout.getId(), shippingAddressFragment, "ShippingAddress_" + shipping_address.getId_shipping_address());
        fragmentTransaction.commit();

    }

    /**
     * Builds one horizontal RadioGroup of the customer's titles and adds it to titlesLayout. The
     * group is tagged titles so getSelectedTitle can find it in the window. Each button's view id
     * is its list position starting at 0, and its tag is the title id that saveUserDetails sends.
     * A title whose id matches selectedTitle, ignoring case, starts checked: with ids 1 and 2 and
     * selectedTitle 2, the buttons get view ids 0 and 1 and the second is checked.
     */
    private void addTitleRadios(Titles[] titlesList, String selectedTitle)
    {
        final RadioGroup radioGroup = new RadioGroup(appContext);
        radioGroup.setTag("titles");
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // RadioGroup reports -1 when its selection is cleared, so that case is skipped.
                // For a real button id, here a position of 0 or more, the loop checks the matching
                // child and unchecks every other one.
                if (checkedId > -1)
                {
                    for (int i = 0; i < group.getChildCount(); i++)
                    {
                        RadioButton view = (RadioButton) radioGroup.getChildAt(i);
                        if (view != null)
                        {
                            if (checkedId == view.getId())
                            {
                                view.setChecked(true);
                            }
                            else
                            {
                                view.setChecked(false);
                            }
                        }
                    }
                }
            }
        });

        // Counts buttons so each gets its position as view id, the value the check listener
        // compares against checkedId.
        int idCount = 0;
        for (Titles titles : titlesList)
        {
            RadioButton radioButton = new RadioButton(appContext);
            if (titles.getId().equalsIgnoreCase(selectedTitle))
            {
                radioButton.setChecked(true);
            }
            radioButton.setPadding(5, 5, 5, 5);
            radioButton.setId(idCount);
            radioButton.setText(titles.getLabel());
            radioButton.setTextColor(ContextCompat.getColor(appContext, R.color.dark_black));
            radioButton.setTag(titles.getId());
            radioGroup.addView(radioButton);
            idCount++;
        }
        titlesLayout.addView(radioGroup);
    }

    /**
     * Returns false and flags the field with the localized required message when its trimmed text
     * is empty, so a value of only spaces also fails; otherwise it clears any earlier error and
     * returns true.
     */
    private boolean validateRequired(EditText editText)
    {
        boolean result = true;
        if (editText.getText().toString().trim().isEmpty())
        {
            editText.setError(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_required));
            result = false;
        }
        else
        {
            editText.setError(null);
        }
        return result;
    }

    /**
     * Compares the trimmed new and confirm passwords in this order. If only the new one is filled,
     * confirm is flagged as required; if only confirm is filled, the new field is flagged. If both
     * are filled but differ, as abc against abd, confirm is flagged and a toast is shown. Equal
     * values, including both empty, clear both errors and pass, so two empty fields let the save
     * go through with empty new-password values.
     */
    private boolean validatePasswords(EditText password, EditText confirmPassword)
    {
        boolean result = true;
        String passwordString = password.getText().toString().trim();
        String confirmPasswordString = confirmPassword.getText().toString().trim();
        if (!passwordString.isEmpty() && confirmPasswordString.isEmpty())
        {
            confirmPassword.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
            result = false;
        }
        else if (passwordString.isEmpty() && !confirmPasswordString.isEmpty())
        {
            password.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
            result = false;
        }
        else if (!passwordString.equals(confirmPasswordString))
        {
            confirmPassword.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_pass_not_matched));
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_pass_not_matched), Toast.LENGTH_SHORT).show();
            result = false;
        }
        else
        {
            confirmPassword.setError(null);
            password.setError(null);
        }
        return result;
    }

    /**
     * Handles the reply to mapEmailWithDeviceId. Only when install_module is blank and status is
     * success does it store the current email as the fingerprint-enabled email, which setupMenu
     * compares against to hide the registration item. A non-blank message is toasted whatever the
     * status. A missing key throws JSONException before the toast, which is only printed, so
     * nothing is stored or shown.
     */
    private void handleMapEmailResponse(String response)
    {
        JSONObject responseJSON;
        try
        {
            responseJSON = new JSONObject(response);
            String install_module = responseJSON.getString("install_module"),
                    message = responseJSON.getString("message");
            if (install_module.trim().isEmpty())
            {
                if (responseJSON.getString("status").equalsIgnoreCase("success"))
                {
                    AppPreferences.setFingerprintEnabledEmailId(appContext, CommonMethods.getUserEmail(appContext));
                }
            }
            if (message != null && !message.trim().isEmpty())
            {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles the first order reply from fetchOrderDetails. A non-blank install_module shows a
     * warning dialog and leaves the spinner showing. Otherwise a success status hands the whole
     * reply to handleOrderHistoryResponse, a failure status shows the server message in a failure
     * dialog, and any other status shows a generic toast. In all three cases the order area is
     * made visible and the spinner hidden. Any exception, including one from a missing key, goes
     * to CommonMethods.handleException.
     */
    private void handleOrderDetailResponse(String response)
    {
        JSONObject responseJSON;
        try
        {
            responseJSON = new JSONObject(response);
            String install_module = responseJSON.getString("install_module");
            if (!install_module.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(this, install_module.toString().trim());
            }
            else
            {
                String status = responseJSON.getString("status"),
                        message = responseJSON.getString("message");
                if (status.equalsIgnoreCase("success"))
                {
                    // Checked before the reply is parsed, so the congratulations dialog appears
                    // even when the order list later fails to parse.
                    if (orderPlacedValue.equalsIgnoreCase("success"))
                    {
                        // Congratulations dialog
                        showCongratulationsDialog();

                        orderPlacedValue = "";
                    }
                    handleOrderHistoryResponse(response.toString());
                }
                else if (status.equalsIgnoreCase("failure"))
                {
                    CommonMethods.showFailureDialog(this, appContext, message);
                }
                else
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
                orderDetailsLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Handles replies to showUpdatedOrderDetails with the same install_module and status checks as
     * handleOrderDetailResponse. On success it calls handleOrderListResponse, which only rebuilds
     * the order fragments, so the title radios and profile from the first load stay as they are.
     * The congratulations dialog is not shown from here.
     */
    private void handleUpdatedOrderDetailsResponse(String response)
    {
        JSONObject responseJSON;
        try
        {
            responseJSON = new JSONObject(response);
            String install_module = responseJSON.getString("install_module");
            if (!install_module.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(this, install_module.toString().trim());
            }
            else
            {
                String status = responseJSON.getString("status"),
                        message = responseJSON.getString("message");
                if (status.equalsIgnoreCase("success"))
                {
                    handleOrderListResponse(response.toString());
                }
                else if (status.equalsIgnoreCase("failure"))
                {
                    CommonMethods.showFailureDialog(this, appContext, message);
                }
                else
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
                orderDetailsLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Registers the current email against the device's Android ID by posting email_id and
     * unique_id to the map-email route; it runs after a fingerprint match. The reply goes to
     * handleMapEmailResponse. A network failure shows no message and leaves the stored fingerprint
     * email unchanged.
     */
    private void mapEmailWithDeviceId()
    {
        HashMap<String, String> userCredentials = new HashMap<>();
        userCredentials.put("email_id", CommonMethods.getUserEmail(appContext));
        userCredentials.put("unique_id", CommonMethods.getAndroidId(appContext));

        NetworkModel networkModel = new NetworkModel(appContext)
                .setURL(AppConstants.routeMapEmailWithUuid)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(userCredentials)
                .setMessage("OrderHistoryActivity.java - mapEmailWithDeviceID - Map the email with device ID")
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        handleMapEmailResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {

                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Handles the address-list reply from requestShippingAddresses. Only a blank install_module
     * leads to building the address fragments and attaching the add-address listener. With a
     * non-blank one a warning dialog is shown, yet the add-button row and the address area are
     * still made visible. The spinner is hidden on both the normal and the exception path.
     */
    private void handleShippingAddressesResponse(String response)
    {
        JSONObject responseJSON;
        try
        {
            responseJSON = new JSONObject(response);
            String install_module = responseJSON.getString("install_module");
            if (!install_module.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(this, install_module.toString().trim());
            }
            else
            {
                populateShippingAddresses(response.toString());
                setupAddAddressListener();
            }
            addAddressButtonLayout.setVisibility(View.VISIBLE);
            shippingAddressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            CommonMethods.handleException(this, e);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetching order detail from server
     */
    private void fetchOrderDetails()
    {

        // Called once from onCreate; it posts user_type registered and orderId to the orders
        // route. The reply goes to handleOrderDetailResponse, which also fills the profile. A
        // network failure hides both the order area and the spinner.
        HashMap<String, String> userCredentials = new HashMap<>();
        userCredentials.put("user_type", "registered");
        userCredentials.put("order_id", orderId);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetOrders)
                .setMessage("OrderHistoryActivity.java - showOrderDetails - Fetch the history of the order for the user")
                .setHeaderParams(null)
                .setParams(userCredentials)
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        handleOrderDetailResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {
                        orderDetailsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Parses the reply into Main_Shipping_Address with Gson and rebuilds shippingAddressLayout
     * after removing its old views. With one or more addresses it adds a fragment for each and
     * stores the first one's tag: with addresses 7 and 9 that tag is ShippingAddress_7. With none
     * it hides the list and shows the localized no-address message. Only JSONException is caught
     * here; other exceptions reach the catch in handleShippingAddressesResponse.
     */
    private void populateShippingAddresses(String response)
    {
        try
        {
            HashMap<String, String[]> productData = new HashMap<>();
            HashMap<String, String> finalProductData = new HashMap<>();
            JSONObject responseJSON = new JSONObject(response);

            Main_Shipping_Address shipping_address = new Gson().fromJson(responseJSON.toString(),
                    Main_Shipping_Address.class);
            shippingAddressLayout.removeAllViews();
            if (shipping_address.getShipping_address().length >= 1)
            {
                int id = 0;
                shippingAddressLayout.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                emptyOrderView.setText("");
                for (Shipping_address shipping_address1 : shipping_address.getShipping_address())
                {
                    addShippingAddressFragment(shipping_address1);
                    // The id counter exists only so the first address, and no later one, sets
                    // selectedFragmentTag.
                    if (id == 0)
                    {
                        selectedFragmentTag = "ShippingAddress_" + shipping_address1.getId_shipping_address();
                    }
                    id++;
                }
            }
            else
            {
                shippingAddressLayout.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyOrderView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_shipping_address));
            }
        }
        catch (JSONException e)
        {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Reloads the order list when the order-detail menu item is chosen. It hides orders, addresses
     * and the add-address row, shows the spinner, and posts the same user_type and order_id
     * parameters as fetchOrderDetails. The reply goes to handleUpdatedOrderDetailsResponse. On
     * network failure the order area stays hidden and the spinner is removed.
     */
    private void showUpdatedOrderDetails()
    {

        orderDetailsLayout.setVisibility(View.GONE);
        shippingAddressLayout.setVisibility(View.GONE);
        addAddressButtonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> userCredentials = new HashMap<>();
        userCredentials.put("user_type", "registered");
        userCredentials.put("order_id", orderId);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetOrders)
                .setMessage("OrderHistoryActivity.java - showUpdatedOrderDetailsOnRequest - Show Updated Order details")
                .setHeaderParams(null)
                .setParams(userCredentials)
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        handleUpdatedOrderDetailsResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {
                        orderDetailsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Handles the update-profile reply. On success the header name is rebuilt from the trimmed
     * name fields, which hold what was just sent, the server message is toasted and the panel
     * closes. On failure the message is toasted and the panel stays open; any other status gives a
     * generic toast. After every reply past the install_module check, all three password fields
     * are emptied, so a retry needs the current password typed again.
     */
    private void handleSaveUserDetailsResponse(String response)
    {
        JSONObject responseJSON;
        try
        {
            responseJSON = new JSONObject(response);
            String install_module = responseJSON.getString("install_module");
            if (!install_module.toString().trim().isEmpty())
            {
                CommonMethods.showWarningDialog(this, install_module.toString().trim());
            }
            else
            {
                String status = responseJSON.getString("status"),
                        message = responseJSON.getString("message");
                if (status.equalsIgnoreCase("success"))
                {
                    userNameView.setText(firstNameEdit.getText().toString().trim() + " " + lastNameEdit.getText().toString().trim());
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    hideUpdatePanel();
                }
                else if (status.equalsIgnoreCase("failure"))
                {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
                currentPasswordEdit.setText("");
                newPasswordEdit.setText("");
                confirmPasswordEdit.setText("");
            }
        }
        catch (Exception e)
        {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Attaches a listener to the menu icon that builds a new popup on every tap, so the visibility
     * rules below are evaluated against the state at that moment. All five item titles come from
     * localized strings. The item with id updateProductQuantityFromCart is titled as personal
     * details and opens the edit panel.
     */
    private void setupMenu()
    {
        menuIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu popup = new PopupMenu(appContext, menuIcon);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu_my_account, popup.getMenu());
                popup.getMenu().findItem(R.id.updateProductQuantityFromCart)
                        .setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_personal_details));
                popup.getMenu().findItem(R.id.shippingDetail)
                        .setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_shipping_addresses));
                popup.getMenu().findItem(R.id.orderDetail)
                        .setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_order_detail));
                popup.getMenu().findItem(R.id.action_register_for_fingerprint)
                        .setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_register_for_fingerprint));
                popup.getMenu().findItem(R.id.action_gdpr)
                        .setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr));

                // A GDPR settings status of 0 hides the GDPR item; any other value leaves it
                // shown.
                if (appGlobal.getGdprSettings().getStatus().equalsIgnoreCase("0"))
                {
                    popup.getMenu().findItem(R.id.action_gdpr).setVisible(false);
                }

                // The registration item is hidden when the current email is already the stored
                // fingerprint email, when fingerprintEnabled is false, or when the stored
                // fingerprint preference is off; otherwise it is shown. The last two are the same
                // pair onCreate checks before creating fingerprintHelper.
                if (CommonMethods.getUserEmail(appContext).equalsIgnoreCase(AppPreferences.getFingerprintEnabledEmailId(appContext))
                        || !fingerprintEnabled || !AppPreferences.isFingerprintEnabledStatus(appContext))
                {
                    popup.getMenu().findItem(R.id.action_register_for_fingerprint).setVisible(false);
                }
                else
                {
                    if (fingerprintEnabled)
                    {
                        popup.getMenu().findItem(R.id.action_register_for_fingerprint).setVisible(true);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Returning true marks every click as handled, including ids not matched
                        // here.
                        if (item.getItemId() == R.id.updateProductQuantityFromCart)
                        {
                            showCancelPanel();
                        }
                        else if (item.getItemId() == R.id.shippingDetail)
                        {
                            requestShippingAddresses();
                        }
                        else if (item.getItemId() == R.id.orderDetail)
                        {
                            showUpdatedOrderDetails();
                        }
                        else if (item.getItemId() == R.id.action_register_for_fingerprint)
                        {
                            showFingerprintDialog();
                        }
                        else if (item.getItemId() == R.id.action_gdpr)
                        {
                            showGdprDialog();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Starts fingerprint listening and shows a dialog asking for a finger on the sensor. Its
     * heading is coloured from the stored primary and button-text colours, which are kept as bare
     * hex digits and get a # prefix here. The cancel button stops authentication and clears
     * fingerprintListening. The menu offers this action only while fingerprintEnabled and the
     * stored preference are both true.
     */
    private void showFingerprintDialog()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            fingerprintHelper.startAuth();
        }
        fingerprintView = LayoutInflater.from(appContext).inflate(R.layout.fingerprint_dialog, null);
        TextView fingerprintHeading = (TextView) fingerprintView.findViewById(R.id.fingerprint_dialog_title_tv);
        fingerprintHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_place_your_finger_on_sensor));
        fingerprintHeading.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorPrimary(appContext)));
        fingerprintHeading.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));
        fingerprintDialog = new AlertDialog.Builder(OrderHistoryActivity.this)
                .setView(fingerprintView)
                .setNegativeButton(CommonMethods.getLocalizedString(appContext, R.string.app_text_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            fingerprintHelper.stopAuth();
                        }
                        fingerprintListening = false;
                    }
                })
                .create();
        fingerprintDialog.show();
        // Once this flag is true, fingerprintView and fingerprintDialog are both assigned, and
        // onAuthSucceeded relies on both.
        fingerprintListening = true;
    }

    /**
     * A click on updateUserDetailLayout itself closes the panel, as the cancel button and the back
     * key do.
     */
    private void setupCloseUpdatePanelListener()
    {
        updateUserDetailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideUpdatePanel();
            }
        });
    }

    /**
     * Cancel only hides the panel; typed values stay in the fields for the next time it opens.
     */
    private void setupCancelListener()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideUpdatePanel();
            }
        });
    }

    /**
     * On save the keyboard is hidden first, then the GDPR consent view must be accepted before any
     * field is checked; without consent only a long toast appears. The validators are joined with
     * &&, so checking stops at the first failing one and only that field shows its error: with an
     * empty first name, the last name and passwords are not checked. The current password is
     * required for every save, even when only the name changes.
     */
    private void setupSaveListener()
    {
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                if (CommonMethods.isGdprAccepted(OrderHistoryActivity.this, gdprView))
                {
                    if (validateRequired(firstNameEdit) && validateRequired(lastNameEdit) && validateRequired(currentPasswordEdit) && validatePasswords(newPasswordEdit, confirmPasswordEdit))
                    {
                        saveUserDetails();
                    }
                }
                else
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens AddNewShippingAddress with the same OrderHistoryShippingAddress marker given to the
     * address fragments. The listener is attached only after an address reply that passes the
     * install_module check.
     */
    private void setupAddAddressListener()
    {
        addAddressButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent add_address = new Intent(appContext, AddNewShippingAddress.class);
                Bundle mBasket = new Bundle();
                mBasket.putString("fragmentActivity", "OrderHistoryShippingAddress");
                add_address.putExtras(mBasket);
                startActivity(add_address);
            }
        });
    }

    /**
     * Sends the edited profile as one form parameter, personal_info, holding a JSON string with
     * first_name, last_name, the current password, the selected title id, new_password and
     * cnfrm_password; all text values are trimmed. The title is an empty string when no radio is
     * checked. The reply goes to handleSaveUserDetailsResponse. A network failure only hides the
     * progress bar, and any exception while building or sending shows a toast with its message.
     */
    private void saveUserDetails()
    {
        JSONObject userData = new JSONObject();
        JSONObject personalInfo = new JSONObject();
        try
        {
            personalInfo.put("first_name", firstNameEdit.getText().toString().trim());
            personalInfo.put("last_name", lastNameEdit.getText().toString().trim());
            personalInfo.put("password", currentPasswordEdit.getText().toString().trim());
            personalInfo.put("title", getSelectedTitle());
            personalInfo.put("new_password", newPasswordEdit.getText().toString().trim());
            personalInfo.put("cnfrm_password", confirmPasswordEdit.getText().toString().trim());

            String completePersonalInfo = personalInfo.toString();

            String readyToRegister = AppPreferences.getViewStoreUrl(appContext) + AppConstants.routeRegisterUser + CommonMethods.getStaticConfigValue(appContext);

            HashMap<String, String> userCredentials = new HashMap<>();
            userCredentials.put("personal_info", completePersonalInfo);

            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.routeUpdateProfile)
                    .setMessage("OrderHistoryActivity.java - saveUserDetails - Register user")
                    .setHeaderParams(null)
                    .setParams(userCredentials)
                    .setVolleyCallback(new VolleyClient.VolleyCallback()
                    {
                        @Override
                        public void onSuccess(String response)
                        {
                            handleSaveUserDetailsResponse(response);
                        }

                        @Override
                        public void onFailure(VolleyError error)
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            VolleyClient.getInstance(appContext).sendRequest(networkModel);
        }
        catch (Exception e)
        {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Finds the titles RadioGroup by tag anywhere in the window and returns the tag of its checked
     * button, which is the title id. With no group it returns an empty string. With no checked
     * button, getCheckedRadioButtonId gives -1, the lookup finds nothing and the result is also
     * empty.
     */
    private String getSelectedTitle()
    {
        String title = "";
        RadioGroup titleRadioGroup = (RadioGroup) getWindow().getDecorView().findViewWithTag("titles");
        if (titleRadioGroup != null)
        {
            RadioButton radioButton = (RadioButton) titleRadioGroup.findViewById(titleRadioGroup.getCheckedRadioButtonId());
            if (radioButton != null)
            {
                title = radioButton.getTag().toString();
            }
        }
        return title;
    }

    /**
     * Uses the focused view's window token to close the soft keyboard; when no view has focus,
     * nothing happens.
     */
    private void hideKeyboard()
    {
        View focusView = getCurrentFocus();
        if (focusView != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Shows a one-button dialog with the localized congratulations title and order-placed message.
     * Both typeface arguments are the stored font path with its fonts/ prefix removed, so
     * fonts/X.ttf becomes X.ttf.
     */
    private void showCongratulationsDialog()
    {
        new MaterialDialog.Builder(this).
                typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", "")).
                title(CommonMethods.getLocalizedString(appContext, R.string.app_text_congratulations)).
                titleColorRes(R.color.intro_social_color).
                content(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_order_placed_email)).
                contentColorRes(R.color.dark_black).
                positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay)).
                show();
    }

    /**
     * Loads the customer's addresses. It hides the order and address areas, shows the spinner and
     * posts only user_type registered to the customer-address route. The reply goes to
     * handleShippingAddressesResponse. A network failure only hides the spinner, leaving both
     * areas hidden. It is called from the menu, and from handleOrderHistoryResponse when the
     * screen was opened for addresses.
     */
    public void requestShippingAddresses()
    {
        orderDetailsLayout.setVisibility(View.GONE);
        shippingAddressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> userCredentials = new HashMap<>();
        userCredentials.put("user_type", "registered");

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetCustomerAddress)
                .setMessage("OrderHistoryActivity.java - getShippingAddresses - Get Shipping Address")
                .setHeaderParams(null)
                .setParams(userCredentials)
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        handleShippingAddressesResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Asks the server to delete the GDPR data for the current email. While the request runs, the
     * button is disabled, relabelled as deleting and given entry 8 of the shade list computed from
     * a fixed hex colour. Both callbacks first restore the bpDarker_red colour, the delete label
     * and the clickable state. A success status toasts the server's message; any other status or
     * an unparsable reply gives a generic toast.
     */
    public void deleteGdprData(final Button deleteGdprDataButton)
    {
        deleteGdprDataButton.setClickable(false);
        deleteGdprDataButton.setEnabled(false);
        deleteGdprDataButton.setBackgroundColor(CommonMethods.getColorShades(appContext, "c92d2d")[8]);
        deleteGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_deleting));

        HashMap<String, String> userCredentials = new HashMap<>();
        userCredentials.put("email", CommonMethods.getUserEmail(appContext));

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeDeleteGdprUserData)
                .setMessage("OrderHistoryActivity.java - delete gdpr information - delete gdpr information")
                .setHeaderParams(null)
                .setParams(userCredentials)
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        deleteGdprDataButton.setBackgroundColor(CommonMethods.parseColorSafe(getString(R.color.bpDarker_red)));
                        deleteGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_delete_gdpr_data));
                        deleteGdprDataButton.setClickable(true);
                        deleteGdprDataButton.setEnabled(true);
                        JSONObject responseJSON;
                        try
                        {
                            responseJSON = new JSONObject(response);
                            if (responseJSON.getString("status").equalsIgnoreCase("success"))
                            {
                                Toast.makeText(appContext, responseJSON.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(OrderHistoryActivity.this, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            Toast.makeText(OrderHistoryActivity.this, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {
                        deleteGdprDataButton.setBackgroundColor(CommonMethods.parseColorSafe(getString(R.color.bpDarker_red)));
                        deleteGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_delete_gdpr_data));
                        deleteGdprDataButton.setClickable(true);
                        deleteGdprDataButton.setEnabled(true);
                        Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * Handling the response for showing order details
     */
    public void handleOrderHistoryResponse(String response)
    {
        // Parses the filtered reply with Gson into Main_Order_History. Title radios are added only
        // when the title list is non-empty, and the personal info is always shown. When
        // activityFragment is Shipping Address, ignoring case, addresses are requested and the
        // orders are skipped. Otherwise each order gets a fragment, and selectedFragmentTag ends
        // as the last order's tag: orders 12 and 15 leave orderHeadingfragment_15. An empty order
        // list shows the no-order message. Any exception, such as one from a null personal_info,
        // goes to handleException.
        try
        {
            // Entities are replaced before parsing: "&quot;" becomes an escaped quote and "&amp;"
            // a bare "&"; for example "A &amp; B" turns into "A & B".
            String filteredResponse = response.replace("&quot;", "\\\"").replaceAll("&amp;", "&");
            JSONObject responseJSON = new JSONObject(filteredResponse);
            Main_Order_History order_history = new Gson().fromJson(responseJSON.toString(),
                    Main_Order_History.class);
            if (order_history.getPersonal_info().getTitles() != null && order_history.getPersonal_info().getTitles().length > 0)
            {
                addTitleRadios(order_history.getPersonal_info().getTitles(), order_history.getPersonal_info().getGender());
            }
            showPersonalInfo(order_history.getPersonal_info());
            if (activityFragment != null && activityFragment.equalsIgnoreCase("Shipping Address"))
            {
                requestShippingAddresses();
            }
            else
            {
                if (order_history.getOrder_history().length > 0)
                {
                    for (Order_history order_history1 : order_history.getOrder_history())
                    {
                        // Visibility is set on every pass; the outcome is the same as setting it
                        // once before the loop.
                        orderDetailsLayout.setVisibility(View.VISIBLE);
                        emptyOrderLayout.setVisibility(View.GONE);
                        emptyOrderView.setText("");
                        selectedFragmentTag = "orderHeadingfragment_" + order_history1.getOrder_id();
                        addOrderFragment(order_history1, order_history1.getOrder_id());
                    }
                }
                else
                {
                    orderDetailsLayout.setVisibility(View.GONE);
                    emptyOrderLayout.setVisibility(View.VISIBLE);
                    emptyOrderView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_order_details));
                }
            }
        }
        catch (Exception e)
        {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Queues the GDPR file with DownloadManager, saving it under fileName in the public Downloads
     * folder, with the GDPR label as title and the file name as description. From API 11 on, the
     * file is offered to the media scanner and a notification stays visible after completion. The
     * get button remains disabled after queuing until downloadReceiver re-enables it. Any
     * exception, such as one from a null URL, restores the button at once and shows a generic
     * toast.
     */
    public void downloadGdprFile(String fileName, String fileUrl)
    {
        try
        {
            Uri uri = Uri.parse(fileUrl);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription(fileName);
            request.setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            getGdprDataButton.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorPrimary(appContext)));
            getGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_data));
            getGdprDataButton.setClickable(true);
            getGdprDataButton.setEnabled(true);
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the edit-profile panel, opened from the personal-details menu item, by making it
     * visible and sliding it in with the bottom_up animation at AppConstants.durationLong.
     */
    public void showCancelPanel()
    {
        updateUserDetailLayout.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        updateUserDetailLayout.startAnimation(a);
        a.setDuration(AppConstants.durationLong);
    }

    /**
     * Rebuilds the order list on a refresh. It applies the same entity replacement as
     * handleOrderHistoryResponse and removes every view from orderDetailsLayout. It then adds one
     * fragment per order, leaving selectedFragmentTag on the last one. Profile and titles are not
     * touched. An empty list shows the no-order message, and any exception goes to
     * handleException.
     */
    public void handleOrderListResponse(String response)
    {
        try
        {
            String filteredResponse = response.replace("&quot;", "\\\"").replaceAll("&amp;", "&");
            JSONObject responseJSON = new JSONObject(filteredResponse);
            Main_Order_History order_history = new Gson().fromJson(responseJSON.toString(),
                    Main_Order_History.class);
            orderDetailsLayout.removeAllViews();
            if (order_history.getOrder_history().length > 0)
            {
                for (Order_history order_history1 : order_history.getOrder_history())
                {
                    orderDetailsLayout.setVisibility(View.VISIBLE);
                    emptyOrderLayout.setVisibility(View.GONE);
                    emptyOrderView.setText("");
                    selectedFragmentTag = "orderHeadingfragment_" + order_history1.getOrder_id();
                    addOrderFragment(order_history1, order_history1.getOrder_id());
                }
            }
            else
            {
                orderDetailsLayout.setVisibility(View.GONE);
                emptyOrderLayout.setVisibility(View.VISIBLE);
                emptyOrderView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_order_details));
            }
        }
        catch (Exception e)
        {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Closes the edit panel. The keyboard is hidden first, since focus may sit in one of the
     * panel's fields; then the panel is set gone and the bottom_down animation runs. Called by
     * cancel, by a successful save, by a click on the panel itself and by the back key.
     */
    public void hideUpdatePanel()
    {
        hideKeyboard();
        updateUserDetailLayout.setVisibility(View.GONE);
        Animation a = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        updateUserDetailLayout.startAnimation(a);
        a.setDuration(AppConstants.durationLong);
    }

    /**
     * Builds and shows a dialog with get and delete GDPR buttons from a freshly inflated layout,
     * storing both buttons in the public fields for the download path and receiver. The get button
     * downloads at once when WRITE_EXTERNAL_STORAGE is already granted; otherwise it requests the
     * permission with permissionRequestCode and onRequestPermissionsResult continues. The delete
     * button opens a non-cancelable Yes/No confirmation, and only Yes calls deleteGdprData. The
     * view is passed to the dialog without a scroll wrapper.
     */
    public void showGdprDialog()
    {
        View view = LayoutInflater.from(appContext).inflate(R.layout.get_delete_gdpr_layout, null);
        getGdprDataButton = (Button) view.findViewById(R.id.getGdprData);
        deleteGdprDataButton = (Button) view.findViewById(R.id.deleteGdprData);
        TextView gdprHeading = (TextView) view.findViewById(R.id.gdprHeading);

        gdprHeading.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr));

        getGdprDataButton.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorPrimary(appContext)));

        getGdprDataButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (appContext.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                {
                    downloadGdprData();
                }
                else
                {
                    ActivityCompat.requestPermissions(OrderHistoryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        });
        deleteGdprDataButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(OrderHistoryActivity.this);
                alert.setTitle(CommonMethods.getLocalizedString(appContext, R.string.app_text_delete_gdpr_data));
                alert.setMessage(CommonMethods.getLocalizedString(appContext, R.string.app_text_delete_gdpr_confirm));
                alert.setCancelable(false);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        deleteGdprData(deleteGdprDataButton);
                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Cancel
                    }
                });

                alert.show();
            }
        });

        getGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_data));
        deleteGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_delete_gdpr_data));
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.customView(view, false);
        gdprDialog = dialogBuilder.build();
        gdprDialog.show();
    }

    /**
     * Requests the GDPR export for the current email. The get button is disabled, relabelled as
     * downloading and shaded with entry 8 of the primary colour's shade list. The success reply is
     * parsed by Gson into GdprInformation, and its file name and URL go to downloadGdprFile. A
     * network failure restores the primary colour, label and clickable state and shows a generic
     * toast.
     */
    public void downloadGdprData()
    {
        getGdprDataButton.setClickable(false);
        getGdprDataButton.setEnabled(false);
        getGdprDataButton.setBackgroundColor(CommonMethods.getColorShades(appContext, AppPreferences.getColorPrimary(appContext))[8]);
        getGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_downloading));

        HashMap<String, String> userCredentials = new HashMap<>();
        userCredentials.put("email", CommonMethods.getUserEmail(appContext));

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeGetGdprDataInformation)
                .setMessage("OrderHistoryActivity.java - get gdpr information - download gdpr information")
                .setHeaderParams(null)
                .setParams(userCredentials)
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        GdprInformation gdprInformation = new Gson().fromJson(response, GdprInformation.class);
                        downloadGdprFile(gdprInformation.getFileName(), gdprInformation.getFileUrl());
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {
                        getGdprDataButton.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorPrimary(appContext)));
                        getGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_data));
                        getGdprDataButton.setClickable(true);
                        getGdprDataButton.setEnabled(true);
                        Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * The receiver hears every finished DownloadManager download of the app, not only the GDPR
     * file, and resets the button each time; before the GDPR dialog has set getGdprDataButton it
     * does nothing.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getGdprDataButton == null)
            {
                return;
            }
            getGdprDataButton.setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getColorPrimary(appContext)));
            getGdprDataButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_data));
            getGdprDataButton.setClickable(true);
            getGdprDataButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), CommonMethods.getLocalizedString(appContext, R.string.app_text_gdpr_download_completed), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The back key first closes the edit panel when it is visible. Otherwise it starts
     * MainActivity with CLEAR_TOP, which clears activities above an existing MainActivity in the
     * task, and then lets super finish this activity.
     */
    @Override
    public void onBackPressed()
    {
        if (updateUserDetailLayout.getVisibility() == View.VISIBLE)
        {
            hideUpdatePanel();
        }
        else
        {
            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The stored language is applied before the layout is set, and again in every onResume.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_order_history);
        appContext = getApplicationContext();
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        // appGlobal supplies the social-login flag, the login image URL, the GDPR settings and
        // event tracking.
        appGlobal = (GlobalClass) appContext;
        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext, R.string.app_text_account));
        CommonMethods.applyActionBarColor(appContext, actionBar);
        findViewById(R.id.order_history_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(appContext)));
        CommonMethods.inflateBottomNavigation(this, (ViewGroup) findViewById(R.id.bottom_navigation_view_order_history_activity), "My Account");
        CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_order_history_activity, new int[]{R.id.relativeLayoutAboveBottomNavigationViewContainer});

        // Reads two optional extras. orderPlaced is tracked as an Order event and kept for the
        // congratulations check. activityFragment decides whether the first reply shows orders or
        // addresses.
        Bundle getBundle = this.getIntent().getExtras();
        if (getBundle != null)
        {
            if (getBundle.containsKey("orderPlaced"))
            {
                orderPlacedValue = getBundle.getString("orderPlaced");
                appGlobal.trackEvent("Order", orderPlacedValue, "Order label");
            }
            if (getBundle.containsKey("activityFragment"))
            {
                activityFragment = getBundle.getString("activityFragment");
            }
        }

        productScrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        updateUserDetailLayout = (RelativeLayout) findViewById(R.id.relativeLayoutUpdateUserDetail);
        userDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutUserDetails);
        orderDetailsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentOrderProduct);
        titlesLayout = (LinearLayout) findViewById(R.id.linearLayoutTitles);
        emptyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyOrder);
        shippingAddressLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentShippingAddress);
        addAddressButtonLayout = (LinearLayout) findViewById(R.id.linearLayoutAddNewAddressButton);
        menuIcon = (ImageView) findViewById(R.id.iconMenu);
        profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
        cancelButton = (Button) findViewById(R.id.buttonCancelUserDetails);
        saveButton = (Button) findViewById(R.id.buttonSaveUserDetails);
        addAddressButton = (ImageButton) findViewById(R.id.buttonAddNewAddress);
        firstNameEdit = (EditText) findViewById(R.id.editTextUpdateFirstName);
        lastNameEdit = (EditText) findViewById(R.id.editTextUpdateLastName);
        currentPasswordEdit = (EditText) findViewById(R.id.editTextCurrentPassword);
        newPasswordEdit = (EditText) findViewById(R.id.editTextNewPassword);
        confirmPasswordEdit = (EditText) findViewById(R.id.editTextConfirmPassword);
        userNameView = (TextView) findViewById(R.id.textViewUserName);
        userEmailView = (TextView) findViewById(R.id.textViewUserEmail);
        personalDetailTitle = (TextView) findViewById(R.id.textViewUpdatePersonalDetail);
        passwordTitle = (TextView) findViewById(R.id.textViewUpdatePassword);
        emptyOrderView = (TextView) findViewById(R.id.textViewEmptyOrder);

        userEmailView.setText(CommonMethods.getUserEmail(appContext));
        personalDetailTitle.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_personal_details));
        firstNameEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_first_name));
        lastNameEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_last_name));
        currentPasswordEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_current_password));
        passwordTitle.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_update_password));
        newPasswordEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_new_password));
        confirmPasswordEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_confirm_password));
        emptyOrderView.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_order_found));
        cancelButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_cancel));
        saveButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_save));

        CommonMethods.styleTextView(appContext, personalDetailTitle);
        CommonMethods.styleTextView(appContext, passwordTitle);
        CommonMethods.styleButton(cancelButton);
        CommonMethods.styleButton(saveButton);
        CommonMethods.applyButtonDrawable(appContext, (View) saveButton);
        CommonMethods.applyViewBackgroundResource(appContext, userDetailsLayout);
        saveButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));

        // Orders stay hidden and the spinner shows until the first order reply arrives.
        orderDetailsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The helper is created only when the device reports fingerprint support and the stored
        // preference allows it. If either is missing, fingerprintHelper stays null.
        fingerprintEnabled = CommonMethods.hasFingerprintSupport(appContext);
        if (AppPreferences.isFingerprintEnabledStatus(appContext) && fingerprintEnabled)
        {
            fingerprintHelper = FingerprintHelper.create(appContext, new FingerprintCallback()
            {
                @Override
                public void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject)
                {
                    // A match counts only while the dialog is listening. The icon turns to the
                    // green fingerprint, and 500 milliseconds later the dialog closes and the
                    // email is mapped to the device.
                    if (fingerprintListening)
                    {
                        ImageView fingerprintImage = (ImageView) fingerprintView.findViewById(R.id.fingerprint_iv);
                        fingerprintImage.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.fingerprint_green));
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                fingerprintDialog.dismiss();
                                mapEmailWithDeviceId();
                            }
                        }, 500);
                    }
                }

                @Override
                public void onAuthFailed(int errorCode, String errorMessage)
                {
                    // Only the two error codes listed produce a toast; any other code shows
                    // nothing.
                    switch (errorCode)
                    {
                        case 456:
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_fingerprint_not_recognized), Toast.LENGTH_SHORT).show();
                            break;
                        case 843:
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_fingerprint_wipe_sensor_try_again), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                // No enrolled finger, no support and unavailable hardware are handled alike. Each
                // shows a toast, sets fingerprintEnabled false so the menu hides the registration
                // item, stops authentication and dismisses the fingerprint dialog if it is
                // showing.
                @Override
                public void onNoFingerprintEnrolled()
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_fingerprint_not_enrolled), Toast.LENGTH_SHORT).show();
                    fingerprintEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        fingerprintHelper.stopAuth();
                    }
                    if (fingerprintDialog != null && fingerprintDialog.isShowing())
                    {
                        fingerprintDialog.dismiss();
                    }
                }

                @Override
                public void onUnsupported()
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_fingerprint_not_available), Toast.LENGTH_SHORT).show();
                    fingerprintEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        fingerprintHelper.stopAuth();
                    }
                    if (fingerprintDialog != null && fingerprintDialog.isShowing())
                    {
                        fingerprintDialog.dismiss();
                    }
                }

                @Override
                public void onHardwareUnavailable()
                {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_fingerprint_not_available), Toast.LENGTH_SHORT).show();
                    fingerprintEnabled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        fingerprintHelper.stopAuth();
                    }
                    if (fingerprintDialog != null && fingerprintDialog.isShowing())
                    {
                        fingerprintDialog.dismiss();
                    }
                }
            });
        }

        // The fetch is sent after every view above is bound, because its reply handlers use those
        // views. The menu and panel listeners are attached right after it.
        fetchOrderDetails();
        setupMenu();
        setupCloseUpdatePanelListener();
        setupCancelListener();
        setupSaveListener();
        // The GDPR consent view is set up for the personal-details page; setupSaveListener reads
        // it through isGdprAccepted when save is tapped.
        gdprView = (GdprView) findViewById(R.id.gdprView);
        CommonMethods.setupGdprView(this, gdprView, AppConstants.PageType.PERSONAL_DETAILS_PAGE);

        // Listens for download-complete broadcasts from here until the matching unregisterReceiver
        // call in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything; the screen's actions come from the popup built
        // in setupMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        // The action bar home button starts MainActivity with CLEAR_TOP. Unlike the back key, it
        // does not call finish or super.onBackPressed here.
        if (item.getItemId() == android.R.id.home)
        {

            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Authentication stops whenever the screen leaves the foreground. fingerprintHelper is
        // null when onCreate skipped creating it.
        if (fingerprintHelper != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                fingerprintHelper.stopAuth();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the GDPR storage request is handled. When it is granted, the download starts just
        // as it would from the get button with permission already held.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case permissionRequestCode:
                // The result array is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    downloadGdprData();
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplies the stored language on every return to the foreground, as onCreate does before
        // setting the layout.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
