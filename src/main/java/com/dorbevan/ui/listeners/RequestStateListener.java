/*
 * Reports a request's outcome by RequestId: success, or failure with a FailureReason and a long
 * code.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.core.actions.RequestId;
import com.dorbevan.enums.FailureReason;

public interface RequestStateListener
{

	void onRequestSuccess( RequestId id );

	void onRequestFailure( RequestId id, FailureReason failureReason, long failCode );

}
