package org.calranor;

import android.app.Activity;
import android.content.Intent;

import com.calranor.rawwar.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.calranor.StoreCommon.UbiIABInventory;
import org.calranor.StoreCommon.UbiIABPurchase;
import org.calranor.StoreCommon.UbiIABSkuDetails;
import org.calranor.StoreGoogle.UbiIABException;
import org.calranor.StoreGoogle.UbiIABHelper;
import org.calranor.StoreGoogle.UbiIABResult;

/**
 * All state is static, so every instance shares one helper, one inventory and one set of
 * listeners. Constructing a new observer resets the availability flag and the consume counter and
 * replaces the helper and listeners.
 */
public class UbiGoogleObserver
{
	
	// Debug tag, for logging
    private static final String TAG = "UbiGoogleObserver"; 
    
	 // The helper object
	private static Activity 				   s_hostActivity = null;
    private static UbiIABHelper 			   s_IABHelper = null;
    private static UbiIABHelper.UbiOnIABSetupFinishedListener 			s_IABSetupFinishedListener = null;
    private static UbiIABHelper.UbiOnIABQueryInventoryFinishedListener  s_IABGotInventoryListener = null;
 	private static UbiIABHelper.UbiOnIABPurchaseFinishedListener 		s_IABPurchaseFinishedListener = null;
 	private static UbiIABHelper.UbiOnIABConsumeFinishedListener 		s_IABConsumeFinishedListener = null;
    
 	private static boolean 					s_BillingServiceAvailable = true;
 	private static boolean 					s_DebugEnable = false;
	private static int 						s_IABConsumingItems = 0;
	private static UbiIABInventory 			s_IABPurchaseInventory = null;
  
	private static List<String>				s_SkusToGetDetails = null;
    
    
    public UbiGoogleObserver(Activity activity, String base64encodedPublicKey)
    {  
    	// Set reference to host activity
		s_hostActivity = activity;	
		
		// Default variables values
		s_BillingServiceAvailable = true;
		// The consume counter starts at zero. The consume listener completes the async operation
		// only when it returns to exactly zero.
		s_IABConsumingItems = 0;
		
		// Init main class and debugging
		s_IABHelper = new UbiIABHelper(s_hostActivity, base64encodedPublicKey);		
		// The debug flag is read only here, so SetDebugEnable must be called before the observer
		// is constructed.
		s_IABHelper.enableDebugLogging(s_DebugEnable);

		
		// Indicates the end of a consuming transaction
		s_IABConsumeFinishedListener = new UbiIABHelper.UbiOnIABConsumeFinishedListener() 
		{
		    public void onConsumeFinished(UbiIABPurchase purchase, UbiIABResult result) 
		    {
		    	UbiDebug.i(TAG, "IAB Consumption finished. Purchase: " + purchase + ", result: " + result);
	
				if (result.isSuccess()) 
				{
					UbiDebug.i(TAG, "IAB Consumption successful.");
				}
				else
				{
					UbiDebug.i(TAG, "IAB Error while consuming: " + result);
				}
				
				// Item is consumed; We need to delete the SKU item, so the inventory stays updated
				if ( s_IABPurchaseInventory != null )
				{
					// The SKU is erased whether consumption succeeded or failed, so the local
					// inventory no longer lists it either way.
					s_IABPurchaseInventory.erasePurchase(purchase.getSku());
				}
				
				// This is decremented for every finished consume, successful or not.
				--s_IABConsumingItems;
				
				if (s_IABConsumingItems == 0) 
				{
					UbiDebug.i(TAG,"IAB Items consumed.");
					// The transaction count is reset only once the last pending consume has
					// finished.
					UbiStore.s_numTransactions = 0;
					UbiStore.onFinishAsyncOperation(true);
				}
				
				UbiDebug.i(TAG, "IAB End consumption flow.");
			}
		};  
		
		// Callback - called when we query the inventory
		s_IABGotInventoryListener = new UbiIABHelper.UbiOnIABQueryInventoryFinishedListener() 
		{
		    public void onQueryInventoryFinished( UbiIABResult result, UbiIABInventory inventory) 
		    {
		    	UbiDebug.i(TAG, "IAB Query inventory finished.");
		    	
		        // An inventory with an empty SKU map counts as a failure. The || short-circuits,
		        // so inventory is not read when the result already failed.
		        if ( result.isFailure() || inventory.mSkuMap.size() == 0 ) 
		        {
		            UbiDebug.i(TAG, "IAB Failed to query inventory: " + result);
		            UbiStore.onFinishAsyncOperation(false); 
		            return;
		        }
	
		        UbiDebug.i(TAG, "IAB Query inventory was successful.");
		        
		        String sku;
		        
		        
		        // If this is the first time, we need to get an initial inventory,
		        // and consume items from GooglePlay
		        if ( s_IABPurchaseInventory == null )
		        {
		        	// save the inventory
			        s_IABPurchaseInventory = inventory;
			
					List<String> skuList = inventory.getAllOwnedSkus();
					
					for (int i = 0; i < skuList.size(); ++i)
					{
						sku = skuList.get(i);
							
						// Owned consumables must be consumed in GooglePlay
						if ( UbiStore.isProductConsumable(sku))
						{
							if ( inventory.hasPurchase(sku) )
							{						
								{
									UbiDebug.i(TAG, "IAB We need to consume the item in GooglePlay: " + sku);
								}
					
								ConsumeItem( inventory.getPurchase(sku) );
							}
						}
					}
					
					// This branch only logs. The async operation is reported finished below in
					// both cases.
					if (s_IABConsumingItems == 0) 
					{
						UbiDebug.i(TAG, "IAB Nothing to consume...");
					}

					// Completion is reported without waiting for the consumptions started above;
					// those report through the consume listener.
					UbiStore.onFinishAsyncOperation(true); 
					UbiDebug.i(TAG, "IAB Initial inventory query finished; enabling main UI.");
		        }	
		        else
		        {
			        // save the updated inventory
			        s_IABPurchaseInventory = inventory;

			        UbiStore.onFinishAsyncOperation(true); 
			        UbiDebug.i(TAG, "IAB Updated inventory query finished.");
		        }
		    }
		};
		

		// Async-module success listener
		s_IABSetupFinishedListener = new UbiIABHelper.UbiOnIABSetupFinishedListener() 
		{
		    public void onIABSetupFinished(UbiIABResult result) 
		    {
		    	UbiDebug.i(TAG, "IAB Google Play IAB Setup finished.");
	
		        // On setup failure only the availability flag is cleared. No inventory query runs
		        // and no async completion is reported here.
		        if ( !result.isSuccess() ) 
		        {
		            // Oh no, there was a problem.
		        	UbiDebug.i(TAG, "IAB Problem setting up in-app billing: " + result);
		        	s_BillingServiceAvailable = false;
		            return;
		        }
		        
		    	UbiDebug.i(TAG, "IAB Setup successful. Querying inventory.");
		        // s_SkusToGetDetails is null unless AddItemToGetDetails was called first. SKUs
		        // added after this query get no price details until the inventory is queried
		        // again.
		        s_IABHelper.queryInventoryAsync(true, s_SkusToGetDetails, s_IABGotInventoryListener);
		    }
		};


		// Called when a purchase flow finishes
		s_IABPurchaseFinishedListener = new UbiIABHelper.UbiOnIABPurchaseFinishedListener() 
		{
		    public void onIABPurchaseFinished(UbiIABResult result, UbiIABPurchase purchase)
		    {
		    	UbiDebug.i(TAG, "IAB Purchase finished: " + result + ", purchase: " + purchase);
	
		        if ( result.isFailure() ) 
		        {
		        	UbiDebug.i(TAG, "IAB Error purchasing: " + result);
		        	UbiStore.onBuyFeatureFailed();
		        	UbiStore.s_numTransactions = 0;
	                UbiStore.onFinishAsyncOperation(false);
		            return;
		        }

		        UbiDebug.i(TAG,"IAB Purchase successful.");
	        	// Success is reported to the store before any consumption has happened.
	        	UbiStore.onBuyFeatureComplete();
	        	
	            // We need to consume the purchase and unlock the product
		        if (UbiStore.isProductConsumable(purchase.getSku())) 
		        {
		        	UbiDebug.i(TAG, "IAB We need to consume the item in GooglePlay...");
		        	ConsumeItem(purchase);
		        }
		        else
		        {
			        // Non-consumables are kept in the inventory so GetIsItemPurchased reports
			        // them. This needs an inventory already stored by an earlier query.
			        s_IABPurchaseInventory.addPurchase(purchase);
		            UbiStore.s_numTransactions = 0;
		        	UbiStore.onFinishAsyncOperation(true);
		        }
		    }
		};  
  
    }
    
    /**
     * The static helper is set to null, so any later purchase, consume or query call on any
     * instance fails until a new observer is constructed.
     */
    public void Dispose()
    {
		UbiDebug.i(TAG,"IAB Destroying helper.");
		if (s_IABHelper != null) 
		{
			s_IABHelper.dispose();
		}
		s_IABHelper = null;
     }

    // ~~~~~~~~~~~ In-App Purchase Operations ~~~~~~~~~~~~~~~~~~
 
    // Set up Google Play Billing: This function must be called once the app is up
    public void ProcessAsyncInitialisation()
    {
    	// Need to check that this is not already set up!
    	if( !s_IABHelper.mSetupDone)
    	{
    		// Start setup. This is asynchronous and s_IABSetupFinishedListener
    		// above will be called upon completion.
    		UbiDebug.i(TAG,"IAB Google Play IAB setup starting...");
    		s_IABHelper.startSetup(s_IABSetupFinishedListener);
    	}
    	else
    	{
    		// Re-query the inventory on the UI thread
     		s_hostActivity.runOnUiThread(new Runnable() 
     	    {
    			// The re-query runs on the UI thread through the host activity.
    			public void run() 
    	        {
    				UbiDebug.i(TAG,"IAB Google Play IAB re-querying inventory...");
    		        s_IABHelper.queryInventoryAsync(true, s_SkusToGetDetails, s_IABGotInventoryListener);
    	        }
    		});
    	}
    }
        

    // Remove the item from inventory, and removes it from GooglePlay. Discards ownership.	
	private void ConsumeItem( UbiIABPurchase purchase)
	{
		// The inventory entry is erased only if consume does not throw. On an exception it is only
		// printed and the purchase stays listed.
		try 
		{
			s_IABHelper.consume(purchase, s_IABConsumeFinishedListener);
			++s_IABConsumingItems;
			s_IABPurchaseInventory.erasePurchase(purchase.getSku()); 
		} 
		catch (UbiIABException e) 
		{
			e.printStackTrace();
		}	
	}
	
	// ~~~~~~~~~~~~~~~~~~~~~  Public Functions ~~~~~~~~~~~~~~~~~~~~~~~~~~~
	
    public static void SetDebugEnable(boolean enableDebug)
    {
    	// This affects only helpers created after the call, since the flag is read in the
    	// constructor.
    	s_DebugEnable = enableDebug;
    }    	
	
    public void OnFinishForConsuming( String orderId )
    {
    	s_IABHelper.OnFinishForConsuming( orderId, s_IABPurchaseFinishedListener );
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    	return 	s_IABHelper.handleActivityResult(requestCode, resultCode, data);
    }
    	
	
	/**
	 * Consumables always report false, even while owned. A null inventory or an unknown SKU also
	 * gives false. Matching is exact and case-sensitive.
	 */
	public boolean GetIsItemPurchased( String sku )
	{
		String skuInventory;
		if ( s_IABPurchaseInventory != null )
		{
			List<String> skuList = s_IABPurchaseInventory.getAllOwnedSkus();
			for (int i = 0; i < skuList.size(); ++i)
			{
				skuInventory = skuList.get(i);
				if ( sku.compareTo(skuInventory) == 0 )
				{
					if ( UbiStore.isProductConsumable(sku) )
					{
						return false;
					}
							
					if ( s_IABPurchaseInventory.hasPurchase(skuList.get(i)) )
					{
						return true;
					}
				}
			}		
		}
		return false;
	}
	
	public 	void AddItemToGetDetails( String skuId )
	{
		if (s_SkusToGetDetails == null)
		{
			// The list is created lazily. Duplicate SKUs are not filtered.
			s_SkusToGetDetails = new ArrayList<String>();
		}
		
		s_SkusToGetDetails.add(skuId);
	}
	
	public 	String GetItemPrice( String sku )
	{
		if ( s_IABPurchaseInventory != null )
		{
			UbiIABSkuDetails skuDetails = s_IABPurchaseInventory.getSkuDetails(sku);
			if ( skuDetails != null )
			{
				return skuDetails.getPrice();
			}
		}
		// This fallback string is returned when there is no inventory yet or no details for the
		// SKU.
		return "No Price";	
	}

    
	public void requestPurchase( String itemID )
	{	
        // kPurchaseRequestCode must match the code checked in onHandleActivityEvent, or the result
        // is never passed to the helper.
        s_IABHelper.launchPurchaseFlow(s_hostActivity, itemID, kPurchaseRequestCode, s_IABPurchaseFinishedListener);
	}
	
	public boolean GetBillingServiceAvailable()
	{
		return s_BillingServiceAvailable;
	}
	
	public UbiIABInventory GetIABInventory()
	{
		return s_IABPurchaseInventory;
	}
	
	// ~~~~~~~~~ Activity events handling ~~~~~~~~~~~~~~~~~~
	private static final int kPurchaseRequestCode = UbiConstants.ACTIVITY_RESULT_REQUESTCODE_STORE;
	
	public boolean onHandleActivityEvent(int event, Activity activity, Intent data, int requestCode, int resultCode)
	{		
		boolean bWasHandled = false;
		
		// Only the result event with kPurchaseRequestCode is forwarded. Every other event or request code
		// returns false.
		switch (event)
		{
			
			// Activity result event
			case GameActivity.ACTIVITY_EVENT_RESULT:
			{
				// Checks that result is for the purchase request
		    	if( requestCode == kPurchaseRequestCode )
		    	{
		    		if (handleActivityResult(requestCode, resultCode, data)) 
		    		{
		    			UbiDebug.i(TAG, "IAB onActivityResult handled by IABUtil.");
		    			bWasHandled = true;
		    		}
		    	}
		    	break;
			}
		}
			
		return bWasHandled;
	}
	
}
