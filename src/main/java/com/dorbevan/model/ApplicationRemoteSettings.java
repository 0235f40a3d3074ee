/*
 * Holds settings delivered by the API: an ads flag, ad timing values, tooltips to show, and a
 * string-to-string map of API URLs.
 */
package com.dorbevan.model;

import com.dorbevan.model.tooltips.Tooltip;

import java.util.List;
import java.util.Map;

public class ApplicationRemoteSettings extends APIResponseObject {
	private static final long serialVersionUID = 2406891250614228294L;

	public int ad_show_delay_rate;

	public boolean enable_ads;

	public int mix_set_ad_period;

	public List<Tooltip> tips;

	public Map<String, String> api_urls;
}
