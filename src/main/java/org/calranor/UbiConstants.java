/*
 * Holds build-wide constants: logging and expansion-file switches, activity request codes, and the
 * chosen market. It also reports device name and OS release read from Build.
 */
package org.calranor;

import android.os.Build;

public class UbiConstants {
	
	// Set to false to remove logging
	public final static Boolean _DEBUG = false;
	// Flag to enable download on external storage
	public final static Boolean USE_EXPANSION_FILE = true;
	
	public final static int 
	ACTIVITY_RESULT_REQUESTCODE_LEADERBOARD = 0xEADE,
	ACTIVITY_RESULT_REQUESTCODE_ACHIEVEMENTS = 0xACEE,
	ACTIVITY_RESULT_REQUESTCODE_STORE = 0xED1AB,
	ACTIVITY_RESULT_REQUESTCODE_FACEBOOK = 0xFACE;
	
	public enum MarketProvider
	{
	   MARKET_GOOGLE_PLAY,
	   MARKET_AMAZON	
	}
	
	/**
	 * getMarketName compares against this constant, so with the current value it always returns
	 * "MARKET_GOOGLE_PLAY".
	 */
	public final static MarketProvider MARKET_PROVIDER = MarketProvider.MARKET_GOOGLE_PLAY;
	
	public static String getMarketName()
	{
		if((MARKET_PROVIDER) == MarketProvider.MARKET_GOOGLE_PLAY)
			return "MARKET_GOOGLE_PLAY";
		else if((MARKET_PROVIDER) == MarketProvider.MARKET_AMAZON)
		    return "MARKET_AMAZON";
		
		return "MARKET_UNKNOWN";		
	}
	
	public static String DEVICE_NAME = getDeviceName();
	public final static String DEVICE_VERSION = getDeviceVersion();
    
    private static String getDeviceVersion()
    {
    	return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * If the model already starts with the manufacturer, only the capitalized model is returned.
     * For example, manufacturer "abc" with model "abc 10" gives "Abc 10", while model "Z1" gives
     * "Abc Z1".
     */
    public static String getDeviceName() {
	  String manufacturer = android.os.Build.MANUFACTURER;
	  String model = android.os.Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}


	/**
	 * Returns "" for null or empty input and upper-cases only the first character.
	 */
	private static String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	}
    
}
