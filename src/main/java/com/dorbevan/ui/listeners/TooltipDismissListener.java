/*
 * Reports a tooltip dismissal with the button that was pressed and a feedback key.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.tooltips.TooltipButton;

public interface TooltipDismissListener {
	public void onToolTipDismissed( TooltipButton button, String feedbackKey );
}
