/*
 * Validates the email, username and password fields of a login or signup form, flips the form
 * between the two modes and starts the matching network request once the fields pass. Input runs
 * from the EditTexts through the attempt methods' ordered checks. It then goes to a Single from
 * E8tracksApi, which is wrapped with a SuccessHandler and watched by LoginCallback observers.
 * Pending username checks run on a main-looper Handler and are debounced. Every request is
 * registered with the shared disposables holder, which destroy() clears when the fragment's
 * lifecycle reaches ON_DESTROY. The lateinit views must be assigned before any method runs, or an
 * UninitializedPropertyAccessException is thrown.
 */
package com.dorbevan.ui.onboarding.login.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import api.E8tracksApi
import callbacks.SuccessHandler
import com.dorbevan.DorbevanApp
import com.dorbevan.R
import consumers.ErrorLogger
import consumers.UsernameCheckConsumer
import events.AuthEvent
import listeners.LoginCallback
import listeners.LoginListener
import repository.AuthRepository
import repository.RxUtils
import screenview.ScreenViewEvent
import tracking.ScreenTracker
import validation.Validator

class StandardLoginHelper(var fragment: Fragment) : LifecycleObserver {

    lateinit var mCallToActionButton: Button
    lateinit var mLoginSignupToggleTextView: TextView
    lateinit var mEmailEditText: EditText
    lateinit var mUsernameEditText: EditText
    lateinit var mPasswordEditText: EditText


    /**
     * Chooses which checks attemptLogin/attemptSignup apply and which fields updateButtonState
     * requires; only switchToSignupMode sets it here.
     */
    var signupMode = false
    val app: DorbevanApp = DorbevanApp.getInstance()

    /**
     * Each request's observer or disposable is passed to b() on this holder, and destroy() calls
     * c() on it.
     */
    val disposables = oh.a_2()
    val validator: Validator = Validator(1)
    val listener: LoginListener?
    val authRepository: AuthRepository

    var handler: Handler? = null
    var pendingUsernameCheck: UsernameCheckRunnable? = null
    /**
     * Read by updateButtonState and switchToSignupMode but not written in this class; while false,
     * the signup button stays disabled.
     */
    var usernameCheckAllowed = false

    init {
        // A fragment that does not implement LoginListener makes this cast throw
        // ClassCastException, so construction fails.
        listener = fragment as LoginListener?
        val ctx = fragment.requireContext()
        authRepository = AuthRepository(ctx)
        // Registering here lets destroy() run automatically on ON_DESTROY without the fragment
        // calling it.
        fragment.lifecycle.addObserver(this)
    }

    /**
     * The first failing check wins, so at most one field gets an error per attempt. For example,
     * an empty username is reported even when the password is also empty.
     */
    fun attemptLogin() {
        var editText: EditText? = null
        var errorString: String? = null
        if (TextUtils.isEmpty(mUsernameEditText.text)) {
            editText = mUsernameEditText
            errorString = app.resources.getString(R.string.error_cannot_be_blank)
        } else if (TextUtils.isEmpty(mPasswordEditText.text)) {
            editText = mPasswordEditText
            errorString = app.resources.getString(R.string.error_cannot_be_blank)
        } else if (TextUtils.getTrimmedLength(mPasswordEditText.text) < 4) {
            // Password length is counted without surrounding whitespace
            editText = mPasswordEditText
            errorString = app.resources.getString(R.string.error_password_too_short)
        } else if (TextUtils.getTrimmedLength(mPasswordEditText.text) > 40) {
            editText = mPasswordEditText
            errorString = app.resources.getString(R.string.error_password_too_long)
        }

        // Returning here means no progress indicator, tracking event or request happens for
        // invalid input.
        if (editText != null) {
            editText.error = errorString
            return
        }

        // Trimming characters up to ' ' matches the rule TextUtils.getTrimmedLength uses. A
        // password typed as "  abcd  " counts as 4 and is sent as "abcd".
        val username = mUsernameEditText.text.toString().trim { it <= ' ' }
        val password = mPasswordEditText.text.toString().trim { it <= ' ' }

        // Throws if listener is null, which the cast in init only allows for a null fragment.
        listener!!.showProgress()
        val loginEvent: ScreenTracker = AuthEvent("login", 0)
        loginEvent.properties.put("auth_type", "8tracks")
        loginEvent.track(app)

        // The login Single is passed through RxUtils.observeOnMainThread; the string argument is a
        // label and not code that runs.
        val loginSingle = RxUtils.observeOnMainThread(
            E8tracksApi.networkService.login(username, password).h(ei.a_2.a),
            "networkService.login(username, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())"
        )
        val loginWithUserData = xh.b_2(loginSingle, SuccessHandler(authRepository, 3))
        val observer = uh.b_2(LoginCallback(this, 2), LoginCallback(this, 3))
        loginWithUserData.a(observer)
        // Storing the observer lets destroy() reach the in-flight request through disposables.
        disposables.b(observer)
    }

    fun attemptSignup() {
        var editText: EditText? = null
        var errorString: String? = null
        if (TextUtils.isEmpty(mUsernameEditText.text)) {
            editText = mUsernameEditText
            errorString = app.resources.getString(R.string.error_cannot_be_blank)
        } else if (TextUtils.isEmpty(mEmailEditText.text)) {
            editText = mEmailEditText
            errorString = app.resources.getString(R.string.error_cannot_be_blank)
        } else {
            val email = mEmailEditText.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                editText = mEmailEditText
                errorString = app.resources.getString(R.string.error_email_not_valid)
            } else if (TextUtils.isEmpty(mPasswordEditText.text)) {
                editText = mPasswordEditText
                errorString = app.resources.getString(R.string.error_cannot_be_blank)
            } else if (TextUtils.getTrimmedLength(mPasswordEditText.text) < 4) {
                editText = mPasswordEditText
                errorString = app.resources.getString(R.string.error_password_too_short)
            } else if (TextUtils.getTrimmedLength(mPasswordEditText.text) > 40) {
                editText = mPasswordEditText
                errorString = app.resources.getString(R.string.error_password_too_long)
            }
        }

        if (editText != null) {
            editText.error = errorString
            return
        }

        // All three errors are cleared only after every check passes, since a failed check returns
        // before this point.
        mEmailEditText.error = null
        mUsernameEditText.error = null
        mPasswordEditText.error = null

        val username = mUsernameEditText.text.toString().trim { it <= ' ' }
        val password = mPasswordEditText.text.toString().trim { it <= ' ' }
        val email = mEmailEditText.text.toString().trim { it <= ' ' }

        listener!!.showProgress()
        val signupEvent: ScreenTracker = AuthEvent("signup", 0)
        signupEvent.properties.put("auth_type", "8tracks")
        signupEvent.track(app)

        val signupSingle = RxUtils.observeOnMainThread(
            E8tracksApi.networkService.signup(username, password, email, 1).h(ei.a_2.a),
            "networkService.signup(username, password, email, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())"
        )
        // Signup uses its own SuccessHandler and LoginCallback arguments, distinct from the login
        // path, so the two flows report separately.
        val signupWithUserData = xh.b_2(signupSingle, SuccessHandler(authRepository, 2))
        val observer = uh.b_2(LoginCallback(this, 0), LoginCallback(this, 1))
        signupWithUserData.a(observer)
        disposables.b(observer)
    }

    /**
     * Fields are trimmed before the emptiness test, so a field holding only spaces keeps the
     * button disabled. In signup mode the button also requires usernameCheckAllowed.
     */
    fun updateButtonState() {
        if (signupMode) {
            mCallToActionButton.isEnabled = !TextUtils.isEmpty(
                mUsernameEditText.text.toString().trim { it <= ' ' }
            )
                    && !TextUtils.isEmpty(mEmailEditText.text.toString().trim { it <= ' ' })
                    && !TextUtils.isEmpty(mPasswordEditText.text.toString().trim { it <= ' ' })
                    && usernameCheckAllowed
        } else {
            mCallToActionButton.isEnabled = !TextUtils.isEmpty(
                mUsernameEditText.text.toString().trim { it <= ' ' }
            ) && !TextUtils.isEmpty(mPasswordEditText.text.toString().trim { it <= ' ' })
        }
    }

    fun scheduleUsernameCheck(username: String, delayed: Boolean) {

        // Cancelling the previous runnable keeps at most one check queued. Typing "ab" and then
        // "abc" within 500 ms runs only the check for "abc".
        pendingUsernameCheck?.let { handler?.removeCallbacks(it) }

        // The Handler is created lazily on the main looper, so the runnable and its view updates
        // run on the UI thread.
        if (handler == null) handler = Handler(Looper.getMainLooper())

        pendingUsernameCheck = UsernameCheckRunnable(username)

        // A delayed check is replaced by the next one if the text changes again within 500 ms
        if (delayed) {
            handler!!.postDelayed(pendingUsernameCheck!!, 500)
        } else {
            handler!!.post(pendingUsernameCheck!!)
        }
    }

    /**
     * The screen-view event is tracked before any view changes, on every call, even if already in
     * signup mode.
     */
    fun switchToSignupMode() {

        val screenViewEvent = ScreenViewEvent("signup")
        screenViewEvent.track(app)

        signupMode = true

        mEmailEditText.visibility = View.VISIBLE
        mUsernameEditText.hint = app.resources.getString(R.string.signup_username_hint)
        mCallToActionButton.text = app.resources.getString(R.string.sign_up)
        mLoginSignupToggleTextView.text = app.resources.getString(R.string.login_hint)
        if (!TextUtils.isEmpty(mUsernameEditText.text)) {
            if (mUsernameEditText.text.toString().contains("@")) {
                mEmailEditText.setText(mUsernameEditText.text)
                mUsernameEditText.setText("")
            }
        }
        // The immediate (non-delayed) check runs only when a username remains and no check has yet
        // allowed it.
        if (!TextUtils.isEmpty(mUsernameEditText.text) && !usernameCheckAllowed) {
            scheduleUsernameCheck(mUsernameEditText.text.toString(), false)
        }
        updateButtonState()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Removing the pending runnable stops a queued check from starting after destruction;
        // requests already started are handled by disposables.
        pendingUsernameCheck?.let { handler?.removeCallbacks(it) }
        disposables.c()
    }

    fun hideKeyboard() {
        try {
            val inputManager =
                app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // The keyboard is hidden only when fragment.Z() returns non-null; any exception is
            // caught and printed rather than thrown.
            if (fragment.Z() != null) inputManager.hideSoftInputFromWindow(
                mUsernameEditText.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Checks whether the typed username is still available
    inner class UsernameCheckRunnable(val mNewText: String) : Runnable {
        override fun run() {
            // An empty name clears the username error without any network call.
            if (TextUtils.isEmpty(mNewText)) {
                mUsernameEditText.setError(null)
            } else {
                // Results go to UsernameCheckConsumer, which receives this helper and the checked
                // text, and failures go to ErrorLogger.usernameCheckError.
                val disposable =
                    RxUtils.observeOnMainThread(
                        E8tracksApi.networkService.checkUsername(mNewText).h(ei.a_2.a),
                        "networkService.checkUsername(login).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())"
                    ).f(
                        UsernameCheckConsumer(this@StandardLoginHelper, mNewText),
                        ErrorLogger.usernameCheckError
                    )

                disposables.b(disposable)
            }
        }
    }
}
