package com.dorbevan.framework.experiment.factory;

import android.content.Context;
import android.view.ViewGroup;

import com.dorbevan.framework.view.IBaseView;

/**
 * Factory to create custom views.
 * Creates a specific view depending on the {@link com.dorbevan.framework.experiment.decider.Decider}'s output.
 */
public interface ViewFactory {

    <V extends IBaseView> V createView(Context context, ViewGroup parent);
}
