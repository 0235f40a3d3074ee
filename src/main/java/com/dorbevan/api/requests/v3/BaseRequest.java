/*
 * Base for version 3 API requests. A shared static builder supplies the https scheme, the request
 * host and the api_version=3 query parameter, and each request carries an expiry value.
 */
package com.dorbevan.api.requests.v3;

import android.content.Context;
import android.net.Uri;

import com.dorbevan.api.DorbevanAPIConstants;

abstract public class BaseRequest extends com.dorbevan.api.requests.BaseRequest {

	protected static Uri.Builder baseUriBuilder = new Uri.Builder()
			.scheme("https")
			.authority(DorbevanAPIConstants.REQUEST_HOST)
			.appendQueryParameter("api_version", "3");

    /**
     * Stays -1 until setExpire is called.
     */
    protected long mExpire = -1;

    public long getExpire() {
        return mExpire;
    }

    public void setExpire(long mExpire) {
        this.mExpire = mExpire;
    }

    public BaseRequest(Context context) {
		super(context);
	}

}
