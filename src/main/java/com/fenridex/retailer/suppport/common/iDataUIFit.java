/*
 * Reads device identifiers from Build and, on one device, overrides the activity's display
 * density.
 */
package com.fenridex.retailer.suppport.common;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

public class iDataUIFit {

	
    public static void iDataUIFitAction(Activity activity){
    	DisplayMetrics dm = activity.getResources().getDisplayMetrics();

    	// Only an exact Build.DEVICE match changes anything; density and scaledDensity are then
    	// set to 2.0 in the metrics object taken from the activity's resources.
    	if (getDeviceName().equals("95W Series")){
    		dm.density = 2.0f;
            dm.scaledDensity = 2.0f;
    	
    	}
   	
    }

    
    
	public static String getDeviceName() {
	
		return Build.DEVICE;
	}
	 
	  /**
	   * 获取手机品牌
	   */
	  public static String getPhoneBrand() {
	    return Build.BRAND;
	  }
	 
	  /**
	   * 获取手机型号
	   */
	  public static String getPhoneModel() {
	    return Build.MODEL;
	  }	
	  
	  
}
