package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Test
    public void appointmentFromTheSpaBannerLandsInTheCartAtTheShopsPrice() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        clickBanner(main, "Spa");
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        TextView date = waitForView(product, R.id.textViewAppointmentDate);
        date.performClick();
        LocalDate day = LocalDate.now().plusDays(3);
        pickDate(day);
        waitFor(() -> product.findViewById(R.id.linearLayoutTimeSlot).getVisibility() == View.VISIBLE, 20000);
        product.findViewById(R.id.textViewTimeSlot).performClick();
        chooseItem("14:00 - 15:00");
        TextView price = product.findViewById(R.id.textViewPrice);
        waitFor(() -> price.getText().toString().contains("60"), 20000);
        product.findViewById(R.id.buttonAddToCart).performClick();
        JSONArray lines = waitForCartLines(1);
        JSONObject line = lines.getJSONObject(0);
        assertEquals("Spa Massage Appointment", line.getString("name"));
        assertTrue(line.toString(), line.toString().contains("14:00 - 15:00"));
    }

    @Test
    public void dailyRentalFromTheRentalsBannerLandsInTheCartAtTheShopsPrice() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        clickBanner(main, "Rentals");
        Activity category = followNextActivity(CategoryProductsActivity.class);
        clickListItem(category, "City Bike Rental", R.id.imageViewProductImageExpandableGridItem);
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        waitForView(product, R.id.textViewCheckIn).performClick();
        pickDate(LocalDate.now().plusDays(2));
        product.findViewById(R.id.textViewCheckOut).performClick();
        pickDate(LocalDate.now().plusDays(8));
        // 7 days at 15.00, less the shop's 15% week deal
        waitFor(() -> screenShows(product, "€89.25"), 20000);
        product.findViewById(R.id.buttonAddToCart).performClick();
        JSONObject line = waitForCartLines(1).getJSONObject(0);
        assertEquals("City Bike Rental", line.getString("name"));
        assertTrue(line.toString(), line.getString("total").contains("89.25"));
    }

    @Test
    public void hotelRoomChosenByCategoryAndTypeIsBookedIntoTheCart() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        clickListItem(main, "Riviera stays", 0);
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        waitForView(product, R.id.linearLayoutHotels);
        product.findViewById(R.id.buttonAddToCart).performClick();
        chooseItem("Deluxe rooms");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Deluxe Double") != null, 20000);
        clickListItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Deluxe Double", R.id.btnBookNow);
        HotelBookingActivity hotel = (HotelBookingActivity) followNextActivity(HotelBookingActivity.class);
        waitForView(hotel, R.id.scrollView);
        assertTrue(hotel.findViewById(R.id.frameLayoutSlider).isShown());
        assertTrue(hotel.findViewById(R.id.webView).isShown());
        java.util.List<String> texts = ShopTestSupport.visibleTexts(hotel.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Room type: Deluxe Double") && texts.contains("Check-in: 14:00"));
        hotel.findViewById(R.id.textViewCheckIn).performClick();
        pickDate(LocalDate.now().plusDays(10));
        hotel.findViewById(R.id.textViewCheckOut).performClick();
        pickDate(LocalDate.now().plusDays(13));
        waitFor(() -> screenShows(hotel, "€360.00"), 20000);
        hotel.findViewById(R.id.quantity_stepper_plus_btn).performClick();
        waitFor(() -> screenShows(hotel, "€720.00"), 20000);
        hotel.findViewById(R.id.btnBookNow).performClick();
        JSONObject line = waitForCartLines(1).getJSONObject(0);
        assertEquals("Seaside Hotel", line.getString("name"));
        assertEquals("2", line.getString("quantity"));
        assertTrue(line.toString(), line.getString("total").contains("720.00"));
    }

    // ----------------------------------------------------------------- helpers

    /** Taps the list row showing this text, on the view with this id or (0) on the row itself. */
    private static void clickListItem(Activity activity, String text, int viewId) throws Exception {
        clickListItem(activity.getWindow().getDecorView(), text, viewId);
    }

    private static void clickListItem(View root, String text, int viewId) throws Exception {
        View[] found = new View[1];
        waitFor(() -> (found[0] = findText(root, text)) != null, 20000);
        View item = found[0];
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    private static void clickBanner(Activity activity, String title) throws Exception {
        clickListItem(activity, title, R.id.banner_iv);
    }

    private static boolean screenShows(Activity a, String text) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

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

    private static <T extends View> T waitForView(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 20000);
        return a.findViewById(id);
    }

    /** Sets the date on the picker the app opened and confirms it, as a user would. */
    private static void pickDate(LocalDate day) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the item with this text in the list dialog the app opened. */
    private static void chooseItem(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickListItem(dialog.getWindow().getDecorView(), text, 0);
    }

    /** The lines of the app's cart as the shop stand-in now holds them. */
    private static JSONArray waitForCartLines(int count) throws Exception {
        JSONArray[] lines = new JSONArray[1];
        waitFor(() -> {
            try {
                lines[0] = cart().getJSONArray("products");
                return lines[0].length() == count;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 20000);
        return lines[0];
    }

    private static JSONObject cart() throws Exception {
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        String session = app.getSessionData() == null ? "" : app.getSessionData();
        HttpURLConnection c = (HttpURLConnection) new URL(CommonMethods.buildStoreUrl(app, "appGetCartDetails")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("session_data=" + URLEncoder.encode(session, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
