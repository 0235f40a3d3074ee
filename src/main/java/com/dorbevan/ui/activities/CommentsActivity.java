/*
 * Shows the comments for the mix passed in the launch intent by placing a comments fragment in the
 * content container. The mix name is used as the title and its small cover is shown in the action
 * bar. Tapping the action bar closes the screen.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.dorbevan.R;
import com.dorbevan.model.Mix;
import com.dorbevan.ui.activities.base.BaseActivityWithActionbar;
import com.dorbevan.ui.fragments.CommentsFragment;

public class CommentsActivity extends BaseActivityWithActionbar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(0);
		Mix currentMix = (Mix) getIntent().getSerializableExtra(
				"EXTRA_MIX");

		if (currentMix != null) {
			setTitle(currentMix.name);
			CommentsFragment commentsFragment = new CommentsFragment();
			// The fragment receives every extra of the launch intent, including the mix.
			commentsFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_layout_container, commentsFragment)
					.commit();
				View imageClose = addActionBarAlbumButton();
				aq.id(imageClose).image(currentMix.cover_urls.sq100, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
				this.actionBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentsActivity.this.finish();
					}
				});
		}
	}

	@Override
	public void onUserCancel() {
		// Any failure here, such as no fragment in the container or a fragment of another type, is
		// printed and otherwise ignored.
		try{
		CommentsFragment fragment = ((CommentsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content_layout_container));
		fragment.resetUIAfterNetworkError();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
