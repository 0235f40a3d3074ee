/*
 * Maps a certification string ("diamond", "platinum", "gold" or "gem") to a drawable, a text color
 * and a label, all loaded from the stored Context's resources. All three methods compare the value
 * exactly and case-sensitively. A null or unmatched value gets a fallback: no icon, the default
 * text color, or an empty label.
 */
package com.dorbevan.commons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorbevan.R;

/**
 * Provide drawables.
 */
public class IconFactory {

    /**
     * Used for every resource lookup. It is held for as long as the factory exists.
     */
    protected final Context mContext;

    /**
     * Protected, so only subclasses or classes in this package can create one.
     */
    protected IconFactory(Context appContext) {
        mContext = appContext;
    }

    /**
     * Returns null for a null or unrecognised value, for example "Gold" or "silver". Callers must
     * handle a missing icon.
     */
    public Drawable getAchivementListDrawable(String certification) {
        Drawable achivmentIcon = null;
        if (certification != null) {
            if (certification.equals("diamond"))
                achivmentIcon = mContext.getResources().getDrawable(R.drawable.diamond);
            else if (certification.equals("platinum"))
                achivmentIcon = mContext.getResources().getDrawable(R.drawable.platinum);
            else if (certification.equals("gold"))
                achivmentIcon = mContext.getResources().getDrawable(R.drawable.gold);
            else if (certification.equals("gem"))
                achivmentIcon = mContext.getResources().getDrawable(R.drawable.gem);
        }
        return achivmentIcon;
    }

    /**
     * Returns the color value already resolved from resources, not a resource id. Null and unknown
     * values both fall back to R.color.default_text.
     */
    public int getAchivementTextColorId(String certification) {
        int achivmentColor;
        if (certification == null)
            achivmentColor = mContext.getResources().getColor(R.color.default_text);
        else if (certification.equals("diamond"))
            achivmentColor = mContext.getResources().getColor(R.color.achivement_diamond);
        else if (certification.equals("platinum"))
            achivmentColor = mContext.getResources().getColor(R.color.achivement_platinum);
        else if (certification.equals("gold"))
            achivmentColor = mContext.getResources().getColor(R.color.achivement_gold);
        else if (certification.equals("gem"))
            achivmentColor = mContext.getResources().getColor(R.color.achivement_gem);
        else
            achivmentColor = mContext.getResources().getColor(R.color.default_text);
        return achivmentColor;
    }

    /**
     * Gives "" for null or unknown values, so the result is never null and can be shown straight
     * away.
     */
    public String getAchivementText(String certification) {
        String achivmentText;
        if (certification == null)
            achivmentText = "";
        else if (certification.equals("diamond"))
            achivmentText = mContext.getString(R.string.diamond);
        else if (certification.equals("platinum"))
            achivmentText = mContext.getString(R.string.platinum);
        else if (certification.equals("gold"))
            achivmentText = mContext.getString(R.string.gold);
        else if (certification.equals("gem"))
            achivmentText = mContext.getString(R.string.gem);
        else
            achivmentText = "";
        return achivmentText;
    }

}
