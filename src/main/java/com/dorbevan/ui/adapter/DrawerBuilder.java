/*
 * Rebuilds the drawer's list of SidebarItems from a Trunk. updateItems clears and refills one
 * ArrayList, so the list handed out by getItems stays the same object across rebuilds. Fixed
 * entries come from static factories that give id and smart_type the same string. Entries for the
 * Activity and Collections sections are copied from the trunk's sidebar_android sections.
 * getItemPositionBySmartType maps a smart type to its absolute index in that list, headers
 * included.
 */
package com.dorbevan.ui.adapter;

import android.content.Context;

import com.dorbevan.R;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.commons.Objects;
import com.dorbevan.commons.model.SidebarItem;
import com.dorbevan.commons.model.SidebarItemBase;
import com.dorbevan.commons.model.SidebarSection;
import com.dorbevan.commons.model.Trunk;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the drawer list in a fixed order: Browse, home, explore, Activity, profile, the activity
 * links, an optional Collections section, then App, sleep timer, settings and logout.
 */
public class DrawerBuilder {

    private final ArrayList<SidebarItem> sidebarItems;
    private final Context context;

    public DrawerBuilder(AppComponent appComponent) {
        this.context = appComponent.context();
        this.sidebarItems = new ArrayList<SidebarItem>();
    }

    public void updateItems(Trunk trunk) {
        buildItems(trunk);
    }

    /**
     * Returns the live list, so a later updateItems changes what earlier callers hold.
     */
    public ArrayList<SidebarItem> getItems() {
        return sidebarItems;
    }

    private void buildItems(Trunk trunk) {

        // Clearing first keeps repeated updates from appending duplicate entries.
        sidebarItems.clear();

        sidebarItems.add(createHeaderItem("Browse"));
        sidebarItems.add(buildHomeItem(context));
        sidebarItems.add(buildExploreItem(context));

        sidebarItems.add(createHeaderItem("Activity"));
        sidebarItems.add(buildProfileItem(context));

        //Fill in collections and activity sections from trunk
        if (trunk != null && trunk.sidebar_android != null) {
            // If several sections share an id, the later one wins, because each match overwrites
            // these variables.
            SidebarSection activity = null;
            SidebarSection collections = null;

            for (SidebarSection section : trunk.sidebar_android) {

                // The English locale keeps case mapping independent of the device language, so ids
                // such as "Activity" or "ACTIVITY" both match "activity".
                final String lowerId = section.id.toLowerCase(Locale.ENGLISH);

                if ("activity".equals(lowerId)) {
                    activity = section;
                } else if ("collections".equals(lowerId)) {
                    collections = section;
                }
            }

            //Add activity section items
            if (activity != null && activity.links != null) {

                for (SidebarItemBase item : activity.links) {


                    // Each link is first copied as it is, then replaced by a fixed item for two
                    // smart types. A null smart type becomes favorite tracks, and any value
                    // starting with "social_feed", such as "social_feed_x", becomes the feed item.
                    SidebarItem sidebarItem = createStandardItem(item);
                    //A null smart_type stands for favorite tracks
                    if (item.smart_type == null)
                        sidebarItem = buildFavoriteTracksItem(context);
                    else if (item.smart_type.startsWith("social_feed"))
                        sidebarItem = buildFeedItem(context);

                    sidebarItems.add(sidebarItem);
                }
            }

            //Add the collections section if it exists
            if (collections != null && collections.links != null) {
                // The header is added whenever the section and its links list exist, so an empty
                // links list still produces a header with no rows under it.
                sidebarItems.add(createHeaderItem("Collections"));

                for (SidebarItemBase item : collections.links) {
                    sidebarItems.add(createStandardItem(item));
                }
            }
        }

        //Fixed "App" entries
        sidebarItems.add(createHeaderItem("App"));
        // These three entries must stay last and in this order, because DrawerAdapter refreshes
        // the third row from the end as the sleep timer row.
        sidebarItems.add(buildSleepTimerItem(context));
        sidebarItems.add(buildSettingsItem(context));
        sidebarItems.add(buildLogoutItem(context));
    }

    public static SidebarItem buildFeedItem(Context context) {
        return createStandardItem(context.getString(R.string.feed), "feed", SidebarItem.SidebarItemType.FEED);
    }

    public static SidebarItem buildFavoriteTracksItem(Context context) {
        return createStandardItem(context.getString(R.string.favorite_Tracks), "favorite", SidebarItem.SidebarItemType.FAVORITE_TRACKS);
    }

    public static SidebarItem buildLogoutItem(Context context) {
        return createStandardItem(context.getString(R.string.logout), "logout", SidebarItem.SidebarItemType.LOGOUT);
    }

    public static SidebarItem buildSettingsItem(Context context) {
        return createStandardItem(context.getString(R.string.settings), "settings", SidebarItem.SidebarItemType.SETTINGS);
    }

    public static SidebarItem buildSleepTimerItem(Context context) {
        return createStandardItem(context.getString(R.string.sleep_timer), "sleep_timer", SidebarItem.SidebarItemType.SLEEP_TIMER);
    }

    public static SidebarItem buildProfileItem(Context context) {
        return createStandardItem(context.getString(R.string.profile_sidebar), "profile", SidebarItem.SidebarItemType.PROFILE);
    }

    public static SidebarItem buildExploreItem(Context context) {
        return createStandardItem(context.getString(R.string.explore), "explore", SidebarItem.SidebarItemType.EXPLORE);
    }

    public static SidebarItem buildHomeItem(Context context) {
        return createStandardItem(context.getString(R.string.home), "home", SidebarItem.SidebarItemType.HOME);
    }

    /**
     * id and smart_type get the same value. This lets getItemPositionBySmartType and
     * DrawerAdapter's "sleep_timer" check find these items by their id string.
     */
    private static SidebarItem createStandardItem(String itemName, String itemId, SidebarItem.SidebarItemType type) {

        final SidebarItem result = new SidebarItem();
        result.id = itemId;
        result.name = itemName;
        result.smart_type = itemId;
        result.kind = type;

        return result;
    }

    /**
     * kind is set only for the "tracks" and "mix_set" types; any other type keeps the kind a new
     * SidebarItem starts with. section_id repeats the link id.
     */
    private SidebarItem createStandardItem(SidebarItemBase item) {

        final SidebarItem result = new SidebarItem();
        result.name = item.name;
        result.smart_type = item.smart_type;
        result.id = item.id;
        result.section_id = item.id;
        result.web_path = item.web_path;

        if (item.type.equals("tracks")) {
            result.kind = SidebarItem.SidebarItemType.FAVORITE_TRACKS;
            result.isFavTracks = true;
        } else if (item.type.equals("mix_set")) {
            result.kind = SidebarItem.SidebarItemType.MIXSET;
            result.isMixSet = true;
        }

        return result;
    }

    private SidebarItem createHeaderItem(String itemName) {

        final SidebarItem result = new SidebarItem();
        result.kind = SidebarItem.SidebarItemType.HEADER;
        // Header names are upper-cased, so "Browse" becomes "BROWSE". Headers get no id or
        // smart_type.
        result.name = itemName.toUpperCase(Locale.ENGLISH);

        return result;
    }

    /**
     * Retrieve an absolute offset of the item based on its smartType, or -1 if there is none
     */
    public int getItemPositionBySmartType(final String smartType) {

        // The index counts headers. Without a trunk the list is BROWSE, home, explore, ACTIVITY,
        // profile, APP, sleep_timer, settings, logout, so "sleep_timer" gives 6. The first match
        // wins, and a null or unknown smart type gives -1.
        int result = -1;

        if (smartType != null) {
            for (int i = 0; i < sidebarItems.size(); i++) {
                final SidebarItem item = sidebarItems.get(i);

                if (item != null && Objects.equals(smartType, item.smart_type)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }
}
