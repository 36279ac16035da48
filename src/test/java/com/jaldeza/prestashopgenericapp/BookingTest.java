/*
 * Drives the app under Robolectric through its booking screens against a local ShopServer and
 * checks what the shop's cart ends up holding. Each test starts from the home screen through
 * ShopTestSupport and reaches a rental, appointment or hotel page with the navigation helpers. It
 * fills dates and times through the same picker dialogs a user sees, then asserts on visible text,
 * toasts and dialogs. Cart lines are read back over HTTP from the shop with the app's own session,
 * so the assertions check what the shop recorded and not only what the screen shows. Helpers poll
 * with waitFor because shop replies arrive asynchronously, and each picker helper expects the app
 * to have just opened its dialog.
 */
package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Scanner;

import shop.ShopServer;

/** Rentals, appointments and hotel rooms, booked from the home screen into the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Test
    public void dailyRentalFromTheRentalsBannerLandsInTheCartAtTheShopsPrice() throws Exception {
        ProductActivity product = openRental(ShopTestSupport.startAppToHome(), "City Bike Rental");
        // Check-in has to be set before check-out: each tap opens a date picker that pickDate then
        // fills and confirms.
        waitForView(product, R.id.textViewCheckIn).performClick();
        pickDate(LocalDate.now().plusDays(2));
        product.findViewById(R.id.textViewCheckOut).performClick();
        pickDate(LocalDate.now().plusDays(8));
        // 7 days at 15.00, less the shop's 15% week deal
        waitFor(() -> screenShows(product, "€89.25"), 20000);
        product.findViewById(R.id.buttonAddToCart).performClick();
        // waitForCartLines keeps polling until the shop holds exactly one line, so a second,
        // duplicated add would make this time out instead of passing.
        JSONObject line = waitForCartLines(1).getJSONObject(0);
        assertEquals("City Bike Rental", line.getString("name"));
        assertEquals("€89.25", line.getString("total"));
    }

    @Test
    public void hotelRoomChosenByCategoryAndTypeIsBookedIntoTheCart() throws Exception {
        HotelBookingActivity hotel = openDeluxeDouble(ShopTestSupport.startAppToHome());
        waitForView(hotel, R.id.scrollView);
        // Both the slider and the web view must be on screen, which shows the room page has
        // finished rendering its details before any date is set.
        assertTrue(hotel.findViewById(R.id.frameLayoutSlider).isShown());
        assertTrue(hotel.findViewById(R.id.webView).isShown());
        List<String> texts = ShopTestSupport.visibleTexts(hotel.getWindow().getDecorView());
        // The whole text list is the failure message, so a mismatch prints every visible text on
        // the screen.
        assertTrue(texts.toString(), texts.contains("Room type: Deluxe Double") && texts.contains("Check-in: 14:00"));
        hotel.findViewById(R.id.textViewCheckIn).performClick();
        pickDate(LocalDate.now().plusDays(10));
        hotel.findViewById(R.id.textViewCheckOut).performClick();
        pickDate(LocalDate.now().plusDays(13));
        // Check-in on day 10 and check-out on day 13 are three nights at €360.00 in all. The plus
        // button raises the room count to 2, the total doubles to €720.00, and the cart line
        // repeats it with quantity 2.
        waitFor(() -> screenShows(hotel, "€360.00"), 20000);
        hotel.findViewById(R.id.quantity_stepper_plus_btn).performClick();
        waitFor(() -> screenShows(hotel, "€720.00"), 20000);
        hotel.findViewById(R.id.btnBookNow).performClick();
        JSONObject line = waitForCartLines(1).getJSONObject(0);
        assertEquals("Seaside Hotel", line.getString("name"));
        assertEquals("2", line.getString("quantity"));
        assertEquals("€720.00", line.getString("total"));
    }

    @Test
    public void appointmentCannotBeAddedUntilATimeSlotOfTheDayIsChosen() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        // The Spa banner is opened by its image view inside the row, not by the row itself.
        clickListItem(main, "Spa", R.id.banner_iv);
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        waitForView(product, R.id.textViewAppointmentDate).performClick();
        pickDate(LocalDate.now().plusDays(3));
        // The time-slot field only has to appear after the date is set. Tapping add before a slot
        // is chosen must still give the refusal toast.
        waitForView(product, R.id.textViewTimeSlot);
        assertEquals("Product Cannot add to cart", toastOnTap(product.findViewById(R.id.buttonAddToCart)));
        product.findViewById(R.id.textViewTimeSlot).performClick();
        chooseItem("14:00 - 15:00");
        // Waiting for the slot dialog to close makes sure the choice was applied before the add
        // tap.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        product.findViewById(R.id.buttonAddToCart).performClick();
        JSONObject line = waitForCartLines(1).getJSONObject(0);
        assertEquals("Spa Massage Appointment", line.getString("name"));
        // The date and the slot are stored together as the first product_items value, as "date,
        // slot", with the date in the ISO form that LocalDate.toString gives.
        assertEquals(LocalDate.now().plusDays(3) + ", 14:00 - 15:00", line.getJSONArray("product_items").getJSONObject(0).getString("value"));
    }

    @Test
    public void hourlyRentalRefusedByTheShopCannotBeAddedUntilValidTimesArePicked() throws Exception {
        ProductActivity product = openRental(ShopTestSupport.startAppToHome(), "Kayak Rental");
        waitForView(product, R.id.textViewCheckIn);
        // With nothing picked yet, the add button already refuses.
        assertEquals("Product Cannot add to cart", toastOnTap(product.findViewById(R.id.buttonAddToCart)));
        LocalDate day = LocalDate.now().plusDays(1);
        product.findViewById(R.id.textViewCheckIn).performClick();
        pickDate(day);
        // For this hourly rental each date pick is followed by a time picker, so every pickDate
        // here is paired with pickTime.
        pickTime(8, 0);
        product.findViewById(R.id.textViewCheckOut).performClick();
        pickDate(day);
        pickTime(12, 0);
        // the shop opens at 9:00: its refusal is shown and the booking stays out of the cart
        waitFor(() -> dialogShows("Rentals are possible between 9:00 and 18:00 on the same day."), 20000);
        assertEquals("Product Cannot add to cart", toastOnTap(product.findViewById(R.id.buttonAddToCart)));
        // Only check-in is reset to 10:00. Check-out keeps the 12:00 picked above, so the booking
        // becomes a two-hour slot priced €24.00.
        product.findViewById(R.id.textViewCheckIn).performClick();
        pickDate(day);
        pickTime(10, 0);
        waitFor(() -> screenShows(product, "€24.00"), 20000);
        product.findViewById(R.id.buttonAddToCart).performClick();
        assertEquals("€24.00", waitForCartLines(1).getJSONObject(0).getString("total"));
    }

    @Test
    public void hotelBookingNeedsBothDatesInOrder() throws Exception {
        HotelBookingActivity hotel = openDeluxeDouble(ShopTestSupport.startAppToHome());
        waitForView(hotel, R.id.textViewCheckIn).performClick();
        pickDate(LocalDate.now().plusDays(5));
        // With only check-in set, booking is refused as incomplete before the shop is asked.
        assertEquals("Please Fill All Details", toastOnTap(hotel.findViewById(R.id.btnBookNow)));
        hotel.findViewById(R.id.textViewCheckOut).performClick();
        // Check-out is set one day before check-in, so the dates are in the wrong order.
        pickDate(LocalDate.now().plusDays(4));
        waitFor(() -> dialogShows("The check-out date must be after the check-in date."), 20000);
        // Clearing earlier toasts lets the wait below react only to the toast from this tap.
        ShadowToast.reset();
        hotel.findViewById(R.id.btnBookNow).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        // Only the end of the toast is checked, because the shop's message may come after other
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("The check-out date must be after the check-in date."));
        // The shop's cart must still be empty after the refused booking.
        assertEquals(0, cart().getJSONArray("products").length());
    }

    @Test
    public void closedBookingSeasonOffersNoDate() throws Exception {
        // a shop whose booking products can no longer be booked: their last date is yesterday
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/shop/shop-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Each product that has a booking object gets days set to -1, and products without one are
        // left as they are.
        for (JsonElement p : seed.getAsJsonArray("products"))
            if (p.getAsJsonObject().has("booking")) p.getAsJsonObject().getAsJsonObject("booking").addProperty("days", -1);
        File file = File.createTempFile("closed-season", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        ShopServer closed = ShopServer.start(0, file.getPath());
        try {
            // AppConstants.serverUrl is set before the splash screen is launched, so the new app
            // session talks to this shop.
            AppConstants.serverUrl = closed.getBaseUrl();
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            MainActivity main = (MainActivity) followNextActivity(MainActivity.class);
            HotelBookingActivity hotel = openDeluxeDouble(main);
            waitForView(hotel, R.id.scrollView);
            // Tapping the date field gives the toast instead of a picker.
            assertEquals("No Date Available", toastOnTap(hotel.findViewById(R.id.textViewCheckIn)));
            ProductActivity product = openRental(main, "City Bike Rental");
            assertEquals("No Date Available", toastOnTap(waitForView(product, R.id.textViewCheckOut)));
            // Neither tap may have opened a date picker.
            assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        } finally {
            // Stopping the server and deleting the temp seed sit in finally, so they run even when
            // an assertion fails.
            closed.stop();
            file.delete();
        }
    }

    // ----------------------------------------------------------------- helpers

    /** Home -> "Rentals" banner -> category -> the product's page. */
    private static ProductActivity openRental(MainActivity main, String name) throws Exception {
        clickListItem(main, "Rentals", R.id.banner_iv);
        Activity category = followNextActivity(CategoryProductsActivity.class);
        clickListItem(category, name, R.id.imageViewProductImageExpandableGridItem);
        return (ProductActivity) followNextActivity(ProductActivity.class);
    }

    /** Home -> "Riviera stays" banner -> hotel page -> Add to cart -> room category -> room type. */
    private static HotelBookingActivity openDeluxeDouble(MainActivity main) throws Exception {
        // A viewId of 0 taps the banner row itself.
        clickListItem(main, "Riviera stays", 0);
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        waitForView(product, R.id.linearLayoutHotels);
        // On a hotel product the add button opens a room-category list instead of adding to the
        // cart.
        product.findViewById(R.id.buttonAddToCart).performClick();
        chooseItem("Deluxe rooms");
        waitFor(() -> dialogShows("Deluxe Double"), 20000);
        // The Book Now button of the Deluxe Double row inside the dialog opens the booking screen.
        clickListItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Deluxe Double", R.id.btnBookNow);
        return (HotelBookingActivity) followNextActivity(HotelBookingActivity.class);
    }

    /** Taps the list row showing this text, on the view with this id or (0) on the row itself. */
    private static void clickListItem(Activity activity, String text, int viewId) throws Exception {
        clickListItem(activity.getWindow().getDecorView(), text, viewId);
    }

    /**
     * Polls until the text appears, then climbs from the matching TextView to the row, the view
     * whose parent is a RecyclerView. The text must sit inside a RecyclerView, or the climb runs
     * out of views and fails. The one-element array carries the hit out of the lambda.
     */
    private static void clickListItem(View root, String text, int viewId) throws Exception {
        View[] found = new View[1];
        waitFor(() -> (found[0] = findText(root, text)) != null, 20000);
        View item = found[0];
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    /**
     * Depth-first search that returns the first visible TextView whose trimmed text equals the
     * target. A view that is not VISIBLE hides its whole subtree, so hidden copies of a label are
     * skipped.
     */
    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View hit = findText(((ViewGroup) v).getChildAt(k), text);
                if (hit != null) return hit;
            }
        return null;
    }

    /**
     * Earlier toasts are cleared first, so the result is null when the tap shows no toast, not a
     * stale text.
     */
    private static String toastOnTap(View v) {
        ShadowToast.reset();
        v.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean screenShows(Activity a, String text) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

    /**
     * False when no dialog has been shown yet or the latest one is already dismissed.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
    }

    /**
     * T is inferred at the call site, so asking for the wrong view type there fails with a
     * ClassCastException.
     */
    private static <T extends View> T waitForView(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 20000);
        return a.findViewById(id);
    }

    /** Sets the date on the picker the app opened and confirms it, as a user would. */
    private static void pickDate(LocalDate day) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the minus
        // one; for March, getMonthValue gives 3 and the picker gets 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickTime(int hour, int minute) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour and minute are given in 24-hour form, for example 8 and 0 for eight in the morning.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the item with this text in the list dialog the app opened. */
    private static void chooseItem(String text) throws Exception {
        // The list dialog is given 5000 to appear, less than the 20000 the shop-bound waits get.
        waitFor(() -> dialogShows(text), 5000);
        clickListItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, 0);
    }

    /** The lines of the app's cart as the shop stand-in now holds them. */
    private static JSONArray waitForCartLines(int count) throws Exception {
        // Waits until the line count equals count exactly, then returns the array read on that
        // last poll.
        JSONArray[] lines = new JSONArray[1];
        waitFor(() -> {
            try {
                return (lines[0] = cart().getJSONArray("products")).length() == count;
            } catch (Exception e) {
                // The supplier used by waitFor cannot throw checked exceptions, so HTTP and JSON
                // failures are wrapped and end the wait.
                throw new RuntimeException(e);
            }
        }, 20000);
        return lines[0];
    }

    /**
     * Posts the app's session_data as a form field to the store's appGetCartDetails address and
     * parses the whole reply as JSON.
     */
    private static JSONObject cart() throws Exception {
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        // A missing session is sent as an empty value rather than the text "null".
        String session = app.getSessionData() == null ? "" : app.getSessionData();
        HttpURLConnection c = (HttpURLConnection) new URL(CommonMethods.buildStoreUrl(app, "appGetCartDetails")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("session_data=" + URLEncoder.encode(session, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the entire response body in one token.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
