package com.jaldeza.prestashopgenericapp.callbacks;

/**
 * Receives the dates, times and time slot picked in a booking fragment. The date parts come as
 * day, month (1-12) and year; a booking without an end date or without times sends "0" for
 * those parts, and the time slot is "" when there is none.
 */
public interface BookingCallback {

    void onBookingDatesSelected(String checkinDate, String checkinMonth, String checkinYear,
                                String checkoutDate, String checkoutMonth, String checkoutYear,
                                String checkinHours, String checkinMinutes, String checkinSeconds,
                                String checkoutHours, String checkoutMinutes, String checkoutSeconds,
                                String timeSlot);
}
