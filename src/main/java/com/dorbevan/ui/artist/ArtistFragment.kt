/*
 * Shows an artist's details screen: image, name, bio, location, years active and a button bar of
 * links that open in an external viewer. The artist comes from the navigation arguments read in
 * onCreate or, when none were passed, from the player's current track each time the fragment
 * resumes. When there is an artist, bindArtistDetails fills the views, and showEmptyState covers a
 * track without one. onCreateView must run before any binding because it looks up every view
 * field, and onResume sets mCallback, which onStop then passes back to the media controller. The
 * button ids 1, 2 and 3 tie the buttons added in bindArtistDetails to the links chosen in
 * onButtonSelected, and onClick routes taps on button text through the same path.
 */
package com.dorbevan.ui.artist

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs

import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.ArtistDetails
import com.dorbevan.view.bar.ButtonBarView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

import e1.ToolbarNavigationHelper
import f.FragmentNavigationHelper
import g7.DisposableContainer
import i2.Analytics
import o3.ArtistFragmentArgs
import o3.MediaControllerCallback
import rj.Logger
import v2.FontUtils
import w2.AvatarImageRequest

/**
 * A simple [Fragment] subclass.
 */
class ArtistFragment : Fragment(), ButtonBarView.ButtonSelectedListener, View.OnClickListener {

    /**
     * Set anew in every onResume and handed to the media controller in onStop, so onStop relies on
     * onResume having run first.
     */
    lateinit var mCallback: DisposableContainer
    private lateinit var mArtistDetails: ArtistDetails
    /**
     * String form of the last avatar request shown, which lets a re-bind with the same image skip
     * setting the URI again.
     */
    private var lastImageUrl: String? = null
    private lateinit var toolbar: Toolbar
    private lateinit var title: TextView
    private lateinit var mButtonBarView: ButtonBarView
    private lateinit var mNowPlayingArt: SimpleDraweeView
    private lateinit var mArtistName: TextView
    private lateinit var mArtistLocation: TextView
    private lateinit var mArtistYearsActive: TextView
    private lateinit var mNowPlayingTV: TextView
    private lateinit var mArtistBio: TextView
    /**
     * Artist passed in the navigation arguments; when it is null, onResume falls back to the
     * currently playing track.
     */
    private var pendingArtistDetails: ArtistDetails? = null

    val app: DorbevanApp = DorbevanApp.getInstance()

    /**
     * Maps the ids given to addButton in bindArtistDetails to links: 1 opens the Twitter profile,
     * 2 the official site and 3 the bio page. Any other id does nothing, as does a null link
     * field.
     */
    override fun onButtonSelected(index: Int) {
        if (mArtistDetails == null || activity == null) return

        when (index) {
            1 -> {
                if (mArtistDetails.twitter_username != null) {
                    val twtName = mArtistDetails.twitter_username!!.trim()
                    openUrl("https://twitter.com/$twtName")
                }
            }
            2 -> {
                if (mArtistDetails.official_url != null) {
                    openUrl(mArtistDetails.official_url!!)
                }
            }

            3 -> {
                if (mArtistDetails.bio_url != null) {
                    openUrl(mArtistDetails.bio_url!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navArgs reads the fragment's arguments bundle; artistDetails may be absent, which leaves
        // pendingArtistDetails null.
        val args: ArtistFragmentArgs by navArgs()
        pendingArtistDetails = args.artistDetails
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_artist, container, false)
        val artistId = arguments?.getString("artist_id")
        toolbar = root.findViewById(R.id.toolbar)
        title = root.findViewById(R.id.title)
        mNowPlayingArt = root.findViewById(R.id.now_playing_art)

        //button bar view
        mButtonBarView = root.findViewById(R.id.artist_details_button_bar)
        // Starts from an empty button list at size 14; bindArtistDetails later clears the list
        // again and refills it at size 10.
        mButtonBarView.buttons.clear()
        mButtonBarView.textSize = 14
        mButtonBarView.setFont(FontUtils.FontWeight.LIGHT)
        mButtonBarView.setButtonTextColorStates(R.drawable.button_bar_text_selector)
        mButtonBarView.buttonSelectedListener = this
        // Taps on a button's text go to onClick, which selects the button and forwards its id to
        // onButtonSelected.
        mButtonBarView.setTextViewClickListener(this)
        mArtistName = root.findViewById(R.id.artist_name_tv)
        mArtistLocation = root.findViewById(R.id.artist_location_tv)
        mArtistYearsActive = root.findViewById(R.id.artist_yearsactive_tv)
        mNowPlayingTV = root.findViewById(R.id.artist_now_playing_tv)
        mArtistBio = root.findViewById(R.id.list_item_mix_description)
        FontUtils.applyFont(FontUtils.FontWeight.EXTRABOLD, mArtistName)
        FontUtils.applyFont(FontUtils.FontWeight.LIGHT, mArtistBio)
        FontUtils.applyFont(FontUtils.FontWeight.REGULAR, mNowPlayingTV,mArtistLocation,mArtistYearsActive)
        FontUtils.applyFont(FontUtils.FontWeight.LIGHT, title)

        Logger.tag("CURRENT_STACK").log(ArtistFragment::class.java.simpleName)
        Analytics.trackScreen(FragmentNavigationHelper.getScreenName(this))


        return root

    }

    override fun onStop() {
        // Passes the callback built in onResume to the media controller before the fragment stops.
        val mediaController = DorbevanApp.getInstance().getPlayerManager().getMediaController()
        mediaController.e(mCallback)
        super.onStop()
    }


    override fun onResume() {
        super.onResume()
        // A new callback is built on each resume, replacing the one onStop handed over.
        this.mCallback = MediaControllerCallback(this, app)
        // Navigation arguments take priority. The callback goes to the controller, and the
        // now-playing artist is loaded, only when no artist was passed.
        if (pendingArtistDetails != null) {
            bindArtistDetails(pendingArtistDetails!!)
        } else {
            val mediaController = DorbevanApp.getInstance().getPlayerManager().getMediaController()
            mediaController.d(mCallback)
            loadNowPlayingArtist()
        }
    }

    /**
     * OnClick
     */
    override fun onClick(view: View?) {
        // The tag must hold the Int id of a button; a null view or a tag that is not an Int throws
        // here.
        val id = view!!.tag as Int
        mButtonBarView.selectedId = id
        mButtonBarView.refreshButtons()
        // The listener is this fragment, so the id reaches onButtonSelected after the bar shows
        // the new selection.
        mButtonBarView.buttonSelectedListener?.onButtonSelected(id)
    }

    /**
     * Show empty state
     */
    private fun showEmptyState() {
        // Clears the image, hides the detail views and the link bar, and puts the no-info text in
        // the name field; the title and the now-playing label keep their current state.
        mNowPlayingArt.setImageURI(null as Uri?, null)
        mButtonBarView.visibility = View.GONE
        mArtistBio.visibility = View.GONE
        mArtistName.setText(R.string.no_artist_info)
        mArtistLocation.visibility = View.GONE
        mArtistYearsActive.visibility = View.GONE
    }

    /**
     * Load now playing artist data
     */
    private fun loadNowPlayingArtist() {
        val track = app.getPlayerManager().getCurrentTrack()
        // Nothing is bound when no mix is set or no track is playing, so the views stay as
        // inflated; a track without artist details gets the empty state.
        if (app.currentMix != null) {
            if (track != null) {
                val artistDetails = track.artist_details
                if (artistDetails != null) {
                    //show artist details
                    bindArtistDetails(artistDetails)
                } else {
                    //show empty state
                    showEmptyState()
                }
            }
        }
    }

    /**
     * bind artist data
     */

    private fun bindArtistDetails(artistDetails: ArtistDetails?) {
        if (!v0() || n) {
            return
        }

        if (artistDetails != null) {

            // Set title
            title.text = artistDetails.name
            // Saved for onButtonSelected, which reads the links from it later.
            this.mArtistDetails = artistDetails


            // Set artist image
            var request: AvatarImageRequest? = null
            // Without an imgix URL no request is built, and the placeholder is shown instead.
            if (artistDetails.hasImgixUrl()) {
                val dm: DisplayMetrics? = try {
                    app.resources.displayMetrics
                } catch (e: RuntimeException) {
                    null
                }
                request = try {
                    val builder = AvatarImageRequest.Builder(dm)
                    builder.url = artistDetails.imgixUrl
                    builder.animated = artistDetails.isImageAnimated
                    val croppedSize = artistDetails.croppedImgixSize
                    // Only shrink the requested size to the cropped size
                    if (croppedSize > 0 && croppedSize < builder.size) {
                        builder.size = croppedSize
                    }
                    builder.height = 200
                    builder.width = 200
                    builder.build()
                } catch (e: RuntimeException) {
                    null
                }
            }

            if (request != null) {
                val imgUrl = request.toString()
                // Every resume re-binds, and comparing with the last URL keeps it from reloading
                // the same image.
                if (lastImageUrl != imgUrl) {
                    lastImageUrl = imgUrl
                    mNowPlayingArt.setImageURI(Uri.parse(imgUrl), null)
                }
            } else {
                // Placeholder
                val imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.artist_placeholder).build()
                val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mNowPlayingArt.controller)
                    .build()
                mNowPlayingArt.controller = controller
            }
            //set artist name
            mArtistName.text = artistDetails.name!!.trim()
            mArtistName.visibility = View.VISIBLE

            //Set artist bio
            val description = if (!TextUtils.isEmpty(artistDetails.bio_intro) &&
                !artistDetails.bio_intro!!.contains("--- !ruby/object")
            ) {
                Html.fromHtml(artistDetails.bio_intro!!, Html.FROM_HTML_MODE_LEGACY)
            } else {
                ""
            }

            mArtistBio.text = description
            // The bio view is shown even when the description is empty.
            mArtistBio.visibility =
                View.VISIBLE

            //set location if present

            if (mArtistDetails.location != null) {
                mArtistLocation.text = mArtistDetails.location
                mArtistLocation.visibility = View.VISIBLE
            }

            //set years_active if present
            if (mArtistDetails.years_active != null) {
                mArtistYearsActive.text = mArtistDetails.years_active
                mArtistYearsActive.visibility = View.VISIBLE
            }

            mNowPlayingTV.visibility = View.VISIBLE

            //update button bar view
            mButtonBarView.buttons.clear()
            mButtonBarView.textSize = 10
            mButtonBarView.setFont(FontUtils.FontWeight.LIGHT)
            var toShowButton = false
            if (artistDetails.official_url != null) {
                val website = artistDetails.official_url!!.trim()
                if (website.isNotEmpty()) {
                    mButtonBarView.addButton(
                        R.drawable.artist_website,
                        this.getString(R.string.website), 2
                    )
                    toShowButton = true
                }
            }
            if (artistDetails.twitter_username != null) {
                val twitter = artistDetails.twitter_username!!.trim()
                if (twitter.isNotEmpty()) {
                    mButtonBarView.addButton(
                        R.drawable.artist_twitter, this.getString(R.string.twitter)
                        , 1
                    )
                    toShowButton = true
                }
            }

            // A bio link gets a button only if its URL contains last.fm or wikipedia; any other
            // bio URL adds no button.
            if (!TextUtils.isEmpty(artistDetails.bio_url)) {
                val bioUrl: String? = artistDetails.bio_url
                if (bioUrl!!.contains("last.fm")) {
                    mButtonBarView.addButton(
                        R.drawable.artist_lastfm, this.getString(R.string.last_fm)
                        , 3
                    )
                    toShowButton = true
                } else if (bioUrl.contains("wikipedia")) {
                    mButtonBarView.addButton(
                        R.drawable.artist_wikipedia, this.getString(R.string.wikipedia)
                        , 3
                    )
                    toShowButton = true
                }
            }
            // The bar is hidden when no link qualified, so an artist with none of the three links
            // shows no empty bar.
            if (toShowButton) {
                mButtonBarView.buttonSelectedListener = this
                mButtonBarView.visibility = View.VISIBLE
                mButtonBarView.refreshButtons()
            } else {
                mButtonBarView.visibility = View.GONE
            }

        } else { //show empty state on artist details null.
            showEmptyState()
        }
    }

    /**
     * The host must be MainActivity; the cast throws otherwise.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Setup toolbar
        val mainActivity = activity as MainActivity
        mainActivity.delegate.setSupportActionBar(toolbar)
        val navController = NavHostFragment.findNavController(this)
        ToolbarNavigationHelper.setupActionBar(mainActivity, navController, mainActivity.appBarConfiguration)
        //Set the close button icon
        val actionBar = mainActivity.supportActionBar
        actionBar?.o(R.drawable.close_button)
        // The toolbar's own title is blanked, and bindArtistDetails puts the artist name into the
        // separate title view.
        toolbar.setTitle("")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * open a url
     */
    fun openUrl(url: String) {
        // The URL is trimmed before parsing. With no activity attached nothing starts, and a
        // missing handler is only logged.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url.trim())
        try {
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.tag("CURRENT_STACK").log(e.toString())
        }
    }

    companion object {
        private const val DEFAULT_FLAGS = 0
    }
}
