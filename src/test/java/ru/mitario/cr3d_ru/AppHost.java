/*
 * Runs MainActivity under Robolectric and drives it from standard input. main runs the class
 * through JUnit so that run executes inside the Robolectric runner. run builds MainActivity once,
 * then splits each line into at most three words and hands them to command, which calls a static
 * MainActivity or store-module entry point, or acts on the open dialog or screen. After every
 * command, report runs the posted work and prints only what is new: started intents, the latest
 * dialog, the open screen and fresh log entries. When a screen started for a result finishes,
 * report destroys it and passes its result to MainActivity with the stored request code.
 */
package ru.mitario.cr3d_ru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.mitario.rare.module_store_rustore;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.vk.store.provider.StoreAccount;

/**
 * The start: runs the app with Robolectric as its host and plays the engine's part. It creates App
 * and MainActivity, then reads one command a line from standard input and prints what the app
 * shows (dialogs, screens), what it starts (intents) and what the engine stand-in receives.
 * "help" lists the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Printed by the help command; the argument columns follow command's split, where the first
     * argument is one word and the rest of the line stays whole as the second.
     */
    private static final String HELP = String.join("\n",
        "msg <command> <param>          MainActivity.onNosdlMessage, e.g. msg 0x8001 0",
        "region <codes> <names> <pre>   MainActivity.showChooseRegion, lists comma-separated",
        "get                            the getters the engine reads",
        "screenshot <width> <height>    MainActivity.saveAndShareScreenshot with a grey picture",
        "intent <uri>                   deliver a VIEW intent (deeplink) to MainActivity",
        "click <text>                   press the dialog button with that text",
        "type <view id> <text>          type into the open screen's field",
        "tap <view id or text>          tap a button or list item on the open screen",
        "back                           leave the open screen",
        "store install|signout|signin   install the store app stand-in; sign its user out or in",
        "store init <key>               module_store_rustore.init (the availability check runs)",
        "store products <id,id,...>     module_store_rustore.request_products",
        "store buy <product id>         module_store_rustore.purchase_product",
        "store confirm|fail <purchase>  module_store_rustore.confirm_purchase / fail_purchase",
        "store purchases                the billing stand-in's purchases",
        "quit");

    /**
     * Tags whose log entries report prints as "log", besides the "engine" tag; entries under any
     * other tag are not printed.
     */
    private static final List<String> APP_TAGS = List.of("perfectshift", "rare", "cr3d_java", "Paylib");

    /**
     * Built once in run and kept for every command; report reads its started intents and feeds
     * results back to it.
     */
    private ActivityController<MainActivity> main;
    /**
     * The activity opened from a start for result, or null; report opens at most one at a time and
     * clears it once it finishes.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * The request code that started screen, handed back to MainActivity together with the screen's
     * result.
     */
    private int screenRequestCode;
    /**
     * The dialog report printed last, so a dialog that stays open is printed once, and the one
     * that click searches.
     */
    private Dialog shownDialog;
    /**
     * How many ShadowLog entries report has already gone through; each report prints only the
     * entries after it.
     */
    private int logLines;

    /**
     * The process exits with 0 when the JUnit run passes and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume before the first command.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("MainActivity started; type help for the commands");
        // Prints what the launch itself started or logged.
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Stops at end of input or at a line that is "quit" after trimming.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank())
                continue;
            try {
                // For example "msg 0x8001 0" gives [msg, 0x8001, 0], while "type setNameEditName
                // Ann Lee" keeps "Ann Lee" together as the third word.
                command(line.trim().split("\\s+", 3));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            report();
        }
    }

    private void command(String[] w) throws Exception {
        switch (w[0]) {
            case "help":
                System.out.println(HELP);
                break;
            case "msg":
                // Integer.decode takes hex with 0x as well as decimal, so 0x8001 becomes 32769.
                MainActivity.onNosdlMessage(Integer.decode(w[1]), Integer.decode(w[2]));
                break;
            case "region": {
                // The third word holds the names and, after its first whitespace, the preselected
                // value: "region ru,kz Russia,Kazakhstan kz" gives codes [ru, kz], names [Russia,
                // Kazakhstan] and "kz"; with no third part the empty string is passed.
                String[] rest = w[2].split("\\s+", 2);
                MainActivity.showChooseRegion(w[1].split(","), rest[0].split(","), rest.length > 1 ? rest[1] : "");
            } break;
            case "get":
                System.out.println("locale " + MainActivity.getLangCountry() + ", package " + MainActivity.getPackageStr()
                    + ", files " + MainActivity.getFilesDirStr() + ", obb " + MainActivity.getObbDirStr()
                    + ", cache " + MainActivity.getCacheDirStr() + ", region " + MainActivity.getSystemRegion()
                    + ", ram " + MainActivity.getTotalRam() + ", version " + MainActivity.getVersionPublic()
                    + ", store " + MainActivity.getApplicationStore() + " " + MainActivity.getStoreRuStoreApplicationId()
                    + ", nickname " + MainActivity.getNickname() + ", link " + MainActivity.getLinkAccountData()
                    + ", chosen region " + MainActivity.getChosenRegion());
                break;
            case "screenshot": {
                int width = Integer.parseInt(w[1]), height = Integer.parseInt(w[2]);
                // Four bytes per pixel: a 2 by 2 picture takes 16 bytes, each set to 0x80.
                byte[] pixels = new byte[width * height * 4];
                java.util.Arrays.fill(pixels, (byte) 0x80);
                MainActivity.saveAndShareScreenshot(pixels, width, height);
            } break;
            case "intent":
                // newIntent delivers the VIEW intent to the running activity's onNewIntent instead
                // of creating another activity.
                main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
                break;
            case "click":
                // The split leaves the rest of the line in the third word, so texts with spaces
                // such as "click Not now" are joined back.
                clickDialogButton(w.length > 2 ? w[1] + " " + w[2] : w[1]);
                break;
            case "type":
                ((EditText) screenView(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "tap":
                tap(w.length > 2 ? w[1] + " " + w[2] : w[1]);
                break;
            case "store":
                store(w[1], w.length > 2 ? w[2] : "");
                break;
            case "back":
                // Throws when no screen is open; the loop prints that as an error.
                screen.get().onBackPressed();
                break;
            default:
                System.out.println("unknown command; type help");
        }
    }

    private void store(String what, String arg) throws InterruptedException {
        switch (what) {
            case "install": StoreApp.install(main.get().getApplication()); break;
            case "signout": StoreAccount.setSignedIn(false); break;
            case "signin": StoreAccount.setSignedIn(true); break;
            case "init": module_store_rustore.init(arg); break;
            case "products": module_store_rustore.request_products(arg.split(",")); break;
            case "buy": module_store_rustore.purchase_product(arg, 0); break;
            case "confirm": module_store_rustore.confirm_purchase(arg); break;
            case "fail": module_store_rustore.fail_purchase(arg); break;
            case "purchases":
                // await blocks until the billing client answers; each purchase is printed with its
                // id, product and state.
                for (Purchase purchase : module_store_rustore.m_billing_client.getPurchases().getPurchases().await())
                    System.out.println("purchase " + purchase.getPurchaseId() + " " + purchase.getProductId() + " " + purchase.getPurchaseState());
                break;
            default: System.out.println("unknown store command; type help");
        }
        // the module answers from its own threads
        Thread.sleep(1500);
    }

    /** Runs what is posted, then prints what changed: started activities, dialogs, screens, engine calls. */
    private void report() {
        // Runs everything posted to the main looper first, so activities and dialogs the command
        // caused are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadowMain = shadowOf(main.get());
        // Keyed by identity, so an intent from the started queue matches only the very object
        // recorded with a request code.
        Map<Intent, Integer> forResult = new IdentityHashMap<>();
        // Drains the for-result queue; a negative request code counts as a plain start and is left
        // out.
        for (ShadowActivity.IntentForResult started; (started = shadowMain.getNextStartedActivityForResult()) != null; )
            if (started.requestCode >= 0)
                forResult.put(started.intent, started.requestCode);
        for (Intent started; (started = shadowMain.getNextStartedActivity()) != null; ) {
            Integer requestCode = forResult.get(started);
            System.out.println("started" + (requestCode != null ? " for result " + requestCode : "") + ": " + describe(started));
            // Only an explicit intent with a request code opens, and only while no other screen is
            // open.
            if (requestCode != null && started.getComponent() != null && screen == null)
                openScreen(started, requestCode);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog already printed, or one no longer showing, is skipped.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (screen != null) {
            Activity activity = screen.get();
            // A finishing screen hands its result back; for example SetNameActivity's OK returns
            // its own intent with SET_NAME_NICKNAME added.
            if (activity.isFinishing()) {
                ShadowActivity shadowScreen = shadowOf(activity);
                Intent data = shadowScreen.getResultIntent();
                int code = shadowScreen.getResultCode();
                // Any code other than RESULT_OK is printed as RESULT_CANCELED.
                System.out.println("screen " + activity.getClass().getSimpleName() + " finished: "
                    + (code == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED") + (data != null ? " " + describe(data) : ""));
                // The screen is destroyed and cleared before MainActivity gets the result, so a
                // start for result inside that handler can open as the next screen on a later
                // report.
                screen.pause().stop().destroy();
                screen = null;
                shadowMain.callOnActivityResult(screenRequestCode, code, data);
                // Work the result handler posts runs here, so the log entries it leads to are
                // printed below in this report.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // A screen still open is printed with its title and visible texts on every report.
                System.out.println("screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\": "
                    + texts(activity.getWindow().getDecorView()));
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // ShadowLog keeps every entry, so logLines skips those already printed.
        for (; logLines < logs.size(); logLines++) {
            ShadowLog.LogItem item = logs.get(logLines);
            if (item.tag.equals("engine"))
                System.out.println("engine: " + item.msg);
            else if (APP_TAGS.contains(item.tag))
                System.out.println("log " + item.tag + ": " + item.msg);
        }
    }

    @SuppressWarnings("unchecked")
    private void openScreen(Intent intent, int requestCode) {
        try {
            // The class comes from the intent's component; an unknown class name is printed and no
            // screen opens.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built with the same intent, so the screen reads the extras it was started with, such
            // as FILLING_NICKNAME_ERROR for SetNameActivity.
            screen = Robolectric.buildActivity(cls, intent).setup();
            screenRequestCode = requestCode;
        } catch (ClassNotFoundException e) {
            System.out.println("no such screen: " + e.getMessage());
        }
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder();
        // Action, data, short class name and type, each only when present, then each extra as
        // key=value.
        if (intent.getAction() != null) b.append(intent.getAction()).append(' ');
        if (intent.getData() != null) b.append(intent.getData()).append(' ');
        if (intent.getComponent() != null) b.append(intent.getComponent().getShortClassName()).append(' ');
        if (intent.getType() != null) b.append(intent.getType()).append(' ');
        Bundle extras = intent.getExtras();
        if (extras != null)
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // String arrays are joined with commas, since an array's own toString does not
                // show its items.
                b.append(key).append('=').append(value instanceof String[] ? String.join(",", (String[]) value) : value).append(' ');
            }
        return b.toString().trim();
    }

    /** The visible texts of a view tree, each with its view id name where it has one. */
    private static String texts(View view) {
        // Views that are not visible add nothing, along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append('[');
            // Only edit fields get their id name, the name the type command takes.
            if (view.getId() > 0 && view instanceof EditText)
                b.append(view.getResources().getResourceEntryName(view.getId())).append(": ");
            b.append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                b.append(texts(((ViewGroup) view).getChildAt(i)));
        // Trailing whitespace is cut, then one space is added if anything was written, so texts
        // from sibling subtrees stay apart.
        return b.toString().replaceAll("\\s+$", "") + (b.length() > 0 ? " " : "");
    }

    private void clickDialogButton(String text) {
        // Searches only the last printed dialog; when no text matches, find returns null and the
        // call throws, which the loop prints.
        View button = find(shownDialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    private View screenView(String idName) {
        Activity activity = screen.get();
        // getIdentifier resolves the name in the app package and gives 0 for a name with no such
        // id.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private void tap(String what) {
        // A text match comes first, then the word is tried as a view id name.
        View view = find(screen.get().getWindow().getDecorView(), what);
        if (view == null)
            view = screenView(what);
        // A list item is a child of an AdapterView and answers item clicks rather than
        // performClick, so its position is looked up and the item click raised.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The visible view whose text is the given one. */
    private static View find(View view, String text) {
        // Depth-first, returning the first visible TextView in child order; hidden subtrees are
        // never searched.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // Case is ignored, so "ok" finds a button labelled "OK".
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
