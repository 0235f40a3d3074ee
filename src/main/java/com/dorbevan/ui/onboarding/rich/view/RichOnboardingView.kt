/*
 * An artist picker: a search field, a three-column grid of artists and a horizontal strip that
 * holds up to three selected artists, plus skip and submit buttons. init inflates
 * taste_picker_view into this FrameLayout and wires listener objects that each hold a reference
 * back to this view. loadSimilarArtists shows the spinner, requests artists similar to the given
 * ones and passes the results to ArtistsCallback instances; onArtistsLoaded replaces the grid and
 * calls setLoading(false), which picks grid or prompt by item count. updateSubmitButtons swaps
 * skip for submit once three or more artists are selected.
 */
package com.dorbevan.ui.onboarding.rich.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.DorbevanApp
import com.dorbevan.R
import com.dorbevan.model.v2.Artist
import com.dorbevan.model.v2.response.ArtistsResponse

import adapters.ArtistsAdapter
import api.Api
import data.RxUtils
import fonts.FontUtils
import forgotpassword.KeyboardFocusListener
import listeners.AdapterListener
import listeners.ArtistsCallback
import listeners.ButtonClickListener
import listeners.SearchQueryListener
import onboarding.OnboardingNavigationListener

class RichOnboardingView
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    val artists: ArrayList<Artist> = ArrayList()
    // Set only through setNavigationListener, which RichOnboardingFragment calls right after
    // inflating this view.
    private lateinit var navigationListener: OnboardingNavigationListener

    private lateinit var searchView: RichOnboardingSearchView
    private lateinit var artistList: RecyclerView
    private lateinit var selectedArtistsList: RecyclerView
    private lateinit var artistsAdapter: ArtistsAdapter
    private lateinit var selectedArtistsAdapter: ArtistsAdapter

    private lateinit var skipButton: Button
    private lateinit var submitButton: Button
    private lateinit var chooseThreeButton: Button
    private lateinit var loadingView: ProgressBar
    private lateinit var promptText: LinearLayout

    init {
        // attachToRoot is true, so the inflated children are added to this FrameLayout and each
        // findViewById below searches them.
        val view = LayoutInflater.from(context).inflate(R.layout.taste_picker_view, this, true)

        searchView = view.findViewById(R.id.search_view)
        artistList = view.findViewById(R.id.artist_list)
        selectedArtistsList = view.findViewById(R.id.selected_arists)

        skipButton = view.findViewById(R.id.skip_button)
        submitButton = view.findViewById(R.id.submit_button)
        chooseThreeButton = view.findViewById(R.id.choose_three)
        loadingView = view.findViewById(R.id.loading_view)
        promptText =  view.findViewById(R.id.prompt_text)

        searchView.onFocusChangeListener = KeyboardFocusListener(this)

        FontUtils.applyFont(
                FontUtils.FontType.BOLD, searchView, skipButton, submitButton
        )

        // Both buttons share one listener class, told apart only by the int argument: 0 for skip,
        // 1 for submit.
        skipButton.setOnClickListener(ButtonClickListener(this, DEFAULT_VALUE))
        submitButton.setOnClickListener(ButtonClickListener(this, 1))

        searchView.searchListener = SearchQueryListener(this)

        artistsAdapter = ArtistsAdapter()
        artistsAdapter.listener = AdapterListener(this, DEFAULT_VALUE)
        artistList.setLayoutManager(GridLayoutManager(context, 3))
        artistList.setAdapter(artistsAdapter)

        selectedArtistsAdapter = ArtistsAdapter()
        // Caps the strip at three, the same count that updateSubmitButtons counts down from.
        selectedArtistsAdapter.maxItems = 3
        selectedArtistsAdapter.selectionMode = true
        selectedArtistsAdapter.listener = AdapterListener(this, 1)
        selectedArtistsList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        selectedArtistsList.setAdapter(selectedArtistsAdapter)
    }

    // Replaces the adapter's list contents in place, then redraws every row with
    // notifyDataSetChanged.
    private fun setArtists(artists: List<Artist>) {
        artistsAdapter.artists.clear()
        artistsAdapter.artists.clear()
        artistsAdapter.artists.addAll(artists)
        artistsAdapter.notifyDataSetChanged()
    }

    fun loadSimilarArtists(artists: ArrayList<Artist>) {
        // Hides the grid and prompt and shows the spinner before the request starts.
        setLoading(true)
        val ids = Api.artistIds(artists)
        // the request runs on the io scheduler and reports back on the main thread
        RxUtils.observeOnMainThread(
                Api.networkService.similarArtists(ids).h(ei.a_2.a),
                "networkService.similarArtists(ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())")
                .f(ArtistsCallback(this, 2), ArtistsCallback(this, 3))
    }


    fun hideKeyboard() {
        try {
            val imm = DorbevanApp.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; any
            // exception is printed and swallowed, so a failure here never reaches the caller.
            imm.hideSoftInputFromWindow(this.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun onArtistsLoaded(view: RichOnboardingView, response: ArtistsResponse) {
            // A null artist list counts as empty, so setLoading(false) then shows the prompt
            // instead of the grid.
            view.setArtists(response.artists ?: ArrayList())
            view.setLoading(false)
        }

        @JvmStatic
        fun updateSubmitButtons(view: RichOnboardingView) {
            val selectedArtistsAdapter = view.selectedArtistsAdapter

            // More than two means three or more selected, the strip's cap, so submit replaces skip
            // and the prompt button.
            if (selectedArtistsAdapter.artistCount() > 2) {
                view.skipButton.setVisibility(View.GONE)
                view.submitButton.setVisibility(View.VISIBLE)
                view.chooseThreeButton.setVisibility(View.GONE)
            } else {
                view.skipButton.setVisibility(View.VISIBLE)
                view.submitButton.setVisibility(View.GONE)
                view.chooseThreeButton.setVisibility(View.VISIBLE)

                // With 1 selected, remaining is 2 and the text asks for two artists; with 0
                // selected, remaining is 3 and the else branch asks for three.
                val remaining = 3 - selectedArtistsAdapter.artistCount()
                when(remaining) {
                    1 -> view.chooseThreeButton.setText(R.string.choose_one_artist)
                    2 -> view.chooseThreeButton.setText(R.string.choose_two_artists)
                    else -> view.chooseThreeButton.setText(R.string.choose_three_artists)
                }
            }
        }
    }

    // Unlike onArtistsLoaded, this replaces the grid without touching the loading state.
    fun showArtists(response: ArtistsResponse) {
        setArtists(response.artists ?: ArrayList())
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            artistList.visibility = GONE
            promptText.visibility = GONE
            loadingView.visibility = VISIBLE
        } else {
            // An empty result, itemCount 0, shows the prompt text instead of an empty grid.
            if (artistsAdapter.itemCount > 0) {
                artistList.visibility = VISIBLE
                promptText.visibility = GONE
            } else {
                artistList.visibility = GONE
                promptText.visibility = VISIBLE
            }
            loadingView.visibility = GONE
        }
    }

    fun setNavigationListener(listener: OnboardingNavigationListener) {
        navigationListener = listener
    }
}
