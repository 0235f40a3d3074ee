/*
 * Shows one error dialog at a time for a failed request: a Material dialog when the context is an
 * Activity, a toast when it is a Service, and a log line otherwise. A synchronized showing flag
 * gates all four show methods, so a call made while it is set does nothing. The flag is cleared by
 * the dialog buttons, by the countdown finishing, or by hideDialog. Retry buttons pass the request
 * id to the app's requests controller. Cancel buttons reset that controller and notify the
 * Activity if it implements UserCancelRequestListener. Only the retrying variant runs a countdown,
 * which rewrites the dialog text each second and dismisses it at the end.
 */
package com.dorbevan.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.core.actions.RequestId;
import com.dorbevan.ui.listeners.UserCancelRequestListener;

import timber.log.Timber;

public class NetworkErrorDialogHelper {

    /**
     * Holds the most recently built dialog; hideDialog and the countdown callbacks act on whatever
     * is stored here, not on the dialog that existed when they were created.
     */
    private MaterialDialog alertDialog;
    /**
     * Only showRetryingDialog assigns it, so cancelTimer does nothing until a retrying dialog has
     * been shown once.
     */
    private CountDownTimer timer;
    /**
     * Built on the first showMessage and reused afterwards, so later messages replace the text of
     * the same toast instead of stacking new ones.
     */
    private Toast toastMessage;
    /**
     * Read and written only through the synchronized accessors; it stays true from a show call
     * until a button, timer finish or hideDialog clears it.
     */
    private boolean mShowing = false;

    /**
     * Shows a countdown dialog with a retry button. Only an Activity context gets the dialog; a
     * Service gets a toast and anything else is logged. The application context must be an
     * DorbevanApp or the cast throws.
     */
    public void showRetryingDialog(@NonNull final Context context, final RequestId requestId,
            long timeMillis, final boolean APIerror) {

        // The cast runs before the showing check, so a wrong Application type throws even when the
        // call would otherwise have been dropped.
        final DorbevanApp app = (DorbevanApp) context.getApplicationContext();

        // A call made while a dialog is showing is discarded entirely, including its requestId,
        // and nothing queues it for later.
        if (!isShowing()) {
            if (context instanceof Activity) {
                setShowing(true);
                alertDialog = new MaterialDialog.Builder(context)
                        .positiveText(R.string.retry_now)
                        .negativeText(android.R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Stopping the countdown first keeps onFinish from later clearing
                                // the flag or dismissing a dialog shown after this one.
                                cancelTimer();
                                setShowing(false);
                                // Cancelling resets the requests controller instead of retrying;
                                // the host Activity then hears about it only if it listens for
                                // user cancellation.
                                app.getRequestsController().reset();
                                if(context instanceof UserCancelRequestListener){
                                    ((UserCancelRequestListener)context).onUserCancel();
                                }
                                notifyServiceDialogWasCancelled();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                cancelTimer();
                                setShowing(false);
                                // This button is the only retry path in this dialog; onFinish
                                // merely dismisses, so a countdown that runs out retries nothing.
                                app.getRequestsController().retryRequest(requestId.getId());
                            }
                        })
                        .title(APIerror ? R.string.e8t_fail : R.string.internet_is_not_working)
                        .content(APIerror ? R.string.retrying_in_our_fault : R.string.retrying_in)
                        .cancelable(false)
                        .build();
                alertDialog.show();

                // A fresh timer is built on each call, replacing any earlier one. onTick writes into
                // whatever dialog alertDialog currently holds.
                cancelTimer();
                    // The tick interval is 1000 ms, and the total duration is the caller's
                    // timeMillis.
                    timer = new CountDownTimer(timeMillis, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division gives whole seconds: 4999 ms shows "4" with the
                            // plural string, while 1500 ms gives 1 and picks the singular string.
                            if(APIerror){
                                alertDialog.setContent(context.getString(R.string.retrying_in_our_fault) + " "
                                        + (millisUntilFinished / 1000) + " " + ((millisUntilFinished / 1000) == 1 ? context.getString(R.string.second) : context.getString(R.string.seconds)));
                            }else{
                                alertDialog.setContent(context.getString(R.string.retrying_in) + " "
                                        + (millisUntilFinished / 1000) + " " + ((millisUntilFinished / 1000) == 1 ? context.getString(R.string.second) : context.getString(R.string.seconds)));
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The flag is cleared before the dismissal is posted, so a new show
                            // call can go ahead even while the old dialog is still closing.
                            setShowing(false);
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        alertDialog.dismiss();
                                    }catch (Exception e){ }
                                }
                            });
                        }
                    };
                // The timer starts after show, so its first tick replaces the static content set
                // by the builder.
                timer.start();
            }else if(context instanceof Service){
                // A Service cannot host a dialog, so it gets only a short toast, with no retry
                // button and no countdown.
                showMessage(R.string.connection_error, context);
            } else {
                Timber.e("CAN'T SHOW DIALOG, NOT ACTIVITY CONTEXT");
            }
        }
    }

    /**
     * Like the retrying dialog but with no countdown: the user must choose retry or cancel, and
     * the wording is fixed.
     */
    public void showGaveUp500Dialog(@NonNull final Context context,final RequestId requestId){
        final DorbevanApp app = (DorbevanApp) context.getApplicationContext();
        if(!isShowing()){
            setShowing(true);
            if (context instanceof Activity) {
                alertDialog = new MaterialDialog.Builder(context)
                        .positiveText(context.getString(R.string.retry))
                        .negativeText(android.R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // No timer is created here; this call stops any timer still left
                                // from an earlier retrying dialog.
                                cancelTimer();
                                setShowing(false);
                                app.getRequestsController().reset();
                                if(context instanceof UserCancelRequestListener){
                                    ((UserCancelRequestListener)context).onUserCancel();
                                }
                                notifyServiceDialogWasCancelled();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                cancelTimer();
                                setShowing(false);
                                app.getRequestsController().retryRequest(requestId.getId());
                            }
                        })
                        .title(context.getString(R.string.e8t_fail))
                        .content(context.getString(R.string.gave_up_e8t_error))
                        .cancelable(false)
                        .build();
                alertDialog.show();
            }else if(context instanceof Service){
                showMessage(R.string.connection_error, context);
            } else {
                Timber.e("CAN'T SHOW DIALOG, NOT ACTIVITY CONTEXT");
            }
        }
    }

    /**
     * An acknowledge-only dialog with no retry or reset, and no cast of the application context.
     */
    public void showServerErrorGaveUpDialog(final Context context) {
        if (!isShowing()) {
            setShowing(true);
            if (context instanceof Activity) {
                alertDialog = new MaterialDialog.Builder(context)
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // OK only clears the flag; no request is retried and the
                                // controller is not reset.
                                setShowing(false);
                            }
                        })
                        .title(R.string.e8t_fail)
                        .content(R.string.gave_up_e8t_fatal_error)
                        .cancelable(false)
                        .build();
                alertDialog.show();
            }else if(context instanceof Service){
                showMessage(R.string.connection_error, context);
            } else {
                Timber.e("CAN'T SHOW DIALOG, NOT ACTIVITY CONTEXT");
            }
        }
    }

    /**
     * Same flow as showGaveUp500Dialog, but with connectivity wording instead of the server-error
     * strings.
     */
    public void showNetworkErrorGaveUpDialog(@NonNull final Context context,final RequestId requestId){
        final DorbevanApp app = (DorbevanApp) context.getApplicationContext();

        if(!isShowing()){
            setShowing(true);
            if (context instanceof Activity) {
                alertDialog = new MaterialDialog.Builder(context)
                        .positiveText(R.string.retry)
                        .negativeText(android.R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                cancelTimer();
                                setShowing(false);
                                app.getRequestsController().reset();
                                if(context instanceof UserCancelRequestListener){
                                    ((UserCancelRequestListener)context).onUserCancel();
                                }
                                notifyServiceDialogWasCancelled();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                cancelTimer();
                                setShowing(false);
                                app.getRequestsController().retryRequest(requestId.getId());
                            }
                        })
                        .title(R.string.internet_fail)
                        .content(R.string.gave_up_internet_error)
                        .cancelable(false)
                        .build();
                alertDialog.show();
            }else if(context instanceof Service){
                showMessage(R.string.connection_error, context);
            } else {
                Timber.e("CAN'T SHOW DIALOG, NOT ACTIVITY CONTEXT");
            }
        }
    }

    private void notifyServiceDialogWasCancelled() {
    }

    private void cancelTimer(){
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Exceptions from dismiss are ignored and the flag is cleared either way, so a later show call
     * is never blocked by a dialog that failed to close.
     */
    public void hideDialog() {
        if(alertDialog != null){
            try{
                alertDialog.dismiss();
            }catch (Exception e){ }
        }
        setShowing(false);
    }

    /**
     * text is a string resource id; the toast stays bound to the context that first created it,
     * even when later calls pass another context.
     */
    private void showMessage(int text, final Context context){
        if(toastMessage == null){
            toastMessage = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }else{
            toastMessage.setText(text);
        }
        toastMessage.show();
    }

    /**
     * Synchronized so that flag writes from button and timer callbacks are visible to later show
     * calls.
     */
    public synchronized boolean isShowing() {
        return mShowing;
    }

    public synchronized void setShowing(boolean showing) {
        mShowing = showing;
    }

}
