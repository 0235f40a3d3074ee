/*
 * Page view event whose name and type are both view and whose content type is page. Before
 * logging, it requires fields that depend on the page type.
 */
package com.dorbevan.api.tracking.events.UIActions;

import com.dorbevan.api.tracking.events.EventObject;

public class PageViewEvent extends EventObject{

    public static final String CONTEXT_DEFAULT = "default view";
    public static final String CONTEXT_SELECTED = "selected view";
    public static final String CONTEXT_AFTER_PLAY = "viewed after clicking play from elsewhere";

    public PageViewEvent(String pageType) {
        super(EVENT_TYPE_VIEW, EVENT_TYPE_VIEW, CONTENT_TYPE_PAGE, pageType);
    }

    /**
     * Only the first matching page rule applies. Explore results and mix set need a smart id; mix
     * needs both a mix id and a smart id; user profile, user collections and dj profile need a
     * profile id; other pages pass. For example, a mix page with only a mix id fails with "mix
     * must include a mix id & smart id".
     */
    @Override
    protected void validateFields() throws IllegalStateException {
        String page_type = (String) this.params.get(KEY_PAGE_TYPE);
        if((Page.EXPLORE_RESULTS.equals(page_type) || Page.MIX_SET.equals(page_type)) && !this.params.containsKey(EventObject.KEY_SMART_ID)) {
            throw new IllegalStateException("" + page_type + " must include a smart id");
        }
        else if(Page.MIX.equals(page_type) && (!this.params.containsKey(EventObject.KEY_MIX_ID) || !this.params.containsKey(EventObject.KEY_SMART_ID))) {
            throw new IllegalStateException("" + page_type + " must include a mix id & smart id");
        }
        else if((Page.USER_PROFILE.equals(page_type) || Page.USER_COLLECTIONS.equals(page_type) || Page.DJ_PROFILE.equals(page_type)) && !this.params.containsKey(EventObject.KEY_PROFILE_ID)) {
            throw new IllegalStateException("" + page_type + " must include a profile id");
        }
    }
}
