/*
 * Bridges the Millennial native ad SDK's callbacks to an AdMarvel adapter listener. When the SDK
 * reports a load, onLoaded has updateNativeAd copy the ad's title, body, images, call-to-action
 * and metadata into the AdMarvelNativeAd given at construction. It then hands that object to the
 * listener, or reports failure code 205 if copying failed. Load failures and clicks go to the same
 * listener, and the other callbacks only log. Both fields are fixed at construction, and every
 * callback checks the listener for null before using it.
 */
package com.admarvel.android.admarvelmillennialadapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.ads.nativeads.AdMarvelNativeCta;
import com.admarvel.android.ads.nativeads.AdMarvelNativeImage;
import com.admarvel.android.ads.nativeads.AdMarvelNativeMetadata;
import com.admarvel.android.util.Logging;
import com.millennialmedia.NativeAd;

import java.util.HashMap;
import java.util.Map;

public class MillennialNativeAdapter implements NativeAd.NativeListener {

	/**
	 * Receives click, success and failure reports; may be null, in which case callbacks only log.
	 */
	final AdMarvelAdapterListener  adapterListener;
	
	/**
	 * The AdMarvel ad object that updateNativeAd fills and onLoaded passes to the listener.
	 */
	final AdMarvelNativeAd nativeAd;
	
	public MillennialNativeAdapter(final AdMarvelAdapterListener adapterListener, final AdMarvelNativeAd nativeAd) {
		this.adapterListener = adapterListener;
		this.nativeAd = nativeAd;
	}
	
	/**
	 * Only logs; nothing is forwarded to the listener.
	 */
	public void onAdLeftApplication(NativeAd nativeAd) {
		StringBuilder builder = new StringBuilder();
		builder.append("Millennial SDK Adapter - onAdLeftApplication  ");
		Logging.log(builder.toString());
		
	}

	public void onClicked(NativeAd nativeAd, NativeAd.ComponentName componentName, int resId) {
        // The empty string is what onClickAd receives; params is reused afterwards only to hold
        // the log text.
        String params = "";
        if (adapterListener != null) {
            adapterListener.onClickAd(params);
            params = "Millennial SDK : onClicked";
        } else {
            params = "Millennial SDK : onClicked .. No listener Found";
        }
        Logging.log(params);
		
	}

	public void onExpired(NativeAd nativeAd) {
		StringBuilder builder = new StringBuilder();
		builder.append("Millennial SDK Adapter - onExpired  ");
		Logging.log(builder.toString());
	}

	/**
	 * Reports the fixed code 205 and the reason AdMarvelUtils gives for it, whatever the SDK's
	 * status; the status appears only in the log.
	 */
	public void onLoadFailed(NativeAd nativeAd, NativeAd.NativeErrorStatus nativeErorStatus) {
		if (adapterListener != null) {
			 adapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
			StringBuilder builder = new StringBuilder();
			builder.append("Millennial SDK Adapter - onLoadFailed - ");
			builder.append(nativeErorStatus.toString());
			Logging.log(builder.toString());
		}else{
			StringBuilder builder = new StringBuilder();
			builder.append("Millennial SDK Adapter - onLoadFailed...no listener found  ");
			builder.append(nativeErorStatus.toString());
			Logging.log(builder.toString());
		}
		
	}

	/**
	 * The copy step runs first, whether or not a listener exists. Only with a listener does the
	 * outcome reach AdMarvel: success sends the filled ad, and failure sends code 205.
	 */
	public void onLoaded(NativeAd nativeAd) {
		boolean isContentLoaded = false;
		isContentLoaded = updateNativeAd(nativeAd);
		if (isContentLoaded && adapterListener != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("Millennial SDK Adapter - onLoaded  ");
			Logging.log(builder.toString());
			adapterListener.onReceiveNativeAd(this.nativeAd);
		}else if (!isContentLoaded && adapterListener != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("Millennial SDK Adapter - onLoaded - ad loading failed ");
			Logging.log(builder.toString());
			adapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
		}else{
			StringBuilder builder = new StringBuilder();
			builder.append("Millennial SDK Adapter - onLoaded ...no listener found ");
			Logging.log(builder.toString());
		}
		
	}
	
	/**
	 * Returns false if the SDK ad is not ready or any step throws, and true otherwise.
	 */
	private boolean updateNativeAd(NativeAd inNativeAd) {
		try {
			if (!inNativeAd.isReady()) {
				return false;
			}
			// Keys used here: displayName, fullMessage, campaignImage, icon, cta and, when
			// present, metadatas.
			Map<String, Object> assets = new HashMap<String, Object>();
			if (nativeAd != null && inNativeAd != null) {
				Map<String , AdMarvelNativeMetadata> metadatacollection = new HashMap<String, AdMarvelNativeMetadata>();
				boolean isMetadataFound = false;
				if (inNativeAd.getTitle() != null) {
					assets.put("displayName", inNativeAd.getTitle().getText().toString());
				}
				if (inNativeAd.getBody() != null) {
					assets.put("fullMessage", inNativeAd.getBody().getText().toString());
				}
				if (inNativeAd.getMainImage() != null) {
					AdMarvelNativeImage  adMarvelMainImage = new AdMarvelNativeImage ();
					// Assumes the image drawable is a BitmapDrawable; any other drawable throws,
					// which is caught below and makes the method return false.
					Bitmap mainImageBitmap = ((BitmapDrawable)inNativeAd.getMainImage().getDrawable()).getBitmap();
					adMarvelMainImage.setBitmap(mainImageBitmap);
					// The main image is stored as a one-element array, while the icon below is a
					// single image.
					AdMarvelNativeImage [] arrImage = new AdMarvelNativeImage [1];
					arrImage[0] = adMarvelMainImage;
					assets.put("campaignImage", arrImage);
				}
				if (inNativeAd.getIconImage() != null) {
					AdMarvelNativeImage  adMarvelIcon = new AdMarvelNativeImage ();
					Bitmap iconImageBitmap = ((BitmapDrawable)inNativeAd.getIconImage().getDrawable()).getBitmap();
					adMarvelIcon.setBitmap(iconImageBitmap);
					assets.put("icon", adMarvelIcon);
				}

				// Both the button and its URL must exist; if either is missing, no cta asset is
				// added.
				if (inNativeAd.getCallToActionButton() != null && inNativeAd.getCallToActionUrl() != null) {
					// These inner try blocks mean a failure here drops only this asset. A failure
					// in title, body or images aborts the whole copy.
					try {
						AdMarvelNativeCta adMarvelCTA = new AdMarvelNativeCta();
						adMarvelCTA.setTitle(inNativeAd.getCallToActionButton().getText().toString());
						adMarvelCTA.setClickUrl(inNativeAd.getCallToActionUrl());
						assets.put("cta", adMarvelCTA);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if(inNativeAd.getDisclaimer() != null){
					try {
						AdMarvelNativeMetadata availabilityMetaData = new AdMarvelNativeMetadata();
						availabilityMetaData.setType("string");
						availabilityMetaData.setValue(inNativeAd.getDisclaimer().getText().toString());
						metadatacollection.put("availabilityString", availabilityMetaData);
						isMetadataFound = true;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(inNativeAd.getRating() != null){
					try {
						AdMarvelNativeMetadata mmRatingMetaData = new AdMarvelNativeMetadata();
						mmRatingMetaData.setType("string");
						mmRatingMetaData.setValue(inNativeAd.getRating().getText().toString());
						metadatacollection.put("mmRating", mmRatingMetaData);
						isMetadataFound = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The metadatas entry is added only when a disclaimer or rating was stored, so an
				// empty map is never sent.
				if(isMetadataFound){
					assets.put("metadatas", metadatacollection);
				}
				// Pushes every collected asset to the AdMarvel ad in one call.
				nativeAd.updateNativeAdFromAdapter(assets);
			}

			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}
	

}
