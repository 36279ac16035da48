/*
 * Robolectric tests that drive the app's catalogue screens against a local shop server: category
 * lists with sort, grid toggle, paging and filter, plus typed, voice, image and "visually similar"
 * search. Each test starts the app at its home screen, clicks real views, and then builds the next
 * activity from the Intent the app asked to start, because under Robolectric a started activity
 * only exists once the test builds it. Helpers read rows by their visible text after forcing a
 * fixed layout, and the static sort and filter state of the list is reset after every test.
 */
package com.jaldeza.prestashopgenericapp;

import static com.jaldeza.prestashopgenericapp.ShopTestSupport.followNextActivity;
import static com.jaldeza.prestashopgenericapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.JsonArray;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quinny898.library.persistentsearch.SearchBox;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import shop.ShopServer;

/**
 * NATIVE graphics lets BitmapFactory decode real pixels, and the Config installs DecodingMedia so
 * picked images reach the app with their real colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CatalogueTest.DecodingMedia.class)
public class CatalogueTest {

    /** MediaStore.Images.Media.getBitmap as the platform has it (Robolectric's own answers a blank stub). */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * The stream comes from the content resolver, so the supplier registered in pickImage
         * serves the PNG here; try-with-resources closes it, and undecodable bytes make
         * decodeStream return null.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Runs after each test because JUnit gives no test order, so no test may inherit a sort or
     * filter chosen by another; "low" with empty label and filter is the starting state the
     * default-order assertions expect.
     */
    @After
    public void resetListState() {
        // the list keeps sort and filter in static fields until the user leaves it
        CategoryProductsActivity.sortBy = "low";
        CategoryProductsActivity.selectedSortLabel = "";
        CategoryProductsActivity.filterValue = "";
    }

    /** A home category opens its list, sort turns the order, the toggle switches grid and list. */
    @Test
    public void categoryFromHomeListsItsProductsSortedAndTogglesGrid() throws Exception {
        // openClothes has already waited for three rows, so this is the default order under the
        // reset sortBy.
        CategoryProductsActivity list = openClothes().get();
        assertEquals(List.of("Hummingbird T-shirt", "Leather Card Wallet", "Handmade Wool Scarf"), productNames(list));

        assertSortsClothesHighToLow(list);

        // The same layout manager instance is held across the click, so the test relies on the
        // toggle changing its span count (2 to 1) rather than installing a new manager.
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) list.findViewById(R.id.list)).getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        list.findViewById(R.id.buttonGridListView).performClick();
        assertEquals(1, grid.getSpanCount());
    }

    /** A search made from a category list and left with Back leaves that list on its category. */
    @Test
    public void categoryListKeepsItsCategoryAfterASearchFromIt() throws Exception {
        // Search is opened from the list's own menu, and pause().stop() puts the list in the
        // background as a real launch would.
        ActivityController<CategoryProductsActivity> clothes = openClothes();
        pickMenuItem(clothes.get(), R.id.action_search);
        clothes.pause().stop();
        SearchActivity search = (SearchActivity) followNextActivity(SearchActivity.class);
        typeAndSearch(search, "mug");
        followList().onBackPressed();
        // After Back from the search results the list comes forward again; sorting it must still
        // show the three clothes, which proves the search did not replace its category.
        clothes.restart().resume();
        CategoryProductsActivity list = clothes.get();
        assertSortsClothesHighToLow(list);
    }

    /** The first page holds 20 products, the next one loads once the user scrolls near the end. */
    @Test
    public void nextPageLoadsWhenScrolledNearTheEnd() throws Exception {
        // Builds a bigger catalogue from the stub seed (path relative to the working directory) by
        // copying the first product 25 times with ids 100 to 124.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/shop/shop-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray products = seed.getAsJsonArray("products");
        for (int k = 0; k < 25; k++) {
            JsonObject copy = products.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", 100 + k);
            copy.addProperty("name", "Mug no. " + k);
            // Odd copies get discount 10 and even ones price 5, e.g. k=3 becomes a discounted "Mug
            // no. 3" and k=4 a plain one priced 5.
            copy.addProperty(k % 2 == 1 ? "discount" : "price", k % 2 == 1 ? 10 : 5);
            products.add(copy);
        }
        File file = File.createTempFile("shop-big", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        ShopServer big = ShopServer.start(0, file.getPath());
        try {
            MainActivity main = home(big);
            rowOf(find(main.getWindow().getDecorView(), "Home & Living")).performClick();
            CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
            RecyclerView rv = list.findViewById(R.id.list);
            // Only the first page of 20 may be shown before any scrolling.
            waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20, 20000);
            // Sleeping and then idling the main looper lets any early second page arrive, so the
            // next assertion proves nothing more loads without a scroll.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(20, rv.getAdapter().getItemCount());

            // A scroll far past the end reaches the last rows; the count rising from 20 to 30
            // shows one more page of 10 rows was appended.
            rv.scrollBy(0, 100000);
            waitFor(() -> rv.getAdapter().getItemCount() == 30, 20000);
            // The cheap mugs come first; the discounted ones scrolled into view reuse their rows and still show a discount.
            int discounted = 0;
            for (int k = 0; k < rv.getChildCount(); k++) {
                View row = rv.getChildAt(k);
                String name = ((TextView) row.findViewById(R.id.textViewProductNameExpandableGridItem)).getText().toString();
                // "Mug no. " is 8 characters, so substring(8) gives the number, e.g. "Mug no. 13"
                // yields 13, which is odd and therefore discounted.
                if (name.startsWith("Mug no. ") && Integer.parseInt(name.substring(8)) % 2 == 1) {
                    assertEquals(name, View.VISIBLE, row.findViewById(R.id.linearLayoutDiscountApplied).getVisibility());
                    discounted++;
                }
            }
            // Requires at least one discounted row on screen so the loop cannot pass without
            // checking anything.
            assertTrue(discounted > 0);
        } finally {
            // Stops the extra server even when an assertion above fails.
            big.stop();
        }
    }

    /** A value checked in the filter screen narrows the list; Clear and Apply bring all products back. */
    @Test
    public void filterAppliedNarrowsTheListAndClearedRestoresIt() throws Exception {
        ActivityController<CategoryProductsActivity> list = openClothes();
        list.get().findViewById(R.id.linearLayoutFilter).performClick();
        list.pause().stop();
        FilterActivity filter = (FilterActivity) followNextActivity(FilterActivity.class);
        ListView groups = filter.findViewById(R.id.listViewFilterMenu);
        ListView values = filter.findViewById(R.id.listViewFilterValues);
        // The value list shows the entries of the first group, Men and Women, once the groups have
        // loaded.
        waitFor(() -> rowTexts(groups).contains("Categories"), 20000);
        assertEquals(List.of("Men", "Women"), rowTexts(values));
        tapRow(values, "Women");
        pickMenuItem(filter, R.id.action_filter_accept);
        // Accepting finishes the filter screen; the filtered list then arrives as a new
        // CategoryProductsActivity, which follow checks by class name.
        assertTrue(filter.isFinishing());

        list.restart();
        ActivityController<CategoryProductsActivity> filtered = follow(CategoryProductsActivity.class);
        waitFor(() -> productNames(filtered.get()).size() == 1, 20000);
        assertEquals(List.of("Handmade Wool Scarf"), productNames(filtered.get()));

        filtered.get().findViewById(R.id.linearLayoutFilter).performClick();
        FilterActivity again = (FilterActivity) followNextActivity(FilterActivity.class);
        ListView kept = again.findViewById(R.id.listViewFilterValues);
        layout(kept);
        // Row 1 is "Women"; reopening the filter must show the earlier choice still checked.
        assertTrue(((CheckBox) kept.getChildAt(1).findViewById(R.id.checkBoxOfList)).isChecked());
        pickMenuItem(again, R.id.action_filter_cancel);
        // Cancel on this screen opens a fresh filter screen instead of only closing, and its
        // "Women" box must come up unchecked.
        FilterActivity cleared = (FilterActivity) followNextActivity(FilterActivity.class);
        ListView fresh = cleared.findViewById(R.id.listViewFilterValues);
        waitFor(() -> rowTexts(fresh).contains("Women"), 20000);
        assertFalse(((CheckBox) fresh.getChildAt(1).findViewById(R.id.checkBoxOfList)).isChecked());
        pickMenuItem(cleared, R.id.action_filter_accept);
        filtered.pause().stop().restart();
        // After clearing and accepting, all three clothes are listed again.
        assertEquals(3, productNames(followList()).size());
    }

    /** A typed search lists the matching products and the query stays in the history, also after a new start. */
    @Test
    public void typedSearchListsMatchesAndKeepsTheQueryInHistory() throws Exception {
        SearchActivity search = openSearch();
        typeAndSearch(search, "mug");
        CategoryProductsActivity list = followList();
        assertTrue(productNames(list).toString(), productNames(list).contains("Ceramic Mug"));
        assertFalse(productNames(list).contains("Wireless Headphones"));

        SearchActivity next = openSearch();
        EditText box = boxOf(next);
        // Focusing the box makes the SearchBox show its history rows, where "mug" is looked up by
        // its text.
        box.requestFocus();
        TextView suggestion = find(next.findViewById(R.id.searchbox), "mug");
        assertNotNull("history row", suggestion);
        suggestion.performClick();
        assertTrue(productNames(followList()).contains("Ceramic Mug"));
        // the query typed again is kept once
        typeAndSearch(next, "mug");
        followList();
        // "mug" was searched three times (typed, picked from history, typed again), yet the
        // application-wide history holds it once.
        assertEquals(List.of("mug"), ((GlobalClass) next.getApplicationContext()).getSelectedIds());
    }

    /** The host's speech recognizer answers the mic with a text, which is searched. */
    @Test
    public void voiceResultFromTheRecognizerIsSearched() throws Exception {
        SearchActivity search = openSearch();
        // The mic is found by its visible text; its click asks for a result rather than plainly
        // starting an activity.
        find(search.findViewById(R.id.searchbox), "Voice").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("headphones", "head phones"));
        // Answers that request with two candidates; the first one, "headphones", is what goes into
        // the box and gets searched.
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("headphones", boxOf(search).getText().toString());
        assertEquals(List.of("Wireless Headphones"), productNames(followList()));
    }

    /** A search nothing matches shows "no data found" instead of a list. */
    @Test
    public void searchWithoutMatchesShowsNoData() throws Exception {
        typeAndSearch(openSearch(), "unicorn");
        // followNextActivity is used here instead of followList because the wait is for the
        // no-data panel, not for the progress bar.
        CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
        waitFor(() -> list.findViewById(R.id.linearLayoutNoProductFound).getVisibility() == View.VISIBLE, 20000);
        assertEquals("No data found", ((TextView) list.findViewById(R.id.textViewNoData)).getText().toString());
        // The adapter holds no rows at all, not just hidden ones.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** A picked red picture is uploaded and the products of that colour are listed, without sort and filter. */
    @Test
    public void imageSearchListsProductsOfThePicturesColour() throws Exception {
        SearchActivity search = openSearch();
        pickImage(search, 0xc62828);
        search.findViewById(R.id.buttonSearch).performClick();
        CategoryProductsActivity list = followList();
        assertEquals("Handmade Wool Scarf", productNames(list).get(0));
        // Image results hide the overflow buttons, so sort and filter are not offered.
        assertEquals(View.GONE, list.findViewById(R.id.linearLayoutOverFlowButtons).getVisibility());
    }

    /** Search does nothing before an image was picked; a picture no product resembles gives "no product". */
    @Test
    public void imageSearchNeedsAPictureAndReportsNoProduct() throws Exception {
        SearchActivity search = openSearch();
        // The latest dialog is captured so that a new one appearing on the click would make
        // assertSame fail.
        Dialog before = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.buttonSearch).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        pickImage(search, 0xffffff);
        search.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> AccountTest.text(R.string.app_text_msg_no_product).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The white picture matches nothing: a toast shows and no result list is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** "Search visually similar" on a product page lists the products that look like it. */
    @Test
    public void visuallySameFromAProductListsLookalikes() throws Exception {
        CategoryProductsActivity list = openClothes().get();
        // A tap on the product image, found through the scarf's row, opens its product page.
        rowOf(find(list.findViewById(R.id.list), "Handmade Wool Scarf")).findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        ProductActivity product = (ProductActivity) followNextActivity(ProductActivity.class);
        View button = product.findViewById(R.id.buttonSearchVisually);
        // The visual search button only becomes visible after the page has loaded.
        waitFor(() -> button.getVisibility() == View.VISIBLE, 20000);
        button.performClick();
        List<String> names = productNames(followList());
        assertEquals("Spa Massage Appointment", names.get(0));
        // The result list leads with the closest lookalike and leaves out the scarf itself.
        assertFalse(names.contains("Handmade Wool Scarf"));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app to its home screen; a second home start the splash may make is dropped (see report). */
    private static MainActivity home(ShopServer server) throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome(server);
        // Empties the queue of started activities so the next follow sees only what the test
        // itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static ActivityController<CategoryProductsActivity> openClothes() throws Exception {
        // Each call starts a new shop through ShopTestSupport and waits until the three clothes
        // are shown before returning the list.
        MainActivity main = home(ShopTestSupport.startShop());
        rowOf(find(main.getWindow().getDecorView(), "Clothes")).performClick();
        ActivityController<CategoryProductsActivity> list = follow(CategoryProductsActivity.class);
        waitFor(() -> productNames(list.get()).size() == 3, 20000);
        return list;
    }

    private static SearchActivity openSearch() throws Exception {
        MainActivity main = home(ShopTestSupport.startShop());
        // Goes through the static optionsMenu that the home screen filled, so home must have built
        // its menu before this call.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_search));
        return (SearchActivity) followNextActivity(SearchActivity.class);
    }

    private static EditText boxOf(SearchActivity search) {
        // The EditText is child 1 of the SearchBox's first child; a different layout inside the
        // library would break this cast.
        return (EditText) ((ViewGroup) ((SearchBox) search.findViewById(R.id.searchbox)).getChildAt(0)).getChildAt(1);
    }

    private static void typeAndSearch(SearchActivity search, String text) {
        EditText box = boxOf(search);
        box.setText(text);
        // IME_ACTION_SEARCH stands for the keyboard's search key, which the search screen's editor
        // listener reacts to.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Answers the cropper stand-in's picker with a PNG file of one colour, served under a content Uri as the gallery does. */
    private static void pickImage(SearchActivity search, int rgb) throws Exception {
        File png = File.createTempFile("picked", ".png");
        // A 64 by 64 image filled with the single given colour.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "png", png);
        // The colour in decimal makes each Uri distinct, e.g. 0xffffff gives
        // ".../image%3A16777215" (%3A is an encoded colon).
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + rgb);
        // The supplier opens a new stream on every call, so the cropper and DecodingMedia can each
        // read the file from its start.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        search.findViewById(R.id.buttonSearchByImage).performClick();
        // The button starts the cropper, which is built from that Intent; its own setup then asks
        // the gallery with ACTION_GET_CONTENT.
        Intent cropIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The crop screen must receive the picked Uri before it has a result to hand back; it
        // finishes once it has one.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(crop.isFinishing());
        // The crop screen's result code and Intent are handed on to the search screen as the
        // answer to its request.
        shadowOf(search).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // the preview shows once Picasso delivered it (its dispatcher batches with a delay on the clock)
        waitFor(() -> {
            // Each poll moves the main looper clock on by 300 ms so delayed work gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return search.findViewById(R.id.linearLayoutImageContainerOuter).getVisibility() == View.VISIBLE;
        }, 20000);
    }

    /** Builds the options menu as the host does and selects its item. */
    private static void pickMenuItem(Activity activity, int id) {
        // The activity's own menu creation fills the RoboMenu, so findItem resolves the id and the
        // selection goes through the usual callback.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /** Picks the second sort order and waits for the three clothes in its order. */
    private static void assertSortsClothesHighToLow(CategoryProductsActivity list) throws Exception {
        // Opens the sort dialog; its list must be laid out before its rows exist as children.
        list.findViewById(R.id.linearLayoutSort).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        layout(dialog.getRecyclerView());
        // Child 1 is the second sort option; the wait is over once the scarf comes first.
        dialog.getRecyclerView().getChildAt(1).performClick();
        waitFor(() -> productNames(list).size() == 3 && productNames(list).get(0).equals("Handmade Wool Scarf"), 20000);
        assertEquals(List.of("Handmade Wool Scarf", "Leather Card Wallet", "Hummingbird T-shirt"), productNames(list));
    }

    private static <T extends Activity> ActivityController<T> follow(Class<T> type) throws Exception {
        // A one-element array lets the lambda keep the Intent it took from the queue, since
        // getNextStartedActivity removes each Intent it returns.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup() takes the built activity through create, start and resume so its views are live.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Follows the app to the product list it opened and waits until its first reply is shown. */
    private static CategoryProductsActivity followList() throws Exception {
        CategoryProductsActivity list = (CategoryProductsActivity) followNextActivity(CategoryProductsActivity.class);
        // A hidden progress bar is taken as the sign that the first reply has been shown.
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20000);
        return list;
    }

    private static List<String> productNames(Activity a) {
        // Only rows the RecyclerView has laid out as children are read, which is why the paging
        // test counts the adapter instead.
        RecyclerView rv = a.findViewById(R.id.list);
        layout(rv);
        List<String> names = new ArrayList<>();
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView name = rv.getChildAt(k).findViewById(R.id.textViewProductNameExpandableGridItem);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static List<String> rowTexts(ListView list) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            // Group rows put their text in textViewNameOfMenu and value rows in textBoxOfList,
            // chosen by the list's id.
            texts.add(((TextView) list.getChildAt(k).findViewById(list.getId() == R.id.listViewFilterMenu
                    ? R.id.textViewNameOfMenu : R.id.textBoxOfList)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the parent of the matching text, that is the row the list reacts to.
     */
    private static void tapRow(ListView list, String text) {
        layout(list);
        ((View) find(list, text).getParent()).performClick();
    }

    private static void layout(View v) {
        // A fixed 1080 by 20000 size lets a detached view lay out many rows at once without a real
        // window.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /**
     * Depth-first over the view tree: returns the first TextView, in child order, whose trimmed
     * text matches exactly, or null if none does.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = find(((ViewGroup) root).getChildAt(k), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The RecyclerView row holding the view. */
    private static View rowOf(View v) {
        // v must lie inside a RecyclerView; the walk stops at the child directly under it, which
        // is the row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
