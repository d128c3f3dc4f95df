/*
 * Static facade over in-app purchasing that passes most calls to the observer chosen by
 * UbiConstants.MARKET_PROVIDER, one of MARKET_GOOGLE_PLAY and MARKET_AMAZON. Initialise must run
 * first: it creates the singleton, registers it for pause, resume and result activity events, and
 * builds the matching observer, which the other methods dereference without null checks. The
 * native methods are entry points into native code; for example, RequestProductsDetails pushes
 * each SKU's pricing into native code through setProductDetails. Deinitialise disposes the
 * observer, unregisters the listener and clears the static state, after which Initialise can run
 * again.
 */
package org.calranor;

import android.app.Activity;
import android.content.Intent;

import com.calranor.rawwar.GameActivity;

import java.util.Map;

import org.calranor.StoreCommon.UbiIABInventory;
import org.calranor.StoreCommon.UbiIABSkuDetails;

//----------------------------------------------------------------------------------------------
public class UbiStore implements GameActivity.ActivityEventsListener
{
    //#region static members
    
    //###########################################################################################
    // Static members
    //###########################################################################################
    
    // Tag used on log messages.
    private static final String TAG = "UbiStore";
    
    /**
     * Activity taken from GameActivity.m_gameActivity at Initialise and handed to the observer
     * constructors.
     */
    private static Activity s_hostActivity = null;
    
    /**
     * Singleton registered as the activity events listener; null before Initialise and after
     * Deinitialise.
     */
    public  static UbiStore s_storeInstance = null;

    // Google members
    private static UbiGoogleObserver s_GooglePurchaseObserver = null;

    // Amazon members
    private static UbiAmazonObserver s_AmazonPurchaseObserver = null;

    /**
     * Set to 1 by BuyFeature and returned by GetNumTransactionsInProgess.
     */
    public static int s_numTransactions = 0;
    //#region API Functions
    
    //--------------------------------------------------------------------------
    // API Functions
    //--------------------------------------------------------------------------
    public static void Initialise(String strAppLicensePublicKey)
    {
        // Logs the key passed in, which only the MARKET_GOOGLE_PLAY observer receives.
        UbiDebug.i(TAG, "Initialise with public key: " + strAppLicensePublicKey);
        
        // Repeat calls do nothing until Deinitialise resets the singleton.
        if(s_storeInstance == null)
        {
            // Create this store interface
            s_storeInstance = new UbiStore();
            s_hostActivity = GameActivity.m_gameActivity;

            // Register this class with the activity events manager
            // to pass android activity events to this interface.
            GameActivity.RegisterEventsListener(s_storeInstance , GameActivity.ACTIVITY_EVENT_PAUSE | GameActivity.ACTIVITY_EVENT_RESUME | GameActivity.ACTIVITY_EVENT_RESULT);

            // Process market provider initialisation

            switch (UbiConstants.MARKET_PROVIDER)
            {
                // In debug builds, UbiGoogleObserver debug output is switched on before the
                // observer is built.
                case MARKET_GOOGLE_PLAY:
                    
                    if(UbiConstants._DEBUG)
                        UbiGoogleObserver.SetDebugEnable(true);
                    
                    s_GooglePurchaseObserver = new UbiGoogleObserver(s_hostActivity, strAppLicensePublicKey);
                    break;
                    
                case MARKET_AMAZON:
                    
                    // The MARKET_AMAZON observer is built without the license key.
                    s_AmazonPurchaseObserver = new UbiAmazonObserver(s_hostActivity);
                    break;
                    
                // For any other provider the listener is still registered, but no observer exists,
                // so the dispatch methods below fall to their default branches.
                default:
                    break;
            }
            
            UbiDebug.i(TAG, "Initialise FINISH");
        }
    }

    // Runs the market provider's deferred initialisation
    public static void ProcessAsyncInitialisation()
    {
        // Process market provider initialisation
        switch (UbiConstants.MARKET_PROVIDER)
        {
            // Dereferences the observer directly, so calling this before Initialise throws
            // NullPointerException.
            case MARKET_GOOGLE_PLAY:
                s_GooglePurchaseObserver.ProcessAsyncInitialisation();
                break;

            case MARKET_AMAZON:
                s_AmazonPurchaseObserver.ProcessAsyncInitialisation();
                break;

            default:
                break;
        }
    }
    
    public static void Deinitialise()
    {
        // Does nothing if Initialise has not run or teardown already happened.
        if(s_storeInstance != null)
        {
            // Finish the observer manager
            switch (UbiConstants.MARKET_PROVIDER)
            {
                case MARKET_GOOGLE_PLAY:
                    // Only the MARKET_GOOGLE_PLAY observer gets Dispose; the MARKET_AMAZON one is
                    // only dropped.
                    s_GooglePurchaseObserver.Dispose();
                    s_GooglePurchaseObserver = null;
                    break;
                    
                case MARKET_AMAZON:
                    s_AmazonPurchaseObserver = null;
                    break;
                    
                default:
                    break;
            }
            
            // Unregister this class from the activity events manager
            GameActivity.UnregisterEventsListener(s_storeInstance);

            // Clearing the singleton lets a later Initialise build everything afresh.
            s_hostActivity = null;
            s_storeInstance = null;
        }
    }
    
    // Entry point to buy an item, platform specific
    static public void BuyFeature(String itemID)
    {
        UbiDebug.i(TAG, "BuyFeature: " + itemID );

        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                UbiDebug.d(TAG, "BuyFeature USING MARKET_GOOGLE_PLAY");
                // Sets rather than increments the count, so repeated purchases leave it at 1.
                s_numTransactions = 1;
                s_GooglePurchaseObserver.requestPurchase(itemID);
                break;
            }

            case MARKET_AMAZON:
            {
                UbiDebug.d(TAG, "BuyFeature USING MARKET_AMAZON");
                s_numTransactions = 1;
                s_AmazonPurchaseObserver.requestPurchase(itemID);
                break;
            }

            default:
                break;
        }
    }
    
    /**
     * Only MARKET_GOOGLE_PLAY is queried; every other provider returns false.
     */
    static public boolean GetIsItemPurchased(String itemID)
    {
        boolean bIsOwned = false;
        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                bIsOwned = s_GooglePurchaseObserver.GetIsItemPurchased(itemID);
                break;
            }
        }
        return bIsOwned;
    }
    
    /**
     * Queues a product ID so that its details can be fetched later by the observer.
     */
    static public void AddItemToGetDetails(String strProductID)
    {
        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
                s_GooglePurchaseObserver.AddItemToGetDetails(strProductID);
                break;

            case MARKET_AMAZON:
                s_AmazonPurchaseObserver.AddItemToGetDetails(strProductID);
                break;

            default:
                break;
        }
    }
    
    static public String GetItemPrice(String itemID)
    {
        // "No Price" is returned for providers that have no case here.
        String strPrice = "No Price";
        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                strPrice = s_GooglePurchaseObserver.GetItemPrice(itemID);
                break;
            }
            
            case MARKET_AMAZON:
            {
                strPrice = s_AmazonPurchaseObserver.GetItemPrice(itemID);
                break;
            }
        }
        return strPrice;
    }
    
    /**
     * Pulls the current inventory from the observer and forwards each SKU's details into native
     * code.
     */
    public static void RequestProductsDetails()
    {
        UbiIABInventory kIABInventory = null;

        // Get the inventory of the market provider
        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
                kIABInventory = s_GooglePurchaseObserver.GetIABInventory();
                break;
                
            case MARKET_AMAZON:
                kIABInventory = s_AmazonPurchaseObserver.GetIABInventory();
                break;
                
            default:
                break;
        }
        
        // Pass each product's details to the native side
        if(kIABInventory != null && kIABInventory.mSkuMap != null)
        {
            // The map keys are not used; each call takes its SKU from the details object itself.
            for ( Map.Entry<String, UbiIABSkuDetails> entry : kIABInventory.mSkuMap.entrySet() )
            {
                UbiIABSkuDetails kDetails = entry.getValue();
                setProductDetails(kDetails.m_strSKU, kDetails.m_strLocalisedPrice, kDetails.m_strCurrencySymbol, kDetails.m_strCurrencyCode, kDetails.m_fPrice, kDetails.m_fLocalisedPriceValue, kDetails.m_bIsConsumable);
            }
        }
    }
    
    /**
     * Returns 0 until the first BuyFeature call, and 1 after it.
     */
    public static int GetNumTransactionsInProgess()
    {
        return s_numTransactions;
    }
    
    /**
     * Forwards the item to the observer's OnFinishForConsuming; other providers do nothing.
     */
    public static void OnFinishForConsuming(String itemID)
    {
        // Process APIs specific
        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
                s_GooglePurchaseObserver.OnFinishForConsuming(itemID);
                break;

            case MARKET_AMAZON:
                s_AmazonPurchaseObserver.OnFinishForConsuming(itemID);
                break;

            default:
                break;
        }
    }
    //#endregion

    //#region native methods

    //--------------------------------------------------------------------------
    // NATIVE METHODS
    //--------------------------------------------------------------------------
    
    public static native boolean    isProductConsumable(String productID);
    
    /**
     * Hands the purchase data and its signature to native code for server verification.
     */
    public static native void       verifyPurchaseWithServer(String consumableData, String signatureData);

    /**
     * Sends one product's localised price text, currency symbol and code, two float prices and the
     * consumable flag to native code.
     */
    public static native void       setProductDetails(String productId, String priceValue, String priceCurrencySymbol, String priceCurrencyCode, float pricePlainFloat, float priceValueFloat, boolean bIsConsumable);

    /**
     * Purchase outcome callbacks into native code, one for each result.
     */
    public static native void       onBuyFeatureComplete();
    public static native void       onBuyFeatureFailed();
    public static native void       onBuyFeatureCanceled();
    public static native void       onBuyFeatureRefundComplete();
    public static native void       onBuyFeatureReceiptValidated( String itemID, String logicalItemID, String transactionID );

    /**
     * Reports whether an asynchronous store operation finished successfully.
     */
    public static native void       onFinishAsyncOperation(boolean bFinishSuccess);
    /**
     * Passes a pending transaction's IDs, signature and purchase info to native code.
     */
    public static native void       onAddPendingTransaction(String itemID, String logicalItemID, String strSignature, String strPurchaseInfo);

    
    //#endregion
    
    //#region Interface ActivityEventsListener
    
    //--------------------------------------------------------------------------
    // Interface ActivityEventsListener
    //--------------------------------------------------------------------------
    @Override
    public boolean onHandleActivityEvent( int iEventId,  Activity activity, Intent intentData, int iRequestCode,  int iResultCode )
    {
        // Returns the selected observer's answer to GameActivity, or false for providers without
        // an observer.
        boolean bReturnVal = false;

        // Process APIs specific
        switch (UbiConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
                bReturnVal = s_GooglePurchaseObserver.onHandleActivityEvent(iEventId, activity, intentData, iRequestCode, iResultCode);
                break;

            case MARKET_AMAZON:
                bReturnVal = s_AmazonPurchaseObserver.onHandleActivityEvent(iEventId, activity, intentData, iRequestCode, iResultCode);
                break;
                
            default:
                break;
        }
        return bReturnVal;
    }
    
    //#endregion
}
