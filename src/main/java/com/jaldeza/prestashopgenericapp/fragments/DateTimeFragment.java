package com.jaldeza.prestashopgenericapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldeza.prestashopgenericapp.models.product.Appointment;
import com.jaldeza.prestashopgenericapp.models.product.DailyRental;

/**
 * Date and time slot picker of an appointment product. It is DateTimeRentalsFragment showing its
 * appointment layout (one date, then a time slot from appGetTimeSlots when the appointment has a
 * time field): the "appointment" argument is handed on as the rental settings it reads, with a
 * period type other than "date".
 */
public class DateTimeFragment extends DateTimeRentalsFragment {

    public DateTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Appointment appointment = (Appointment) args.getSerializable("appointment");
        DailyRental settings = new DailyRental();
        settings.setEnabled_dates(appointment.getEnabled_dates());
        settings.setFacility_html(appointment.getFacility_html());
        settings.setIs_facility_html(appointment.getIs_facility_html());
        settings.setIs_time_field(appointment.getIs_time_field());
        args.putSerializable("dailyRental", settings);
        args.putString("period_type", "appointment");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
