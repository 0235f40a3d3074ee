/*
 * Shows a search field with tag autocomplete above a list of saved searches, and opens
 * MixSetActivity with extras that describe the search. Picking an autocomplete suggestion starts a
 * tag browse at once. Pressing Enter with non-blank text opens a search-type dialog, whose choice
 * is passed to submitSearch. Both paths store the term and type through SavedSearchesSQLManager
 * and then empty the field. Views are looked up in onViewCreated, which must run before
 * onActivityCreated loads the saved list into savedSearchesList.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.SavedSearchesAdapter;
import com.dorbevan.adapter.SearchTypeAdapter;
import com.dorbevan.database.SavedSearchesSQLManager;
import com.dorbevan.model.SavedSearch;
import com.dorbevan.ui.activities.MixSetActivity;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

	/**
	 * Set as the list's empty view, so it shows only while the saved-search adapter has no rows.
	 */
	private View noRecentSearches;
	private ListView savedSearchesList;
	private AutoCompleteTextView searchField;
	/**
	 * Configured once per view and kept so that each Enter press can call show() on the same
	 * configuration.
	 */
	private AlertDialog.Builder searchTypeSelector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_view, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((DorbevanApp) getActivity().getApplication()).getTracker().onSearchScreen();
	}
	
 	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        noRecentSearches = view.findViewById(R.id.search_list_no_results);
        savedSearchesList = (ListView) view.findViewById(R.id.saved_searches_list);
        searchField = (AutoCompleteTextView) view.findViewById(R.id.search_field);
        
        // Create autocomplete feature on search field
        String[] tags = getResources().getStringArray(R.array.autocomplete_tags);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.autocomplete_list_item, tags);
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the chosen suggestion from the adapter, so the saved term is the exact tag
				// rather than whatever partial text was typed.
				String tag = (String) parent.getAdapter().getItem(position);
				Intent mixSetIntent = new Intent(getActivity().getApplicationContext(), MixSetActivity.class);
				mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_BROWSE");
				mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag);
				startActivity(mixSetIntent);
				
				// Type 1 is a tag search
				saveSearch(tag, 1);
				clearSearchField();
			}
        	
        });
        
        // Final so the dialog listener can turn a clicked row index into a search type through the
        // same adapter.
        final SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter(getActivity().getApplicationContext());
        // Only built here; a checked item of -1 means no row is preselected, and the editor
        // listener below shows it.
        searchTypeSelector = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.search_by)
				.setSingleChoiceItems(searchTypeAdapter, -1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Dismissing does not touch the field, so submitSearch still reads the typed text
				// and clears it afterwards.
				dialog.dismiss();
				
				// The adapter's items are search-type codes boxed as Integer, so this unboxes the
				// code for the chosen row.
				int searchType = (Integer) searchTypeAdapter.getItem(which);
				submitSearch(searchType);
			}
			
		});
        
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for IME action buttons, so only an Enter key-down event opens the
				// selector. Blank or whitespace-only text opens nothing.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if(!searchField.getText().toString().trim().equals("")) {
						searchTypeSelector.show();
					}
				}
				// Returning false leaves the key event unconsumed, so the view's default Enter
				// handling still runs.
				return false;
			}
        	
        });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Runs after onViewCreated, so savedSearchesList and noRecentSearches are already
        // assigned.
        loadSavedSearches();
    }
    
    private void loadSavedSearches() {
    	// Get all saved searches
    	SavedSearchesSQLManager sqlManager = new SavedSearchesSQLManager(getActivity().getApplicationContext());
    	ArrayList<SavedSearch> savedSearches = sqlManager.getAllSavedSearches();
    	
    	// Apply saved searches to adapter and set to list
    	SavedSearchesAdapter savedSearchesAdapter = new SavedSearchesAdapter(getActivity().getApplicationContext(), savedSearches);
    	savedSearchesList.setAdapter(savedSearchesAdapter);
    	
    	// Set empty view
    	savedSearchesList.setEmptyView(noRecentSearches);
    	
    	// Apply item click listener
    	savedSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SavedSearch savedSearch = (SavedSearch) parent.getItemAtPosition(position);
				Intent mixSetIntent = new Intent(getActivity().getApplicationContext(), MixSetActivity.class);
				// Type 1 rows reopen as a tag browse carrying only the tags extra; any other type
				// reopens as a search with the stored type and term, e.g. type 2 with term "jazz"
				// sends MIX_SET_SEARCH, 2 and "jazz".
				if(savedSearch.type == 1) {
					mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_BROWSE");
					mixSetIntent.putExtra("EXTRA_MIXES_TAGS", savedSearch.term);
				} else {
					mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_SEARCH");
					mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TYPE", savedSearch.type);
					mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TERM", savedSearch.term);
				}
				startActivity(mixSetIntent);
				((DorbevanApp) getActivity().getApplication()).getTracker().tappedSavedSearch();
			}
    		
    	});
    }
    
    private void clearSearchField() {
    	// Cleared after the activity is started, so the field is empty when the user returns.
    	searchField.setText("");
    }
    
    private void submitSearch(int searchType) {
    	// Get search term
    	String searchTerm = searchField.getText().toString().trim();
    	
        // The trimmed text is checked again here because the dialog path reads the field only
        // after the user picks a type.
        if(!searchTerm.equals("")) {
        	// Start activity w/ search results
        	Intent mixSetIntent = new Intent(getActivity().getApplicationContext(), MixSetActivity.class);
			mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_SEARCH");
			mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TYPE", searchType);
			
			// Type 1 puts the term under the tags extra; every other type puts it under the
			// search-term extra, and both keep the type extra.
			if(searchType == 1) {
				mixSetIntent.putExtra("EXTRA_MIXES_TAGS", searchTerm);
			} else {
				mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TERM", searchTerm);
			}			
			
			startActivity(mixSetIntent);
			
			// Save search to SQLite
			saveSearch(searchTerm, searchType);
			
			// Clear search field text
			clearSearchField();
			
			((DorbevanApp) getActivity().getApplication()).getTracker().performedSeach();
        }
    }

    /**
     * Opens a new manager on each call; the returned value from addSavedSearch is ignored by both
     * callers here.
     */
    private long saveSearch(String term, int type) {
    	SavedSearchesSQLManager sqlManager = new SavedSearchesSQLManager(getActivity().getApplicationContext());
    	return sqlManager.addSavedSearch(term, type);
    }
}
