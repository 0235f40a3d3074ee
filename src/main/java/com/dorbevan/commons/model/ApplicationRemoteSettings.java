/*
 * Holds settings delivered to the app: ad timing and percentages, feature flags, country rules,
 * tips, experiment variations and a map of named URLs, plus the inherited status fields.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.model.tooltips.Tooltip;

import java.util.List;
import java.util.Map;

public class ApplicationRemoteSettings extends APIResponseObject {

	private static final long serialVersionUID = 2406891250614228294L;

    public int ad_show_delay_rate;

    public String[] facebook_read_permissions;

    public boolean enable_ads;

    public int seconds_between_interstitials;

    /**
     * A boxed Integer, unlike the int fields, so it can be null when absent; unboxing a null
     * throws NullPointerException.
     */
    public Integer admarvel_video_ad_percent;

    public int rich_onboarding_experiment_pick3_percent;

    public int mix_set_ad_period;

    public CountrySettings country_settings;
    public List<Tooltip> tips;

    public String app_killswitch_url;

    public List<ExperimentVariation> experiment_variations;

    public Map<String, String> api_urls;

    public String getAppKillswitchUrl() {
        return this.app_killswitch_url;
    }
}
