/*
 * Turns a Reason into display text for a recommendation, choosing the wording by the reason's
 * template string. Where reasonObject holds an artist, user, tag list or liked mix, that value
 * becomes a clickable link; the staff picks text always carries a fixed link. Each click is
 * forwarded to the UserActionListener given at construction and is ignored when that listener is
 * null. A null reason, an unmatched template or a JsonParseException all give null. The static
 * getSponsoredReason builds the Reason that CardFactory attaches to sponsored cards.
 */
package com.dorbevan.model.factories;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.FancyDate;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Reason;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.ui.fonts.ClickableSpanLink;
import com.dorbevan.model.deserializers.FancyDateDeserializer;
import com.dorbevan.ui.listeners.UserActionListener;
import com.dorbevan.util.StringFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class ReasonFactory {
	
	/**
	 * These values are compared against Reason.template by the switch in generateSpannableReason;
	 * a template equal to none of them produces no text.
	 */
	public static final String REASON_ARTIST_FOLLOWS = "artist_follows";
	public static final String REASON_STAFF_PICKS = "staff_picks";
	public static final String REASON_TOP_GENRES = "top_genres";
	public static final String REASON_TOP_DJ = "user_top_dj";
	public static final String REASON_LISTEN_LATER = "saved_to_listen_later";
	public static final String REASON_LIKED = "you_liked_this_mix";
	
	public static final String REASON_SPONSORED = "sponsored";
	
	private final UserActionListener mListener;

	private final Gson mGson;
	
	private final DorbevanApp mApp;
	
	public ReasonFactory(Context context, UserActionListener listener) {
		// The cast requires the application object to be a DorbevanApp, or construction throws
		// ClassCastException. Its resources style every link span, and its mix sets controller
		// serves the liked-mix link.
		mApp = (DorbevanApp) context.getApplicationContext();
		mListener = listener;
		
		mGson = new GsonBuilder()
			.registerTypeAdapter(FancyDate.class, new FancyDateDeserializer(context))
			.serializeNulls()
			.create();
	}
	
	public SpannableStringBuilder generateSpannableReason(Reason reason) {
		if (reason == null) {
			return null;
		}
		
		try {
			// A String switch on a null template throws NullPointerException, which the catch
			// below does not handle.
			switch (reason.template) {
			
			case ReasonFactory.REASON_ARTIST_FOLLOWS:
				return processArtistFollowsText(reason.reasonObject);
				
			case ReasonFactory.REASON_TOP_DJ:
				return processTopDJText(reason.reasonObject);
				
			case ReasonFactory.REASON_LISTEN_LATER:
				return processListenLaterText(reason.reasonObject);
				
			case ReasonFactory.REASON_TOP_GENRES:
				return processTopGenresText(reason.reasonObject);
				
			case ReasonFactory.REASON_STAFF_PICKS:
				return processStaffPicksText(reason.reasonObject);
				
			case ReasonFactory.REASON_SPONSORED:
				return processSponsoredText(reason.reasonObject);
	
			case ReasonFactory.REASON_LIKED:
				return processLikedText(reason.reasonObject);
				
			default:
				break;
			}
		} catch (JsonParseException e) {}
		
		// Reached for unmatched templates and when a builder throws JsonParseException, so callers
		// must cope with null.
		return null;
	}
	
	private SpannableStringBuilder processArtistFollowsText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("Because you like ");
		// instanceof is already false for null, so a null or non-Artist object gives "Because you
		// like an artist".
		if (reasonObject != null && (reasonObject instanceof Artist)) {
			
			final Artist artist = (Artist) reasonObject;
			StringFactory.appendLink(ssb, artist.getName(), new ClickableSpanLink(mApp.getResources()) {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onArtistSelected(artist);
					}
				}
			}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ssb.append("an artist");
		}
		return ssb;
	}
	
	private SpannableStringBuilder processTopDJText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("This playlist comes from ");
		if (reasonObject != null && (reasonObject instanceof User)) {
			
			final User user = (User) reasonObject;
			StringFactory.appendLink(ssb, user.login, new ClickableSpanLink(mApp.getResources()) {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onUserSelected(user);
					}
				}
			}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			// The comma is added only after a linked login, giving "...comes from <login>, a DJ we
			// think you'll like"; without a User the text reads "...comes from a DJ we think
			// you'll like".
			ssb.append(", a DJ we think you'll like");
		} else {
			ssb.append("a DJ we think you'll like");
		}
		return ssb;
	}
	
	/**
	 * reasonObject is ignored; the text is fixed and has no link.
	 */
	private SpannableStringBuilder processListenLaterText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("Because you saved this playlist to listen later");
		return ssb;
	}
	
	private SpannableStringBuilder processTopGenresText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("We've created a new station just for you, ");
		if (reasonObject != null && (reasonObject instanceof List)) {
			
			// The cast is unchecked: only the List type is tested, so the elements are taken to be
			// Strings without checking.
			@SuppressWarnings("unchecked")
			final List<String> tagsList = ((List<String>) reasonObject);
			
			if (!tagsList.isEmpty()) {
				ssb.append("including ");
				// A non-empty list returns early and skips the fallback tail; an empty or missing
				// list yields "...just for you, based off some tags we think you'll like".
				return StringFactory.appendLink(ssb, StringFactory.delimitEnglish(tagsList), new ClickableSpanLink(mApp.getResources()) {
					
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							// The listener receives a new ArrayList built from the tags, not the
							// list held by the span.
							mListener.onTagsSelected(new ArrayList<String>(tagsList));
						}
					}
				}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} 
		ssb.append("based off some tags we think you'll like");
		return ssb;
	}
	
	private SpannableStringBuilder processStaffPicksText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("Added to ");
		// reasonObject is ignored; the link always opens the set id "collection:staff-picks".
		return StringFactory.appendLink(ssb, "Staff Picks", new ClickableSpanLink(mApp.getResources()) {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onMixSetSelected("collection:staff-picks");
				}
			}
		}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	private SpannableStringBuilder processSponsoredText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("Sponsored");
		return ssb;
	}
	
	private SpannableStringBuilder processLikedText(Object reasonObject) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("Because you liked ");
		if (reasonObject != null && (reasonObject instanceof Mix)) {
			
			final Mix mix = (Mix) reasonObject;
			return StringFactory.appendLink(ssb, mix.name, new ClickableSpanLink(mApp.getResources()) {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The similar set is created only when the link is clicked, from the liked
						// mix's id and name, and the value it returns is passed to
						// onMixSetSelected.
						mListener.onMixSetSelected(mApp.getMixSetsController().createSimilarSetWithFirstMixUsingId(mix.id, mix.name));
					}
				}
			}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ssb.append("a similar playlist");
		}
		return ssb;
	}
	
	/**
	 * Only template is set, so generateSpannableReason renders this as "Sponsored" and
	 * reasonObject stays unset.
	 */
	public static Reason getSponsoredReason() {
		Reason reason = new Reason();
		reason.template = ReasonFactory.REASON_SPONSORED;
		return reason;
	}

}
