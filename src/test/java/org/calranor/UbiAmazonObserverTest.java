/*
 * Checks the Amazon in-app store path through a UbiAmazonObserver bound to the launched game. Each
 * test asks for price details or a purchase, then reads the outcome from engine calls such as
 * UbiStore.onFinishAsyncOperation, or from the observer's price lookup. The "coins" product is
 * registered before the observer is built. A purchase is paid only when UbiStoreTest.pay marks it
 * first.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.calranor.rawwar.GameActivityTest;

import engine.Engine;
import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store on Amazon, through UbiAmazonObserver (MARKET_PROVIDER is Google Play). */
@RunWith(RobolectricTestRunner.class)
public class UbiAmazonObserverTest
{
    private UbiAmazonObserver m_observer;

    @Before
    public void setUp() throws Exception
    {
        // The product must be registered before the observer is constructed and the game is
        // launched.
        PurchasingService.addProduct("coins", "CONSUMABLE", "$1.99", "Coins", "A bag of \"gold\" coins");
        m_observer = new UbiAmazonObserver(GameActivityTest.launchGame());
        // This reset drops calls made during construction, so each count below covers only the
        // test's own steps.
        Engine.reset();
    }

    @Test
    public void productDataGivesPrices() throws Exception
    {
        m_observer.AddItemToGetDetails("coins");
        m_observer.AddItemToGetDetails("unknown");
        m_observer.ProcessAsyncInitialisation();
        Host.settle();

        assertEquals("$1.99", m_observer.GetItemPrice("coins"));
        assertEquals("No Price", m_observer.GetItemPrice("unknown"));
        // An unknown sku in the request does not fail the request: the operation still reports
        // true exactly once, and that sku's price falls back to "No Price".
        assertEquals(1, Engine.heardCalls("UbiStore.onFinishAsyncOperation(true)").size());
    }

    @Test
    public void anUnpaidPurchaseFails() throws Exception
    {
        // No payment was arranged, so the purchase fails. This gives one failure call and one
        // false finish.
        m_observer.requestPurchase("coins");
        Host.settle();

        assertEquals(1, Engine.heardCalls("UbiStore.onBuyFeatureFailed()").size());
        assertEquals(1, Engine.heardCalls("UbiStore.onFinishAsyncOperation(false)").size());
    }

    @Test
    public void aPaidReceiptWaitsForTheServerThenIsFulfilled() throws Exception
    {
        Engine.setProductConsumable("coins");
        UbiStoreTest.pay(PurchasingService.class, "coins");

        m_observer.requestPurchase("coins");
        Host.settle();
        String receiptId = UbiStoreTest.pendingOrderId("coins");
        // A paid receipt is only pending at this point: nothing completes until the game confirms
        // it.
        assertTrue(Engine.heardCalls("UbiStore.onBuyFeatureComplete").isEmpty());

        // The confirmation works synchronously here: the completion calls and the FULFILLED record
        // can be checked with no settle.
        m_observer.OnFinishForConsuming(receiptId);
        assertEquals(1, Engine.heardCalls("UbiStore.onBuyFeatureComplete()").size());
        assertEquals(1, Engine.heardCalls("UbiStore.onFinishAsyncOperation(true)").size());
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.s_fulfilments.get(receiptId));
    }
}
