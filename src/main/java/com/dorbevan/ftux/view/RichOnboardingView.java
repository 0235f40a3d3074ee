/*
 * Drives an onboarding screen where the user searches for artists, taps results from a
 * three-column grid into a horizontal strip of selected artists, and then either skips or submits.
 * Search text goes to the presenter, which answers through onSearchArtistsResults or
 * onSimilarArtistsResults; each answer replaces the grid. Selecting and deselecting updates the
 * strip locally and tells the presenter. toggleSomeViews then picks between the skip button with a
 * "choose N" prompt and the submit button. Submitting asks the presenter to follow the selection,
 * and onArtistsFollowed then opens the home screen with deep content, while skip opens it without.
 */
package com.dorbevan.ftux.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbevan.R;
import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.ArtistsResponse;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ftux.presenter.IRichOnboardingPresenter;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.views.PresentableFrameLayout;
import com.dorbevan.ui.views.SearchView;
import com.dorbevan.util.CustomViewUtil;

import java.util.List;

import javax.inject.Inject;

public class RichOnboardingView extends PresentableFrameLayout<IRichOnboardingPresenter> implements IRichOnboardingView {

    @BindView(R.id.search_view) SearchView searchView;

    @BindView(R.id.artist_list) RecyclerView artistList;

    @BindView(R.id.selected_arists) RecyclerView selectedArtists;

    @BindView(R.id.skip_button) Button skipButton;

    @BindView(R.id.submit_button) Button submitButton;

    @BindView(R.id.choose_three) Button chooseMore;

    @BindView(R.id.loading_view) ProgressBar loadingView;

    @BindView(R.id.prompt_text) View promptView;

    /**
     * The presenter is read only inside listeners and lifecycle callbacks, never during init
     * itself.
     */
    @Inject IRichOnboardingPresenter presenter;

    @Inject InputMethodManager inputMethodManager;

    /**
     * Both lists use the same adapter class: this one fills the search result grid, and
     * selectedArtistsAdapter fills the strip with placeholders and removal marks.
     */
    private ArtistsAdapter artistsAdapter;
    private ArtistsAdapter selectedArtistsAdapter;


    public RichOnboardingView(Context context) {
        super(context);
        init();
    }

    public RichOnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichOnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RichOnboardingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // This must run first, because every bound view used below is assigned by inflating and
        // binding this layout.
        CustomViewUtil.inflateAndBindView(this, R.layout.taste_picker_view);

        FontProvider.setFont(FontProvider.Font.BOLD, searchView, skipButton, submitButton);

        searchView.setSearchListener(new SearchView.SearchListener() {
            @Override public void onTextChanged(SearchView searchView) { }

            @Override
            public void onSearch(String searchTerm) {
                presenter.searchArtists(searchTerm);
            }

            @Override
            public void onTextDeleted() {
                presenter.onSearchCleared();
            }
        });

        artistsAdapter = new ArtistsAdapter();
        artistsAdapter.setOnClickListener(new ArtistsAdapter.OnClickListener() {
            @Override
            public void onClick(Artist artist, final ArtistsAdapter.ArtistViewHolder viewHolder) {
                presenter.selectArtist(artist);
                // The insert position is the current artist count, so with one artist already
                // chosen the new one goes in at position 1 and the strip scrolls there.
                int nextPos = selectedArtistsAdapter.getArtistCount();
                selectedArtistsAdapter.addArtist(nextPos, artist);
                selectedArtistsAdapter.notifyInserted(nextPos);
                selectedArtists.smoothScrollToPosition(nextPos);
                // The buttons are refreshed after the strip changes, then the search text is
                // cleared and the keyboard hidden.
                toggleSomeViews();
                clearSearch();
            }
        });

        artistList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        artistList.setAdapter(artistsAdapter);

        selectedArtistsAdapter = new ArtistsAdapter();
        // Three placeholders, the same number toggleSomeViews requires before it shows submit.
        selectedArtistsAdapter.setPlaceholderCount(3);
        selectedArtistsAdapter.setShowGoAways(true);
        selectedArtistsAdapter.setOnClickListener(new ArtistsAdapter.OnClickListener() {
            @Override
            public void onClick(Artist artist, final ArtistsAdapter.ArtistViewHolder viewHolder) {
                presenter.deselectArtist(artist);
                // The position comes from the holder at click time, so it still holds after
                // earlier removals have shifted the strip.
                int position = viewHolder.getAdapterPosition();
                selectedArtistsAdapter.removeArtist(position);
                selectedArtistsAdapter.notifyRemoved(position);
                // After a removal the strip scrolls to its last item.
                selectedArtists.smoothScrollToPosition(selectedArtistsAdapter.getItemCount() - 1);
                toggleSomeViews();
                clearSearch();
            }
        });


        selectedArtists.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        selectedArtists.setAdapter(selectedArtistsAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching here rather than in init delays presenter callbacks until the view is in a
        // window.
        presenter.attachView(this);
    }

    @OnClick(R.id.skip_button) void onClickSkipButton() {
        goToHomeScreen(false);
    }

    @OnClick(R.id.submit_button) void onClickSubmitButton() {
        presenter.followSelectedArtists();
    }

    private void goToHomeScreen(final boolean showDeepContent) {
        Intent intent = DorbevanIntentFactory.homeIntent(getContext(), showDeepContent);
        // CLEAR_TOP makes an existing home activity in the task come to the front, and the
        // activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onSearchArtistsResults(ArtistsResponse response) {
        setArtists(response.getArtists());
    }

    @Override
    public void onSimilarArtistsResults(ArtistsResponse response) {
        setArtists(response.getArtists());
    }

    /**
     * Clearing first makes each response replace the grid rather than add to it.
     */
    private void setArtists(List<Artist> artists) {
        artistsAdapter.clear();
        artistsAdapter.setArtists(artists);
        artistsAdapter.notifyDataSetChanged();
    }

    private void toggleSomeViews() {
        // Three or more selected artists swap skip for submit. Otherwise the remainder picks the
        // prompt: with 1 chosen, amountToGo is 2 and the text reads choose_two_artists; with 2 it
        // is choose_one_artist; with 0 it falls through to choose_three_artists.
        if (selectedArtistsAdapter.getArtistCount() > 2) {
            skipButton.setVisibility(GONE);
            submitButton.setVisibility(VISIBLE);
            chooseMore.setVisibility(GONE);
        } else {
            skipButton.setVisibility(VISIBLE);
            submitButton.setVisibility(GONE);
            chooseMore.setVisibility(VISIBLE);
            int amountToGo = 3 - selectedArtistsAdapter.getArtistCount();
            final int chooseStringResource = amountToGo == 2 ? R.string.choose_two_artists :
                    amountToGo == 1 ? R.string.choose_one_artist :
                            R.string.choose_three_artists;
            chooseMore.setText(chooseStringResource);
        }

    }

    /**
     * Left empty because the strip is already updated in the click listeners.
     */
    @Override
    public void onArtistSelected(Artist artist) {

    }

    @Override
    public void onArtistDeselected(Artist artist) {

    }

    @Override
    public void onArtistsFollowed() {
        goToHomeScreen(true);
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, only the spinner shows. Afterwards the grid shows if it has items, and
        // otherwise the prompt shows.
        if (loading) {
            artistList.setVisibility(GONE);
            promptView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        } else {
            if (artistsAdapter.getItemCount() > 0) {
                artistList.setVisibility(VISIBLE);
                promptView.setVisibility(GONE);
                loadingView.setVisibility(GONE);
            } else {
                artistList.setVisibility(GONE);
                promptView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void clearAll() {
        artistsAdapter.clear();
        artistsAdapter.notifyDataSetChanged();
        selectedArtistsAdapter.clear();
        selectedArtistsAdapter.notifyDataSetChanged();
        toggleSomeViews();
        clearSearch();
        setLoading(false);
    }

    private void clearSearch() {
        searchView.clearSearch();
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public IRichOnboardingPresenter getPresenter() {
        return presenter;
    }
}
