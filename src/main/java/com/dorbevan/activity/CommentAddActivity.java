package com.dorbevan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Review;
import com.dorbevan.util.ImageUtil;
import com.google.android.imageloader.ImageLoader;

/**
 * Screen for writing a comment on a mix. It never posts anything itself; it hands the new Review
 * back to the calling activity as the activity result.
 */
public class CommentAddActivity extends BaseActivity {
	/* Mix info bar */
	private View mixInfo;
	private TextView mixName;
	private ImageView mixImage;

	/* Add comment field */
	private EditText commentField;
	private View submitButton;
	private View header;

	/* Support for Remote Loading of Images */
	private ImageLoader mImageLoader;

	/* Current Resource or it's Undefined */
	private Mix mCurrentMix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_add_view);

		mImageLoader = ImageLoader.get(this.getApplicationContext());

		header = findViewById(R.id.comment_add_page_header);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentAddActivity.this.finish();
			}
		});

		mixInfo = findViewById(R.id.comments_mix_info);
		mixImage = (ImageView) findViewById(R.id.comments_mix_image);
		mixName = (TextView) findViewById(R.id.comments_mix_name);

		// Check to see if a resource was included.
		if (getIntent().hasExtra("EXTRA_MIX")) {
			/*
			 * The mix we are commenting on; its id is attached to the new
			 * review (comment) that is handed back to the calling activity.
			 */
			mCurrentMix = (Mix) getIntent().getSerializableExtra(
					"EXTRA_MIX");

			// Only a cover URL that passes validImageURL is bound; otherwise the image view is
			// unbound instead of being given the URL.
			if (ImageUtil.validImageURL(mCurrentMix.cover_urls.sq100)) {
				mImageLoader.bind(mixImage, mCurrentMix.cover_urls.sq100, null);
			} else {
				mImageLoader.unbind(mixImage);
			}
			mixName.setText(mCurrentMix.name);

			mixInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/*
					 * Tell the calling activity that the user wants to go
					 * back to the mix page
					 */
					Intent i = new Intent();
					// 500 is not a platform result code. CommentsActivity finishes itself when it
					// gets 500 for request 1, so both screens close together.
					CommentAddActivity.this.setResult(
							500, i);
					CommentAddActivity.this.finish();
				}
			});

			// The field and submit button are only wired up when a mix was passed, because
			// submitComment reads mCurrentMix.id.
			initCommentField();
		}
	}

	private void initCommentField() {
		commentField = (EditText) findViewById(R.id.comment_field);
		// bring keyboard up automatically when page is opened
		commentField.requestFocus();
		commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// event can be null for editor actions, hence the check; 66 is
				// KeyEvent.KEYCODE_ENTER. Returning false leaves the event unconsumed.
				if (event != null && (event.getKeyCode() == 66)) {
					// Enter key pressed
					submitComment();
				}
				return false;
			}
		});
		submitButton = findViewById(R.id.comment_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeKeyboard();
				submitComment();
			}
		});
	}

	private void closeKeyboard() {
		InputMethodManager in = (InputMethodManager) CommentAddActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(commentField.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void submitComment() {
		String comment = commentField.getText().toString().trim();
		// Input that is empty or only whitespace trims to "" and is ignored, and the screen stays
		// open.
		if (!comment.equals("")) {
			Review review = new Review();
			review.body = comment;
			review.mix_id = mCurrentMix.id;

			Intent i = new Intent();
			i.putExtra("EXTRA_REVIEW", review);
			// CommentsActivity's onActivityResult reads RESULT_OK with EXTRA_REVIEW and posts the
			// review.
			CommentAddActivity.this.setResult(Activity.RESULT_OK, i);
			CommentAddActivity.this.finish();
			closeKeyboard();
		}
	}

}
