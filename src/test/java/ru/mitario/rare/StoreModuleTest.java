/*
 * Drives module_store_rustore through its static entry points and checks the engine calls it
 * reports as log lines under the tag "engine". Before each test, reflection resets the module's
 * private statics and a fresh MainActivity is launched. Whether StoreApp is installed decides if
 * billing is available. The module answers on its own threads, so the tests poll: initAndWait
 * waits for m_ready, awaitEngine waits for a log line, and loops sleeping 50 ms wait for purchase
 * counts.
 */
package ru.mitario.rare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obvator.paylib.paylibsdk.client.PaylibSdk;
import com.obvator.paylib.paylibsdk.client.PaylibSdkClient;
import com.obvator.paylib.paylibsdk.client.PaymentSheetOutcome;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ru.mitario.cr3d_ru.MainActivity;
import ru.mitario.cr3d_ru.StoreApp;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.vk.store.provider.StoreAccount;

/**
 * The store module as the engine calls it. The module keeps its state in statics and starts
 * threads: each test starts from a reset module and stops the module's threads when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreModuleTest {
    private Application app;
    /**
     * The controller, not just the activity, is kept so a test can deliver a new intent to the
     * running activity.
     */
    private ActivityController<MainActivity> main;

    /**
     * Writes a private static of the module by reflection; the null target is allowed because the
     * field is static. A misspelled name throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = module_store_rustore.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static boolean ready() throws Exception {
        Field field = module_store_rustore.class.getDeclaredField("m_ready");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    @Before
    public void launch() throws Exception {
        // Clears the billing client, the ready and purchases-available flags, and the purchases
        // query object, so nothing from an earlier test carries over.
        setStatic("m_billing_client", null);
        setStatic("m_ready", false);
        setStatic("m_purchases_available", false);
        setStatic("m_request_purchases_query", new TaskQueryObject());
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Log cleared after launch so engine() returns only the lines this test caused.
        ShadowLog.clear();
    }

    @After
    public void stopModuleThreads() {
        // Scans every live thread's stack and interrupts those running a module method whose name
        // starts with "task_". An interrupt only stops a thread that checks for it or is blocked.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().equals(module_store_rustore.class.getName()) && frame.getMethodName().startsWith("task_"))
                    thread.getKey().interrupt();
    }

    private static List<String> engine() {
        // Messages are kept in the order they were logged, which the exact list assertions depend
        // on.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
            lines.add(item.msg);
        return lines;
    }

    /** Waits for an engine line that starts with the prefix and returns it. */
    private static String awaitEngine(String prefix, int seconds) throws InterruptedException {
        // Polls every 50 ms, seconds × 20 times; for example, 10 seconds gives 200 checks. Each
        // check rescans the whole log, so the earliest matching line is returned.
        for (int i = 0; i < seconds * 20; i++) {
            for (String line : engine())
                if (line.startsWith(prefix))
                    return line;
            Thread.sleep(50);
        }
        // The failure message includes the full engine log, to show what was reported instead.
        throw new AssertionError("no engine call " + prefix + " in " + engine());
    }

    private void initAndWait() throws Exception {
        module_store_rustore.init("console-app");
        // Waits up to 300 × 50 ms, 15 seconds, for the module to set m_ready.
        for (int i = 0; i < 300 && !ready(); i++)
            Thread.sleep(50);
        assertTrue(ready());
    }

    private static List<Purchase> purchases() {
        // Reads the module's client directly; await blocks the test thread until the purchase list
        // arrives.
        return module_store_rustore.m_billing_client.getPurchases().getPurchases().await();
    }

    @Test
    public void unavailableBillingIsReported() throws Exception {
        // StoreApp is not installed here, so the module becomes ready but billing is unavailable.
        initAndWait();
        module_store_rustore.request_products(new String[] {"premium"});
        awaitEngine("native_on_products_error", 10);
        // The list is asserted right after these two calls, with no waiting, so their errors must
        // already be logged when the calls return.
        module_store_rustore.confirm_purchase("some-purchase");
        module_store_rustore.purchase_product("premium", 0);
        // In the purchase error line, the product id is followed by an empty field, which gives
        // the two spaces, and then the message.
        assertEquals(List.of("native_on_products_error", "native_on_error Billing service unavailable.",
            "native_on_purchase_error premium  Billing service unavailable."), engine());
    }

    @Test
    public void deeplinkReachesPaylibOnANewIntentAndAFreshStart() throws Exception {
        StoreApp.install(app);
        initAndWait();
        // newIntent delivers the first deeplink to the running activity.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cr3drustorescheme://paylib?1")));
        ActivityController<MainActivity> fresh = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("cr3drustorescheme://paylib?2"))).setup();
        // Only two lines are expected after recreate, so recreating the fresh activity must not
        // hand its start deeplink to Paylib a second time.
        fresh.recreate();
        List<String> finished = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Paylib"))
            finished.add(item.msg);
        assertEquals(List.of("finishPaylib cr3drustorescheme://paylib?1", "finishPaylib cr3drustorescheme://paylib?2"), finished);
    }

    @Test
    public void productsPurchasesConfirmationAndDeletion() throws Exception {
        StoreApp.install(app);
        initAndWait();
        module_store_rustore.request_products(new String[] {"crystals_100", "starter_pack", "unknown"});
        awaitEngine("native_on_products_end", 10);
        // Of the three requested ids, only crystals_100 is reported between begin and end.
        // price_minor is the price in minor units: 99 roubles × 100 = 9900.
        assertEquals(List.of("native_on_products_begin",
            "native_on_product price_minor=9900 crystals_100 CONSUMABLE 100 crystals A handful of crystals 99 ₽ RUB",
            "native_on_products_end"), engine());
        PaylibSdk paylib = PaylibSdkClient.getInstalled();

        paylib.setPaymentSheetOutcome(PaymentSheetOutcome.PAID);
        module_store_rustore.purchase_product("premium", 0);
        String purchased = awaitEngine("native_on_product_purchased restore=false premium ", 5);
        // The purchase id is the last space-separated word of the line.
        String purchaseId = purchased.substring(purchased.lastIndexOf(' ') + 1);
        module_store_rustore.confirm_purchase(purchaseId);
        // The same id is confirmed twice and a consume failure is expected; awaitEngine returns
        // the first native_on_error line.
        module_store_rustore.confirm_purchase(purchaseId);
        assertEquals("native_on_error Failed to consume purchase.", awaitEngine("native_on_error", 5));

        paylib.setPaymentSheetOutcome(PaymentSheetOutcome.CANCELLED);
        module_store_rustore.purchase_product("crystals_100", 0);
        assertTrue(awaitEngine("native_on_purchase_error crystals_100", 5).endsWith(" cancelled"));
        module_store_rustore.purchase_product("starter_pack", 0);
        // The starter_pack failure is asserted as an exact line, including the error code the
        // module reports.
        assertEquals("native_on_purchase_error starter_pack null purchase error, code 40401",
            awaitEngine("native_on_purchase_error starter_pack", 5));
        StoreAccount.setSignedIn(false);
        module_store_rustore.purchase_product("crystals_1000", 0);
        // Once signed out, the purchase fails with the unauthorized exception named in the error
        // text.
        assertTrue(awaitEngine("native_on_purchase_error crystals_1000", 5).contains("RuStoreUserUnauthorizedException"));

        StoreAccount.setSignedIn(true);
        // Index 1 is the second purchase in the client's list; failing it should leave exactly
        // one, which the loop waits up to 5 seconds to see.
        String cancelled = purchases().get(1).getPurchaseId();
        module_store_rustore.fail_purchase(cancelled);
        for (int i = 0; i < 100 && purchases().size() > 1; i++)
            Thread.sleep(50);
        assertEquals(1, purchases().size());
    }

    @Test
    public void unpaidPurchaseWakesThePollerWhichRestoresPaidAndDropsStale() throws Exception {
        StoreApp.install(app);
        initAndWait();
        module_store_rustore.request_products(new String[] {"premium"});
        awaitEngine("native_on_products_end", 10);
        PaylibSdk paylib = PaylibSdkClient.getInstalled();
        long now = System.currentTimeMillis();
        // The clock is set 20 minutes back, 1,200,000 ms, so the crystals purchase is created with
        // an old timestamp.
        paylib.setClock(() -> now - 20 * 60 * 1000L);
        module_store_rustore.purchase_product("crystals_100", 0);
        for (int i = 0; i < 100 && purchases().isEmpty(); i++)
            Thread.sleep(50);
        // The clock is restored before the premium purchase, so only the first purchase is old.
        paylib.setClock(() -> now);
        module_store_rustore.purchase_product("premium", 0);
        for (int i = 0; i < 100 && purchases().size() < 2; i++)
            Thread.sleep(50);
        // The list order matches creation order here: index 0 is the old purchase and index 1 the
        // premium one.
        String stale = purchases().get(0).getPurchaseId();
        String paid = purchases().get(1).getPurchaseId();
        paylib.markPaid(paid);

        // restore=true shows that the module's poller, not the purchase call, reported the paid
        // purchase; it is given up to 30 seconds.
        assertEquals("native_on_product_purchased restore=true premium " + paid,
            awaitEngine("native_on_product_purchased", 30));
        for (int i = 0; i < 100 && purchases().size() > 1; i++)
            Thread.sleep(50);
        assertEquals(paid, purchases().get(0).getPurchaseId());
        // The old purchase is dropped without any engine line mentioning its id.
        assertFalse(engine().toString().contains(stale));
    }
}
