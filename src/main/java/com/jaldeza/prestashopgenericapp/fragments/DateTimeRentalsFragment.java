/*
 * Collects booking dates for a rental product, and optionally a time slot, and reports each
 * complete choice to the host activity through BookingCallback. The arguments supply the product
 * ids, a period type and a DailyRental whose enabled date range becomes the lower and upper bounds
 * of every date picker. A 'date' period makes the hourly-rentals layout visible, where check-in
 * and check-out report once both hold text. Any other period uses the single appointment date.
 * That date reports at once, or, when the time-field flag is 1, first fetches that day's slots
 * over Volley and then reports the slot picked from a dialog. Reporting always happens in text
 * watchers, after a picker or dialog sets a view's text.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.callbacks.BookingCallback;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.product.DailyRental;
import com.jaldeza.prestashopgenericapp.models.product.TimeSlotData;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DateTimeRentalsFragment extends Fragment {
    /**
     * Index of the chosen slot in timeSlots, or -1 for none. It is passed to the dialog as the
     * preselected item and reset to -1 whenever new slots arrive.
     */
    int selectedTimeSlot = -1;

    private Context context;

    private TextView checkInView;
    private TextView checkOutView;
    /**
     * Epoch milliseconds from toMillis. A value of 0 means the date text did not parse, and a
     * maxDate of 0 leaves the pickers without an upper limit.
     */
    Long minDate, maxDate;

    /**
     * Dates are kept as unpadded numbers in strings, with months counted from 1. The end fields
     * start at "0", so a single-date booking still sends all three end values.
     */
    String startDay, startMonth, startYear, selectedDate, endDay = "0", endMonth = "0", endYear = "0";
    /**
     * Passed unchanged in every BookingCallback report; this class never reassigns them. Only G
     * starts empty instead of "0", and the slot path replaces it with the chosen slot.
     */
    String extraOptionA = "0", extraOptionB = "0", extraOptionC = "0", extraOptionD = "0", extraOptionE = "0", extraOptionF = "0", extraOptionG = "";
    DailyRental dailyRental;
    String periodType, productId, bookingProductId;
    BookingCallback bookingListener;

    private LinearLayout hourlyRentalsLayout, hotelsLayout, appointmentDailyLayout, timeSlotLayout;
    private TextView appointmentView, timeSlotView, appointmentDateView, checkInLabel, checkOutLabel;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Slot labels from the last successful slot response. They stay null until one arrives.
     */
    private String[] timeSlots;
    private int selectedHourIndex;
    private int selectedMinuteIndex;
    private int lastSelectedIndex = -1;

    MaterialDialog timeSlotDialog;

    MaterialDialog loadingDialog;

    /**
     * 1 means the appointment date must be followed by a time-slot choice. Any other value reports
     * the date on its own.
     */
    int isTimeField;

    /**
     * Opens a picker on today's date, bounded by minDate and, when nonzero, by maxDate. The chosen
     * date is written into the start fields when the picker was opened for the check-in or
     * appointment view, and into the end fields otherwise. It is then shown as day-month-year, so
     * day 7 of the eleventh month appears as '7-11-' followed by the year.
     */
    private void showDatePicker(TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1 here and below.
                selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                selectedDay = dayOfMonth;
                selectedMonth = monthOfYear + 1;
                selectedYear = year;
                // Hour and minute indexes go back to 0 on every new date.
                selectedHourIndex = 0;
                selectedMinuteIndex = 0;
                if (textView.getId() == checkInView.getId() || textView.getId() == appointmentDateView.getId()) {
                    startDay = String.valueOf((dayOfMonth));
                    startMonth = String.valueOf((monthOfYear + 1));
                    startYear = String.valueOf((year));
                } else {
                    endDay = String.valueOf((dayOfMonth));
                    endMonth = String.valueOf((monthOfYear + 1));
                    endYear = String.valueOf((year));
                }
                // Must come after the fields are set, because setting the text fires this view's
                // watcher, which reads those fields to report.
                textView.setText(selectedDate);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, listener, currentYear, currentMonth, currentDay);
        // When from_date failed to parse, minDate is 0, which puts the lower limit at epoch zero.
        datePickerDialog.getDatePicker().setMinDate(minDate);
        if (maxDate != 0)
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();
    }

    /**
     * The reply is a JSON object whose install_module text is empty when the booking module is
     * available; any other text is shown as the failure. With the module present, a status of
     * 'success' passes time_slots_data on to parseTimeSlots, which closes the loading dialog, and
     * any other status shows message. Malformed JSON or a missing key only closes the loading
     * dialog.
     */
    private void handleTimeSlotResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("install_module").toString().trim().isEmpty()) { //Checking whether module is installed or not
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    parseTimeSlots(jsonObject.getJSONObject("time_slots_data").toString());
                } else {
                    hideLoading();
                    CommonMethods.showFailureDialog(getActivity(), getContext(), jsonObject.getString("message"));
                }
            } else {
                hideLoading();
                CommonMethods.showFailureDialog(getActivity(), getContext(), jsonObject.getString("install_module"));
            }
        } catch (Exception exception) {
            hideLoading();
        }
    }

    /**
     * Requests slots for the last picked date. It sends the day, the month counted from 1 and the
     * year as separate numbers, together with both product ids. The loading dialog stays up until
     * the success or failure path closes it.
     */
    public void fetchTimeSlots() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("id_booking_product", String.valueOf(bookingProductId));
        params.put("date", String.valueOf(selectedDay));
        params.put("month", String.valueOf(selectedMonth));
        params.put("year", String.valueOf(selectedYear));

        NetworkModel networkModel = new NetworkModel(context).setActivity(getActivity())
                .setContext(context)
                .setURL("appGetTimeSlots")
                .setMessage("ProductActivity.java - onCreate - Fetch product details")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleTimeSlotResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        hideLoading();
                    }
                });
        VolleyClient.getInstance(context).sendRequest(networkModel);
    }

    /**
     * Clearing the selection and the slot text first means a new date never keeps a slot from the
     * previous day. The cleared text fires the slot watcher, which reports nothing for empty text.
     */
    public void parseTimeSlots(String timeSlotResponse) {
        hideLoading();
        try {
            selectedTimeSlot = -1;
            timeSlotView.setText("");
            Gson gson = new Gson();
            TimeSlotData timeSlotData = gson.fromJson(timeSlotResponse, TimeSlotData.class);
            timeSlots = timeSlotData.getTime_slots();
            // The slot row is shown only after the slots parse. If Gson throws, the row's
            // visibility is left as it was.
            timeSlotLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public DateTimeRentalsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_date_time_rentals, container, false);
        checkInView = (TextView) rootView.findViewById(R.id.textViewCheckIn);
        checkOutView = (TextView) rootView.findViewById(R.id.textViewCheckOut);

        appointmentView = (TextView) rootView.findViewById(R.id.textViewAppointment);
        timeSlotLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutTimeSlot);
        appointmentDateView = (TextView) rootView.findViewById(R.id.textViewAppointmentDate);

        hourlyRentalsLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutHourlyRentals);
        hotelsLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutHotels);
        appointmentDailyLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutAppointmentAndDailyRentals);

        productId = getArguments().getString("product_id");
        bookingProductId = getArguments().getString("id_booking_product");
        // The DailyRental and its enabled dates must be present, since they are dereferenced right
        // away.
        dailyRental = (DailyRental) getArguments().getSerializable("dailyRental");
        periodType = getArguments().getString("period_type");
        // Both dates are expected in yyyy-MM-dd form, the form toMillis parses.
        minDate = toMillis(dailyRental.getEnabled_dates().getFrom_date());
        maxDate = toMillis(dailyRental.getEnabled_dates().getTo_date());
        isTimeField = dailyRental.getIs_time_field();

        // The host activity must implement BookingCallback, or this cast throws
        // ClassCastException.
        bookingListener = (BookingCallback) context;

        if (periodType.equalsIgnoreCase("date")) {
            hourlyRentalsLayout.setVisibility(View.VISIBLE);
        } else {
            appointmentDailyLayout.setVisibility(View.VISIBLE);
        }
        appointmentView.setText(CommonMethods.getLocalizedString(context, R.string.app_text_check_in));
        timeSlotView = (TextView) rootView.findViewById(R.id.textViewTimeSlot);
        checkInLabel = (TextView) rootView.findViewById(R.id.tvCheckIn);
        checkOutLabel = (TextView) rootView.findViewById(R.id.tvCheckOut);
        checkInLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_check_in));
        checkOutLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_booking_check_out));
        // Cleared before the watchers are attached, so this reset reports nothing.
        checkInView.setText("");
        checkOutView.setText("");

        checkInView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reports only when both dates hold text, so whichever date is picked second
                // triggers the first report. Each later change reports again with the current
                // fields.
                if (!checkInView.getText().toString().trim().isEmpty() && !checkOutView.getText().toString().trim().isEmpty())
                    bookingListener.onBookingDatesSelected(
                            startDay, startMonth, startYear,
                            endDay, endMonth, endYear, extraOptionA, extraOptionB,
                            extraOptionC, extraOptionD, extraOptionE, extraOptionF,
                            extraOptionG);
            }
        });

        checkOutView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the check-in watcher, so the order in which the two dates are picked
                // does not matter.
                if (!checkInView.getText().toString().trim().isEmpty() && !checkOutView.getText().toString().trim().isEmpty())
                    bookingListener.onBookingDatesSelected(
                            startDay, startMonth, startYear,
                            endDay, endMonth, endYear, extraOptionA, extraOptionB,
                            extraOptionC, extraOptionD, extraOptionE, extraOptionF,
                            extraOptionG);
            }
        });

        checkInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An upper bound before the lower bound leaves no bookable day. A maxDate of 0
                // counts as unbounded and never blocks the picker.
                if (maxDate < minDate && maxDate != 0) {
                    Toast.makeText(context, "No Date Available", Toast.LENGTH_LONG).show();
                } else {
                    showDatePicker(checkInView);
                }
            }
        });
        checkOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (maxDate < minDate && maxDate != 0) {
                    Toast.makeText(context, "No Date Available", Toast.LENGTH_LONG).show();
                } else {
                    showDatePicker(checkOutView);
                }
            }
        });
        appointmentDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (maxDate < minDate && maxDate != 0) {
                    Toast.makeText(context, "No Date Available", Toast.LENGTH_LONG).show();
                } else {
                    showDatePicker(appointmentDateView);
                }
            }
        });
        timeSlotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeSlotDialog();
            }
        });

        appointmentDateView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With time slots on, picking a date starts a fetch, and reporting waits for a
                // slot. Otherwise the date is reported at once with an empty slot.
                if (isTimeField == 1) {
                    fetchTimeSlots();
                } else {
                    bookingListener.onBookingDatesSelected(
                            startDay, startMonth, startYear,
                            endDay, endMonth, endYear, extraOptionA, extraOptionB,
                            extraOptionC, extraOptionD, extraOptionE, extraOptionF,
                            "");
                }
            }
        });
        timeSlotView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Ignores the empty text set by parseTimeSlots. A chosen slot is reported,
                // trimmed, as the last argument in place of extraOptionG.
                if (!timeSlotView.getText().toString().trim().isEmpty() && !timeSlotView.getText().toString().isEmpty()) {
                    bookingListener.onBookingDatesSelected(
                            startDay, startMonth, startYear,
                            endDay, endMonth, endYear, extraOptionA, extraOptionB,
                            extraOptionC, extraOptionD, extraOptionE, extraOptionF,
                            timeSlotView.getText().toString().trim());
                }
            }
        });
        return rootView;
    }

    /**
     * Builds a single-choice list over the current slots with the previous choice preselected.
     * Picking a slot writes its label into timeSlotView, and that view's watcher does the
     * reporting. Returning true accepts the selection.
     */
    public void showTimeSlotDialog() {
        MaterialDialog.Builder materialBuilder = new MaterialDialog.Builder(context);
        materialBuilder.title("Time Slots");
        materialBuilder.items(timeSlots);
        materialBuilder.itemsCallbackSingleChoice(selectedTimeSlot, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                selectedTimeSlot = which;
                timeSlotView.setText(timeSlots[which]);
                return true;
            }
        });
        timeSlotDialog = materialBuilder.show();
    }


    /**
     * Parses yyyy-MM-dd as midnight in the device's default time zone. Locale.US keeps the parsing
     * of digits independent of the device language. Text that does not match returns 0, which
     * showDatePicker treats as no upper limit when it is maxDate.
     */
    public long toMillis(String date) {
        long dateInMillis = 0;
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            java.util.Date convertedDate = sdf.parse(date);
            dateInMillis = convertedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }

    public void showLoading() {
        // Dismisses any loading dialog still on screen before building a new one, so repeated
        // fetches do not stack dialogs.
        hideLoading();
        // The font name is the stored font path with its 'fonts/' prefix removed, used for both
        // the title and the content.
        loadingDialog = new MaterialDialog.Builder(context).typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", "")).title(CommonMethods.getLocalizedString(context, R.string.app_text_wait)).content(CommonMethods.getLocalizedString(context, R.string.app_text_loading)).progress(true, 0).build();
        loadingDialog.show();
    }

    public void hideLoading() {
        // The null check covers calls made before any loading dialog has been built.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
