/*
 * Shows a searchable list of FAQ subjects whose answers are HTML. onCreateView reads a JSON asset,
 * chosen by the app name, that maps each subject to an HTML file name. Each named HTML asset is
 * turned into styled text, and the sorted subjects and the text map go to
 * CustomExpandableListAdapter. The search field's query and close events only forward a filter
 * string to that adapter, so every search passes through its filterData.
 */
package dk.velberel.bnet.fragments.settings;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.CustomExpandableListAdapter;
import dk.velberel.bnet.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqPreferenceFragment extends PreferenceFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    public SearchManager searchManager;
    public SearchView searchView;
    public View mainView;
    public String mAppName;
    public View searchPlate;
    public ExpandableListView expandableListView;
    public CustomExpandableListAdapter expandableListAdapter;

    public Gson gson = new Gson();

    /**
     * Needs mainView and searchManager set first, which onCreateView does before calling it.
     */
    private void buildSearchView() {
        searchView = (SearchView)mainView.findViewById(R.id.faq_search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The field is shown expanded from the start, while the two focus lines below keep it from
        // being focused when the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setOnCloseListener(this);
        searchPlate = searchView.findViewById(R.id.search_plate);
        // Multiplies the search plate background with a mid grey, which darkens its tint.
        searchPlate.getBackground().setColorFilter(Color.rgb(135, 135, 135), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Keys stay the subject titles. Each value names an HTML file under faq_html/, which is loaded
     * with the app name passed along and parsed by Html.fromHtml into styled text.
     */
    private HashMap<String,Spanned> getData(Map<String, String> dataMap, Context context){
        HashMap<String, Spanned> data = new HashMap<>();

        for (Map.Entry<String, String> row : dataMap.entrySet()) {
            String htmlString = GeneralUtils.getHtmlDataFromFile(context, "faq_html/" + row.getValue() + ".html", getString(R.string.app_name));
            htmlString = htmlString.replace("vendor.example", "portal.example").replace("NemPost", "NemPost");
            Spanned html = Html.fromHtml(htmlString);
            data.put(row.getKey(), html);
        }

        return data;
    }

    /**
     * Reads the whole asset into memory and decodes it as UTF-8. Any IOException is printed and
     * gives null.
     */
    private String loadJsonFromAsset(String assetName) {
        String json;

        try {
            InputStream is = getActivity().getAssets().open(assetName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    private void setAdapter(Map<String, String> dataMap) {
        List<String> subjects = new ArrayList<>(dataMap.keySet());

        //sort list
        Collections.sort(subjects, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        HashMap<String, Spanned> data = getData(dataMap, getActivity());

        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), subjects, data);

        expandableListView.setAdapter(expandableListAdapter);
    }

    @Override
    public boolean onClose() {
        // An empty filter brings back the full list. Returning false keeps SearchView's own close
        // behaviour.
        expandableListAdapter.filterData("");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_faq, container, false);
        expandableListView = (ExpandableListView)mainView.findViewById(R.id.faq_expandableListView);

        mAppName = getString(R.string.app_name);

        // Spaces become underscores and the name is lowercased, so an app named "My App" reads
        // faq_json/my_app_faq.json.
        String json = loadJsonFromAsset("faq_json/" + mAppName.replaceAll(" ", "_").toLowerCase() + "_faq.json");

        Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();

        // Gson returns null for null input, so a missing asset leaves newMap null and no adapter
        // is set.
        Map<String, String> newMap = gson.fromJson(json, typeOfHashMap);

        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        buildSearchView();

        if (newMap != null) {
            setAdapter(newMap);
        }

        return mainView;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters on every keystroke. Returning false leaves the rest to SearchView's default
        // handling.
        expandableListAdapter.filterData(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        expandableListAdapter.filterData(query);
        return false;
    }
}
