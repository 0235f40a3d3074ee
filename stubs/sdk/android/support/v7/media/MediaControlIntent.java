// Stand-in for mediarouter-v7's android.support.v7.media.MediaControlIntent (mediarouter-v7 is not
// served): the route control categories, with the real library's values.
package android.support.v7.media;

public final class MediaControlIntent {
    /** Routes that play live audio, such as the phone speaker or a bluetooth headset. */
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    /** Routes that show live video. */
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";

    private MediaControlIntent() {
    }
}
