package com.jaldeza.prestashopgenericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.FilterActivity;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CheckableItem;
import com.jaldeza.prestashopgenericapp.classes.CheckableItemAdapter;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.FilterMenuAdapter;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter screen content: the filter groups of the current product list on the left (with the
 * number of chosen values as a badge) and the checkable values of the selected group on the right.
 * The groups come from appGetFilters for the list's category or search term and are kept in
 * GlobalClass.fragmentItems, so the choices survive until they are cleared. Apply turns the
 * checked values into CategoryProductsActivity.filterValue (a JSON object string
 * {"group id":["value id",...]}, "" when nothing is checked), asks the list to restart and closes
 * the filter screen; the list then reloads with the new "filter" parameter.
 */
public class FilterFragment extends Fragment {

    private GlobalClass appState;
    private ListView menuListView;
    private ListView valueListView;
    private TextView noFiltersText;
    private FilterMenuAdapter menuAdapter;
    private ArrayList<FilterItem> filterItems = new ArrayList<>();
    private ArrayList<FragmentItem> fragmentItems;
    private int selectedGroup = 0;

    public FilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Apply item of the host's menu reaches onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        appState = (GlobalClass) getActivity().getApplicationContext();

        menuListView = (ListView) view.findViewById(R.id.listViewFilterMenu);
        valueListView = (ListView) view.findViewById(R.id.listViewFilterValues);
        noFiltersText = (TextView) view.findViewById(R.id.textViewNoFilters);
        noFiltersText.setText(CommonMethods.getLocalizedString(getActivity(), R.string.app_text_no_data_found));

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                showGroup(position);
            }
        });

        fragmentItems = appState.getFragmentItems();
        if (fragmentItems != null) {
            showFilters();
        } else {
            loadFilters();
        }
        return view;
    }

    // Fetches the filter groups of the list the filter screen was opened from
    private void loadFilters() {
        ((FilterActivity) getActivity()).showProgress();
        HashMap<String, String> params = new HashMap<>();
        if (CategoryProductsActivity.searchMode) {
            params.put("category_id", "");
            params.put("search_term", CategoryProductsActivity.searchTerm);
        } else {
            params.put("category_id", CategoryProductsActivity.categoryId);
            params.put("search_term", "");
        }
        if (appState.hasSession()) {
            params.put("session_data", appState.getSessionData());
        }

        NetworkModel filterModel = new NetworkModel(getActivity().getApplicationContext())
                .setActivity(getActivity())
                .setURL(AppConstants.routeGetFilters)
                .setMessage("FilterFragment.java - loadFilters - Fetching the filters of the product list")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((FilterActivity) getActivity()).hideProgress();
                        onFiltersLoaded(response);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((FilterActivity) getActivity()).hideProgress();
                        fragmentItems = new ArrayList<>();
                        showFilters();
                    }
                });
        VolleyClient.getInstance(getActivity().getApplicationContext()).sendRequest(filterModel);
    }

    // Reply: {"install_module":"","filters":[{"id","name","items":[{"id","name","color"}]}]}, colours
    // as hex without "#" ("" for none)
    private void onFiltersLoaded(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String warningMessage = jsonObject.getString("install_module");
            if (!warningMessage.trim().isEmpty()) {
                CommonMethods.showWarningDialog(getActivity(), warningMessage.trim());
                return;
            }
            fragmentItems = new ArrayList<>();
            JSONArray filters = jsonObject.optJSONArray("filters");
            if (filters != null) {
                for (int i = 0; i < filters.length(); i++) {
                    JSONObject filter = filters.getJSONObject(i);
                    FragmentItem fragmentItem = new FragmentItem(filter.getString("id"), filter.getString("name"));
                    JSONArray values = filter.getJSONArray("items");
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject value = values.getJSONObject(j);
                        // CheckableItemAdapter shows the value and draws the label as a colour
                        // swatch when it parses as a colour.
                        String color = value.optString("color", "");
                        CheckableItem checkableItem = new CheckableItem();
                        checkableItem.setValue(value.getString("name"));
                        checkableItem.setLabel(color.isEmpty() ? "" : "#" + color);
                        fragmentItem.addValue(value.getString("id"), checkableItem);
                    }
                    fragmentItems.add(fragmentItem);
                }
            }
            appState.setFragmentItems(fragmentItems);
            showFilters();
        } catch (Exception e) {
            CommonMethods.handleException(getActivity(), e);
        }
    }

    private void showFilters() {
        filterItems = new ArrayList<>();
        for (FragmentItem fragmentItem : fragmentItems) {
            filterItems.add(new FilterItem(fragmentItem));
        }
        menuAdapter = new FilterMenuAdapter(getActivity(), R.layout.list_row_filter_left_menu, filterItems);
        menuListView.setAdapter(menuAdapter);

        if (filterItems.isEmpty()) {
            noFiltersText.setVisibility(View.VISIBLE);
            valueListView.setVisibility(View.GONE);
        } else {
            noFiltersText.setVisibility(View.GONE);
            valueListView.setVisibility(View.VISIBLE);
            if (selectedGroup >= filterItems.size()) {
                selectedGroup = 0;
            }
            showGroup(selectedGroup);
        }
    }

    // Shows the values of one group; the badges are recounted at the same time
    private void showGroup(int position) {
        selectedGroup = position;
        menuListView.setItemChecked(position, true);
        CheckableItemAdapter valueAdapter = new CheckableItemAdapter(getActivity(), R.layout.list_checkbox_row,
                fragmentItems.get(position).getItems());
        valueListView.setAdapter(valueAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    // The chosen values as the "filter" parameter of appGetCategoryDetails
    private String buildFilterValue() {
        JSONObject filter = new JSONObject();
        try {
            if (fragmentItems != null) {
                for (FragmentItem fragmentItem : fragmentItems) {
                    ArrayList<String> checkedIds = fragmentItem.getCheckedIds();
                    if (!checkedIds.isEmpty()) {
                        filter.put(fragmentItem.getId(), new JSONArray(checkedIds));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter.length() > 0 ? filter.toString() : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter_accept) {
            CategoryProductsActivity.filterValue = buildFilterValue();
            // The product list restarts itself in onStart and loads page 1 with the new filter.
            appState.setRestartRequired(true);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row of the left filter menu: a filter group and how many of its values are checked.
     */
    public static class FilterItem {

        private FragmentItem fragmentItem;

        public FilterItem(FragmentItem fragmentItem) {
            this.fragmentItem = fragmentItem;
        }

        public String getName() {
            return fragmentItem.getName();
        }

        public int getBadgeCount() {
            return fragmentItem.getCheckedIds().size();
        }
    }

    /**
     * One filter group with its values and their checked state, as kept in GlobalClass between
     * openings of the filter screen. valueIds holds the server id of each entry of items.
     */
    public static class FragmentItem {

        private String id;
        private String name;
        private ArrayList<CheckableItem> items = new ArrayList<>();
        private ArrayList<String> valueIds = new ArrayList<>();

        public FragmentItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<CheckableItem> getItems() {
            return items;
        }

        public void addValue(String valueId, CheckableItem item) {
            valueIds.add(valueId);
            items.add(item);
        }

        public ArrayList<String> getCheckedIds() {
            ArrayList<String> checkedIds = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    checkedIds.add(valueIds.get(i));
                }
            }
            return checkedIds;
        }
    }
}
