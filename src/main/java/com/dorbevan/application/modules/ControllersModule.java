/*
 * Exposes the app's controllers to injection by asking the application object for each one. Every
 * method takes the application as its only input, which AppModule binds as a singleton, and
 * returns the matching getter's result unchanged. Because the paired factories reject null, each
 * getter must already have its controller ready by the time anything injects that type. Otherwise
 * injection stops with a NullPointerException.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.CastController;
import com.dorbevan.controllers.ExploreController;
import com.dorbevan.controllers.FavoriteTracksController;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.KahunaEventsController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.MixTracksController;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.controllers.RequestsController;
import com.dorbevan.controllers.ReviewsController;
import com.dorbevan.controllers.SuggestedFriendsController;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.controllers.ads.AdsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.controllers.social.FacebookFriendsController;
import com.dorbevan.controllers.social.GooglePlusFriendsController;

import dagger.Module;
import dagger.Provides;

/**
 * Every binding delegates to an DorbevanApp getter and none is scoped here. Each injection calls
 * the getter again and hands out whatever it returns, so the app decides controller lifetime.
 */
@Module
public class ControllersModule {

    /**
     * The application parameter is met by AppModule's singleton binding, so every method here
     * reads from the same application instance.
     */
    @Provides
    MixSetsController provideMixSetsController(DorbevanApp app) {
        return app.getMixSetsController();
    }

    /**
     * No check or wrapping happens here, so ads consumers get exactly what the application's
     * getter returns at that moment.
     */
    @Provides
    AdsController provideAdsController(DorbevanApp app) {
        return app.getAdsController();
    }

    /**
     * Both social friends controllers live in their own package but follow the same pattern: one
     * getter call and nothing else.
     */
    @Provides
    FacebookFriendsController provideFacebookFriendsController(DorbevanApp app) {
        return app.getFacebookFriendsController();
    }

    @Provides
    GooglePlusFriendsController provideGooglePlusFriendsController(DorbevanApp app) {
        return app.getGooglePlusFriendsController();
    }

    @Provides
    SuggestedFriendsController provideSuggestedFriendsController(DorbevanApp app) {
        return app.getSuggestedFriendsController();
    }

    /**
     * Each injection calls this again, so if the application swaps its cast controller, later
     * injections see the new one while earlier ones keep the old one.
     */
    @Provides
    CastController provideCastController(DorbevanApp app) {
        return app.getCastController();
    }

    @Provides
    ExploreController provideExploreController(DorbevanApp app) {
        return app.getExploreController();
    }

    @Provides
    FavoriteTracksController provideFavoriteTracksController(DorbevanApp app) {
        return app.getFavoriteTracksController();
    }

    @Provides
    HomeController provideHomeController(DorbevanApp app) {
        return app.getHomeController();
    }

    /**
     * As with the others, a null from this getter is not caught here. It surfaces as a
     * NullPointerException in the matching factory.
     */
    @Provides
    KahunaEventsController provideKahunaEventsController(DorbevanApp app) {
        return app.getKahunaEventsController();
    }

    @Provides
    MixTracksController provideMixTracksController(DorbevanApp app) {
        return app.getMixTracksController();
    }

    @Provides
    ProfileController provideProfileController(DorbevanApp app) {
        return app.getProfileController();
    }

    /**
     * The method name mirrors the getter it calls, so renaming either means updating both.
     */
    @Provides
    RequestsController provideRequestsController(DorbevanApp app) {
        return app.getRequestsController();
    }

    @Provides
    ReviewsController provideReviewsController(DorbevanApp app) {
        return app.getReviewsController();
    }

    @Provides
    TooltipsController provideTooltipsController(DorbevanApp app) {
        return app.getTooltipsController();
    }

    /**
     * Adding a controller here means adding a getter on DorbevanApp, since this module only
     * forwards to the application.
     */
    @Provides
    PlaybackUIController providePlaybackUIController(DorbevanApp app) {
        return app.getPlaybackUIController();
    }
}
