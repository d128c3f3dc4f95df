/*
 * Receives the Amazon in-app purchasing callbacks and passes their results to the game's store
 * layer. Product data fills the inventory with per-SKU details, and purchase and update receipts
 * go to the IAB manager. Finished purchases reach UbiStore through one purchase-finished listener.
 * Most state lives in static fields, so building a new observer replaces the manager, inventory
 * and listener that every instance uses. The expected order is: construct, queue SKUs with
 * AddItemToGetDetails, call ProcessAsyncInitialisation, then on each resume fetch user data and
 * purchase updates. Two flags track the outstanding product-data and purchase-update requests, and
 * whichever response finds the other request no longer pending calls
 * UbiStore.onFinishAsyncOperation(true).
 */
package org.calranor;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.calranor.rawwar.GameActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.calranor.StoreAmazon.UbiAmazonIABManager;
import org.calranor.StoreCommon.UbiIABInventory;
import org.calranor.StoreCommon.UbiIABPurchase;
import org.calranor.StoreCommon.UbiIABSkuDetails;
import org.calranor.StoreGoogle.UbiIABHelper;
import org.calranor.StoreGoogle.UbiIABResult;

public class UbiAmazonObserver implements PurchasingListener {
	
	private static final String TAG = "UbiAmazonObserver";
	private static final String OFFSET = "offset";

    /**
     * Stays null until the first AddItemToGetDetails call; while it is null,
     * ProcessAsyncInitialisation sends no product request. onProductDataResponse walks this set
     * rather than the response map.
     */
    private static Set<String> s_SkusToGetDetails = null;
    /**
     * Raised before each getPurchaseUpdates request and cleared in onPurchaseUpdatesResponse; it
     * is raised again there while more pages remain, so completion waits for the last page.
     */
    private static boolean s_isAskingForItemsUpdate = false;
    /**
     * Raised only when ProcessAsyncInitialisation actually requests product data, and cleared in
     * onProductDataResponse.
     */
    private static boolean s_isAskingForSkuDetails = false;
	
	private static UbiAmazonIABManager s_AmazonIABManager = null;
	
	private static UbiIABInventory s_IABPurchaseInventory = null;
	/**
	 * Reset to 0 by the constructor and decremented once for each finished consumable purchase.
	 * Completion is reported only when a decrement lands exactly on 0. For example, starting at 2,
	 * the first consumable leaves 1 and nothing is reported; the second leaves 0 and
	 * onFinishAsyncOperation(true) runs.
	 */
	public static int s_IABConsumingItems = 0;
	private static UbiIABHelper.UbiOnIABPurchaseFinishedListener s_IABPurchaseFinishedListener = null;
	/**
	 * Keyed by the receipt's receiptId. An entry is added by VerifyPurchaseWithOurServer and
	 * removed by OnFinishForConsuming once the success has been reported.
	 */
	private static HashMap<String, UbiIABPurchase> s_purchasesWaitingVerification = new HashMap<String, UbiIABPurchase>();
    
    private Activity mActivity = null;
    /**
     * Maps each purchase request id string to itself and is read only to log the id when a
     * purchase fails or has an invalid SKU.
     */
    public Map<String, String> m_requestIds;
    private String m_currentUser;  
    
    /**
     * Must run before any PurchasingService callback arrives, because the callbacks dereference
     * the static manager, inventory and listener created here.
     */
    public UbiAmazonObserver(Activity activity) {
 	  mActivity = activity;
 	  s_AmazonIABManager = new UbiAmazonIABManager(mActivity);
 	  s_AmazonIABManager.activate();
 	  
 	  s_IABConsumingItems = 0;
 	  
      m_requestIds = new HashMap<String,String>();
      
      // Initialize inventory holder
      s_IABPurchaseInventory = new UbiIABInventory();
      
      // Initialize purchase finished listener
      s_IABPurchaseFinishedListener = new UbiIABHelper.UbiOnIABPurchaseFinishedListener() {

    	    // Callback for when a purchase is finished
    	    public void onIABPurchaseFinished(UbiIABResult result, UbiIABPurchase purchase) {
    		// Every purchase outcome funnels into this callback. Failures unlock the UI at once,
    		// and successes either consume the item or keep it in the inventory before finishing
    		// the async operation.
    		UbiDebug.i(TAG, "IAB Purchase finished: " + result + ", purchase: " + purchase);

                    if (result.isFailure()) {
                        UbiDebug.i(TAG, "IAB Error purchasing: " + result);
                        
                        
                        // On failure the transaction count is zeroed and the async operation ends
                        // with false, without touching inventory or the consuming counter.
                        UbiStore.onBuyFeatureFailed();
                        
                        // At this point, the UI can be unlocked.
                        UbiStore.s_numTransactions = 0;
                        UbiStore.onFinishAsyncOperation(false);
                                                
                        return;
                    }
                    
                   UbiDebug.i(TAG, "IAB Purchase successful.");
                    
                    UbiStore.onBuyFeatureComplete();
                    
                    // The failure branches of onPurchaseResponse pass a null purchase, and so does
                    // OnFinishForConsuming for an order id it does not know. On a success with a
                    // null purchase, only onBuyFeatureComplete runs.
                    if(purchase != null)
                    {
                    	if(UbiStore.isProductConsumable(purchase.getSku()))
                    	{
                    		// Consume the item                    		
                    		UbiDebug.i(TAG, "IAB We need to consume the item in Amazon Store...");
                    		// Consumables go back to the store through the manager and are also
                    		// dropped from the local inventory, so they can be bought again.
                    		s_AmazonIABManager.ConsumeItem(purchase.getAmazonReceipt(), purchase.getAmazonUserData());

                    		// Remove item from inventory
                    		if(s_IABPurchaseInventory != null)
                    		{
                    			s_IABPurchaseInventory.erasePurchase(purchase.getSku());
                    		}
                    		
                    		s_IABConsumingItems--;
                    		
                    		if(s_IABConsumingItems == 0)
                    		{
                    			UbiDebug.i(TAG, "IAB Items consumed.");
                    			
                    			UbiStore.s_numTransactions = 0;
                    			UbiStore.onFinishAsyncOperation(true);
                    		}
                    	}
                    	else
                    	{
                    	    // Non-consumables stay in the inventory, and the operation finishes at
                    	    // once without involving the consuming counter.
                    	    s_IABPurchaseInventory.addPurchase(purchase);
                    	    
                    	    UbiStore.s_numTransactions = 0;
                    	    UbiStore.onFinishAsyncOperation(true);
                    	}
                    }
                    
        		
    	    }
    	};
     
    	      
      // Register for the purchasing callbacks
      PurchasingService.registerListener(mActivity, this);
    }
	
    /**
     * If no SKUs were queued, no request is sent and the flag stays false, so nothing reports
     * completion from this path. Any exception is printed and swallowed.
     */
    public void ProcessAsyncInitialisation()
    {
    	try {
			UbiDebug.i(TAG, "IAB Amazon Market setup starting...");

			UbiDebug.i(TAG, "s_SkusToGetDetails: " + s_SkusToGetDetails);
			if(s_SkusToGetDetails != null)
			{
				s_isAskingForSkuDetails = true;
				
				PurchasingService.getProductData(s_SkusToGetDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    String getCurrentUser()
    {
    	return m_currentUser;
    }
 
    /**
     * The returned request id is recorded only so that a later failure callback can log which
     * request failed.
     */
    public void requestPurchase(String productSKU)
    {
    	RequestId requestId = PurchasingService.purchase(productSKU);
        UbiDebug.d(TAG, "USING AMAZON API [requestId=" + requestId + "]" );
        
        m_requestIds.put(requestId.toString(),requestId.toString());
    }
    
    void setCurrentUser(String currentUser)
    {
    	m_currentUser = currentUser;
    }
    
    /**
     * Call this before ProcessAsyncInitialisation, because only SKUs already in the set are
     * requested. A repeated SKU collapses into a single entry.
     */
    public void AddItemToGetDetails(String sku)
    {
    	if(s_SkusToGetDetails == null)
    	{
    		s_SkusToGetDetails = new HashSet<String>();
    	}
    	
    	s_SkusToGetDetails.add(sku);
    }
    
    /**
     * Returns "No Price" until onProductDataResponse has stored details for the SKU, or if the SKU
     * was unavailable.
     */
    public String GetItemPrice(String sku)
    {
    	if(s_IABPurchaseInventory != null)
    	{
    		UbiIABSkuDetails skuDetails = s_IABPurchaseInventory.getSkuDetails(sku);
    		
    		if(skuDetails != null)
    		{
    			return skuDetails.getPrice();
    		}
    	}
    	
    	return "No Price";
    }
    
    public UbiIABInventory GetIABInventory()
    {
    	return s_IABPurchaseInventory;
    }
    
    /**
     * Parses the receipt's string form as JSON to read receiptId and sku. A receipt whose id is
     * already pending is ignored, so the same receipt arriving twice adds only one pending
     * transaction. A receipt without these fields throws JSONException and is silently dropped.
     */
    public static void VerifyPurchaseWithOurServer(Receipt i_receipt, UserData i_userData)
    {
    	String purchaseData = i_receipt.toString(); 
		
		UbiDebug.i(TAG, "Amazon Purchase SUCCESSFUL receipt: " + purchaseData);

		try
		{
			JSONObject json = new JSONObject(purchaseData);
		    String orderID = json.getString("receiptId"); 
		    String sku = json.getString("sku");
		    
		    UbiDebug.i(TAG, "orderID: " + orderID);
		    
		    if(!s_purchasesWaitingVerification.containsKey(orderID))
		    {
		    	// New purchase to verify
		    	UbiIABPurchase purchaseItem = new UbiIABPurchase(purchaseData, "");
		    	purchaseItem.setAmazonPurchaseData(i_receipt, i_userData);
		    	s_purchasesWaitingVerification.put(orderID, purchaseItem);
		    	// UbiStore is told about the new pending transaction with the receipt text and the
		    	// user id; the stored purchase waits here until OnFinishForConsuming is called
		    	// with the same order id.
		    	UbiStore.onAddPendingTransaction(orderID, sku, purchaseData, i_userData.getUserId());
            }
		}
    	catch (JSONException e) {
    	    // Malformed receipt, ignore it
    	}
    }
    
    /**
     * Reports the pending purchase as a success through the shared listener, which consumes it or
     * keeps it in inventory, then forgets it. The entry is removed only after the listener
     * returns.
     */
    public void OnFinishForConsuming(String sOrderID)
    {
    	UbiIABPurchase purchaseItem = s_purchasesWaitingVerification.get(sOrderID);
    	
    	UbiIABResult result = new UbiIABResult(UbiIABHelper.BILLING_RESPONSE_RESULT_OK, "Success");
        if (s_IABPurchaseFinishedListener != null) {
            s_IABPurchaseFinishedListener.onIABPurchaseFinished(result, purchaseItem);
        }
        s_purchasesWaitingVerification.remove(sOrderID);
    }
    
    /**
     * Only the pause and resume events are handled. The method always returns false.
     */
    public boolean onHandleActivityEvent(int i_EventID, final Activity i_activity, final Intent i_data, final int i_requestCode, final int i_result)
    {
    	// Pause only deactivates the manager. Resume reactivates it and sends two requests: user
    	// data, whose answer arrives in onUserDataResponse, and purchase updates, whose answer
    	// arrives in onPurchaseUpdatesResponse.
    	switch (i_EventID) 
		{
			case GameActivity.ACTIVITY_EVENT_PAUSE:
				s_AmazonIABManager.deactivate();
				break;
			case GameActivity.ACTIVITY_EVENT_RESUME:
				//ACTIVATE IAB listeners
				s_AmazonIABManager.activate();
				
		        // Get the current user's data, send it to onUserDataResponse
		        PurchasingService.getUserData();
		       
			    // Get the updates since last request, send it to onPurchaseUpdatesResponse
				s_isAskingForItemsUpdate = true;
			    // The items-update flag is raised before this request, so a product-data response
			    // arriving meanwhile does not report completion early.
			    PurchasingService.getPurchaseUpdates(false); 
			     break;
				
			default:
				break;
		}
		
		return false;
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData(Set)}.
     * When we receive a successful ProductDataResponse, the details of each requested sku
     * are stored in the inventory.
     * @param {@link ProductDataResponse} productDataResponse the result from the getProductData API.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) 
    {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        UbiDebug.d(TAG, "onProductDataResponse: RequestStatus ("+status+")");
        
        switch (status) {
            case SUCCESSFUL:
            	 UbiDebug.d(TAG, "onProductDataResponse: successful.  " +
                         "The item data map in this response includes the valid SKUs");
                 
                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                UbiDebug.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                for (final String s : unavailableSkus) {
                	UbiDebug.d(TAG, "-    unavailableSku: "+ s);
                }
                
                // Only SKUs that were asked for are examined. One missing from the response's
                // product map has no details and is skipped, so GetItemPrice keeps returning "No
                // Price" for it.
                Iterator<String> it = s_SkusToGetDetails.iterator();
                
                while (it.hasNext()) 
                {
                	final String currentSku = it.next();
                	
                	Product prod = productDataResponse.getProductData().get(currentSku);
                	if (prod == null) {
                		// Unavailable sku, no details to store
                		continue;
                	}
                	final String price = prod.getPrice();
                	final String title = prod.getTitle();
                	final ProductType type = prod.getProductType();
                	final String description = prod.getDescription();
                	final String productID = prod.getSku();
                	
                	// Convert the expected JSON to a UbiIABSkuDetails
                	final String skuDetailsJSON = String.format("{\"title:\":%s,\"price\":%s,\"type\":%s,\"description\":%s,\"productId\":%s}", JSONObject.quote(title), JSONObject.quote(price), JSONObject.quote(type.name()), JSONObject.quote(description), JSONObject.quote(productID));
                	
    				// Each value in the string built above is escaped and wrapped in quotes by
    				// JSONObject.quote, so a title containing a quote, such as He said "hi",
    				// becomes "He said \"hi\"" and the text still parses.
    				UbiDebug.i(TAG, "IAB skuDetailsJSON: " + skuDetailsJSON);
    				
    				// A detail string that fails to parse is logged and skipped, and the loop
    				// moves on to the next SKU.
    				try {
    					final UbiIABSkuDetails skuDetails = new UbiIABSkuDetails(skuDetailsJSON);
    					s_IABPurchaseInventory.addSkuDetails(skuDetails);
    				} catch (JSONException e) {
    					UbiDebug.i(TAG, "IAB Error JSON exception creating UbiIABSkuDetails: " + e);
    				} 
                }
                
                
                break;
            // The failed statuses are only logged; the completion check below still runs for them.
            case FAILED:
            	UbiDebug.d(TAG, "onProductDataResponse: failed, should retry request");            	
                break;
            case NOT_SUPPORTED:
            	UbiDebug.d(TAG, "onProductDataResponse: failed, should retry request");            	
            	break;
               
        }
        
        
        UbiDebug.d(TAG, "s_isAskingForSkuDetails = " + s_isAskingForSkuDetails + " | s_isAskingForItemsUpdate = " + s_isAskingForItemsUpdate);
        
        // The flag is cleared whatever the status. Completion is reported here only if no
        // purchase-update request is outstanding; otherwise onPurchaseUpdatesResponse reports it.
        if(s_isAskingForSkuDetails)
        {
        	s_isAskingForSkuDetails = false;
        	
        	if(!s_isAskingForItemsUpdate)
        	{
        		UbiStore.onFinishAsyncOperation(true);
        	}
        }

    }
    
    /**
     * This is the callback for {@link PurchasingService#purchase(String)}.
     * <ul><li>SUCCESSFUL - the receipt is handed to the IAB manager</li>
     * <li>FAILED / NOT_SUPPORTED - the purchase listener is notified of the failure</li>
     * <li>INVALID_SKU - the purchase listener is notified of the failure</li>
     * <li>ALREADY_PURCHASED - the purchase listener is notified of the failure</li></ul>
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

        final String purchaseRequestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        UbiDebug.d(TAG, "onPurchaseResponse: requestId (" + purchaseRequestId + 
                ") userId (" + userId + 
                ") purchaseRequestStatus (" + status + ")");
        
        switch (status) {
            // On success the listener is not called here. The receipt goes to the manager together
            // with the user data, after the user id and marketplace are recorded.
            case SUCCESSFUL:
            		final Receipt receipt = purchaseResponse.getReceipt();
                    
                    s_AmazonIABManager.setAmazonUserId(purchaseResponse.getUserData().getUserId(), purchaseResponse.getUserData().getMarketplace());
                    UbiDebug.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                    s_AmazonIABManager.handleReceipt(receipt, purchaseResponse.getUserData());
                break;
            // Both statuses report an error result to the listener, which unlocks the UI, and then
            // tell the manager which SKU failed.
            case FAILED:
            case NOT_SUPPORTED:
                /*
                 * The processing of the purchase failed; or the given item is not available from the user's
                 * selected marketplace or it is available but this user is not eligible for it.
                 */
                UbiDebug.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                
                UbiDebug.i(TAG, "Amazon Purchase FAILED");
                UbiDebug.i(TAG, "Failed purchase for request" + m_requestIds.get( purchaseResponse.getRequestId().toString() ));
                
                UbiIABResult result = new UbiIABResult(UbiIABHelper.BILLING_RESPONSE_RESULT_ERROR, "IAB returned null purchaseData or dataSignature");
				if (s_IABPurchaseFinishedListener != null) 
				{
                    s_IABPurchaseFinishedListener.onIABPurchaseFinished(result, null);
                }
				
	            s_AmazonIABManager.purchaseFailed(purchaseResponse.getReceipt().getSku());
                break;
            case INVALID_SKU:
                /*
                 * On selecting buy for an invalid SKU, the operation
                 * is terminated. This scenario should be unlikely
                 * as the SKU came from Amazon's servers down below.
                 */
                UbiDebug.d(TAG, "onPurchaseResponse: invalid SKU!  " +
                		"onProductDataResponse should have disabled buy button already.");

                UbiDebug.i(TAG, "Amazon Purchase INVALID_SKU");
                UbiDebug.i(TAG, "Invalid Sku for request " + m_requestIds.get( purchaseResponse.getRequestId().toString() ));
                
                // The result code here is a bare number rather than one of the UbiIABHelper
                // constants used in the other branches.
                UbiIABResult invalidSkuResult = new UbiIABResult(4, "IAB returned null purchaseData or dataSignature");
				if (s_IABPurchaseFinishedListener != null) 
				{
                    s_IABPurchaseFinishedListener.onIABPurchaseFinished(invalidSkuResult, null);
                }
				
                break;
            case ALREADY_PURCHASED:
                /*
                 * The item has already been purchased.
                 */
                UbiDebug.d(TAG, "onPurchaseResponse: already purchased, " +
                		"should never get here for a consumable.");
                
                UbiDebug.i(TAG, "Amazon Purchase ALREADY_ENTITLED");
                
                // An already-owned item is reported with the user-canceled code rather than the
                // error code.
                UbiIABResult alreadyPurchasedResult = new UbiIABResult(UbiIABHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, "IAB returned null purchaseData or dataSignature");
				if (s_IABPurchaseFinishedListener != null) 
				{
                    s_IABPurchaseFinishedListener.onIABPurchaseFinished(alreadyPurchasedResult, null);
                }
				
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getPurchaseUpdates(boolean)}. Each receipt
     * in the response is handed to the IAB manager, and further updates are requested while there are more.
     * @param {@link PurchaseUpdatesResponse} purchaseUpdatesResponse the result from the getPurchaseUpdatesrequest.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
    	
    	// Cleared first and raised again below only when another page is requested. For example, a
    	// two-page history leaves the flag true after page one and false after page two.
    	s_isAskingForItemsUpdate = false;
    	
        UbiDebug.d(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + purchaseUpdatesResponse.getRequestStatus()
                + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");
        
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
                
        switch (status) {
            case SUCCESSFUL:
                s_AmazonIABManager.setAmazonUserId(purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());
                // Every receipt on the page goes to the manager with the page's user data.
                for(final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                	s_AmazonIABManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
                }
                if(purchaseUpdatesResponse.hasMore()) {
                	// There are more items to come. 
                	// We must make a request for them.
                	s_isAskingForItemsUpdate = true;
                	PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                UbiDebug.d(TAG, "onPurchaseUpdatesResponse: failed, " +
                        "should retry request");
                break;
        }
        
        // Completion is reported only when neither request is outstanding. A failed update request
        // also clears the flag, so it can finish the operation as well.
        if(s_isAskingForItemsUpdate == false && s_isAskingForSkuDetails == false)
    	{
    		UbiStore.onFinishAsyncOperation(true);
    	}
    }

    /**
     * This is the callback for {@link PurchasingService#getUserData()}. 
     * @param {@link UserDataResponse} response
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        UbiDebug.d(TAG, "onUserDataResponse: requestId (" 
                            + response.getRequestId() 
                            + ") userIdRequestStatus: " 
                            + response.getRequestStatus()
                            + ")");
        
        switch (status) {
        case SUCCESSFUL:
        	UbiDebug.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                    + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
        	// Success records the user id and marketplace; failure passes null for both.
        	s_AmazonIABManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
            break;
        case FAILED:
        case NOT_SUPPORTED:
            UbiDebug.d(TAG, "onUserDataResponse failed, status code is " + status);
            s_AmazonIABManager.setAmazonUserId(null, null);
            break;
        }
    }
 
}
