/*
 * Shows a paged list of the followers of the user passed in navigation arguments, with a view that
 * switches between loading, empty and hidden states. onCreate copies the arguments into a
 * fragment-scoped view model. onCreateView binds the views, and onViewCreated builds the adapter
 * and its load-state listener. onActivityCreated wires the toolbar, and onResume connects the
 * cached paging stream to the adapter. Lifecycle order keeps this working: the views and adapter
 * are assigned before onActivityCreated and onResume read them, and tapping a row opens that
 * user's profile.
 */
package com.dorbevan.ui.followers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.NavigationUI
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.User

import f.f_2

import oh.a_2

import analytics.Analytics
import followerslist.FollowersAdapter
import followerspaging.FollowersPagingSource
import fonts.FontUtils
import loadstate.LoadStateFooterFactory
import profilefollowers.ProfileFollowersArgs
import profilefollowers.ProfileFollowersViewModel
import screenevents.ScreenViewEvent
import userclick.UserClickListener

class ProfileFollowersFragment: Fragment(), UserClickListener {

  companion object {
    const val INITIAL_INDEX = 0
  }

  private lateinit var viewModel : ProfileFollowersViewModel

  private lateinit var toolbar: Toolbar
  private lateinit var toolbarTitle: TextView
  private lateinit var adapter: FollowersAdapter
  private lateinit var recyclerView : RecyclerView
  private lateinit var mNoResultsTV : TextView
  private lateinit var mNoResultsIV : ImageView
  private lateinit var mListViewEmptyViewAnimator : ViewAnimator

  /**
   * Holds the subscription added in onResume; its c() runs both in onDestroyView and before each
   * new subscription.
   */
  private val disposables = a_2()
  private val app = DorbevanApp.getInstance()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val args : ProfileFollowersArgs by navArgs()
    // The provider is scoped to this fragment, so the view model and its cached request outlive
    // configuration changes. Source and user are reassigned from the arguments on every onCreate.
    viewModel = ViewModelProvider(this).get(ProfileFollowersViewModel::class.java)
    viewModel.source = args.source
    viewModel.user = args.user
  }


  override fun onDestroyView() {
    disposables.c()
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    val screenEvent = ScreenViewEvent("Followers")
    screenEvent.setSource(viewModel.source)
    screenEvent.send(app)
    // Runs before a new subscription is added with b, so every resume starts from the same state
    // that onDestroyView leaves.
    disposables.c()
    val path = viewModel.user.path

    // The paged stream is built once and cached in the view model's scope
    val scopedRequest = viewModel.followersRequest ?: f_2.d(
        f_2.o(Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { FollowersPagingSource(path) })),
        viewModel.viewModelScope
    ).also { viewModel.followersRequest = it }

    // The first callback hands each page stream to the adapter, tied to the fragment's lifecycle.
    // The second callback only prints the error.
    val scopedListDataSubscription = scopedRequest.c(
        { adapter.submitData(lifecycle, it) },
        { it.printStackTrace() }
    )

    disposables.b(scopedListDataSubscription)
  }

  override fun onUserClick(user: User) {
      val controller = findNavController()
      // The destination receives the id and login under the keys "userId" and "userLogin", so it
      // must read exactly those names.
      controller.navigate(R.id.action_profileFollowersFragment_to_profileV2Fragment, bundleOf(
          "userId" to user.id,
          "userLogin" to user.login), null)
  }

  /**
   * Runs after onCreateView, so the toolbar and title views are already bound here.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    val activity : MainActivity = this.activity as MainActivity
    activity.delegate.setSupportActionBar(toolbar)
    val controller : NavController = NavHostFragment.findNavController(this)
    NavigationUI.setupActionBarWithNavController(activity, controller, activity.getAppBarConfiguration())

    // The toolbar's own title is cleared so that only the custom TextView shows the text.
    toolbar.setTitle("")
    toolbarTitle.text = "Followers"
    FontUtils.applyFont(FontUtils.FontWeight.LIGHT, toolbarTitle)
    // Selection is what lets a TextView set to marquee ellipsizing scroll a long title.
    toolbarTitle.isSelected= true
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val root = inflater.inflate(R.layout.fragment_profile_followers_following,container, false)
    toolbar = root.findViewById(R.id.toolbar)
    toolbarTitle = root.findViewById(R.id.toolbar_title)
    recyclerView = root.findViewById(R.id.followersFollowingRecyclerView)
    mNoResultsTV = root.findViewById(R.id.no_results_tv)
    mNoResultsIV = root.findViewById(R.id.no_results_iv)
    mListViewEmptyViewAnimator = root.findViewById(R.id.mix_list_empty_view_animator)
    mListViewEmptyViewAnimator.visibility = View.VISIBLE
    // Child 0 is the loading state, which matches the listener's Loading branch.
    mListViewEmptyViewAnimator.displayedChild = 0
    FontUtils.applyFont(FontUtils.FontWeight.REGULAR, mNoResultsTV)
    rj.a_2.d("CURRENT_STACK").a("ProfileFollowersFragment")
    Analytics.track(findNavController())
    return root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    adapter = FollowersAdapter(this)


    recyclerView.adapter = adapter
    recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    // Replaces the adapter set two lines up with a ConcatAdapter of the list plus a footer that
    // reflects the append load state.
    recyclerView.adapter = adapter.withLoadStateFooter(LoadStateFooterFactory())
    // Only the refresh state is inspected, so a failed refresh also lands in the else branch.
    adapter.addLoadStateListener { loadState ->
      when(loadState.refresh) {
        is LoadState.Loading -> {
          // loading
          mListViewEmptyViewAnimator.visibility = View.VISIBLE
          mListViewEmptyViewAnimator.displayedChild = 0
        }
        else -> {
          // Placeholders are disabled, so itemCount counts only rows that have loaded. For
          // example, with 3 rows the animator is hidden and the list shows; with 0 rows, child 1
          // appears with the empty image and text.
          if (adapter.itemCount > 0) {
            // data
            mListViewEmptyViewAnimator.visibility = View.GONE
          } else {
            // no results found/empty
            mNoResultsIV.setImageResource(R.drawable.person_empty)
            mNoResultsTV.text = getString(R.string.no_results_found)
            mListViewEmptyViewAnimator.visibility = View.VISIBLE
            mListViewEmptyViewAnimator.displayedChild = 1
          }
        }
      }
    }
  }
}
