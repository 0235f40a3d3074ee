/*
 * Shows a search screen where a typed or autocompleted term opens MixSetActivity with a search
 * type and is also stored as a saved search. onCreate wires the header, the autocomplete field and
 * the list, then opens SavedSearchesSQLManager and fills the list from its cursor; onDestroy
 * closes that manager. Pressing Enter on a term that is non-empty after cleaning shows a dialog
 * for choosing the search type, whose click runs submitSearch; picking an autocomplete tag skips
 * the dialog and uses type 1. Tapping a saved row repeats that search from its cursor row, sending
 * type 1 as EXTRA_MIXES_TAGS and other types as EXTRA_MIXES_SEARCH_TERM.
 */
package com.dorbevan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.SearchTypeAdapter;
import com.dorbevan.adapter.SeparatedListAdapter;
import com.dorbevan.database.SavedSearchesSQLManager;

public class SearchActivity extends BaseActivity {
	
	private View headerLogo;
	private TextView noResults;
	private AutoCompleteTextView searchField;
	private ListView savedSearchesList;
	private SavedSearchesSQLManager databaseManager;
	private AlertDialog.Builder searchTypeSelector;
	
    @Override   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);      
        headerLogo = findViewById(R.id.logo_search_page);
        headerLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { SearchActivity.this.finish(); }
        });
        noResults = (TextView) findViewById(R.id.search_list_no_results);
        initSearchField();
        // initList and the noResults lookup must run before initDatabase, because populating saved
        // searches sets the adapter on savedSearchesList and toggles noResults.
        initList();
        initDatabase();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
        overridePendingTransition(R.anim.push_up_in, R.anim.activity_hold_in);
        DorbevanApp.GAtracker.trackPageView("/android/search");
    }

    @Override
    public void onPause() {
    		super.onPause();
    		overridePendingTransition(R.anim.activity_hold_out, R.anim.push_down_out);
    }
    
    @Override
    protected void onDestroy() {
    		super.onDestroy();
    		// Closes the database opened in initDatabase; the guard skips the close when the
    		// manager was never assigned.
    		if (databaseManager != null) databaseManager.close();
    }
    
    
    private void initSearchField() {
    	  // autocomplete field
        searchField = (AutoCompleteTextView) findViewById(R.id.search_field);
    	  // setup autocomplete search by tag list
        String[] tags = getResources().getStringArray(R.array.autocomplete_tags);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.autocomplete_list_item, tags);
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			// The item comes from the adapter at the clicked position, which follows the
        			// filtered suggestion list rather than the index in the tags array.
        			String tag = (String) parent.getAdapter().getItem(position);
        			Intent mixSetIntent = new Intent(getApplicationContext(), MixSetActivity.class);
        	    mixSetIntent.putExtra("EXTRA_MIX_QUERY_TYPE", "MIX_QUERY_TYPE_SEARCH");
        	    mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TYPE", 1);
        	    mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag);
        	    startActivity(mixSetIntent);
        	    // The tag is saved as type 1 exactly as listed, without passing through
        	    // cleanSearchTerm.
        	    saveSearch(tag, 1);
        	    closeKeyboard();
        	    clearSearchField();
        		}
        });
        // check for an action on the search field
        final SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter(this);
        // Built once and kept in a field so each Enter press can show it again; -1 means no type
        // is preselected, and the clicked index is mapped through the adapter to the Integer
        // search type.
        searchTypeSelector = new AlertDialog.Builder(this)
        .setTitle(R.string.search_by)
        .setSingleChoiceItems(searchTypeAdapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	  dialog.dismiss();
            	  int searchType = (Integer) searchTypeAdapter.getItem(which);
            	  submitSearch(searchType);
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		    // Only key events carrying ENTER are handled, so editor-action calls with a
        		    // null event do nothing; returning false leaves the default handling in place.
        		    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	        	    	  closeKeyboard();
	        	    	  // Uses the same cleaning as submitSearch, so input such as "!!!" cleans
	        	    	  // to an empty string and never opens the dialog.
	        	    	  if (!cleanSearchTerm(searchField.getText().toString()).equals("")) {
		            	    searchTypeSelector.show();
	        	    	  }
        		    }
			        return false;
        	 }
        });
    }
    
    private void initDatabase() {
    		// open database and populate list with saved searches
        databaseManager = new SavedSearchesSQLManager(this.getApplicationContext());
        databaseManager.open();
        populateSavedSearches();
    }
    
    private void initList() {
		savedSearchesList = (ListView) findViewById(R.id.saved_searches_list);
    }
    
    private void populateSavedSearches() {
    		// display saved queries if there any exist
    		final Cursor cursor = databaseManager.fetchAllSavedSearches();
    		startManagingCursor(cursor);
    		// With an empty table only the message is shown, and neither an adapter nor a row
    		// click listener is set.
    		if (cursor.getCount() == 0) {
    			// if no saved results display message
    			noResults.setVisibility(View.VISIBLE);
    		} else {
    			// or hide the message and populate the list
	    		noResults.setVisibility(View.GONE);
    			String[] from = new String[] { "term", "type" };
    			int[] to = new int[] { R.id.label_term, R.id.label_type };
    			SimpleCursorAdapter savedSearchesAdapter = new SimpleCursorAdapter(this.getApplicationContext(), R.layout.search_list_item, cursor, from, to);
    			savedSearchesAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
    				@Override
    				public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
    					// Only the type column is bound here, mapping codes 1 to 4 to labels; any
    					// other code leaves the text unchanged but still counts as bound, while
    					// returning false lets the term column use default binding.
    					if (aColumnIndex == aCursor.getColumnIndexOrThrow("type")) {    
    						int searchType = aCursor.getInt(aColumnIndex);
    						TextView textView = ((TextView) aView);
    						switch (searchType) {
    			   	 			case 1:
    			   	 				textView.setText(R.string.by_tag); break;
     						case 2:
    			   	 				textView.setText(R.string.by_artist); break;
    			   	 			case 3:
    			   	 				textView.setText(R.string.by_title_description); break;
    			   	 		 	case 4:
    			   	 				textView.setText(R.string.by_all); break;
    						}
    					  return true;
    					}
    					return false;
    				}
    			});
    			SeparatedListAdapter listAdapter = new SeparatedListAdapter(getApplicationContext());
    			listAdapter.addSection(R.string.recent_searches, savedSearchesAdapter);
    			savedSearchesList.setAdapter(listAdapter);
		    // Rows are read from the same cursor the adapter shows, offset by the header, so list
		    // position 3 reads cursor row 2.
		    savedSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position 0 is the section header
					cursor.moveToPosition((int) (position - 1));
					int savedSearchType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					String term = cursor.getString(cursor.getColumnIndexOrThrow("term"));
			    Intent mixSetIntent = new Intent(getApplicationContext(), MixSetActivity.class);
			    mixSetIntent.putExtra("EXTRA_MIX_QUERY_TYPE", "MIX_QUERY_TYPE_SEARCH");
			    mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TYPE", savedSearchType);
			    // Mirrors submitSearch: tag searches use the tags extra, every other type uses the
			    // search-term extra.
			    if (savedSearchType == 1) mixSetIntent.putExtra("EXTRA_MIXES_TAGS", term);
			    else mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TERM", term);
					startActivity(mixSetIntent);
				}
		    });
    		}
    }
    
	private void closeKeyboard() {
     InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
     // HIDE_NOT_ALWAYS asks the input method to hide unless it was explicitly forced open.
     in.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void clearSearchField() {
		 searchField.setText("");
	}
	
	private String cleanSearchTerm(String string) {
		// Trims first, then strips every character that is not an ASCII letter, digit or space, so
		// "  Deep-House! " becomes "DeepHouse".
		return string.trim().replaceAll("[^A-Za-z0-9 ]", ""); 
	}
	
	private void submitSearch(int searchType) {
		// Reads the field when the dialog item is clicked, so the term is whatever the field holds
		// at that moment.
		String searchTerm = cleanSearchTerm(searchField.getText().toString());
		if (!searchTerm.equals("")) {
		    Intent mixSetIntent = new Intent(getApplicationContext(), MixSetActivity.class);
		    mixSetIntent.putExtra("EXTRA_MIX_QUERY_TYPE", "MIX_QUERY_TYPE_SEARCH");
		    mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TYPE", searchType);
		    if (searchType == 1) mixSetIntent.putExtra("EXTRA_MIXES_TAGS", searchTerm);
		    else mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TERM", searchTerm);
		    startActivity(mixSetIntent);
		    saveSearch(searchTerm, searchType);
		    clearSearchField();
		}
	}
	
	/**
	 * Returns the new row id from createSavedSearch; the callers here do not use it.
	 */
	private long saveSearch(String term, int type) {
		long rowId = databaseManager.createSavedSearch(term, type);
		// Rebuilds the list only when no adapter exists, which happens when the table was empty at
		// startup, so the first save replaces the no-results message.
		if (savedSearchesList.getAdapter() == null) populateSavedSearches();
		return rowId;
	}
}
