/*
 * Contract for the timeline presenter: paging toward older and newer mixes, a timeline request
 * whose mode is one of three int constants guarded by the FetchMode IntDef, the index splitting
 * history from queue, and the listeners the view attaches.
 */
package com.dorbevan.timeline.presenter;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.dorbevan.framework.presenter.IPresenter;
import com.dorbevan.timeline.view.ITimelineView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ITimelinePresenter extends IPresenter<ITimelineView>{

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({FETCH_HARD, FETCH_SOFT, FETCH_ULTRASOFT})
	public @interface FetchMode {

	}

	final int FETCH_HARD = 0;
	final int FETCH_SOFT = 1;
	final int FETCH_ULTRASOFT = 2;

	public void requestMorePast();
	public void requestMoreFuture();
	public void requestTimeline(@FetchMode int fetchMode);
	public int getBisectPosition();
	public @NonNull ITimelineView.OnMixScrollListener getOnMixScrollListener();
	public @NonNull ITimelineView.OnMixStartListener getOnMixStartListener();

}
