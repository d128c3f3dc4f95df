/*
 * Checks the Google Play store path through the static UbiStore calls. setUp registers four
 * products and initialises the store, then clears the heard calls, so each test sees only its own
 * engine traffic. A purchase ends paid only when pay is called first. A paid purchase stays
 * pending until OnFinishForConsuming receives its order id. pay and pendingOrderId are also used
 * by the store test for the Amazon path.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.calranor.rawwar.GameActivityTest;

import engine.Engine;
import engine.Host;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store on Google Play, as the engine drives it through UbiStore. */
@RunWith(RobolectricTestRunner.class)
public class UbiStoreTest
{
    /** A test's own call: the next purchase screen of this product ends paid. */
    static void pay(Class<?> store, String sku) throws Exception
    {
        // payNextPurchase is a private static method looked up on the store class passed in, so
        // one helper works for both store classes.
        Method pay = store.getDeclaredMethod("payNextPurchase", String.class);
        pay.setAccessible(true);
        pay.invoke(null, sku);
    }

    /** The order id of the last pending transaction handed to the engine. */
    static String pendingOrderId(String sku)
    {
        List<String> pending = Engine.heardCalls("UbiStore.onAddPendingTransaction(");
        assertFalse("no pending transaction", pending.isEmpty());
        String call = pending.get(pending.size() - 1);
        assertTrue(call, call.contains(", " + sku + ", "));
        // The order id is the text between the first '(' and the first ','. For example,
        // "...onAddPendingTransaction(ORD1, gems, ...)" gives "ORD1". The helper only works if
        // order ids contain no comma.
        return call.substring(call.indexOf('(') + 1, call.indexOf(','));
    }

    @Before
    public void setUp() throws Exception
    {
        Engine.reset();
        Host.installPlayStoreBilling();
        // Amounts are in micros: 990000 is 0.99 and 1299000000 is 1299.0.
        InAppBillingService.addProduct("gems", "$0.99", 990000, "USD");
        InAppBillingService.addProduct("castle", "$1,299.00", 1299000000, "USD");
        InAppBillingService.addProduct("potion", "2,49€", 2490000, "EUR");
        InAppBillingService.addProduct("banner", "¥1,200", 1200000000, "JPY");
        GameActivityTest.launchGame();
        UbiStore.Initialise("public-key");
        UbiStore.AddItemToGetDetails("gems");
        UbiStore.AddItemToGetDetails("castle");
        UbiStore.AddItemToGetDetails("potion");
        UbiStore.AddItemToGetDetails("banner");
        UbiStore.ProcessAsyncInitialisation();
        // Initialisation has to finish before any test runs, and the reset that follows hides its
        // calls.
        assertTrue(Host.waitFor("UbiStore.onFinishAsyncOperation(true)", 5000));
        Engine.reset();
    }

    @After
    public void tearDown()
    {
        // UbiStore is static, so it is deinitialised after each test to keep state from leaking
        // into the next one.
        UbiStore.Deinitialise();
    }

    @Test
    public void setUpQueriesTheInventoryAndPricesReachTheEngine()
    {
        UbiStore.RequestProductsDetails();

        // The currency symbol is taken from the formatted price, for example "$" from "$0.99".
        assertEquals(List.of("engine <- UbiStore.setProductDetails(gems, $0.99, $, USD, 0.99, 0.99, false)"), Engine.heardCalls("UbiStore.setProductDetails(gems"));
        // A separator before three digits groups thousands; the other one is the decimal point.
        assertEquals(List.of("engine <- UbiStore.setProductDetails(castle, $1,299.00, $, USD, 1299.0, 1299.0, false)"), Engine.heardCalls("UbiStore.setProductDetails(castle"));
        // In "2,49€" the comma comes before two digits, so it is the decimal point: 2.49.
        assertEquals(List.of("engine <- UbiStore.setProductDetails(potion, 2,49€, €, EUR, 2.49, 2.49, false)"), Engine.heardCalls("UbiStore.setProductDetails(potion"));
        // In "¥1,200" the comma comes before three digits, so it groups thousands: 1200.0.
        assertEquals(List.of("engine <- UbiStore.setProductDetails(banner, ¥1,200, ¥, JPY, 1200.0, 1200.0, false)"), Engine.heardCalls("UbiStore.setProductDetails(banner"));
        assertEquals("$1,299.00", UbiStore.GetItemPrice("castle"));
        assertEquals("No Price", UbiStore.GetItemPrice("unknown"));
    }

    @Test
    public void aCancelledPurchaseIsReportedFailed() throws Exception
    {
        // Without pay, the purchase screen ends cancelled. This gives one failure call, one false
        // finish, no pending transaction and nothing in progress.
        UbiStore.BuyFeature("castle");
        Host.settle();

        assertEquals(1, Engine.heardCalls("UbiStore.onBuyFeatureFailed()").size());
        assertEquals(1, Engine.heardCalls("UbiStore.onFinishAsyncOperation(false)").size());
        assertTrue(Engine.heardCalls("UbiStore.onAddPendingTransaction").isEmpty());
        assertEquals(0, UbiStore.GetNumTransactionsInProgess());
    }

    @Test
    public void aPaidConsumableWaitsForTheServerThenIsConsumed() throws Exception
    {
        Engine.setProductConsumable("gems");
        pay(InAppBillingService.class, "gems");

        UbiStore.BuyFeature("gems");
        Host.settle();
        String orderId = pendingOrderId("gems");
        assertTrue(Engine.heardCalls("UbiStore.onBuyFeatureComplete").isEmpty());
        // The paid purchase stays counted as in progress until the server accepts it.
        assertEquals(1, UbiStore.GetNumTransactionsInProgess());

        UbiStore.OnFinishForConsuming(orderId);
        // Consuming finishes asynchronously, so the test has to wait for the finish call.
        assertTrue(Host.waitFor("UbiStore.onFinishAsyncOperation(true)", 5000));
        assertEquals(1, Engine.heardCalls("UbiStore.onBuyFeatureComplete()").size());
        assertEquals(0, UbiStore.GetNumTransactionsInProgess());
        // A consumed product does not count as owned.
        assertFalse(UbiStore.GetIsItemPurchased("gems"));
    }

    @Test
    public void aPaidNonConsumableIsOwnedOnceTheServerAcceptsIt() throws Exception
    {
        pay(InAppBillingService.class, "castle");

        UbiStore.BuyFeature("castle");
        Host.settle();
        String orderId = pendingOrderId("castle");
        // A non-consumable completes with no wait: both calls are already heard on the next line.
        UbiStore.OnFinishForConsuming(orderId);

        assertEquals(1, Engine.heardCalls("UbiStore.onBuyFeatureComplete()").size());
        assertEquals(1, Engine.heardCalls("UbiStore.onFinishAsyncOperation(true)").size());
        assertTrue(UbiStore.GetIsItemPurchased("castle"));
        // Owning one product does not mark any other product as owned.
        assertFalse(UbiStore.GetIsItemPurchased("gems"));
    }
}
