/*
 * A custom RelativeLayout that shows a profile header: a user's avatar, background image, name,
 * location, follower and following counts, and a follow button. bind must run first, because it
 * sets the lateinit user that the click handlers and navigation methods read. onFollowButtonClick
 * reads the button's current label to choose between follow and unfollow, issues the request, and
 * then flips the label right away. The two navigate methods put userId and user into a Bundle and
 * move to another destination through the NavController found from this view.
 */
package com.dorbevan.ui.profile.v2.view

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.dorbevan.DorbevanApp
import com.dorbevan.R
import com.dorbevan.model.v2.AvatarUrls
import com.dorbevan.model.v2.User
import com.facebook.drawee.view.SimpleDraweeView

import analytics.AnalyticsComponent
import api.E8tracksApi2
import billing.BillingListener
import clicks.ProfileHeaderClickListener
import counts.Counts
import fonts.FontUtils
import follow.FollowEvent
import http.ErrorHandlers
import http.HttpDealer
import images.AvatarDecorator
import images.AvatarImageRequest
import rx.RxUtils
import screen.ScreenTracker
import session.CurrentUserIds
import unfollow.UnfollowEvent

import java.io.Serializable
import java.text.NumberFormat

class ProfileHeaderItem @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0), LifecycleObserver {

    /**
     * Set only by bind; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    /**
     * Stays -1 until bind stores the id passed by the caller.
     */
    private var userId: Int = -1
    lateinit var lifecycleFromFragment: Lifecycle

    private val app = DorbevanApp.getInstance()
    /**
     * Uses the default locale's grouping, so 12345 follows shows as "12,345" in a US locale.
     */
    private val numberFormat = NumberFormat.getInstance()

    private lateinit var backgroundImage: SimpleDraweeView
    private lateinit var thumbnailImage: SimpleDraweeView
    private lateinit var nameText: TextView
    private lateinit var locationText: TextView
    private lateinit var followsText: TextView
    private lateinit var followersText: TextView
    private lateinit var followersTitleText: TextView
    private lateinit var followsTitleText: TextView
    private lateinit var followButton: TextView

    init {
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        val viewRoot = LayoutInflater.from(context).inflate(R.layout.view_profile_header_item, this, true)

        val thumbnailProgress: ProgressBar = viewRoot.findViewById(R.id.profile_thumbnail_progress)
        backgroundImage = viewRoot.findViewById(R.id.profile_background)
        val containerLayout: View = viewRoot.findViewById(R.id.profile_container_layout)
        thumbnailImage = viewRoot.findViewById(R.id.profile_thumbnail_iv)
        nameText = viewRoot.findViewById(R.id.profile_name_tv)
        locationText = viewRoot.findViewById(R.id.profile_location_tv)
        followsText = viewRoot.findViewById(R.id.follows_tv)
        followersText = viewRoot.findViewById(R.id.followers_tv)
        followersTitleText = viewRoot.findViewById(R.id.followers_title_tv)
        followsTitleText = viewRoot.findViewById(R.id.follows_title_tv)
        followButton = viewRoot.findViewById(R.id.follow_unfollow_button)

        FontUtils.setFont(FontUtils.FontWeight.EXTRABOLD, nameText)
        FontUtils.setFont(FontUtils.FontWeight.BOLD, followersText, followsText)
        FontUtils.setFont(FontUtils.FontWeight.LIGHT, locationText, followersTitleText, followsTitleText)

        // Each clickable view gets its own listener, which carries this header and a distinct
        // index from 0 to 4.
        followButton.setOnClickListener(ProfileHeaderClickListener(this, 0))
        followsText.setOnClickListener(ProfileHeaderClickListener(this, 1))
        followersTitleText.setOnClickListener(ProfileHeaderClickListener(this, 2))
        followsTitleText.setOnClickListener(ProfileHeaderClickListener(this, 3))
        followersText.setOnClickListener(ProfileHeaderClickListener(this, 4))
    }

    private fun getPageName(): String {
        // True only when a session user exists and the session's id matches either the bound
        // user's id or the stored userId.
        val amIUser = app.session.currentUser != null
                && (CurrentUserIds.currentUserId(app.session) == user.id
                || userId == CurrentUserIds.currentUserId(app.session))
        return if (amIUser) "user profile" else "dj profile"
    }

    fun onFollowButtonClick(view: View) {
        // When nobody is logged in the click does nothing, and the button keeps its state.
        if (app.session.loggedIn) {
            val happening: HttpDealer = DorbevanApp.getInstance().getHttpDealer()
            val name: String = getPageName()
            val theUser: User = user
            val userLogin: String = theUser.login
            val userPath: String = theUser.path
            val loggedInUser: User? = happening.app.session.currentUser
            // Compares logins rather than ids; if there is no current user, equals(null) is false,
            // so this is true.
            val needsToBeFollowed: Boolean = !userLogin.equals(loggedInUser?.login)

            val caredAboutObserver: nh.e_2? = if (needsToBeFollowed) {
                // State comes from the label: any text other than the plus_follow string counts as
                // already followed, so a button showing "unfollow" takes the unfollow branch.
                val isAlreadyFollowed: Boolean = !followButton.text.equals(getContext().getString(R.string.plus_follow))
                val request: nh.k_2 = if (!isAlreadyFollowed) {
                    // The follow event is tracked with the page name and user id before the
                    // request is built.
                    val followEvent: ScreenTracker = FollowEvent(name)
                    followEvent.setUserId(theUser.id)
                    followEvent.track(happening.app)
                    val trimmedPath = E8tracksApi2.trimPath(userPath)
                    RxUtils.observeOnMainThread(
                        E8tracksApi2.networkService.followUser(trimmedPath)
                            .h(ei.a_2.a),
                        "networkService.followUser(trimmedPath).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())"
                    )
                } else {
                    // Unfollow mirrors the follow branch but sends the unfollow call and tracks
                    // UnfollowEvent with name and 1.
                    val unfollowEvent: ScreenTracker = UnfollowEvent(name, 1)
                    unfollowEvent.setUserId(theUser.id)
                    unfollowEvent.track(happening.app)
                    val trimmedPath = E8tracksApi2.trimPath(userPath)
                    RxUtils.observeOnMainThread(
                        E8tracksApi2.networkService.unfollowUser(trimmedPath)
                            .h(ei.a_2.a),
                        "networkService.unfollowUser(trimmedPath).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())"
                    )
                }
                request.i()
            } else null

            // When the bound user is the logged-in user, caredAboutObserver is null and the safe
            // call skips this.
            caredAboutObserver?.c(BillingListener(this), ErrorHandlers.DEFAULT)

            // The button flips as soon as the request is issued, without waiting for the response;
            // this runs even when no request was made.
            if (followButton.text.equals(getContext().getString(R.string.plus_follow))) {
                (app.getTrackingManager().tracker as AnalyticsComponent)
                    .trackEvent("User", "Follow", user.id.toString(), null)
                showUnfollowState()
            } else {
                showFollowState()
            }
        }
    }

    /**
     * Navigation.findNavController throws IllegalStateException if neither this view nor any of
     * its parents has a NavController set.
     */
    fun navigateToFollowers() {
        val controller: NavController = Navigation.findNavController(this)
        val currentUserId = this.userId
        val currentUser = this.user
        // Pass the user as the navigation argument type it supports
        val bundle = Bundle()
        bundle.putInt("userId", currentUserId)
        // The runtime check prefers Parcelable. If User implements neither interface, the method
        // throws before navigating.
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
            bundle.putParcelable("user", currentUser as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(User::class.java)) {
                throw UnsupportedOperationException(User::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            bundle.putSerializable("user", currentUser as Serializable)
        }
        controller.navigate(R.id.action_profileV2Fragment_to_profileFollowersFragment, bundle, null)
    }

    /**
     * Same as navigateToFollowers except for the action id it navigates with.
     */
    fun navigateToFollowing() {
        val controller: NavController = Navigation.findNavController(this)
        val currentUserId = this.userId
        val currentUser = this.user
        // Pass the user as the navigation argument type it supports
        val bundle = Bundle()
        bundle.putInt("userId", currentUserId)
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
            bundle.putParcelable("user", currentUser as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(User::class.java)) {
                throw UnsupportedOperationException(User::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            bundle.putSerializable("user", currentUser as Serializable)
        }
        controller.navigate(R.id.action_profileV2Fragment_to_profileFollowingFragment, bundle, null)
    }

    fun showFollowState() {
        // onFollowButtonClick compares the label against this exact string to detect state, so the
        // label must stay plus_follow here.
        followButton.text = context.resources.getString(R.string.plus_follow)
        followButton.setTextColor(c0.a_2.c_2.a(getContext(), R.color.white))
        followButton.setBackground(c0.a_2.b_2.b(getContext(), R.drawable.follow_button_background))
    }

    fun showUnfollowState() {
        // Any label other than plus_follow is read as "followed" by onFollowButtonClick.
        followButton.text = context.resources.getString(R.string.unfollow)
        followButton.setTextColor(c0.a_2.c_2.a(getContext(), R.color.light_blue_button_back))
        followButton.setBackground(c0.a_2.b_2.b(getContext(), R.drawable.unfollow_button_background))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unRegister() {
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Must be called before any click or navigation, since those read user and userId.
     */
    fun bind(user: User, userId: Int) {
        this.user = user
        this.userId = userId

        val displayMetrics = context.resources.displayMetrics
        // Takes the short screen edge whatever the orientation; 1080x2340 gives 1080.
        val deviceWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)

        if (user.avatar_urls != null) {
            val avatarUrls: AvatarUrls = user.avatar_urls!!
            // If create returns null, neither the thumbnail nor the background is set.
            val url: AvatarImageRequest? = AvatarImageRequest.create(app, avatarUrls, 100)
            if (url != null) {
                thumbnailImage.setImageURI(Uri.parse(url.toString()), null)
                // The background uses the same URI as the thumbnail, decorated by an
                // AvatarDecorator built with 20. The result replaces backgroundImage's controller,
                // and the previous controller is passed in first.
                val builder: da.c_2 = da.c_2.c(Uri.parse(url.toString()))
                val avatarDecorator = AvatarDecorator(getContext(), 20)
                builder.j = avatarDecorator
                val request: da.b_2 = builder.a()
                val thumbnailLoader: x8.c_2 = s8.b_2.a()
                thumbnailLoader.e = request
                thumbnailLoader.h = backgroundImage.getController()
                val loadedThumbnail = thumbnailLoader.a() as s8.c_2
                backgroundImage.setController(loadedThumbnail)
            }
            AvatarImageRequest.createForSize(user.avatar_urls, deviceWidth, null)
        }

        // Own profile is detected by id here. INVISIBLE hides the button but keeps its layout
        // space.
        if (user.id == CurrentUserIds.currentUserId(app.session)) {
            followButton.visibility = INVISIBLE
        } else {
            // The initial button state comes from followed_by_current_user; later toggles come
            // only from clicks.
            if (user.followed_by_current_user) {
                showUnfollowState()
            } else {
                showFollowState()
            }
            followButton.visibility = VISIBLE
        }
        nameText.text = user.login
        locationText.text = user.location
        // Followers go through Counts.formatCount while follows use numberFormat, so the two
        // counts can display in different styles.
        val followersCount = Counts
            .formatCount(user.followers_count, 0)
        followersText.text = followersCount.toString()
        followsText.text = numberFormat.format(user.follows_count).toString()
        // The plural form depends on followers_count; for example, 1 selects the "one" quantity.
        followersTitleText.text = resources
            .getQuantityString(R.plurals.followers, user.followers_count)
        // All four count views are made visible at the end of bind.
        followsText.visibility = VISIBLE
        followersText.visibility = VISIBLE
        followersTitleText.visibility = VISIBLE
        followsTitleText.visibility = VISIBLE
    }
}
