/*
 * Runs MainActivity's engine commands under Robolectric and checks what each one does: dialogs,
 * view intents, screens started for result, and the screenshot share. Each test launches a fresh
 * activity and clears EngineLog, so EngineLog.lines() holds only the engine calls that test
 * caused. A screen started for result is built from the exact intent MainActivity started and
 * driven by clicking its views. Its result is then handed back with deliver, and the test checks
 * both the value MainActivity keeps and the engine call it logs.
 */
package ru.mitario.cr3d_ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    /**
     * Static entry points such as onNosdlMessage and showChooseRegion are checked through this
     * instance's shadow, so the tests rely on those calls reaching the activity launched here.
     */
    private MainActivity main;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so it has a window that
        // dialogs can attach to and views that can be found.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after launch so engine calls made during startup are not counted; the tests read
        // lines from index 0.
        EngineLog.clear();
    }

    /** The screen MainActivity started for result, with its request code. */
    private ShadowActivity.IntentForResult started() {
        // Each call takes the next queued request, so a second call returns the next one. It
        // returns null when nothing was started, and the caller's request.intent would then throw
        // NullPointerException.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Hands a finished screen's result back to MainActivity, as Android does. */
    private void deliver(int requestCode, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // The screen must have called finish(), otherwise its result code and intent are not
        // final.
        assertTrue(screen.isFinishing());
        // The original request code is passed back so MainActivity can tell which screen is
        // answering and route the result to the matching engine callback.
        shadowOf(main).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void quitDialogConfirmsTheQuitAndUnknownCommandsAreRefused() {
        // Command 0x8001 with argument 0 is expected to show the quit confirmation dialog.
        MainActivity.onNosdlMessage(0x8001, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.quit_dialog_message),
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted, so the empty log proves the
        // negative button never reaches the engine.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineLog.lines().isEmpty());

        // A new dialog is shown for the second command; only its positive button reports the
        // confirmed quit to the engine.
        MainActivity.onNosdlMessage(0x8001, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nativeQuitConfirmed", EngineLog.lines().get(0));

        // on_nosdl_message returns whether the command was handled: true for a known code, false
        // for an unknown one such as 0x9999.
        assertTrue(main.on_nosdl_message(0x8005, 0));
        assertFalse(main.on_nosdl_message(0x9999, 0));
    }

    @Test
    public void shaderErrorDialogQuits() {
        MainActivity.onNosdlMessage(0x8009, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled by back or an outside tap, so the positive button is the
        // only way out of it, and that button quits.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nativeQuitConfirmed", EngineLog.lines().get(0));
    }

    @Test
    public void linksOpenAsViewIntents() {
        // commands[i] must open uris[i]; the first two commands open the same store page.
        int[] commands = {0x8006, 0x8007, 0x8008, 0x8010};
        String[] uris = {"market://details?id=ru.mitario.cr3d_ru", "market://details?id=ru.mitario.cr3d_ru",
            main.getString(R.string.fb_page_url), "https://music.example/soundtrack"};
        for (int i = 0; i < commands.length; i++) {
            MainActivity.onNosdlMessage(commands[i], 0);
            // getNextStartedActivity consumes each intent, so the loop checks the started intents
            // in the order the commands were sent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(uris[i]), intent.getData());
        }
    }

    @Test
    public void setNameReturnsTheNameToTheEngine() {
        // The second argument 1 asks the name screen to show its error label; the next test passes
        // 0 and expects the label hidden.
        MainActivity.onNosdlMessage(0x8002, 1);
        ShadowActivity.IntentForResult request = started();
        assertEquals(SetNameActivity.class.getName(), request.intent.getComponent().getClassName());
        SetNameActivity screen = Robolectric.buildActivity(SetNameActivity.class, request.intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setNameLabelError).getVisibility());
        ((EditText) screen.findViewById(R.id.setNameEditName)).setText("Bob");
        screen.findViewById(R.id.setNameButtonOk).performClick();
        deliver(request.requestCode, screen);
        assertEquals("Bob", MainActivity.getNickname());
        // Log lines read as the engine callback, the getter it called, then the value that getter
        // returned.
        assertEquals("nameSetted getNickname -> Bob", EngineLog.lines().get(0));
    }

    @Test
    public void setNameHidesTheErrorLabelUnlessAskedAndCancelReturnsNothing() {
        // With argument 0 the error label is GONE rather than INVISIBLE, so it takes no layout
        // space.
        MainActivity.onNosdlMessage(0x8002, 0);
        ShadowActivity.IntentForResult request = started();
        SetNameActivity screen = Robolectric.buildActivity(SetNameActivity.class, request.intent).setup().get();
        View error = screen.findViewById(R.id.setNameLabelError);
        assertEquals(View.GONE, error.getVisibility());
        screen.findViewById(R.id.setNameButtonCancel).performClick();
        deliver(request.requestCode, screen);
        // Cancel finishes with no result intent, and MainActivity then makes no engine call.
        assertNull(shadowOf(screen).getResultIntent());
        assertTrue(EngineLog.lines().isEmpty());
    }

    @Test
    public void linkAccountStepsReturnTheirData() {
        // Command 0x8004 opens the account screen at its email step, identified by its label text.
        MainActivity.onNosdlMessage(0x8004, 0);
        ShadowActivity.IntentForResult request = started();
        LinkAccountActivity email = Robolectric.buildActivity(LinkAccountActivity.class, request.intent).setup().get();
        assertEquals(email.getString(R.string.link_account_label_email),
            ((TextView) email.findViewById(R.id.linkAccountLabel)).getText().toString());
        ((EditText) email.findViewById(R.id.linkAccountEdit)).setText("bob@example.org");
        email.findViewById(R.id.linkAccountButtonOk).performClick();
        deliver(request.requestCode, email);
        assertEquals("linkAccountRequestDataReady getLinkAccountData -> bob@example.org", EngineLog.lines().get(0));

        // Command 0x8003 opens the same screen at its code step, identified here by the window
        // title. Its log line is at index 1 because the log still holds the email step's line.
        MainActivity.onNosdlMessage(0x8003, 0);
        request = started();
        LinkAccountActivity code = Robolectric.buildActivity(LinkAccountActivity.class, request.intent).setup().get();
        assertEquals(code.getString(R.string.link_account_label_code), code.getTitle().toString());
        ((EditText) code.findViewById(R.id.linkAccountEdit)).setText("1234");
        code.findViewById(R.id.linkAccountButtonOk).performClick();
        deliver(request.requestCode, code);
        assertEquals("linkAccountConfirmDataReady getLinkAccountData -> 1234", EngineLog.lines().get(1));
    }

    @Test
    public void chooseRegionReturnsTheChosenCode() {
        // Codes and display names are parallel arrays: the list shows the names, a click returns
        // the code at the same index, and the third argument is the preselected code.
        MainActivity.showChooseRegion(new String[] {"ru", "kz"}, new String[] {"Russia", "Kazakhstan"}, "ru");
        ShadowActivity.IntentForResult request = started();
        ChooseRegionActivity screen = Robolectric.buildActivity(ChooseRegionActivity.class, request.intent).setup().get();
        ListView list = screen.findViewById(R.id.regionsList);
        assertEquals("Kazakhstan", list.getAdapter().getItem(1));
        // Position 1 shows the second name, so the chosen code is the second code.
        shadowOf(list).performItemClick(1);
        deliver(request.requestCode, screen);
        assertEquals("kz", MainActivity.getChosenRegion());
        assertEquals("regionHasBeenChosen getChosenRegion -> kz", EngineLog.lines().get(0));
    }

    @Test
    public void feedbackKeepsTheDraftAndReturnsIt() {
        // The feedback screen is built on its own here, not started by MainActivity, so its
        // results are read straight from its shadow.
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.feedbackEditMessage)).setText("It crashes");
        ((EditText) first.get().findViewById(R.id.feedbackEditMail)).setText("bob@example.org");
        first.get().findViewById(R.id.feedbackButtonCancel).performClick();
        // Destroyed so the draft has to outlive the first activity: the second instance below is a
        // new activity, yet it still shows the text.
        first.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first.get()).getResultCode());

        FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("It crashes", ((EditText) second.findViewById(R.id.feedbackEditMessage)).getText().toString());
        // OK returns the kept draft, with the message and the email under MainActivity's extra
        // keys.
        second.findViewById(R.id.feedbackButtonOk).performClick();
        Intent result = shadowOf(second).getResultIntent();
        assertEquals("It crashes", result.getStringExtra(MainActivity.FEEDBACK_MESSAGE));
        assertEquals("bob@example.org", result.getStringExtra(MainActivity.FEEDBACK_EMAIL));
    }

    @Test
    public void screenshotIsSavedThroughMediaStoreAndShared() throws Exception {
        // 4 bytes per pixel times 3 by 2 pixels gives 24 bytes. The buffer is zero-filled, and
        // only its size has to match the width and height.
        byte[] pixels = new byte[4 * 3 * 2];
        MainActivity.saveAndShareScreenshot(pixels, 3, 2);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri item = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be a MediaStore content Uri, so the image was stored through
        // MediaStore before it was shared.
        assertEquals(MediaStore.AUTHORITY, item.getAuthority());
        try (java.io.InputStream saved = main.getContentResolver().openInputStream(item)) {
            // Reading one byte back through the content resolver shows that the stored image has
            // content.
            assertTrue(saved.read() >= 0);
        }
    }
}
