package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    // ------------------------------------------------------------------ helpers

    /** Builds the next activity the app started, whichever it is. */
    @SuppressWarnings("unchecked")
    static Activity next() throws Exception {
        final Intent[] started = new Intent[1];
        ShopTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        System.out.println("STARTED " + started[0] + " " + started[0].getExtras());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return settle(Robolectric.buildActivity(type, started[0]).setup().get());
    }

    /** Runs the pending frames so lists and pagers lay out their rows. */
    static <A extends Activity> A settle(A activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    static void waitShown(Activity a, int id) throws Exception {
        ShopTestSupport.waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 20000);
        settle(a);
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text field whose hint is the label given (the address form builds its inputs at run time). */
    static EditText field(View v, String hint) {
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = field(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(Activity a) {
        return ShopTestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    static String s(int id) {
        return CommonMethods.getLocalizedString(RuntimeEnvironment.getApplication(), id);
    }

    static boolean shows(Activity a, String text) {
        return texts(a).toString().contains(text);
    }

    static void tickGdpr(View root) {
        CheckBox box = root.findViewById(R.id.gdprViewCheckbox);
        if (box.isShown() && !box.isChecked()) {
            box.performClick();
        }
    }

    /** Home -> "Add to cart" on the Ceramic Mug tile -> cart icon -> "Continue to checkout"; the screen it opens. */
    static Activity homeToCheckout() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        View tile = findText(main.getWindow().getDecorView(), "Ceramic Mug");
        while (tile.findViewById(R.id.addToCartButtonHorizontalGridItem) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.addToCartButtonHorizontalGridItem).performClick();
        GlobalClass g = (GlobalClass) main.getApplicationContext();
        ShopTestSupport.waitFor(() -> g.getCartCount() > 0, 20000);
        settle(main);
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(R.id.action_cart));
        ShoppingBagActivity bag = (ShoppingBagActivity) next();
        waitShown(bag, R.id.buttonContinueToCheckOut);
        bag.findViewById(R.id.buttonContinueToCheckOut).performClick();
        return next();
    }

    static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Login tab of the checkout sign-in screen with the seed account; the screen the checkout goes on to. */
    static Activity loginAsDemo(LoginActivity login) throws Exception {
        View form = fragmentView(login, LoginFragment.class);
        ((EditText) form.findViewById(R.id.editTextEmailAddress)).setText("demo@maison-demo.example");
        ((EditText) form.findViewById(R.id.editTextPassword)).setText("demo123");
        tickGdpr(form);
        form.findViewById(R.id.buttonLogin).performClick();
        return next();
    }

    /** Fills the address form (names come pre-filled for the customer) and saves it; the screen it opens. */
    static Activity addAddress(AddNewShippingAddress form, String street) throws Exception {
        waitShown(form, R.id.scrollViewAddressForm);
        View root = form.getWindow().getDecorView();
        field(root, "Address").setText(street);
        field(root, "Zip/Postal code").setText("69001");
        field(root, "City").setText("Lyon");
        tickGdpr(root);
        form.findViewById(R.id.buttonSaveAddress).performClick();
        return next();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loggedInCheckoutAddsAnAddressAndPicksTheShipping() throws Exception {
        Activity signIn = homeToCheckout();
        assertTrue(signIn instanceof LoginActivity);
        List<String> tabs = texts(signIn);
        assertTrue(tabs.toString(), tabs.containsAll(List.of(s(R.string.app_text_login), s(R.string.app_text_signup), s(R.string.app_text_continue_guest))));

        Activity after = loginAsDemo((LoginActivity) signIn);
        System.out.println("after login " + after + " " + texts(after));
        if (after instanceof ReviewCheckoutActivity) {
            waitShown(after, R.id.buttonProceedToPayment);
            after.findViewById(R.id.buttonSelectAddress).performClick();
            after = next();
        }
        ShippingAddressActivity list = (ShippingAddressActivity) after;
        list.findViewById(R.id.buttonAddNewAddress).performClick();
        ReviewCheckoutActivity review = (ReviewCheckoutActivity) addAddress((AddNewShippingAddress) next(), "8 Quai Saint-Vincent");
        waitShown(review, R.id.buttonProceedToPayment);
        System.out.println("review " + texts(review));
        assertTrue(shows(review, "8 Quai Saint-Vincent"));
        ((View) findText(review.getWindow().getDecorView(), "Express courier").getParent().getParent()).performClick();
        ShopTestSupport.waitFor(() -> shows(review, "9.90"), 20000);
        System.out.println("review2 " + texts(review));
    }
}
