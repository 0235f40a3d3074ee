/*
 * Shows a paged list of mixes held by the hosting MixSetActivity's MixSetManager, switching
 * between a fading loading overlay, the list, and a no-mixes message. On the fragment's first view
 * creation it asks the manager for the first set. A single AjaxCallback registered with the
 * manager handles every response: on the initial request it builds the adapter, and on later pages
 * it appends to it. Scrolling to the last row asks for the next page while the manager reports
 * more entries than the list holds. Tapping a published mix opens MixActivity, flagging a fresh
 * start when the mix differs from the app's current one.
 */
package com.dorbevan.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.net.HttpURLConnection;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.MixListAdapter;
import com.dorbevan.manager.MixSetManager;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.ui.activities.LoginSignUpActivity;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.util.Logger;

public class MixSetListFragment extends ListFragment {

    /**
     * Created only by a successful initial response; later page responses add to this same
     * instance.
     */
    private MixListAdapter mixListAdapter;
    private Resources res;
    /**
     * Outlives the view, so a later onViewCreated on the same fragment instance does not request
     * the first set again.
     */
    private boolean firstLoad = true;
    /**
     * Set when a page request starts and cleared by a load-more response or
     * resetUIAfterNetworkError; while set, reaching the end of the list sends no further request.
     */
    private boolean listLoadingMore = false;
    /**
     * Child 0 holds the list and child 1 the no-mixes message, as the setDisplayedChild calls
     * below use them.
     */
    private ViewAnimator mainViewSwitcher;
    private View loadingView;
    private Button loginButton;
    private Button signupButton;
    private ListView listView;
    private View listLoadingFooter;
    private TextView noMixesMessage;
    private Animation fadeIn;
    private Animation fadeOut;
    /**
     * Bound to the activity; used here for the scroll listener and for cancelling pending requests
     * in onDestroyView.
     */
    private AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i("MixSetListFragment->onCreate()");
        super.onCreate(savedInstanceState);

        this.res = this.getResources();
        this.aq = new AQuery(getActivity());

        initAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mix_set_list_view, container, false);
        this.mainViewSwitcher = (ViewAnimator) v.findViewById(R.id.mix_set_viewswitcher);
        this.loadingView = v.findViewById(R.id.mix_list_loading);
        this.loginButton = (Button) v.findViewById(R.id.goto_login_btn);
        this.signupButton = (Button) v.findViewById(R.id.goto_signup_btn);
        this.noMixesMessage = (TextView) v.findViewById(R.id.no_mixes_message);

        // Inflated with a null root so it stays unattached until addListLoadingFooter adds it to
        // the list.
        this.listLoadingFooter = getActivity().getLayoutInflater().inflate(R.layout.list_loading_footer, null, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with each view, as onDestroyView removes the manager's callbacks.
        initCallbacks();
        // getListView needs the view returned by onCreateView, so the list is set up here rather
        // than there.
        initList();
        initButtons();

        // The flag is cleared before the null check, so a missing manager is never retried on a
        // later view.
        if (firstLoad) {
            firstLoad = false;

            if (getMixSetManager() != null) {

                // Both branches fetch the same way; the login state only changes what gets logged.
                if (((DorbevanApp) this.getActivity().getApplication()).getAppData().loggedIn) {

                    getMixes();
                } else {
                    // This should never happen
                    Logger.d("MixSet Fragment: User is not logged in????? (Trying to getmixes anyway?)");
                    getMixes();
                }
            } else {
                Logger.d("MixSetManager was null when loading MixSetListFragment, this shouldn't occurr.");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling requests and removing callbacks pairs with initCallbacks running for each new
        // view.
        aq.ajaxCancel();

        if (getMixSetManager() != null) {
            getMixSetManager().removeCallbacks();
        }

        if (listView != null) {
            try {
                // Any exception from detaching the adapter is printed and ignored, so
                // super.onDestroyView is still reached.
                this.listView.setAdapter(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroyView();
    }

    /**
     * Helper for getting a reference to the MixSetManager instance. Make sure it's not null before use.
     */
    private MixSetManager getMixSetManager() {
        // The cast throws ClassCastException if the host is any other activity; the manager itself
        // may be null.
        return ((MixSetActivity) getActivity()).getMixSetManager();
    }

    private void initAnimations() {
        this.fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_300);
        this.fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_300);

        // Otherwise the animation resets once it's completed
        this.fadeIn.setFillAfter(true);
        this.fadeOut.setFillAfter(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Mix mix = (Mix) getListAdapter().getItem(position);

        // An unpublished mix only gets an info dialog; nothing is opened.
        if (!mix.published) {

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.private_mix)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.private_mix_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {

            Intent mixIntent = new Intent(getActivity(), MixActivity.class);

            // Mixes are matched by id. With no current mix, every tap starts fresh. Example:
            // current mix id 7, tapped mix id 7, so no EXTRA_START_MIX is sent, the smart id and
            // tracker are untouched, and MixActivity opens with just the mix.
            if (((DorbevanApp) getActivity().getApplication()).getAppData().currentMix == null
                    || mix.id != DorbevanApp.getInstance().getAppData().currentMix.id) {
                // Current Player service mix isn't the same one, start it fresh
                mixIntent.putExtra("EXTRA_START_MIX", true);

                // We are creating/restarting the mix, set the smart_id (playback context)
                ((DorbevanApp) getActivity().getApplication()).getAppData().currentSmartId = getMixSetManager().currentMixSet.smart_id;

                ((DorbevanApp) getActivity().getApplication()).getTracker().playAMix();
            }

            mixIntent.putExtra("EXTRA_MIX", mix);
            startActivity(mixIntent);
        }
    }


    private void initList() {

        // Track the list for load more handling
        this.listView = getListView();

        aq.id(listView).scrolled(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check for loading more
                if (totalItemCount != 0) {
                    // totalItemCount includes footer rows, which are subtracted. Example: 20 mixes
                    // plus the footer gives 21, so the true count is 20. If total_entries is 45,
                    // more remain, and once the last visible position reaches 21 the code asks for
                    // page pagesLoaded + 1.
                    int trueTotalItemCount = totalItemCount - listView.getFooterViewsCount();

                    if (getMixSetManager().currentMixSet.total_entries > trueTotalItemCount) {
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        // lastInScreen equals totalItemCount only when the last row, the footer
                        // when present, is on screen.
                        if (!listLoadingMore && lastInScreen == totalItemCount) {
                            getMixes(getMixSetManager().pagesLoaded + 1);
                        }
                    }
                }
            }
        });
    }

    private void initButtons() {

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), LoginSignUpActivity.class);
                startActivity(intent);
            }
        });

        // Opens the same activity as login, with EXTRA_SIGNUP set to true.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), LoginSignUpActivity.class);
                intent.putExtra("EXTRA_SIGNUP", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Public full reload: shows the overlay and calls the manager's no-argument getMixSet.
     */
    public void getMixes() {
        showLoadingView();
        getMixSetManager().getMixSet();
    }

    /**
     * Shows no overlay; the list footer serves as the progress indicator for page loads.
     */
    private void getMixes(int page) {
        listLoadingMore = true;
        getMixSetManager().getMixSet(page);
    }

    private void initCallbacks() {

        AjaxCallback<MixSetResponse> mixSetRequestCallback =
                new AjaxCallback<MixSetResponse>() {

                    @Override
                    public void callback(String actionUrl, MixSetResponse response, AjaxStatus status) {

                        // The activity may have finished while the callback was pending
                        if (getActivity() != null && !getActivity().isFinishing()) {

                            // A 401 only hides the overlay; the list, footer and flags keep their
                            // state.
                            if (status.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                                Logger.d("MixSetListFragment->mixSetRequestCallback->HTTPSTATUS -> 401 - Performing Logout (bad!)");

                                // This isn't supposed to happen, user doesn't have permissions to request mixes. Auth issue.
                                hideLoadingView();

                            } else if(status.getCode() != HttpURLConnection.HTTP_OK) {

                                // Any other error
                                (new NetworkErrorDialogBuilder(getActivity())).create().show();

                                // If the manager couldn't fulfill the initial request, reset the UI.
                                if (getMixSetManager().initialRequest) {
                                    hideLoadingView();
                                }

                            } else {

                                // Initial request
                                if (getMixSetManager().initialRequest) {

                                    hideLoadingView();

                                    // A null current set or zero total_entries both lead to the
                                    // empty message instead of the list.
                                    if (getMixSetManager().currentMixSet != null && getMixSetManager().currentMixSet.total_entries != 0) {

                                        mainViewSwitcher.setDisplayedChild(0);

                                        // Example: 21 entries adds the footer so scrolling can
                                        // fetch more; 20 or fewer removes it.
                                        if (getMixSetManager().currentMixSet.total_entries > 20) {
                                            addListLoadingFooter();
                                        } else {
                                            removeListLoadingFooter();
                                        }

                                        // The adapter is replaced only when the response carries a
                                        // mix_set; otherwise any previous adapter stays.
                                        if (response != null && response.mix_set != null) {
                                            // Set Adapter
                                            mixListAdapter = new MixListAdapter(getActivity(), response.mix_set.mixes);
                                            setListAdapter(mixListAdapter);
                                        }
                                    } else {
                                        // No mixes!!
                                        onNoResults();
                                    }

                                } else {
                                    // This is from a load-more page request

                                    listLoadingMore = false;

                                    // The new page's mixes are appended and the list is refreshed
                                    // in place.
                                    if (response != null && response.mix_set != null) {
                                        mixListAdapter.addData(response.mix_set.mixes);
                                        mixListAdapter.notifyDataSetChanged();
                                    }

                                    // Check if all are loaded, to remove the footer.
                                    if (getMixSetManager().currentMixSet.total_entries <= mixListAdapter.getCount()) {
                                        removeListLoadingFooter();
                                    }
                                }
                            }
                        }
                    }
                };

        try {
            // With a null manager this throws a NullPointerException, which is caught and logged,
            // and no responses reach this fragment.
            getMixSetManager().addCallback(mixSetRequestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("MixSetListFragment - getMixSetManager is NULL, we can't add callbacks!");
        }
    }

    private void onNoResults() {

        // No mixes to display, show a message matching the mix set type
        if (getMixSetManager().mixSetType.equals("mix_feed")) {
            noMixesMessage.setText(R.string.no_mixes_mix_feed);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.background_feed), null, null);
        } else if (getMixSetManager().mixSetType.equals("liked")) {
            noMixesMessage.setText(R.string.no_mixes_liked);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.background_liked), null, null);
        } else if (getMixSetManager().mixSetType.equals("history")) {
            noMixesMessage.setText(R.string.no_mixes_history);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            noMixesMessage.setText(R.string.no_results_found);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Switches to the message child, hiding the list.
        mainViewSwitcher.setDisplayedChild(1);
    }

    private void addListLoadingFooter() {
        // The guard keeps repeated initial responses from stacking footers; only this one footer
        // view is ever added.
        if (listView.getFooterViewsCount() == 0) {
            this.listView.addFooterView(listLoadingFooter, null, false);
        }
    }

    private void removeListLoadingFooter() {
        // The count and null checks make removal a no-op when no footer is attached.
        if (listView.getFooterViewsCount() > 0 && listLoadingFooter != null) {
            listView.removeFooterView(listLoadingFooter);
        }
    }

    /**
     * Public entry point. It hides the overlay, clears the load-more flag so scrolling can request
     * again, and jumps back to the top row.
     */
    public void resetUIAfterNetworkError() {
        hideLoadingView();
        listLoadingMore = false;
        listView.setSelection(0);
    }

    private void showLoadingView() {
        // Visibility is set here because hideLoadingView never changes it; fillAfter keeps the
        // last fade's end state in effect.
        loadingView.startAnimation(fadeIn);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        // Only animates the view out; with fillAfter it stays faded while its visibility remains
        // VISIBLE.
        loadingView.startAnimation(fadeOut);
    }
}
