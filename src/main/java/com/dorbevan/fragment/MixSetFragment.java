/*
 * Shows a paged, filterable list of mixes fetched from DorbevanAPI, configured by the fragment's
 * arguments bundle. onCreate merges those arguments into a MixSetOptions instance and then
 * overrides some of them by query type. The view callbacks find the views, wire the buttons and
 * fire the first request. getMixSet picks the API call for the current query type and page, and
 * one shared listener sends each response either to the initial-load path (new adapter, title, tag
 * buttons) or to the append path (add data, drop the footer once everything is loaded). The flags
 * initialMixesLoad, pagesLoaded, listLoadingMore and currentMixSetRequest carry the paging state
 * across requests and across view recreation.
 */
package com.dorbevan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.activity.LoginSignUpActivity;
import com.dorbevan.activity.MixActivity;
import com.dorbevan.adapter.MixListAdapter;
import com.dorbevan.api.APIRequestTask;
import com.dorbevan.api.APIRequestTaskListener;
import com.dorbevan.api.DorbevanAPI;
import com.dorbevan.manager.TagManager;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixSet;
import com.dorbevan.model.Tag;
import com.gdub.widget.FlowLayout;
import com.gdub.widget.SlidingPanel;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MixSetFragment extends ListFragment {

	/**
	 * Created fresh on each non-empty first page, then extended with addData for later pages; it
	 * outlives the view so restoreView can reattach it.
	 */
	private MixListAdapter mixListAdapter;
	/**
	 * Holds only the latest response page, not the accumulated list; its total_entries is compared
	 * with the adapter count to decide whether more pages remain.
	 */
	private MixSet mCurrentMixSet;
	/**
	 * HTML text built by buildTitle and rendered by setMixSetInfo; onNoResults replaces it with an
	 * empty builder so the info line is cleared.
	 */
	private StringBuilder mixSetTitle;
	
	/**
	 * One listener instance serves every request, so its callbacks tell initial and later pages
	 * apart only through initialMixesLoad.
	 */
	private APIRequestTaskListener<MixSet> mixesRequestListener;
	
	/**
	 * Keeps the selected filter tags (currentTags) and the tags offered from the latest tag cloud
	 * (allTags); both feed the requests, the title and the tag buttons.
	 */
	private TagManager tagManager = new TagManager();
	
	// Views and Layouts
	private View mView;
	private LayoutInflater mInflater;
    private ListView listView;
    /**
     * Inflated once per view and added or removed as a non-selectable footer to signal that more
     * pages can be loaded.
     */
    private View listLoadingFooter;
	
    private View sortToggleButtons;
	
	private LinearLayout subheader;
	private TextView mixSetInfo;
	
	private LinearLayout customHeaderPlaceholder;
	
	private ViewSwitcher loggedInViewSwitcher;
	private Button loginButton;
	private Button signupButton;
	
	private View noMixesView;
	private TextView noMixesMessage;
	
	private View loadingView;
	
	private Button refreshBtn;
	private Button sortButtonRecent;
	private Button sortButtonHot;
	private Button sortButtonPopular;
	
	private SlidingPanel refinePanel;
	/**
	 * SlidingPanel.toggle flips the panel without reporting its state, so this flag records which
	 * way it last moved; slideToggleRefinePanel reads it.
	 */
	private boolean refinePanelOpen = false;
	private Button refineHideShowBtn;
	private Button clearTagsBtn;
	private ScrollView refineScrollview;
	private FlowLayout refineTagsContainer;
	
	private ViewSwitcher tagsLoadingSwitcher;
	
	// Animation
	private Animation fadeIn;
	private Animation fadeOut;
		 
	private boolean mLoggedIn;
	/**
	 * True only until the first onViewCreated, so a recreated view does not send another request;
	 * restoreView handles the recreation case instead.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by the cancel callback and cleared when a request starts; restoreView uses it to retry a
	 * first-page load that was cut off.
	 */
	private boolean requestCanceled;
	
	// Title and Image Options
	private Resources res;
	/**
	 * Set per query type in getMixSet and appended by buildTitle after the count; the featured
	 * query leaves it unchanged.
	 */
	private String mixSetTitlePrefix;
	
	// Query Options
	private MixSetOptions options;
	
	/**
	 * The in-flight request, or null once it completes, errors or is canceled; fresh requests and
	 * onDestroyView cancel it.
	 */
	private APIRequestTask<MixSet> currentMixSetRequest;
	/**
	 * Number of pages shown so far; the next request asks for pagesLoaded + 1, so after the first
	 * page (1) a scroll requests page 2.
	 */
	private int pagesLoaded = 0;
	
	/**
	 * True while the next response should replace the list; it turns false only after a non-empty
	 * first page and goes back to true on fresh requests and empty results.
	 */
	private boolean initialMixesLoad = true;
	/**
	 * Keeps onScroll from sending a second page request while one is still pending.
	 */
	private boolean listLoadingMore = false;
	
	/**
	 * Id of the last clicked sort button, 0 until a click; it takes priority over mixSortType when
	 * the toggle group is rebuilt for a new view.
	 */
	private int currentSortButtonSelected;
	
	/**
	 * Defaults below are overridden first by the arguments in mergeOptions, then by
	 * setQueryTypeOptions.
	 */
	private final class MixSetOptions {
		boolean showInfo = true;
		boolean sortable = false;
		boolean filterable = true;
		boolean needLoggedIn = false;
		boolean firstTimeFlow = false;
		
		/**
		 * 4, 2 and 3 select the q, q_artist and q_desc search parameters and title wording; any
		 * other value, including the default 0, sends no search term.
		 */
		int mixSearchType;
		String mixQueryType;
		String mixSortType = "recent";
		String mixTags;
		String mixSearchTerm;
		/**
		 * A drawable resource id, or 0 for no icon in the info line.
		 */
		int customIcon;
		/**
		 * When set, it is added in place of the subheader by initHeader.
		 */
		TextView customHeader = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		res = this.getResources();
		
		// Read once at creation; both the first request and restoreView use this value.
		mLoggedIn = DorbevanApp.getAppData().loggedIn;
		
		// An arguments bundle with EXTRA_MIX_QUERY_TYPE is required, since both this call and the
		// query-type switch read it directly; merging runs first so the query-type settings
		// override the passed options.
		mergeOptions(getArguments());
		
		// Set up options based on query type
		setQueryTypeOptions();
		
		// The listener must exist before onViewCreated calls getMixSet.
		initRequestListeners();
		initAnimations();
	}
	
	private void initAnimations() {
		fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_300);
		fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_300);
		// Fill-after keeps the end alpha, which lets hideLoadingView leave the loading view
		// transparent without changing its visibility.
		fadeIn.setFillAfter(true);
		fadeOut.setFillAfter(true);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		mInflater = inflater;
		mView = mInflater.inflate(R.layout.mix_set_view, container, false);
		
		loadingView = mView.findViewById(R.id.mix_list_loading);
		
		loggedInViewSwitcher = (ViewSwitcher) mView.findViewById(R.id.mix_set_logged_in_viewswitcher);
		loginButton = (Button) mView.findViewById(R.id.goto_login_btn);
		signupButton = (Button) mView.findViewById(R.id.goto_signup_btn);
		
		// No Mixes View
		noMixesView = mView.findViewById(R.id.no_mixes);
		noMixesMessage = (TextView) mView.findViewById(R.id.no_mixes_message);
		refreshBtn = (Button) mView.findViewById(R.id.refresh_btn);
		
		// Footer
		listLoadingFooter = getActivity().getLayoutInflater().inflate(R.layout.list_loading_footer, null, false);
		
		customHeaderPlaceholder = (LinearLayout) mView.findViewById(R.id.custom_header_placeholder);
		
		subheader = (LinearLayout) mView.findViewById(R.id.mix_set_subheader);
		mixSetInfo = (TextView) mView.findViewById(R.id.mix_set_info);
		
		tagsLoadingSwitcher = (ViewSwitcher) mView.findViewById(R.id.tags_loading_switcher);
		
	    return mView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// initRefinePanel must run before initHeader, because initHeader uses refineHideShowBtn,
		// which initRefinePanel looks up.
		initList();
		initButtons();
		initSortToggleGroup();
		initRefinePanel();
		initHeader();
		
		// Load mixes if logged in or if the option says that no login is required
		if (firstLoad) {
	        firstLoad = false;
			
			// Request Mixset
			if (!options.needLoggedIn || (options.needLoggedIn && mLoggedIn)) {
				// Queries that need a login and lack one send nothing; restoreView then shows the
				// login prompt instead.
				getMixSet(options.mixQueryType);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onViewCreated; on the first creation only the switcher is set, while on a
		// recreated view it rebuilds the state kept in the fields.
		restoreView();
	}
	
	private void restoreView() {
		
	   if (options.needLoggedIn && !mLoggedIn) {
		   // Child 1 is the login and signup prompt; the refine button is hidden because no list
		   // is shown.
		   loggedInViewSwitcher.setDisplayedChild(1);
		   refineHideShowBtn.setVisibility(View.GONE);
		} else {
			loggedInViewSwitcher.setDisplayedChild(0);
			
			// If the request got canceled and there is no data, request it again
			if (initialMixesLoad && requestCanceled) {
				// A first-page load that was canceled is sent again, since no data reached the
				// list.
				setMixSetInfo();
				getMixSet(options.mixQueryType);
			} else if (!initialMixesLoad) {
				
				// The set was already loaded, so the new views are refilled from the retained
				// adapter, title and tags; the panel starts closed.
				setMixSetInfo();
				closeRefinePanel();
				if (options.filterable) {
					addTagButtons();
				}
				tagsLoadingSwitcher.setDisplayedChild(1);
				
				if (mCurrentMixSet != null && mCurrentMixSet.total_entries > mixListAdapter.getCount()) {
					addListLoadingFooter();
					// On older Android versions a footer must be added before the adapter is set,
					// so the adapter is set again after the footer.
					setListAdapter(mixListAdapter);
				} else {
					removeListLoadingFooter();
				}
				
			} else if (mCurrentMixSet != null && mCurrentMixSet.total_entries == 0) {
				// Reached when a zero-entry response left initialMixesLoad true, so the no-results
				// view is shown again.
				onNoResults();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Detaches the adapter from the outgoing list so restoreView can attach it to the new one.
		listView.setAdapter(null);
		
		if (currentMixSetRequest != null) {
			currentMixSetRequest.cancel(true);
			// A page that was loading more is given up, so the flag is reset to let scrolling in
			// the new view ask for it again; a canceled first load instead keeps initialMixesLoad
			// true for restoreView's retry.
			if (!initialMixesLoad) {
				listLoadingMore = false;
			}
		}
		
		super.onDestroyView();
	}
	
	private void mergeOptions(Bundle customOptions) {
		options = new MixSetOptions();
		
		// Each getter falls back to the field default, so absent keys keep the values declared in
		// MixSetOptions.
		options.showInfo = customOptions.getBoolean("EXTRA_MIXES_SHOW_INFO", options.showInfo);
		options.sortable = customOptions.getBoolean("EXTRA_MIXES_SORTABLE", options.sortable);
		options.filterable = customOptions.getBoolean("EXTRA_MIXES_FILTERABLE", options.filterable);
		options.needLoggedIn = customOptions.getBoolean("EXTRA_MIXES_NEED_LOGGED_IN", options.needLoggedIn);
		options.firstTimeFlow = customOptions.getBoolean("EXTRA_FIRST_TIME_FLOW", options.firstTimeFlow);
		
		options.mixQueryType = customOptions.getString("EXTRA_MIX_QUERY_TYPE");
		
		// Set the default sort to "recent" or the one specified
		options.mixSortType = (customOptions.getString("EXTRA_MIXES_SORT_TYPE") == null) ? options.mixSortType : customOptions.getString("EXTRA_MIXES_SORT_TYPE");
		// Missing search type becomes 0, which later sends no search parameter.
		options.mixSearchType = customOptions.getInt("EXTRA_MIXES_SEARCH_TYPE", 0);
		options.mixSearchTerm = (customOptions.getString("EXTRA_MIXES_SEARCH_TERM")) == null ? options.mixSearchTerm : customOptions.getString("EXTRA_MIXES_SEARCH_TERM");
		
		// Tags passed as options
		options.mixTags = (customOptions.getString("EXTRA_MIXES_TAGS") == null) ? options.mixTags : customOptions.getString("EXTRA_MIXES_TAGS");
		
		if (options.mixTags != null) {
			// Tags passed as a string become the initially selected filters, so the first request
			// and the title already use them.
			tagManager.addToCurrentTags(options.mixTags);
		}
	}
	
	private void setQueryTypeOptions() {
		
		// Unknown query types keep the merged options unchanged.
		if (options.mixQueryType.equals("mix_feed")) {
			options.needLoggedIn = true;
		} else if (options.mixQueryType.equals("liked")) {
			options.needLoggedIn = true;
		} else if (options.mixQueryType.equals("featured")) {
			options.filterable = false;
			options.showInfo = false;
			// Inflated now, stored in the options and attached in initHeader once the view exists.
			options.customHeader = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.featured_mixes_header, null);
		} else if (options.mixQueryType.equals("MIX_QUERY_TYPE_ALL")) {
			options.sortable = true;
		} else if (options.mixQueryType.equals("MIX_QUERY_TYPE_SEARCH")) {
			options.sortable = true;
			options.customIcon = R.drawable.icon_search_field;
		}
	}
	
	private void initHeader() {
		// Add custom header if there is any
		if (options.customHeader != null) {
			// The custom header takes the place of the subheader, which is hidden.
			customHeaderPlaceholder.addView(options.customHeader);
			subheader.setVisibility(View.GONE);
		}
		
		// Set any lefthand icon if specified
		if (options.customIcon != 0) {
			mixSetInfo.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(options.customIcon), null, null, null);
		}
		
		// Enable Mix Info
		if (!options.showInfo) {
			mixSetInfo.setVisibility(View.GONE);
		}
		
		if (!options.filterable) {
			refineHideShowBtn.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The footer is added as non-selectable, so clicks reach here only for mix rows.
		Mix mix =  (Mix) getListAdapter().getItem(position);
		
		Intent mixIntent = new Intent(getActivity(), MixActivity.class);

		// If no mix is current or a different one was tapped, the API is asked to fetch it and the
		// activity is told to start it; tapping the current mix just opens MixActivity with it.
		if (
			DorbevanApp.getAppData().currentMix == null ||
			mix.id != DorbevanApp.getAppData().currentMix.id
		   ) {
			
			DorbevanAPI.getMix(mix);
			
			mixIntent.putExtra("EXTRA_START_MIX", true);
        }
		
		mixIntent.putExtra("EXTRA_MIX", mix);
		
		startActivity(mixIntent);
	}
	
	private void initList() {
    	listView = getListView();
    	
    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// The total is 0 before an adapter is set, so nothing is requested then.
				if (totalItemCount != 0) {
					
					// Accounts for the listLoadingFooter
					int trueTotalItemCount = (totalItemCount - listView.getFooterViewsCount());
					
					// Check if there is still more content for this query
					if (mCurrentMixSet.total_entries > trueTotalItemCount) {
						
						// Example: first visible 10, 5 visible, total 15 (14 mixes plus the
						// footer) gives 15 == total, so page pagesLoaded + 1 is requested if
						// total_entries exceeds 14 and none is pending.
						final int lastInScreen = firstVisibleItem + visibleItemCount;
						
						if (!listLoadingMore && lastInScreen == totalItemCount) {
							getMixSet(options.mixQueryType);
						} 
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//DO NOTHING
			}
    		
    	});
	}
	
	private void initButtons() {
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginSignUpActivity.class));
			}
		});
		
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LoginSignUpActivity.class);
				i.putExtra("EXTRA_SIGNUP", true);
				startActivity(i);
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts from page one with the same query, sort and tags.
				getMixSet(options.mixQueryType, true);
			}
		});
	}
	
	private void initSortToggleGroup() {
		if (options.sortable) {
			
			sortToggleButtons = mView.findViewById(R.id.sort_toggle_group);
			sortToggleButtons.setVisibility(View.VISIBLE);
			
			// Initialize the buttons
			sortButtonRecent = (Button) sortToggleButtons.findViewById(R.id.sort_option_recent);
			sortButtonHot = (Button) sortToggleButtons.findViewById(R.id.sort_option_hot);
			sortButtonPopular = (Button) sortToggleButtons.findViewById(R.id.sort_option_popular);
			
			// A sort chosen earlier in this fragment wins over the sort type from the arguments.
			if (currentSortButtonSelected != 0) {
				sortToggleButtons.findViewById(currentSortButtonSelected).setSelected(true);
			} else if ("hot".equals(options.mixSortType)) {
				sortButtonHot.setSelected(true);
			} else if ("popular".equals(options.mixSortType)) {
				sortButtonPopular.setSelected(true);
			} else {
				// Select Recent by Default
				sortButtonRecent.setSelected(true);
			}
			
			View.OnClickListener sortToggleClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the same button was clicked do nothing
					if (v.isSelected()) {
						// Clicking the active sort sends no request.
						return;
					}
					
					switch (v.getId()) {
						case R.id.sort_option_recent:
							options.mixSortType = "recent";
							break;
						case R.id.sort_option_hot:
							options.mixSortType = "hot";
							break;
						case R.id.sort_option_popular:
							options.mixSortType = "popular";
							break;
					}
					// Deselect the other buttons and select the one that was clicked
					sortButtonRecent.setSelected(false);
					sortButtonHot.setSelected(false);
					sortButtonPopular.setSelected(false);
					v.setSelected(true);
					
					// Picking a sort also moves the refine panel through slideUpRefinePanel before
					// the fresh request.
					slideUpRefinePanel();
					
					// Recorded so initSortToggleGroup can reselect this button when the view is
					// rebuilt.
					currentSortButtonSelected = v.getId();
					
					// Request MixSet again
					getMixSet(options.mixQueryType, true);
				}
			};
			
			sortButtonRecent.setOnClickListener(sortToggleClick);
			sortButtonHot.setOnClickListener(sortToggleClick);
			sortButtonPopular.setOnClickListener(sortToggleClick);
		}
	}
	
	private void initRefinePanel() {
		refinePanel = (SlidingPanel) mView.findViewById(R.id.refine_panel);
		refineHideShowBtn = (Button) mView.findViewById(R.id.refine_hide_show_button);
		
		if (!options.filterable) {
			refineHideShowBtn.setVisibility(View.GONE);
		} else {
			// The tag container, scroll view and clear button are looked up only when filterable,
			// so the tag methods are used only then.
			refineTagsContainer = (FlowLayout) mView.findViewById(R.id.refine_tags_container);
			
			refineScrollview = (ScrollView) mView.findViewById(R.id.refine_scrollview);
			refineScrollview.setScrollbarFadingEnabled(false);
			
			refineHideShowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slideToggleRefinePanel();
				}
			});
			
			clearTagsBtn = (Button) mView.findViewById(R.id.clear_tags_button);
			clearTagsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selection and sends a fresh request, then moves the panel.
					clearSelectedTags();
					slideUpRefinePanel();
				}
			});
		}
	}
	
	private void initRequestListeners() {
		
    	mixesRequestListener = new APIRequestTaskListener<MixSet>() {
    		
    		@Override
    		public void onRequestStart() {
    			// A new request starts uncanceled, so restoreView does not retry it.
    			requestCanceled = false;
    			
    			if (initialMixesLoad) {
    				onInitialMixRequestStart();
    			} else {
    				onSubsequentMixRequestStart();
    			}
    		}

			@Override
			public void onRequestComplete(int status, MixSet result) {
				// Stored before either handler runs, because both read the response from this
				// field.
				mCurrentMixSet = result;
				
				if (initialMixesLoad) {
					onInitialMixRequestComplete();
				} else {
					onSubsequentMixRequestComplete();
				}
				// Cleared after handling so fresh requests and onDestroyView have nothing left to
				// cancel.
				currentMixSetRequest = null;
			}
			
			@Override
			public void onRequestCancel() {
				onMixRequestCancel();
				
			}

			@Override
    		public void onRequestError(int code) {
				onMixRequestError();
    		}

    	};
	}
	
	private void onInitialMixRequestStart() {
		showLoadingView();		
		hideSubheader();
		
		// Child 0 is the tags loading indicator; the initial-complete path switches it to 1 after
		// parsing tags.
		tagsLoadingSwitcher.setDisplayedChild(0);
	}
	
	private void onSubsequentMixRequestStart() {
		// Blocks onScroll from requesting the same page again until this one completes or errors.
		listLoadingMore = true;
	}
	
	private void onInitialMixRequestComplete() {
		hideLoadingView();
		showSubheader();
		
		// If there are no results show no results view, no errors
		if (mCurrentMixSet.total_entries == 0) {
			// initialMixesLoad stays true, so the next request replaces the list again.
			onNoResults();
		} else {
			// Reset sets to visibility
			noMixesView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			buildTitle();
			setMixSetInfo();
			
			// The footer is shown only when more than 12 entries exist; for example 30 adds it, 12
			// removes it.
			if (mCurrentMixSet.total_entries > 12) {
				addListLoadingFooter();
			} else {
				removeListLoadingFooter();
			}
			
			// The application context is given to the adapter, which restoreView reuses after the
			// activity's views are rebuilt.
			mixListAdapter = new MixListAdapter(getActivity().getApplicationContext(), mCurrentMixSet.mixes);
			
			setListAdapter(mixListAdapter);
			
			// Now that the initial request is complete change the flag
			initialMixesLoad = false;
			
			// First page loaded
			pagesLoaded = 1;
			
			if (options.filterable) {
    			// The tag cloud comes from the first page only; later pages do not change the tag
    			// buttons.
    			parseTags();
    			tagsLoadingSwitcher.setDisplayedChild(1);
			}
		}
	}
	
	private void onSubsequentMixRequestComplete() {
		listLoadingMore = false;
		
		// Increment page number
		pagesLoaded++;
		
		// Appends the new page to the existing rows instead of replacing them.
		mixListAdapter.addData(mCurrentMixSet.mixes);
		mixListAdapter.notifyDataSetChanged();
		
		// With 30 entries and 12 per page, the footer stays after page two (24 rows) and is
		// removed after page three (30 rows).
		if (mCurrentMixSet.total_entries <= mixListAdapter.getCount()) {
			removeListLoadingFooter();
		}
	}
	
	private void onMixRequestCancel() {
		hideLoadingView();
		// restoreView reads this flag to resend a first page that never arrived.
		requestCanceled = true;
		currentMixSetRequest = null;
	}
	
	private void onMixRequestError() {
		hideLoadingView();
		
		// Resetting the flag lets scrolling retry a failed page.
		listLoadingMore = false;
		currentMixSetRequest = null;
		
		// The dialog is built on the UI thread through runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(getActivity())
	    		.setTitle(R.string.error)
	    		.setIcon(android.R.drawable.ic_dialog_alert)
	    		.setMessage(R.string.network_error)
	    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				dialog.dismiss();
	    			}
	    		}).create().show();
			}
		});
	}
	
	private void onNoResults() {
		// Set the sorry message based on query type
		if (options.mixQueryType.equals("mix_feed")) {
			noMixesMessage.setText(R.string.no_mixes_mix_feed);
			noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.background_home), null, null);
		} else if (options.mixQueryType.equals("liked")) {
			noMixesMessage.setText(R.string.no_mixes_liked);
			noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.background_liked), null, null);
		} else {
			noMixesMessage.setText(R.string.no_results_found);
			noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		noMixesView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		// Hide Refine Panel if no results
		refineHideShowBtn.setVisibility(View.GONE);
		
		// An empty title makes setMixSetInfo clear the info line instead of showing a stale count.
		mixSetTitle = new StringBuilder();
		setMixSetInfo();
		
		// Reset to initial state
		initialMixesLoad = true;
		// Back to the initial state, so the next request asks for page one and replaces the list.
		pagesLoaded = 0;
	}
	
	private void addListLoadingFooter() {
		// Guards against adding the same footer twice; the list only ever holds this one footer.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(listLoadingFooter, null, false);
		}
	}
	
	private void removeListLoadingFooter() {
		if (listView.getFooterViewsCount() > 0 && listLoadingFooter != null) {
			listView.removeFooterView(listLoadingFooter);
		}
	}
	
	private void setMixSetInfo() {
		if (mCurrentMixSet != null && options.showInfo) {
			// Requires mixSetTitle to have been built by buildTitle or reset by onNoResults.
			mixSetInfo.setText(Html.fromHtml(mixSetTitle.toString()));
		}
	}
	
	private void buildTitle() {
		mixSetTitle = new StringBuilder();
		
		// Number of mixes
		if (mCurrentMixSet != null) {
    		// The count comes first, e.g. the formatted count for 30 entries followed by " by
    		// people you follow" for the feed.
    		mixSetTitle.append(String.format(res.getString(R.string.mixes_count), mCurrentMixSet.total_entries));
		}
		
		// Prefix i.e by people you follow
		if (mixSetTitlePrefix != null) {
			mixSetTitle.append(mixSetTitlePrefix);
		}
		
		// Search Type
		if (options.mixSearchTerm != null) {
			// The search term is wrapped in bold tags and rendered as HTML; other search types add
			// no phrase.
			switch (options.mixSearchType) {
				case 4:
					mixSetTitle.append(" including \"<b>");
					mixSetTitle.append(options.mixSearchTerm);
					mixSetTitle.append("</b>\" ");
					break;
				case 2:
					mixSetTitle.append(" with \"<b>");
					mixSetTitle.append(options.mixSearchTerm);
					mixSetTitle.append("</b>\" ");
					break;
				case 3:
					mixSetTitle.append(" described with \"<b>");
					mixSetTitle.append(options.mixSearchTerm);
					mixSetTitle.append("</b>\" ");
					break;
			}
		}
		
    	// Selected tags are joined with " + ", e.g. two tags give " tagged <b>house</b> +
    	// <b>disco</b>".
    	if (tagManager.hasAnyCurrentTags()) {
    		mixSetTitle.append(" tagged ");
    		int i = 0;
    		
    		for (Tag tag : tagManager.currentTags) {
    			mixSetTitle.append("<b>");
	    		mixSetTitle.append(tag.name);
	    		mixSetTitle.append("</b>");
	    		
    			i++;
	    		if (i != tagManager.currentTags.size()) {
	    			mixSetTitle.append(" + ");
	    		}
    		}
    	}
	}

	private void slideToggleRefinePanel() {
		if (refinePanelOpen) {
			slideUpRefinePanel();
		} else {
			slideDownRefinePanel();
		}
	}
	
	private void slideDownRefinePanel() {
		// Both slide methods call toggle, so refinePanelOpen is what keeps the button text and
		// selection in step with the panel.
		refinePanel.toggle();
		refineHideShowBtn.setSelected(true);
		refineHideShowBtn.setText(R.string.hide);
		refinePanelOpen = true;
	}
	
	private void slideUpRefinePanel() {
		refinePanel.toggle();
		refineHideShowBtn.setSelected(false);
		refineHideShowBtn.setText(R.string.refine_results);
		refinePanelOpen = false;
	}
	
	private void closeRefinePanel() {
		// hide is used instead of toggle so the panel is closed whatever its state after view
		// recreation.
		refinePanel.hide();
		refineHideShowBtn.setSelected(false);
		refineHideShowBtn.setText(R.string.refine_results);
		refinePanelOpen = false;
	}
	
	private void showLoadingView() {
		loadingView.startAnimation(fadeIn);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingView() {
		// The view stays VISIBLE; the fill-after fade leaves it transparent.
		loadingView.startAnimation(fadeOut);
	}
	
	private void showSubheader() {
		if (options.filterable) {
			refineHideShowBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideSubheader() {
		if (options.filterable && refineHideShowBtn.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the button's layout space while loading, so the header does not
			// shift.
			refineHideShowBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	private void addTagButtons() {
		Button button;
		
		// Add active current tags first
		if (tagManager.hasAnyCurrentTags()) {
			// Selected tags go first, in reverse order of currentTags, and are marked selected;
			// e.g. [a, b] gives buttons b, a.
			for (int i = tagManager.currentTags.size() - 1; i >= 0; i--) {
				button = addTagButton(tagManager.currentTags.get(i));
				
				if (button != null) {
					button.setSelected(true);
				}
			}
			
			clearTagsBtn.setVisibility(View.VISIBLE);
		} else {
			clearTagsBtn.setVisibility(View.GONE);
		}
		
		// Add remaining tags
		for (int i = 0; i < tagManager.allTags.size(); i++) {
			Tag tag = tagManager.allTags.get(i);
			
			if (!tagManager.hasCurrentTag(tag)) {
				button = addTagButton(tag);
				
				if (button != null) {
					// Removes any compound drawable from the unselected buttons.
					button.setCompoundDrawables(null, null, null, null);
				}
			}
		}
	}
	
	private Button addTagButton(Tag tag) {
		Button tagBtn = null;
		
		if (tag != null) {
			
			tagBtn = (Button) mInflater.inflate(R.layout.tag_button_fancy, null);
			
			tagBtn.setText(tag.name);
			// The button carries its Tag so the shared click handler can read it back.
			tagBtn.setTag(tag); // Associate the Tag with the Button
			
			FlowLayout.LayoutParams buttonSpacing = new FlowLayout.LayoutParams(10,10);
			tagBtn.setLayoutParams(buttonSpacing);
			
			tagBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Tag tag = (Tag) v.getTag();
					
					slideUpRefinePanel();
					
					// Selected state decides whether the tag is removed or added; the fresh
					// request then rebuilds the buttons from the new tag cloud through parseTags.
					if (v.isSelected()) {
						tagManager.removeFromCurrentTags(tag);
					} else {
						tagManager.addToCurrentTags(tag);
					}
					
					getMixSet(options.mixQueryType, true);
					
				}
			});
			
			refineTagsContainer.addView(tagBtn);
		}
		
		return tagBtn;
	}
	
	private void removeTagButtons() {
		refineTagsContainer.removeAllViews();
	}
	
	private void recreateTagButtons() {
		removeTagButtons();
		addTagButtons();
		// Returns the tag list to the top after rebuilding.
		refineScrollview.fullScroll(FlowLayout.FOCUS_UP);
	}
	
	private void clearSelectedTags() {
		// Buttons are rebuilt right after the fresh request is sent, so they show no selection
		// before the response arrives.
		tagManager.clearCurrentTags();
		getMixSet(options.mixQueryType, true);
		recreateTagButtons();
	}
	
	private void parseTags() {
		
		// Parse all tags from new request
		if (mCurrentMixSet.tag_cloud != null && mCurrentMixSet.tag_cloud.tags.size() > 0 ) {
			// The latest first page's tag cloud replaces the offered tags; an empty or missing
			// cloud removes all tag buttons.
			tagManager.allTags  = mCurrentMixSet.tag_cloud.tags;
			recreateTagButtons();
		} else {
			removeTagButtons();
		}
	}
	
	// Convenience method; when fresh, resets the page count and marks the next load as initial
	private void getMixSet(String requestType, boolean fresh) {
		
		if (fresh) {
			// A pending request is canceled so its response cannot mix with the restarted set.
			if (currentMixSetRequest != null) {
				currentMixSetRequest.cancel(true);
			}
			listLoadingMore = false;
			pagesLoaded = 0;
			initialMixesLoad = true;
		}
		
        getMixSet(requestType);
	}
	
	private void getMixSet(String requestType) {
		
        // Stored so later page requests, scroll loads and refreshes reuse the same query type.
        options.mixQueryType = requestType;
        
        // Page number
        int page = pagesLoaded + 1;
		
		// Each query type sets its own title prefix and picks the API call with or without the
		// selected tags.
		if (requestType.equals("mix_feed")) {
			
	        mixSetTitlePrefix  = " by people you follow";
	        
			if (tagManager.hasAnyCurrentTags()) {
	        	currentMixSetRequest = DorbevanAPI.getMixFeedWithTagCloud(mixesRequestListener, tagManager.currentTags, page);
	        } else {
	        	currentMixSetRequest = DorbevanAPI.getMixFeedWithTagCloud(mixesRequestListener, page);
	        }
		} else if (requestType.equals("liked")) {
			
			// Uses the current user's login, which this query has because it needs a login.
			mixSetTitlePrefix  = " liked by " + DorbevanApp.getAppData().currentUser.login;
			
			if (tagManager.hasAnyCurrentTags()) {
				currentMixSetRequest = DorbevanAPI.getLikedMixesWithTagCloud(mixesRequestListener, tagManager.currentTags, page);
			} else {
				currentMixSetRequest = DorbevanAPI.getLikedMixesWithTagCloud(mixesRequestListener, page);
			}
		} else if (requestType.equals("featured")) {
			// The featured query sends only the page, without sort or tags.
			currentMixSetRequest = DorbevanAPI.getFeaturedMixes(mixesRequestListener, page);
		} else if (requestType.equals("MIX_QUERY_TYPE_ALL")) {
			mixSetTitlePrefix = null;
			
			ArrayList<BasicNameValuePair> mixesParams = new ArrayList<BasicNameValuePair>();
			// The sort chosen by the toggle buttons or the arguments goes in as the sort
			// parameter.
			mixesParams.add(new BasicNameValuePair("sort", options.mixSortType));
			
			if (tagManager.hasAnyCurrentTags()) {
				currentMixSetRequest = DorbevanAPI.getMixesWithTagCloud(mixesRequestListener, mixesParams, tagManager.currentTags, page);
	        } else {
	        	currentMixSetRequest = DorbevanAPI.getMixesWithTagCloud(mixesRequestListener, mixesParams, page);
	        }
		} else if (requestType.equals("MIX_QUERY_TYPE_SEARCH")) {
			mixSetTitlePrefix = null;
			
			String searchQueryKey = null;
			
			// Maps the search type to the query key; types without a key send only the sort.
			switch (options.mixSearchType) {
				case 4:
					searchQueryKey = "q";	
					break;
				case 2:
					searchQueryKey = "q_artist";
					break;
				case 3:
					searchQueryKey = "q_desc";
					break;
			}
			
			ArrayList<BasicNameValuePair> mixesParams = new ArrayList<BasicNameValuePair>();
			mixesParams.add(new BasicNameValuePair("sort", options.mixSortType));
			
			if (searchQueryKey != null) {
        		mixesParams.add(new BasicNameValuePair(searchQueryKey, options.mixSearchTerm));
    		}
			
			if (tagManager.hasAnyCurrentTags()) {
				currentMixSetRequest = DorbevanAPI.getMixesWithTagCloud(mixesRequestListener, mixesParams, tagManager.currentTags, page);
	        } else {
	        	currentMixSetRequest = DorbevanAPI.getMixesWithTagCloud(mixesRequestListener, mixesParams, page);
	        }
		}
	}
}
