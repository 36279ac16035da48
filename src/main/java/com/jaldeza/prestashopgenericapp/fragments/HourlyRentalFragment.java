/*
 * Lets the user pick a check-in and a check-out date and time for an hourly rental, limited to the
 * product's enabled date range, and reports the result to the host activity through
 * BookingCallback. onCreateView reads the ids and the HourlyRental from the arguments and turns
 * its enabled from and to dates into millisecond bounds. Tapping either field opens a date picker
 * that chains into a time picker, and each picker stores its parts in the checkIn or checkOut
 * fields. selectedDate is shared state: the date listener sets it and the time listener reads it.
 * Text watchers on both fields send every stored part to the callback once both fields hold text.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.callbacks.BookingCallback;
import com.jaldeza.prestashopgenericapp.models.product.HourlyRental;
import com.jaldeza.prestashopgenericapp.models.product.RoomType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HourlyRentalFragment extends Fragment {

    /**
     * The host activity, cast in onCreateView; an activity that does not implement BookingCallback
     * makes that cast throw ClassCastException.
     */
    private BookingCallback bookingCallback;
    private Context context;
    private TextView checkInView;
    private TextView checkOutView;
    private LinearLayout timeSlotLayout;
    private TextView appointmentDateView;
    private TextView timeSlotView, appointmentView;
    private LinearLayout hotelsLayout;
    private LinearLayout hourlyRentalsLayout;
    private LinearLayout appointmentAndDailyLayout;
    /**
     * Filled with the current date and time just before each dialog opens and used only as the
     * dialog's starting values.
     */
    private int pickerYear, pickerMonth, pickerDay, pickerHour, pickerMinute;
    /**
     * Each part is kept as an unpadded string; the seconds stay "0" and notes stay empty, and all
     * of them are passed unchanged to the callback.
     */
    String checkInDay, checkInMonth, checkInYear,
            checkOutDay, checkOutMonth, checkOutYear,
            checkInHour, checkInMinute, checkInSeconds= "0", checkOutHour,
            checkOutMinute, checkOutSeconds= "0", notes="";
    int selectedCheckInIndex = -1;
    private int selectedCheckOutIndex = -1;
   private TextView checkInLabel, checkOutLabel;
    String  selectedDate, selectedTime;
    /**
     * Bounds in milliseconds parsed from the enabled dates; a value of 0 means the date could not
     * be parsed, and a maxDate of 0 is treated as having no upper limit.
     */
    Long minDate, maxDate;

    String productId;
    String idBookingProduct;

    ArrayList<RoomType> roomTypes=new ArrayList<>();
    HourlyRental hourlyRental;
    ArrayList<String> roomTypeNames=new ArrayList<>();


    /**
     * @param dateView view that receives the selected date and time
     */
    private void showDatePicker(final TextView dateView) {


        // The dialog always opens on today's date rather than on an earlier pick.
        Calendar calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so monthOfYear 2 with dayOfMonth 5 gives a
                // string starting "5-3-".
                selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                // Views are told apart by id, so any view other than checkInView is treated as the
                // check-out field.
                if (dateView.getId() == checkInView.getId()) {
                    checkInDay = String.valueOf(dayOfMonth);
                    checkInMonth = String.valueOf(monthOfYear + 1);
                    checkInYear = String.valueOf(year);
                } else {
                    checkOutDay = String.valueOf(dayOfMonth);
                    checkOutMonth = String.valueOf(monthOfYear + 1);
                    checkOutYear = String.valueOf(year);
                }

            // The view's text is only written in the time listener, so cancelling the time picker
            // leaves the new date parts stored but the text, and therefore the callback,
            // unchanged.
            showTimePicker(dateView);
            }
        }, pickerYear, pickerMonth, pickerDay);
        // minDate is unboxed here; if parsing failed it is 0, which puts the lower bound at the
        // epoch.
        datePickerDialog.getDatePicker().setMinDate(minDate);
        // A zero maxDate leaves the picker's maximum unset, so any future date can be chosen.
        if(maxDate!=0)
        {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        datePickerDialog.show();

    }

    /**
     * Returns midnight of a yyyy-MM-dd string in the device's default time zone, or 0 when the
     * text does not parse.
     */
    public long parseDateToMillis(String dateString) {
        long milliSeconds = 0;
        try {
            // Locale.US keeps the parsing of the numeric pattern independent of the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date d = simpleDateFormat.parse(dateString);
            milliSeconds = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliSeconds;
    }

    /**
     * @param timeView view that receives the selected date and time
     */
    public void showTimePicker(final TextView timeView) {

        // The time dialog also starts from the current time, not from an earlier pick.
        Calendar calendar = Calendar.getInstance();
        pickerHour = calendar.get(Calendar.HOUR_OF_DAY);
        pickerMinute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                // Round the minute down to a multiple of five
                int minuteIncrement = minute / 5 * 5;
                // Only 0 and 5 are single digits after rounding, so they alone get a leading zero:
                // minute 7 becomes "14:05" and minute 23 becomes "14:20". The hour is not padded,
                // so 9 gives "9:05".
                if (minuteIncrement == 0 || minuteIncrement == 5)

                    selectedTime = hour + ":" + "0" + minuteIncrement;

                else

                    selectedTime = hour + ":" + minuteIncrement;

                if (timeView.getId() == checkInView.getId()) {

                    checkInHour = String.valueOf(hour);
                    // The stored minute is the rounded, unpadded value, so it is "5" rather than
                    // "05".
                    checkInMinute = String.valueOf(minuteIncrement);

                } else {
                    checkOutHour = String.valueOf(hour);
                    checkOutMinute = String.valueOf(minuteIncrement);
                }

                // Writing the text fires this view's TextWatcher, which may report the booking; it
                // uses the selectedDate from the most recent date pick.
                timeView.setText(selectedDate + " " + selectedTime);

            }
        }, pickerHour, pickerMinute, false);

        // The false flag shows a 12-hour clock, but onTimeSet still gets the hour in the range 0
        // to 23.
        timePickerDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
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
        // The HourlyRental must be in the arguments, because its enabled dates are read
        // immediately below.
        hourlyRental=(HourlyRental)getArguments().getSerializable("hourlyRental");
        hourlyRentalsLayout.setVisibility(View.VISIBLE);
        // A from or to date that does not parse becomes 0, which changes how the click guards and
        // the picker limits behave.
        minDate= parseDateToMillis(hourlyRental.getEnabled_dates().getFrom_date());
        maxDate= parseDateToMillis(hourlyRental.getEnabled_dates().getTo_date());
        timeSlotView = (TextView) v.findViewById(R.id.textViewTimeSlot);
        bookingCallback = (BookingCallback) context;
        checkInLabel = (TextView) v.findViewById(R.id.tvCheckIn);
        checkOutLabel = (TextView) v.findViewById(R.id.tvCheckOut);
        checkInLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_check_in));
        checkOutLabel.setText(CommonMethods.getLocalizedString(context, R.string.app_text_booking_check_out));

        checkInView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change once both fields have text, so each later pick sends
                // the full set of parts again.
                if (!checkInView.getText().toString().isEmpty() && !checkOutView.getText().toString().isEmpty()) {
                    // The strings come from whichever picks were made last; a field whose picker
                    // never completed still passes null.
                    bookingCallback.onBookingDatesSelected(checkInDay, checkInMonth, checkInYear, checkOutDay, checkOutMonth, checkOutYear, checkInHour , checkInMinute,
                            checkInSeconds, checkOutHour, checkOutMinute, checkOutSeconds, notes);



                }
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
                // Same condition as the check-in watcher, so a pick in either field reports once
                // both fields are filled.
                if (!checkInView.getText().toString().trim().isEmpty() && !checkOutView.getText().toString().isEmpty()) {
                    bookingCallback.onBookingDatesSelected(checkInDay, checkInMonth, checkInYear, checkOutDay, checkOutMonth, checkOutYear, checkInHour, checkInMinute,
                            checkInSeconds, checkOutHour, checkOutMinute, checkOutSeconds, notes);


                }
            }
        });

        checkInView.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The window is empty only when both bounds exist and end comes before
                        // start, for example from the 10th to the 5th. A zero maxDate means no
                        // upper limit and never blocks the picker.
                        if(maxDate<minDate && maxDate!=0)
                        {
                            Toast.makeText(context, "No Date Available", Toast.LENGTH_LONG).show();
                        }
                        else {
                            showDatePicker(checkInView);
                        }
                    }
                });

        checkOutView.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same empty-window check guards the check-out field.
                        if(maxDate<minDate && maxDate!=0)
                        {
                            Toast.makeText(context, "No Date Available", Toast.LENGTH_LONG).show();
                        }
                        else {
                            showDatePicker(checkOutView);
                        }
                    }
                });

        return v;
    }
}
