/*
 * Caches user profiles fetched from the API and announces each load to registered listeners.
 * mProfiles holds User objects by id, mUsernameToIdMap maps a lowercased login to its id and web
 * path, and two maps hold the last follower and following page number recorded per user. Request
 * methods send a loading notice, then either answer from the cache or fetch asynchronously through
 * DorbevanApi with an E8Callback. The callback stores the result and notifies listeners with a
 * Bundle holding the user id under an Actions constant. Follower and following pages are appended
 * into the cached User, so the profile must be cached before its lists can be fetched.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.tracking.events.profile.FollowUserEvent;
import com.dorbevan.api.tracking.events.profile.UnfollowUserEvent;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.model.Users;
import com.dorbevan.commons.model.v3.TimelineResponse;
import com.dorbevan.commons.model.v3.UserBase;
import com.dorbevan.core.Actions;
import com.dorbevan.helpers.FileUtils;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.listeners.DataChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

import retrofit.mime.TypedFile;

public class ProfileController extends BaseDataController<DataChangeListener> {

    /**
     * Profiles by user id, filled by each successful profile fetch or update; follower lists,
     * following lists and timeline activities are kept inside these same User objects rather than
     * in separate maps.
     */
    private final ConcurrentHashMap<Integer, User> mProfiles = new ConcurrentHashMap<Integer, User>();
    /**
     * Last page number recorded per user for the following list; requestUserFollowing compares a
     * requested page against it to decide between answering from memory and fetching.
     */
    private final ConcurrentHashMap<Integer, Integer> mPagesLoadedFollowingMap = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Same as the following map, for follower pages, read by requestUserFollowers.
     */
    private final ConcurrentHashMap<Integer, Integer> mPagesLoadedFollowersMap = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Keys are logins lowercased with the default locale, so lookups ignore case; values give
     * fetchUserByLogin a web path to request and getUserIdFor an id.
     */
    private final ConcurrentHashMap<String, LoginIdWebpath> mUsernameToIdMap = new ConcurrentHashMap<String, LoginIdWebpath>();

    /**
     * Set to true only in own-profile update notices; plain loads of one's own profile use the
     * same USER_OWN_PROFILE action without it, so listeners check this key to tell an edit from a
     * load.
     */
    public final static String PROFILE_UPDATED_KEY = "PROFILE_UPDATED";

    private final UserManager mUserManager;

    public ProfileController(Context context) {
        super(context);
        mUserManager = new UserManager(context);
        mLastPurge=DateTime.now();
    }
    
    /**
     * Always goes to the network without checking the cache. The loading notice carries id 0
     * because the id is not known until the response arrives. A null login returns with no notice
     * at all.
     */
    public void requestProfile(String login){
        if (login == null){
            return;
        }

        notifyProfileLoadStarted(0,false);
        fetchUserByLogin(login);
    }

    public void requestProfile(int id){
        requestProfile(id,false);
    }

    /**
     * isMe is true only when the app data reports a logged-in current user whose id equals the
     * requested one. A cached profile with refreshProfile false is announced at once with no
     * request.
     */
    public void requestProfile(int id, boolean refreshProfile){
        boolean isMe=false;
        if (mApp.getAppData() != null &&
                mApp.getAppData().currentUser != null &&
                mApp.getAppData().loggedIn)
        {
            if (mApp.getAppData().currentUser.id == id){
                isMe = true;
            }
        }

        notifyProfileLoadStarted(id,isMe);

        if (getUserByid(id) == null || refreshProfile){
            fetchUserById(id,isMe);
        }else{
            notifyProfileLoadSuccess(id,true);
        }
    }
    
    /**
     * Goes through api.silently(). The profile is cached only when the response has a user and
     * HttpHelper.isOkCode accepts the status. E8Callback's own success, built around userCallback,
     * runs in every case, including when the body is null.
     */
    public void silentFetchByLogin(String userLogin, final E8Callback<ProfileResponse> userCallback){
        DorbevanApi api = new DorbevanApi(mApp);

        api.silently().user(userLogin, new E8Callback<ProfileResponse>(userCallback) {
            @Override
            public void success(ProfileResponse profileResponse, int statusCode) {
                if (profileResponse != null && profileResponse.user != null){
                    if (HttpHelper.isOkCode(statusCode)){
                        mProfiles.put(profileResponse.user.id,profileResponse.user);
                        updateNameToIdIndex(profileResponse.user);
                    }
                }
                super.success(profileResponse, statusCode);
            }
        });
    }
    
    /**
     * Prefers the web path indexed for this login over the login itself. The callback ignores the
     * status code and caches any response that carries a user. It always reports a non-own
     * profile, even if the login is the current user's.
     */
    private void fetchUserByLogin(String login){
        final String userLogin=login;
        E8Callback callback=new E8Callback<ProfileResponse>(){
            @Override
            public void success(ProfileResponse profileResponse, int statuscode) {
                if (profileResponse != null && profileResponse.user != null){
                    mProfiles.put(profileResponse.user.id,profileResponse.user);
                    updateNameToIdIndex(profileResponse.user);
                    notifyProfileLoadSuccess(profileResponse.user.id,false);
                }
            }
        };

        // String.toLowerCase() with no argument also uses the default locale, so this lookup
        // matches keys written by updateNameToIdIndex.
        LoginIdWebpath loginIdPair=mUsernameToIdMap.get(userLogin.toLowerCase(Locale.getDefault()));
        
        if (loginIdPair != null && loginIdPair.webPath != null){
            String webpath="";

            // Known web path: strip the leading slash, otherwise turn dots into dashes
            if (loginIdPair.webPath.startsWith("/")){
                // For example, a web path of "/jane" is requested as "jane", while "jane.doe"
                // becomes "jane-doe".
                webpath = loginIdPair.webPath.substring(1);
            }else {
                webpath = loginIdPair.webPath.replace(".", "-");
            }

            new DorbevanApi(mApp).user(webpath,callback);
        }else {
            // With no indexed web path, the login is sent exactly as given, not lowercased.
            new DorbevanApi(mApp).user(userLogin,callback);
        }
    }
    
    /**
     * The own profile is pushed to UserManager before it is cached, so the application user and
     * the cache hold the same data. Listeners get the id from the response, not the requested id.
     */
    private void fetchUserById(int id, boolean isMe){
        final int userId = id;
        final boolean userIsMe = isMe;
        
        E8Callback callback=new E8Callback<ProfileResponse>(){
            @Override
            public void success(ProfileResponse profileResponse, int statuscode) {
                if (profileResponse != null && profileResponse.user != null){
                    if (userIsMe){
                        mUserManager.updateApplicationUser(profileResponse.user);
                    }

                    mProfiles.put(profileResponse.user.id,profileResponse.user);
                    updateNameToIdIndex(profileResponse.user);
                    notifyProfileLoadSuccess(profileResponse.user.id,userIsMe);
                }
            }
        };

        new DorbevanApi(mApp).user(userId, callback);
    }

    public void requestUserActivity(int userId, int pageNumber){
        fetchUserActivityById(userId, pageNumber);
    }

    /**
     * Each page fetched is appended to the timeline of the cached profile. If the profile is not
     * cached, the response is dropped and no success notice follows the loading notice.
     * response.timeline is used without a null check.
     */
    private void fetchUserActivityById(int id, int pageNumber){
        notifyProfileActivityLoadStarted(id);
        
        new DorbevanApi(mApp).userActivities(id, pageNumber, new E8Callback<TimelineResponse>() {
            @Override
            public void success(TimelineResponse response, int statusCode) {
                if (response != null){
                    User user = mProfiles.get(response.timeline.id);
                    
                    if (user != null){
                        // Activities are appended in arrival order. Pagination is replaced by the
                        // newest page's, so it always describes the last page received.
                        user.timeline.activities.addAll(response.timeline.activities);
                        user.timeline.pagination=response.timeline.pagination;
                        mProfiles.put(response.timeline.id, user);
                        notifyProfileActivityLoadSuccess(response.timeline.id);
                    }
                }
            }
        });
    }

    private void updateNameToIdIndex(User newUser){
        if (newUser != null){
            // Stores the login lowercased in the value too, unlike updateLoginToIdMap, which keeps
            // it as given.
            mUsernameToIdMap.put(newUser.login.toLowerCase(), new LoginIdWebpath(newUser.id, newUser.login.toLowerCase(), newUser.web_path));
        }
    }

    /**
     * Returns 0 for a null login or one not yet indexed, so callers must treat 0 as unknown. The
     * match ignores case.
     */
    public int getUserIdFor(String userLogin){
        if (userLogin == null){
            return 0;
        }

        String loginKey=userLogin.toLowerCase();

        if (mUsernameToIdMap.containsKey(loginKey)){
            LoginIdWebpath loginIdPair=mUsernameToIdMap.get(loginKey);
            return loginIdPair.id;
        }else{
            return 0;
        }
    }

    /**
     * Like every notify method here, it copies the listener list while holding the mListeners lock
     * and iterates the copy, skipping null entries.
     */
    private void notifyProfileUpdateSuccess(int userId){
        synchronized (mListeners){
            Bundle bdl=getBundleForProfile(userId);
            bdl.putBoolean(PROFILE_UPDATED_KEY,true);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    listener.onDataSetChanged(Actions.USER_OWN_PROFILE, bdl);
                }
            }
        }
    }

    /**
     * ownProfile picks USER_OWN_PROFILE, otherwise USER_PROFILE; the Bundle holds only the user
     * id.
     */
    private void notifyProfileLoadSuccess(int userId, boolean ownProfile){
        synchronized (mListeners){
            Bundle bdl=getBundleForProfile(userId);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    if (ownProfile){
                        listener.onDataSetChanged(Actions.USER_OWN_PROFILE, bdl);
                    }else {
                        listener.onDataSetChanged(Actions.USER_PROFILE, bdl);
                    }
                }
            }
        }
    }

    private void notifyProfileLoadStarted(int userId, boolean ownProfile){
        synchronized (mListeners){
            Bundle bdl=getBundleForProfile(userId);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    if (ownProfile){
                        listener.onDataSetLoading(Actions.USER_OWN_PROFILE, bdl);
                    }else {
                        listener.onDataSetLoading(Actions.USER_PROFILE, bdl);
                    }
                }
            }
        }
    }

    private void notifyProfileActivityLoadSuccess(int userId){
        synchronized (mListeners){
            Bundle bdl=getBundleForProfile(userId);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    listener.onDataSetChanged(Actions.USER_PROFILE_ACTIVITY, bdl);
                }
            }
        }
    }

    private void notifyProfileActivityLoadStarted(int userId){
        synchronized (mListeners){
            Bundle bdl=getBundleForProfile(userId);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    listener.onDataSetLoading(Actions.USER_PROFILE_ACTIVITY, bdl);
                }
            }
        }
    }

    /**
     * Listeners read the id back under the key "com.dorbevan.EXTRA_USER_ID"; getBundleForUser
     * builds the same Bundle.
     */
    private Bundle getBundleForProfile(int id){
        Bundle bdl=new Bundle();
        bdl.putInt("com.dorbevan.EXTRA_USER_ID", id);
        return bdl;
    }

    /**
     * Every read, including each internal one, sets mLastPurge to the current time.
     */
    public User getUserByid(int userId){
        mLastPurge = DateTime.now();
        return mProfiles.get(userId);
    }

    /**
     * Returns null for ids of 0 or below, for users that are not cached, and for users whose
     * followers have not been loaded.
     */
    public Users getUserFollowers(int userId){
        if (userId <= 0){
            return null;
        }

        User user = this.getUserByid(userId);

        if (user != null){
            if (user.followers != null){
                return user.followers;
            }else{
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * With no list or with refreshData, the page is fetched and refreshData clears the old list.
     * Otherwise, with pages 1 to 2 recorded, a request for page 2 is answered from memory, while
     * page 3 is fetched and appended.
     */
    public void requestUserFollowers(int id, int pageNo, boolean refreshData){
        Users followers = this.getUserFollowers(id);
        if (followers == null || refreshData){
            fetchUserFollowers(id, pageNo, refreshData);
        }else{
            if (pageNo <= getNumberOfLoadedPagesForFollowers(id)){
                notifyFollowersLoadSuccess(id);
            }else{
                fetchUserFollowers(id, pageNo, false);
            }
        }
    }

    /**
     * The request needs the cached profile's path and uses a page size of 20. When the profile is
     * not cached, the method returns with no request and no notice.
     */
    private void fetchUserFollowers(int userId, final int pageNo, final boolean resetList){
        final User userById=this.getUserByid(userId);

        if (userById == null){
            return;
        }

        DorbevanApi dorbevanApi=new DorbevanApi(mApp);

        dorbevanApi.userFollowers(userById.path, pageNo, 20, new E8Callback<Users>(){

            @Override
            public void success(Users users, int code) {
                if (users != null && users.users != null){
                    // On refresh the stored list is cleared before the new page is merged, so the
                    // result replaces the old list instead of extending it.
                    if (resetList){
                        updateFollowersLoadedPages(userId, pageNo);
                        User user = getUserByid(userId);
                        if (user != null){
                            user.followers = null;
                        }
                    }
                    updateFollowers(userId, users);
                    // This records the page as the last one loaded, even when a page below the
                    // recorded one was fetched.
                    updateFollowersLoadedPages(userId, pageNo);
                    notifyFollowersLoadSuccess(userId);
                }
            }
        });
    }

    private void notifyFollowersLoadSuccess(int userId){
        synchronized (mListeners){
            Bundle bdl=getBundleForUser(userId);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    listener.onDataSetChanged(Actions.GET_USER_FOLLOWERS, bdl);
                }
            }
        }
    }

    private void notifyFollowingLoadSuccess(int userId){
        synchronized (mListeners){
            Bundle bdl=getBundleForUser(userId);
            for(DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(this.mListeners)) {
                if (listener != null){
                    listener.onDataSetChanged(Actions.GET_USER_FOLLOWING, bdl);
                }
            }
        }
    }

    private Bundle getBundleForUser(int id){
        Bundle bdl=new Bundle();
        bdl.putInt("com.dorbevan.EXTRA_USER_ID", id);
        return bdl;
    }

    /**
     * The first page received is adopted as the whole Users object, pagination included. Later
     * pages only add their users, so pagination stays as the first page left it.
     */
    private void updateFollowers(int userId, Users followers){
        if (followers != null && followers.users != null){
            User user=this.getUserByid(userId);
            if (user != null){
                if (user.followers == null){
                    user.followers=followers;
                }else{
                    if (user.followers.users == null){
                        user.followers.users=followers.users;
                    }else{
                        user.followers.users.addAll(followers.users);
                    }
                }
                // Set on every merge: an empty page sets the flag and any non-empty page clears
                // it. lastUserFollowersRequestCameEmpty reads it.
                user.stopLoadingFollowers=(followers.users.size() == 0);
            }
        }
    }

    /**
     * The value is the last page number recorded, not a count. Fetching page 3 first records 3
     * even though pages 1 and 2 were never loaded.
     */
    public int getNumberOfLoadedPagesForFollowers(int userId){
        Integer loadedPages = mPagesLoadedFollowersMap.get(userId);

        if (loadedPages == null){
            return 0;
        }else {
            return loadedPages;
        }
    }

    private void updateFollowersLoadedPages(int userId, int lastPage){
        mPagesLoadedFollowersMap.put(userId, lastPage);
    }

    public Users getUserFollowing(int userId){
        if (userId <= 0){
            return null;
        }

        User user = this.getUserByid(userId);

        if (user != null){
            if (user.following != null){
                return user.following;
            }else{
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * Mirrors requestUserFollowers for the following list, using the following page map.
     */
    public void requestUserFollowing(int id, int pageNo, boolean refreshData){
        Users following = this.getUserFollowing(id);
        if (following == null || refreshData){
            fetchUserFollowing(id, pageNo, refreshData);
        }else{
            if (pageNo <= getNumberOfLoadedPagesForFollowing(id)){
                notifyFollowingLoadSuccess(id);
            }else{
                fetchUserFollowing(id, pageNo, false);
            }
        }
    }

    /**
     * Same flow as fetchUserFollowers: page size 20, no request if the profile is not cached, and
     * the list is cleared first on refresh.
     */
    private void fetchUserFollowing(int userId, final int pageNo, final boolean resetList){
        final User userById=this.getUserByid(userId);

        if (userById == null){
            return;
        }

        DorbevanApi dorbevanApi=new DorbevanApi(mApp);

        dorbevanApi.userFollowing(userById.path, pageNo, 20, new E8Callback<Users>(){
            @Override
            public void success(Users users, int code) {
                if (users != null && users.users != null){
                    if (resetList){
                        updateFollowingLoadedPages(userId, pageNo);
                        User user = getUserByid(userId);
                        if (user != null){
                            user.following = null;
                        }
                    }
                    updateFollowing(userId, users);
                    updateFollowingLoadedPages(userId, pageNo);
                    notifyFollowingLoadSuccess(userId);
                }
            }
        });
    }

    private void updateFollowingLoadedPages(int userId, int lastPage){
        mPagesLoadedFollowingMap.put(userId, lastPage);
    }

    /**
     * Merges pages in the same way as updateFollowers, and sets stopLoadingFollowing from whether
     * the page was empty.
     */
    private void updateFollowing(int userId, Users following){
        if (following != null && following.users != null){
            User user=this.getUserByid(userId);
            if (user != null){
                if (user.following == null){
                    user.following=following;
                }else{
                    if (user.following.users == null){
                        user.following.users=following.users;
                    }else{
                        user.following.users.addAll(following.users);
                    }
                }
                user.stopLoadingFollowing=(following.users.size() == 0);
            }
        }
    }

    /**
     * Nothing is sent when there is no current user. On success the returned user goes to
     * UserManager, the cache and the login index. The notice uses the current user id as read at
     * callback time.
     */
    public void updateUserProfile(final Map<String, Object> params) {
        if (mApp != null && mApp.getAppData() != null && mApp.getAppData().currentUser != null){
            int profileId=mApp.getAppData().currentUser.id;
            new DorbevanApi(mApp).updateUser(params, profileId, new E8Callback<User>(){
                @Override
                public void success(User userProfileResponse, int code) {
                    mUserManager.updateApplicationUser(userProfileResponse);
                    mProfiles.put(userProfileResponse.id,userProfileResponse);
                    updateNameToIdIndex(userProfileResponse);
                    notifyProfileUpdateSuccess(mApp.getAppData().currentUser.id);
                }
            });
        }
    }

    /**
     * Sends the image as a TypedFile under the key "user[new_avatar]" through updateUserProfile. A
     * NullPointerException while building the upload, such as new File on a null path, shows a
     * long toast instead of sending anything.
     */
    public void updateUserProfileImage(String imagePath) {
        try{
            File imageFile = new File(imagePath);
            String mimeType=FileUtils.getMimeType(mApp, imageFile);
            TypedFile file=new TypedFile(mimeType, imageFile);
            Map<String, Object> params=new HashMap<String, Object>();
            params.put("user[new_avatar]", file);
            updateUserProfile(params);
        }catch (NullPointerException ex){
            Toast.makeText(mApp, "Please try choosing a photo again using another photo picking app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns 0 when no following page has been recorded for the user.
     */
    public int getNumberOfLoadedPagesForFollowing(int userId) {
        Integer loadedPages = mPagesLoadedFollowingMap.get(userId);

        if (loadedPages == null){
            return 0;
        }else {
            return loadedPages;
        }
    }

    @Override
    public void reset() {
        mUsernameToIdMap.clear();
        mProfiles.clear();
        mPagesLoadedFollowingMap.clear();
        mPagesLoadedFollowersMap.clear();
    }

    /**
     * An entry is stored only when the login and web path are non-null and the id is positive,
     * replacing any entry for the same login. The key is lowercased, but the login inside the
     * entry is kept as given.
     */
    public void updateLoginToIdMap(String login, int id, String webPath) {
        if (login != null && id > 0 && webPath != null){
            mUsernameToIdMap.put(login.toLowerCase(Locale.getDefault()), new LoginIdWebpath(id, login, webPath));
        }
    }

    /**
     * Reads total_entries from the pagination kept from the first follower page merged. Returns 0
     * when there is no list or no pagination.
     */
    public int getUserFollowersTotalEntries(int userId) {
        Users followers = getUserFollowers(userId);
        if (followers != null && followers.pagination != null){
            return followers.pagination.total_entries;
        }else{
            return 0;
        }
    }

    public int getUserFollowingTotalEntries(int userId) {
        Users following = getUserFollowing(userId);
        if (following != null && following.pagination != null){
            return following.pagination.total_entries;
        }else{
            return 0;
        }
    }

    @Override
    public void purge() {
        if (!canPurge()){
            return;
        }

        mUsernameToIdMap.clear();
        mProfiles.clear();
        mPagesLoadedFollowingMap.clear();
        mPagesLoadedFollowersMap.clear();
        mLastPurge=DateTime.now();
    }

    /**
     * Skipped when uniqueId equals the current user's login or username is null. The direction
     * comes from followed_by_current_user before the flip: false logs a follow event and calls
     * followUser, then the flag becomes true. The flag is flipped at once, without waiting for
     * callback.
     */
    public void toggleFollowUser(String sourceName, UserBase username, String uniqueId, String userSlugOrId, E8Callback<ProfileResponse> callback) {
        if (!uniqueId.equals(mApp.getAppData().currentUser.login) && username != null){
            if (!username.followed_by_current_user) {
                new FollowUserEvent(sourceName).profileId(username.id).log(mApp);
                new DorbevanApi(mApp).followUser(userSlugOrId,callback);
            }else{
                new UnfollowUserEvent(sourceName).profileId(username.id).log(mApp);
                new DorbevanApi(mApp).unfollowUser(userSlugOrId,callback);
            }

            username.followed_by_current_user=!username.followed_by_current_user;
        }
    }

    /**
     * Returns null when there is no app data or no current user.
     */
    public HashMap<String, String> getTargetingParams(){
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null){
            return mApp.getAppData().currentUser.targeting_params;
        }
        return null;
    }

    /**
     * Also returns false for a user that is not cached, so false does not prove that a page came
     * back with users.
     */
    public boolean lastUserFollowersRequestCameEmpty(int userId) {
        User user=this.getUserByid(userId);
        
        if (user != null) {
            return user.stopLoadingFollowers;
        }else {
            return false;
        }
    }
    
    public boolean lastUserFollowingRequestCameEmpty(int userId) {
        User user=this.getUserByid(userId);

        if (user != null) {
            return user.stopLoadingFollowing;
        }else {
            return false;
        }
    }

    /**
     * One entry of the login index: id, login and web path. The class is an inner class, so each
     * instance keeps a reference to its controller.
     */
    public class LoginIdWebpath{
        public int id;
        public String login;
        public String webPath;

        public LoginIdWebpath(int id, String login, String webPath){
            this.id=id;
            this.login=login;
            this.webPath = webPath;
        }
    }
}
