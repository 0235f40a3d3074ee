/*
 * Collects a comment for the mix passed in the launch intent and returns it to the caller as a
 * Review result, without sending it anywhere itself. Listeners are attached only when the mix
 * extra is present. The keyboard send action, the enter key and the submit button all go through
 * one submit path.
 */
package com.dorbevan.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Review;
import com.dorbevan.ui.activities.base.BaseActivity;

public class CommentAddActivity extends BaseActivity {
	private EditText commentField; 
	private Mix mCurrentMix;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_add_view);
		this.setTitle(R.string.add_comment);
		
		Intent dataIntent = this.getIntent();
		// Without the mix extra no listeners are attached, so submit and cancel do nothing and the
		// field is not given focus.
		if (dataIntent.hasExtra("EXTRA_MIX")){
			this.mCurrentMix = (Mix)this.getIntent().getSerializableExtra("EXTRA_MIX");
			initCommentField();
		}
	}
	
	private void initCommentField(){
		this.commentField = (EditText)this.findViewById(R.id.comment_field);
		this.commentField.requestFocus();
		this.commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Submit on the keyboard's send action or an enter key press
				if (actionId == EditorInfo.IME_ACTION_SEND ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					submitComment();
					// Returning true consumes the event, so the field does not also handle the
					// send or enter itself.
					return true;
				}
				return false;
			}
		});
		
		View submitButton = this.findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		
		View cancelButton = this.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void submitComment(){
		String comment = this.commentField.getText().toString().trim();
		
		// Input of only whitespace trims to empty and is ignored, leaving the screen open; for
		// example "   " submits nothing.
		if (!comment.equals("")){
			Review review = new Review();
			review.body = comment;
			review.mix_id = this.mCurrentMix.id;
		    Intent intent = new Intent();
		    intent.putExtra("EXTRA_REVIEW", review);
		    // The caller gets the Review, with body and mix_id filled, from the result intent
		    // under EXTRA_REVIEW.
		    setResult(Activity.RESULT_OK, intent);
		    this.finish();
		}
	}
	
	
}
