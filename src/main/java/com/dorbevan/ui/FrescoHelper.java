package com.dorbevan.ui;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public final class FrescoHelper {

    private FrescoHelper() {
    }

    /**
     * Shows an app drawable in a drawee through Fresco's res:// scheme, so it replaces whatever
     * image the view was showing the same way a URL would.
     */
    public static void loadRes(SimpleDraweeView view, @DrawableRes int resId) {
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(resId))
                .build();
        view.setImageURI(uri);
    }
}
