/*
 * Gives subclasses a new DeepLinkBuilder for the receiving Context on each broadcast, so overrides
 * must call super.onReceive before using builder.
 */
package com.dorbevan.tracking.deeplinking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DeepLinkReceiver extends BroadcastReceiver {

    protected DeepLinkBuilder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        builder = new DeepLinkBuilder(context);
    }

}
