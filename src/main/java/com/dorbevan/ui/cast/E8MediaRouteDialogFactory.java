package com.dorbevan.ui.cast;

import android.support.v7.app.MediaRouteDialogFactory;

/**
 * The app's dialog factory for the cast menu button. One instance is shared by every menu that
 * CastController initialises.
 */
public class E8MediaRouteDialogFactory extends MediaRouteDialogFactory {

    private static final E8MediaRouteDialogFactory INSTANCE = new E8MediaRouteDialogFactory();

    private E8MediaRouteDialogFactory() {
    }

    public static E8MediaRouteDialogFactory getInstance() {
        return INSTANCE;
    }
}
