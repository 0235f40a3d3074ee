/*
 * Contract for the onboarding presenter: the screen passes in search text, artist picks and a
 * follow request, and the presenter answers through IRichOnboardingView callbacks.
 */
package com.dorbevan.ftux.presenter;

import com.dorbevan.commons.model.Artist;
import com.dorbevan.framework.presenter.IPresenter;
import com.dorbevan.ftux.view.IRichOnboardingView;

import java.util.List;

public interface IRichOnboardingPresenter extends IPresenter<IRichOnboardingView> {
    void searchArtists(String query);

    void similarArtists(List<Artist> key);

    void selectArtist(Artist artist);

    void deselectArtist(Artist artist);

    void followSelectedArtists();

    void onSearchCleared();
}
