/*
 * Callbacks the onboarding screen provides so the presenter can toggle loading, deliver search and
 * similar-artist results, and report selections, clearing and completed follows.
 */
package com.dorbevan.ftux.view;

import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.ArtistsResponse;
import com.dorbevan.framework.view.IBaseView;

public interface IRichOnboardingView extends IBaseView {
    void setLoading(boolean loading);

    void onArtistDeselected(Artist artist);

    void clearAll();

    void onArtistSelected(Artist artist);

    void onSimilarArtistsResults(ArtistsResponse artistsResponse);

    void onSearchArtistsResults(ArtistsResponse artistsResponse);

    void onArtistsFollowed();
}
