/*
 * Hosts the native game engine. Before native_spawn_main it loads the audio and game libraries,
 * fills static fields with the locale, storage paths, region and a persistent device id, and
 * prepares the quit dialog, so getters called by the spawned main return device values rather than
 * their defaults. The engine calls back through static entry points. onNosdlMessage hops to the UI
 * thread and turns a numeric command into a dialog, a view intent or a child activity. Child
 * results come back through onActivityResult, which stores the returned string in a static field
 * and then calls a native notifier. Screenshots pushed from native code are encoded to JPEG,
 * registered with MediaStore and handed to an ACTION_SEND intent.
 */
package ru.mitario.cr3d_ru;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.fmod.AudioDevice;
import org.fmod.FMOD;

import ru.mitario.uncommon.module;
import ru.mitario.uncommon.module_registry;
import ru.mitario.uncommon.native_activity;

public class MainActivity extends native_activity
{
    @Override
    protected void onLoadNativeLibrary()
    {
        // fmod is loaded first, so it is already in the process when the game library loads; the
        // build flag picks between the shipping and -dev game library.
        System.loadLibrary("fmod");
        if (BuildConfig.SHIPPING)
            System.loadLibrary("perfectshift");
        else
            System.loadLibrary("perfectshift-dev");
    }
    
    @Override
    protected void onSpawnMain()
    {

    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the modules do not claim go back to the engine, as in Cr3dActivity; a cancelled
        // screen reaches no native callback.
        if (super.handle_activity_result(requestCode, resultCode, data) || resultCode == RESULT_CANCELED)
            return;
        // Each branch stores the returned extra in a static field before calling the native
        // notifier, so the matching getter (getNickname, getLinkAccountData, getChosenRegion)
        // already returns the new value when the engine is notified.
        if (FILLING_NICKNAME == requestCode) {
            nickname = data.getStringExtra(SET_NAME_NICKNAME);
            nameSetted();
        } else if (LINK_ACCOUNT_REQUEST == requestCode) {
            // The request and confirm flows share linkAccountData; only the native method called
            // afterwards tells the engine which flow produced it.
            linkAccountData = data.getStringExtra(LINK_ACCOUNT_DATA);
            linkAccountRequestDataReady();
        } else if (LINK_ACCOUNT_CONFIRM == requestCode) {
            linkAccountData = data.getStringExtra(LINK_ACCOUNT_DATA);
            linkAccountConfirmDataReady();
        } else if (CHOOSE_REGION == requestCode) {
            chosenRegion = data.getStringExtra(CHOSEN_REGION);
            regionHasBeenChosen();
        }
    }
    
    private AudioDevice mAudioDevice = new AudioDevice();
    private long m_statsFilterPercent_1 = 5L;
    private long m_statsFilterPercent_2 = 20L;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        // Only a fresh start forwards the launching intent, since after recreation the saved state
        // is non-null and the same intent would otherwise be delivered twice; later intents arrive
        // through onNewIntent. A null module means none is registered under that name, and the
        // step is skipped.
        if (savedInstanceState == null)
        {
            var rustore = module_registry.instance().get_module("ru.mitario.rare.module_store_rustore");
            if (rustore != null)
                rustore.on_new_intent(getIntent());
        }

        // Hides the navigation bar, lets a swipe show it for a while, and lets the content draw
        // behind the system bars.
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// The static entry points that post to the UI thread, start activities or read system
		// services all go through instance, so they need onCreate to have reached this line.
		instance = this;
        
        Locale loc = getResources().getConfiguration().locale;
        // Language and country are joined with no separator, so English in the US gives "enUS",
        // the same as the default; a locale with no country gives just the language, such as "en".
        locale = loc.getLanguage() + loc.getCountry();
        
        packageName = getPackageName();
        // filesDir and obbDir end in a slash, while cacheDir below is stored without one.
        filesDir = getFilesDir() + "/";
        String sd_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        cacheDir = getCacheDir().toString();

        // With an external root of /storage/emulated/0/ this becomes
        // /storage/emulated/0/Android/obb/ followed by the package name and a slash.
        obbDir = sd_dir + "Android/obb/" + packageName + "/";
        // Shipping builds leave resourcesDebugDir as the empty string.
        if (!BuildConfig.SHIPPING)
            resourcesDebugDir = sd_dir + "perfect_shift/";
        // Only the country code is kept, such as "US", and it is empty when the locale has no
        // country.
        systemRegion = getResources().getConfiguration().locale.getCountry();

        Log.i(TAG, "locale " + locale);
        Log.i(TAG, "packageName " + packageName);
        Log.i(TAG, "filesDir " + filesDir);
        Log.i(TAG, "obbDir " + obbDir);
        if (!BuildConfig.SHIPPING) {
            Log.i(TAG, "resourcesDebugDir " + resourcesDebugDir);
        }
        Log.i(TAG, "systemRegion " + systemRegion);

        // These run before native_spawn_main, so the quit dialog builder and the device id exist
        // before the engine can send commands.
        prepareQuitDialog();
        retrieveDeviceId();
        setupGameServices();
        setupMobileAppTracking();

        // audio setup

        FMOD.init(this);

        // spawn native

        // native_activity onCreate is going to load native library
        // and call onSpawnMain() from native context (spawning it somewhere outside current thread)
        native_spawn_main();

		// Keeps the display awake while this activity's window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Forwards each later intent to the store module, matching what onCreate does for the
        // launching intent.
        module rustore = module_registry.instance().get_module("ru.mitario.rare.module_store_rustore");
        if (rustore != null)
            rustore.on_new_intent(intent);
    }

    /**
     * The call returns at once and the command runs later on the UI thread; the boolean from
     * on_nosdl_message is dropped.
     */
    public static void onNosdlMessage(final int command, final int param)
    {
        instance.runOnUiThread(new Runnable() {
            public void run()
            {
                instance.on_nosdl_message(command, param);
            }
        });
    }

    /**
     * Returns true when msg is one of the known commands and false after logging otherwise; code
     * is read only by the set-name case.
     */
    protected boolean on_nosdl_message(int msg, int code) {
        switch (msg)
        {
            // msg_id comes from CMD2JAVA:* list

            case CMD2JAVA_SHOW_QUIT_DIALOG:
                // quitDialog is a builder, so each show() creates and shows a new dialog; two quit
                // commands in a row open two dialogs.
                quitDialog.show();
                break;

            case CMD2JAVA_SHOW_SET_NAME: {
                // code is 0 or 1 at this stage
                boolean isError = code == 1;

                // The entered name comes back in onActivityResult under FILLING_NICKNAME.
                Intent intentSetName = new Intent(MainActivity.this, SetNameActivity.class);
                intentSetName.putExtra(FILLING_NICKNAME_ERROR, isError);
                startActivityForResult(intentSetName, FILLING_NICKNAME);
            } break;

            // Counted as handled, so no error is logged and true is returned.
            case CMD2JAVA_SHOW_FEEDBACK:
                break;

            case CMD2JAVA_SHOW_LINK_ACCOUNT_CONFIRM: {
                // The confirm and request cases start the same activity; only the boolean extra
                // and the request code differ, and the request code decides which native notifier
                // onActivityResult calls.
                Intent intent = new Intent(MainActivity.this, LinkAccountActivity.class);
                intent.putExtra(LINK_ACCOUNT_TYPE_CONFIRM, true);

                startActivityForResult(intent, LINK_ACCOUNT_CONFIRM);
            } break;

            case CMD2JAVA_SHOW_LINK_ACCOUNT_REQUEST: {
                Intent intent = new Intent(MainActivity.this, LinkAccountActivity.class);
                intent.putExtra(LINK_ACCOUNT_TYPE_CONFIRM, false);

                startActivityForResult(intent, LINK_ACCOUNT_REQUEST);
            } break;
        
            case CMD2JAVA_DOWNLOAD_SOUNDTRACK: {
                // Opens the page in whichever installed app handles view intents for that address.
                Uri uri = Uri.parse("https://music.example/soundtrack");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } break;

            case CMD2JAVA_SHOW_REVIEW_TASK: {
                // The review and update commands build the same intent, both pointing at this
                // app's own package page.
                Uri uri = Uri.parse("market://details?id=" + instance.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } break;

            case CMD2JAVA_SHOW_UPDATE_TASK: {
                Uri uri = Uri.parse("market://details?id=" + instance.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } break;
            
            case CMD2JAVA_SHOW_FB_PAGE: {
                // The page address comes from a string resource, so it can change without code
                // changes.
                Uri uri = Uri.parse(getString(R.string.fb_page_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } break;
            
            case CMD2JAVA_SHOW_SHADER_ERROR: {
                // monitorEvent only posts to the UI thread, so the device code is reported after
                // this case finishes and the dialog is already built.
                monitorEvent("ANDROID_SHADER_ERROR_DEVICE_CODE", android.os.Build.DEVICE);
                // Not cancelable, so the quit button is the only way out, and it follows the same
                // steps as confirming the quit dialog.
                new AlertDialog.Builder(instance)
                    .setTitle(getString(R.string.shader_error_dialog_title))
                    .setMessage(getString(R.string.shader_error_dialog_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.shader_error_dialog_button_quit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clicks are delivered on the UI thread, where runOnUiThread runs
                                // the runnable at once.
                                instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The native side is told about the quit before
                                        // cr3dDestroy, the same order prepareQuitDialog uses.
                                        nativeQuitConfirmed();
                                        cr3dDestroy();
                                    }
                                });
                            }
                        }
                    ).create().show();
            } break;
        
            default: {
                // Unknown commands are logged and reported as unhandled through the false return.
                Log.e(TAG, "error handling message, command is " + msg);
                return false;
            }
        }
        
        return true;
    }

    @Override
	public void onStart()
    {
		super.onStart();
    }

    @Override
	public void onResume()
    {
        super.onResume();
    }

    @Override
	public void onPause()
    {
        super.onPause();
    }

    @Override
	public void onStop()
    {
        super.onStop();
    }

    private void cr3dDestroy()
	{
	}

	/**
	 * The order matters: cr3dDestroy, then the base class teardown, then FMOD.close, which pairs
	 * with FMOD.init in onCreate and runs last.
	 */
	public void onDestroy()
    {
        cr3dDestroy();
        super.onDestroy();
        FMOD.close();
    }

    /**
     * Built once in prepareQuitDialog and reused for every quit command.
     */
    private AlertDialog.Builder quitDialog;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     * handle_activity_result runs first, so a code that a module also claims never reaches those
     * branches.
     */
    private final static int FILLING_NICKNAME = 1;
    private final static int FILLING_FEEDBACK = 2;
    private final static int LINK_ACCOUNT_REQUEST = 3;
    private final static int LINK_ACCOUNT_CONFIRM = 4;
    private final static int CHOOSE_REGION = 5;
    private final static int FYBER = 6;
    private final static int FYBER_INTERSTITIAL = 7;

    private void prepareQuitDialog()
	{
        // One listener serves both buttons: positive posts the quit steps, while negative does
        // nothing beyond the dismissal AlertDialog buttons already perform.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        instance.runOnUiThread(new Runnable() {
                            public void run() {
                                nativeQuitConfirmed();
								cr3dDestroy();
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                }
            }
        };

        quitDialog = new AlertDialog.Builder(MainActivity.this);
        quitDialog.setMessage(R.string.quit_dialog_message);
        quitDialog.setPositiveButton(R.string.quit_dialog_positive, dialogClickListener);
        quitDialog.setNegativeButton(R.string.quit_dialog_negative, dialogClickListener);
    }

    /**
     * Set in onCreate to the most recently created activity and read by every static entry point
     * that needs a context.
     */
    protected static MainActivity instance;

    /**
     * Log tag used for every message this class writes.
     */
    static final String TAG = "perfectshift";

    /**
     * Until onCreate runs, the getters below return these defaults, mostly the empty string.
     */
    private static String locale = "enUS";
    public static String getLangCountry()
	{
        return locale;
    }

    private static String packageName = "";
    public static String getPackageStr()
	{
        return packageName;
    }

    private static String filesDir = "";
    public static String getFilesDirStr()
	{
        return filesDir;
    }

    private static String obbDir = "";
    public static String getObbDirStr()
	{
        return obbDir;
    }

    /**
     * Filled only in non-shipping builds; shipping builds keep the empty string.
     */
    private static String resourcesDebugDir = "";
    public static String getResourcesDebugDirStr()
	{
        return resourcesDebugDir;
    }

    private static String systemRegion = "";
    public static String getSystemRegion()
	{
        return systemRegion;
    }

    private static String cacheDir = "";
    public static String getCacheDirStr()
	{
        return cacheDir;
    }

    public static void hideStartupControls()
    {
        instance.runOnUiThread(new Runnable() {
            public void run()
            {
            }
        });
    }

    public static void notifyNativeInited()
    {
    }

    /**
     * Unlike most entry points here, the four fyber notify methods call their native callback
     * directly on whatever thread invokes them, with no UI-thread hop.
     */
    public static void fyberNotifyAvailability(boolean fyberIsAvailable)
    {
        instance.fyberCheckCallback(fyberIsAvailable);
    }

    public static void fyberNotifyRequireResult(boolean fyberRequireResult)
    {
        instance.fyberRequireCallback(fyberRequireResult);
    }

    public static void fyberNotifyAvailabilityInterstitial(boolean fyberIsAvailableInterstitial)
    {
        instance.fyberInterstitialCheckCallback(fyberIsAvailableInterstitial);
    }

    public static void fyberNotifyRequireResultInterstitial(boolean fyberRequireResultInterstitial)
    {
        instance.fyberInterstitialRequireCallback(fyberRequireResultInterstitial);
    }

    /**
     * A fixed value, with no runtime check of which store installed the app.
     */
    public static String getApplicationStore()
    {
        return "RUSTORE";
    }

    public static String getStoreRuStoreApplicationId()
    {
        return "YOUR_RUSTORE_APP_ID";
    }

    /**
     * Returns total device memory in bytes as reported by ActivityManager and logs the value on
     * every call.
     */
    public static long getTotalRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        Log.i(TAG, "totalRam " + mi.totalMem);
        return mi.totalMem;
    }

    private static void onPlayerNameChangedInternal(String name)
	{
    }

    /**
     * Like mixpanelEvent, monitorError and monitorEvent below, this only posts the work to the UI
     * thread and returns; the final parameters let the runnable capture the arguments.
     */
    public static void onPlayerNameChanged(final String name)
	{
        instance.runOnUiThread(new Runnable() {
            public void run()
            {
                onPlayerNameChangedInternal(name);
            }
        });
    }

    private static void mixpanelEventInternal(String category, String action)
	{
    }

    public static void mixpanelEvent(final String category, final String action)
	{
        instance.runOnUiThread(new Runnable() {
            public void run()
            {
                mixpanelEventInternal(category, action);
            }
        });
    }

    private static void monitorErrorInternal(String description, String action)
	{
    }

    public static void monitorError(final String description, final String action)
	{
        instance.runOnUiThread(new Runnable() {
            public void run()
            {
                monitorErrorInternal(description, action);
            }
        });
    }

    private static void monitorEventInternal(String category, String action)
	{
    }

    public static void monitorEvent(final String category, final String action)
	{
        instance.runOnUiThread(new Runnable() {
            public void run()
            {
                monitorEventInternal(category, action);
            }
        });
    }
    
    /**
     * Hard-coded and independent of BuildConfig, so it changes only when this string is edited.
     */
    public static String getVersionPublic()
    {
        return "1.1.0.10028-64";
    }
    
    // chosen region is also stored in java and handled here

    public static final String CHOOSE_REGION_CODES = "CHOOSE_REGION_CODES";
    /**
     * Extra keys shared with ChooseRegionActivity; CHOSEN_REGION carries the pick back to
     * onActivityResult.
     */
    public static final String CHOOSE_REGION_DISPLAY_NAMES = "CHOOSE_REGION_DISPLAY_NAMES";
    public static final String CHOOSE_REGION_PRESELECTED_ITEM = "CHOOSE_REGION_PRESELECTED_ITEM";
    public static final String CHOSEN_REGION = "CHOSEN_REGION";

    /**
     * Starts the activity on the calling thread, with no UI-thread hop. The pick returns under
     * CHOOSE_REGION, and onActivityResult sets chosenRegion before calling regionHasBeenChosen.
     */
    public static void showChooseRegion(String[] codes, String[] displayNames, String preSelected)
    {
        Intent intent = new Intent(MainActivity.instance, ChooseRegionActivity.class);
        intent.putExtra(CHOOSE_REGION_CODES, codes);
        intent.putExtra(CHOOSE_REGION_DISPLAY_NAMES, displayNames);
        intent.putExtra(CHOOSE_REGION_PRESELECTED_ITEM, preSelected);
        instance.startActivityForResult(intent, CHOOSE_REGION);
    }

    /**
     * Called only after chosenRegion holds the new value.
     */
    public native void regionHasBeenChosen();

    public static final String FILLING_NICKNAME_ERROR = "FILLING_NICKNAME_ERROR";
    /**
     * Extra keys shared with SetNameActivity: the error flag goes out, and the nickname comes
     * back.
     */
    public static final String SET_NAME_NICKNAME = "SET_NAME_NICKNAME";

    public native void nameSetted();

    /**
     * Null until the first name result in this process; set in onActivityResult before nameSetted
     * runs.
     */
    public static String nickname;

    public static String getNickname()
    {
        return nickname;
    }

    public static final String FEEDBACK_EMAIL = "FEEDBACK_EMAIL";
    public static final String FEEDBACK_MESSAGE = "FEEDBACK_MESSAGE";

////////////////////////////////////////////////////////

    public static final String LINK_ACCOUNT_DATA = "LINK_ACCOUNT_DATA";
    /**
     * Selects confirm mode (true) or request mode (false) in LinkAccountActivity.
     */
    public static final String LINK_ACCOUNT_TYPE_CONFIRM = "LINK_ACCOUNT_TYPE_CONFIRM";

    /**
     * Holds the latest result of either link flow and is null until one returns.
     */
    public static String linkAccountData;

    public native void linkAccountRequestDataReady();
    public native void linkAccountConfirmDataReady();
////////////////////////////////////////////////////////

    public static void setupMobileAppTracking()
    {
    }

    private void setupGameServices()
    {
    }

    public static void fyberInit(String userId)
    {
    }

    public static void fyberCheck()
    {
    }

    public static void fyberRequire()
    {
    }

    public static void fyberInterstitialCheck()
    {
    }

    public static void fyberInterstitialRequire()
    {
    }

    public static void reportAchievement(final String achievementName, final boolean displayAchievementPopup, final int currentStep, final int totalSteps)
    {
        instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    public static void reportScoreFame(final int score)
    {
        instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    /**
     * Native callbacks reached through the fyber notify methods above.
     */
    public native void fyberCheckCallback(boolean hasOffers);
    public native void fyberRequireCallback(boolean activityResult);
    public native void fyberInterstitialCheckCallback(boolean hasOffers);
    public native void fyberInterstitialRequireCallback(boolean activityResult);

    //////////////////////////////////////////////////////////////////////////////////////

    public static void startupGameServicesClicked()
    {
        instance.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void saveAndShareScreenshot(byte[] pixels, int width, int height)
    {
        // The bitmap is built on the calling thread and each call's UI-thread runnable keeps its
        // own, so a second screenshot does not replace the first. pixels must hold at least
        // width*height*4 bytes in ARGB_8888 order; for example, 1920x1080 needs 8,294,400 bytes,
        // and a shorter buffer makes copyPixelsFromBuffer throw before anything is posted.
        final Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes are copied into the bitmap before this method returns, so the caller may reuse
        // pixels once the call comes back.
        screenshot.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));

        instance.runOnUiThread(new Runnable() {
            public void run()
            {
                Date now = new Date();
                long time = System.currentTimeMillis();

                final String galleryPath = "/perfect_shift";
                // The folder is Pictures/perfect_shift under the public external directory. It is
                // built on every API level because the Q branch still derives bucket values from
                // the file object.
                String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                folderPath += galleryPath;
                (new File(folderPath)).mkdirs();

                // Names have one-second resolution, so two screenshots in the same second share a
                // fileName; in the pre-Q branch the second FileOutputStream replaces the first
                // file.
                SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
                String fileName = "perfect_shift_" + fileNameFormat.format(now) + ".jpg";
                String filePath = folderPath + "/" + fileName;
                File file = new File(filePath);

                SimpleDateFormat descriptionFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The same description is used as the media title and as the share subject and
                // text.
                String description = "Perfect Shift screenshot (" + descriptionFormat.format(now) + ")";

                // inserting the image into the MediaStore

                Uri uriToShare;
                // Before Q, a real file is written, its path is registered through the DATA
                // column, and a FileProvider URI is shared. From Q on, a row is inserted with
                // RELATIVE_PATH, the JPEG is written through the returned content URI, and that
                // URI is shared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                {
                    try
                    {
                        OutputStream outputStream = new FileOutputStream(filePath);
                        saveScreenShotToStream(screenshot, outputStream);
                    }
                    catch (Exception e)
                    {
                        // Nothing was saved: no media row and nothing to share.
                        e.printStackTrace();
                        return;
                    }

                    // insert into the database
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.ImageColumns.TITLE, description);
                    image.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
                    image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    image.put(MediaStore.Images.ImageColumns.DATE_ADDED, time);
                    image.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                    image.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    // The URI returned here is not used; sharing uses the FileProvider URI built
                    // next.
                    instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

                    // getUriForFile throws when the authority or path does not match a configured
                    // FileProvider.
                    uriToShare = FileProvider.getUriForFile(instance, "ru.mitario.cr3d_ru.fileprovider", file);
                }
                else
                {
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + galleryPath);
                    image.put(MediaStore.Images.ImageColumns.TITLE, description);
                    image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
                    image.put(MediaStore.Images.ImageColumns.DATE_ADDED, time);
                    // BUCKET_ID is the String hashCode of the lower-cased full file path, and
                    // BUCKET_DISPLAY_NAME is the lower-cased file name.
                    image.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                    image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));

                    ContentResolver resolver = instance.getContentResolver();
                    // insert may return null. In that case openOutputStream fails inside the try,
                    // and nothing is shared.
                    uriToShare = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

                    try
                    {
                        OutputStream outputStream = resolver.openOutputStream(uriToShare);
                        saveScreenShotToStream(screenshot, outputStream);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }

                // sharing

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // The intent is started directly, so the system picks or asks for a receiver; the
                // stream extra is the URI chosen by the branch above.
                sharingIntent.setType("image/jpeg");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uriToShare);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, description);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, description);
                instance.startActivity(sharingIntent);
            }
        });
    }

    /**
     * Encodes at JPEG quality 90 and closes out itself, so callers must not write to the stream
     * afterwards.
     */
    private static void saveScreenShotToStream(Bitmap bitmap, OutputStream out) throws IOException
    {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    public static String getLinkAccountData()
    {
        return linkAccountData;
    }

    private static String googleAccount = "";

    public static String getGoogleAccount()
    {
        return googleAccount;
    }

    private static String deviceId = "";
    /**
     * The id lives in this activity's private preferences. A UUID is created only when none is
     * stored and saved with commit, so it is on disk before onCreate continues, and the same id is
     * read on every later start until app data is cleared.
     */
    private void retrieveDeviceId()
    {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        deviceId = preferences.getString("device_id", null);

        if (deviceId == null)
        {
            deviceId = UUID.randomUUID().toString();
            Log.i(TAG, "random deviceId " + deviceId);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("device_id", deviceId);
            editor.commit();
        }
        else
        {
            Log.i(TAG, "deviceId is " + deviceId);
        }
    }

    /**
     * Null until a region is chosen in this process.
     */
    public static String chosenRegion;
    public static String getChosenRegion()
	{
        return chosenRegion;
    }

////////////////////////////////////////
	
	public native void nativeQuitConfirmed();

	/**
	 * The switch in on_nosdl_message needs these to be distinct compile-time constants, and two
	 * equal values would not compile; the native sender must use the same numbers.
	 */
	protected static final int CMD2JAVA_SHOW_QUIT_DIALOG = 0x8001;
    protected static final int CMD2JAVA_SHOW_SET_NAME = 0x8002;
    protected static final int CMD2JAVA_SHOW_FEEDBACK = 0x8005;
    protected static final int CMD2JAVA_SHOW_LINK_ACCOUNT_CONFIRM = 0x8003;
    protected static final int CMD2JAVA_SHOW_LINK_ACCOUNT_REQUEST = 0x8004;
    protected static final int CMD2JAVA_DOWNLOAD_SOUNDTRACK = 0x8010;
    protected static final int CMD2JAVA_SHOW_REVIEW_TASK = 0x8006;
    protected static final int CMD2JAVA_SHOW_UPDATE_TASK = 0x8007;
    protected static final int CMD2JAVA_SHOW_FB_PAGE = 0x8008;
    protected static final int CMD2JAVA_SHOW_SHADER_ERROR = 0x8009;
}
