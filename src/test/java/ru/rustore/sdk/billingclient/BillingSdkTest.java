/*
 * Tests the billing client library under Robolectric: creation metrics, deeplink forwarding to
 * Paylib, availability checks against a store package installed with StoreApp, store error code
 * mapping, token refresh, the availability activity's result and dialogs, the deprecated
 * singleton, and an external payment logger. client() creates a client through the factory with
 * the console app id and the deeplink scheme. unavailableCause turns an availability check into
 * its failure cause, or null when the check is not Unavailable. availabilityScreen starts the
 * availability activity and waits until it finishes or shows a dialog.
 */
package ru.rustore.sdk.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.mitario.cr3d_ru.StoreApp;
import ru.rustore.sdk.billingclient.connection.RemotePayTokenServiceConnection;
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity;
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger;
import ru.rustore.sdk.billingclient.q.PurchaseAvailabilityResult;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientMigrationExtKt;
import ru.rustore.sdk.core.exception.RuStoreApplicationBannedException;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.exception.RuStoreOutdatedException;
import ru.rustore.sdk.core.exception.RuStoreUserBannedException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.metrics.MetricsClient;
import ru.vk.store.provider.RemotePayTokenProvider;
import ru.vk.store.provider.StoreAccount;

@RunWith(RobolectricTestRunner.class)
public class BillingSdkTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private RuStoreBillingClient client() {
        // Only deeplinks with this scheme are forwarded to Paylib, as the creation test shows.
        return RuStoreBillingClientFactory.INSTANCE.create(app, "console-app", "cr3drustorescheme");
    }

    private Throwable unavailableCause() {
        // A client is created before each check. The check itself receives only the Companion and
        // the application.
        client();
        // await blocks until the check completes.
        FeatureAvailabilityResult result = RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, app).await();
        // Null stands for any result other than Unavailable, which the tests read as available.
        return result instanceof FeatureAvailabilityResult.Unavailable ? ((FeatureAvailabilityResult.Unavailable) result).getCause() : null;
    }

    private static List<String> metrics(Application app) {
        List<String> names = new ArrayList<>();
        // Event names are returned in recorded order, so contains() checks whether an event
        // happened at all.
        for (Pair<String, Map<String, String>> event : MetricsClient.getInstance(app).events())
            names.add(event.getFirst());
        return names;
    }

    @Test
    public void creationReportsSdkInfoAndHandsTheDeeplinkToPaylib() {
        RuStoreBillingClient client = client();
        Pair<String, Map<String, String>> last = null;
        // Keeps the last sdkInfo event, which is the one this client's creation reported. If none
        // was recorded, last stays null and the next line throws.
        for (Pair<String, Map<String, String>> event : MetricsClient.getInstance(app).events())
            if (event.getFirst().equals("sdkInfo")) last = event;
        assertEquals("native", last.getSecond().get("sdkType"));
        assertEquals("ru.rustore.sdk:billingclient", last.getSecond().get("sdkName"));

        // The https link has the wrong scheme and is ignored, so Paylib logs only the second link.
        client.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/back")));
        client.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cr3drustorescheme://paylib?result=ok")));
        List<ShadowLog.LogItem> paylib = ShadowLog.getLogsForTag("Paylib");
        assertEquals(1, paylib.size());
        assertEquals("finishPaylib cr3drustorescheme://paylib?result=ok", paylib.get(0).msg);
    }

    @Test
    public void availabilityThroughThePayInfoServiceOrTheRemotePayToken() {
        StoreApp.install(app);
        assertEquals(null, unavailableCause());
        // Signing out after install makes the same check fail as unauthorized.
        StoreAccount.setSignedIn(false);
        assertTrue(unavailableCause() instanceof RuStoreUserUnauthorizedException);

        // Reinstalls with the remote pay token service only; this install also signs back in.
        StoreApp.install(app, RemotePayTokenProvider.class);
        // Removes the PayInfoProvider entry left by the first install, so only the remote pay
        // token path can answer the check.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent("ru.vk.store.provider.PayInfoProvider"), "ru.vk.store");
        assertEquals(null, unavailableCause());
        StoreAccount.setSignedIn(false);
        assertTrue(unavailableCause() instanceof RuStoreUserUnauthorizedException);
    }

    @Test
    public void storeErrorCodesMapToTheirExceptions() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        for (int code : new int[] {1004, 1005, 7}) {
            // The parcel carries the callback interface token, the error code, then the message,
            // in the order the callback reads them.
            Parcel call = Parcel.obtain();
            call.writeInterfaceToken("ru.vk.store.provider.paytoken.PayTokenProviderCallback");
            call.writeInt(code);
            call.writeString("refused " + code);
            // each connection takes one answer
            RemotePayTokenServiceConnection connection = new RemotePayTokenServiceConnection(false, "app",
                token -> Unit.INSTANCE, error -> { errors.add(error); return Unit.INSTANCE; });
            // Transaction FIRST_CALL_TRANSACTION + 1 is the one the test expects to reach the
            // error callback.
            new RemotePayTokenServiceConnection.PayTokenProviderCallbackImpl(connection)
                .transact(IBinder.FIRST_CALL_TRANSACTION + 1, call, Parcel.obtain(), 0);
        }
        // 1004 maps to a user ban and 1005 to an application ban; any other code keeps the store's
        // message.
        assertTrue(errors.get(0) instanceof RuStoreUserBannedException);
        assertTrue(errors.get(1) instanceof RuStoreApplicationBannedException);
        assertEquals("refused 7", errors.get(2).getMessage());
    }

    @Test
    public void unavailableWithoutTheStoreOrItsServices() {
        // With no store package the check fails as not installed; with the package but no services
        // it fails as outdated.
        assertTrue(unavailableCause() instanceof RuStoreNotInstalledException);
        StoreApp.install(app, new Class[0]);
        assertTrue(unavailableCause() instanceof RuStoreOutdatedException);
    }

    @Test
    public void refusedTokenIsRefreshedAndReported() {
        StoreApp.install(app);
        RuStoreBillingClient client = client();
        // All three ids are known to the installed store, so three products come back.
        assertEquals(3, client.getProducts().getProducts(List.of("crystals_100", "premium", "starter_pack")).await().size());
        StoreAccount.expireToken();
        // Expiring the token records nothing by itself; the metric appears only when the next call
        // is refused.
        assertFalse(metrics(app).contains("payInfoErrorUnauthorized"));
        // The call still returns its product after the refusal, so the client refreshed the token
        // and retried, reporting the refusal as a metric.
        assertEquals(1, client.getProducts().getProducts(List.of("premium")).await().size());
        assertTrue(metrics(app).contains("payInfoErrorUnauthorized"));
    }

    private RuStoreBillingClientActivity availabilityScreen() {
        // The activity reads the package to check from this extra.
        Intent intent = new Intent(app, RuStoreBillingClientActivity.class).putExtra("APPLICATION_ID_KEY", app.getPackageName());
        // The dialog showing before launch is remembered, so a newly shown dialog can be told
        // apart from it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        RuStoreBillingClientActivity activity = Robolectric.buildActivity(RuStoreBillingClientActivity.class, intent).setup().get();
        // Up to 200 rounds, each advancing the looper clock 10 ms and sleeping 10 ms of real time,
        // so background work can finish. The loop stops once the activity finishes or a new dialog
        // appears.
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return activity;
    }

    private static PurchaseAvailabilityResult result(Activity activity) {
        // The result code is RESULT_OK for both outcomes; the parcelable extra says which one it
        // is.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(RuStoreBillingClientActivity.PURCHASE_AVAILABILITY_RESULT_KEY);
    }

    @Test
    public void availabilityScreenReturnsTheUser() {
        StoreApp.install(app);
        client();
        RuStoreBillingClientActivity activity = availabilityScreen();
        assertTrue(activity.isFinishing());
        // The Available result carries the store account's user id as a Long.
        assertEquals(Long.valueOf(StoreAccount.getUserId()), ((PurchaseAvailabilityResult.Available) result(activity)).getUserId());
    }

    /** Shows the availability screen's dialog, checks its text, takes its action and returns the page it opened. */
    private Uri dialogAction(int message, Class<? extends Throwable> cause) {
        RuStoreBillingClientActivity activity = availabilityScreen();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is pressed, then the looper is idled so the activity can set its
        // result and open the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cause.isInstance(((PurchaseAvailabilityResult.Unavailable) result(activity)).getCause()));
        // Reads the data Uri of the next activity the screen started, which is the page the button
        // opened.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void availabilityScreenOffersTheStoreDownloadOrSignIn() {
        client();
        // With no store installed, the dialog offers the store download page.
        assertEquals(Uri.parse("https://www.rustore.ru/download"),
            dialogAction(R.string.billing_error_not_installed, RuStoreNotInstalledException.class));
        StoreApp.install(app);
        StoreAccount.setSignedIn(false);
        // Installed but signed out, the dialog offers the store's sign-in deeplink.
        assertEquals(Uri.parse("rustore://auth"), dialogAction(R.string.billing_error_unauthorized, RuStoreUserUnauthorizedException.class));
    }

    @Test
    public void deprecatedSingletonServesTheInitialisedClient() {
        RuStoreBillingClientMigrationExtKt.init(RuStoreBillingClient.Companion, app, "console-app", "cr3drustorescheme");
        // assertSame requires the deprecated getter to return the very products object of the
        // factory's singleton, not an equal copy.
        assertSame(RuStoreBillingClientFactory.INSTANCE.getSingleton().getProducts(),
            RuStoreBillingClientMigrationExtKt.getProducts(RuStoreBillingClient.Companion));
        assertNotNull(RuStoreBillingClientMigrationExtKt.getPurchases(RuStoreBillingClient.Companion));
    }

    @Test
    public void externalLoggerGetsPaylibLogsMarkedSandbox() {
        StoreApp.install(app);
        List<String> lines = new ArrayList<>();
        // Records each call as its level letter, a space and the message; the throwable is
        // ignored.
        ExternalPaymentLogger logger = new ExternalPaymentLogger() {
            private Unit add(String level, Function0<String> message) { lines.add(level + " " + message.invoke()); return Unit.INSTANCE; }
            @Override public void d(Throwable e, Function0<String> message) { add("d", message); }
            @Override public void e(Throwable e, Function0<String> message) { add("e", message); }
            @Override public void i(Throwable e, Function0<String> message) { add("i", message); }
            @Override public void v(Throwable e, Function0<String> message) { add("v", message); }
            @Override public void w(Throwable e, Function0<String> message) { add("w", message); }
        };
        // The added arguments give the factory a logger for each tag, plus further settings. With
        // these values each line is expected to carry the [sandbox] mark.
        RuStoreBillingClient client = RuStoreBillingClientFactory.INSTANCE.create(app, "console-app", "cr3drustorescheme",
            tag -> logger, false, null, true);
        client.getProducts().getProducts(List.of("premium")).await();
        // The first line is a debug line naming the call and its product ids.
        assertEquals("d [sandbox] getProducts [premium]", lines.get(0));
        try {
            // Confirming an unknown purchase fails; the exception is caught so the test can check
            // the last logged line.
            client.getPurchases().confirmPurchase("no-such-purchase").await();
        } catch (RuntimeException expected) {
            // the refusal is logged below
        }
        // The failing line is passed as the assertion message, so a mismatch shows what was
        // logged.
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).startsWith("e [sandbox] Throwable: "));
    }
}
