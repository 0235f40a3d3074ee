/*
 * Shows a screen where the user types an email address and asks the server to reset the account's
 * password. onCreateView wires the text field so the button is enabled only while the trimmed text
 * is non-empty, and lets the keyboard's send action call resetPassword directly. onActivityCreated
 * then makes the fragment's own toolbar the activity's action bar, so it needs onCreateView to
 * have assigned toolbar first. resetPassword subscribes an observer built from two
 * ResetPasswordCallback instances to the network request and hands that observer to disposables,
 * on which onDestroyView calls c().
 */
package com.dorbevan.ui.onboarding.forgotpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment

import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R

import actionbar.ToolbarNavigationHelper
import analytics.ScreenViewEvent
import api.Api
import data.RxUtils
import data.UserManager
import drawer.DrawerUserClickListener
import fonts.FontUtils
import forgotpassword.ForgotPasswordViewModel
import forgotpassword.KeyboardFocusListener
import forgotpassword.ResetPasswordCallback
import watchers.PasswordTextWatcher

class ForgotPasswordFragment : Fragment() {

    /**
     * Receives every observer that resetPassword creates, one per call, and is reached again only
     * in onDestroyView.
     */
    private val disposables: oh.a_2 = oh.a_2()

    private lateinit var userManager: UserManager
    private lateinit var forgotPasswordField: EditText
    private lateinit var forgotPasswordBtn: Button
    /**
     * Assigned in onCreateView and read in onActivityCreated, which the fragment lifecycle runs
     * later; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar

    override fun onDestroyView() {
        // Runs before the base class tears down the view, while the callbacks' fragment still has
        // its view.
        disposables.c()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so coming back to this screen from another one counts as a
        // further view.
        ScreenViewEvent("forgot password").track(DorbevanApp.getInstance())
    }

    fun resetPassword() {
        val email =  forgotPasswordField.text.toString().trim { it <= ' ' }
        // the request runs on the io scheduler and reports back on the main thread
        val request = RxUtils.observeOnMainThread(
                Api.networkService.resetPassword(email, "android").h(ei.a_2.a),
                "networkService.resetPassword(email, source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())")
        val observer = uh.b_2(ResetPasswordCallback(this, 0), ResetPasswordCallback(this, 1))
        request.a(observer)
        // Added only after subscribing; each call adds another observer, so two sends produce two
        // requests and two entries.
        disposables.b(observer)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = ViewModelProvider(this).get(ForgotPasswordViewModel::class.java)


        // Precondition: the hosting activity must be MainActivity, otherwise this cast throws
        // ClassCastException.
        val mainActivity = activity as MainActivity
        mainActivity.delegate.setSupportActionBar(toolbar)

        val navController = NavHostFragment.findNavController(this)
        // Runs after setSupportActionBar so the toolbar is already the activity's action bar when
        // navigation is attached to it.
        ToolbarNavigationHelper.setupActionBar(mainActivity, navController, mainActivity.appBarConfiguration)

        // Set last, so this fixed text is what shows, whatever title the helper set.
        toolbar.title = "Forgot Password"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userManager = UserManager(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_forgot_password, container, false)

        toolbar = view.findViewById(R.id.toolbar)

        forgotPasswordField = view.findViewById(R.id.forgot_password_field)

        FontUtils.applyFont(FontUtils.FontType.REGULAR, forgotPasswordField)

        forgotPasswordField.addTextChangedListener(PasswordTextWatcher(forgotPasswordField, 0))

        forgotPasswordField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {

                // forgotPasswordBtn is assigned further down in onCreateView; this works because
                // the listener fires only on edits made after onCreateView has returned.
                forgotPasswordBtn.setEnabled(s.toString().trim { it <= ' ' }.isNotEmpty())
            }
        })
        forgotPasswordField.setOnEditorActionListener(object : TextView.OnEditorActionListener
        {
            override fun onEditorAction(v: TextView?, actionId: Int, event:
            KeyEvent?): Boolean {
                // Only the send action with non-blank text triggers a request; other actions, and
                // blank text, do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEND && !v?.text.toString().trim().isEmpty())
                {
                    resetPassword()
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the IME action still runs.
                return false
            }
        })

        forgotPasswordBtn = view.findViewById(R.id.forgot_password_btn)
        // Starts disabled because the field starts empty; only the text watcher above turns it on.
        forgotPasswordBtn.setEnabled(false)
        forgotPasswordBtn.setOnClickListener(DrawerUserClickListener(this))

        val layout: LinearLayout = view.findViewById(R.id.main_layout)
        layout.onFocusChangeListener = KeyboardFocusListener(this)
        return view
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
