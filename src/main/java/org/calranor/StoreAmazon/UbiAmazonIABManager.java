package org.calranor.StoreAmazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.HashSet;
import java.util.Set;

import org.calranor.UbiAmazonObserver;
import org.calranor.UbiDebug;
import org.calranor.UbiStore;

/**
 * Takes the Amazon receipts the observer receives: each paid, unfulfilled one goes to the game's
 * server for checking, and a checked consumable is fulfilled with Amazon.
 */
public class UbiAmazonIABManager
{
	private static final String TAG = "UbiAmazonIABManager";

	private boolean mActive = false;
	private String mUserId = null;
	private String mMarketplace = null;
	/** Consumable receipts handed to the server and not yet fulfilled. */
	private final Set<String> mConsumingReceipts = new HashSet<String>();

	public UbiAmazonIABManager(Activity activity)
	{
	}

	public void activate()
	{
		mActive = true;
	}

	/**
	 * While inactive, receipts are left for the purchase updates requested when the game resumes.
	 */
	public void deactivate()
	{
		mActive = false;
	}

	public void setAmazonUserId(String userId, String marketplace)
	{
		mUserId = userId;
		mMarketplace = marketplace;
	}

	public void handleReceipt(Receipt receipt, UserData userData)
	{
		UbiDebug.i(TAG, "handleReceipt " + receipt + " active: " + mActive + " user: " + mUserId + " (" + mMarketplace + ")");
		if (!mActive)
			return;
		// Counted once per receipt, however often Amazon delivers it, so the observer's count of
		// consumptions in flight comes back to zero.
		if (UbiStore.isProductConsumable(receipt.getSku()) && mConsumingReceipts.add(receipt.getReceiptId()))
			UbiAmazonObserver.s_IABConsumingItems++;
		UbiAmazonObserver.VerifyPurchaseWithOurServer(receipt, userData);
	}

	public void ConsumeItem(Receipt receipt, UserData userData)
	{
		UbiDebug.i(TAG, "Fulfilling " + receipt.getSku() + " for " + userData.getUserId());
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		mConsumingReceipts.remove(receipt.getReceiptId());
	}

	public void purchaseFailed(String sku)
	{
		UbiDebug.i(TAG, "Purchase failed: " + sku);
	}
}
