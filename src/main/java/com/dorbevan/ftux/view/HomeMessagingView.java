/*
 * Banner that shows a home message's title and text, an optional call-to-action button that opens
 * the action's target URL through a browser intent, and a close button. Each constructor inflates
 * the layout and binds the views, except in the layout editor. A close click is passed to the
 * dismiss listener, if one is set.
 */
package com.dorbevan.ftux.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbevan.R;
import com.dorbevan.commons.model.CallToAction;
import com.dorbevan.commons.model.HomeMessage;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.views.InjectableFrameLayout;
import com.dorbevan.util.CustomViewUtil;

public class HomeMessagingView extends InjectableFrameLayout {
    @BindView(R.id.home_message_title)
    TextView titleView;
    @BindView(R.id.home_message_text)
    TextView messageView;
    @BindView(R.id.action_button)
    Button actionButton;

    private OnDismissListener onDismissListener;

    public HomeMessagingView(Context context) {
        super(context);
        init();
    }

    public HomeMessagingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public HomeMessagingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        // isInEditMode is true in layout previews, where inflation is skipped and the bound fields
        // stay null.
        if (!isInEditMode()) {
            CustomViewUtil.inflateAndBindView(this, R.layout.home_messaging_view);
        }
    }

    public void setHomeMessage(HomeMessage homeMessage) {
        // A null message leaves the current text and button as they are.
        if (homeMessage != null) {
            titleView.setText(homeMessage.getTitle());
            messageView.setText(homeMessage.getMessage());

            final CallToAction cta = homeMessage.getCallToAction();
            if (cta != null) {
                // The click listener is replaced on each call, so a visible button opens the URL
                // of the latest message's action.
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = DorbevanIntentFactory.webBrowserIntent(cta.getTargetUrl());
                        getContext().startActivity(intent);
                    }
                });

                actionButton.setText(cta.getTitle());
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private so the binding class in the same package can call it. With no listener set,
     * a click does nothing.
     */
    @OnClick(R.id.close_message_button)
    void onClickCloseMessage() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
