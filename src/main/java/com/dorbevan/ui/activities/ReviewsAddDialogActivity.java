/*
 * Collects review text for a mix and returns it to the caller as a Review in the result Intent.
 * Cancel closes without setting a result. The field and buttons are wired only when the launching
 * Intent carries the mix id.
 */
package com.dorbevan.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.Review;
import com.dorbevan.commons.ui.fonts.FontProvider;

public class ReviewsAddDialogActivity extends Activity  {
	private int mMixId;
	private EditText commentField;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comment_add_view);
        setTitle(R.string.add_comment);
        
		if (getIntent().hasExtra("com.dorbevan.EXTRA_MIX_ID")) {
			mMixId = getIntent().getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0);
			initCommentField();
		}
	}
	
	private void initCommentField() {
		commentField = (EditText) findViewById(R.id.comment_field);
		FontProvider.setFont(FontProvider.Font.REGULAR, commentField);		
		
		commentField.requestFocus();
		commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action and an Enter key event both submit and consume the
				// event; other actions return false, so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitComment();
					return true;
				} 
				return false;
			}
		});
		
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				submitComment();
			}
		});
				
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {		
				// Hides the soft keyboard before closing. getCurrentFocus can be null, and any
				// exception is printed and ignored so the dialog still finishes.
				try {
					InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				finish();
			}
		});
	}
	
	/**
	 * Blank or whitespace-only text is ignored and the dialog stays open. Otherwise the trimmed
	 * text and mix id go back with RESULT_OK.
	 */
	private void submitComment() {
		String body = commentField.getText().toString().trim();
		if (body.equals("")) {
			return;
		}
		Review review = new Review();
		review.body = body;
		review.mix_id = mMixId;
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.dorbevan.EXTRA_REVIEW", review);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
