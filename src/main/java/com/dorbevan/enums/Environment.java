/*
 * Picks runtime settings per deployment environment. Each constant returns a Configuration whose
 * public fields start at the defaults declared in Configuration and AdConfig. An anonymous
 * subclass's instance initializer then overwrites only the fields that environment changes. The
 * object is built on the first configuration() call and cached in that constant's own field, so
 * every later call returns the same mutable instance and a change made by one caller is seen by
 * all. AdConfig also maps an ad size to the AdMarvel site id to request.
 */
package com.dorbevan.enums;

import com.admarvel.android.ads.AdMarvelUtils;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;

public enum Environment {

    /**
     * Overrides only the network log level, to NONE; every other field keeps its Configuration
     * default, including BUGREPORT true, USE_SECURE_API true and the default REQUEST_HOST.
     */
    PRODUCTION {
        // Per-constant cache: null until the first configuration() call fills it, then returned
        // unchanged on every later call.
        private Configuration configuration;
        @Override
        public Configuration configuration() {
            if (configuration == null) {
                configuration = new Configuration() {{
                    NETWORK_LOG_LEVEL = RestAdapter.LogLevel.NONE;
                }};
            }
            return configuration;
        }
    },

    /**
     * The only constant that sets IS_DEVELOPMENT to true and USE_SECURE_API to false, and the only
     * one that swaps in its own AdConfig.
     */
    DEVELOPMENT {
        private Configuration configuration;
        @Override
        public Configuration configuration() {
            if (configuration == null) {
                configuration = new Configuration() {
                    {
                        SHOW_PRELOADING_BUFFER = true;
                        FLURRY_API_KEY = "YOUR_FLURRY_DEV_API_KEY";
                        REQUEST_HOST = "service.example";
                        LOGGING = true;
                        EXTENDED_LOGGING = false;
                        PICASSO_LOGGING = false;
                        IMAGE_CACHE_INDICATORS = false;
                        BUGREPORT = false;
                        ENABLE_TOOLTIPS = true;
                        PRINT_BREAD_CRUMBS = false;
                        SHOW_DEBUG_TOASTS = false;
                        NETWORK_LOG_LEVEL = RestAdapter.LogLevel.FULL;
                        ENABLE_VIEWSERVER = false;
                        DISABLE_ADS = false;
                        USE_PROXY = false;
                        PROXY_HOST = "192.168.128.202";
                        PROXY_PORT = 8888;
                        IS_DEVELOPMENT = true;
                        // Replaces the default AdConfig wholesale. Fields not assigned here keep
                        // AdConfig's defaults, such as google_video_ad_unit (null) and the empty
                        // admarvel_publisher_ids map.
                        AD_CONFIG = new AdConfig() {{
                            admarvel_partner_id = "YOUR_ADMARVEL_TEST_PARTNER_ID";
                            admarvel_site_id_banner = "YOUR_ADMARVEL_TEST_SITE_ID_BANNER";
                            admarvel_site_id_banner_tablet = "YOUR_ADMARVEL_TEST_SITE_ID_BANNER_TABLET";
                            admarvel_site_id_feed = "YOUR_ADMARVEL_TEST_SITE_ID_FEED";
                            admarvel_site_id_interstitial = "YOUR_ADMARVEL_TEST_SITE_ID_INTERSTITIAL";
                            admarvel_site_id_video = "YOUR_ADMARVEL_TEST_SITE_ID_VIDEO";
                            google_banner_ad_unit = "YOUR_GOOGLE_TEST_BANNER_AD_UNIT";
                            google_feed_ad_unit = "YOUR_GOOGLE_TEST_BANNER_AD_UNIT";
                            google_interstitial_ad_unit = "YOUR_GOOGLE_TEST_INTERSTITIAL_AD_UNIT";
                        }};
                        USE_SECURE_API = false;
                    }
                };
            }
            return configuration;
        }
    },

    /**
     * Sets no REQUEST_HOST, so it uses the default host with the default secure API; it turns on
     * extended logging, bug reports and full network logging.
     */
    QA {
        private Configuration configuration;
        @Override
        public Configuration configuration() {
            if (configuration == null) {
                configuration = new Configuration() {
                    {
                        LOGGING = true;
                        EXTENDED_LOGGING = true;
                        PICASSO_LOGGING = false;
                        BUGREPORT = true;
                        NETWORK_LOG_LEVEL = RestAdapter.LogLevel.FULL;
                        ENABLE_TOOLTIPS = true;
                        SHOW_DEBUG_TOASTS = false;
                        IMAGE_CACHE_INDICATORS = false;
                    }
                };
            }
            return configuration;
        }
    },

    /**
     * Points at its own request host. Unlike DEVELOPMENT, it leaves NETWORK_LOG_LEVEL at BASIC and
     * IS_DEVELOPMENT at false.
     */
    STAGING {
        private Configuration configuration;
        @Override
        public Configuration configuration() {
            if (configuration == null) {
                configuration = new Configuration() {
                    {
                        SHOW_PRELOADING_BUFFER = false;
                        FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
                        REQUEST_HOST = "backstage.service.example";
                        LOGGING = true;
                        EXTENDED_LOGGING = true;
                        PICASSO_LOGGING = false;
                        IMAGE_CACHE_INDICATORS = false;
                        BUGREPORT = false;
                        ENABLE_TOOLTIPS = true;
                        PRINT_BREAD_CRUMBS = false;
                        SHOW_DEBUG_TOASTS = false;
                        ENABLE_VIEWSERVER = false;
                        DISABLE_ADS = false;
                        USE_PROXY = false;
                        PROXY_HOST = "192.168.128.202";
                        PROXY_PORT = 8888;
                    }
                };
            }
            return configuration;
        }
    };

    /**
     * Each constant implements this by returning its own cached Configuration, not a fresh copy.
     */
    public abstract Configuration configuration();

    /**
     * Holds the defaults every environment starts from. The enum constants subclass it only to
     * reassign fields in an initializer, so a field added here reaches all four environments at
     * once.
     */
    public static class Configuration {
        public boolean SHOW_PRELOADING_BUFFER = false;
        public String FACEBOOK_API_KEY = "YOUR_FACEBOOK_APP_ID";
        public String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
        public String REQUEST_HOST = "service.example";
        public String YOUTUBE_HOST = "https://www.googleapis.com";
        public boolean LOGGING = false;
        public boolean IMAGE_CACHE_INDICATORS = false;
        public boolean EXTENDED_LOGGING = false;
        public boolean PICASSO_LOGGING = false;
        public boolean BUGREPORT = true;
        /**
         * This default survives only in STAGING. PRODUCTION sets NONE, and DEVELOPMENT and QA set
         * FULL.
         */
        public RestAdapter.LogLevel NETWORK_LOG_LEVEL = RestAdapter.LogLevel.BASIC;
        public boolean ENABLE_TOOLTIPS = true;
        public boolean PRINT_BREAD_CRUMBS = false;
        public boolean SHOW_DEBUG_TOASTS = false;
        public boolean IS_DEVELOPMENT = false;
        public boolean ENABLE_VIEWSERVER = false;
        public boolean DISABLE_ADS = false;

        //Proxy
        public boolean USE_PROXY = false;
        public String PROXY_HOST = "192.168.128.202";
        public int PROXY_PORT = 8888;

        /**
         * Each Configuration gets its own AdConfig instance unless an environment replaces it.
         */
        public AdConfig AD_CONFIG = new AdConfig();

        public boolean USE_SECURE_API = true;
    }

    /**
     * Ad identifiers per ad slot, read directly as public fields; getBannerSiteId is its only
     * logic.
     */
    public static class AdConfig {

        /**
         * Starts empty. The trailing braces make an anonymous HashMap subclass, not a pre-filled
         * map.
         */
        public Map<AdMarvelUtils.SDKAdNetwork, String> admarvel_publisher_ids = new HashMap<AdMarvelUtils.SDKAdNetwork, String>() {};

        public String admarvel_site_id_banner = "YOUR_ADMARVEL_SITE_ID_BANNER";
        public String admarvel_site_id_banner_tablet = "YOUR_ADMARVEL_SITE_ID_BANNER_TABLET";
        public String admarvel_site_id_feed = "YOUR_ADMARVEL_SITE_ID_FEED";
        public String admarvel_site_id_interstitial = "YOUR_ADMARVEL_SITE_ID_INTERSTITIAL";
        public String admarvel_site_id_video = "YOUR_ADMARVEL_SITE_ID_VIDEO";

        //Partner Id
        public String admarvel_partner_id = "YOUR_ADMARVEL_PARTNER_ID";

        //Google Ads
        public String google_banner_ad_unit = "YOUR_GOOGLE_BANNER_AD_UNIT";
        public String google_feed_ad_unit = "YOUR_GOOGLE_FEED_AD_UNIT";
        public String google_interstitial_ad_unit = "YOUR_GOOGLE_INTERSTITIAL_AD_UNIT";

        //Google Ads - Video
        public String google_video_ad_unit = null;

        /**
         * Chooses by height alone and ignores width. AdSize.BANNER (320x50) yields
         * admarvel_site_id_banner, and AdSize.LEADERBOARD (728x90) yields the tablet banner id.
         * Any other height, such as 250 for a medium rectangle, falls back to the feed site id. A
         * null size throws NullPointerException.
         */
        public String getBannerSiteId(AdSize size) {
            switch (size.getHeight()) {
                case 90:
                    return admarvel_site_id_banner_tablet;
                case 50:
                    return admarvel_site_id_banner;
                default:
                    return admarvel_site_id_feed;
            }
        }

    }
}
