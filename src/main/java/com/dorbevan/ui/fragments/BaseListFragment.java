package com.dorbevan.ui.fragments;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.tooltips.TooltipButton;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.dialogs.TooltipDialogFragment;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.ui.listeners.TooltipDismissListener;

import java.lang.ref.WeakReference;

/**
 * ListFragment base with endless-scroll pagination and a loading footer. It also has replaceable
 * header and footer views, which are wrapped in containers.
 */
public abstract class BaseListFragment extends ListFragment implements ActivityLauncher, DataChangeListener
{
	/**
	 * The number of items before the end of the list when we check for loading more data.
	 */
	private static final int ITEM_LOAD_OFFSET = 4;

	/**
	 * This is true from requestNextPage until onDataUpdate or forceNotLoadingData. It stops
	 * repeated page requests while the user keeps scrolling.
	 */
	private boolean listLoadingMore;
	private boolean mAdapterSet;
	private WeakReference<Context> mWeakContext;

	private View mListHeader;
	private FrameLayout mListHeaderContainer;

	private View mListLoadingFooter;

	private View mListFooter;
	private FrameLayout mListFooterContainer;

	private boolean mContentViewCreated;

	public class PaginationScrollListener implements AbsListView.OnScrollListener {

		protected PaginationScrollListener() {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//todo: do something here
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// An empty list has nothing to page, so no request is made before the first page
			// arrives.
			if(totalItemCount == 0)
				return;

			// Example: with 20 items, a first visible item of 10 and 6 visible, 16 >= 20 - 4, so
			// the next page is requested.
			if(firstVisibleItem + visibleItemCount >= totalItemCount - ITEM_LOAD_OFFSET && !listLoadingMore) {

				if(hasNextPage()) {
					showListLoadingFooter();

					// The flag is set before requesting. A request that completes synchronously
					// then clears it through onDataUpdate, rather than leaving it stuck at true.
					listLoadingMore = true;
					requestNextPage();
				}
				else {
					listLoadingMore = false;
					hideListLoadingFooter();
				}

			}
		}
	}

	protected DorbevanApp mApp;

	protected abstract boolean hasNextPage();
	protected abstract void requestNextPage();

	public BaseListFragment()
	{
		super();

		listLoadingMore = false;
		mAdapterSet = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (DorbevanApp) getActivity().getApplicationContext();
	}

	@Override
	public void startActivityWithIntent(Intent intent, Boolean transition) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().startActivity(intent);
			// Unlike BaseFragment, this always uses the slide animation, whatever the transition
			// flag is.
			getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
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

	//todo: effing horrible thing - find a better way and kick ass!!!
	public void setSupportProgressBarIndeterminateVisibility(final boolean visible) {
		// This runs on the calling thread, so it must be called from the UI thread.
		AppCompatActivity activity;

		if (getActivity() != null && !getActivity().isFinishing()) {
			activity = (AppCompatActivity) getActivity();
			activity.setSupportProgressBarIndeterminateVisibility(visible);
		}
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The containers are created anew for each list view, releasing the header and footer
		// from any earlier container. A header or footer set before the view existed gets
		// attached here.
		if(mListHeaderContainer != null)
			mListHeaderContainer.removeAllViews();
		mListHeaderContainer = new FrameLayout(getActivity());

		if(mListFooterContainer != null)
			mListFooterContainer.removeAllViews();
		mListFooterContainer = new FrameLayout(getActivity());

		// The header is added only to an empty container, so the same child is never added twice.
		if(mListHeader != null && mListHeaderContainer.getChildCount() == 0)
			mListHeaderContainer.addView(mListHeader);

		if(mListFooter != null && mListFooterContainer.getChildCount() == 0)
			mListFooterContainer.addView(mListFooter);

		// addHeaderView and addFooterView can throw, for example when an adapter is already set
		// before API 19. View creation then continues without the containers.
		try {
			getListView().addHeaderView(mListHeaderContainer);
			getListView().addFooterView(mListFooterContainer);
		}
		catch(RuntimeException e) {

		}

		// The footer is inflated with the list as parent only for layout params. It is displayed
		// through the footer container, not added to the list.
		mListLoadingFooter = getActivity().getLayoutInflater().inflate(R.layout.list_loading_footer, getListView(), false);
		getListView().setOnScrollListener(new PaginationScrollListener());
		// The loading footer shows until setListAdapter decides from hasNextPage.
		showListLoadingFooter();

		mContentViewCreated = true;
	}

	@Override
	public void setListAdapter(ListAdapter adapter)
	{
		super.setListAdapter(adapter);
		// Even a null adapter counts as set, so clearing the list on refresh still re-evaluates
		// the footer.
		mAdapterSet = true; //whatever happens, we have an adapter :)
		determineLoadingFooterPresence();
	}

	/**
	 * Determines if the loading footer is being displayed or not and
	 * sets the appropriate value depending on what data is available to display.
	 */
	private void determineLoadingFooterPresence()
	{
		// Until an adapter is set, the footer is left as is, so the loading footer stays visible
		// during the first load.
		if(mAdapterSet)
		{
			if(hasNextPage())
				showListLoadingFooter();
			else
				hideListLoadingFooter();
		}
	}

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

	private void showListLoadingFooter(){
		// The loading footer is null before onViewCreated inflates it, and nothing happens then.
		if(mListLoadingFooter != null) {
			setFooterView(mListLoadingFooter);
		}
	}

	protected void hideListLoadingFooter(){
		// The loading footer and a custom footer share one container. Hiding therefore removes any
		// footer set through setFooterView.
		if (mListFooter != null)
			setFooterView(null);
	}

	/**
	 * This method allows subclasses to define an action to be taken when the fragment content
	 * is updated wif data
	 */
	protected void onDataUpdate(){
		// Clears the in-flight flag so the next scroll can request another page.
		listLoadingMore = false;
		determineLoadingFooterPresence();
	}

	/**
	 * Returns the state of the fragment content creation.
	 */
	public boolean isContentViewCreated(){
		return mContentViewCreated;
	}

	/**
	 * This method fires a Tooltip dialog
	 */
	public void processTooltip(Context context, String hook, boolean onCall, boolean forceShow, TooltipDismissListener listener) {
		final TooltipsController.TooltipResponse response = mApp.getTooltipsController().track(hook, onCall, forceShow);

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
	 * This forces any fragment extending BaseListFragment to implement
	 * its own named page identifier needed for analytics data to be passed along
	 */
	protected abstract String getPageName();

	/**
	 * Updates a footer view of the list. Pass in null to remove the previous footer.
	 */
	public void setFooterView(View v){
		// The view is kept even without a container and is attached in onViewCreated.
		mListFooter = v;

		if(mListFooterContainer != null){
			mListFooterContainer.removeAllViews();

			if(mListFooter != null) {
				mListFooterContainer.addView(mListFooter);
			}
		}
	}

	/**
	 * Updates a header view of the list. Pass in null to remove the previous header.
	 */
	public void setHeaderView(View v){
		mListHeader = v;

		if(mListHeaderContainer != null){
			mListHeaderContainer.removeAllViews();

			if(mListHeader != null) {
				mListHeaderContainer.addView(mListHeader);
			}
		}
	}

	/**
	 * Clears the in-flight flag when a pending page will not be delivered, for example on refresh,
	 * so paging can resume.
	 */
	protected void forceNotLoadingData() {
		listLoadingMore = false;
		determineLoadingFooterPresence();
	}

	@Override
	public final Context getContext() {
		return getActivity();
	}
}
