/*
 * Binds to the Play Store's billing service, then reads the inventory, starts purchases and
 * consumes them. startSetup must report success before launchPurchaseFlow or consume will run,
 * because both check mSetupDone. A purchase goes through launchPurchaseFlow, then
 * handleActivityResult with the purchase screen's result, which parks a paid purchase in
 * mPendingPurchases, then OnFinishForConsuming once the server has answered. The slow service
 * calls run on new threads and return through mMainHandler.
 */
package org.calranor.StoreGoogle;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.calranor.UbiDebug;
import org.calranor.UbiStore;
import org.calranor.StoreCommon.UbiIABInventory;
import org.calranor.StoreCommon.UbiIABPurchase;
import org.calranor.StoreCommon.UbiIABSkuDetails;

/**
 * In-app billing through Google Play's billing service, version 3. A finished purchase goes to
 * the engine as a pending transaction for the game's server to check; OnFinishForConsuming then
 * reports it to the purchase listener. Listeners are called on the main thread.
 */
public class UbiIABHelper
{
	private static final String TAG = "UbiIABHelper";
	/**
	 * Passed with every service call. isBillingSupported must accept it for setup to succeed.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Response codes of the Play billing service. Only OK counts as success in this class, and the
	 * others are also used for failures found locally.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface UbiOnIABSetupFinishedListener
	{
		void onIABSetupFinished(UbiIABResult result);
	}

	public interface UbiOnIABQueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(UbiIABResult result, UbiIABInventory inventory);
	}

	public interface UbiOnIABPurchaseFinishedListener
	{
		void onIABPurchaseFinished(UbiIABResult result, UbiIABPurchase purchase);
	}

	public interface UbiOnIABConsumeFinishedListener
	{
		void onConsumeFinished(UbiIABPurchase purchase, UbiIABResult result);
	}

	/**
	 * True only after isBillingSupported returned OK. dispose sets it back to false.
	 */
	public boolean mSetupDone = false;

	private final Context mContext;
	private boolean mDebugLog = false;
	/**
	 * Null until the service connects, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * Bound to the main looper so that results computed on worker threads reach listeners on the
	 * main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * handleActivityResult matches incoming results against this code. It keeps the last value
	 * passed to launchPurchaseFlow.
	 */
	private int mPurchaseRequestCode = 0;
	/**
	 * Set only when a purchase intent is about to start. While it is null, handleActivityResult
	 * ignores every result.
	 */
	private UbiOnIABPurchaseFinishedListener mPurchaseListener = null;
	/** Purchases waiting for the game's server, by order id. */
	private final HashMap<String, UbiIABPurchase> mPendingPurchases = new HashMap<String, UbiIABPurchase>();

	public UbiIABHelper(Context context, String base64PublicKey)
	{
		// The application context is kept for binding, so the helper does not hold on to the
		// activity that created it.
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog)
			UbiDebug.d(TAG, msg);
	}

	public void startSetup(final UbiOnIABSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// The connection callback runs on the main thread, so the setup listener is called
				// there too.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					// A failed remote call counts as ERROR, so setup reports failure instead of
					// throwing.
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIABSetupFinished(new UbiIABResult(response, mSetupDone ? "Setup successful." : "Billing not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package restricts the bind to the Play Store's own billing service.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			// When the bind is refused, the listener hears BILLING_UNAVAILABLE before startSetup
			// returns, and dispose will not try to unbind.
			mServiceConn = null;
			listener.onIABSetupFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		mSetupDone = false;
		// A second dispose finds mServiceConn null and skips the unbind.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Owned purchases, and with querySkuDetails the details of the owned and the more SKUs, read on
	 * a background thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final UbiOnIABQueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final UbiIABInventory inventory = new UbiIABInventory();
				UbiIABResult result = new UbiIABResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The data and signature lists are parallel, so entry i of one belongs to
					// entry i of the other.
					for (int i = 0; i < data.size(); i++)
						inventory.addPurchase(new UbiIABPurchase(data.get(i), signatures.get(i)));
					if (querySkuDetails)
					{
						ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
						// Owned SKUs come first, then moreSkus. A SKU present in both is requested
						// twice, and its details end up stored once under its SKU.
						if (moreSkus != null)
							skus.addAll(moreSkus);
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", skus);
						Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
						for (String json : details.getStringArrayList("DETAILS_LIST"))
							inventory.addSkuDetails(new UbiIABSkuDetails(json));
					}
				}
				catch (Exception e)
				{
					// Any failure, including bad JSON, ends the query. The listener still gets the
					// inventory as filled so far, together with an ERROR result.
					UbiDebug.e(TAG, "Inventory query failed: " + e.getMessage(), e);
					result = new UbiIABResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory.");
				}
				final UbiIABResult finalResult = result;
				// The listener is called exactly once per query, on the main thread, whether the
				// query succeeded or failed.
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, UbiOnIABPurchaseFinishedListener listener)
	{
		if (!mSetupDone)
		{
			// The listener is called at once with a null purchase, and no purchase screen opens.
			listener.onIABPurchaseFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
			return;
		}
		try
		{
			// The last argument is the developer payload, which is left empty here.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIABPurchaseFinished(new UbiIABResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are stored before the screen starts, so
			// handleActivityResult can recognise its result.
			mPurchaseRequestCode = requestCode;
			mPurchaseListener = listener;
			// The purchase screen's result comes back to the activity, which must pass it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			listener.onIABPurchaseFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send the purchase intent."), null);
		}
	}

	/**
	 * The purchase screen's result. A paid purchase goes to the engine as a pending transaction;
	 * anything else is reported to the purchase listener at once.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false lets the caller offer the result elsewhere.
		if (requestCode != mPurchaseRequestCode || mPurchaseListener == null)
			return false;
		// With no data the response is ERROR. With data but no RESPONSE_CODE extra it defaults to
		// OK, so the result code alone decides.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try
			{
				UbiIABPurchase purchase = new UbiIABPurchase(purchaseData, signature);
				// A purchase whose JSON cannot be parsed never reaches this map, and the listener
				// hears ERROR in its place.
				mPendingPurchases.put(purchase.getOrderId(), purchase);
				// No listener call here, because the purchase is reported only after the server
				// answers through OnFinishForConsuming.
				UbiStore.onAddPendingTransaction(purchase.getOrderId(), purchase.getSku(), signature, purchaseData);
			}
			catch (Exception e)
			{
				mPurchaseListener.onIABPurchaseFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
			mPurchaseListener.onIABPurchaseFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		else
			mPurchaseListener.onIABPurchaseFinished(new UbiIABResult(response, "Purchase failed."), null);
		return true;
	}

	/**
	 * The game's server accepted the order: the purchase is reported finished.
	 */
	public void OnFinishForConsuming(String orderId, UbiOnIABPurchaseFinishedListener listener)
	{
		// Removing the entry means a second call for the same order id reports an unknown order.
		UbiIABPurchase purchase = mPendingPurchases.remove(orderId);
		if (purchase == null)
			listener.onIABPurchaseFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown order " + orderId), null);
		else
			listener.onIABPurchaseFinished(new UbiIABResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/**
	 * Consumes on a background thread; the listener hears the result on the main thread.
	 */
	public void consume(final UbiIABPurchase purchase, final UbiOnIABConsumeFinishedListener listener) throws UbiIABException
	{
		// Both checks throw before any thread starts, so on failure the listener is never called.
		if (!mSetupDone)
			throw new UbiIABException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
		// A purchase built from an Amazon receipt has no purchaseToken field, so its token is the
		// empty string and it is rejected here.
		if (purchase.getToken().isEmpty())
			throw new UbiIABException(BILLING_RESPONSE_RESULT_ERROR, "No purchase token for " + purchase.getSku());
		new Thread(new Runnable()
		{
			public void run()
			{
				int response;
				try
				{
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				}
				catch (RemoteException e)
				{
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				// Any response other than OK, including one from a failed remote call, produces an
				// error message for this SKU.
				final UbiIABResult result = new UbiIABResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
