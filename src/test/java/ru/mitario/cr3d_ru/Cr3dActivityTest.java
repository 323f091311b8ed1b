/*
 * Exercises Cr3dActivity under Robolectric through its static entry points, reading what reached
 * the engine as EngineLog entries and what the services recorded from their own records. Before
 * each test the profile backup file is created, the log cleared and the activity set up; the
 * launch's engine calls are kept in launchCalls and the log cleared again, so each test asserts
 * only on calls its own steps caused. Screen results are fed back with callOnActivityResult and
 * looper work is run by hand where the code under test posts it.
 */
package ru.mitario.cr3d_ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.fyber.Fyber;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.mitario.cr3d.GameServicesWrapper;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Cr3dActivityTest {
    private ActivityController<Cr3dActivity> controller;
    private Cr3dActivity activity;
    private List<String> launchCalls;

    @Before
    public void launch() throws Exception {
        // The backup file exists before launch, the condition under which the first test expects
        // the tracker to mark an existing user.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "cr3d-profile-backup.xml").createNewFile();
        EngineLog.clear();
        controller = Robolectric.buildActivity(Cr3dActivity.class).setup();
        activity = controller.get();
        // Kept before the second clear, which leaves the log empty for the test body.
        launchCalls = EngineLog.lines();
        EngineLog.clear();
    }

    @Test
    public void launchRegistersTracksAnExistingUserAndSignsInAndGameScreensNeedTheSignIn() {
        // Exactly two engine calls in this order: registering the activity by its JNI class path,
        // then spawning main.
        assertEquals(List.of("native_register_activity ru/mitario/cr3d_ru/Cr3dActivity", "native_spawn_main"), launchCalls);
        assertTrue(MobileAppTracker.getInstance().existingUser);
        assertTrue(FlurryAgent.records().contains("session start"));

        // The test expects the flag true to unlock the achievement and the call with 3 and 100 to
        // set its current steps to 3.
        Cr3dActivity.reportAchievement("first_race", true, 0, 0);
        Cr3dActivity.reportAchievement("hundred_races", false, 3, 100);
        Cr3dActivity.reportScoreFame(500);
        assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.get("first_race").getState());
        assertEquals(3, Games.Achievements.get("hundred_races").getCurrentSteps());
        // The score is recorded under the leaderboard id read from the gps_highest_fame resource.
        assertEquals(List.of(500L), Games.Leaderboards.scores(activity.getString(R.string.gps_highest_fame)));
        GameServicesWrapper.showAchievements(activity, 7);
        // While signed in, showing achievements starts the game services screen for a result.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Stopping ends the Flurry session, which is expected as the last record.
        controller.pause().stop();
        List<String> records = FlurryAgent.records();
        assertEquals("session end", records.get(records.size() - 1));
        // Signed out: the game services screens are not opened, and nothing throws.
        GameServicesWrapper.showAchievements(activity, 7);
        GameServicesWrapper.showHighesFameLeaderboard(activity, 8);
        // Neither call above started anything for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void commandsQuitReportShaderErrorsAndRefuseUnknownOnes() {
        // 0x8001 opens a quit dialog; pressing its positive button and running the looper gives
        // the single engine call nativeQuitConfirmed.
        Cr3dActivity.onNosdlMessage(0x8001, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("nativeQuitConfirmed"), EngineLog.lines());

        // 0x8009 records two Flurry events, one with the device code and one with the name
        // Devices.getDeviceName builds.
        Cr3dActivity.onNosdlMessage(0x8009, 0);
        List<String> records = FlurryAgent.records();
        assertTrue(records.contains("event ANDROID_SHADER_ERROR_DEVICE_CODE {param=" + Build.DEVICE + "}"));
        assertTrue(records.contains("event ANDROID_SHADER_ERROR_DEVICE_NAME {param=" + Devices.getDeviceName() + "}"));
        Cr3dActivity.monitorError("E42", "broken");
        assertTrue(FlurryAgent.records().contains("error E42 broken"));
        // An unknown command returns false.
        assertFalse(activity.on_nosdl_message(0x9999, 0));
    }

    @Test
    public void screenResultsReachTheEngineUnlessCancelled() {
        // 0x8002 starts SetNameActivity for a result.
        Cr3dActivity.onNosdlMessage(0x8002, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetNameActivity.class.getName(), request.intent.getComponent().getClassName());
        // A cancelled result with no data reaches the engine not at all.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(EngineLog.lines().isEmpty());
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
            new Intent().putExtra(Cr3dActivity.SET_NAME_NICKNAME, "Ann"));
        // The region result, delivered here with request code 5, reaches the engine too, and the
        // getters the engine calls return the values from the result intents.
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(Cr3dActivity.CHOSEN_REGION, "kz"));
        assertEquals(List.of("nameSetted getNickname -> Ann", "regionHasBeenChosen getChosenRegion -> kz"), EngineLog.lines());
    }

    @Test
    public void screenshotWaitsForTheStoragePermission() {
        // 2 by 2 pixels at four bytes each is 16 bytes; without the storage permission a
        // permission request is started first.
        Cr3dActivity.saveAndShareScreenshot(new byte[4 * 2 * 2], 2, 2);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions[0]);

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // One denied entry is enough for nothing to be shared; only when every entry is granted
        // does a chooser start.
        activity.onRequestPermissionsResult(1, permissions, new int[] {granted, denied});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(1, permissions, new int[] {granted, granted});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND whose stream points to a file that is not empty.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void fyberOffersAndInterstitialsWhenThereAreAny() {
        Cr3dActivity.fyberInit("player-1");
        // Both ad kinds are made unavailable for the first round.
        Fyber.setAvailable(false, false);
        Cr3dActivity.fyberCheck();
        // With nothing found, Show answers false through the require callback at once, without
        // starting anything.
        Cr3dActivity.fyberRequire();
        assertEquals(List.of("fyberCheckCallback false", "fyberRequireCallback false"), EngineLog.lines());

        Fyber.setAvailable(true, true);
        // Now both checks report true, and the require call starts the offer wall for a result
        // with the user id given to fyberInit.
        Cr3dActivity.fyberCheck();
        Cr3dActivity.fyberRequire();
        ShadowActivity.IntentForResult wall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("player-1", wall.intent.getStringExtra("user_id"));
        // The offer wall's result with no data is expected to reach the engine as
        // fyberRequireCallback false, the interstitial's result with an intent as true.
        shadowOf(activity).callOnActivityResult(wall.requestCode, Activity.RESULT_OK, null);
        Cr3dActivity.fyberInterstitialCheck();
        Cr3dActivity.fyberInterstitialRequire();
        ShadowActivity.IntentForResult interstitial = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(interstitial.requestCode, Activity.RESULT_OK, new Intent());
        // The first two entries belong to the unavailable round, so entries 2 to 5 hold the second
        // round's four calls in order.
        assertEquals(List.of("fyberCheckCallback true", "fyberRequireCallback false",
            "fyberInterstitialCheckCallback true", "fyberInterstitialRequireCallback true"), EngineLog.lines().subList(2, 6));
    }
}
