/*
 * Shows the accounts a user follows as a paged RecyclerView, under a toolbar titled Following,
 * with a view animator that covers the list while it refreshes or is empty. onCreate copies the
 * navigation args into the view model. onCreateView binds the views, onActivityCreated wires the
 * toolbar and onViewCreated wires the adapter, so onResume can rely on all of them. Each onResume
 * sends a screen view event, then subscribes to the paging stream kept on the view model and
 * passes every emission to the adapter. Tapping a row opens that user's profile.
 */
package com.dorbevan.ui.following

import adapters.FollowersAdapter
import analytics.Analytics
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
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.User
import e1.d_2
import events.ScreenViewEvent
import f.c_2
import f.f_2
import f.j_2
import f1.Pager
import f1.PagingConfig
import f1.b0_2
import fonts.FontUtils
import listeners.UserClickListener
import loadstate.LoadStateFooterFactory
import oh.a_2
import paging.FollowingPagingSourceFactory
import profilefollowing.ProfileFollowingArgs
import profilefollowing.ProfileFollowingViewModel

class ProfileFollowingFragment : Fragment(), UserClickListener {

    private lateinit var viewModel: ProfileFollowingViewModel
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var adapter: FollowersAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var noResultsTextView : TextView
    private lateinit var noResultsImageView: ImageView
    private lateinit var emptyViewAnimator : ViewAnimator
    /**
     * Holds the subscription added in onResume; c() is called on it in onStop and again before
     * each new subscription is added.
     */
    private val disposables = a_2()
    /**
     * App instance that the screen view event is sent through in onResume.
     */
    private val app : DorbevanApp = DorbevanApp.getInstance()


    companion object {
        const val  initialValue = 0
    }
    /**
     * Passes the tapped user's id and login as the "userId" and "userLogin" entries of the profile
     * destination's bundle, with no NavOptions.
     */
    override fun onUserClicked(user: User) {
        c_2.d(this).navigate(R.id.action_profileFollowingFragment_to_profileV2Fragment,
            Bundle().apply {
                putInt("userId", user.id)
                putString("userLogin", user.login)
            }, null as NavOptions?
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: ProfileFollowingArgs by navArgs()
        viewModel = ViewModelProvider(this).get(ProfileFollowingViewModel::class.java)
        // These copies must happen here because onResume reads pLKey and user.path from the view
        // model; ViewModelProvider(this) scopes the view model to this fragment.
        viewModel.pLKey = args.pLKey
        viewModel.user = args.user
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val navigationActivity = activity as MainActivity
        // toolbar is already bound at this point, since onCreateView runs before
        // onActivityCreated.
        navigationActivity.r().y(toolbar)
        val navController = NavHostFragment.findNavController(this)
        d_2.b(
            navigationActivity,
            navController,
            navigationActivity.getAppBarConfiguration()
        )
        // The toolbar's own title is blanked so that only the custom toolbarTitle view shows the
        // text.
        toolbar.setTitle("")
        toolbarTitle.text = "Following"
        FontUtils.applyFont(FontUtils.FontWeight.LIGHT, toolbarTitle)
        toolbarTitle.isSelected = true
    }

    override fun onStop() {
        disposables.c()
        super.onStop()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile_followers_following, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        recyclerView = view.findViewById(R.id.followersFollowingRecyclerView)
        noResultsTextView = view.findViewById(R.id.no_results_tv)
        noResultsImageView = view.findViewById(R.id.no_results_iv)
        emptyViewAnimator = view.findViewById(R.id.mix_list_empty_view_animator)
        // Starts on child 0, the same state the load-state callback picks during a refresh, so the
        // screen opens in that state before any page arrives.
        emptyViewAnimator.visibility = View.VISIBLE
        emptyViewAnimator.displayedChild = 0
        FontUtils.applyFont(FontUtils.FontWeight.REGULAR, noResultsTextView)
        rj.a_2.d("CURRENT_STACK").a("ProfileFollowingFragment")
        Analytics.trackNavigation(c_2.d(this))
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = FollowersAdapter(this@ProfileFollowingFragment)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The value returned by adapter.C for a LoadStateFooterFactory replaces the plain adapter
        // set two lines above, so the recycler ends up with that wrapped result.
        recyclerView.adapter = adapter.C(LoadStateFooterFactory())
        // Show the first animator child while refreshing, the list when it has items, else the empty message
        adapter.y {
            when(it.a){
                is b0_2.b_2 ->{
                    emptyViewAnimator.visibility = View.VISIBLE
                    emptyViewAnimator.displayedChild = 0

                }
                else ->{
                    // In any other state, a positive adapter.f() hides the animator; otherwise
                    // child 1 is shown with the person_empty image and the no_results_found text.
                    if (adapter.f() > 0){
                        emptyViewAnimator.visibility = View.GONE
                    }else{
                        noResultsImageView.setImageResource(R.drawable.person_empty)
                        noResultsTextView.text = getString(R.string.no_results_found)
                        emptyViewAnimator.visibility = View.VISIBLE
                        emptyViewAnimator.displayedChild = 1
                    }
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume and tagged with the pLKey from the navigation args.
        val event = ScreenViewEvent("Following")
        event.setKey(viewModel.pLKey)
        event.send(app)
        // Makes the same call that onStop makes before the new subscription is added with b.
        disposables.c()
        // path is read on every resume but used only when no stream is cached yet. On the first
        // resume the Pager is built with pages of 20 and no placeholders. Later resumes reuse
        // viewModel.followingFlowable.
        val path: String = viewModel.user.path
        // The paging stream is built once and cached on the view model
        disposables.b(
            (viewModel.followingFlowable ?: f_2.d(
                f_2.o(
                    Pager(
                        PagingConfig(pageSize = 20, enablePlaceholders = false),
                        null,
                        FollowingPagingSourceFactory(path)
                    )
                ),
                j_2.f(viewModel)
            ).also {
                // Storing the stream on the view model lets it outlive this fragment's view, so a
                // later resume reuses it.
                pager -> viewModel.followingFlowable = pager
            }).c({
                // Each emission is handed to the adapter together with the fragment's lifecycle.
                adapter.submitData(lifecycle, it)
            }, f3.a_2.h)
        )
    }


}
