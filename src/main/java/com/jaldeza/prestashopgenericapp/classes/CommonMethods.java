/*
 * Static helpers shared by the app's screens: moving between activities, applying theme colours
 * and fonts from AppPreferences, sending cart, wishlist, FCM and address requests through
 * VolleyClient with NetworkModel, keeping a local log file, reporting crashes, localising strings
 * and storing recently viewed products. The state they use lives in two places: the GlobalClass
 * application object, obtained by casting the passed Context or its application context, and
 * AppPreferences. Several helpers write the same value to both so that memory and storage stay in
 * step. Network helpers hand a callback to VolleyClient, and results arrive in onSuccess or
 * onFailure, which update that shared state, refresh menu badges or start the next screen.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.AboutUsActivity;
import com.jaldeza.prestashopgenericapp.AddNewShippingAddress;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.LoginSignupActivity;
import com.jaldeza.prestashopgenericapp.MainActivity;
import com.jaldeza.prestashopgenericapp.NoInternetActivity;
import com.jaldeza.prestashopgenericapp.OrderHistoryActivity;
import com.jaldeza.prestashopgenericapp.ProductActivity;
import com.jaldeza.prestashopgenericapp.RecursiveCategoryActivity;
import com.jaldeza.prestashopgenericapp.ReviewCheckoutActivity;
import com.jaldeza.prestashopgenericapp.SearchActivity;
import com.jaldeza.prestashopgenericapp.ShippingAddressActivity;
import com.jaldeza.prestashopgenericapp.ShoppingBagActivity;
import com.jaldeza.prestashopgenericapp.WishlistActivity;
import com.jaldeza.prestashopgenericapp.callbacks.BeginEndListener;
import com.jaldeza.prestashopgenericapp.callbacks.OpenCloseListener;
import com.jaldeza.prestashopgenericapp.customs.GdprView;
import com.jaldeza.prestashopgenericapp.database.LanguageStore;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.home.BottomNavigationTab;
import com.jaldeza.prestashopgenericapp.models.home.Fourth_children;
import com.jaldeza.prestashopgenericapp.models.home.Menu_Categories;
import com.jaldeza.prestashopgenericapp.models.home.Products;
import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.prestashopgenericapp.models.home.Second_children;
import com.jaldeza.prestashopgenericapp.models.home.Third_children;
import com.jaldeza.prestashopgenericapp.models.product.Product;
import com.jaldeza.prestashopgenericapp.models.shipping_address.Main_Shipping_Address;
import com.jaldeza.prestashopgenericapp.models.splash.StoreItem;
import com.jaldeza.prestashopgenericapp.network.FontLoader;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no fields, so all state it touches lives in GlobalClass,
 * AppPreferences or the views and contexts passed in.
 */
public class CommonMethods {

    /**
     * Renders the exception's full stack trace into a String, echoes it to standard output and
     * returns it; handleException passes the result on to the dialog or toast helpers.
     */
    public static String  getStackTraceString(Exception exceptionObj)
    {
        StringWriter errors = new StringWriter();
        exceptionObj.printStackTrace(new PrintWriter(errors));
        String stackTrace=errors.toString();
        System.out.println(stackTrace);
        return stackTrace;

    }

    /**
     * Looks up a class by its fully qualified name. It returns null both when the name is null and
     * when no such class can be loaded (the latter also prints the stack trace), so callers must
     * check for null.
     */
    public static Class<?> loadClass(String className)
    {
        Class classObj = null;
        if (className != null) {
            try {
                classObj = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return classObj;
    }

    /**
     * Replaces the action bar's built-in title with the action_bar_title layout and fills its
     * text1 view with the current activity's manifest label.
     */
    public static void setupActionBarTitle(ActionBar bar,Activity activity)
    {
        String actBarTitle="";
        try {
            // The label is read through PackageManager from the activity's manifest entry; if the
            // lookup fails, the title stays an empty string instead of aborting the setup.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            actBarTitle = info.loadLabel(activity.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        // The custom view must be set before text1 is searched for, because that TextView only
        // exists once action_bar_title has been inflated into the action bar; the lookup goes
        // through the activity's window.
        bar.setCustomView(R.layout.action_bar_title);
        TextView actionBarTitle=(TextView)activity.findViewById(android.R.id.text1);
        actionBarTitle.setText(actBarTitle);
    }

    /**
     * Uses the same action bar setup as setupActionBarTitle but with a two-line layout. text1
     * receives the step label and text2 the screen title, both taken verbatim from the caller.
     */
    public static void setupActionBarSteps(ActionBar bar,Activity activity,String progressStep,String title)
    {

        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.action_bar_title_with_steps);
        TextView actionBarTitle=(TextView)activity.findViewById(android.R.id.text1);
        TextView actionBarSubtitle=(TextView)activity.findViewById(android.R.id.text2);
        actionBarTitle.setText(progressStep);
        actionBarSubtitle.setText(title);
    }

    public static int getStatusBarHeight(Resources res) {
        int result = 0;
        // Asks the platform's own resources for the status_bar_height dimension by name;
        // getIdentifier returns 0 when it is absent, and the method then returns 0 rather than a
        // guess.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize rounds the dimension to whole pixels, so the result can be
            // used directly as padding.
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Appends one line to the named file in the app-specific external files directory.
     */
    public static void appendToLogFile(Context context,String logFileName,String textToWrite)
    {

        try {

            File path=new File(context.getExternalFilesDir(null).getPath());
            File logFile = new File(path,logFileName);
            // The true flag opens the file in append mode, so each call adds after the existing
            // content; flushing and closing on every call makes each write visible at once, at the
            // cost of reopening the file each time.
            FileWriter fw= new FileWriter(logFile,true);
            fw.append(textToWrite+"\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
            // Write failures go to crash reporting rather than to the caller, so this helper never
            // throws an IOException upward.
            logCrash(context,e);
        }


    }

    /**
     * Dispatches on the link type, compared case-insensitively. A type that matches none of the
     * six branches (category, product, cms, url, login, search) starts nothing. param is the
     * category id, product id, page link or URL, depending on the type.
     */
    public static void openLinkByType(Context context,String linkedTo,String param,String pageTitle)
    {
        if(linkedTo.equalsIgnoreCase("category"))
        {
            Intent intent=new Intent(context,CategoryProductsActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString(AppConstants.keyCategoryId,param);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        else if(linkedTo.equalsIgnoreCase("product"))
        {
            Intent intent = new Intent(context, ProductActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.keyProductId, param);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        else if(linkedTo.equalsIgnoreCase("cms"))
        {
            // cms pages open in AboutUsActivity, which receives both the page title and the link
            // to load.
            Intent intent = new Intent(context, AboutUsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.keyWebViewPageName, pageTitle);
            bundle.putString(AppConstants.keyWebViewPageLink, param);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        else if(linkedTo.equalsIgnoreCase("url"))
        {

            try {
                // The URL is trimmed before parsing so that surrounding whitespace does not end up
                // in the Uri. If no installed app can handle the ACTION_VIEW intent, startActivity
                // throws and the generic message toast below is shown.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(param.trim()));
                context.startActivity(urlIntent);
            }catch (Exception es)
            {
                Toast.makeText(context, CommonMethods.getLocalizedString(context,R.string.app_text_msg_went_wrong),
                        Toast.LENGTH_SHORT).show();
            }

        }
        else if(linkedTo.equalsIgnoreCase("login"))
        {
            // The application object must be a GlobalClass for this cast. A logged-in user goes to
            // order history instead of the login screen.
            if(((GlobalClass)context.getApplicationContext()).isLoggedIn()) {
                Intent intent=new Intent(context, OrderHistoryActivity.class);
                context.startActivity(intent);
            }
            else {

                Intent intent=new Intent(context, LoginSignupActivity.class);
                context.startActivity(intent);
            }
        }
        else if(linkedTo.equalsIgnoreCase("search"))
        {
            Intent intent=new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
    }





    public static String getCurrentTimestamp()
    {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Formats in the device's default time zone and locale with a 24-hour clock as
        // year-month-day hours:minutes:seconds; logMessage puts this at the start of each log
        // line.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * The result is true only when java.net.URL accepts the protocol and toURI accepts the syntax.
     * A string without a scheme, such as a bare host name, throws MalformedURLException and gives
     * false. Any other exception, including one caused by a null argument, also gives false.
     */
    public static boolean isValidUrl(String targetURL)
    {
        try {
            URI uri = new URL(targetURL).toURI();
            return true;

        } catch (Exception e) {

            return false;
        }

    }





    /**
     * Fabric is initialised with the Crashlytics kit on first use, so this helper also works when
     * called before the app's own crash-reporting setup; logException then records the exception
     * as non-fatal.
     */
    public static void logCrash(Context context,Exception ex)
    {
        if(!Fabric.isInitialized())
        {
            Fabric.with(context, new Crashlytics());
        }

        new Crashlytics();
        Crashlytics.logException(ex);
    }


    /**
     * Adds one unit of a product to the cart in two steps: this method builds the JSON body, and
     * addProductToCart sends it and handles the reply.
     */
    public static void addToCart(Context context,Activity activity,String productId,Menu menu)
    {
        GlobalClass gc=(GlobalClass) context;
        // The progress indicator shown here is hidden by addProductToCart's callbacks, both on a
        // parsed response and on a network failure.
        gc.showProgress(activity);
        try {
            // Builds the request body: one product with quantity "1", an empty option list and
            // empty attribute fields, plus the cart session id and user email, for example
            // {"cart_products":[{"product_id":"42","quantity":"1",...}],"session_id":...,"request_type":"add"}.
            JSONObject cartObject = new JSONObject();
            JSONArray cartProducts = new JSONArray();
            JSONObject productObject = new JSONObject();
            productObject.put("product_id", productId);
            productObject.put("quantity", "1");
            JSONArray productOptions = new JSONArray();
            productObject.put("minimal_quantity", "");
            productObject.put("id_product_attribute", "");
            productObject.put("option", productOptions);
            cartProducts.put(productObject);
            cartObject.put("cart_products", cartProducts);
            cartObject.put("session_id", gc.getCartSessionId());
            cartObject.put("coupon", "");
            cartObject.put("voucher", "");
            // getUserEmail returns an empty string for users who are neither logged in nor guests,
            // so an anonymous cart sends an empty email.
            cartObject.put("email", getUserEmail(context));
            cartObject.put("user_type", "");
            cartObject.put("request_type", "add");
            addProductToCart(context, activity, cartObject.toString(), menu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the cart JSON, together with the current session data, to the add-to-cart route. A
     * successful response carries new session data and the item count, and these replace the
     * stored values. context must be the GlobalClass application object itself, because it is cast
     * directly.
     */
    public static void addProductToCart(Context context,final Activity activity,String cart_products,final Menu menu)
    {
        final GlobalClass gc=(GlobalClass) context;

        HashMap<String,String> params =new HashMap<>();
        params.put("cart_products",cart_products);
        // The session_data from GlobalClass links this request to the server-side cart; each
        // successful response replaces it.
        params.put("session_data", gc.getSessionData());


        NetworkModel model=new NetworkModel(context)
                .setActivity(activity)
                .setContext(context)
                .setURL(AppConstants.routeAddToCart)
                .setMessage("ProductActivity.java - addProductToCart - Adding product to cart")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback()
                {

                    @Override
                    public void onSuccess(String result)
                    {

                        JSONObject mainObject;

                        try {
                            mainObject=new JSONObject(result);

                            String status=mainObject.getString("status");
                            // Only a "success" status updates any state. For any other status the
                            // toast and the updates are skipped, but the progress indicator is
                            // still hidden below.
                            if(status.equalsIgnoreCase("success")) {
                                String msg = mainObject.getString("message");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                // The returned session data is kept both in memory and in
                                // preferences, so the app continues the same cart after a restart.
                                String session_data=mainObject.getString("session_data");
                                gc.setSessionData(session_data);
                                //Save in app preferences
                                AppPreferences.saveCartSessionWithoutActivity(context,session_data);
                                String total_cart_items = mainObject.getString("total_cart_items");
                                // total_cart_items arrives as a string and is parsed to an int.
                                // setCartCount then writes it to GlobalClass and to preferences
                                // before the badges are redrawn from GlobalClass.
                                int cartCount=(Integer.parseInt(total_cart_items));
                                CommonMethods.setCartCount(context, cartCount);

                                // Refresh the ActionBar menu
                              updateMenuBadges(context,menu,activity);
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        // Placed after the try block so the progress indicator is hidden whether
                        // or not the JSON parsed.
                        gc.hideProgress();

                    }


                    @Override
                    public void onFailure(VolleyError error)
                    {

                        // A network failure only hides the progress indicator; the cart state and
                        // badges are left as they were.
                        gc.hideProgress();
                    }

                });



        VolleyClient.getInstance(context).sendRequest(model);

    }

    /**
     * Asks the server to add the product to the wishlist and reports the outcome through listener:
     * onBegin after a successful add, onEnd for a failure status, an unknown status or a parse
     * error.
     */
    public static void addProductToWishlist(final Context context,final Activity activity,String productId,final BeginEndListener listener)
    {
        HashMap<String,String> params =new HashMap<>();
        params.put("product_id",productId);
        params.put("request_type","add");

        NetworkModel model=new NetworkModel(context)
                .setActivity(activity)
                .setURL(AppConstants.routeAddToWishlist)
                .setMessage("CommonMethods.java - addProductToWishlist - Add products to wishlist")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {

                    // Network failures do not notify the listener. Callers get no onEnd in
                    // that case.
                    @Override
                    public void onFailure(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject mainObject = new JSONObject(result);
                            String status = mainObject.getString("status");
                            String message = mainObject.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                // The server's wishlist_count is taken as the authoritative count.
                                // It is written to GlobalClass and to preferences, replacing any
                                // local count, before the listener is called.
                                int wishlistCount = mainObject.getInt("wishlist_count");
                                ((GlobalClass) context).setWishlistCount(wishlistCount);
                                AppPreferences.setWishlistItemCount(context, wishlistCount);
                                listener.onBegin();
                            } else if (status.equalsIgnoreCase("failure")) {
                                listener.onEnd();
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            } else {
                                listener.onEnd();
                                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            listener.onEnd();
                            // Parse errors go through handleException, which sends them to crash
                            // reporting and shows the generic error toast when activity is
                            // non-null.
                            CommonMethods.handleException(activity, e);
                        }
                    }
                });

        VolleyClient.getInstance(context).sendRequest(model);
    }

    /**
     * Removes the product and its attribute combination from the wishlist. listener.onOpen signals
     * success, and onClose signals a failure status or a parse error; a network failure calls
     * neither.
     */
    public static void removeProductFromWishlist(final Context context,final Activity activity,String productId,String productAttributeId,final String wishlistItemKey,final OpenCloseListener listener)
    {
        HashMap<String,String> params =new HashMap<>();
        params.put("product_id",productId);
        params.put("id_product_attribute",productAttributeId);
        params.put("request_type","remove");

        NetworkModel model=new NetworkModel(context)
                .setActivity(activity)
                .setURL(AppConstants.routeRemoveFromWishlist)
                .setMessage("CommonMethods.java - removeProductFromWishlist - Remove products from wishlist")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {

                    @Override
                    public void onFailure(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject mainObject = new JSONObject(result);
                            String status = mainObject.getString("status");
                            String message = mainObject.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                int wishlistCount = mainObject.getInt("wishlist_count");
                                // An empty key means the caller is not the wishlist screen. A
                                // non-empty key requires activity to be a WishlistActivity, which
                                // removes the matching fragment and receives the new count.
                                if (!wishlistItemKey.isEmpty()) {
                                    ((WishlistActivity) activity).removeWishlistFragment(wishlistItemKey, wishlistCount);
                                }
                                ((GlobalClass) context).setWishlistCount(wishlistCount);
                                AppPreferences.setWishlistItemCount(context, wishlistCount);
                                listener.onOpen();
                            } else if (status.equalsIgnoreCase("failure")) {
                                listener.onClose();
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            } else {
                                listener.onClose();
                                Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            listener.onClose();
                            CommonMethods.handleException(activity, e);
                        }
                    }
                });

        VolleyClient.getInstance(context).sendRequest(model);
    }

    /**
     * Sets the collapsing toolbar's background to the theme colour. Each predefined theme maps to
     * a colour resource, and the custom theme uses the stored primary colour. An unknown or null
     * theme leaves the background untouched.
     */
    public static void applyToolbarBackground(Context context,CollapsingToolbarLayout toolbarLayoutObj)
    {
        if (AppPreferences.getThemeColor(context) != null) {
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {

                toolbarLayoutObj.setBackgroundColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Orange));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeOrange)) {

                toolbarLayoutObj.setBackgroundColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Dark_Orange));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeGreen)) {

                toolbarLayoutObj.setBackgroundColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Green));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {

                toolbarLayoutObj.setBackgroundColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Black));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)){

                // The primary colour is stored as hex without the leading '#', so one is
                // prepended. Color.parseColor throws IllegalArgumentException when the value is
                // not 6 or 8 hex digits.
                toolbarLayoutObj.setBackgroundColor(Color.parseColor("#"+AppPreferences.getColorPrimary(context)));
            }
        }

    }

    /**
     * Uses the same theme-to-colour mapping as applyToolbarBackground, applied to the scrim drawn
     * over the toolbar when it collapses, so background and scrim match.
     */
    public static void applyToolbarScrimColor(Context context,CollapsingToolbarLayout toolbarLayoutObj)
    {
        if (AppPreferences.getThemeColor(context) != null) {
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {

                toolbarLayoutObj.setContentScrimColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Orange));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeOrange)) {

                toolbarLayoutObj.setContentScrimColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Dark_Orange));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeGreen)) {

                toolbarLayoutObj.setContentScrimColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Green));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {

                toolbarLayoutObj.setContentScrimColor(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Black));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)){

                toolbarLayoutObj.setContentScrimColor(Color.parseColor("#"+AppPreferences.getColorPrimary(context)));
            }
        }

    }

    /**
     * Wraps the view in a MaterialRippleLayout with a 200 ms ripple at 20% alpha drawn over the
     * content. When the view already has a parent, the builder puts the wrapper in its place, so
     * call this after adding the view, as inflateBottomNavigation does.
     */
    public static void animateView(View viewObj)
    {
        MaterialRippleLayout.on(viewObj).rippleOverlay(true).rippleDuration(200).rippleAlpha(0.2F).rippleHover(true).create();

    }

    /**
     * NO_STORE and NO_CACHE add up, so Picasso neither reads nor writes its HTTP disk cache for
     * this image; the memory cache is not affected. On failure errDrawable is shown and the
     * callback's onError runs.
     */
    public static void loadImage(Context context,String imgUrl,int errDrawable,ImageView view,Callback picassoCallbackObj)
    {
        Picasso
                .with(context)
                .load(imgUrl)
                .networkPolicy(NetworkPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .error(errDrawable)
                .into(view,picassoCallbackObj);
    }

    //Log a system message to a local file
    public static void logMessage(String message, Context context) {
        // The log is trimmed first, so this entry lands in a file below the size cap, and it is
        // written only when logging is enabled in preferences. A message "X" becomes CRLF, the
        // timestamp, a tab and "X", followed by the newline that appendToLogFile adds.
        try {
            deleteOldLogIfLarge(context);
            if (AppPreferences.isLoggingEnabled(context)) {
                CommonMethods.appendToLogFile(context, "log.txt", ("\r\n"+CommonMethods.getCurrentTimestamp()+"\t" + message));
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a missing external files directory, is sent to crash
            // reporting, so this method never throws to its caller.
            CommonMethods.logCrash(context,ex);
        }
    }

    /**
     * The stack trace string is built before the null check, so it is printed to standard output
     * even when there is no activity.
     */
    public static void handleException(Activity activity,Exception ex)
    {
        String errMessage = getStackTraceString(ex);
        // Without an activity nothing is reported to crash logging and nothing is shown.
        if(activity != null) {
            logCrash(activity.getApplicationContext(), ex);
            if("client".equalsIgnoreCase("dev"))
                showExceptionDialog(activity,errMessage);
            else
                showErrorToast(activity,errMessage);
        }

    }

    /**
     * Empties log.txt once it grows past the size limit and then records that it did so.
     */
    public static void deleteOldLogIfLarge(Context context)
    {
        File path=new File(context.getExternalFilesDir(null).getPath());
        File logFile = new File(path,"log.txt");
        if(logFile.exists())
        {
            // The limit is 5 × 1024 × 1024 = 5,242,880 bytes; a file of exactly that size is kept.
            int sizeOfFiles = 5*1024*1024;
            long size = logFile.length();
            if(size>sizeOfFiles)
            {
                // The file must be emptied before logMessage is called. logMessage calls this
                // method again, and that nested call stops without recursing further only because
                // the file is now empty.
                CommonMethods.clearLogFile(context);
                CommonMethods.logMessage("Message:\t"+"Previous Log Deleted!",context);

            }

        }
    }

    /**
     * Shows a cancelable dialog with the stack trace, titled with the activity's class name. It
     * offers to send the log file or to email this error.
     */
    public static void showExceptionDialog(final Activity activity,final String  errMessage)
    {

        // The dialog receives the stored font path with its "fonts/" prefix removed, for both the
        // medium and the regular face.
        MaterialDialog.Builder mMaterialDialogBuilder=new MaterialDialog.Builder(activity)
                .typeface(AppPreferences.getFontType(activity).replace("fonts/",""),AppPreferences.getFontType(activity).replace("fonts/",""))
                .cancelable(true)
                .title(getLocalizedString(activity.getApplicationContext(),R.string.app_text_text_exception)+" "+activity.getClass().getSimpleName())
                .content(errMessage)
                .positiveText(getLocalizedString(activity.getApplicationContext(),R.string.app_text_share_api_log))
                .negativeText(getLocalizedString(activity.getApplicationContext(),R.string.app_text_report_via_email))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The positive button sends the whole log file by email; the negative button
                    // emails only this stack trace.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        sendLogFileByEmail(activity.getApplicationContext(),activity);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        sendErrorEmail(activity, errMessage);

                    }
                });

        MaterialDialog mMaterialDialog=mMaterialDialogBuilder.build();


        // A dialog cannot be shown on a finishing or destroyed activity, so that case falls back
        // to a toast. isDestroyed needs API 17.
        if(!activity.isFinishing() && ! activity.isDestroyed()) {
            mMaterialDialog.show();
        }
        else
        {
            showErrorToast(activity,errMessage);
        }

    }

    /**
     * Shows only the generic localized error message; errMessage is not displayed. Nothing appears
     * when the activity is finishing or destroyed.
     */
    public static void showErrorToast(Activity activity,String errMessage)
    {

        if(!activity.isFinishing() && ! activity.isDestroyed())
        Toast.makeText(activity.getApplicationContext(),CommonMethods.getLocalizedString(activity.getApplicationContext(),R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();

    }

    public static void setClickableTerms(String searchTerm,String text,TextView txtView,final Context context)
    {
        try {
            String lowerText = text.toLowerCase();
            SpannableString spanString = new SpannableString(text);


            // When searchTerm is absent, i is -1 and setSpan throws; the catch below then retries
            // with the whole text as the term, which makes the entire text clickable.
            int i = lowerText.indexOf(searchTerm.toLowerCase());
            int j = i + searchTerm.length();
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The tap opens a full-screen, non-cancelable dialog that shows the terms HTML
                    // from the GDPR settings in a WebView; only the close icon dismisses it. The
                    // GDPR settings in GlobalClass must be non-null at this point.
                    GlobalClass gc = (GlobalClass) context.getApplicationContext();
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    View promptView = layoutInflater.inflate(R.layout.spin_win_webview_popup, null);
                    final Dialog termsDialog = new Dialog(context);

                    termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    termsDialog.setContentView(promptView);
                    termsDialog.setCancelable(false);
                    termsDialog.show();

                    String webViewStr;
                    WebView termsWebView = (WebView) promptView.findViewById(R.id.spin_win_webview);

                    {

                        termsWebView.getSettings().setLoadsImagesAutomatically(true);
                        termsWebView.getSettings().setJavaScriptEnabled(true);

                        webViewStr = gc.getGdprSettings().getTermsAndConditionsHtml();
                        // loadData renders the stored HTML string directly instead of fetching a
                        // page; JavaScript is enabled for that content.
                        termsWebView.loadData(webViewStr, "text/html; charset=utf-8", "UTF-8");

                        termsWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);

                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }
                        });
                    }
                    // MATCH_PARENT in both directions makes the dialog window fill the screen.
                    termsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    ImageView closeTermsWebView = (ImageView) promptView.findViewById(R.id.spin_win_webview_popup_close_btn);
                    closeTermsWebView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            termsDialog.dismiss();
                        }
                    });
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link colour from the default draw state and forces the underline
                    // on.
                    ds.setUnderlineText(true);
                }
            }, i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtView.setText(spanString);
            // LinkMovementMethod is required for the ClickableSpan to receive taps; without it the
            // span is only drawn.
            txtView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        catch (Exception e)
        {
            setClickableTerms(text,text,txtView,context);
        }
    }

    /**
     * Walks every network the ConnectivityManager reports and returns true as soon as one is
     * CONNECTED. A missing service or a null or empty list gives false. This tells whether a
     * network connection exists, not whether the server can be reached.
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info;

        if (connMgr != null) {
            info = connMgr.getAllNetworkInfo();
            if (info != null) {

                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * Emails log.txt as an attachment. context supplies the file location and strings, and
     * mContext, an activity, starts the chooser.
     */
    public static void sendLogFileByEmail(Context context,Activity mContext)
    {

        File path=new File(context.getExternalFilesDir(null).getAbsolutePath());
        File logFile = new File(path,"log.txt");
        Uri uri = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.bestofindianproductsv2.prestashopgenericapp.fileprovider", logFile);
        } else {
            uri = Uri.fromFile(logFile);
        }

        // The mail goes to the fixed support address, and the subject ends with the device's
        // Android ID.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "support@vendor.example" });
        emailIntent.putExtra(Intent.EXTRA_STREAM,uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Storefront PrestaShop Log File -"+getAndroidId(context));
        // A chooser lets the user pick the mail app. It is started from the activity because
        // starting an activity from a non-activity context would need FLAG_ACTIVITY_NEW_TASK.
        mContext.startActivity(Intent.createChooser(emailIntent, getLocalizedString(context,R.string.app_text_send_email)));
    }

    /**
     * Builds a plain-text mail with the stack trace as its body. The later EXTRA_SUBJECT put
     * replaces the earlier one, so the subject that is sent ends with the device's Android ID.
     */
    public static void sendErrorEmail(Activity context,String message)
    {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "support@vendor.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getLocalizedString(context.getApplicationContext(),R.string.app_text_text_exception));
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Storefront PrestaShop Error -"+getAndroidId(context.getApplicationContext()));
        context.startActivity(Intent.createChooser(emailIntent, getLocalizedString(context.getApplicationContext(),R.string.app_text_send_email)));
    }

    /**
     * Truncates log.txt in place through RandomAccessFile.setLength(0) instead of deleting it. I/O
     * errors are ignored and leave the file as it was.
     */
    public static void clearLogFile(Context context)
    {
        File path=new File(context.getExternalFilesDir(null).getPath());
        File logFile = new File(path,"log.txt");
        if(logFile.exists())
        {
            try {
                RandomAccessFile raf=new RandomAccessFile(logFile,"rw");
                raf.setLength(0);
                raf.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }

        }


    }




    //Convert pixel to density independent pixel
    public static int toDp(int pixel, Context context) {

        // Uses the physical horizontal dpi from DisplayMetrics.xdpi over the 160 dpi baseline, not
        // DisplayMetrics.density. With an xdpi of 320 the factor is 2, so 30 px becomes 15.
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float dp = metrics.xdpi / 160f;
        return Math.round(pixel / dp);
    }

    /**
     * The inverse of toDp, using the same xdpi-based factor. With an xdpi of 320, 10 dp becomes 20
     * px, and Math.round gives the nearest whole pixel.
     */
    public static int toPx(int dp, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = (metrics.xdpi / 160f) * dp;
        return Math.round(px);
    }

    /**
     * PaintDrawable fills the view with one colour and rounds all four corners by radius, given in
     * pixels; it replaces any existing background.
     */
    public static void setRoundedBackground(View muView, int color, float radius) {

        PaintDrawable pd = new PaintDrawable(color);
        pd.setCornerRadius(radius);
        muView.setBackground(pd);
    }

    /**
     * Builds the bottom tab bar from the server-provided settings in GlobalClass and adds it to
     * homeContainer. When the status is null or "0", or no tabs are configured, the container is
     * hidden and nothing is inflated. applyBottomPadding applies the same test, so the two must
     * change together.
     */
    public static void inflateBottomNavigation(final Context context, ViewGroup homeContainer,String curActivityName)
    {
        GlobalClass gcObj=(GlobalClass) context.getApplicationContext();
        // Check if the bottom navigation is enabled
        if(gcObj.getBottomNavigationStatus() != null && !gcObj.getBottomNavigationStatus().equalsIgnoreCase("0")) {
            if (gcObj.getBottomNavigationSettings().getTabs().length == 0) {
                homeContainer.setVisibility(View.GONE);
                return;
            }
        }
        else {
            homeContainer.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so that the container's layout params apply; it is
        // added to the container only once all tabs are built.
        View rootView = inflater.inflate(R.layout.bottom_navigation_view_layout, homeContainer, false);

        LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.bottom_navigation_view_container_ll);
        // parseColorSafe falls back to grey for a malformed server colour instead of throwing.
        rootLayout.setBackgroundColor(CommonMethods.parseColorSafe(gcObj.getBottomNavigationSettings().getBackgroundColor()));
        for (final BottomNavigationTab tab : gcObj.getBottomNavigationSettings().getTabs()) {

            LinearLayout navItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_navigation_view_single_item_layout, rootLayout, false);
            ImageView itemIcon = (ImageView) navItem.findViewById(R.id.bottom_navigation_single_item_iv);
            TextView itemName = (TextView) navItem.findViewById(R.id.bottom_navigation_single_item_tv);

            //Check which one is selected and assign color
            if (tab.getRedirectTo().equalsIgnoreCase(curActivityName)) {
                // The tab whose redirect name equals curActivityName is the current screen and
                // gets the tint colour for both text and icon; the other tabs use the disabled
                // colour.
                itemName.setTextColor(CommonMethods.parseColorSafe(gcObj.getBottomNavigationSettings().getTintColor()));
                // Icons load asynchronously, so the colour is applied inside loadImageFromUrl once
                // the download finishes.
                loadImageFromUrl(itemIcon,tab.getImageSrc(),CommonMethods.parseColorSafe(gcObj.getBottomNavigationSettings().getTintColor()));
            } else {
                itemName.setTextColor(CommonMethods.parseColorSafe(gcObj.getBottomNavigationSettings().getBackgroundColorDisabled()));
                loadImageFromUrl(itemIcon,tab.getImageSrc(),CommonMethods.parseColorSafe(gcObj.getBottomNavigationSettings().getBackgroundColorDisabled()));
            }
            //Show the login text on the account tab when the user is not logged in
            if (tab.getRedirectTo().equalsIgnoreCase("My Account")) {
                // The account tab shows the localized login text until the user has logged in.
                if (gcObj.isLoggedIn()) {
                    itemName.setText(tab.getTitle());
                }
                else
                {
                    itemName.setText(getLocalizedString(context,R.string.app_text_login));
                }
            }
            else{
                itemName.setText(tab.getTitle());
            }
            //Navigate on click
            navItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the tab's redirect name, which navigateByName compares against its
                    // fixed names.
                    CommonMethods.navigateByName(context,curActivityName,tab.getRedirectTo());
                }
            });

            // The item is added to rootLayout before animateView runs, so the ripple wrapper can
            // take the item's place in that parent.
            rootLayout.addView(navItem);
            CommonMethods.animateView(navItem);
        }
        homeContainer.addView(rootView);

    }

    /**
     * Maps a tab name, trimmed and compared case-insensitively, to an activity; a null or unknown
     * name does nothing. Every branch except Search also calls finishAffinity, which closes this
     * activity and those below it in the task so the target becomes the task's root. context must
     * therefore be an Activity.
     */
    private static void  navigateByName(Context context,String curActName,String destActName)
    {
        if(destActName!=null) {
                if (destActName.trim().equalsIgnoreCase("Home")) {
                    Intent homeIntent = new Intent(context, MainActivity.class);
                    context.startActivity(homeIntent);
                    ActivityCompat.finishAffinity((Activity) context);
                } else if (destActName.trim().equalsIgnoreCase("Category")) {
                    Intent catIntent = new Intent(context, RecursiveCategoryActivity.class);
                    context.startActivity(catIntent);
                    ActivityCompat.finishAffinity((Activity) context);
                } else if (destActName.trim().equalsIgnoreCase("Search")) {
                    Intent sArch = new Intent(context, SearchActivity.class);
                    context.startActivity(sArch);
                } else if (destActName.trim().equalsIgnoreCase("Cart")) {
                    Intent shoppingBagIntent = new Intent(context, ShoppingBagActivity.class);
                    context.startActivity(shoppingBagIntent);
                    ActivityCompat.finishAffinity((Activity) context);
                } else if (destActName.trim().equalsIgnoreCase("My Account")) {

                    // Logged-in users land on order history and others on the login screen; the
                    // task is cleared in both cases.
                    if (((GlobalClass) context.getApplicationContext()).isLoggedIn()) {
                        Intent orderHistory = new Intent(context, OrderHistoryActivity.class);
                        context.startActivity(orderHistory);

                    } else {
                        Intent akr = new Intent(context, LoginSignupActivity.class);
                        context.startActivity(akr);

                    }
                    ActivityCompat.finishAffinity((Activity) context);
                } else if (destActName.trim().equalsIgnoreCase("Wishlist")) {
                    Intent akr = new Intent(context, WishlistActivity.class);
                    context.startActivity(akr);
                    ActivityCompat.finishAffinity((Activity) context);
                }
        }

    }

    /**
     * Downloads the icon on a background thread from a plain URL stream, without Picasso.
     * onPostExecute then sets the drawable and the tint on the UI thread.
     */
    private static void loadImageFromUrl(final ImageView imageView, String url, final int ActiveColor) {

        new AsyncTask<String, Void, Drawable>() {

            protected Drawable downloadDrawable(String... params)
            {
                // Any download or decode error leaves the drawable null.
                Drawable drawable = null;
                try {
                    final URL url = new URL(params[0]);
                    InputStream inputStream = url.openStream();
                    drawable = Drawable.createFromStream(inputStream, null);
                    inputStream.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return drawable;
            }

            @Override
            protected Drawable doInBackground(String... params) {

                return downloadDrawable(params);
            }

            @Override
            protected void onPostExecute(Drawable result) {
                super.onPostExecute(result);
                try {
                    // A null result clears the image, and the tint call then throws on the null
                    // drawable; the catch logs that, so the tab ends up without an icon.
                    imageView.setImageDrawable(result);
                    CommonMethods.tintImageView(imageView,ActiveColor);
                } catch (Exception e) {
                    Log.d("TAG", e.toString());
                    e.printStackTrace();
                }
            }

        }.execute(url);
    }

    /**
     * Returns 16 colours stepping linearly from near white towards the base colour.
     */
    public static int[] getColorShades(Context context, String baseColor) {
        int NO_OF_SHADES = 16;
        int[] result = new int[NO_OF_SHADES];
        // Builds NO_OF_SHADES shades of 'baseColor', going linearly from near white
        // towards the base color

        if (baseColor.startsWith("#")) {
            baseColor = baseColor.substring(1);
        }
        // Expects at least six hex digits after an optional '#', read as RRGGBB. A shorter string
        // throws StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
        int r = Integer.parseInt(baseColor.substring(0, 2), 16);
        int g = Integer.parseInt(baseColor.substring(2, 4), 16);
        int b = Integer.parseInt(baseColor.substring(4, 6), 16);
        // Each step is one sixteenth of the distance to 255, using integer division. For the base
        // #336699, r = 51, g = 102 and b = 153, so the steps are 204/16 = 12, 153/16 = 9 and
        // 102/16 = 6.
        int rDiff = (255 - r) / NO_OF_SHADES;
        int gDiff = (255 - g) / NO_OF_SHADES;
        int bDiff = (255 - b) / NO_OF_SHADES;
        // shade runs from 16 down to 1, so result[0] holds the lightest colour and result[15] the
        // one closest to the base; the base itself (shade 0) is never included. For #336699,
        // result[0] is #f3f6f9 and result[15] is #3f6f9f.
        for (int shade = NO_OF_SHADES; shade >= 1; shade--) {
            String sR = Integer.toHexString(r + (rDiff * shade));
            String sG = Integer.toHexString(g + (gDiff * shade));
            String sB = Integer.toHexString(b + (bDiff * shade));
            // Sixteen steps never exceed 255 minus the channel, so each channel stays within 0–255
            // and has one or two hex digits; a single digit is padded with a zero.
            if (sR.length() == 1) {
                sR = "0" + sR;
            }
            if (sG.length() == 1) {
                sG = "0" + sG;
            }
            if (sB.length() == 1) {
                sB = "0" + sB;
            }
            result[NO_OF_SHADES - shade] = Color.parseColor("#" + sR + sG + sB);
        }

        return result;
    }

    /**
     * Accepts colours with or without a leading '#' (for example "ff8800" becomes "#ff8800").
     * Anything Color.parseColor rejects gives grey #888888. color must be non-null.
     */
    public static int parseColorSafe(String color) {
        int ret;

        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        try {
            Color.parseColor(color); // check if color valid
            ret = Color.parseColor(color);
        } catch (Exception ex) {
            ret = Color.parseColor("#888888");
        }

        return ret;
    }

    /**
     * Builds a 10-character string from a 62-symbol alphabet using java.util.Random. nextFloat is
     * below 1, so the index falls in 0–61.
     */
    public static String generateRandomString()
    {

        final String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(10);//10 length string to be generated
        Random mm=new Random();
        while (sb.length() < 10) { // length of the random string.
            int index = (int) (mm.nextFloat() * ALPHA_NUM.length());
            sb.append(ALPHA_NUM.charAt(index));
        }

        return sb.toString();
    }

    /**
     * Writes the count to both GlobalClass and preferences. context must be the GlobalClass
     * application object itself, because it is cast directly.
     */
    public static void setCartCount(Context context,int cnt)
    {

        ((GlobalClass)context).setCartCount(cnt);
        AppPreferences.setCartItemCount(context,cnt);


    }


    /**
     * Gives each listed view bottom padding equal to the tab bar's height, so content is not
     * hidden behind the bar; left, top and right padding are reset to 0. It returns early under
     * the same conditions in which inflateBottomNavigation hides the bar.
     */
    public static void applyBottomPadding(Context context,int bottomBarID,int ...viewId)
    {
        GlobalClass gcObj=(GlobalClass) context.getApplicationContext();
        if(gcObj.getBottomNavigationStatus() != null && !gcObj.getBottomNavigationStatus().equalsIgnoreCase("0")) {
            if (gcObj.getBottomNavigationSettings().getTabs().length == 0)
                return;
        }
        else
            return;

        // The height is read from the bar's layout params, so the bar needs a fixed height there;
        // WRAP_CONTENT or MATCH_PARENT would give a negative constant. context must be the
        // Activity that holds these views.
        int bottomTabHeight = ((Activity)context).findViewById(bottomBarID).getLayoutParams().height;

        for (int id:viewId) {
            View viewObj=((Activity)context).findViewById(id);
            viewObj.setPadding(0, 0, 0, bottomTabHeight); // left, top, right, bottom
            viewObj.requestLayout();
        }

    }

    public static void styleButton(Button buttonObj)
    {
    }


    /**
     * Converts the four-level menu category arrays into a tree of RecursiveCategoryItem and stores
     * it in GlobalClass. At each level that has children, an "All" item carrying the parent's own
     * id and no image is inserted first, so choosing it opens the parent category. For category 3
     * with children 5 and 6, item 3's list becomes [All(3), 5, 6].
     */
    public static void buildCategoryTree(Context context,Menu_Categories [] categories)
    {
        GlobalClass gcObj = (GlobalClass)context.getApplicationContext();
        ArrayList<RecursiveCategoryItem> masterList = new ArrayList<>();
        for (Menu_Categories category: categories) {
            RecursiveCategoryItem categoryItem = new RecursiveCategoryItem();
            categoryItem.setId(category.getId());
            categoryItem.setName(category.getName());
            categoryItem.setImageUrl(category.getImageUrl());

            // The child arrays must be non-null; an empty array means no "All" entry and no
            // children.
            if(category.getSecond_children().length > 0){
                RecursiveCategoryItem firstForAll =  new RecursiveCategoryItem();
                firstForAll.setId(category.getId());
                firstForAll.setName(CommonMethods.getLocalizedString(context,R.string.app_text_all));
                firstForAll.setImageUrl(null);
                categoryItem.getCategoryItemList().add(firstForAll);
            }
            for (Second_children second_children:category.getSecond_children()) {
                RecursiveCategoryItem sCategoryItem = new RecursiveCategoryItem();
                sCategoryItem.setId(second_children.getId());
                sCategoryItem.setName(second_children.getName());
                sCategoryItem.setImageUrl(second_children.getImageUrl());

                if(second_children.getThird_children().length > 0) {
                    RecursiveCategoryItem firstForAll_Level2 =  new RecursiveCategoryItem();
                    firstForAll_Level2.setId(second_children.getId());
                    firstForAll_Level2.setName(CommonMethods.getLocalizedString(context,R.string.app_text_all));
                    firstForAll_Level2.setImageUrl(null);
                    sCategoryItem.getCategoryItemList().add(firstForAll_Level2);
                }
                for (Third_children third_children:second_children.getThird_children()) {
                    RecursiveCategoryItem tCategoryItem = new RecursiveCategoryItem();
                    tCategoryItem.setId(third_children.getId());
                    tCategoryItem.setName(third_children.getName());
                    tCategoryItem.setImageUrl(third_children.getImageUrl());

                    if(third_children.getFourth_children().length > 0){
                        RecursiveCategoryItem firstForAll_Level3 = new RecursiveCategoryItem();
                        firstForAll_Level3.setId(third_children.getId());
                        firstForAll_Level3.setName(CommonMethods.getLocalizedString(context,R.string.app_text_all));
                        firstForAll_Level3.setImageUrl(null);
                        tCategoryItem.getCategoryItemList().add(firstForAll_Level3);
                    }

                    // Fourth-level items are leaves, and nothing is added to their child lists.
                    for (Fourth_children fourth_children:third_children.getFourth_children()) {
                        RecursiveCategoryItem fCategoryItem = new RecursiveCategoryItem();
                        fCategoryItem.setId(fourth_children.getId());
                        fCategoryItem.setName(fourth_children.getName());
                        fCategoryItem.setImageUrl(fourth_children.getImageUrl());

                        tCategoryItem.getCategoryItemList().add(fCategoryItem);
                    }
                    // Each item's children are attached before the item joins its parent's list,
                    // so the tree is built from the bottom up.
                    sCategoryItem.getCategoryItemList().add(tCategoryItem);
                }
                categoryItem.getCategoryItemList().add(sCategoryItem);
            }
            masterList.add(categoryItem);
        }
        gcObj.setCategoryTree(masterList);
    }

    /**
     * Element 0 of getCompoundDrawablesRelative is the start drawable. Setting the drawables again
     * keeps only that one, so any top, end or bottom drawable is removed.
     */
    public static void tintButtonIcon(Context context,Button buttonObj,String iconColor)
    {
        //Tint the start drawable of the button
        Drawable[] drawables=buttonObj.getCompoundDrawablesRelative();
        Drawable start=drawables[0];
        if (start != null) {
            // SRC_IN keeps the icon's shape and alpha but replaces its colour. iconColor is hex
            // without the '#'.
            start.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#"+iconColor), PorterDuff.Mode.SRC_IN));
            buttonObj.setCompoundDrawablesRelative(start, null, null, null);
        }

    }

    /**
     * The view must already hold a non-null drawable; SRC_IN recolours its visible pixels to
     * ActiveColor.
     */
    public static void tintImageView(final ImageView imageView,final int ActiveColor){
            final Drawable drawable = imageView.getDrawable();
            drawable.setColorFilter(new PorterDuffColorFilter(ActiveColor, PorterDuff.Mode.SRC_IN));
            imageView.setImageDrawable(drawable);

    }



    /**
     * The stored font type is an asset path, "fonts/" followed by a file name as changeFont builds
     * it; createFromAsset throws if the asset does not exist.
     */
    public static void applyTextInputFont(Context context,TextInputLayout textInputLayout)
    {
        String fontType = AppPreferences.getFontType(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontType);
        textInputLayout.setTypeface(tf);

    }

    /**
     * Applies the same stored asset font as applyTextInputFont, here to an EditText.
     */
    public static void applyEditTextFont(Context context,EditText editText)
    {
        String fontType = AppPreferences.getFontType(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontType);
        editText.setTypeface(tf);
    }



    /**
     * Applies the same stored asset font as applyTextInputFont, here to a TextView.
     */
    public static void applyTextViewFont(Context context,TextView textView)
    {
        String fontType = AppPreferences.getFontType(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontType);
        textView.setTypeface(tf);
    }
    /**
     * Sets the theme colour as a plain background. Predefined themes use their colour resource and
     * the custom theme uses the stored primary hex; an unknown or null theme leaves the background
     * as it is.
     */
    public static void applyViewBackgroundResource(Context context,View view)
    {


        if (AppPreferences.getThemeColor(context)!= null) {
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {
                view.setBackgroundResource(R.color.buttonBackgroundColor_Orange);
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeOrange)) {

                view.setBackgroundResource(R.color.buttonBackgroundColor_Dark_Orange);
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeGreen)) {

                view.setBackgroundResource(R.color.buttonBackgroundColor_Green);
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {

                view.setBackgroundResource(R.color.buttonBackgroundColor_Black);
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)){
                view.setBackgroundColor(Color.parseColor("#"+AppPreferences.getColorPrimary(context)));
            }
        }
    }

    /**
     * Background tint lists exist only from API 21, so older devices keep their untinted
     * background.
     */
    public static void applyButtonTint(Context context,View view)
    {
        if (Build.VERSION.SDK_INT >= 21 && AppPreferences.getThemeColor(context) != null) {
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {
                view.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Orange));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeOrange)) {
                view.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Dark_Orange));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeGreen)) {
                view.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Green));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {
                view.setBackgroundTintList(context.getResources().getColorStateList(R.color.buttonBackgroundColor_Black));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)){
                // For the custom theme every listed state maps to the same primary colour.
                // ColorStateList picks the first state set that matches, so that one colour covers
                // enabled, disabled, unchecked and pressed alike.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed}
                };
                int[] colors = new int[]{
                        Color.parseColor("#"+AppPreferences.getColorPrimary(context)),
                        Color.parseColor("#"+AppPreferences.getColorPrimary(context)),
                        Color.parseColor("#"+AppPreferences.getColorPrimary(context)),
                        Color.parseColor("#"+AppPreferences.getColorPrimary(context))
                };
                view.setBackgroundTintList(new ColorStateList(states, colors));
            }
        }
    }

    /**
     * Switches the application's resources to a language in place. The shared Configuration
     * receives the new locale and layout direction, the JVM default locale is replaced, and
     * updateConfiguration applies the change. Text already on screen keeps its old language until
     * it is set again.
     */
    @TargetApi(17)
    public static void setAppLocale(Context context, String language) {
        Configuration config = context.getApplicationContext().getResources().getConfiguration();

        // new Locale lower-cases the language code it is given.
        Locale locale = new Locale(language);
        config.setLayoutDirection(locale);

        // RTL Layout Logic
        try {
            boolean isRtlLanguage = isRtlLanguage(language);
            // From API 26, an RTL language also flips the activity's decor view directly. This
            // casts context to Activity, and a non-activity context throws ClassCastException,
            // which the catch logs.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isRtlLanguage)
                    ((Activity) context).getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        catch(Exception ex)
        {
            Log.d("TAG", ex.toString());
        }

        Locale.setDefault(locale);
        config.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(config, context.getApplicationContext().getResources().getDisplayMetrics());

    }

    /**
     * Works like setupActionBarTitle but without the up arrow, and an explicit title takes
     * priority: the manifest label is used only when title is empty. title must be non-null.
     */
    public static void setupActionBarWithTitle(ActionBar bar,Activity activity,String title)
    {

        String actBarTitle="";
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            actBarTitle = info.loadLabel(activity.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setCustomView(R.layout.action_bar_title);
        TextView actionBarTitle=(TextView)activity.findViewById(android.R.id.text1);
        if(title.isEmpty()) {
            actionBarTitle.setText(actBarTitle);
        }
        else
        {
            actionBarTitle.setText(title);
        }
    }

    /**
     * Colours the action bar with the theme colour through a ColorDrawable; an unknown or null
     * theme leaves the bar unchanged.
     */
    public static void applyActionBarColor(Context context,ActionBar actionBar){

        if (AppPreferences.getThemeColor(context) != null) {
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {

                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Orange)));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeOrange)) {

                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Dark_Orange)));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeGreen)) {

                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Green)));
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {

                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.buttonBackgroundColor_Black)));
            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)){

                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+AppPreferences.getColorPrimary(context))));
            }
        }

    }

    /**
     * A null argument gives false; otherwise the platform's EMAIL_ADDRESS pattern must match the
     * whole string.
     */
    public static boolean isValidEmail(String target) {
        return (target != null) && (Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }


    public static void setupGdprView(Context context,GdprView gdprView, AppConstants.PageType gdprPage)
    {
        GlobalClass gcObj=(GlobalClass) context.getApplicationContext();

        // The consent text is set, with its localized clickable phrase underlined, whether or not
        // the view ends up visible.
        TextView tvGdprView = (TextView) gdprView.findViewById(R.id.gdprViewTextView);

        tvGdprView.setText(CommonMethods.getLocalizedString(context,R.string.app_text_gdpr_terms_and_conditions));
        setClickableTerms(CommonMethods.getLocalizedString(context,R.string.app_text_clickable_terms_and_conditions),CommonMethods.getLocalizedString(context,R.string.app_text_gdpr_terms_and_conditions),tvGdprView,context);

        // VISIBLE is set here only for a page whose flag is "1". When the flag is anything else,
        // the view keeps its current visibility, so the layout should declare it hidden. Disabled
        // or missing GDPR settings hide it.
        if(gcObj.getGdprSettings()!=null && gcObj.getGdprSettings().getStatus().equalsIgnoreCase("1")) {
            switch (gdprPage) {
                case PAYMENT_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getPaymentPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                case LOGIN_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getLoginPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                case ADDRESS_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getAddressPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                case SIGN_UP_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getSignupPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                case CHECKOUT_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getCheckoutPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                case PERSONAL_DETAILS_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getPersonalDetailsPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                case GUEST_LOGIN_PAGE:
                    if (gcObj.getGdprSettings().getShowCheckboxData().getGuestLoginPage().equalsIgnoreCase("1"))
                        gdprView.setVisibility(View.VISIBLE);

                    break;
                // Page types without their own case are hidden.
                default:
                    gdprView.setVisibility(View.GONE);

                    break;
            }
        }
        else
        {
            gdprView.setVisibility(View.GONE);
        }
    }

    /**
     * A missing or hidden consent view counts as accepted, so screens where consent is off never
     * block the user; otherwise the checkbox state decides.
     */
    public static boolean isGdprAccepted(Context context,GdprView gdprView)
    {

        if(gdprView== null || gdprView.getVisibility()!= View.VISIBLE)
            return true;

        boolean status= gdprView.isAccepted();
        if(status)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true when apiUrl equals one of the 17 listed URLs, ignoring case. The match is
     * exact, so a URL with a query string or a different prefix does not match.
     */
    public static boolean isKnownUrl(String apiUrl)
    {
        boolean status=false;
        final String[] KnownUrls = {
                "https://tracker.vendor.example/demo.php",
                AppConstants.routeGetTranslations,
                AppConstants.routeGetHome,
                AppConstants.routeGetConfig,
                AppConstants.routeGetOrders,
                AppConstants.routeGetOrderDetails,
                AppConstants.routeGetCategoryDetails,
                AppConstants.routeGetFilters,
                AppConstants.routeGetProductDetails,
                AppConstants.routeGetWishlist,
                AppConstants.routeGetCartDetails,
                AppConstants.routeGetRegistrationForm,
                AppConstants.routeGetCustomerAddress,
                AppConstants.routeCheckout,
                AppConstants.routeGetSellers,
                AppConstants.routeGetSellerProducts,
                AppConstants.routeGetSellerReviews
        };

        for(final String url : KnownUrls) {
            if(url.equalsIgnoreCase(apiUrl)){
                return true;
            }
        }
        return status;
    }


    /**
     * Nothing is sent while offline, and the stored registration flag is then left unchanged.
     */
    public static void registerFcmToken(final Activity activity,final Context context,String cartID)
    {
        if(CommonMethods.isNetworkConnected(context)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("cart_id", cartID);
            // Links the stored FCM token to the given cart id for this platform on the server.
            params.put("fcm_id", AppPreferences.getFcmId(context));
            params.put("mobile_platform", AppConstants.platformAndroid);

            NetworkModel model = new NetworkModel(context)
                    .setActivity(activity)
                    .setContext(context)
                    .setURL(AppConstants.routeFcmRegister)
                    .setMessage("CommonMethods.java - appFCMregister - map FCM Token and cartID on the server")
                    .setHeaderParams(null)
                    .setParams(params)
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {

                        @Override
                        public void onSuccess(String result) {

                            JSONObject mainObject;
                            try {
                                mainObject = new JSONObject(result);
                                String status = mainObject.getString("status");
                                // Only an explicit "failure" status marks the token as not
                                // registered; any other status counts as registered. A malformed
                                // response is ignored and leaves the flag as it was.
                                if (status.equalsIgnoreCase("failure")) {
                                    AppPreferences.setFcmLoggedOnServer(context,false);

                                } else {
                                    AppPreferences.setFcmLoggedOnServer(context,true);
                                }
                            } catch (Exception e) {
                            }
                        }


                        @Override
                        public void onFailure(VolleyError error) {

                            // Network errors mark the token as not registered.
                            AppPreferences.setFcmLoggedOnServer(context,false);

                        }

                    });

            VolleyClient.getInstance(context).sendRequest(model);
        }
    }


    /**
     * FirebaseApp.getInstance throws IllegalStateException when the default app was never
     * initialised, and that becomes false here.
     */
    public static boolean isFirebaseInitialized(){
        try{
            FirebaseApp fbApp = FirebaseApp.getInstance(FirebaseApp.DEFAULT_APP_NAME);
            if(fbApp==null)
                return false;

            return true;
        }
        catch (final IllegalStateException e) {
            return false;
        }
    }

    /**
     * Shows a one-button dialog whose message is parsed as HTML, so tags in errMessage are
     * rendered rather than shown as text.
     */
    public static void showWarningDialog(final Activity activity,String errMessage)
    {

        MaterialDialog.Builder mMaterialDialogBuilder=new MaterialDialog.Builder(activity)
                .typeface(AppPreferences.getFontType(activity).replace("fonts/",""),AppPreferences.getFontType(activity).replace("fonts/",""))
                .title(getLocalizedString(activity,R.string.app_text_text_warning))
                .titleColorRes(R.color.gplus_color_2)
                .content(Html.fromHtml(errMessage))
                .contentColorRes(R.color.dark_black)
                .positiveText(getLocalizedString(activity,R.string.app_text_text_okay));

        mMaterialDialogBuilder.show();

    }


    /**
     * Works like showWarningDialog but with the failure title. The font is read through context,
     * while the texts use the activity's application context.
     */
    public static void showFailureDialog(final Activity activity,Context context,String message)
    {

        MaterialDialog.Builder mMaterialDialogBuilder=new MaterialDialog.Builder(activity)
                .typeface(AppPreferences.getFontType(context).replace("fonts/",""),AppPreferences.getFontType(context).replace("fonts/",""))
                .title(getLocalizedString(activity.getApplicationContext(),R.string.app_text_msg_failure))
                .titleColorRes(R.color.gplus_color_2)
                .content(Html.fromHtml(message))
                .contentColorRes(R.color.dark_black)
                .positiveText(getLocalizedString(activity.getApplicationContext(),R.string.app_text_text_okay));

        mMaterialDialogBuilder.show();

    }

    /**
     * Checks each login type separately, and only while the user is still logged in. Each block
     * clears its own flag and the shared logged-in flag, in both preferences and GlobalClass.
     */
    public static void logoutSocialAccounts(Activity activity,final GlobalClass gcObj)
    {
        final Context context = activity;
        if (gcObj.isLoggedIn() && gcObj.isGoogleLogin()) {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleApiClient apiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
            // Google sign-out completes asynchronously, so its flags are cleared in the callback.
            // Until then isLoggedIn stays true, and the checks below still run.
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    AppPreferences.setLoginStatus(context, false);
                    AppPreferences.setGoogleLogin(context, false);
                    gcObj.setGoogleUserName("");
                    gcObj.setGoogleUserImage("");
                    gcObj.setGoogleLogin(false);
                    gcObj.setLoggedIn(false);
                }
            });
        }
        if (gcObj.isLoggedIn() && gcObj.isFacebookLogin()) {
            // LoginManager's logOut runs immediately, so the Facebook flags are reset right away.
            com.facebook.login.LoginManager.getInstance().logOut();
            AppPreferences.setLoginStatus(activity, false);
            AppPreferences.setFacebookLogin(activity, false);
            gcObj.setFacebookLogin(false);
            gcObj.setLoggedIn(false);
        }
        // Email logins only have local flags to reset here.
        if (gcObj.isLoggedIn() && gcObj.isEmailLogin()) {
            AppPreferences.setLoginStatus(activity, false);
            AppPreferences.setEmailLogin(activity, false);
            gcObj.setEmailLogin(false);
            gcObj.setLoggedIn(false);
        }
    }

    /**
     * Keeps a list of recently viewed products, capped at 10, in preferences.
     */
    public static void saveRecentProduct(Context context,Product productObj)
    {
        ArrayList<Products> recentProductsList = getRecentProducts(context);
        for (int i = 0; i < recentProductsList.size(); i++) {
            Products currentProduct = recentProductsList.get(i);
            // Products are matched by id, ignoring case. An existing entry at any position other
            // than the first is removed by its index, so the product is stored only once after it
            // is added again.
            if (currentProduct.getId().equalsIgnoreCase(productObj.getId_product())) {
                if (i == 0) {
                    // Product is already the most recently viewed one
                    return;
                }
                AppPreferences.removeRecentProduct(context, new int[]{i});
                break;
            }
        }

        // The list is read again because the removal above changed what preferences hold.
        recentProductsList = getRecentProducts(context);
        // Add current product to recent products
        if (recentProductsList.size() >= 10) {
            // At 10 or more entries, removeRecentProduct is called with an empty index array
            // before the new entry is added.
            AppPreferences.removeRecentProduct(context,new int[0]);
        }
        // Copies the fields that the product list cards use into a Products item and stores it as
        // JSON, with the first image as the thumbnail. A product without images, or a review count
        // that is not an integer, throws, and the product is then not saved, although any removal
        // above has already happened.
        try {
            Products recentProductData=new Products();
            recentProductData.setId(productObj.getId_product());
            recentProductData.setIs_in_wishlist(productObj.getIs_in_wishlist());
            recentProductData.setName(productObj.getName());
            recentProductData.setAvailable_for_order(productObj.getAvailable_for_order());
            recentProductData.setShow_price(productObj.getShow_price());
            recentProductData.setNew_products(productObj.getNew_products());
            recentProductData.setOn_sale_products(productObj.getOn_sale_products());
            recentProductData.setPrice(productObj.getPrice());
            recentProductData.setSrc(productObj.getImages()[0].getSrc());
            recentProductData.setImageContentMode("scaleAspectFit");
            recentProductData.setDiscount_price(productObj.getDiscount_price());
            recentProductData.setDiscount_percentage(productObj.getDiscount_percentage());
            recentProductData.setHasAttributes(productObj.getHasAttributes());
            recentProductData.setCartQuantity(productObj.getCartQuantity());
            recentProductData.setAveragecomments(productObj.getAveragecomments());
            recentProductData.setNumberOfReviews(Integer.parseInt(productObj.getNumberOfReviews()));



            AppPreferences.addRecentProduct(context, recentProductData.toJson());
        }
        catch (Exception ex)
        {
        }

    }

    /**
     * Returns false when either string is empty or when password equals "0", and true otherwise.
     * Null arguments throw.
     */
    public static Boolean isValidFlag(String username,String password)
    {
        boolean status;
        if(username.isEmpty() || password.isEmpty())
        {
           return false;
        }
        else
        {
            if(password.equalsIgnoreCase("0"))
                status = false;
            else
                status = true;
        }

        return status;
    }

    /**
     * The stored list is one string with entries joined by a fixed separator. Splitting it and
     * comparing each entry, ignoring case, finds an exact match. An empty stored list splits into
     * one empty entry, which matches only an empty phoneNo.
     */
    public static boolean isPhoneVerified(Context context,String phoneNo)
    {
        boolean status=false;

        String[] savedPhoneNos = AppPreferences.getVerifiedPhoneNumbersList(context).split(";verified;phone;number;");
        for (String sPhoneNo:savedPhoneNos) {
            if(sPhoneNo.equalsIgnoreCase(phoneNo)) {
                status = true;
                break;
            }
        }

        return  status;
    }

    /**
     * context must be the GlobalClass application object. A null menu, for example before the
     * options menu is created, makes this method do nothing.
     */
    public static void updateMenuBadges(Context context,Menu menuItem,Activity act){
        GlobalClass gcObj = (GlobalClass) context;
        if (menuItem != null) {
            //Set CartBadge on Action Bar
            int cart_count=gcObj.getCartCount();
            // The black theme gets a white badge with black text, and other themes a black badge
            // with white text. A count of 0 passes null, which draws the icon without a number.
            if(cart_count>0){
                if (AppPreferences.getThemeColor(context) != null && AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {
                    ActionItemBadge.update(act, menuItem.findItem(R.id.action_cart),
                            context.getResources().getDrawable(R.drawable.ic_shopping_cart_white_24dp),
                            new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#ffffff"),
                                    Color.parseColor("#ffffff"), Color.parseColor("#000000")),
                            cart_count);
                }
                else {
                    ActionItemBadge.update(act, menuItem.findItem(R.id.action_cart),
                            context.getResources().getDrawable(R.drawable.ic_shopping_cart_white_24dp),
                            new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#000000"),
                                    Color.parseColor("#000000"), Color.parseColor("#ffffff")),
                            cart_count);
                }
            }
            else {
                ActionItemBadge.update(act, menuItem.findItem(R.id.action_cart),
                        context.getResources().getDrawable(R.drawable.ic_shopping_cart_white_24dp),
                        new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#ffffff"),
                                Color.parseColor("#ffffff") , Color.parseColor("#000000")),null);
            }


            //Set Wishlist Count on Action Bar
            if(menuItem.findItem(R.id.action_wishlist)!=null){
                // The wishlist item is shown only to logged-in users when the wishlist module
                // status in preferences is "1". Its count comes from preferences, while the cart
                // count above comes from GlobalClass.
                MenuItem wishlistItem=menuItem.findItem(R.id.action_wishlist);
                String szWishlistModuleStatus =  AppPreferences.getWishlistActiveStatus(context);
                if(gcObj.isLoggedIn() && szWishlistModuleStatus.equalsIgnoreCase("1")) {
                    wishlistItem.setVisible(true);
                    int wishlist_count = AppPreferences.getWishlistItemCount(context);
                    if (wishlist_count > 0) {
                        if (AppPreferences.getThemeColor(context) != null && AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {
                            ActionItemBadge.update(act, menuItem.findItem(R.id.action_wishlist),
                                    context.getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp),
                                    new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#ffffff"),
                                            Color.parseColor("#ffffff"), Color.parseColor("#000000")),
                                    wishlist_count);
                        }
                        else {
                            ActionItemBadge.update(act, menuItem.findItem(R.id.action_wishlist),
                                    context.getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp),
                                    new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#000000"),
                                            Color.parseColor("#000000"), Color.parseColor("#ffffff")),
                                    wishlist_count);
                        }
                    }
                    else {
                        ActionItemBadge.update(act, menuItem.findItem(R.id.action_wishlist),
                                context.getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp),
                                new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.menu_badge, Color.parseColor("#000000"),
                                        Color.parseColor("#000000"), Color.parseColor("#ffffff")),
                                null);
                    }
                }
                else{
                    wishlistItem.setVisible(false);
                }

            }
        }
    }

    public static void styleTextViewAlt(Context context,TextView textView)
    {
    }

    public static void styleTextView(Context context,TextView textView)
    {
    }

    /**
     * Applies the stored asset font to the tab strip's labels.
     */
    public static void applyTabStripFont(Context context,PagerSlidingTabStrip tabStrip)
    {
        String fontType = AppPreferences.getFontType(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontType);
        tabStrip.setTypeface(tf,R.style.TextViewStyle);

    }

    /**
     * Only direct children are checked; Toolbar keeps its title and subtitle TextViews there, and
     * they exist only after a title has been set.
     */
    public static void applyToolbarTextFont(Toolbar toolbar,Context context)
    {
        for (int i=0; i<toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView)
            {
                applyTextViewFontFromPath(context,(TextView)view,AppPreferences.getFontType(context));
            }
        }
    }
    /**
     * fontType is an asset path, and createFromAsset throws when it does not exist.
     */
    public static void applyTextViewFontFromPath(Context context,TextView textView,String fontType)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontType);
        textView.setTypeface(tf);

    }

    /**
     * Predefined themes switch the background to a themed shape drawable. The black theme also
     * recolours it, which requires that resource to inflate as a GradientDrawable.
     */
    public static void applyButtonDrawable(Context context,View view)
    {

        if (AppPreferences.getThemeColor(context) != null) {
            if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeDefault)) {
                view.setBackgroundResource(R.drawable.action_button_shape);
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeOrange)) {
                view.setBackgroundResource(R.drawable.action_button_shape_orange);

            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeGreen)) {
                view.setBackgroundResource(R.drawable.action_button_shape_green);
            }
            else if (AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeBlack)) {
                view.setBackgroundResource(R.drawable.action_button_shape_black);
                ((GradientDrawable)view.getBackground()).setColor(ContextCompat.getColor(context,R.color.action_button_color_black));


            }
            else if(AppPreferences.getThemeColor(context).toString().equalsIgnoreCase(AppConstants.themeCustom)){
                // The custom theme recolours the existing background, which must be a
                // GradientDrawable or null; when it is null, a plain accent-coloured background is
                // set instead.
                GradientDrawable drawable;
                drawable=((GradientDrawable)view.getBackground());
                if (drawable!=null)
                    drawable.setColor(Color.parseColor("#"+AppPreferences.getColorAccent(context)));
                else
                    view.setBackgroundColor(Color.parseColor("#"+AppPreferences.getColorAccent(context)));


            }
        }
    }

    /**
     * From API 21 the status bar is made translucent so content draws beneath it, and the toolbar
     * is pushed down by the status bar height; its other paddings become 0.
     */
    public static void applyTransparentStatusBar(Toolbar toolbar, Window currentWindow,Resources resources)
    {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            currentWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                toolbar.setPadding(0, CommonMethods.getStatusBarHeight(resources), 0, 0);

        }
    }

    /**
     * Returns the device's Settings.Secure ANDROID_ID, or an empty string if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String ANDROID_ID="";
        try {
            ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception ex)
        {
        }
        return ANDROID_ID;
    }

    /**
     * Decides the direction from the stored language code rather than the current configuration,
     * using TextUtils' locale-based lookup, which needs API 17.
     */
    @TargetApi(17)
    public static boolean isRtlLayout(Context context)
    {
        final int layoutDirection = TextUtils.getLayoutDirectionFromLocale(new Locale(AppPreferences.getLanguageCode(context)));
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Compares the language code, trimmed and lower-cased, with each entry of
     * AppConstants.rtlLanguageCodes, either exactly or as the prefix of a region variant. With an
     * entry "ar", the codes "AR", "ar-EG" and "ar_eg" match but "arx" does not. Entries must be
     * lower case, because only the input is lowered.
     */
    public static boolean isRtlLanguage(String szCurrentLanguage)
    {
        boolean status =  false;
        for(String rtlLang:AppConstants.rtlLanguageCodes){
            if(szCurrentLanguage.trim().toLowerCase().equals(rtlLang) || szCurrentLanguage.trim().toLowerCase().startsWith(rtlLang + "-") || szCurrentLanguage.trim().toLowerCase().startsWith(rtlLang + "_"))
            {
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Looks for a downloaded translation before the bundled text: the resource's entry name and
     * the stored language code (empty when unset) are looked up in LanguageStore. The bundled
     * resource text is used when that lookup returns an empty string.
     */
    public static String getLocalizedString(Context activityContext, int resId) {

        String szDefaultString = activityContext.getResources().getString(resId);
        String szStringResourceName = activityContext.getResources().getResourceEntryName(resId);
        String szCurrentLanguage = AppPreferences.getLanguageCode(activityContext)==null || AppPreferences.getLanguageCode(activityContext).isEmpty()?"":AppPreferences.getLanguageCode(activityContext);


        if (szStringResourceName != null && szDefaultString != null) {

            szDefaultString = LanguageStore.getTranslatedText(activityContext,szStringResourceName, szCurrentLanguage);
            if (szDefaultString.isEmpty())
            {
                szDefaultString=activityContext.getResources().getString(resId);
            }
        }
        else
        {
            szDefaultString=activityContext.getResources().getString(resId);
        }

        return szDefaultString;
    }
    /**
     * Reads the asset as UTF-8 and joins the lines without their line breaks. On any error it
     * returns whatever was read so far, possibly an empty string.
     */
    public static String readAssetFile(Context context, String filename) {
        StringBuilder returnString = new StringBuilder();
        try {
            InputStream fIn = context.getAssets().open(filename);
            BufferedReader input = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
            String line = null;
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            input.close();
        } catch (Exception e) {

        }
        return returnString.toString();
    }

    /**
     * True only from API 23, when fingerprint hardware is present and at least one fingerprint is
     * enrolled.
     */
    public static boolean hasFingerprintSupport(Context context)
    {
        boolean status=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if(fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())
                status = true;
        }

        return status;
    }

    /**
     * Joins the stored store base URL, the API route prefix and the route by plain concatenation,
     * so those parts must already contain the separators.
     */
    public static String buildStoreUrl(Context activityContext, String apiRoute)
    {
        return AppPreferences.getViewStoreUrl(activityContext)+AppConstants.apiRoutePrefix+apiRoute;
    }

    /**
     * Returns the constant from AppConstants; context is not used.
     */
    public static String getStaticConfigValue(Context context)
    {
        return AppConstants.staticConfigValue;
    }

    /**
     * Parses the address response with Gson into Main_Shipping_Address and opens the next checkout
     * screen based on it.
     */
    private static void handleShippingAddressResponse(String result,Context context, Context activityContext){
        JSONObject mainObject;
        try {
            mainObject = new JSONObject(result);

            try {

                Gson gson = new Gson();
                Main_Shipping_Address address = gson.fromJson(mainObject.toString(), Main_Shipping_Address.class);
                // The cast requires context to be GlobalClass; if the cast fails, the handler
                // below catches it and shows a toast.
                GlobalClass gcObj = ((GlobalClass) context);
                // With at least one address, a default_address of "1" goes straight to review
                // checkout, and any other value goes to the address picker. With no address, the
                // add-address screen opens with an empty fragmentActivity extra.
                if (address.getShipping_address().length >= 1) {
                    if (address.getDefault_address().equalsIgnoreCase("1")) {
                        Intent reviewCheckout = new Intent(activityContext, ReviewCheckoutActivity.class);
                        activityContext.startActivity(reviewCheckout);
                    }
                    else
                    {
                        Intent shippingAddressIntent = new Intent(activityContext, ShippingAddressActivity.class);
                        activityContext.startActivity(shippingAddressIntent);
                    }

                } else {
                    Intent addNewShippingAddress = new Intent(activityContext, AddNewShippingAddress.class);
                    Bundle shippingAddressBundle = new Bundle();
                    shippingAddressBundle.putString("fragmentActivity", "");
                    addNewShippingAddress.putExtras(shippingAddressBundle);
                    activityContext.startActivity(addNewShippingAddress);
                }
            } catch (Exception exception) {
                // Also covers Gson mapping errors and null fields, showing the exception message
                // after the localized prefix.
                Toast.makeText(context, getLocalizedString(context, R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_LONG).show();
                exception.printStackTrace();
            }
        } catch (JSONException e) {
            Toast.makeText(context, getLocalizedString(context, R.string.app_text_text_exception)+" " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns the same four stores in the same order on every call, each with its localized name,
     * base URL, privacy policy page and flag drawable.
     */
    public static ArrayList<StoreItem> getStoreItems(Context activityContext)
    {
        ArrayList<StoreItem> items = new ArrayList<>();
        items.add(new StoreItem(getLocalizedString(activityContext,R.string.app_text_en),"https://en.vendor.example/mobileapp/16/","https://en.vendor.example/mobileapp/16/en/content/6-privacy-policy?content_only=1",R.drawable.en));
        items.add(new StoreItem(getLocalizedString(activityContext,R.string.app_text_fr),"https://fr.vendor.example/mobileapp/16/","https://fr.vendor.example/mobileapp/16/fr/content/6-privacy-policy?content_only=1",R.drawable.fr));
        items.add(new StoreItem(getLocalizedString(activityContext,R.string.app_text_it),"https://it.vendor.example/mobileapp/16/","https://it.vendor.example/mobileapp/16/it/content/6-privacy-policy?content_only=1",R.drawable.it));
        items.add(new StoreItem(getLocalizedString(activityContext,R.string.app_text_es),"https://es.vendor.example/mobileapp/16/","https://es.vendor.example/mobileapp/16/es/content/6-privacy-policy?content_only=1",R.drawable.es));

        return  items;
    }

    /**
     * Finds the store whose base URL equals the stored one, ignoring case, and returns null when
     * none matches.
     */
    public static StoreItem getCurrentStore(Context activityContext){

        String currURL = AppPreferences.getViewStoreUrl(activityContext);
        List<StoreItem> items =  getStoreItems(activityContext);
        for (StoreItem item:items) {
            if(item.getStoreURL().equalsIgnoreCase(currURL))
                return item;
        }
        return  null;
    }

    public static void changeFont(Context activityContext,String sz_font_name)
    {
        try {
            // Fonts live in the assets fonts folder, so the stored path is "fonts/" plus the given
            // name.
            String sz_font_path = "fonts/"+ sz_font_name;
            String old_font_name = AppPreferences.getFontType(activityContext);
            // A font that differs from the current one is saved and installed as the SERIF
            // override through FontLoader.
            if(!sz_font_path.equalsIgnoreCase(old_font_name)) {
                AppPreferences.setFontType(activityContext.getApplicationContext(), sz_font_path);
                FontLoader.overrideFont(activityContext.getApplicationContext(), "SERIF", sz_font_path);
            }
                // In either case the task is finished and MainActivity restarted, so every screen
                // is rebuilt with the current font; context must be an Activity.
                ActivityCompat.finishAffinity((Activity) activityContext);
                Intent homeIntent = new Intent(activityContext, MainActivity.class);
                activityContext.startActivity(homeIntent);



        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activityContext, getLocalizedString(activityContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Entries are stored as one string with a fixed separator. The piece before the first
     * separator is skipped, so the loop starts at index 1, and each later piece is a Products JSON
     * object parsed with Gson.
     */
    public static ArrayList<Products> getRecentProducts(Context activityContext)
    {
        String recentProducts =  AppPreferences.getRecentProductsList(activityContext);
        ArrayList<Products> recentProdList = new ArrayList<>();

        // An empty or whitespace-only preference gives an empty list.
        if(!recentProducts.trim().isEmpty()){
            String[] recentProductArray = recentProducts.split(";recent;product;");
            for (int i = 1; i < recentProductArray.length; i++) {
                Gson gson=new Gson();
                Products productData = gson.fromJson(recentProductArray[i], Products.class);
                recentProdList.add(productData);
            }
        }
        return recentProdList;
    }


    /**
     * context must be the GlobalClass application object. Logged-in users of the email, Google and
     * Facebook login types, and guests, all get the stored email; otherwise the result is an empty
     * string.
     */
    public static String getUserEmail(Context context){

        GlobalClass gcObj=(GlobalClass) context;
        String szUserGuestMail = "";

        if(gcObj.isLoggedIn() && gcObj.isEmailLogin()){
            szUserGuestMail = gcObj.getEmail();
        }
        else if(gcObj.isLoggedIn() && gcObj.isGoogleLogin()) {
            szUserGuestMail = gcObj.getEmail();
        }
        else if(gcObj.isLoggedIn() && gcObj.isFacebookLogin()){
            szUserGuestMail = gcObj.getEmail();
        }
        else if(gcObj.isGuestLogin()) {
            szUserGuestMail = gcObj.getEmail();
        }

        return szUserGuestMail;
    }


    /**
     * Clears the cart first, then the guest flag and the user profile fields. The login-type flags
     * are not changed here; logoutSocialAccounts resets those.
     */
    public static void clearUserSession(Context context,GlobalClass gcObj,boolean wishlistRequired)
    {
        clearCartData(context, gcObj, wishlistRequired);
        AppPreferences.setLoginGuest(context,false);
        AppPreferences.setLoginUserImageUri(context,"");

        gcObj.setUserEmail("");
        gcObj.setUserName("");
        gcObj.setUserImageUri("");
        gcObj.setGuestLogin(false);
    }

    /**
     * Clears the cart only (session, items, counts), keeping who is logged in: called once an
     * order has been placed.
     */
    public static void clearCartData(Context context,GlobalClass gcObj,boolean wishlistRequired)
    {
        /*Clear wishlist count*/
        if(wishlistRequired)
        {
            // wishlistRequired also resets the wishlist count, in preferences and in memory.
            AppPreferences.setWishlistItemCount(context, 0);
            gcObj.setWishlistCount(0);
        }
        // Empties the stored cart session and cart item list in preferences; the in-memory state
        // is then reset to match.
        AppPreferences.saveCartSession(null,context,"");
        AppPreferences.setCartItemsList(context,new ArrayList<String>());

        /*Cart count to be cleared*/

        AppPreferences.setCartItemCount(context,0);

        // The in-memory copies are reset last so GlobalClass matches preferences. The session map
        // is set to null rather than emptied.
        gcObj.setCartCount(0);
        gcObj.setCartItemsList(new ArrayList<String>());
        gcObj.setSessionData("");
        gcObj.setCartSessionMap((HashMap) null);
    }

    /**
     * Performs the same exact, case-insensitive lookup as isKnownUrl, over the 10 cart and
     * checkout action routes listed here.
     */
    public static boolean isKnownEndpoint(String endPoint)
    {
        boolean status=false;
        final String[] KnownEndpoints = {
                AppConstants.routeUpdateCartQuantity,
                AppConstants.routeRemoveProduct,
                AppConstants.routeReorder,
                AppConstants.routeSaveGiftMessage,
                AppConstants.routeApplyDelayShipping,
                AppConstants.routeRemoveDelayShipping,
                AppConstants.routeAddGiftWrapping,
                AppConstants.routeRemoveGiftWrapping,
                AppConstants.routeApplyVoucher,
                AppConstants.routeRemoveVoucher
        };

        for(final String endPointStr : KnownEndpoints) {
            if(endPointStr.equalsIgnoreCase(endPoint)){
                return true;
            }
        }
        return status;
    }

    /**
     * finish() only marks the activity to close, so startActivity with its own launch intent still
     * runs and recreates the screen with the same extras.
     */
    public static void restartActivity(Activity activity){
        activity.finish();
        activity.startActivity(activity.getIntent());
    }

    /**
     * Opens the offline screen and passes the calling class as Class.toString(), which has the
     * form "class " followed by the fully qualified name.
     */
    public  static void openNoInternet(Activity context)
    {
        Intent intent = new Intent(context, NoInternetActivity.class);
        intent.putExtra("ClassNameOfPreviousActivity", context.getClass().toString());
        context.startActivity(intent);
    }

    /**
     * Requests the customer's addresses as a registered user and lets
     * handleShippingAddressResponse pick the next checkout screen. A network failure does nothing.
     */
    public static void fetchShippingAddresses(final Context context, final Activity activity){

        HashMap<String, String> cookieHash = new HashMap<String, String>();
        cookieHash.put("user_type", "registered");

        NetworkModel model = new NetworkModel(context)
                .setURL(AppConstants.routeGetCustomerAddress)
                .setActivity(activity)
                .setHeaderParams(null)
                .setParams(cookieHash)
                .setMessage("CommonMethods.java - getShippingAddresses - Fetch all Shipping Address")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {

                    @Override
                    public void onSuccess(String result) {
                        handleShippingAddressResponse(result,context,activity);
                    }

                    @Override
                    public void onFailure(VolleyError error) {

                    }
                });

        VolleyClient.getInstance(context)
                .sendRequest(model);
    }

    /**
     * The activity's layout must contain the webViewMakePayment WebView, otherwise the lookup
     * returns null and reload throws.
     */
    public static void handleKlarnaCheckout(Activity activity)
    {
        // The Klarna checkout page is loaded once more so that it shows with the shop session its
        // first load set. The caller clears the pending flag first, so this reload is not handled
        // again.
        WebView paymentWebView = (WebView) activity.findViewById(R.id.webViewMakePayment);
        paymentWebView.reload();
    }

}
