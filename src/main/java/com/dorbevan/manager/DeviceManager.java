package com.dorbevan.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Reads the display and the screen, TV and acceleration flags once, at construction. Later
 * configuration changes are not reflected in these fields.
 */
public class DeviceManager {
	public Display display;
	public boolean largeScreen = false;
    public boolean googleTV = false;
    public boolean hardwareAcceleration = false;
	
	public DeviceManager(Context context){
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// determine if it is a large screen or not
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Only LARGE and XLARGE count as large. SMALL, NORMAL and UNDEFINED leave the flag false.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			largeScreen = true;
		} 
		
		if (context.getPackageManager().hasSystemFeature("com.google.android.tv")) {
			googleTV = true;
	    }
		
		// This depends on googleTV being set above: acceleration is on from Honeycomb up, except
		// on Google TV devices.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && !googleTV){
			hardwareAcceleration = true;
		}
	}
	
	/**
	 * Returns the Android version of this device formatted as a string.
	 * @return Android version of this device formatted as a string.
	 */
	public String getAndroidVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the manufacturer of this device formatted as a string.
	 * @return Manufacturer of this device formatted as a string.
	 */
	public String getManufacturer(){
		return Build.MANUFACTURER;	
	}
	
	/**
	 * Returns the product of this device formatted as a string.
	 * @return Product of this device formatted as a string.
	 */
	public String getProduct(){
		return Build.PRODUCT;	
	}
	
	/**
	 * Returns the model of this device formatted as a string.
	 * @return Model of this device formatted as a string.
	 */
	public String getModel(){
		return Build.MODEL;	
	}
	
	/**
	 * Returns a nicely formatted string containing the manufacturer, product and model.
	 */
	public String getDeviceInfo(){
		// The format is "MANUFACTURER PRODUCT (MODEL)", with single spaces.
		return getManufacturer() + " " + getProduct() + " (" + getModel() + ")"; 
	}
	
}
