/*
 * Builds one fixed sample mix in code and starts its playback when the screen's button is tapped.
 * onCreate inflates the layout and attaches a click listener; each click calls getMix for a new
 * Mix and passes it to the playback UI controller held by the DorbevanApp singleton. No network or
 * stored data is involved, so the screen can start playback without any real content.
 */
package com.dorbevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.coms.model.AvatarUrls;
import com.dorbevan.coms.model.CoverUrls;
import com.dorbevan.coms.model.FancyDate;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.User;
import com.dorbevan.util.DateUtil;

import java.util.Date;

public class TestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // The layout set just above must contain a view with this id; otherwise findViewById
        // returns null and the next line throws.
        Button startMixButton = (Button)findViewById(R.id.startMixButton);
        startMixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMix runs on every tap, not once in onCreate, so each play request gets new
                // objects and a "time ago" text computed at tap time.
                Mix mix = getMix();
                DorbevanApp.getInstance().getPlaybackUIController().playMix(mix);
            }
        });

    }

    /**
     * Fills the user, counts, cover, tags and publish date by direct field assignment. Fields not
     * set here keep their Java defaults.
     */
    protected Mix getMix(){
        Mix aTestMix = new Mix();

        User e8User = new User();
        e8User.id = 11908969;
        e8User.login = "Jane Sample";
        e8User.path = "/users/11908969";
        e8User.web_path = "/jane-sample";
        AvatarUrls avatarUrls = new AvatarUrls();
        avatarUrls.original_imgix_url = "http://images.example/avatar/i/008/351/796/57185.original-345.jpg?q=98&fm=jpg&fit=max";
        e8User.avatar_urls = avatarUrls;


        aTestMix.user = e8User;
        aTestMix.duration = 1628;
        aTestMix.tracks_count = 11;
        aTestMix.likes_count = 486;
        aTestMix.certification = "gold";
        aTestMix.id = 6561108;
        aTestMix.path = "/mixes/6561108";
        aTestMix.web_path = "/jane-sample/french-sex-kitten";
        aTestMix.name = "french sex kitten";
        aTestMix.published = true;
        aTestMix.smartSetId = "tags:pop";
        CoverUrls coverUrls = new CoverUrls();
        coverUrls.original_imgix_url = "http://images.example/cover/i/009/255/299/827cc1b62a8f8cb484a5c913d18ff4ff-9615.jpg?q=98&fm=jpg&fit=max";
        aTestMix.cover_urls = coverUrls;
        aTestMix.description = "A Godard's Nouvelle Vague movie. Songs to listen to while dancing in front of the mirror with lace lingerie and expensive lipstick.";
        aTestMix.plays_count = 889;
        aTestMix.tag_list_cache = "french, 60s french pop, francoise hardy, france gall, ye ye";

        aTestMix.first_published_at = new FancyDate();
        aTestMix.first_published_at.rawDate = "2015-07-03T11:44:11Z";
        // The text is worked out from the raw date and the current time, using the application as
        // Context. The string passed here must match rawDate one line up, or the shown age and the
        // stored date will disagree.
        aTestMix.first_published_at.timeAgo = DateUtil.timeAgo("2015-07-03T11:44:11Z", new Date(), DorbevanApp.getInstance());

        return aTestMix;
    }
}
