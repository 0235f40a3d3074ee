/*
 * Manages the filter panel of MixSetActivity: tag buttons in a FlowLayout, a clear button and a
 * recent/hot/popular sort toggle. Every change is written to the activity's MixSetManager, after
 * which a new mix set is requested and a loading child is shown. A callback registered with the
 * manager rebuilds the tag buttons when the response belongs to an initial request and always
 * switches the loading view back. Selected tags come first in the panel, followed by the remaining
 * known tags.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.R;
import com.dorbevan.manager.MixSetManager;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.model.Tag;
import com.dorbevan.ui.activities.MixSetActivity;
import com.gdub.widget.FlowLayout;

public class FilterMixesFragment extends Fragment {

	/**
	 * Kept from onCreateView so tag buttons can be inflated later, when responses arrive.
	 */
	private LayoutInflater mInflater;
	private ViewAnimator tagsLoadingSwitcher;
	private FlowLayout tagsContainer;
	private View sortToggleButtons, sortButtonRecent, sortButtonHot, sortButtonPopular;

	private View clearTagsBtn;
	/**
	 * View ID of the chosen sort button; 0 means none has been chosen. It survives view
	 * recreation, so the choice is restored.
	 */
	private int currentSortButtonSelected;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return inflater.inflate(R.layout.filter_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered with each view, as onDestroyView removes the manager's callbacks.
		initCallback();

		tagsLoadingSwitcher = (ViewAnimator) view.findViewById(R.id.tags_loading_switcher);

		sortToggleButtons = view.findViewById(R.id.sort_toggle_group);
		sortButtonRecent = sortToggleButtons.findViewById(R.id.sort_option_recent);
		sortButtonHot = sortToggleButtons.findViewById(R.id.sort_option_hot);
		sortButtonPopular = sortToggleButtons.findViewById(R.id.sort_option_popular);
		
		tagsContainer = (FlowLayout) view.findViewById(R.id.tags_container);
		clearTagsBtn = view.findViewById(R.id.clear_tags_button);

		// The sort toggle is set up only if tags are already selected when the view is created.
		if (getMixSetManager().tagManager.hasAnyCurrentTags()) {
			initSortToggleGroup();
		}

		clearTagsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMixSetManager().tagManager.clearCurrentTags();
				getMixes();
			}
		});

	}

	@Override
	public void onDestroyView() {
		getMixSetManager().removeCallbacks();
		super.onDestroyView();
	}

	// region helpers
	private MixSetManager getMixSetManager() {
		// Valid only while the fragment is attached to a MixSetActivity; any other host fails the
		// cast.
		return ((MixSetActivity) getActivity()).getMixSetManager();
	}

	private void getMixes() {
		// The loading child is shown before the request; the registered callback switches back
		// when the response arrives.
		showTagsLoading();
		getMixSetManager().getMixSet();
	}

	// region event handlers
	private void initCallback() {
		AjaxCallback<MixSetResponse> mixSetRequestCallback = new AjaxCallback<MixSetResponse>() {
			@Override
			public void callback(String url, MixSetResponse json, AjaxStatus status) {
				// Tag buttons are rebuilt only for responses the manager marks as initial
				// requests; the loading view is reset for every response.
				if (getMixSetManager().initialRequest) {
					recreateTagButtons();
				}
				hideTagsLoading();
			}
		};

		try {
			getMixSetManager().addCallback(mixSetRequestCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSortToggleGroup() {
		// show sort options only if the mix set is sortable
		if (getMixSetManager().sortable) {
			sortToggleButtons.setVisibility(View.VISIBLE);
			
			// select hot if no other is active yet
			if (currentSortButtonSelected != 0) {
				// Restores the selection kept in the field after the view is recreated; otherwise
				// "hot" is shown as active.
				sortToggleButtons.findViewById(currentSortButtonSelected).setSelected(true);
			} else {
				sortButtonHot.setSelected(true);
			}
			
			View.OnClickListener sortToggleClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the button that is already selected changes nothing and sends no
					// request.
					if (!v.isSelected()) {
						switch (v.getId()) {
						case R.id.sort_option_recent:
							getMixSetManager().mixSortType = "recent";
							break;

						case R.id.sort_option_hot:
							getMixSetManager().mixSortType = "hot";
							break;

						case R.id.sort_option_popular:
							getMixSetManager().mixSortType = "popular";
							break;
						}

						// All three buttons are cleared before the tapped one is selected, so
						// exactly one appears active.
						sortButtonRecent.setSelected(false);
						sortButtonHot.setSelected(false);
						sortButtonPopular.setSelected(false);
						
						v.setSelected(true);
						
						currentSortButtonSelected = v.getId();

						getMixes();
					}

				}
			};

			sortButtonRecent.setOnClickListener(sortToggleClick);
			sortButtonHot.setOnClickListener(sortToggleClick);
			sortButtonPopular.setOnClickListener(sortToggleClick);
		}
	}

	// region tag buttons
	private void addTagButtons() {
		TextView button = null;

		// add currentTags and select them
		if (getMixSetManager().tagManager.hasAnyCurrentTags()) {
			// Iterates in reverse, so the current tags appear in the container in the opposite
			// order from their list.
			for (int i = getMixSetManager().tagManager.currentTags.size() - 1; i >= 0; i--) {
				button = addTagButton(getMixSetManager().tagManager.currentTags.get(i));
				if (button != null) {
					button.setSelected(true);
				}
			}

			// display clear button
			clearTagsBtn.setVisibility(View.VISIBLE);
		} else {
			// hide clear button
			clearTagsBtn.setVisibility(View.GONE);
		}

		// add the rest of allTags
		for (int i = 0; i < getMixSetManager().tagManager.allTags.size(); i++) {
			Tag tag = getMixSetManager().tagManager.allTags.get(i);
			// Tags already added as selected buttons are skipped here, so no tag appears twice.
			if (!getMixSetManager().tagManager.hasCurrentTag(tag)) {
				button = addTagButton(tag);
				if (button != null) {
					// Unselected tags have their compound drawables removed, so only selected
					// buttons keep the layout's drawable.
					button.setCompoundDrawables(null, null, null, null);
				}
			}
		}
	}

	private void removeTagButtons() {
		tagsContainer.removeAllViews();
	}

	private void recreateTagButtons() {
		removeTagButtons();
		addTagButtons();
	}

	/**
	 * Returns null and adds nothing for a null tag. The tag is stored on the button with setTag.
	 */
	private TextView addTagButton(final Tag tag) {
		TextView tagBtn = null;

		if (tag != null) {
			// Inflated without a parent, so the layout params are set explicitly below before
			// adding to the FlowLayout.
			tagBtn = (TextView) mInflater.inflate(R.layout.tag_button_fancy, null);
			tagBtn.setText(tag.name);
			tagBtn.setTag(tag);

			// define spacing in pixels for layout params
			FlowLayout.LayoutParams buttonSpacing = new FlowLayout.LayoutParams(10, 10);
			tagBtn.setLayoutParams(buttonSpacing);

			// set on click listener
			tagBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's selected state decides whether the tag is removed from or added
					// to the current tags. The panel reflects the change only after a rebuilt
					// response arrives.
					if (v.isSelected()) {
						getMixSetManager().tagManager.removeFromCurrentTags(tag);
					} else {
						getMixSetManager().tagManager.addToCurrentTags(tag);
					}

					getMixes();
				}
			});

			// finally add button to container
			tagsContainer.addView(tagBtn);
		}

		return tagBtn;
	}
	
	// region loading
	private void showTagsLoading() {
		// Child 1 is the loading state; child 0, restored in hideTagsLoading, shows the tags.
		tagsLoadingSwitcher.setDisplayedChild(1);
	}

	private void hideTagsLoading() {
		tagsLoadingSwitcher.setDisplayedChild(0);
	}
}
