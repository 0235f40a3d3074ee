/*
 * Shows the mixes of one mix set as swipeable pages, with the set's name in a custom toolbar title
 * and an empty or no results view when there is nothing to show. On a fresh start, onCreateView
 * copies the navigation arguments into the view model. onViewCreated then gives that view model's
 * mix list to the pager adapter. onResume either titles the screen from that list or requests the
 * first page of the set. Pending requests and event bus registration are held only between resume
 * and pause. Tapping the player artwork moves the pager to the current mix, or opens this screen
 * again for that mix's set.
 */
package com.dorbevan.ui.indexedmix.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.Mix
import a2.DorbevanApi2
import ei.IoScheduler
import e1.ToolbarNavigationHelper
import f.FragmentNavigationHelper
import g2.BillingListener
import i2.Analytics
import l2.EventBusHelper
import o.RxUtils
import oh.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import r2.ClickedMusicPlayerViewArtworkEvent
import r2.IndexedMixPagerResumedEvent
import rj.Logger
import v2.FontUtils
import v2.FontUtils.FontWeight
import v4.IndexedMixPager2FragmentArgs
import v4.IndexedMixPager2ViewModel

class IndexedMixPager2Fragment: Fragment() {


    companion object {
        /**
         * Index of the animator's default child. showNoResults switches to child 1.
         */
        const val DEFAULT_STATE = 0

    }

    private val disposables = CompositeDisposable()


    private lateinit var viewModel: IndexedMixPager2ViewModel
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var mixViewPager: ViewPager2
    private lateinit var noResultsImageView: ImageView
    private lateinit var noResultsTextView: TextView
    private lateinit var listViewEmptyViewAnimator: ViewAnimator
    private val pageLoader = a5.MixSetPageLoader()

    /**
     * Set in onViewCreated, and null before then.
     */
    private var pagerAdapter: w4.IndexedMixPagerAdapter? = null

    private val defaultTitle: String
        get() = "Mixes"

    private val noPlaylistsTextResource: Int
        get() {
            return R.string.no_playlists_found
        }

    private val noPlaylistsImageResource: Int
        get() {
            return R.drawable.playlists_empty
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(com.dorbevan.R.layout.fragment_indexed_mix_pager, container, false)

        // The view model is scoped to this fragment, so its mix list and smartId outlive
        // configuration changes. The arguments below are read only when there is no saved state.
        viewModel = ViewModelProvider(this).get(IndexedMixPager2ViewModel::class.java)
        toolbar = view.findViewById(com.dorbevan.R.id.toolbar)
        toolbarTitle = view.findViewById(com.dorbevan.R.id.toolbar_title)
        mixViewPager = view.findViewById(com.dorbevan.R.id.indexedMixViewPager2)
        noResultsTextView = view.findViewById(R.id.no_results_tv)
        noResultsImageView = view.findViewById(R.id.no_results_iv)
        if (savedInstanceState == null) {
            // get arguments
            val argsLazy = NavArgsLazy(IndexedMixPager2FragmentArgs::class) {
                // Reading the arguments throws here if the fragment was opened without them.
                arguments ?: throw IllegalStateException("Fragment $this has null arguments")
            }
            val args = argsLazy.value

            val mixList = argsLazy.value.smartIDMixListFromSearch
            // The list is filled only while empty, so a view model that already holds mixes does
            // not get the search results appended a second time.
            if (mixList != null && viewModel.mixList.isEmpty()) {
                viewModel.mixList.addAll(mixList)
            }

            // A smartId already on the view model is kept. Otherwise it falls back from the
            // argument to the first mix's smartSetId, and stays null if both are missing.
            if (viewModel.smartId == null) {
                viewModel.smartId = argsLazy.value.smartID
                if (viewModel.smartId == null) {
                    val firstMix = viewModel.mixList.firstOrNull()
                    viewModel.smartId = firstMix?.smartSetId
                }
            }

            // Unlike the list and smartId, this flag is overwritten on every fresh creation.
            viewModel.mixWantsToPlay = argsLazy.value.mixWantsToPlay
        }
        // Starts on the default child. hideEmptyView and showNoResults change it later.
        listViewEmptyViewAnimator = view.findViewById(R.id.mix_list_empty_view_animator)
        listViewEmptyViewAnimator.visibility = View.VISIBLE
        listViewEmptyViewAnimator.displayedChild = DEFAULT_STATE
        Logger.tag("CURRENT_STACK").log("IndexedMixPager2Fragment")
        Analytics.logNavigation(FragmentNavigationHelper.findNavController(this))
        return view
    }

    override fun onDestroy() {


        // Requests started in onResume are disposed in onPause and again here.
        disposables.clear()
        super.onDestroy()
    }

    override fun onPause() {
        // Unregisters and cancels pending requests, so no page response or event is delivered to
        // this fragment while it is paused.
        EventBusHelper.unregister(this)
        disposables.clear()
        super.onPause()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // After the super call, the activity is cast to MainActivity, so hosting this fragment in
        // any other activity throws ClassCastException.
        super.onActivityCreated(savedInstanceState)
        (activity as MainActivity).run {
            // pass activity the toolbar explicitly
            setSupportActionBar(toolbar)

            val navController = NavHostFragment.findNavController(this@IndexedMixPager2Fragment)
            ToolbarNavigationHelper.setupActionBar(this@run, navController, appBarConfiguration)
        }

        // Clears the built-in title so only toolbarTitle shows text. onResume fills it in when
        // there are two or more mixes.
        toolbar.title = ""
        toolbarTitle.text = ""
        FontUtils.applyFont(FontWeight.LIGHT, toolbarTitle)
        // TextView runs a marquee only while selected, so this lets a long title scroll if the
        // layout enables it.
        toolbarTitle.isSelected = true
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.register(this)
        // Posted after registering, on every resume.
        EventBusHelper.post(IndexedMixPagerResumedEvent())

        // With two or more mixes, the title comes from the mix set for smartId, falling back to
        // relative_name, then name, then "Mixes". With zero or one mix, page 1 is requested with a
        // page size of 10 instead, and this is repeated on each resume.
        if (viewModel.mixList.size > 1) {
            val smartIDMixSet = DorbevanApp.getInstance().getMixManager().getMixSetBySmartId(viewModel.smartId ?: "NOT_SET")
            toolbarTitle.text = smartIDMixSet?.relative_name ?: smartIDMixSet?.name ?: defaultTitle
            hideEmptyView()
        } else {
            val smartID = viewModel.smartId
            smartID?.let {
                // Ids that start with social_feed are requested as a social feed.
                val socialFeed = smartID.startsWith("social_feed")
                // The request runs on the IO scheduler and its result is observed on the main
                // thread. The subscription goes into disposables so onPause can cancel it. A null
                // smartId sends no request at all, and the animator stays on its default child.
                disposables.add(RxUtils.observeOnMainThread(
                        DorbevanApi2.nextMixsetPageReborn(smartID, socialFeed, 10, 1).subscribeOn(IoScheduler.IO),
                        "DorbevanApi.nextMixsetPageReborn(smartId, socialFeed, NETWORK_PAGE_SIZE, 1)\n                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())")
                        .subscribe(c3.MixSetPageConsumer(this, false), BillingListener(this)))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleClickedMusicPlayerViewArtwork(event: ClickedMusicPlayerViewArtworkEvent) {
        // indexOf matches by equals, so the current mix must equal an entry of mixList to be
        // found.
        val chosenMix: Mix? = DorbevanApp.getInstance().getMixManager().getCurrentMix()

        chosenMix?.let {
            val index: Int = viewModel.mixList.indexOf(chosenMix)

            if (index != -1) {
                // mix was found in mixList, so switch the viewpager to it
                mixViewPager.setCurrentItem(index, true)
            } else {
                // mix was NOT found in mixList,
                // so navigate to this screen again for the mix's smartID

                val controller = FragmentNavigationHelper.findNavController(this)

                // given chosenMix we now get correct smartID
                val smartID = DorbevanApp.getInstance().getMixManager().getSmartIdForMix(chosenMix)

                // The keys match the arguments read in onCreateView. The mix list is null, so the
                // new screen starts with an empty list and its onResume requests page 1 for this
                // smartID. mixWantsToPlay is false.
                val bundle = Bundle().apply {
                    putParcelableArray("smartIDMixListFromSearch", null)
                    putString("smartID", smartID)
                    putBoolean("mixWantsToPlay", false)
                    putString("title", null)
                }
                controller.navigate(
                        com.dorbevan.R.id.action_indexedMixPager2Fragment_self,
                        bundle, null)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarTitle.text = ""
        // The pager adapter gets the view model's own list, which onCreateView has already filled
        // from the arguments.
        pagerAdapter = w4.IndexedMixPagerAdapter(this, viewModel.mixList)
        mixViewPager.adapter = pagerAdapter
    }

    /**
     * Public so callers outside this class can hide the empty view once mixes are shown.
     */
    fun hideEmptyView() {
        listViewEmptyViewAnimator.visibility = View.GONE
    }

    /**
     * Sets the no playlists image and text, then makes the animator visible again on child 1,
     * undoing any earlier hideEmptyView.
     */
    fun showNoResults() {
        noResultsImageView.setImageResource(noPlaylistsImageResource)
        noResultsTextView.text = getString(noPlaylistsTextResource)

        listViewEmptyViewAnimator.visibility = View.VISIBLE
        listViewEmptyViewAnimator.displayedChild = 1
    }
}
