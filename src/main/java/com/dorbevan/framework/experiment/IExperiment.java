/*
 * Contract for exposing a Context; Experiment returns its stored application context.
 */
package com.dorbevan.framework.experiment;

import android.content.Context;

public interface IExperiment {

	Context getContext();
}
