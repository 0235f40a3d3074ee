/*
 * Debounces edits through one shared Runnable posted on the view. Every text change cancels the
 * pending post and, when the trimmed text is non-empty, posts it again, so only the last edit of a
 * burst reaches search(). search() reads the field again when it fires, rather than using the text
 * from the edit. clearSearch and the watcher share mSilent and mHadQuery to decide which callbacks
 * fire.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A search field that searches as the user types. Every change reports onTextChanged; once typing
 * pauses for SEARCH_DELAY_MS the trimmed text goes to onSearch, and emptying the field reports
 * onTextDeleted. The keyboard's search key searches at once. clearSearch() empties the field
 * without any callback.
 */
public class SearchView extends AppCompatEditText {

    public interface SearchListener {
        void onSearch(String query);

        void onTextDeleted();

        void onTextChanged(SearchView searchView);
    }

    /**
     * With 300 ms, typing "ca" and then "cat" 200 ms later gives a single onSearch("cat"), 300 ms
     * after the last key.
     */
    private static final long SEARCH_DELAY_MS = 300;

    private SearchListener mSearchListener;
    /**
     * True only inside clearSearch's setText, so the watcher ignores that one change.
     */
    private boolean mSilent;
    /**
     * Whether the trimmed text was non-empty at the last reported change. onTextDeleted fires only
     * when this is true and the text becomes empty, so emptying a field that held only spaces
     * reports nothing.
     */
    private boolean mHadQuery;

    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            search();
        }
    };

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onQueryChanged(s.toString().trim());
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter counts on key down only; its key up falls through and returns
                // false.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    // Cancels the pending post so that the same query is not searched a second
                    // time when it fires.
                    removeCallbacks(mSearchRunnable);
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchListener(SearchListener searchListener) {
        mSearchListener = searchListener;
    }

    public void clearSearch() {
        removeCallbacks(mSearchRunnable);
        // The finally resets the flag even if setText throws; otherwise every later edit would be
        // ignored.
        mSilent = true;
        try {
            setText("");
        } finally {
            mSilent = false;
        }
        // Reset so that onTextDeleted fires again the next time the field empties after a new
        // query.
        mHadQuery = false;
    }

    private void onQueryChanged(String query) {
        if (mSilent) {
            return;
        }
        // Restarts the delay on every edit, whitespace-only edits included.
        removeCallbacks(mSearchRunnable);
        if (mSearchListener != null) {
            mSearchListener.onTextChanged(this);
        }
        if (query.length() > 0) {
            mHadQuery = true;
            postDelayed(mSearchRunnable, SEARCH_DELAY_MS);
        } else if (mHadQuery) {
            mHadQuery = false;
            if (mSearchListener != null) {
                mSearchListener.onTextDeleted();
            }
        }
    }

    private void search() {
        String query = getText() != null ? getText().toString().trim() : "";
        if (query.length() > 0 && mSearchListener != null) {
            mSearchListener.onSearch(query);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending search so onSearch cannot fire after the view leaves the window.
        removeCallbacks(mSearchRunnable);
        super.onDetachedFromWindow();
    }
}
