/*
 * Shows a dialog without a title that loads a tag cloud for a new user and offers each tag as a
 * button. Tapping a tag adds it as a preset for the current user through PresetRequest while a
 * progress dialog is shown. When a response arrives, it stores the new presets, refreshes the menu
 * of a hosting BaseActivityWithMenu, dismisses itself and starts MixSetActivity browsing that tag.
 * Skip only dismisses. Every constructor goes through init, which starts the tag request at once.
 */
package com.dorbevan.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.GetTagsRequest;
import com.dorbevan.api.requests.PresetRequest;
import com.dorbevan.manager.UserManager;
import com.dorbevan.model.PresetsResponse;
import com.dorbevan.model.Tag;
import com.dorbevan.model.TagCloud;
import com.dorbevan.model.TagCloudNewUser;
import com.dorbevan.model.TagCloudResponse;
import com.dorbevan.model.User;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.base.BaseActivityWithMenu;
import com.gdub.widget.FlowLayout;

public class NewUserFlowDialog extends Dialog {

	private static final int LAYOUT = R.layout.new_user_flow_view;
	/**
	 * Used for both arguments of FlowLayout.LayoutParams on every tag button.
	 */
	private static final int TAG_SPACING = 10;

	private Context mContext;
	private LayoutInflater layoutInflater;
	private ViewSwitcher tagsLoadingSwitcher;
	private FlowLayout tagsContainer;
	private ProgressDialog savingDialog;
	
	public NewUserFlowDialog(Context context) {
		super(context);
		init(context);
	}

	public NewUserFlowDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public NewUserFlowDialog(Context context, boolean cancelable,
							 DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LAYOUT);

		tagsLoadingSwitcher = (ViewSwitcher)findViewById(R.id.tags_loading_switcher);
		tagsContainer = (FlowLayout)findViewById(R.id.tags_container);
		
		View skipBtn = findViewById(R.id.skip_button);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewUserFlowDialog.this.dismiss();
			}
		});
		
		// The request starts during construction, before show is called.
		loadTags();
	}

	private void loadTags() {
		GetTagsRequest request = new GetTagsRequest(mContext);
		
		request.getTagsNewUser(new AjaxCallback<TagCloudResponse>() {
			@Override
			public void callback(String url, TagCloudResponse response, AjaxStatus status) {
				// Switch to tag view
				try {
					// Switched before any null check, so the loading view ends even with no
					// response. A null response populates from a new TagCloudNewUser instead.
					tagsLoadingSwitcher.setDisplayedChild(1);

					if (response != null) {
						populateTags(response.tag_cloud);
					} else {
						populateTags(new TagCloudNewUser());
					}
				}catch (Exception ex)
				{
					// Something went wrong - don't show tags
				}
			}
		});
	}

	private void populateTags(TagCloud tagCloud) {
		for (final Tag tag: tagCloud.tags) {
			// Inflated with a null parent, so layout attributes on the XML root are not applied;
			// layout params are set explicitly below.
			TextView tagBtn = (TextView)layoutInflater.inflate(R.layout.tag_button, null);
			tagBtn.setText(tag.name);
			FlowLayout.LayoutParams buttonSpacing = new FlowLayout.LayoutParams(TAG_SPACING, TAG_SPACING);
			tagBtn.setLayoutParams(buttonSpacing);
			tagBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Each listener captures its own tag, so a tap submits that button's tag name.
					saveToFavoritesAndContinue(tag.name);
				}
			});
			tagsContainer.addView(tagBtn);
		}
	}

	private void saveToFavoritesAndContinue(final String selectedTag) {
		
		final User currentUser = DorbevanApp.getInstance().getAppData().currentUser;
		// Kept in a field so the asynchronous callback can dismiss it.
		savingDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.setting_up_your_content));
		
		PresetRequest request = new PresetRequest(mContext);
		request.addPreset(currentUser, selectedTag, new AjaxCallback<PresetsResponse>() {
			@Override
			public void callback(String url, PresetsResponse presetsResponse, AjaxStatus status) {
				// Dismissed on every callback, but the rest runs only when a response object
				// arrived. On null, this dialog stays open for another choice.
				savingDialog.dismiss();
				
				if (presetsResponse != null) {
					UserManager userManager = new UserManager(mContext.getApplicationContext());
					userManager.updateUserPresets(currentUser, presetsResponse.presets);
					
					// Update the menu
					if (mContext instanceof BaseActivityWithMenu) {
						((BaseActivityWithMenu)mContext).getMenuFragment().refreshPresets();
					}
					
					NewUserFlowDialog.this.dismiss();
					// Start a mix set for that tag
					Intent mixSetIntent = new Intent(mContext.getApplicationContext(), MixSetActivity.class);
					// These extras make MixSetActivity browse mixes for the chosen tag.
					mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_BROWSE");
					mixSetIntent.putExtra("EXTRA_MIXES_TAGS", selectedTag);
					mContext.startActivity(mixSetIntent);
				}
			}
		});

		// Tracked when the request is sent, not when it succeeds.
		DorbevanApp.getInstance().getTracker().addAPreset();
	}

}
