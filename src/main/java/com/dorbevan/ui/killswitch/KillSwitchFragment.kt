/*
 * Shows a web page, whose address comes in as a navigation argument, in a WebView with JavaScript
 * turned on. onCreate stores that address, and onCreateView then loads it. The WebViewClient
 * compares each requested link with the stored address, ignoring case. A matching link loads
 * inside the WebView, and any other link goes to an external app through an ACTION_VIEW intent.
 * Creating the view also logs the screen and reports the navigation to analytics.
 */
package com.dorbevan.ui.killswitch

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import analytics.Analytics
import com.dorbevan.R
import killswitch.KillSwitchArgs
import killswitch.KillSwitchViewModel
import timber.log.Timber

class KillSwitchFragment : Fragment() {
	private lateinit var webView: WebView

	private var url: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val args: KillSwitchArgs by navArgs()
		// onCreate runs before onCreateView, so the address is already set when the page is loaded
		// below.
		url = args.url
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		val killSwitchViewModel = ViewModelProvider(this).get(KillSwitchViewModel::class.java)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_kill_switch, container, false)
		webView = view.findViewById(R.id.web_view)
		webView.settings.javaScriptEnabled = true
		val client = object : WebViewClient() {
			// Only the kill switch page itself loads here; any other link opens in an external app.
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
				return if (request?.url?.toString().equals(url, true)) {
					// The default result lets the WebView load the page itself.
					super.shouldOverrideUrlLoading(view, request)
				} else {
					val intent = Intent(Intent.ACTION_VIEW).apply {
						data = request?.url
					}
					startActivity(intent)
					// Returning true tells the WebView the request was handled, so it does not
					// load the link as well.
					true
				}
			}

			override fun onPageFinished(view: WebView?, url: String?) {
				super.onPageFinished(view, url)
			}
		}
		webView.webViewClient = client
		// When no address was passed, nothing is loaded and the WebView stays empty.
		url?.apply {
			webView.loadUrl(this)
		}

		Timber.tag("CURRENT_STACK").d("KillSwitchFragment")
		Analytics.trackNavigation(findNavController())

		return view
	}

	companion object {
		val INITIAL_VALUE: Int = 0
	}
}
