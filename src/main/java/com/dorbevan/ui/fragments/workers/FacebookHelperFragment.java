/*
 * Runs the Facebook login and publish-permission flow for a user through the SimpleFacebook
 * library and reports the result to one OnNewPermissionsListener supplied by the caller.
 * newInstance stores the activity in a static field, and getSimpleFacebook uses that field to
 * fetch the SimpleFacebook instance on first use; onDetach and onDestroy clear the field.
 * updateFacebookPublishing stores the user and listener, then does one of three things: starts a
 * login whose callback calls updateFacebookPublishing again, requests the publish permission, or
 * reports success at once. The host must pass activity results to onActivityResult so the library
 * can finish its dialogs.
 */
package com.dorbevan.ui.fragments.workers;

import android.app.Activity;
import android.content.Intent;

import com.dorbevan.Config;
import com.dorbevan.commons.model.User;
import com.dorbevan.ui.fragments.BaseFragment;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FacebookHelperFragment extends BaseFragment
{
	/**
	 * mUser and mOnPermissionListener hold the latest arguments of updateFacebookPublishing, so
	 * the login callbacks can resume the flow or report to the same caller.
	 */
	private User mUser;
	private SimpleFacebook mSimpleFacebook;
	OnNewPermissionsListener mOnPermissionListener;
	/**
	 * When no permission is declined, the login callback calls updateFacebookPublishing again with
	 * the stored user and listener, so a successful login leads back into the permission check. In
	 * every other outcome it passes the result to the stored listener, if there is one.
	 */
	private final OnLoginListener mOnLoginListener = new OnLoginListener()
	{

		@Override
		public void onLogin( String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions )
		{
			// When any permission was declined, the listener gets the accepted and declined lists.
			if ( declinedPermissions.isEmpty() )
			{
				updateFacebookPublishing( mUser, mOnPermissionListener );
			}
			else if ( mOnPermissionListener != null )
			{
				mOnPermissionListener.onSuccess( accessToken, acceptedPermissions, declinedPermissions );
			}
		}

		@Override
		public void onCancel()
		{
			if ( mOnPermissionListener != null )
			{
				mOnPermissionListener.onCancel();
			}
		}

		@Override
		public void onException( Throwable throwable )
		{
			Timber.e( throwable, "FacebookHelperFragment.onException" );
			if ( mOnPermissionListener != null )
			{
				mOnPermissionListener.onException(throwable);
			}
		}

		@Override
		public void onFail( String reason )
		{
			Timber.e( "FacebookHelperFragment.onException %s", reason );
			if ( mOnPermissionListener != null )
			{
				mOnPermissionListener.onFail(reason);
			}
		}
	};
	/**
	 * The field is static so newInstance can set it before the fragment exists; a null argument
	 * keeps the activity stored earlier.
	 */
	private static Activity sActivity;
	
	public static FacebookHelperFragment newInstance( Activity activity )
	{
		if (activity != null)
		{
			sActivity = activity;
		}
		final FacebookHelperFragment facebook = new FacebookHelperFragment();

		return facebook;
	}

	@Override
	public String getPageName()
	{
		return "do_not_track";
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		getSimpleFacebook().onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDetach()
	{
		sActivity = null;
		super.onDetach();
	}
	
	@Override
	public void onDestroy()
	{
		sActivity = null;
		super.onDestroy();
	}

	/**
	 * Called just before requestNewPermissions, so the library configuration lists profile, email
	 * and publish access.
	 */
	private void extendPublishPermissions()
	{
		Timber.d("…extending Facebook Permissions to include PUBLISH");
		setFacebookPermissions( new Permission[] { Permission.PUBLIC_PROFILE, Permission.EMAIL, Permission.PUBLISH_ACTION } );
	}

	/**
	 * Sets the configuration through a static call, so it is shared at library level rather than
	 * held by this fragment; the app id comes from the current Config.
	 */
	public void setFacebookPermissions( final Permission[] permissions )
	{
		// Set up Simple Facebook config
		final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().setAppId( Config.currentConfiguration.FACEBOOK_API_KEY ).setNamespace( "com.dorbevan" ).setPermissions( permissions ).build();

		SimpleFacebook.setConfiguration( configuration );
	}

	/**
	 * Both arguments are stored before the null check. A null user therefore replaces the earlier
	 * user and listener, then returns without calling the listener.
	 */
	public void updateFacebookPublishing( final User user, final OnNewPermissionsListener mOnPermissionListener ) {

		mUser = user;
		this.mOnPermissionListener = mOnPermissionListener;

		if ( mUser == null ){
			return;
		}

		// Publishing is needed if any of the three post flags is set; for example, post_likes
		// alone being true still takes the permission path. A null connected Facebook user would
		// throw here.
		boolean publishInformation = mUser.getConnectedFacebookUser().post_listens || mUser.getConnectedFacebookUser().post_favs || mUser.getConnectedFacebookUser().post_likes;

		if ( publishInformation )
		{
			Timber.d("We have to make sure Facebook has permission for us regardless of what the API says…");
			// Run through SimpleFacebook to see if we have permission
			if ( getSimpleFacebook() == null || !getSimpleFacebook().isLogin() )
			{
				Timber.d("…but we're not logged, starting fb login first…");
				// not logged, start fb login first
				getSimpleFacebook().login( mOnLoginListener );

			} else {

				// we're logged
				Timber.d("…we're logged…");
				// Requesting Publish right now
				extendPublishPermissions();
				Timber.d("…requesting publish…");
				// Inform Tracker about this permission request
				mApp.getTracker().askFacebookPublishPermission();
				// Only the publish permission is requested, while the configuration set just
				// before lists profile, email and publish.
				final Permission[] perms = { Permission.PUBLISH_ACTION };

				mSimpleFacebook.requestNewPermissions( perms, mOnPermissionListener);
				
			}
		} else {
			// nothing to publish, no extra permissions needed
			
			if (mOnPermissionListener != null)
			{
				
				// The listener gets the current token string, or null when there is no access
				// token, plus two empty permission lists.
				mOnPermissionListener.onSuccess( getSimpleFacebook().getAccessToken() != null ? getSimpleFacebook().getAccessToken().getToken() : null, new ArrayList<Permission>(), new ArrayList<Permission>() );
			}
		}

	}

	/**
	 * Fetches the instance the first time, using the activity stored by newInstance, and caches it
	 * in the field. Later calls reuse that cached instance even after the static activity has been
	 * cleared.
	 */
	public SimpleFacebook getSimpleFacebook()
	{
		if ( mSimpleFacebook == null )
		{
			mSimpleFacebook = SimpleFacebook.getInstance( sActivity );
		}
		return mSimpleFacebook;
	}

	/**
	 * Works without a fragment instance: it logs out and cleans the library's shared instance. It
	 * returns true only when an instance existed, and its logout listener only writes a log line.
	 */
	public static boolean resetFacebook()
	{
		if ( SimpleFacebook.getInstance() != null )
		{
			SimpleFacebook.getInstance().logout( new OnLogoutListener()
			{
				@Override
				public void onLogout() {
					Timber.v("facebook logged out");
				}
			} );
			SimpleFacebook.getInstance().clean();
			return true;
		}
		return false;
	}

}
