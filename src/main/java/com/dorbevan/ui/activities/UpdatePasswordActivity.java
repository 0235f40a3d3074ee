/*
 * Shows the password update screen. onCreate reads the user token from the launching intent's
 * extras and, on first creation only, adds an UpdatePasswordFragment built with that token to the
 * content container; after re-creation the restored fragment is kept. Leaving with Back plays a
 * fade-in and slide-out-bottom transition and closes the soft keyboard.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.UpdatePasswordFragment;

public class UpdatePasswordActivity extends BaseLoginSignupActivity {

	protected Fragment createFragment(String token) {
		UpdatePasswordFragment f = UpdatePasswordFragment.newInstance(token, this);
		return f;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
    	// The launching intent must carry extras. The token is read before the layout is set, and
    	// it is only used when a new fragment has to be created.
    	String token = intent.getExtras().getString("com.dorbevan.user_token");		
    	
    	setContentView(R.layout.single_fragment_activity_layout);
		
		FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.content_container);

		if (fragment == null) {
			fragment = createFragment(token);
			fm.beginTransaction().add(R.id.content_container, fragment).commit();
		}
		View v = findViewById(R.id.root);
		configureRootViewPadding(v, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
		closeSoftKeyboard();
	}

	@Override
    public String getPageName(){
        return "temp update password";
    }
}
