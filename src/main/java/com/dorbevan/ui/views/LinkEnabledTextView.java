package com.dorbevan.ui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorbevan.ui.listeners.TextLinkClickListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledTextView extends TextView {

    /**
     * Matches 2 to 22 characters between @ markers. The character class also admits spaces but not
     * @ itself, and the quantifier is greedy.
     */
    Pattern screenNamePattern = Pattern.compile("(@[^@\\t\\n\\x0B\\f\\r]{2,22}@)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);


    TextLinkClickListener mListener;
    private ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void gatherLinksForText(String text) {
        // reset link lists
        listOfLinks = new ArrayList<Hyperlink>();

        SpannableStringBuilder s = new SpannableStringBuilder(text);
        // gather links for different categories
        gatherLinks(listOfLinks, s, screenNamePattern, LinkType.PROFILE);

        // add clickable spans for all link categories

        for (Hyperlink item : listOfLinks) {
            s.setSpan(item.span, item.start, item.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // set the new link-enabled data to view
        this.setText(s);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener){
        mListener = listener;
    }

    private void gatherLinks(ArrayList<Hyperlink> links,
                             SpannableStringBuilder s, Pattern pattern, LinkType linkType) {
        // Matcher matching the pattern
        Matcher m = pattern.matcher(s);
        // Worked example for "@bob@ hi": start is 0 and end is 5. Deleting index 0 gives "bob@
        // hi", so the closing marker sits at end-2 = 3. Removing it leaves "bob hi" with textSpan
        // "bob".
        int next = 0;
        while (m.find(next)) {
            int start = m.start();
            Hyperlink link = new Hyperlink();

            // This must run before the closing delete, which relies on the one-character shift it
            // causes.
            s.delete(start, start+1); //remove opening marker char

            int end = m.end();
            s.delete(end-2, end-1); //remove closing marker char
            //linkify text and add span
            link.textSpan = s.subSequence(start, end - 2);
            link.span = new InternalURLSpan(link.textSpan.toString(), linkType);
            link.start = start;
            link.end = end - 2;
            link.type = linkType;
            links.add(link);
            next = end - 2;
        }
    }

    class Hyperlink {
        InternalURLSpan span;
        CharSequence textSpan;
        int start;
        int end;
        LinkType type;
    }

    /**
     * Change default link behaviour to application wide action on link click.
     */
    public class InternalURLSpan extends ClickableSpan {


        private final String clickedSpan;
        private final LinkType linkType;

        public InternalURLSpan( String clickedSpan, LinkType type) {
            super();
            this.clickedSpan = clickedSpan;
            linkType = type;
        }

        @Override
        public void onClick(View widget) {
            // mListener is used without a null check, so a listener must be set before any link
            // can be clicked.
            mListener.onTextLinkClick(widget, clickedSpan, linkType);
        }

        /**
         * Does not call super, so the default link colour and underline are never applied. The
         * colour is fully opaque.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setARGB(255, 89, 178, 161);
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false); //set to false to remove underline
        }
    }

    /**
     * Only PROFILE is produced in this class.
     */
    public enum LinkType {
        PROFILE,
        TRACK,
        MIX;
    }
}
