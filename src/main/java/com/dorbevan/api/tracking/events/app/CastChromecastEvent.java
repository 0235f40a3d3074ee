/*
 * Click event on a mix for casting. It is dropped at log time unless a mix id was set, e.g.
 * through mixId or through setCurrentMixFields with a non-null mix.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class CastChromecastEvent extends EventObject {

    public CastChromecastEvent(String pageType) {
        super("cast to chromecast", "click", "mix", pageType);
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        if(!this.params.containsKey(KEY_MIX_ID)){
            throw new IllegalStateException("CastChromecastEvent must include a mix id");
        }
    }
}
