/*
 * Shows a tooltip from a TooltipsController response as a non-cancelable dialog with up to three
 * buttons, and reports the pressed button to a TooltipDismissListener and to the app tracker.
 * newInstance copies the response's title, message, hook name, the page name and the first three
 * buttons into the arguments bundle. onCreate reads them back into fields, and onCreateDialog
 * turns those fields into the dialog. The listener lives in a static field shared by all
 * instances. The instance is retained across configuration changes, and onDetach and onAttach hand
 * the listener over to a new host activity when the old activity was the listener.
 */
package com.dorbevan.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.tooltips.TooltipButton;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.ui.listeners.TooltipDismissListener;

public class TooltipDialogFragment extends DialogFragment {

    public enum ButtonType {
        NEUTRAL, YES, NO
    }

    private String mTitle;
    private String mMessage;
    private String mTrackingEvent;

    private TooltipButton mButton1;
    private TooltipButton mButton2;
    private TooltipButton mButton3;
    private String mPageName;

    /**
     * Shared by every instance. newInstance sets it, and onAttach and onDetach swap it.
     */
    private static TooltipDismissListener sListener;

    /**
     * True only between an onDetach that released an activity listener and the next onAttach whose
     * activity can take its place.
     */
    private boolean mListenerIsActivity;

    /**
     * Buttons past the third are dropped. A null or empty button list leaves all three button keys
     * absent, which onCreateDialog turns into a single OK button. Each call replaces the listener
     * for all instances, since sListener is static.
     */
    public static TooltipDialogFragment newInstance(String pageName, TooltipsController.TooltipResponse tooltipResponse, TooltipDismissListener listener) {
        sListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("com.dorbevan.EXTRA_TOOLTIP_TITLE", tooltipResponse.title);
        bundle.putString("com.dorbevan.EXTRA_TOOLTIP_MSG", tooltipResponse.message);
        bundle.putString("com.dorbevan.EXTRA_TOOLTIP_TRACKING_EVENT", tooltipResponse.hookName);
        bundle.putString("com.dorbevan.EXTRA_PAGE_NAME", pageName);
        if (tooltipResponse.buttons != null) {
            if (tooltipResponse.buttons.size() >= 1) {
                bundle.putSerializable("com.dorbevan.EXTRA_TOOLTIP_BUTTON1", tooltipResponse.buttons.get(0));
            }
            if (tooltipResponse.buttons.size() >= 2) {
                bundle.putSerializable("com.dorbevan.EXTRA_TOOLTIP_BUTTON2", tooltipResponse.buttons.get(1));
            }
            if (tooltipResponse.buttons.size() >= 3) {
                bundle.putSerializable("com.dorbevan.EXTRA_TOOLTIP_BUTTON3", tooltipResponse.buttons.get(2));
            }
        }
        TooltipDialogFragment fragment = new TooltipDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, these fields and mListenerIsActivity outlive activity
        // recreation, while onAttach and onDetach still run for each host.
        setRetainInstance(true);
        mTitle = getArguments().getString("com.dorbevan.EXTRA_TOOLTIP_TITLE");
        mMessage = getArguments().getString("com.dorbevan.EXTRA_TOOLTIP_MSG");
        mTrackingEvent = getArguments().getString("com.dorbevan.EXTRA_TOOLTIP_TRACKING_EVENT");
        mButton1 = (TooltipButton) getArguments().getSerializable("com.dorbevan.EXTRA_TOOLTIP_BUTTON1");
        mButton2 = (TooltipButton) getArguments().getSerializable("com.dorbevan.EXTRA_TOOLTIP_BUTTON2");
        mButton3 = (TooltipButton) getArguments().getSerializable("com.dorbevan.EXTRA_TOOLTIP_BUTTON3");
        mPageName = getArguments().getString("com.dorbevan.EXTRA_PAGE_NAME");
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListenerIsActivity && activity instanceof TooltipDismissListener) {
            sListener = (TooltipDismissListener) activity;
            mListenerIsActivity = false;
        }
    }

    @Override
    public void onDetach() {
        // Only a listener that is the departing activity is dropped. A listener passed to
        // newInstance that is some other object stays in place.
        if (sListener != null && sListener == getActivity()) {
            sListener = null;
            mListenerIsActivity = true;
        }
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DorbevanApp app = (DorbevanApp) getActivity().getApplicationContext();
        getActivity().getLayoutInflater().inflate(R.layout.tooltip_dialog_layout, null);
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(mTitle == null ? "" : mTitle)
                .content(mMessage == null ? "" : mMessage);

        builder.cancelable(false);

        // With no buttons, the dialog gets a stock OK button that reports (null, null) to the
        // listener and logs nothing to the tracker.
        if (mButton1 == null) {
            builder.positiveText(android.R.string.ok);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    if (sListener != null) {
                        sListener.onToolTipDismissed(null, null);
                    }
                }
            });
        } else {
            // Button order maps to dialog slots: the first button is positive, the second negative
            // and the third neutral.
            if (mButton1 != null) {
                builder.positiveText(mButton1.text);
            }
            if (mButton2 != null) {
                builder.negativeText(mButton2.text);
            }
            if (mButton3 != null) {
                builder.neutralText(mButton3.text);
            }

            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    if (mButton3 != null) {
                        if (sListener != null) {
                            sListener.onToolTipDismissed(mButton3, mTrackingEvent);
                        }
                        app.getTracker().onTooltipDismissed(getTrackingEventName(mButton3, mTrackingEvent));
                    }
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    if (mButton2 != null) {
                        if (sListener != null) {
                            sListener.onToolTipDismissed(mButton2, mTrackingEvent);
                        }
                        app.getTracker().onTooltipDismissed(getTrackingEventName(mButton2, mTrackingEvent));
                    }
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    if (mButton1 != null) {
                        if (sListener != null) {
                            sListener.onToolTipDismissed(mButton1, mTrackingEvent);
                        }
                        app.getTracker().onTooltipDismissed(getTrackingEventName(mButton1, mTrackingEvent));
                    }
                }
            });
        }

        return builder.build();
    }


    /**
     * Builds the tracker label as hook name, colon, then action. For example, hook "intro" with
     * action "next" gives "intro: next". A null button, action or hook gives an empty string.
     */
    private String getTrackingEventName(TooltipButton button, String mTrackingEvent) {
        if (button == null || button.action == null || mTrackingEvent == null) {
            return "";
        }
        return mTrackingEvent + ": " + button.action;
    }
}
