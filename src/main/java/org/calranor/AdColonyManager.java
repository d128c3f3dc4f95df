/*
 * A lazily created singleton that configures AdColony with the game's ids and passes the
 * activity's pause and resume on to it.
 */
package org.calranor;

import android.app.Activity;

import com.calranor.rawwar.GameActivity;
import com.jirbo.adcolony.AdColony;

/**
 * AdColony video ads, set up for Google Play only.
 */
public class AdColonyManager
{
	private static AdColonyManager s_instance = null;

	public static AdColonyManager getInstance()
	{
		if (s_instance == null)
			s_instance = new AdColonyManager();
		return s_instance;
	}

	public void Initialize(String appId, String zoneId, String clientOptions)
	{
		// Initialize takes the app id first, but configure takes the client options first, so the
		// arguments are reordered here.
		AdColony.configure(GameActivity.m_gameActivity, clientOptions, appId, zoneId);
	}

	public void onPause()
	{
		AdColony.pause();
	}

	public void onResume(Activity activity)
	{
		AdColony.resume(activity);
	}
}
