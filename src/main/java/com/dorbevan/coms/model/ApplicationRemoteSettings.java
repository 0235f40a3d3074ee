/*
 * Holds application settings that are fetched as a response, including ad timing, API URLs,
 * tooltips, permissions and experiment variations. Each field is public and has no logic, apart
 * from one getter.
 */
package com.dorbevan.coms.model;

import com.dorbevan.coms.model.tooltips.Tooltip;

import java.util.List;
import java.util.Map;

public class ApplicationRemoteSettings extends APIResponseObject {

    private static final long serialVersionUID = 2406891250614228294L;

    public String app_killswitch_url;
    public int seconds_between_interstitials;
    public int ad_show_delay_rate;
    public int mix_set_ad_period;
    public Map<String, String> api_urls;
    public List<Tooltip> tips;
    public String[] facebook_read_permissions;
    public boolean enable_ads;
    /**
     * Boxed, unlike the int fields above, so it can stay null when no value is set instead of
     * defaulting to 0.
     */
    public Integer admarvel_video_ad_percent;
    public List<ExperimentVariation> experiment_variations;

    /**
     * Returns the field as it is, with no null or empty check.
     */
    public String getAppKillswitchUrl() {
        return app_killswitch_url;
    }
}
