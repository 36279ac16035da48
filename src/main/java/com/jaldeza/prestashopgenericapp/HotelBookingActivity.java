/*
 * Shows one bookable hotel room and adds it to the cart. onCreate reads the product and room ids
 * from the launching intent and binds the views. It then requests the room details, and the reply
 * fills the labels, the image slider, the quantity stepper and an optional facilities WebView; it
 * also sets the date range that the check-in and check-out pickers accept. Once both dates are
 * filled, every date pick or quantity change posts the booking data for validation, and the reply
 * updates the shown price and the stored price field. Book Now wraps the dates, quantity, price
 * and ids into cart_products JSON and posts it with the session data, and a success reply updates
 * the session, the cart count and the menu badges.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.callbacks.ShowHideListener;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.TouchyWebView;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.product.EnabledDates;
import com.jaldeza.prestashopgenericapp.models.product.RoomDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ShowHideListener {
    /**
     * Booking and room ids come from the intent extras as ints, and Bundle.getInt yields 0 when a
     * key is absent; they are sent as strings in the details and validation requests and as
     * numbers in the cart JSON.
     */
    int            bookingProductId;
    Button         bookNowButton;
    int            roomTypeId;
    String         productId;
    /**
     * productId is the id given at launch. currentProductId is the id that validation, the cart
     * JSON and next/previous navigation use; onCreate sets it to the same value.
     */
    String         currentProductId;
    /**
     * Raw price string from the last successful validation reply, separate from the display_price
     * shown in priceText; bookNow sends this raw value to the cart.
     */
    String         price;
    TextView       checkInLabel;
    TextView       checkOutLabel;
    TextView       guestLabel;
    TextView       otherInfoLabel;
    /**
     * Filled from the service_type key of the room details reply and echoed back in the cart JSON
     * by bookNow.
     */
    String         serviceType;
    TextView       checkInView;
    TextView       checkOutView;
    TextView       maxAdultText;
    TextView       maxChildText;
    TextView       priceText;
    TextView       roomTypeText;
    TextView       roomCategoryText;
    TextView       otherCheckInView;
    TextView       otherCheckOutView;
    ScrollView     detailsScrollView;
    FrameLayout    progressFrame;
    ImageView      loadingImage;
    TouchyWebView  facilitiesWebView;
    FrameLayout    webViewProgress;
    ArrayList<String> productIds;
    TextView       facilitiesLabel;
    FrameLayout    sliderFrame;
    /**
     * Time parts of check-in and check-out stay "0" throughout this class and are sent as strings
     * in the kb_checkin_selected and kb_checkout_selected objects.
     */
    String checkInHours = "0";
    String checkInMinutes = "0";
    String checkInSeconds = "0";
    String checkOutHours = "0";
    String checkOutMinutes = "0";
    String checkOutSeconds = "0";
    /**
     * List handed to the image viewer on any slider click; the room images given to showSlider are
     * not added to it here.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    GlobalClass appState;
    int quantity;
    View quantityStepper;
    /**
     * Bounds for the stepper: the minus button stops at 1 and the plus button stops at 100, so
     * quantity stays between 1 and 100 inclusive.
     */
    int minQuantity = 1;
    int maxQuantity = 100;
    TextView quantityText;
    Button minusButton;
    Button plusButton;
    LinearLayout quantityStepperContainer;
    MaterialDialog loadingDialog;
    /**
     * Gates the wishlist and cart menu actions in onOptionsItemSelected; it starts as true.
     */
    private boolean    cartMenuEnabled = true;
    /**
     * Held so that badge updates and invalidateOptionsMenu can reach the menu after
     * onCreateOptionsMenu has run; it is null before that.
     */
    private Menu optionsMenu;
    private Context     appContext;
    private SliderLayout sliderLayout;
    private Toolbar      toolbar;
    /**
     * Date parts chosen in the picker, kept as strings with a 1-based month and no zero padding;
     * validateBooking and bookNow send them. They stay null until the user picks a date.
     */
    String checkInDay;
    String checkInMonth;
    String checkInYear;
    String checkOutDay;
    String checkOutMonth;
    String checkOutYear;
    /**
     * Bounds of the enabled range in epoch milliseconds, parsed from the room details reply. They
     * stay null until that reply arrives, and either one is 0 if its date fails to parse.
     */
    Long minDate;
    Long maxDate;
    String selectedDate;
    EnabledDates enabledDates;
    View facilitiesView;
    /**
     * Initial date the picker shows, set to today on each call of showDatePicker.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;

    /**
     * Fills the view with the accent colour from preferences, with "#" put before the stored hex,
     * and rounds its corners with a 40 pixel radius; onCreate uses it for the quantity stepper.
     */
    private void applyRoundedBackground( View view ) {
        PaintDrawable backgroundDrawable
                = new PaintDrawable(
                Color.parseColor( "#" + AppPreferences.getColorAccent( appContext ) ) );
        backgroundDrawable.setCornerRadius( 40 );
        view.setBackground( backgroundDrawable );
    }

    /**
     * Opens a date dialog that starts at today and is bounded by minDate and maxDate. The chosen
     * date is written both to the matching day, month and year fields and to the given TextView.
     * Callers check first that minDate and maxDate are not null, because setMinDate takes an
     * unboxed long.
     */
    private void showDatePicker( final TextView dateView ) {
        final Calendar calendar = Calendar.getInstance();

        pickerYear = calendar.get( Calendar.YEAR );
        pickerMonth = calendar.get( Calendar.MONTH );
        pickerDay = calendar.get( Calendar.DAY_OF_MONTH );

        DatePickerDialog datePickerDialog = new DatePickerDialog( this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet( DatePicker view, int year, int monthOfYear,
                                           int dayOfMonth ) {
                        // monthOfYear is 0-based, so 1 is added. For example, dayOfMonth 5 with
                        // monthOfYear 2 gives text that starts "5-3-", and the month field holds
                        // "3".
                        selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        // The check-in fields are chosen by comparing view ids, and any other view
                        // fills the check-out fields. The fields are set before setText because
                        // setText fires the TextWatcher, and that watcher calls validateBooking,
                        // which reads these fields.
                        if ( dateView.getId() == checkInView.getId() ) {
                            checkInDay = String.valueOf( dayOfMonth );
                            checkInMonth = String.valueOf( monthOfYear + 1 );
                            checkInYear = String.valueOf( year );
                        } else {
                            checkOutDay = String.valueOf( dayOfMonth );
                            checkOutMonth = String.valueOf( monthOfYear + 1 );
                            checkOutYear = String.valueOf( year );
                        }
                        dateView.setText( selectedDate );
                    }
                }, pickerYear, pickerMonth, pickerDay );
        // A minDate of 0, from an unparseable from_date, allows dates back to the epoch. A maxDate
        // of 0 is treated as "no upper bound", so the maximum is set only for other values.
        datePickerDialog.getDatePicker().setMinDate( minDate );
        if ( maxDate != 0 ) {
            datePickerDialog.getDatePicker().setMaxDate( maxDate );
        }
        datePickerDialog.show();
    }

    private void setupToolbar( String title ) {
        toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // have to come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );
        getSupportActionBar().setTitle( title );
        CommonMethods.applyViewBackgroundResource( getApplicationContext(), toolbar );
        CommonMethods.applyToolbarTextFont( toolbar, this );
        CommonMethods.applyTransparentStatusBar( toolbar, getWindow(), getResources() );
    }

    /**
     * Parses the room details reply. Any of install_module, service_type or enabled_dates missing,
     * or an unparseable reply, goes to CommonMethods.handleException.
     */
    private void handleRoomDetailsResponse( String response ) {
        try {
            JSONObject jsonObject = new JSONObject( response );
            String installModule = jsonObject.getString( "install_module" );
            serviceType = jsonObject.getString( "service_type" );
            enabledDates = new Gson().fromJson( jsonObject.getString( "enabled_dates" ),
                    EnabledDates.class );
            // The date bounds are stored before the install_module check, so the pickers get a
            // range even when the details are not shown.
            minDate = parseDateToMillis( enabledDates.getFrom_date() );
            maxDate = parseDateToMillis( enabledDates.getTo_date() );
            // A non-empty install_module string is shown as a warning, and in that case the room
            // details are not rendered.
            if ( !installModule.toString().trim().isEmpty() ) {
                CommonMethods.showWarningDialog( this, installModule.toString().trim() );
            } else {
                showRoomDetails( response.toString() );
            }
        } catch ( Exception e ) {
            CommonMethods.handleException( this, e );

        }
    }

    /**
     * Posts the cart JSON built by bookNow along with the current session data. The loading dialog
     * opened here is closed in the failure callback or in handleAddToCartResponse.
     */
    private void addToCart( String cartProducts ) {
        showLoadingDialog();
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put( "cart_products", cartProducts );
        postParams.put( "session_data", appState.getSessionData() );
        NetworkModel networkModel = new NetworkModel( getApplicationContext() )
                .setActivity( this )
                .setContext( getApplicationContext() )
                .setURL( AppConstants.routeAddBookingProductToCartAlt )
                .setMessage( "ProductActivity.java - addProductToCart - " +
                        "Adding product to cart" )
                .setHeaderParams( null )
                .setParams( postParams )
                .setVolleyCallback( new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure( VolleyError volleyError ) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess( String result ) {
                        handleAddToCartResponse( result );
                    }
                } );
        VolleyClient.getInstance( appContext ).sendRequest( networkModel );
    }

    /**
     * Handles the add-to-cart reply. Only status "success" or "failure", compared without case,
     * leads to an action.
     */
    private void handleAddToCartResponse( String response ) {
        try {
            JSONObject jsonObject = new JSONObject( response );
            String installModule = jsonObject.getString( "install_module" );
            if ( !installModule.toString().trim().isEmpty() ) {
                CommonMethods.showWarningDialog( this, installModule.toString().trim() );
            } else {
                String result = jsonObject.getString( "status" );
                if ( result.equalsIgnoreCase( "success" ) ) {
                    // On success the returned session replaces the one in GlobalClass and is saved
                    // through AppPreferences, so later requests send the updated session_data.
                    String session = jsonObject.getString( "session_data" );
                    appState.setSessionData( session );
                    AppPreferences.saveCartSession( this, appContext, session );
                    String successMessage = jsonObject.getString( "message" );
                    Toast.makeText( appContext, successMessage, Toast.LENGTH_SHORT ).show();
                    // total_cart_items is optional. When it is present, the count is stored in app
                    // state and preferences before the menu badges are refreshed from it.
                    if ( jsonObject.has( "total_cart_items" ) ) {
                        int totalItems = jsonObject.getInt( "total_cart_items" );
                        appState.setCartCount( totalItems );
                        AppPreferences.setCartItemCount( appContext, totalItems );
                        CommonMethods.updateMenuBadges( appContext, optionsMenu, this );
                    }
                    hideLoadingDialog();
                    // The app moves to the shopping bag only when isAddToCartRedirect() is true;
                    // otherwise it stays on this page.
                    if ( appState.isAddToCartRedirect() ) {
                        startActivity( new Intent( this, ShoppingBagActivity.class ) );
                    }
                } else if ( result.equalsIgnoreCase( "failure" ) ) {
                    hideLoadingDialog();
                    String failureMessage = jsonObject.getString( "message" );
                    // The localized failure prefix is joined directly to the server message, with
                    // nothing added between them.
                    Toast.makeText( appContext, CommonMethods.getLocalizedString( appContext,
                            R.string.app_text_msg_failure ) +
                            failureMessage, Toast.LENGTH_SHORT ).show();
                }
            }
        } catch ( Exception e ) {
            hideLoadingDialog();
            CommonMethods.handleException( this, e );
        }
    }

    /**
     * Restarts this activity for the next id in productIds and finishes the current one, wrapping
     * from the last id to the first. For example, with three ids the index goes 0→1, 1→2 and 2→0.
     * An id missing from the list gives indexOf -1, so the id at index 0 opens.
     */
    private void openNextProduct() {
        Intent productIntent = new Intent( this, HotelBookingActivity.class );
        Bundle bundle = new Bundle();
        int currentPosition = productIds.indexOf( currentProductId );
        int nextPosition = (currentPosition == productIds.size() - 1) ?
                -1 : currentPosition;
        bundle.putString( AppConstants.keyProductId, productIds.get( nextPosition + 1 ) );
        bundle.putStringArrayList( "productIdsList", productIds );
        productIntent.putExtras( bundle );
        startActivity( productIntent );
        finish();
    }

    /**
     * Restarts this activity for the previous id in productIds, wrapping from the first id to the
     * last. For example, with three ids index 0 gives previousPosition 3, which selects index 2.
     */
    private void openPreviousProduct() {
        Intent productIntent = new Intent( this, HotelBookingActivity.class );
        Bundle bundle = new Bundle();
        int currentPosition = productIds.indexOf( currentProductId );
        int previousPosition = (currentPosition == 0) ? productIds.size() : currentPosition;
        bundle.putString( AppConstants.keyProductId, productIds.get( previousPosition - 1 ) );
        bundle.putStringArrayList( "productIdsList", productIds );
        productIntent.putExtras( bundle );
        startActivity( productIntent );
        finish();
    }

    /**
     * Requests the details page for the product and room ids read in onCreate. A success reply
     * goes to handleRoomDetailsResponse.
     */
    public void fetchRoomDetails() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put( "product_id", productId );
        postParams.put( "id_booking_product", String.valueOf( bookingProductId ) );
        postParams.put( "id_room_type", String.valueOf( roomTypeId ) );

        // session_data goes with this request only when isLoggedIn() is true; the
        // booking and cart requests always send it.
        if ( appState.isLoggedIn() ) {
            postParams.put( "session_data", appState.getSessionData() );
        }
        NetworkModel networkModel = new NetworkModel( getApplicationContext() )
                .setActivity( this )
                .setContext( getApplicationContext() )
                .setURL( AppConstants.routeGetRoomDetailsPage )
                .setMessage( "HotelBookingActivity.java - onCreate - " +
                        "Fetch Romm Details" )
                .setHeaderParams( null )
                .setParams( postParams )
                .setVolleyCallback( new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure( VolleyError volleyError ) {
                    }

                    @Override
                    public void onSuccess( String result ) {
                        handleRoomDetailsResponse( result );
                    }
                } );
        VolleyClient.getInstance( appContext ).sendRequest( networkModel );
    }

    /**
     * Every slide opens the same viewer with the whole imageUrls list, whichever slide was tapped.
     */
    @Override
    public void onSliderClick( BaseSliderView slider ) {
        Intent imageViewerIntent = new Intent( appContext,
                ProductImageViewerActivity.class );
        Bundle bundle = new Bundle();
        bundle.putStringArrayList( AppConstants.keyProductImageViewerArray, imageUrls );
        imageViewerIntent.putExtras( bundle );
        startActivity( imageViewerIntent );
    }

    /**
     * Fills the details views from the room details reply and then swaps the progress frame for
     * the scroll view. If any step throws, the exception goes to handleException, and the progress
     * frame stays visible with the details hidden.
     */
    public void showRoomDetails( String result ) {
        try {
            // HTML quote entities become escaped quotes, so they stay legal inside JSON strings.
            // &amp; becomes a plain ampersand, and because that pattern holds no regex
            // metacharacters, replaceAll acts here like replace.
            result = result.replace( "&quot;", "\\\"" );
            result = result.replaceAll( "&amp;", "&" );
            JSONObject jsonObject = new JSONObject( result );
            try {
                // The object is turned back into a string and mapped onto RoomDetail with Gson. A
                // missing room_details, guest or other section makes a getter return null, and the
                // chained calls then throw.
                RoomDetail roomDetail = new Gson().fromJson( jsonObject.toString(), RoomDetail.class );
                priceText.setText( roomDetail.getRoom_details().getPrice() );
                maxChildText.setText( CommonMethods.getLocalizedString( appContext,
                        R.string.app_text_maximum_allowed_child ) + ": " +
                        roomDetail.getRoom_details().getGuest().getChild() );
                maxAdultText.setText( CommonMethods.getLocalizedString( appContext,
                        R.string.app_text_maximum_allowed_adult ) + ": " +
                        roomDetail.getRoom_details().getGuest().getAdult() );
                roomTypeText.setText( CommonMethods.getLocalizedString( appContext,
                        R.string.app_text_room_type ) + ": " +
                        roomDetail.getRoom_details().getOther().getRoom_type() );
                roomCategoryText.setText( CommonMethods.getLocalizedString( appContext,
                        R.string.app_text_room_category ) + ": " +
                        roomDetail.getRoom_details().getOther().getRoom_category() );
                otherCheckInView.setText( CommonMethods.getLocalizedString( appContext,
                        R.string.app_text_check_in ) + ": " +
                        roomDetail.getRoom_details().getOther().getCheck_in() );
                otherCheckOutView.setText( CommonMethods.getLocalizedString( appContext,
                        R.string.app_text_booking_check_out ) + ": " +
                        roomDetail.getRoom_details().getOther().getCheck_out() );
                // The slider is built only when at least one image URL is present; otherwise the
                // loading image stays in its place.
                if(roomDetail.getRoom_details().getImages().length > 0){
                    showSlider( roomDetail.getRoom_details().getImages() );
                }
                // is_quantity_enabled 0 hides the stepper, and any other value shows it.
                if ( roomDetail.getRoom_details().getIs_quantity_enabled() == 0 ){
                    quantityStepper.setVisibility( View.GONE );
                } else {
                    quantityStepper.setVisibility( View.VISIBLE );
                }
                // The facilities section is shown only when is_facility_html is 1. The WebView
                // loads the HTML string directly with JavaScript enabled, and onPageFinished hides
                // its progress frame.
                if ( roomDetail.getRoom_details().getIs_facility_html() == 1 ) {
                    facilitiesLabel.setVisibility( View.VISIBLE );
                    facilitiesView.setVisibility( View.VISIBLE );
                    webViewProgress.setVisibility( View.VISIBLE );
                    facilitiesWebView.getSettings().setLoadsImagesAutomatically( true );
                    facilitiesWebView.getSettings().setJavaScriptEnabled( true );
                    facilitiesWebView.setVerticalScrollBarEnabled( false );
                    facilitiesWebView.setHorizontalScrollBarEnabled( false );
                    facilitiesWebView.getSettings().setUseWideViewPort( true );
                    facilitiesWebView.setScrollContainer( false );
                    facilitiesWebView.loadData( roomDetail.getRoom_details().getFacility_html(),
                            "text/html; charset=utf-8",
                            "UTF-8" );
                    // Returning true consumes every touch, so the WebView never handles taps or
                    // scrolls itself.
                    facilitiesWebView.setOnTouchListener( new View.OnTouchListener() {
                        @Override
                        public boolean onTouch( View v, MotionEvent event ) {
                            return true;
                        }
                    } );
                    facilitiesWebView.setWebViewClient( new WebViewClient() {
                        @Override
                        public void onPageFinished( WebView view, String url ) {
                            super.onPageFinished( view, url );
                            webViewProgress.setVisibility( View.GONE );
                            facilitiesWebView.setVisibility( View.VISIBLE );
                        }
                    } );
                }
                progressFrame.setVisibility( View.GONE );
                detailsScrollView.setVisibility( View.VISIBLE );
            } catch ( Exception e ) {
                CommonMethods.handleException( this, e );
            }
        } catch ( Exception e ) {
            CommonMethods.handleException( this, e );
        }
    }

    /**
     * Adds one slide per URL, using the error drawable for null entries, and links the custom page
     * indicator. The slider height is set to half the display width: a display 1080 pixels wide
     * gives a slider 540 pixels tall.
     */
    public void showSlider( String[] imagesUrls ) {
        loadingImage.setVisibility( View.GONE );
        sliderFrame.setVisibility( View.VISIBLE );
        sliderLayout = (SliderLayout) findViewById( R.id.slider );
        for ( String imageUrl : imagesUrls ) {
            TextSliderView sliderView = new TextSliderView( this );
            if ( imageUrl != null ) {
                sliderView.image( imageUrl )
                        .setScaleType( BaseSliderView.ScaleType.CenterCrop )
                        .setOnSliderClickListener( this );
            } else {
                sliderView
                        .image( R.drawable.error )
                        .setScaleType( BaseSliderView.ScaleType.CenterCrop )
                        .setOnSliderClickListener( this );
            }
            sliderLayout.addSlider( sliderView );
        }
        sliderLayout.setCustomIndicator( (PagerIndicator) findViewById( R.id.custom_indicator ) );
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
        params.height = (display.getWidth() / 2);
        sliderLayout.setLayoutParams( params );
    }

    /**
     * Any dialog already showing is dismissed first, so only one loading dialog is open at a time.
     * The stored font path loses its "fonts/" prefix before being passed as both typefaces.
     */
    public void showLoadingDialog() {
        hideLoadingDialog();
        loadingDialog = new MaterialDialog.Builder( this )
                .typeface( AppPreferences.getFontType( appContext ).replace( "fonts/", "" ),
                        AppPreferences.getFontType( appContext ).replace( "fonts/", "" ) )
                .title( CommonMethods.getLocalizedString( appContext, R.string.app_text_wait ) )
                .content( CommonMethods.getLocalizedString( appContext, R.string.app_text_loading ) )
                .progress( true, 0 )
                .build();
        loadingDialog.show();
    }


    /**
     * Handles the validation reply and closes the loading dialog first. The install_module key has
     * to be present: its absence, like any other missing key, throws JSONException and shows the
     * generic error toast.
     */
    public void handlePriceResponse( String response ) {
        try {
            hideLoadingDialog();
            JSONObject jsonObject = new JSONObject( response );
            jsonObject.getString( "install_module" );
            JSONObject result = jsonObject.getJSONObject( "result" );
            // On success both the display and raw prices are taken. On any other status the server
            // message is shown in a failure dialog, and the price field keeps its earlier value.
            if ( result.getString( "status" ).equalsIgnoreCase( "success" ) ) {
                String displayPrice = result.getString( "display_price" );
                price = result.getString( "price" );
                priceText.setText( displayPrice );
            } else {
                CommonMethods.showFailureDialog( this, getApplicationContext(),
                        result.getString( "message" ) );
            }
        } catch ( JSONException e ) {
            Toast.makeText( appContext, CommonMethods.getLocalizedString( appContext,
                    R.string.app_text_msg_went_wrong ), Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Parses yyyy-MM-dd in the device's default time zone, so the result is local midnight of that
     * day. An unparseable string returns 0, which showDatePicker and the click guards treat as an
     * unset maximum.
     */
    public long parseDateToMillis( String date ) {
        long millis = 0;
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
        try {
            Date d = sdf.parse( date );
            millis = d.getTime();
        } catch ( ParseException e ) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it repeatedly or before any
     * dialog was built does nothing.
     */
    public void hideLoadingDialog() {
        if ( loadingDialog != null && loadingDialog.isShowing() ) {
            loadingDialog.dismiss();
        }
    }

    /**
     * ShowHideListener callbacks. onShow moves to the next product and onHide to the previous one,
     * and both do nothing while productIds is null.
     */
    @Override
    public void onShow() {
        if ( productIds != null ) {
            openNextProduct();
        }
    }

    @Override
    public void onHide() {
        if ( productIds != null ) {
            openPreviousProduct();
        }
    }

    /**
     * Posts the chosen dates, quantity and ids to be checked and priced. The date parts go as
     * separate day, month and year strings, and the quantity is read from the stepper text, not
     * from the quantity field.
     */
    public void validateBooking() {
        showLoadingDialog();
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put( "checkin_date", checkInDay );
        postParams.put( "checkin_month", checkInMonth );
        postParams.put( "checkin_year", checkInYear );
        postParams.put( "checkout_date", checkOutDay );
        postParams.put( "checkout_month", checkOutMonth );
        postParams.put( "checkout_year", checkOutYear );
        postParams.put( "quantity", quantityText.getText().toString().trim() );
        postParams.put( "id_booking_product", String.valueOf( bookingProductId ) );
        postParams.put( "id_product", currentProductId );
        postParams.put( "product_type", "hotel_booking" );
        postParams.put( "period_type", "date" );
        postParams.put( "id_hotel_room", String.valueOf( roomTypeId ) );
        postParams.put( "session_data", appState.getSessionData() );
        NetworkModel networkModel = new NetworkModel( getApplicationContext() )
                .setActivity( this )
                .setContext( getApplicationContext() )
                .setURL( AppConstants.routeValidateBookingData )
                .setMessage( "HotelBookingActivity.java - appValidateBookingData - " +
                        "Validate Booking Product Data" )
                .setHeaderParams( null )
                .setParams( postParams )
                .setVolleyCallback( new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure( VolleyError volleyError ) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess( String result ) {
                        handlePriceResponse( result );
                    }
                } );
        VolleyClient.getInstance( appContext ).sendRequest( networkModel );
    }

    /**
     * Needs both date texts to be non-empty, and otherwise shows a toast. Note that price comes
     * from the last validation reply, so the cart entry carries whatever price that reply set.
     */
    public void bookNow() {
        if ( !checkInView.getText().toString().trim().isEmpty() &&
                !checkOutView.getText().toString().trim().isEmpty() ) {
            JSONObject check_in = new JSONObject();
            JSONObject check_out = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject param = new JSONObject();
            try {
                // "date" and "day" both carry the day of month. Months are 1-based strings from
                // the picker.
                check_in.put( "date", checkInDay );
                check_in.put( "day", checkInDay );
                check_in.put( "months", checkInMonth );
                check_in.put( "year", checkInYear );
                check_in.put( "hours", checkInHours );
                check_in.put( "minutes", checkInMinutes );
                check_in.put( "seconds", checkInSeconds );
                check_out.put( "date", checkOutDay );
                check_out.put( "day", checkOutDay );
                check_out.put( "months", checkOutMonth );
                check_out.put( "year", checkOutYear );
                check_out.put( "hours", checkOutHours );
                check_out.put( "minutes", checkOutMinutes );
                check_out.put( "seconds", checkOutSeconds );
                jsonObject.put( "kb_checkin_selected", check_in );
                jsonObject.put( "kb_checkout_selected", check_out );
                jsonObject.put( "id_booking_product", bookingProductId );
                jsonObject.put( "id_product", currentProductId );
                jsonObject.put( "product_type", "hotel_booking" );
                jsonObject.put( "period_type", "date" );
                jsonObject.put( "price", price );
                jsonObject.put( "service_type", serviceType );
                jsonObject.put( "id_hotel_room", roomTypeId );
                jsonObject.put( "quantity", quantityText.getText().toString().trim() );
                jsonObject.put( "time_slot", "" );
                // The cart entry is wrapped as {"cart_products":[entry]}, and that whole string is
                // posted as the cart_products request parameter.
                jsonArray.put( jsonObject );
                param.put( "cart_products", jsonArray );
                addToCart( param.toString() );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText( getApplicationContext(), "Please Fill All Details", Toast.LENGTH_LONG )
                    .show();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_hotel_booking );
        findViewById( R.id.activity_top_main_layout )
                .setBackgroundColor( Color.parseColor( "#" +
                        AppPreferences.getBackgroundColor( this ) ) );
        appContext = getApplicationContext();
        appState = (GlobalClass) appContext;
        setupToolbar( "Booking Room" );
        // The extras must be present. getExtras returns null when none were passed, and the
        // getString call below would then throw.
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        productId = bundle.getString( "product_id" );
        currentProductId = productId;
        bookingProductId = bundle.getInt( "id_booking_product" );
        roomTypeId = bundle.getInt( "id_room_type" );
        facilitiesWebView = (TouchyWebView) findViewById( R.id.webView );
        checkInView = (TextView) findViewById( R.id.textViewCheckIn );
        checkOutView = (TextView) findViewById( R.id.textViewCheckOut );
        maxAdultText = (TextView) findViewById( R.id.textViewMaxAllowedAdult );
        maxChildText = (TextView) findViewById( R.id.textViewMaxAllowedChild );
        priceText = (TextView) findViewById( R.id.textViewPrice );
        roomTypeText = (TextView) findViewById( R.id.textViewRoomType );
        roomCategoryText = (TextView) findViewById( R.id.textViewRoomCategory );
        otherCheckInView = (TextView) findViewById( R.id.textViewOtherCheckIn );
        otherCheckOutView = (TextView) findViewById( R.id.textViewOtherCheckOut );
        detailsScrollView = (ScrollView) findViewById( R.id.scrollView );
        progressFrame = (FrameLayout) findViewById( R.id.progressBar );
        webViewProgress = (FrameLayout) findViewById( R.id.webViewProgressBar );
        sliderFrame = (FrameLayout) findViewById( R.id.frameLayoutSlider );
        loadingImage = (ImageView) findViewById( R.id.gifShoppingBag );
        bookNowButton = (Button) findViewById( R.id.btnBookNow );
        guestLabel = (TextView) findViewById( R.id.tvAllowedGuest );
        checkInLabel = (TextView) findViewById( R.id.tvCheckIn );
        checkOutLabel = (TextView) findViewById( R.id.tvCheckOut );
        otherInfoLabel = (TextView) findViewById( R.id.tvOtherInformation );
        facilitiesLabel = (TextView) findViewById( R.id.tvFacilities );
        facilitiesView = findViewById( R.id.viewFacilities );
        quantityStepper = findViewById( R.id.product_quantity_stepper );
        quantityStepperContainer = (LinearLayout) quantityStepper.findViewById(
                R.id.quantity_stepper_container_ll );
        applyRoundedBackground( quantityStepperContainer );
        quantityText = (TextView) quantityStepper.findViewById(
                R.id.quantity_stepper_quantity_value_tv );
        minusButton = (Button) quantityStepper.findViewById(
                R.id.quantity_stepper_minus_btn );
        plusButton = (Button) quantityStepper.findViewById(
                R.id.quantity_stepper_plus_btn );
        facilitiesLabel.setText( CommonMethods.getLocalizedString( appContext,
                R.string.app_text_facilities ) );
        checkInLabel.setText( CommonMethods.getLocalizedString( appContext,
                R.string.app_text_check_in ) );
        checkOutLabel.setText( CommonMethods.getLocalizedString( appContext,
                R.string.app_text_booking_check_out ) );
        guestLabel.setText( CommonMethods.getLocalizedString( appContext,
                R.string.app_text_allowed_guest ) );
        otherInfoLabel.setText( CommonMethods.getLocalizedString( appContext,
                R.string.app_text_other_information ) );
        bookNowButton.setText( CommonMethods.getLocalizedString( appContext,
                R.string.app_text_book_now ) );
        bookNowButton.setBackgroundColor( Color.parseColor( "#" +
                AppPreferences.getColorAccent( appContext ) ) );
        minusButton.setBackgroundColor( Color.parseColor( "#" +
                AppPreferences.getColorAccent( appContext ) ) );
        plusButton.setBackgroundColor( Color.parseColor( "#" +
                AppPreferences.getColorAccent( appContext ) ) );
        // The initial quantity is set before the quantityText watcher is added, so it does not
        // trigger a validation request.
        quantity = 1;
        quantityText.setText( String.valueOf( quantity ) );
        // The details request goes out before the date click listeners are attached. Until its
        // reply sets minDate and maxDate, those listeners show "No Date Available".
        fetchRoomDetails();
        checkInView.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Validation runs only once both date views hold text. Here the check-in text is
                // trimmed but the check-out text is not.
                if ( !checkInView.getText().toString().trim().isEmpty() &&
                        !checkOutView.getText().toString().isEmpty() ) {
                    validateBooking();
                }
            }
        } );
        checkOutView.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                if ( !checkInView.getText().toString().trim().isEmpty() &&
                        !checkOutView.getText().toString().isEmpty() ) {
                    validateBooking();
                }
            }
        } );
        bookNowButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                bookNow();
            }
        } );
        checkInView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Picking is refused while the bounds are still null or the range is empty. A
                // maxDate of 0 is exempt, because it means no upper limit. For example, minDate
                // 1000 with maxDate 500 is refused, while minDate 1000 with maxDate 0 opens the
                // picker.
                if ( minDate == null || maxDate == null || (maxDate < minDate && maxDate != 0) ) {
                    Toast.makeText( getApplicationContext(),
                            "No Date Available", Toast.LENGTH_LONG ).show();
                } else {
                    showDatePicker( checkInView );
                }
            }
        } );
        checkOutView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( minDate == null || maxDate == null || (maxDate < minDate && maxDate != 0) ) {
                    Toast.makeText( getApplicationContext(),
                            "No Date Available", Toast.LENGTH_LONG ).show();
                } else {
                    showDatePicker( checkOutView );
                }
            }
        } );
        minusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The quantity changes only within its bounds, and each setText fires the
                // quantityText watcher, which revalidates once both dates are set.
                if ( quantity > minQuantity ) {
                    quantity--;
                    quantityText.setText( String.valueOf( quantity ) );
                }
            }
        } );
        plusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( quantity < maxQuantity ) {
                    quantity++;
                    quantityText.setText( String.valueOf( quantity ) );
                }
            }
        } );
        // A change in quantity re-posts validation with the new value from the text, so the shown
        // price follows the quantity.
        quantityText.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                if ( !checkInView.getText().toString().trim().isEmpty() &&
                        !checkOutView.getText().toString().isEmpty() ) {
                    validateBooking();
                }
            }
        } );
    }

    /**
     * The menu is kept in optionsMenu for later badge updates. The wishlist and cart titles are
     * localized, and the badges are refreshed from the stored cart count.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_only_cart, menu );
        optionsMenu = menu;
        menu.findItem( R.id.action_wishlist ).setTitle( CommonMethods.getLocalizedString(
                getApplicationContext(), R.string.app_text_wishlist ) );
        menu.findItem( R.id.action_cart ).setTitle( CommonMethods.getLocalizedString(
                getApplicationContext(), R.string.app_text_cart ) );
        CommonMethods.updateMenuBadges( appContext, optionsMenu, this );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        // The toolbar up arrow closes this screen and does not continue to super.
        if ( id == android.R.id.home ) {
            finish();
            return true;
        }
        if ( cartMenuEnabled && id == R.id.action_wishlist ) {
            startActivity( new Intent( this, WishlistActivity.class ) );
        }
        if ( cartMenuEnabled && id == R.id.action_cart ) {
            startActivity( new Intent( this, ShoppingBagActivity.class ) );
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // optionsMenu is still null on the first resume, because onCreateOptionsMenu runs after
        // it; the badges are updated again when the menu is built.
        CommonMethods.updateMenuBadges( appContext, optionsMenu, this );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On a later start the menu already exists, so invalidating it makes onCreateOptionsMenu
        // run again and rebuild the titles and badges.
        if ( optionsMenu != null ) {
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before super.onDestroy, so its window is not left
        // attached to a destroyed activity.
        hideLoadingDialog();
        super.onDestroy();
    }
}
