/*
 * Shows a scrollable cloud of tag buttons fetched page by page with GetTagsRequest, starting with
 * page 1 once the activity is created. Reaching the bottom of the ObservableScrollView requests
 * the next page while the loading flag is clear, and each successful response appends one button
 * per tag to the FlowLayout. Tapping a button opens MixSetActivity in browse mode for that tag's
 * name. After MAX_BROWSE_PAGES successful responses the scroll listener is removed and the
 * loading-more view is hidden.
 */
package com.dorbevan.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.R;
import com.dorbevan.api.requests.GetTagsRequest;
import com.dorbevan.model.Tag;
import com.dorbevan.model.TagCloud;
import com.dorbevan.model.TagCloudResponse;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.gdub.widget.FlowLayout;
import com.gdub.widget.ObservableScrollView;

public class BrowseFragment extends Fragment {

	private final static int TAG_SPACING = 10;
	/**
	 * Cap on successful page responses; once pagesLoaded reaches it, no further page is requested.
	 */
	private final static int MAX_BROWSE_PAGES = 12;

	/**
	 * Counts successful responses rather than requested page numbers; the next request asks for
	 * pagesLoaded + 1.
	 */
	private int pagesLoaded;
	/**
	 * Set when a request starts and cleared only by a non-null response or by stopLoadingProgress,
	 * so repeated bottom scroll events do not start parallel requests.
	 */
	private boolean loading = false;
	private ViewSwitcher tagsLoadingSwitcher;
	private ObservableScrollView tagsScrollView;
	private View loadingMoreView;
	private FlowLayout tagsContainer;
	private LayoutInflater layoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for populateTags, which inflates one button per tag.
		layoutInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.browse_view, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tagsLoadingSwitcher = (ViewSwitcher) view.findViewById(R.id.tags_loading_switcher);
		tagsScrollView = (ObservableScrollView) view.findViewById(R.id.tags_scrollview);
		tagsContainer = (FlowLayout) view.findViewById(R.id.tags_container);
		loadingMoreView = view.findViewById(R.id.tags_loading_more);
		
		tagsScrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy, boolean atBottom) {
				// Scroll events keep arriving while at the bottom, so the loading check is what
				// limits this to one request at a time.
				if (atBottom && !loading) {
					loadTags(pagesLoaded + 1);
					showLoadingMore();
				}
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTags(1);
	}
	
	private void loadTags(int page) {
		loading = true;
		GetTagsRequest request = new GetTagsRequest(getActivity());
		request.getTags(page, new AjaxCallback<TagCloudResponse>() {
			@Override
			public void callback(String url, TagCloudResponse response, AjaxStatus status) {
				// A null response leaves loading set, so no further page is requested until
				// stopLoadingProgress runs; the error dialog is shown only while the fragment
				// still has an activity.
				if (response != null) {
					loading = false;
					tagsLoadingSwitcher.setDisplayedChild(1);
					hideLoadingMore();
					pagesLoaded++;
					populateTags(response.tag_cloud);
					
					// Example: the twelfth successful response makes pagesLoaded 12 and removes
					// the scroll listener.
					if (pagesLoaded == MAX_BROWSE_PAGES) {
						disableLoadingMoreTags();
					}
				}
				else if (getActivity() != null) {
					new NetworkErrorDialogBuilder(getActivity()).create().show();
				}
			}
		});
	}
	
	private void populateTags(TagCloud tagCloud) {
		for (final Tag tag: tagCloud.tags) {

			TextView tagBtn = (TextView) layoutInflater.inflate(R.layout.tag_button, null);
			tagBtn.setText(tag.name);
			// TAG_SPACING is passed for both LayoutParams arguments.
			FlowLayout.LayoutParams buttonSpacing = new FlowLayout.LayoutParams(TAG_SPACING, TAG_SPACING);
		    tagBtn.setLayoutParams(buttonSpacing);
		    tagBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tag is final so each listener captures its own iteration's tag name.
					Intent mixSetIntent = new Intent(getActivity().getApplicationContext(), MixSetActivity.class);
					mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_BROWSE");
					mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag.name);
					startActivity(mixSetIntent);
				}
			});
		    tagsContainer.addView(tagBtn);
									
		}
	}
	
	private void showLoadingMore() {
		loadingMoreView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingMore() {
		loadingMoreView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Public so the host can clear the loading flag, letting the next bottom scroll request the
	 * page again.
	 */
	public void stopLoadingProgress() {
		loading = false;
		loadingMoreView.setVisibility(View.INVISIBLE);
	}
	
	private void disableLoadingMoreTags() {
		tagsScrollView.setOnScrollListener(null);
		// GONE rather than the INVISIBLE used by hideLoadingMore, so the view no longer takes
		// layout space.
		loadingMoreView.setVisibility(View.GONE);
	}
}
