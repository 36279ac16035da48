/*
 * Hosts the filter screen: it applies the saved language and background colour, sets up the action
 * bar, and places a FilterFragment in the menu container. showProgress and hideProgress are
 * public, so callers outside the activity can swap the menu container for the progress container
 * and back. The action-bar Apply and Clear items get localized titles. Clear wipes the filter
 * selection held in the application object and restarts this screen with its original intent.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.fragments.FilterFragment;

import java.util.ArrayList;

public class FilterActivity extends FragmentActivity
{

    LinearLayout menuContainer, checkBoxSelectionContainer, progressContainer;
    View acceptButton;
    View cancelButton;
    ProgressBar progressBar;
    GlobalClass appState;
    /**
     * Static, so other classes can reach the live instance; it is set on every onCreate and
     * cleared in onDestroy when it still refers to the instance being destroyed.
     */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the inflated layout resolves its strings in
        // the saved language.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_filter);
        currentActivity = this;
        appState = (GlobalClass) getApplicationContext();

        ActionBar actionBar = getActionBar();
        CommonMethods.setupActionBarTitle(actionBar, FilterActivity.this);
        CommonMethods.applyActionBarColor(getApplicationContext(), actionBar);
        CommonMethods.setupActionBarSteps(actionBar, this, CommonMethods.getLocalizedString(FilterActivity.this, R.string.app_text_filter), "");
        View topView = findViewById(R.id.filter_activity_top_main_layout);
        // The preference holds hex digits without the '#', so "F5F5F5" becomes "#F5F5F5"; a
        // malformed value makes Color.parseColor throw IllegalArgumentException and onCreate
        // fails.
        int bgColor = Color.parseColor("#" + AppPreferences.getBackgroundColor(FilterActivity.this));
        topView.setBackgroundColor(bgColor);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressContainer = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
        // menuContainer must be looked up before addMenuFragment runs, because its id is the
        // fragment's container id.
        menuContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterMenu);
        checkBoxSelectionContainer = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);

        //Add Filter Menu Fragment
        addMenuFragment();
    }

    private void addMenuFragment()
    {
        // commit() schedules the transaction rather than running it at once, so the
        // FilterFragment's views exist only after the main thread processes it.
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        Fragment menuFragment = new FilterFragment();
        fragTransaction.add(menuContainer.getId(), menuFragment);
        fragTransaction.commit();
    }

    /**
     * Only progressContainer is null-checked, so both this and hideProgress need onCreate to have
     * set menuContainer first.
     */
    public void showProgress()
    {
        menuContainer.setVisibility(View.GONE);
        menuContainer.setVisibility(View.GONE);
        if(progressContainer != null)
        {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress()
    {
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.VISIBLE);
        if(progressContainer != null)
        {
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_filter_activity, menu);
        acceptButton = findViewById(R.id.action_filter_accept);
        cancelButton = findViewById(R.id.action_filter_cancel);
        MenuItem acceptItem = menu.findItem(R.id.action_filter_accept);
        MenuItem cancelItem = menu.findItem(R.id.action_filter_cancel);
        // Titles are replaced with localized strings so Apply and Clear follow the app's chosen
        // language rather than the one in the menu resource.
        acceptItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_apply));
        cancelItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_clear));
        if(acceptButton != null && cancelButton != null)
        {
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean rtnValue;
        switch (id)
        {
            case android.R.id.home:
                finish();
                rtnValue = true;
                break;

            case R.id.action_filter_cancel:
                // Clear the selected filters and restart the screen, then fall through to the default handling
                appState.setFragmentItems((ArrayList) null);
                // The same intent is reused so the restarted screen keeps its extras but starts
                // with the selection already cleared.
                Intent intent = getIntent();
                finish();
                startActivity(intent);

            default:
                // The Clear case also ends here, so its return value is whatever the superclass
                // gives for that item.
                rtnValue = super.onOptionsItemSelected(item);
                break;
        }

        return rtnValue;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-applies the saved language each time the screen returns to the foreground.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    @Override
    protected void onDestroy()
    {
        // The identity check matters when Clear restarts the screen: the new instance's onCreate
        // can set currentActivity before this one is destroyed, and an unconditional reset would
        // erase the new reference.
        if(currentActivity == this)
        {
            currentActivity = null;
        }
        super.onDestroy();
    }

}
