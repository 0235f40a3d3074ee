/*
 * Drives the navigation drawer, which shows a vertical list of sidebar items and a header for the
 * current user. DrawerBuilder turns the session trunk into sidebarItems. Those items seed
 * DrawerAdapter when the view is created, and updateDrawer later copies fresh ones into the
 * adapter's list. M0 registers with the event bus and then either draws from the cached trunk or
 * posts a FetchSidebarEvent, which fetchSidebar here can receive because registration came first.
 * K0 unregisters, F0 clears pending sidebar requests, and login or user-refresh events rebuild the
 * drawer or request the user again.
 */
package com.dorbevan.ui.drawer

import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.DorbevanApp
import com.dorbevan.R
import com.dorbevan.model.v2.Trunk
import com.facebook.drawee.view.SimpleDraweeView
import disposables.CompositeDisposable
import events.FetchSidebarEvent
import events.LoginOrSignupEvent
import events.UserRefreshEvent
import builder.DrawerBuilder
import adapter.DrawerAdapter
import listener.OnDrawerItemClickListener
import click.DrawerUserClickListener
import fonts.FontUtils
import images.AvatarDecorator
import images.AvatarImageRequest
import api.E8tracksApi
import config.ConfigLoader
import request.ImageRequestBuilder
import drawee.DraweeControllerProvider
import drawee.PipelineDraweeController
import schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.ErrorLogger
import consumers.BillingListener
import handlers.ErrorHandlers
import handlers.UserErrorHandler
import bus.EventBusHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DrawerMenuFragment: Fragment() {
    lateinit var drawerBuilder: DrawerBuilder
    lateinit var adapter: DrawerAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var drawerUserSection: View

    lateinit var drawerUserText: TextView
    lateinit var drawerUserSubtext: TextView
    lateinit var drawerUserCircImage: SimpleDraweeView
    lateinit var drawerUserBackground: SimpleDraweeView
    lateinit var drawerItemClickListener: OnDrawerItemClickListener

    /**
     * Holds the sidebar request subscriptions added by loadSidebar, and F0 clears them.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.drawer_content, container, false)
        drawerBuilder = DrawerBuilder(requireContext())
        recyclerView = view.findViewById(R.id.left_drawer)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // The hosting activity must implement OnDrawerItemClickListener, or this cast throws
        // ClassCastException.
        drawerItemClickListener = activity as OnDrawerItemClickListener
        // The adapter starts from the builder's current sidebarItems, and updateDrawer later
        // clears and refills adapter.items.
        adapter = DrawerAdapter(drawerBuilder.sidebarItems, drawerItemClickListener)
        recyclerView.adapter = adapter
        drawerUserSection = view.findViewById(R.id.drawer_user_section)
        drawerUserBackground = view.findViewById(R.id.large_user_drawer_image)
        drawerUserCircImage = view.findViewById(R.id.small_user_drawer_image)
        drawerUserText = view.findViewById(R.id.drawer_username)
        drawerUserSubtext = view.findViewById(R.id.drawer_subtext)
        FontUtils.setWeight(FontUtils.FontWeight.BOLD, drawerUserText)
        FontUtils.setWeight(FontUtils.FontWeight.LIGHT, drawerUserSubtext)
        drawerUserSection.setOnClickListener(DrawerUserClickListener(this))
        // The header is bound at once from the current user, before any trunk is drawn.
        bindUserViews()
        return view
    }

    /**
     * Clearing happens before super, so sidebar requests still in flight are dropped first.
     */
    override fun F0() {
        disposables.clear()
        super.F0()
    }

    override fun K0() {
        EventBusHelper.unregister(this)
        super.K0()
    }

    override fun M0() {
        super.M0()
        EventBusHelper.register(this)
        val trunk = DorbevanApp.getInstance().session.trunk
        if (trunk == null) {
            EventBusHelper.post(FetchSidebarEvent())
        } else {
            updateDrawer(trunk)
        }
    }

    /**
     * Turns on caching in the loaded config and commits it, then builds drawer items from the
     * cached trunk if there is one; with no trunk, nothing is built here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val config = ConfigLoader.get()
        config.cacheEnabled = true
        config.commit()
        val trunk = DorbevanApp.getInstance().session.trunk
        trunk?.let {
            drawerBuilder.buildDrawer(it)
        }
    }

    /**
     * For example, a request for a smart type that an item already shows is ignored, while a null
     * smart type always reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fetchSidebar(event: FetchSidebarEvent) {
        val smartType = event.smartType
        // Reload only when the requested smart type is not already in the drawer
        if (smartType == null || !drawerBuilder.sidebarItems.any { it.smart_type == smartType }) {
            loadSidebar()
        }
    }

    /**
     * Runs the sidebar call on the io scheduler and hands the result to BillingListener with this
     * fragment on the main thread; failures go to ErrorLogger.logError.
     */
    fun loadSidebar() {
        disposables.add(E8tracksApi.networkService.sidebar()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BillingListener(this), ErrorLogger.logError))
    }

    /**
     * Does nothing when no user is current. Otherwise it builds a 56 by 56 avatar request from
     * avatar_urls, loads it into the small image and, through AvatarDecorator, into the large
     * background, and then fills in the name and counts.
     */
    fun bindUserViews() {
        val user = DorbevanApp.getInstance().userManager.currentUser
        user?.let {
            val context = requireContext()
            var urls = it.avatar_urls
            var metrics: DisplayMetrics? = null
            // If reading display metrics throws, null metrics are passed on to the builder.
            try {
                metrics = context.resources.displayMetrics
            } catch (ex: RuntimeException) {}

            val avatarRequest = urls?.let { request ->
                try {
                    AvatarImageRequest.Builder(metrics)
                        .imgixUrl(request.imgixUrl)
                        .animated(request.isImageAnimated)
                        .apply {
                            val imageSize = request.croppedImgixSize
                            // Forwards the cropped size only when it is at least 1 and below size;
                            // for example, with size 200 a value of 150 is applied, while 0 or 200
                            // leave size unchanged.
                            if (imageSize in 1..<size) {
                                size(imageSize)
                            }
                        }
                        .width(56)
                        .height(56)
                        .build()
                } catch (ex: RuntimeException) {
                    // If the builder throws, there is no request, so both images stay as they were
                    // while the text below still updates.
                    null
                }
            }

            avatarRequest?.let {
                drawerUserCircImage.setImageURI(Uri.parse(it.toString()), null)

                val request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(it.toString()))
                    .apply {
                        setPostprocessor(AvatarDecorator(requireContext(), 20))
                    }
                    .build()

                val controller = DraweeControllerProvider.get().apply {
                    setImageRequest(request)
                    setOldController(drawerUserBackground.controller)
                }.build() as PipelineDraweeController

                drawerUserBackground.controller = controller
            }
            drawerUserText.text = it.login
            // Each plural is chosen by its own count, so 1 follower and 3 mixes get the singular
            // and plural quantity strings respectively.
            val followersString = it.followers_count.toString() + " " + resources.getQuantityString(R.plurals.followers, it.followers_count)
            val mixesString = it.public_mixes_count.toString() + " " + resources.getQuantityString(R.plurals.mixes, it.public_mixes_count)
            drawerUserSubtext.text = "$followersString $mixesString"
        }
    }

    /**
     * Rebuilds the items from the trunk, copies them into the adapter's list, redraws the whole
     * list and then rebinds the user header.
     */
    fun updateDrawer(trunk: Trunk) {
        drawerBuilder.buildDrawer(trunk)
        val oldItems = adapter.items
        val newItems = drawerBuilder.sidebarItems
        oldItems.clear()
        oldItems.addAll(newItems)
        adapter.notifyDataSetChanged()
        bindUserViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAfterLoginOrSignup(event: LoginOrSignupEvent) {
        // Does nothing when the session has no trunk yet.
        val trunk = DorbevanApp.getInstance().session.trunk
        trunk?.let {
            updateDrawer(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUser(event: UserRefreshEvent) {
        val user = DorbevanApp.getInstance().userManager.currentUser
        if (user != null) {
            // Reloads the user in the app and also requests that user by id; results go to
            // ErrorHandlers and errors to UserErrorHandler, and no scheduler is set here.
            DorbevanApp.getInstance().reloadUser()
            val userId = user.id
            E8tracksApi.user(userId)
                .toObservable()
                .subscribe(ErrorHandlers, UserErrorHandler)
        }
    }

    companion object {
        public const val NO_POSITION = 0
    }
}
