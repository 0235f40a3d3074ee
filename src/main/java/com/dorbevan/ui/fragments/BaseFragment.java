/*
 * Base for the app's plain fragments. It keeps a reference to the application object, taken in
 * onCreate, so the tooltip and component helpers work only after onCreate has run. The data-change
 * callbacks show the host activity's indeterminate progress spinner while loading and hide it when
 * data arrives or a fetch fails. It can also launch activities with an optional slide animation,
 * and it shows tooltip dialogs that the tooltips controller approves. Subclasses supply the page
 * name that the tooltip dialog receives.
 */
package com.dorbevan.ui.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.commons.model.tooltips.TooltipButton;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.dialogs.TooltipDialogFragment;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.ui.listeners.TooltipDismissListener;

public abstract class BaseFragment extends SettingsAwareFragment implements ActivityLauncher, DataChangeListener {

	protected DorbevanApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This needs an attached activity at onCreate. The application context must be an
		// DorbevanApp or the cast throws.
		mApp = (DorbevanApp) getActivity().getApplicationContext();
	}

	@Override
	public void startActivityWithIntent(Intent intent, Boolean transition) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().startActivity(intent);
			if (transition) {
				getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
			}
			else {
				getActivity().overridePendingTransition(0 , 0);
			}
		}
	}

	@Override
	public void onDataSetChanged(Actions action, Bundle params) {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onDataSetLoading(Actions action, Bundle params) {
		setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onDataFetchFailed(int errorResourceId, String action) {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	//todo: effing horrible thing - find a better way and kick ass!!!!
	public void setSupportProgressBarIndeterminateVisibility(final boolean visible) {
		// Work goes through runOnUiThread so it can be called from any thread. The activity is
		// fetched again inside the runnable because the fragment may detach before it runs. The
		// host must be an AppCompatActivity or the cast throws.
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppCompatActivity activity = (AppCompatActivity) getActivity();
					if (activity != null) {
						activity.setSupportProgressBarIndeterminateVisibility(visible);
					}
				}
			});
		}
	}

	/**
	 * Returns true when there is no activity or it is finishing. On API 17 and later it also
	 * returns true when the activity is destroyed. isDestroyed only exists from JELLY_BEAN_MR1 on,
	 * so older devices rely on the finishing check alone.
	 */
	protected boolean isInIllegalState() {
		if(getActivity() != null && getActivity().isFinishing()) {
			return true;
		}
		else if(getActivity() != null) {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed();
		}
		else {
			return true;
		}
	}

	/**
	 * The controller's track call decides whether to show anything. A dialog appears only for a
	 * non-null response with a non-empty message and a tip_type of "dialog". The context must be
	 * an AppCompatActivity. When no listener is passed, the default one marks the hook as shown
	 * once the dialog is dismissed. The show is posted to the main looper, so the method can be
	 * called off the main thread, and the dialog appears after it returns.
	 */
	public void processTooltip(Context context, String hook, boolean counter, boolean forceShow, TooltipDismissListener listener) {
		final TooltipsController.TooltipResponse response = mApp.getTooltipsController().track(hook, counter, forceShow);

		if (response != null && !response.message.isEmpty() && response.tip_type.equals("dialog")) {
			final FragmentManager fm = ((AppCompatActivity) context).getFragmentManager();

			if (listener == null) {
				listener = new TooltipDismissListener() {
					@Override
					public void onToolTipDismissed(TooltipButton button, String action) {
						mApp.getTooltipsController().shown(response.hookName);
						mApp.getTooltipsController();
					}
				};
			}

			final TooltipDialogFragment fragment = TooltipDialogFragment.newInstance(getPageName(), response, listener);

			mApp.getTooltipsController();

			// Show the dialog on the main thread
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					fragment.show(fm, "tip");
				}
			});
		}
	}

	/**
	 * The abstract methods forces any fragment extending BaseFragment to implement
	 * its own named page identifier needed for analytics data to be passed along
	 */
	public abstract String getPageName();

	public static BaseFragment newInstance(){
		return null;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	protected DorbevanApp getDorbevanApp() {
		return mApp;
	}

	/**
	 * Throws if called before onCreate, because mApp is still null then.
	 */
	protected AppComponent getAppComponent(){
		return mApp.getComponent();
	}
}
