/*
 * One display row: an ad slot (null mix, index -1) or a mix with its source index.
 */
package com.dorbevan.controllers.ads;

import com.dorbevan.commons.model.Mix;

public class MixAd {
	public boolean isAd;
	public Mix mix;
	public int realPosition;

	public MixAd(Mix mix, boolean isAd, int realPosition) {
		this.mix = mix;
		this.isAd = isAd;
		this.realPosition = realPosition;
	}
}
