/*
 * Drives the artist onboarding screen by keeping the artists the user has picked, fetching search
 * results and artists similar to those picks, and following all the picks in one request. Every
 * pick or drop triggers a new similar-artists request for the whole selection. Each API success
 * reaches the view only if a view is still attached, so responses that arrive after detach are
 * dropped.
 */
package com.dorbevan.ftux.presenter;

import android.content.Context;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.ArtistsResponse;
import com.dorbevan.framework.presenter.Presenter;
import com.dorbevan.ftux.view.IRichOnboardingView;

import java.util.ArrayList;
import java.util.List;

public class RichOnboardingPresenter extends Presenter<IRichOnboardingView> implements IRichOnboardingPresenter {

    private static final int PER_PAGE = 12;
    /**
     * Picks are kept in click order. ArrayList keeps duplicates, and remove drops only the first
     * equal entry.
     */
    private final ArrayList<Artist> selectedArtists = new ArrayList<>();

    public RichOnboardingPresenter(Context context) {
        super(context);
    }

    @Override
    public void searchArtists(String query) {
        if (hasView()) {
            getView().setLoading(true);
        }

        api().searchArtists(query, PER_PAGE, new E8Callback<ArtistsResponse>() {
            @Override
            public void success(ArtistsResponse artistsResponse, int status) {
                if (hasView()) {
                    getView().onSearchArtistsResults(artistsResponse);
                    getView().setLoading(false);
                }
            }
        });
    }

    @Override
    public void similarArtists(final List<Artist> key) {
        if (hasView()) {
            getView().setLoading(true);
        }

        api().similarArtists(key, new E8Callback<ArtistsResponse>() {
            @Override
            public void success(ArtistsResponse artistsResponse, int status) {
                if (hasView()) {
                    getView().onSimilarArtistsResults(artistsResponse);
                    getView().setLoading(false);
                }
            }
        });
    }

    @Override
    public void selectArtist(Artist artist) {
        selectedArtists.add(artist);
        // Suggestions are recomputed from the whole selection, including the artist just added.
        similarArtists(selectedArtists);

        if (hasView()) {
            getView().onArtistSelected(artist);
        }
    }

    @Override
    public void deselectArtist(Artist artist) {
        selectedArtists.remove(artist);
        // If picks remain, suggestions are fetched again. If none remain, the view is cleared
        // rather than asking for suggestions for an empty list.
        if (selectedArtists.size() > 0) {
            similarArtists(selectedArtists);
        } else if (hasView()) {
            getView().clearAll();
        }

        if (hasView()) {
            getView().onArtistDeselected(artist);
        }
    }

    @Override
    public void followSelectedArtists() {
        // Sends the current selection, and the view is told only on a successful response.
        api().followArtists(selectedArtists, new E8Callback<APIResponseObject>() {
            @Override
            public void success(APIResponseObject apiResponseObject, int status) {
                if (hasView()) {
                    getView().onArtistsFollowed();
                }
            }
        });
    }

    @Override
    public void onSearchCleared() {
        // After a search is cleared the screen falls back to suggestions for the current picks.
        // With no picks, nothing is requested.
        if (!selectedArtists.isEmpty()) {
            similarArtists(selectedArtists);
        }
    }
}
