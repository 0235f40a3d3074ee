// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouteSelector (not served): a set of
// control categories; a route matches when it supports any of them.
package android.support.v7.media;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MediaRouteSelector {
    private final Set<String> mCategories;

    private MediaRouteSelector(Set<String> categories) {
        mCategories = Collections.unmodifiableSet(categories);
    }

    Set<String> getCategories() {
        return mCategories;
    }

    public static final class Builder {
        private final Set<String> mCategories = new LinkedHashSet<>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            mCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new LinkedHashSet<>(mCategories));
        }
    }
}
