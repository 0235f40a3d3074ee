/*
 * Maps category keys to drawables for the navigation drawer and for list content through one
 * shared instance built on the application context. getInstance creates that instance on the first
 * call and ignores the context on later calls. Each lookup method tests the key against fixed
 * strings in order and returns the drawable for the first match. mContext comes from the parent
 * IconFactory.
 */
package com.dorbevan.ui.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dorbevan.R;

public class IconFactory extends com.dorbevan.commons.IconFactory
{
	
	/**
	 * Created once by getInstance and kept in this static field from then on.
	 */
	private static IconFactory sInstance;
	
	protected IconFactory(Context $context)
	{
		super( $context );
	}
	
	/**
	 * The first caller's context decides the instance; only its application context is stored, so
	 * an activity passed in is not kept.
	 */
	public static IconFactory getInstance(Context $context)
	{
		if(sInstance == null) {
			sInstance = new IconFactory($context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Returns null for a null key and the x drawable for an unknown key. "profile" and "dj" share
	 * the profile icon, and "shutdown" gets the same x drawable as the fallback. For example,
	 * "recommended" returns drawer_recd.
	 */
	public Drawable getDrawerIconFor( String category ){

		if ( category == null )
		{
			return null;
		}

		// Keys are matched case-sensitively with equals, so "Home" falls through to the fallback
		// drawable.
		if ( category.equals( "home" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_home );
		}

		if ( category.equals( "explore" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_explore );
		}

		if ( category.equals( "feed" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_feed );
		}
		
		if ( category.equals( "liked" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_liked );
		}

		if ( category.equals( "recommended" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_recd );
		}

		if ( category.equals( "profile" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_profile );
		}

		if ( category.equals( "dj" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_profile );
		}

		if ( category.equals( "listened" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_history );
		}

		if ( category.equals( "favorite" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_favorites );
		}

		if ( category.equals( "collection" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_collections );
		}
		
		if ( category.equals( "sleep_timer" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_sleeptimer );
		}

		if ( category.equals( "settings" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_settings );
		}
		if ( category.equals( "logout" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.drawer_logout );
		}
		if ( category.equals( "shutdown" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.x );
		}
		
		return ContextCompat.getDrawable( mContext, R.drawable.x );

	}
	
	/**
	 * Returns null for a null key and the collection drawable for any unmatched key. "tags" and
	 * "keyword" share the tag icon, and "similar" gets the same drawable as the fallback.
	 */
	public Drawable getIconFor( String category )
	{

		if ( category == null )
		{
			return null;
		}

		if ( category.equals( "liked" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.liked );
		}

		if ( category.equals( "tags" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.tag );
		}
		if ( category.equals( "artist" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.artist );
		}
		if ( category.equals( "keyword" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.tag );
		}

		if ( category.equals( "listened" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.history );
		}
		// This is a prefix match, unlike the other checks, so any key starting with social_feed,
		// such as "social_feed_friends", gets the feed icon. It runs before the exact "feed"
		// check, which returns the same drawable.
		if ( category.startsWith( "social_feed" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.feed );
		}
		if ( category.equals( "recommended" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.recommended );
		}
		if ( category.equals( "feed" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.feed );
		}
		if ( category.equals( "similar" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.collection );
		}
		if ( category.equals( "dj" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.published );
		}
		if ( category.equals( "all" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.popular );
		}
		if ( category.equals( "find_friends" ) )
		{
			return ContextCompat.getDrawable( mContext, R.drawable.friend );
		}

		return ContextCompat.getDrawable( mContext, R.drawable.collection );
	}

	

	
}
