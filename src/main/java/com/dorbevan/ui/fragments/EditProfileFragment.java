/*
 * Lets the signed-in user edit their profile fields and sends only the changed ones to the profile
 * controller. When the view is created, the app's current user is loaded into the form. An initial
 * snapshot is kept (restored from saved state after recreation) alongside a deep copy that
 * syncFields overwrites from the widgets. Done diffs the copy against the snapshot, shows a
 * progress dialog, and waits for the controller's data-change callback before finishing with a
 * result. The listener is registered only between onStart and onStop, so that callback arrives
 * only while the fragment is started.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.profile.EditProfileEvent;
import com.dorbevan.commons.Objects;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;
import com.dorbevan.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EditProfileFragment extends BaseFragment {

	/**
	 * Bundle key for the snapshot, so diffs after recreation still compare against the values the
	 * edit started from.
	 */
	private static final String INITIAL_USER_KEY = "INITIAL_USER_KEY";
	/**
	 * Result extra: true after the controller confirms the update, false when Done is pressed with
	 * nothing changed.
	 */
	static final String DATA_CHANGED = "DATA_CHANGED";

	private ProfileController mProfileController;

	/**
	 * Baseline for hasUserChanged and saveData, taken from app data on first creation and from
	 * saved state afterwards.
	 */
	private User mInitialUser;
	/**
	 * Deep copy edited through syncFields, so writing widget text into it leaves the app's shared
	 * user object untouched.
	 */
	private User mCurrentUser;

	private EditText mWebsite;
	private EditText mBio;
	private EditText mLocationNeighborhood;
	private EditText mLocationZipCode;
	private EditText mLocationCity;
	private EditText mLocationState;
	private EditText mLocationCountry;
	private TextView mGender;
	private EditText mYearOfBirth;

	/**
	 * Picker labels in the order female, male, other; built in onCreate because getString needs an
	 * attached context.
	 */
	private String[] genders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		genders = new String[]{getString(R.string.gender_female), getString(R.string.gender_male), getString(R.string.gender_other)};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_profile, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The controller is fetched once and reused across later start/stop cycles.
		if(mProfileController == null) {
			mProfileController = mApp.getProfileController();
		}
		// Paired with the removal in onStop; onDataSetChanged is only called while this
		// registration holds.
		mProfileController.addDataChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mProfileController != null) {
			mProfileController.removeDataChangeListener(this);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView usernameHeading = (TextView)view.findViewById(R.id.username_heading);
		TextView bioHeading = (TextView)view.findViewById(R.id.bio_heading);
		TextView locationHeading = (TextView)view.findViewById(R.id.location_heading);
		TextView privateHeading = (TextView)view.findViewById(R.id.private_heading);
		FontProvider.setFont(FontProvider.Font.EXTRABOLD, usernameHeading, bioHeading, locationHeading, privateHeading);

		mWebsite = (EditText)view.findViewById(R.id.website);
		mBio = (EditText)view.findViewById(R.id.bio);
		mLocationNeighborhood = (EditText)view.findViewById(R.id.location_neighborhood);
		mLocationZipCode = (EditText)view.findViewById(R.id.location_zip_code);
		mLocationCity = (EditText)view.findViewById(R.id.location_city);
		mLocationState = (EditText)view.findViewById(R.id.location_state);
		mLocationCountry = (EditText)view.findViewById(R.id.location_country);
		mGender = (TextView)view.findViewById(R.id.gender);
		mYearOfBirth = (EditText)view.findViewById(R.id.year_of_birth);


		if(savedInstanceState == null) {
			mInitialUser = mApp.getAppData().currentUser;
		} else {
			mInitialUser = (User) savedInstanceState.getSerializable(INITIAL_USER_KEY);
		}
		// Unlike the snapshot, the working copy is always taken fresh from app data, even when
		// restoring.
		mCurrentUser = Utils.deepCopy(mApp.getAppData().currentUser);

		usernameHeading.setText(mCurrentUser.login.toUpperCase());
		mWebsite.setText(mCurrentUser.website);
		mBio.setText(mCurrentUser.bio);
		mLocationNeighborhood.setText(mCurrentUser.neighborhood);
		mLocationCity.setText(mCurrentUser.city);
		mLocationState.setText(mCurrentUser.state);
		mLocationCountry.setText(mCurrentUser.country);
		mLocationZipCode.setText(mCurrentUser.zip_code);
		// The stored code is shown as a localized label, e.g. "m" becomes the male string and null
		// becomes the other string.
		mGender.setText(expandGender(mCurrentUser.gender));
		mYearOfBirth.setText(mCurrentUser.dob_year);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(INITIAL_USER_KEY, mInitialUser);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Matches only the first letter, case-insensitively: "Male" or "m" gives the male label,
	 * "f..." the female one, and null, "" or anything else the other label.
	 */
	private String expandGender(String gender) {

		if(gender != null && gender.toLowerCase().startsWith("m")) {
			return getString(R.string.gender_male);
		} else if(gender != null && gender.toLowerCase().startsWith("f")) {
			return getString(R.string.gender_female);
		} else {
			return getString(R.string.gender_other);
		}
	}

	/**
	 * Turns a label back into the code "M", "F" or "O" by its first letter, so any label starting
	 * with neither m nor f yields "O".
	 */
	private String shortenGender(String gender) {

		if(gender != null && gender.toLowerCase().startsWith("m")) {
			return "M";
		} else if(gender != null && gender.toLowerCase().startsWith("f")) {
			return "F";
		} else {
			return "O";
		}
	}

	/**
	 * Copies the widgets into the working copy first, then flags a text field as changed when
	 * exactly one side is empty or both are non-null and differ. For example, an initial null and
	 * a current "" are both empty and the equals test is skipped for the null, so that field
	 * counts as unchanged.
	 */
	private boolean hasUserChanged() {
		syncFields();
		return ((TextUtils.isEmpty(mCurrentUser.website) != TextUtils.isEmpty(mInitialUser.website))
				|| (mInitialUser.website != null && mCurrentUser.website != null && !mInitialUser.website.equals(mCurrentUser.website)))

				|| ((TextUtils.isEmpty(mCurrentUser.bio) != TextUtils.isEmpty(mInitialUser.bio))
				|| (mInitialUser.bio != null && mCurrentUser.bio != null && !mInitialUser.bio.equals(mCurrentUser.bio)))

				|| ((TextUtils.isEmpty(mCurrentUser.neighborhood) != TextUtils.isEmpty(mInitialUser.neighborhood))
				|| (mInitialUser.neighborhood != null && mCurrentUser.neighborhood != null && !mInitialUser.neighborhood.equals(mCurrentUser.neighborhood)))

				|| ((TextUtils.isEmpty(mCurrentUser.city) != TextUtils.isEmpty(mInitialUser.city))
				|| (mInitialUser.city != null && mCurrentUser.city != null && !mInitialUser.city.equals(mCurrentUser.city)))

				|| ((TextUtils.isEmpty(mCurrentUser.state) != TextUtils.isEmpty(mInitialUser.state))
				|| (mInitialUser.state != null && mCurrentUser.state != null && !mInitialUser.state.equals(mCurrentUser.state)))

				|| ((TextUtils.isEmpty(mCurrentUser.country) != TextUtils.isEmpty(mInitialUser.country))
				|| (mInitialUser.country != null && mCurrentUser.country != null && !mInitialUser.country.equals(mCurrentUser.country)))

				|| ((TextUtils.isEmpty(mCurrentUser.zip_code) != TextUtils.isEmpty(mInitialUser.zip_code))
				|| (mInitialUser.zip_code != null && mCurrentUser.zip_code != null && !mInitialUser.zip_code.equals(mCurrentUser.zip_code)))

				|| !Objects.stringEquals(mCurrentUser.gender, TextUtils.isEmpty(mInitialUser.gender) ? shortenGender(mInitialUser.gender) : mInitialUser.gender)

				|| ((TextUtils.isEmpty(mCurrentUser.dob_year) != TextUtils.isEmpty(mInitialUser.dob_year))
				|| (mInitialUser.dob_year != null && mCurrentUser.dob_year != null && !mInitialUser.dob_year.equals(mCurrentUser.dob_year)));
	}

	/**
	 * getText().toString() returns a String for each widget, so after this every text field holds
	 * a string, empty when the box is blank; both hasUserChanged and saveData call this before
	 * comparing.
	 */
	private void syncFields() {
		mCurrentUser.website = mWebsite.getText().toString();
		mCurrentUser.bio = mBio.getText().toString();
		mCurrentUser.neighborhood = mLocationNeighborhood.getText().toString();
		mCurrentUser.city = mLocationCity.getText().toString();
		mCurrentUser.state = mLocationState.getText().toString();
		mCurrentUser.country = mLocationCountry.getText().toString();
		mCurrentUser.zip_code = mLocationZipCode.getText().toString();
		mCurrentUser.gender = shortenGender(mGender.getText().toString());
		mCurrentUser.dob_year = mYearOfBirth.getText().toString();
	}

	/**
	 * Collects only the fields that differ by Objects.stringEquals into a map keyed "user[name]",
	 * which is passed as-is to updateUserProfile.
	 */
	private void saveData() {
		syncFields();
		Map<String, Object> updatedFields = new HashMap<>();
		if(!Objects.stringEquals(mCurrentUser.website, mInitialUser.website)) {
			updatedFields.put("user[website]", mCurrentUser.website);
		}
		if(!Objects.stringEquals(mCurrentUser.bio, mInitialUser.bio)) {
			updatedFields.put("user[bio]", mCurrentUser.bio);
		}
		if(!Objects.stringEquals(mCurrentUser.neighborhood, mInitialUser.neighborhood)) {
			updatedFields.put("user[neighborhood]", mCurrentUser.neighborhood);
		}
		if(!Objects.stringEquals(mCurrentUser.city, mInitialUser.city)) {
			updatedFields.put("user[city]", mCurrentUser.city);
		}
		if(!Objects.stringEquals(mCurrentUser.state, mInitialUser.state)) {
			updatedFields.put("user[state]", mCurrentUser.state);
		}
		if(!Objects.stringEquals(mCurrentUser.country, mInitialUser.country)) {
			updatedFields.put("user[country]", mCurrentUser.country);
		}
		if(!Objects.stringEquals(mCurrentUser.zip_code, mInitialUser.zip_code)) {
			updatedFields.put("user[zip_code]", mCurrentUser.zip_code);
		}
		if(!Objects.stringEquals(mCurrentUser.gender, TextUtils.isEmpty(mInitialUser.gender) ? shortenGender(mInitialUser.gender) : mInitialUser.gender)) {
			updatedFields.put("user[gender]", mCurrentUser.gender);
		}
		if(!Objects.stringEquals(mCurrentUser.dob_year, mInitialUser.dob_year)) {
			updatedFields.put("user[dob_year]", mCurrentUser.dob_year);
		}
		// With changes, one tracking event is logged per changed key and the progress dialog is
		// shown; the screen then closes in onDataSetChanged. With no changes it closes at once.
		if(updatedFields.size() > 0) {
			// When isInIllegalState reports true, the save is dropped entirely: no events, dialog
			// or request.
			if(!isInIllegalState()) {
				for(Map.Entry<String, Object> entry : updatedFields.entrySet()) {
					String field = entry.getKey();
					new EditProfileEvent().setting(field).log(mApp);
				}
				ProgressDialogFragment.getInstance().showProgressWithMessageId(getFragmentManager(), R.string.saving);
				mProfileController.updateUserProfile(updatedFields);
			}
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(DATA_CHANGED, false);
			getActivity().setResult(Activity.RESULT_OK, resultIntent);
			getActivity().finish();
		}
	}

	@Override
	public void onDataSetChanged(Actions event, Bundle params) {
		// Reacts only to USER_OWN_PROFILE with PROFILE_UPDATED set; any other event, or a missing
		// flag, leaves the progress dialog showing and the screen open.
		if(event != null && event.equals(Actions.USER_OWN_PROFILE) && params != null && params.getBoolean("PROFILE_UPDATED", false)) {
			if(!isInIllegalState()) {
				// Closes the dialog opened in saveData before the activity finishes.
				ProgressDialogFragment.getInstance().dismissLoadingProgress(getFragmentManager());

				Intent resultIntent = new Intent();
				resultIntent.putExtra(DATA_CHANGED, true);
				getActivity().setResult(Activity.RESULT_OK, resultIntent);
				getActivity().finish();
			}
		}
	}

	@Override
	public String getPageName() {
		return "settings";
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The website field's window token identifies the window whose soft keyboard is hidden.
		inputManager.hideSoftInputFromWindow(mWebsite.getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Inflated with no parent; its layout params come from setCustomView below.
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_edit_profile, null);
		view.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the keyboard before saving keeps it from staying up while the progress
				// dialog is shown.
				hideKeyboard();
				saveData();
			}
		});
		view.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Prompts only when something differs; confirming finishes without setting a
				// result, so the caller gets no DATA_CHANGED extra.
				if(hasUserChanged()) {
					new MaterialDialog.Builder(getActivity())
							.content("Are you sure you want to discard your unsaved changes?")
							.positiveText(R.string.yes)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									getActivity().finish();
								}
							})
							.negativeText(android.R.string.cancel)
							.build().show();
				} else {
					getActivity().finish();
				}
			}
		});

		TextView tv=((TextView)view.findViewById(R.id.title));
		FontProvider.setFont(FontProvider.Font.BOLD, tv);

		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			// The mask covers custom, home and title, and only custom is set, so the home icon and
			// title are hidden.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
		}

		// mGender is already bound here because onViewCreated runs before onActivityCreated.
		mGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getActivity())
						.title("Gender")
						.items(genders)
						.itemsCallbackSingleChoice(Arrays.asList(genders).indexOf(mGender.getText().toString()), new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
								// The chosen label is stored as text; syncFields later shortens it
								// to a code by its first letter.
								mGender.setText(genders[which]);
								return true;
							}
						})
						.build().show();
			}
		});
	}
}
