/*
 * Builds an address form at run time from a field list sent by the store, reads back what the user
 * entered and sends it as one JSON object. loadAddressForm requests the definition.
 * handleAddressFormResponse rebuilds formLayout and formFields through addFormField, and keeps the
 * form hidden until that succeeds. formFields is the state all later steps share: loadRegions
 * looks up the state dropdown in it, and validateForm and saveAddress walk it in order through
 * getFieldValue. When the country dropdown selects an entry, loadRegions runs, and its reply
 * refills the state dropdown via setDropdownOptions. handleSaveResponse then sends the user to the
 * address list or on to checkout review, depending on fragmentActivity.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a customer address, or edits one when opened with AppConstants.keyShippingAddressId. The
 * form is built from the store's definition (appGetAddressForm, "address_form": one entry per
 * field with name, label, type, required, value and options), one input per field type:
 * textfield, textarea, datefield, dropdownfield, radiofield (AppConstants.fieldType*). Choosing a
 * country (field "id_country") reloads the states of the "id_state" dropdown (appGetRegions).
 * Save checks required fields and GDPR consent (address page), then posts the values as one JSON
 * object under "shipping_address" to appAddAddress or appUpdateAddress.
 * "fragmentActivity" tells where to go after saving: "OrderHistoryShippingAddress" (My Account)
 * returns to the address list of OrderHistoryActivity; any other value is the checkout, which
 * continues to ReviewCheckoutActivity with the saved address.
 */
public class AddNewShippingAddress extends Activity {

    private Context appContext;
    ProgressBar progressBar;
    ScrollView formScrollView;
    LinearLayout formLayout;
    Button saveButton;
    private GdprView gdprView;

    /**
     * Stays empty unless the caller passes it. handleSaveResponse compares it, ignoring case, with
     * "OrderHistoryShippingAddress".
     */
    String fragmentActivity = "";
    // Empty for a new address; the id of the address being edited otherwise.
    String shippingAddressId = "";

    // The inputs built from the form definition, in display order.
    ArrayList<FormField> formFields = new ArrayList<FormField>();

    /**
     * One field of the address form and the view that holds its value.
     */
    private class FormField {
        /**
         * The key under which the value is posted, and the name findField matches (ignoring case)
         * when it looks for "id_state".
         */
        String name;
        String label;
        String type;
        /**
         * True only when the definition's "required" is the string "1". A missing key or any other
         * text makes the field optional.
         */
        boolean required;
        /**
         * The value sent with the definition. It prefills a text input, and for a dropdown or
         * radio field it is the option id to preselect.
         */
        String value;
        TextView labelView;
        /**
         * A Spinner, a RadioGroup or an EditText. getFieldValue and validateForm branch on its
         * run-time type.
         */
        View inputView;
        // Option ids of a dropdown or radio field, in display order.
        ArrayList<String> optionIds = new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_shipping_address);
        appContext = getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both the key and a non-null value are checked, so a null extra leaves the empty
            // default in place.
            if (extras.containsKey("fragmentActivity") && extras.getString("fragmentActivity") != null) {
                fragmentActivity = extras.getString("fragmentActivity");
            }
            if (extras.containsKey(AppConstants.keyShippingAddressId) && extras.getString(AppConstants.keyShippingAddressId) != null) {
                shippingAddressId = extras.getString(AppConstants.keyShippingAddressId);
            }
        }

        ActionBar actionBar = getActionBar();
        // The presence of an address id decides whether the title says add or edit.
        CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext,
                shippingAddressId.isEmpty() ? R.string.app_text_add_new_address : R.string.app_text_edit_address));
        CommonMethods.applyActionBarColor(appContext, actionBar);

        // The stored color is kept without the leading '#', which is added here before parsing.
        findViewById(R.id.add_new_shipping_address_activity_top_main_layout)
                .setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(appContext)));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        formScrollView = (ScrollView) findViewById(R.id.scrollViewAddressForm);
        formLayout = (LinearLayout) findViewById(R.id.linearLayoutAddressForm);
        saveButton = (Button) findViewById(R.id.buttonSaveAddress);

        saveButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_save));
        CommonMethods.applyViewBackgroundResource(appContext, saveButton);
        saveButton.setTextColor(Color.parseColor("#" + AppPreferences.getButtonTextColor(appContext)));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Consent is checked first. When it is missing, only its toast appears and no
                // field gets marked.
                if (!CommonMethods.isGdprAccepted(AddNewShippingAddress.this, gdprView)) {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext,
                            R.string.app_text_gdpr_please_select_terms_and_conditions), Toast.LENGTH_LONG).show();
                } else if (validateForm()) {
                    // Runs only when validateForm found a value in every visible required field.
                    saveAddress();
                }
            }
        });

        gdprView = (GdprView) findViewById(R.id.gdprView);
        CommonMethods.setupGdprView(this, gdprView, AppConstants.PageType.ADDRESS_PAGE);

        // Hidden until a definition has been built, so a failed load leaves only the progress bar
        // area and the save button.
        formScrollView.setVisibility(View.GONE);
        loadAddressForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When no view has focus there is no keyboard to dismiss, and nothing happens.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sent on every creation of the activity. The reply is handled by handleAddressFormResponse.
     */
    private void loadAddressForm() {
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_type", "registered");
        // For a new address this is the empty string. For an edit, addFormField puts the returned
        // "value" entries into the inputs.
        params.put("id_shipping_address", shippingAddressId);

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(AppConstants.routeGetAddressForm)
                .setMessage("AddNewShippingAddress.java - loadAddressForm - Get the address form")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleAddressFormResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // After a network failure the form stays hidden, and nothing retries the
                        // request.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    private void handleAddressFormResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject responseJson = new JSONObject(response);
            // getString throws when "install_module" is missing, and that path ends in
            // handleException. A non-empty value is shown as a warning in place of the form.
            String isInstalled = responseJson.getString("install_module");
            if (!isInstalled.trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.trim());
            } else if (responseJson.getString("status").equalsIgnoreCase("success")) {
                JSONArray fields = responseJson.getJSONArray("address_form");
                // Views and formFields are cleared together so the two stay in step and in the
                // same order.
                formLayout.removeAllViews();
                formFields.clear();
                for (int i = 0; i < fields.length(); i++) {
                    addFormField(fields.getJSONObject(i));
                }
                // Shown only after every field was added. An exception partway through the loop
                // leaves the form hidden.
                formScrollView.setVisibility(View.VISIBLE);
            } else {
                CommonMethods.showFailureDialog(this, appContext, responseJson.getString("message"));
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Adds the label and the input of one field definition to the form.
     */
    private void addFormField(JSONObject fieldJson) throws Exception {
        final FormField field = new FormField();
        field.name = fieldJson.getString("name");
        field.label = fieldJson.getString("label");
        field.type = fieldJson.getString("type");
        field.required = fieldJson.optString("required").equals("1");
        field.value = fieldJson.optString("value");

        field.labelView = new TextView(this);
        // Required fields get " *" after the label, for example "City *".
        field.labelView.setText(field.required ? field.label + " *" : field.label);
        field.labelView.setTextColor(getResources().getColor(R.color.dark_black));
        // 8 dp of top padding, converted to pixels, separates each field from the one above it.
        field.labelView.setPadding(0, CommonMethods.toPx(8, appContext), 0, 0);
        formLayout.addView(field.labelView);

        if (field.type.equalsIgnoreCase(AppConstants.fieldTypeDropdownField)) {
            Spinner spinner = new Spinner(this);
            // inputView must be set before setDropdownOptions, which casts it to a Spinner.
            field.inputView = spinner;
            setDropdownOptions(field, fieldJson.optJSONArray("options"));
            // A Spinner also reports its initial selection once it is laid out, so states are
            // fetched for the preselected country as well as for later changes.
            if (field.name.equalsIgnoreCase("id_country")) {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes optionIds because setDropdownOptions fills the adapter
                        // names and these ids in the same loop.
                        loadRegions(field.optionIds.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        } else if (field.type.equalsIgnoreCase(AppConstants.fieldTypeRadioField)) {
            RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            JSONArray options = fieldJson.optJSONArray("options");
            for (int i = 0; options != null && i < options.length(); i++) {
                RadioButton radioButton = new RadioButton(this);
                // Ids start at 1 so that check(i + 1) can select by index. getFieldValue looks
                // them up only inside this group.
                radioButton.setId(i + 1);
                radioButton.setText(options.getJSONObject(i).getString("name"));
                // The tag holds the option id, which is the value getFieldValue returns for the
                // checked button.
                radioButton.setTag(options.getJSONObject(i).getString("id"));
                radioGroup.addView(radioButton);
                field.optionIds.add(options.getJSONObject(i).getString("id"));
                if (options.getJSONObject(i).getString("id").equals(field.value)) {
                    // Example: with value "2" and options with ids "1" and "2", the second button
                    // (id 2) starts checked.
                    radioGroup.check(i + 1);
                }
            }
            field.inputView = radioGroup;
        } else {
            EditText editText = new EditText(this);
            editText.setText(field.value);
            editText.setHint(field.label);
            // The name check for phone fields applies only when the type is neither a textarea nor
            // a date, so those types keep their own keyboard.
            if (field.type.equalsIgnoreCase(AppConstants.fieldTypeTextArea)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setMinLines(3);
            } else if (field.type.equalsIgnoreCase(AppConstants.fieldTypeDateField)) {
                // Dates are typed as text with a date keyboard; no picker is shown.
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            } else if (field.name.equalsIgnoreCase(AppConstants.fieldNamePhone)
                    || field.name.equalsIgnoreCase(AppConstants.fieldNamePhoneMobile)) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            field.inputView = editText;
        }

        // Every input takes the full width of the form and its own content height.
        formLayout.addView(field.inputView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added to formFields in the order the definition lists the fields, which is also the
        // order in which they are checked and posted.
        formFields.add(field);
    }

    /**
     * Fills a dropdown with options [{id, name}] and selects the field's current value. A dropdown
     * without options (a country without states) is hidden with its label.
     */
    private void setDropdownOptions(FormField field, JSONArray options) throws Exception {
        ArrayList<String> optionNames = new ArrayList<String>();
        // Cleared because this method also refills the state dropdown each time the country
        // changes.
        field.optionIds.clear();
        // Defaults to 0, so a value that matches no option, such as "", selects the first option.
        int selectedIndex = 0;
        for (int i = 0; options != null && i < options.length(); i++) {
            field.optionIds.add(options.getJSONObject(i).getString("id"));
            optionNames.add(options.getJSONObject(i).getString("name"));
            if (options.getJSONObject(i).getString("id").equals(field.value)) {
                selectedIndex = i;
            }
        }
        Spinner spinner = (Spinner) field.inputView;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, optionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // setSelection is skipped when the adapter is empty, because there is no position to
        // select.
        if (!optionNames.isEmpty()) {
            spinner.setSelection(selectedIndex);
        }
        // A hidden field reads as "" in getFieldValue and is skipped by validateForm.
        int visibility = optionNames.isEmpty() ? View.GONE : View.VISIBLE;
        field.labelView.setVisibility(visibility);
        spinner.setVisibility(visibility);
    }

    /**
     * Returns the first field whose name matches ignoring case, or null when there is none.
     */
    private FormField findField(String name) {
        for (FormField field : formFields) {
            if (field.name.equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    private void loadRegions(String countryId) {
        // When the form has no "id_state" dropdown, a country change sends no request.
        final FormField stateField = findField("id_state");
        if (stateField == null || !(stateField.inputView instanceof Spinner)) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The id of the selected country option, taken from the country field's optionIds.
        params.put("country_id", countryId);

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(AppConstants.routeGetRegions)
                .setMessage("AddNewShippingAddress.java - loadRegions - Get the states of the country")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject responseJson = new JSONObject(result);
                            String isInstalled = responseJson.getString("install_module");
                            if (!isInstalled.trim().isEmpty()) {
                                CommonMethods.showWarningDialog(AddNewShippingAddress.this, isInstalled.trim());
                            } else {
                                // A missing "states" key gives null, which setDropdownOptions
                                // treats as no options, so the state field is hidden.
                                setDropdownOptions(stateField, responseJson.optJSONArray("states"));
                            }
                        } catch (Exception e) {
                            CommonMethods.handleException(AddNewShippingAddress.this, e);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    /**
     * The value the user gave a field: the text, the id of the chosen option, or "" when nothing
     * is chosen or the field is hidden.
     */
    private String getFieldValue(FormField field) {
        // A hidden field, such as a state field for a country without states, gives "" whatever it
        // holds.
        if (field.inputView.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (field.inputView instanceof Spinner) {
            int position = ((Spinner) field.inputView).getSelectedItemPosition();
            // A Spinner with an empty adapter reports an invalid position such as -1, so the
            // bounds check returns "" instead of throwing.
            return (position >= 0 && position < field.optionIds.size()) ? field.optionIds.get(position) : "";
        }
        if (field.inputView instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) field.inputView;
            // With nothing checked the id is -1 (View.NO_ID). findViewById then returns null and
            // the value is "".
            View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            return (checked != null) ? checked.getTag().toString() : "";
        }
        // Text is trimmed, so an input holding only spaces counts as empty.
        return ((EditText) field.inputView).getText().toString().trim();
    }

    /**
     * Marks every visible required field left empty; text inputs show "Required" on the field,
     * choices a toast naming the field.
     */
    private boolean validateForm() {
        boolean valid = true;
        for (FormField field : formFields) {
            // Optional fields and hidden fields are never marked, whatever they contain.
            if (!field.required || field.inputView.getVisibility() != View.VISIBLE) {
                continue;
            }
            boolean empty = getFieldValue(field).isEmpty();
            // setError(null) on a filled field clears the mark left by an earlier attempt.
            if (field.inputView instanceof EditText) {
                ((EditText) field.inputView).setError(empty
                        ? CommonMethods.getLocalizedString(appContext, R.string.app_text_required) : null);
            } else if (empty && valid) {
                // The toast appears only while no earlier field has failed, so each attempt shows
                // at most one toast.
                Toast.makeText(appContext, field.label + ": " + CommonMethods.getLocalizedString(appContext,
                        R.string.app_text_required), Toast.LENGTH_SHORT).show();
            }
            if (empty) {
                // The loop keeps going after a failure, so every empty required text field is
                // marked in the same pass.
                valid = false;
            }
        }
        return valid;
    }

    private void saveAddress() {
        JSONObject addressJson = new JSONObject();
        try {
            for (FormField field : formFields) {
                // Every field is written, hidden ones as "". A second field with the same name
                // overwrites the first one's value.
                addressJson.put(field.name, getFieldValue(field));
            }
        } catch (Exception e) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception)
                    + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the request is in flight. It is re-enabled on network failure and in
        // handleSaveResponse.
        saveButton.setEnabled(false);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_type", "registered");
        params.put("shipping_address", addressJson.toString());
        if (!shippingAddressId.isEmpty()) {
            // The id is sent only when editing, which is also when the update route is chosen
            // below.
            params.put("id_shipping_address", shippingAddressId);
        }

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(shippingAddressId.isEmpty() ? AppConstants.routeAddAddress : AppConstants.routeUpdateAddress)
                .setMessage("AddNewShippingAddress.java - saveAddress - Save the address")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleSaveResponse(result);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(networkModel);
    }

    private void handleSaveResponse(String response) {
        progressBar.setVisibility(View.GONE);
        // Re-enabled before parsing, so the warning, failure and error branches leave the form
        // usable for another try.
        saveButton.setEnabled(true);
        try {
            JSONObject responseJson = new JSONObject(response);
            String isInstalled = responseJson.getString("install_module");
            if (!isInstalled.trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, isInstalled.trim());
                return;
            }
            String status = responseJson.getString("status");
            String message = responseJson.getString("message");
            if (status.equalsIgnoreCase("success")) {
                // The store's message is shown only when it is not blank.
                if (!message.trim().isEmpty()) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
                if (fragmentActivity.equalsIgnoreCase("OrderHistoryShippingAddress")) {
                    // Back to My Account, which shows the addresses when opened for "Shipping Address".
                    Intent orderHistory = new Intent(appContext, OrderHistoryActivity.class);
                    // CLEAR_TOP reuses the OrderHistoryActivity already in the task, closing the
                    // activities above it instead of stacking a new one.
                    orderHistory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("activityFragment", "Shipping Address");
                    orderHistory.putExtras(bundle);
                    startActivity(orderHistory);
                } else {
                    Intent reviewCheckout = new Intent(appContext, ReviewCheckoutActivity.class);
                    // Uses the id from the reply if there is one, otherwise the edited id. A new
                    // address whose reply has no id passes "".
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyShippingAddressId,
                            responseJson.optString("id_shipping_address", shippingAddressId));
                    reviewCheckout.putExtras(bundle);
                    startActivity(reviewCheckout);
                }
                // Both success branches close this form, so Back from the next screen does not
                // return to it.
                finish();
            } else if (status.equalsIgnoreCase("failure")) {
                CommonMethods.showFailureDialog(this, appContext, message);
            } else {
                // Any status other than success or failure gets the generic error toast, and the
                // form stays open.
                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }
}
