/*
 * Adds what every API request needs: the user token when someone is signed in, fixed api_version
 * and format parameters, and headers for session, visitor, app version and Android API level.
 * Dagger sets the four fields after the constructor runs, so intercept needs injection to have
 * happened first.
 */
package com.dorbevan.api.retrofit;

import android.os.Build;

import com.dorbevan.api.tracking.EventTracker;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.manager.UserManager;
import com.dorbevan.manager.VersionManager;

import javax.inject.Inject;

import retrofit.RequestInterceptor;

public class DorbevanRequestInterceptor implements RequestInterceptor {

    @Inject
    DorbevanApp application;

    @Inject
    EventTracker eventTracker;

    @Inject
    UserManager userManager;

    @Inject
    VersionManager versionManager;

    @Inject
    DorbevanRequestInterceptor() {

    }

    @Override
    public void intercept(RequestFacade request) {

        String userToken = getUserToken();

        if ( userToken != null )
            request.addQueryParam("user_token", userToken);

        request.addQueryParam("api_version", "3");
        request.addQueryParam("format", "json");

        request.addHeader("X-Api-Key", "YOUR_API_KEY");
        // Dereferences getCurrentSession(), so a session must exist before any request goes out.
        request.addHeader("X-Session-Id", eventTracker.getCurrentSession().sessionID);
        request.addHeader("X-Visitor-Id", eventTracker.getVisitorId());
        request.addHeader("X-App-Version", versionManager.getMajorPointMinorVersion());
        request.addHeader("X-Platform", "android");
        // SDK_INT as decimal text; for example, API level 23 gives "23".
        request.addHeader("X-Platform-Version", String.valueOf(Build.VERSION.SDK_INT));


    }

    /**
     * With no current user and successfullyAutoLoggedIn still null, autoLogin() runs inside
     * intercept. currentUser is read again afterward, so a login that sets it before returning
     * supplies this request's token.
     */
    private String getUserToken() {
        if ( application.getAppData().currentUser == null && application.getAppData().successfullyAutoLoggedIn == null) {
            userManager.autoLogin();
        }

        if ( application.getAppData().currentUser != null )
            return application.getAppData().currentUser.user_token;
        else
            return null;
    }
}
