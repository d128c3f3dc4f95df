/*
 * Sets up the cross-promotion news and info-badge components once, against the game's current
 * activity, and forwards show, hide and query calls to CrossPromotionWrapper and WebNews.
 * mHostActivity doubles as the initialized flag: InitializeMagnet runs only while it is null, and
 * Deinitialize clears it so the next call sets everything up again.
 */
package org.calranor;

import android.app.Activity;
import android.content.Intent;

import com.calranor.crosspromotion.CrossPromotionWrapper;
import com.calranor.crosspromotion.WebNews;
import com.calranor.rawwar.GameActivity;

public class MagnetManager implements GameActivity.ActivityEventsListener {
	
    private static final String TAG = "MagnetManager";

    private static Activity mHostActivity = null;

    public static void InitializeMagnet(String newsUrl,String urgentUrl,String strInfoBadge) {
    	UbiDebug.i(TAG, "Initializing Magnet");
    	// Later calls do nothing until Deinitialize clears the activity.
    	if(mHostActivity == null)
    	{
	    	// The activity is stored first, so an exception further on still leaves it set and
	    	// setup is not retried until Deinitialize.
	    	try {
	    	    /*Initialize the CrossPromotion */
	    		mHostActivity = GameActivity.m_gameActivity;
	    		
	    	    CrossPromotionWrapper crossPromotion = CrossPromotionWrapper.getInstance();
	    	    
	    	    /* Set the current activity before attach to web window */
	    	    CrossPromotionWrapper.setCurrentActivity(mHostActivity);

	    	    // init comes after setCurrentActivity and before the URL and interval settings
	    	    // below.
	    	    crossPromotion.init();

	    	    /*Set the URLs*/
	    	    CrossPromotionWrapper.setURL(newsUrl, urgentUrl, urgentUrl, strInfoBadge, strInfoBadge);
	    	    
	    	    /* Set the update interval */
	    	    CrossPromotionWrapper.setUpdateTimeInterval(360000L, 600000L, 3600000L);

	    	    /* enable the components that have a URL */
	    	    CrossPromotionWrapper.startComponents(!urgentUrl.equals(""), !newsUrl.equals(""), !strInfoBadge.equals(""));

                CrossPromotionWrapper.setInfoBadgeParameters(3, 0, 0, 0 ,0);
                
    	    } catch (Exception e) { 
    	    	UbiDebug.i(TAG, "Albet Initializing Magnet failed");
    	    	e.printStackTrace(); 
    	    }
    	}
    }

	public void Deinitialize() {
		mHostActivity = null;
	}

    public static void ShowWebNewsDialog() {  	
        CrossPromotionWrapper.showWebNewsDialog();
    }
    
    public void ShowUrgentNewsDialog() {  	
        CrossPromotionWrapper.showUrgentNewsDialog();
    }
    
    public void ShowInfoBadge() {
        CrossPromotionWrapper.showInfoBadge();
    }
    
    public void HideInfoBadge() {
        CrossPromotionWrapper.hideInfoBadge();
    }
    
    public boolean IsNewsAvailable() {
        return WebNews.getInstance().isNewsAvailable();
    }
    
    public boolean HasNewWebNews() {
        return WebNews.getInstance().hasNewWebNews();
    }

	@Override
	public boolean onHandleActivityEvent(int eventType, Activity activity, Intent data, int requestCode, int resultCode) {
		return false;
	}
}
