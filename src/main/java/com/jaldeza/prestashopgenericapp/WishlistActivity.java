/*
 * Shows the signed-in user's wishlist. onCreate localizes and styles the screen, hides the content
 * behind a progress bar and, only for a logged-in user, sends the session data to the wishlist
 * route. The reply goes through handleResponse, which checks install_module and then status; on
 * success showWishlistProducts parses it with Gson and adds one WishlistItemFragment per product
 * into the fragment container, tagged by product id and attribute id. The wishlist count is kept
 * both in GlobalClass and in AppPreferences, and is written after each parse and by
 * removeWishlistFragment.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.WishlistItemFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.Wishlist.Main_Wishlist;
import com.jaldeza.prestashopgenericapp.models.Wishlist.Wishlist_products;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WishlistActivity extends FragmentActivity {

	public ListView listView;
	Context appContext;
	GlobalClass globalData;
	ProgressBar progressBar;
	private LinearLayout contentLayout, emptyWishlistLayout, fragmentContainer;
	TextView emptyWishlistText;
	/**
	 * Null until onCreateOptionsMenu runs, so every badge refresh checks it first.
	 */
	private Menu optionsMenu;
	/**
	 * Set to a new empty list on each successful parse; the products themselves are read from the
	 * parsed array.
	 */
	List<Wishlist_products> wishlistProducts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language is applied before setContentView, so it is in place when the layout
		// is inflated.
		CommonMethods.setAppLocale(this,
				AppPreferences.getLanguageCode(getApplicationContext()));
		setContentView(R.layout.activity_wishlist);
		appContext = getApplicationContext();
		globalData = ((GlobalClass) appContext);

		ActionBar actionBar = getActionBar();
		CommonMethods.setupActionBarTitle(actionBar, this);
		CommonMethods.applyActionBarColor(appContext, actionBar);

		// Replaces the title set two lines up with the localized "add to wishlist" text.
		CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(appContext,
				R.string.app_text_add_to_wishlist));

		// The stored background colour holds only the hex digits, so "#" is prepended; a malformed
		// value makes Color.parseColor throw IllegalArgumentException.
		findViewById(R.id.wishlist_activity_top_main_layout)
				.setBackgroundColor(Color.parseColor("#"
						+ AppPreferences.getBackgroundColor(appContext)));

		CommonMethods.inflateBottomNavigation(this, (ViewGroup) findViewById(R.id.bottom_navigation_view_wishlist_activity), "Wishlist");
		CommonMethods.applyBottomPadding(this, R.id.bottom_navigation_view_wishlist_activity, new int[]{R.id.linearLayoutAboveBottomNavigationViewContainer});

		listView = (ListView) findViewById(R.id.listView);

		emptyWishlistLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyWishlist);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentView);
		fragmentContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentCartItems);
		emptyWishlistText = (TextView) findViewById(R.id.textViewEmptyWishlist);
		emptyWishlistText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_your_wishlist_is_empty));

		progressBar = (ProgressBar) findViewById (R.id.progressBar);
		// The content stays hidden behind the spinner until a reply arrives; showWishlistProducts
		// or showEmptyState then swaps them.
		contentLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		// A guest gets the empty message and a login toast, and no request is sent.
		if (globalData.isLoggedIn()) {
			loadWishlist();
		} else {
			showEmptyState();
			Toast toast = Toast.makeText(appContext,
					CommonMethods.getLocalizedString(appContext, R.string.app_text_please_login), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Sends the session data to the wishlist route; the response reaches handleResponse, and a
	 * network failure hides the progress bar.
	 */
	private void loadWishlist() {

		HashMap<String, String> getWishlistParams = new HashMap<String, String>();
		// The session data is the only parameter; the header params are null.
		getWishlistParams.put("session_data", globalData.getSessionData());

		NetworkModel networkModel = new NetworkModel(getApplicationContext())
				.setURL(AppConstants.routeGetWishlist)
				.setActivity(WishlistActivity.this)
				.setHeaderParams(null)
				.setParams(getWishlistParams)
				.setMessage(
						"WishlistActivity.java - showWishlistDetails - Show wishlist details")
				.setVolleyCallback(new VolleyClient.VolleyCallback() {

					@Override
					public void onSuccess(String result) {
						handleResponse(result);
					}

					@Override
					public void onFailure(VolleyError volleyError) {
						// On a network failure only the spinner is hidden; neither the list nor
						// the empty message is made visible.
						progressBar.setVisibility(View.GONE);
					}
				});
		// The request is asynchronous, so onCreate returns before any wishlist data exists.
		VolleyClient.getInstance(appContext).sendRequest(networkModel);
	}

	/**
	 * Called only from handleResponse once the status is "success"; any exception here, including
	 * a missing product array, goes to CommonMethods.handleException.
	 */
	private void showWishlistProducts(String result) {
		try {
			getWindowManager().getDefaultDisplay();
			// The quote entity becomes an escaped quote and the ampersand entity a plain ampersand
			// before the text is parsed as JSON.
			result = result.replaceAll("&quot;", "\\\\\"").replaceAll("&amp;", "&");
			// Parsing into a JSONObject first makes invalid JSON throw here, before Gson sees it.
			JSONObject jsonObjCartDetails = new JSONObject(result);
			wishlistProducts = new ArrayList<Wishlist_products>();
			Gson gson = new Gson();
			Main_Wishlist orderWishList = gson.fromJson(jsonObjCartDetails.toString(), Main_Wishlist.class);

			if (orderWishList.getWishlist_products().length > 0) {

				Wishlist_products[] wishlistProducts =
						orderWishList.getWishlist_products();

				for (Wishlist_products wishListProduct : wishlistProducts) {

					FragmentManager fragmentManager =
							getSupportFragmentManager();
					FragmentTransaction fragmentTransaction =
							fragmentManager.beginTransaction();
					// For product 12 with attribute 0 the tag is "wishlistProductfragment_12_0",
					// so two attributes of one product get separate fragments.
					String tag =
							"wishlistProductfragment_" + wishListProduct.getProduct_id() +
									"_" + wishListProduct.getId_product_attribute();
					Fragment fragment =
							fragmentManager.findFragmentByTag(tag);

					// A fragment already holding this tag, for example from an earlier load, is
					// removed in its own transaction, committed before the add, so each tag maps
					// to one fragment.
					if (fragment != null) {
						fragmentTransaction.remove(fragment);
						fragmentTransaction.commit();
					}
					addWishlistFragment(wishListProduct, tag);
				}
				// The list is shown only after every product's add transaction has been committed.
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				showEmptyState();
			}
			// The count is the array length, for example 3 for three products, and 0 on the empty
			// path.
			globalData.setWishlistCount(orderWishList.getWishlist_products().length);
			AppPreferences.setWishlistItemCount(appContext, globalData.getWishlistCount());
		} catch (Exception e) {
			CommonMethods.handleException(WishlistActivity.this, e);
		}
	}
	/**
	 * Hides the list and the progress bar and shows the empty message.
	 */
	public void showEmptyState() {
		contentLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		emptyWishlistLayout.setVisibility(View.VISIBLE);
	}

	private void addWishlistFragment(Wishlist_products wishListProduct, String fragmentTag) {

		FragmentManager fragmentManager =
				getSupportFragmentManager();
		FragmentTransaction fragmentTransaction =
				fragmentManager.beginTransaction();
		/** Creating the fragment that shows a single wishlist product **/
		Fragment wishlistFragment = new WishlistItemFragment();
		/** Creating a bundle object to pass the product data from activity to fragment **/
		Bundle bundle = new Bundle();
		// The fragment receives this activity's fully qualified class name for its click handling.
		bundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.WishlistActivity");
		// The fragment is given its own tag, the same one used to find and remove it.
		bundle.putString("fragmentActivity", fragmentTag);
		// putSerializable requires Wishlist_products to implement Serializable.
		bundle.putSerializable("productInfo", wishListProduct);

		// Set the arguments that will be fetched in the child fragment
		wishlistFragment.setArguments(bundle);
		// The first argument is the id of the container in which the
		// child fragment has to appear
		fragmentTransaction.add(fragmentContainer.getId(),
				wishlistFragment, fragmentTag);
		// commit() is asynchronous; the fragment appears when the manager runs the transaction.
		fragmentTransaction.commit();

	}

	/**
	 * Takes the tag of the fragment to remove and the new count from the caller; the count is not
	 * recomputed from the remaining fragments.
	 */
	public void removeWishlistFragment(String fragmentTag, int wishlistCount) {

		FragmentManager fragmentManager =
				getSupportFragmentManager();
		FragmentTransaction fragmentTransaction =
				fragmentManager.beginTransaction();
		Fragment removeFragment =
				fragmentManager.findFragmentByTag(fragmentTag);
		if (removeFragment != null) {
			fragmentTransaction.remove(removeFragment);
			fragmentTransaction.commit();
		}
		// Zero or a negative count switches to the empty message.
		if (wishlistCount <= 0) {
			showEmptyState();
		}
		// The count is stored even when no fragment with that tag was found.
		globalData.setWishlistCount(wishlistCount);
			AppPreferences.setWishlistItemCount(appContext, globalData.getWishlistCount());
	}

	@Override
	public void onBackPressed() {

			// When the bottom-navigation status is "1" (compared ignoring case) and this is the
			// task's root, MainActivity is started with CLEAR_TOP before this screen finishes, so
			// back lands on MainActivity.
			if (globalData.getBottomNavigationStatus() != null &&
					globalData.getBottomNavigationStatus().equalsIgnoreCase("1")) {
				if (isTaskRoot()) {
					Intent mainIntent = new Intent(this,
							MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					super.onBackPressed();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		// Badges are refreshed after the back navigation has been requested.
		if (optionsMenu != null) {
			CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is only kept for badge updates; returning true displays it even though nothing
		// is inflated here.
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean actionTrue = false;
		// The home button refreshes the badges and then takes the same route as the back key.
		if (menuItem.getItemId() == android.R.id.home) {
			if (optionsMenu != null) {
				CommonMethods.updateMenuBadges(appContext, optionsMenu, this);
			}
			onBackPressed();
			actionTrue = true;
		} else {
			actionTrue = super.onOptionsItemSelected(menuItem);
		}

		return actionTrue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored language is applied again on each resume.
		CommonMethods.setAppLocale(this,
				AppPreferences.getLanguageCode(getApplicationContext()));
	}

	@Override
	public void onStart() {
		super.onStart();
	}



	/**
	 * getString throws when "install_module", "status" or "message" is missing; that exception and
	 * any other are passed to CommonMethods.handleException.
	 */
	private void handleResponse(String result) {
		try {

			JSONObject jsonObject = new JSONObject(result);

			String responseAsInstallModule = jsonObject.getString("install_module");

			// A non-empty install_module text is shown as a warning dialog, and the wishlist is
			// not parsed.
			if(!responseAsInstallModule.toString().trim().isEmpty()){
				CommonMethods.showWarningDialog(this,
						responseAsInstallModule.toString().trim());
			}else {

				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");

				if (status.equalsIgnoreCase("success")) {
					// The full reply is passed on, and showWishlistProducts parses it again.
					showWishlistProducts(result.toString());
				} else if (status.equalsIgnoreCase("failure")) {
					// For "failure" the server's own message is shown; any other status gets a
					// generic localized error.
					Toast toast = Toast.makeText(appContext,
							message, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					Toast toast = Toast.makeText(appContext,
							CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		} catch (Exception e) {
			CommonMethods.handleException(this, e);
		}
	}

}
