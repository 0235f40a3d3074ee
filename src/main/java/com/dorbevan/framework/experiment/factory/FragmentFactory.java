/*
 * Declares a factory that builds a fragment from a context and an argument bundle, its type chosen
 * by the caller.
 */
package com.dorbevan.framework.experiment.factory;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorbevan.ui.fragments.BaseFragment;

public interface FragmentFactory {

    @NonNull
    <T extends BaseFragment> T createFragment(Context context, Bundle arguments);

}
