/*
 * Shows the splash layout, in immersive full screen on KitKat and later, then finishes itself
 * after SPLASH_TIME_OUT milliseconds; it launches no other activity.
 */
package org.calranor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calranor.battleofheroes.R;

@SuppressLint("NewApi")
public class SplashScreenActivity extends Activity {

    private static int SPLASH_TIME_OUT = 3000;
	private static final String LOG_TAG = "SplashScreen";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG,"Starting Splash Activity");
        setContentView(R.layout.splash_screen);

        // The immersive sticky flag needs API 19, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View v = this.findViewById(android.R.id.content);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        }

        // The Handler binds to the looper of the thread running onCreate, the UI thread, so finish
        // runs there 3000 ms (3 s) later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG,"Closing Splash Activity");
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
