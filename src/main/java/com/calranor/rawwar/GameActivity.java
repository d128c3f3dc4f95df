/*
 * Hosts a game backed by native code (the two libraries loaded in the static block) inside a
 * GameSurfaceView, and ties it to the Android activity lifecycle. onCreate either starts the game
 * at once or, when expansion files are required and not yet present, leaves gameStarted false so
 * that lifecycle callbacks go to the ExpansionDownloader instead. Once started, each callback is
 * forwarded to Chartboost, FacebookManager, MobileAppTracker, AdColonyManager, the view and the
 * static listeners whose bit flags match the event. Static fields such as m_gameActivity,
 * s_gamePaused and the notification flags expose activity state to other classes, and a text
 * overlay collects network log lines from any thread.
 */
package com.calranor.rawwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.calranor.battleofheroes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calranor.AdColonyManager;
import org.calranor.GameUtils;
import org.calranor.SplashScreenActivity;
import org.calranor.UbiConstants;
import org.calranor.UbiNotification;

/**
 * This class is the entry point of application.
 */
public class GameActivity extends Activity implements ProfileManagerInterface
{
    /**
     * Created in startGame, so it is null until the game starts; every use below is guarded by
     * gameStarted.
     */
    public GameSurfaceView mView;

    /**
     * Set to the current instance in onCreate; static users such as GetPackageVersionName and
     * checkDeviceProfile depend on it being set.
     */
    static public GameActivity    m_gameActivity  = null;
    
    /**
     * The flags are distinct powers of two so one int can hold several: a listener registered with
     * ACTIVITY_EVENT_START | ACTIVITY_EVENT_STOP (1 | 2 = 3) passes (3 & 2) > 0 in onStop but
     * fails (3 & 4) > 0 in onPause.
     */
    static public final int     ACTIVITY_EVENT_START  = 1;
    static public final int     ACTIVITY_EVENT_STOP   = 2;
    static public final int     ACTIVITY_EVENT_PAUSE  = 4;
    static public final int     ACTIVITY_EVENT_RESUME = 8;
    static public final int     ACTIVITY_EVENT_RESULT = 16;
      
    /**
     * p_data, p_arg1 and p_arg2 carry the result intent, request code and result code only for
     * ACTIVITY_EVENT_RESULT; the other events pass null, -1 and -1. The return value matters only
     * for results, where true stops the dispatch loop and skips super.onActivityResult.
     */
    static public interface ActivityEventsListener
    {
        boolean  onHandleActivityEvent(final int p_Event, final Activity p_activity, final Intent p_data, int p_arg1, int p_arg2);
    }
    
    /**
     * Maps each listener to its event mask. A HashMap has no fixed iteration order, so when a
     * result listener returns true, which other listeners were already called is not defined.
     */
    static private HashMap<ActivityEventsListener, Integer> s_ActivityEventsListener = new HashMap<ActivityEventsListener, Integer>();
    
    /**
     * Runs when the class initializes, before any native method such as
     * onChartboostInterstitialShown or getRequestFinishActivity can be called.
     */
    static
    {
        System.loadLibrary("AmazonGamesJni");
        System.loadLibrary("rawwar");
    }
    
    /**
     * The first registration wins: registering a listener that is already present with a different
     * mask is ignored, so changing its mask needs UnregisterEventsListener first.
     */
    static public void RegisterEventsListener(final ActivityEventsListener p_listener, final int p_eventsFlag)
    {
        if (!s_ActivityEventsListener.containsKey(p_listener))
            s_ActivityEventsListener.put(p_listener, p_eventsFlag);
    }
    
    static public void UnregisterEventsListener(final ActivityEventsListener p_listener)
    {
        if (s_ActivityEventsListener.containsKey(p_listener))
            s_ActivityEventsListener.remove(p_listener);
    }
    
    /**
     * True until the game starts or resumes, and set back to true on pause and stop, so it reads
     * false only while a started game is between start or resume and pause or stop.
     */
    static public boolean s_gamePaused = true;
   
    public RelativeLayout mlayout;


    /**
     * Decides whether lifecycle callbacks drive the game or the expansion downloader; set in
     * startGame and cleared in onDestroy.
     */
    private boolean     gameStarted   = false;
    
    /**
     * Static, so the splash screen is launched once per process and not again when the activity is
     * created anew in the same process.
     */
    private static boolean isFirstTimeSplashScreen = true;

    /**
     * Set by onNewIntent from the intent extras and reset by clearGameNotifications.
     */
    public static boolean m_bLaunchedFromLocalNotification = false;
    public static boolean m_bLaunchedFromPushNotification = false;
    
    public static String m_mountedPath = "";
    
    /**
     * Kept so FacebookManager.initFb can receive it later from onStart or startGame, outside
     * onCreate.
     */
    public  static Bundle m_savedInstanceState = null;
    
    /**
     * Only created when UbiConstants.USE_EXPANSION_FILE is true; otherwise it stays null, which
     * the null checks in onStart, onStop and onDestroy rely on.
     */
    public static ExpansionDownloader m_expansionDownloader = null;
    
    private String TAG = "GameActivity";

    /**
     * Assigned in startGame; onResume uses it only when gameStarted is true.
     */
    public MobileAppTracker m_mobileAppTracker = null;
    
    /*
     * //// Native Functions ////
     */
    public static native void onChartboostInterstitialShown();
    
    /**
     * Reports one in-app purchase: a single item with quantity 1 whose unit price and revenue both
     * equal price, wrapped in an "inapp_purchase" event carrying the same revenue and currency.
     * For price 4.99, userID 42 and currency "USD", the tracker gets user ID "42" and an event of
     * revenue 4.99 holding one item of revenue 4.99. The user ID is set before measureEvent is
     * called.
     */
    public static void callHasOffersEvent(String eventRef, float price, int userID, String currency) {
        MATEventItem eventItem = new MATEventItem(eventRef).withQuantity(1).withUnitPrice(price).withRevenue(price);
        List <MATEventItem> eventItems = new ArrayList<MATEventItem>();
        eventItems.add(eventItem);
        MATEvent event = new MATEvent("inapp_purchase").withEventItems(eventItems).withRevenue(price).withCurrencyCode(currency);
        
        MobileAppTracker.getInstance().setUserId(Integer.toString(userID));
        
        //Now send the event to the MobileAppTracker
        MobileAppTracker.getInstance().measureEvent(event);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Remove status bar
        getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        m_savedInstanceState = savedInstanceState;
        
        GameActivity.m_gameActivity = this;
        Globals.m_applicationContext = getApplicationContext();
        // The splash activity is started on top while this activity keeps initializing beneath it;
        // clearing the flag keeps it from showing again in this process.
        if(isFirstTimeSplashScreen)
        {
        	Intent splashIntent = new Intent(this, SplashScreenActivity.class);
            startActivity(splashIntent);
            isFirstTimeSplashScreen = false;
        }

        // The downloader is built first so the branch below can ask it whether the files are
        // already present.
        if(UbiConstants.USE_EXPANSION_FILE)
        	m_expansionDownloader = new ExpansionDownloader(this); 
        
        if (!UbiConstants.USE_EXPANSION_FILE) // DONT NEED THE EXPANSION
        {
        	Log.d( TAG, "Starting game without using expansion");
        	startGame(false);
        }
        else
        {
            // When the files are missing, startGame is not called here, gameStarted stays false
            // and the downloader receives the lifecycle callbacks until startGame runs.
            if(m_expansionDownloader.checkExpansionFiles()) // ALREADY HAVE THE FILE
            {
            	Log.d( TAG, "Starting game using expansion but files already in device");
            	startGame(false);
            }
        }
        
    }
    
    /**
     * Builds the game UI and initializes the SDKs. With afterDownload true the tail also does the
     * onStart work (unpause, Chartboost.onStart, initFb, AdColony init) that onStart skips while
     * gameStarted is false; onCreate passes false because the regular onStart follows it.
     */
    public void startGame(boolean afterDownload)
    {	
    	// Set first so lifecycle callbacks from here on treat the game as running.
    	gameStarted = true;
        mView = new GameSurfaceView(getApplication());
        mView.setFocusableInTouchMode(true);
        mlayout = new RelativeLayout(getApplication());
        mlayout.addView(mView);
        
        // setContentView replaces the whole content, so the network console has to be added
        // afterwards with addContentView to sit over the game view.
        setContentView(mlayout);
        
        // Network logging console
        View networkConsoleLayout = getLayoutInflater().inflate(R.layout.networkconsolelayout, null);    
            
        // The buffer and view are created here, so the network log methods below require startGame
        // to have run first.
        mNetworkText = new StringBuffer();
        mNetworkTextView = networkConsoleLayout.findViewById(R.id.network_log_text_view);
        mNetworkTextView.setBackgroundResource(android.R.color.background_light);
        addContentView(networkConsoleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mNetworkTextView.setMovementMethod(new ScrollingMovementMethod());
        // Starts hidden; the buffer still collects text while hidden.
        setNetworkLogVisible(false);	
        
        // Keep screen on 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //
        // Print device information useful when debugging
        //        
        Log.d(Globals.m_ApplicationName, "--------------------------------------------");
        Log.d(Globals.m_ApplicationName, "Create activity "+Globals.m_ApplicationName);
        Log.d(Globals.m_ApplicationName, "--------------------------------------------");
        Log.d(Globals.m_ApplicationName, "Device infos :");
        
        Log.d(Globals.m_ApplicationName, "    BOARD:         " +Build.BOARD);
        Log.d(Globals.m_ApplicationName, "    BRAND:         " +Build.BRAND);
        Log.d(Globals.m_ApplicationName, "    CPU_ABI:       " +Build.CPU_ABI);
        Log.d(Globals.m_ApplicationName, "    DEVICE:        " +Build.DEVICE);
        Log.d(Globals.m_ApplicationName, "    DISPLAY:       " +Build.DISPLAY);
        Log.d(Globals.m_ApplicationName, "    MANUFACTURER:  " +Build.MANUFACTURER);
        Log.d(Globals.m_ApplicationName, "    MODEL:         " +Build.MODEL);
        Log.d(Globals.m_ApplicationName, "    PRODUCT:       " +Build.PRODUCT);

        Log.d(Globals.m_ApplicationName, "--------------------------------------------");
        
        UbiConstants.DEVICE_NAME = UbiConstants.getDeviceName();
        
        // Initialize MAT
        String advId = getResources().getString(R.string.ho_adv_id);
        String advKey = getResources().getString(R.string.ho_adv_key);
        // The advertiser ID and key come from string resources; the returned tracker is kept for
        // session reporting in onResume.
        m_mobileAppTracker = MobileAppTracker.init(getBaseContext(), advId , advKey);
        
        String cbAppId = "";
        String cbAppSignature = "";

        // Amazon builds use their own Chartboost app ID and signature; every other market provider
        // uses the default pair.
        if (UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_AMAZON) {
            cbAppId = getResources().getString(R.string.cb_appId_amz);
            cbAppSignature = getResources().getString(R.string.cb_appSignature_amz);
        } else {
            cbAppId = getResources().getString(R.string.cb_appId);
            cbAppSignature = getResources().getString(R.string.cb_appSignature);
        }
        
        Chartboost.startWithAppId(this, cbAppId, cbAppSignature);
        // Only interstitial display is forwarded, to native code.
        ChartboostDelegate cbdelegate = new ChartboostDelegate() {
            @Override
            public void didDisplayInterstitial(String location) {
                Log.d("CHARTBOOST DELEGATE", "----------------------> didDisplayInterstitial();");
                onChartboostInterstitialShown();
            }
        };      
        Chartboost.setDelegate(cbdelegate);
        Chartboost.onCreate(this);
        
        if(afterDownload)
        {
            s_gamePaused = false;
            Chartboost.onStart(this);
            FacebookManager.getInstance().initFb(m_savedInstanceState);
            if ( UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_GOOGLE_PLAY )
            {
            	 AdColonyManager.getInstance().Initialize("YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID",
                         "");
            }
        }
    }
    
    protected void onSaveInstanceState( Bundle savedInstanceState )
    {
    	super.onSaveInstanceState( savedInstanceState );
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {    	
    	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	// Facebook always sees the result first, whatever the listeners return.
    	FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    	boolean breakChain = false;
    	
    	if ( s_ActivityEventsListener.size() > 0 )
    	{
    	    // Listeners whose mask lacks ACTIVITY_EVENT_RESULT are skipped; the first listener
    	    // that returns true ends the loop.
    	    for (Map.Entry<ActivityEventsListener, Integer> entry : s_ActivityEventsListener.entrySet())
    	    {
    	        if ( (entry.getValue() & ACTIVITY_EVENT_RESULT) > 0)
    	        {
    	            final ActivityEventsListener listener = entry.getKey();
    	            
    	            breakChain = listener.onHandleActivityEvent(ACTIVITY_EVENT_RESULT, this, data, requestCode, resultCode);
                    
                    if ( breakChain )
                        break;
    	        }
            }
    	}
    	
    	// Runs only if no listener claimed the result.
    	if ( !breakChain )
    		super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    public void onNewIntent (Intent p_intent)
    {
    	super.onNewIntent(p_intent);
    	
    	// Keys are built from the package name, e.g. package com.example.game gives
    	// com.example.game.intent.action.LOCAL_NOTIFICATION.
    	final String  l_keyLocalNotification = (getApplicationContext().getPackageName() + ".intent.action.LOCAL_NOTIFICATION");
    	final String  l_keyPushNotification = (getApplicationContext().getPackageName() + ".intent.action.PUSH_NOTIFICATION");
    	
    	// Both flags are recomputed on every new intent, so an intent without extras clears them;
    	// only the presence of a key counts, not its value, and both can be true at once.
    	m_bLaunchedFromLocalNotification = p_intent.getExtras() != null && p_intent.getExtras().get( l_keyLocalNotification ) != null;
    	m_bLaunchedFromPushNotification = p_intent.getExtras() != null && p_intent.getExtras().get( l_keyPushNotification ) != null;
    	
    	Log.i(TAG, "--onNewIntent-- FromLocalNotification: " + m_bLaunchedFromLocalNotification + " FromPushNotification: " + m_bLaunchedFromPushNotification);
    }
        
    
    @Override
    public void onStart() 
    {
    	Log.i(TAG, " --onStart-- ");
        super.onStart();
        
    	// Before the game starts, only the expansion downloader is told about onStart.
    	if(gameStarted )
    	{    		
        	s_gamePaused = false;
            // Call the Chartboost onStart() method
            Chartboost.onStart(this);
            FacebookManager.getInstance().initFb(m_savedInstanceState);
            
            // Empties UbiNotification.s_shownMessages each time the started game becomes visible.
            UbiNotification.s_shownMessages.clear();            
            if ( UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_GOOGLE_PLAY )
            {
            	 AdColonyManager.getInstance().Initialize("YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID",
                         "");
            }
            if ( s_ActivityEventsListener.size() > 0 )
        	{
        	    for (Map.Entry<ActivityEventsListener, Integer> entry : s_ActivityEventsListener.entrySet())
        	    {
        	        if ( (entry.getValue() & ACTIVITY_EVENT_START) > 0)
        	        {
        	            final ActivityEventsListener listener = entry.getKey();

        	            listener.onHandleActivityEvent(ACTIVITY_EVENT_START, this, null, -1, -1);
        	        }
                }
        	}
    	}
    	else if (m_expansionDownloader != null)
    	{
    		m_expansionDownloader.onStart();
    	}
    }
    
    @Override
    public void onStop() 
    {
    	Log.i(TAG, " --onStop-- ");
        super.onStop();
        
        if (gameStarted)
    	{
            // Marks the game paused before the view and Chartboost are stopped.
            s_gamePaused = true;
            
            Utils.hideProgressIndicator();
            
            mView.onStop();
            // Call the Chartboost onStop() method
            Chartboost.onStop(this);
            
            if ( s_ActivityEventsListener.size() > 0 )
        	{
        	    for (Map.Entry<ActivityEventsListener, Integer> entry : s_ActivityEventsListener.entrySet())
        	    {
        	        if ( (entry.getValue() & ACTIVITY_EVENT_STOP) > 0)
        	        {
        	            final ActivityEventsListener listener = entry.getKey();

        	            listener.onHandleActivityEvent(ACTIVITY_EVENT_STOP, this, null, -1, -1);
        	        }
                }
        	}
    	}
    	else if (m_expansionDownloader != null)
    	{
    		m_expansionDownloader.onStop();
    	}
    }

    @Override
    public void onDestroy() 
    {
    	Log.i(TAG, " --onDestroy-- ");
        super.onDestroy();

        if (gameStarted)
    	{
        	Chartboost.onDestroy(this);
        	
            Log.d( TAG, "Destroying helper.");
            FacebookManager.getInstance().onDestroy();
            
            // Cleared so later lifecycle calls on this instance no longer touch the game objects.
            gameStarted = false;
    	}
    	else if (m_expansionDownloader != null)
    	{
    		m_expansionDownloader.onDestroy();
    	}
        

        // Native code can ask for the process to end; System.exit also resets every static field,
        // including isFirstTimeSplashScreen, so the next launch shows the splash again.
        if (getRequestFinishActivity())
            System.exit(0);
    }

    @Override
    public void onPause() 
    {
    	Log.i(TAG, " --onPause-- ");
        super.onPause();
		
        // Game-specific pausing happens only once started; pausing sounds and GameUtils.onPause
        // below run in every case.
        if (gameStarted)
        {
    		Log.d( TAG, "game pause" );
            s_gamePaused = true;
            
            FacebookManager.getInstance().onPause();
            
            // Call the Chartboost onPause() method
            Chartboost.onPause(this);
            
            // AdColony is paused and resumed only on Google Play builds, matching where it is
            // initialized.
            if ( UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_GOOGLE_PLAY )
            {
            	AdColonyManager.getInstance().onPause();
            }
            
            Log.d( TAG, "  facebook" );

            mView.onPause();
            Log.d( TAG, "  view" );
            
            if ( s_ActivityEventsListener.size() > 0 )
        	{
        	    for (Map.Entry<ActivityEventsListener, Integer> entry : s_ActivityEventsListener.entrySet())
        	    {
        	        if ( (entry.getValue() & ACTIVITY_EVENT_PAUSE) > 0)
        	        {
        	            final ActivityEventsListener listener = entry.getKey();

        	            listener.onHandleActivityEvent(ACTIVITY_EVENT_PAUSE, this, null, -1, -1);
        	        }
                }
        	}
            Log.d( TAG, "  activity listenners" );        
    	}
        
        // Pause all sounds
        SoundManager.getInstance().pauseAllSounds();
        
        GameUtils.getInstance().onPause();
    }

    @Override
    public void onResume() 
    {
    	Log.i(TAG, " --onResume-- ");
        super.onResume();
        
        if ( gameStarted )
    	{
        	s_gamePaused = false;
        	FacebookManager.getInstance().onResume();
        	
            // Call the Chartboost onResume() method
            Chartboost.onResume(this);
            
            // Report the session to MobileAppTracker
            m_mobileAppTracker.setReferralSources(this);
            m_mobileAppTracker.measureSession();
            
            if ( UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_GOOGLE_PLAY )
            {
            	AdColonyManager.getInstance().onResume(this);
            }
            
            mView.onResume();
        	   
            if ( s_ActivityEventsListener.size() > 0 )
        	{
        	    for (Map.Entry<ActivityEventsListener, Integer> entry : s_ActivityEventsListener.entrySet())
        	    {
        	        if ( (entry.getValue() & ACTIVITY_EVENT_RESUME) > 0)
        	        {
        	            final ActivityEventsListener listener = entry.getKey();

        	            listener.onHandleActivityEvent(ACTIVITY_EVENT_RESUME, this, null, -1, -1);
        	        }
                }
        	}
    	}
        
        // Resume all sounds
        SoundManager.getInstance().resumeAllSounds();
        
        GameUtils.getInstance().onResume();
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	Log.i(TAG, " -- onWindowFocusChanged -- focus = " + hasFocus);
    	// Once started, focus changes go to the game view instead of the default handling.
    	if ( gameStarted )
    		mView.onWindowFocusChanged(hasFocus);
    	else
    		super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Back presses are always reported as handled, so the system's default back action never runs;
     * Chartboost gets the press first, and only when it returns false is the native back handler
     * called. Other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean handled = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if ( !Chartboost.onBackPressed() )
    			GameSurfaceView.nativeBackKeyPressed();
    	}
    	else
    		handled = super.onKeyDown(keyCode, event);
    	
    	return handled;
    }
    
    /**
     * Resets both launch flags; onNewIntent sets them again for the next intent.
     */
    public static void clearGameNotifications()
    {
        m_bLaunchedFromLocalNotification = false;
        m_bLaunchedFromPushNotification = false;
    }

    /**
     * Logs the message at error level and shows it with an "Error: " prefix in an alert dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * The OK button has a null listener, so pressing it only dismisses the dialog; as with any
     * dialog, this must be called on the UI thread.
     */
    void alert(String message) 
    {
        AlertDialog.Builder bld = Utils.getAlertDialogBuilder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.i(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * getRequestFinishActivity is read in onDestroy to decide whether to end the process.
     */
    public static native boolean getRequestFinishActivity();
    public static native void setRequestFinishActivity();

    /**************************** Network logging **************************/
    private StringBuffer mNetworkText;
    /**
     * mNetworkText collects text on any thread (StringBuffer methods are synchronized);
     * mNetworkTextView is only touched on the UI thread, except for the visibility read in
     * isNetworkLogVisible.
     */
    private TextView mNetworkTextView;
    
    public void clearNetworkLog()
    {
        // The buffer is changed on the caller's thread. The view is updated through runOnUiThread
        // because views may only be touched on the UI thread.
        mNetworkText.delete(0, mNetworkText.length()); 
        runOnUiThread(new Runnable()
        {
			public void run()
			{
				mNetworkTextView.setText(mNetworkText);
			}
		}); 
    }
    
    /**
     * Appends on the caller's thread; the view is refreshed only while visible, and text added
     * while hidden is not lost because setNetworkLogVisible(true) copies the whole buffer.
     */
    public void addNetworkLog(final String msg)
    {
        mNetworkText.append(msg);
        runOnUiThread(new Runnable()
        {
			public void run()
			{
				// Checked on the UI thread, after any earlier posted setNetworkLogVisible Runnable
				// from the same thread, so it sees the visibility that call set.
				if(mNetworkTextView.getVisibility()==View.VISIBLE)
				{
					mNetworkTextView.setText(mNetworkText);
	                mNetworkTextView.invalidate();
				}
			}
		});        
    }
    
    
    /**
     * INVISIBLE rather than GONE keeps the console's layout space. When shown, the full buffer is
     * copied in and the view is raised above the game view.
     */
    public void setNetworkLogVisible(final boolean bVisible)
    {
    	runOnUiThread(new Runnable()
        {
			public void run()
			{
				mNetworkTextView.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
				if(bVisible)
				{
					mNetworkTextView.setText(mNetworkText);
					mNetworkTextView.bringToFront();
				}
			}
		});    	
    }
    
    /**
     * Reads the view on the caller's thread, so a visibility change requested from another thread
     * is seen only after its posted Runnable has run.
     */
    public boolean isNetworkLogVisible()
    {
    	return mNetworkTextView.getVisibility() == View.VISIBLE;
    }
    
    
    /*
     * //// Device DB ////
     */

    /**
     * Initializes the device profile.
     */
    public void checkDeviceProfile()
    {
    	// Copies the GPU strings from Globals and the build model into HardwareSpecs before the
    	// profile manager initializes, so Globals must already hold the GPU strings when this is
    	// called.
    	HardwareSpecs.GPU_Model = Globals.m_GPU_Model;
    	HardwareSpecs.GPU_Vendor = Globals.m_GPU_Vendor;
    	HardwareSpecs.Device_model = android.os.Build.MODEL;
    	
    	Log.i(TAG, "HardwareSpecs.GPU_Model  " + HardwareSpecs.GPU_Model+ " HardwareSpecs.GPU_Vendor  " + HardwareSpecs.GPU_Vendor + "HardwareSpecs.Device_model  " + HardwareSpecs.Device_model);
    	
    	ProfileManager profileManager = ProfileManager.singleton();
    	// Passes the static instance, which is this activity once onCreate has run.
    	profileManager.initDeviceProfile(m_gameActivity);
    }
    
    /**
     * Assets come from the application context rather than from the activity itself.
     */
    public AssetManager getAssetMgr()
    {
    	return getApplicationContext().getAssets();
    }
    
    /**
     * ProfileManagerInterface callback; a null score is logged as such rather than dereferenced.
     */
    @Override
	/**
	 * Logs the profile score obtained for the device
	 */
	public void SetDeviceData(ProfileScore p_Ps)
	{
    	if (p_Ps != null)
    	{
    		Log.i(TAG, "Device score in Activity type  " + p_Ps.type);
    		Log.i(TAG, "Device score in Activity totalScore " + p_Ps.totalScore);
    		Log.i(TAG, "Device score in Activity gpuScore  " + p_Ps.gpuScore);
    		Log.i(TAG, "Device score in Activity cpuScore " + p_Ps.cpuScore);
    		Log.i(TAG, "Device score in Activity GPUmodel " + p_Ps.GPUmodel);
    		Log.i(TAG, "Device score in Activity GPUModelScore  " + p_Ps.GPUModelScore);
    	}
    	else
    	{
    		Log.i(TAG, "PS is Null");
    	}
	}

    public void showInterstitial()
    {    	
        // Requests an interstitial at the "Default" location; when one displays, the delegate set
        // in startGame notifies native code.
        Chartboost.showInterstitial("Default");
    }
    
    /**
     * Static and based on m_gameActivity, so onCreate must have run; returns "Empty" if the
     * package lookup throws NameNotFoundException.
     */
    static public String GetPackageVersionName()
    {
    	String versionName = "Empty";
		try {
			PackageInfo pkgInfo = m_gameActivity.getPackageManager()
					.getPackageInfo(m_gameActivity.getPackageName(), 0);
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
        
}
