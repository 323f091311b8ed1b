/*
 * Hosts a native game engine inside an Android activity and acts as the bridge between native code
 * and Java. onCreate stores the one activity in a static field, works out the locale, device id
 * and storage paths, sets up the analytics and game-service wrappers, and only then starts the
 * native main. Native code reads those values through static getters. It also calls static methods
 * that either post work to the UI thread through the stored instance or open child activities.
 * Results from child activities are put in static fields before the matching native callback
 * fires, so native code reads them through the getters only after that callback.
 */
package ru.mitario.cr3d_ru;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore.Images;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.fmod.FMODAudioDevice;

import com.mitario.cr3d.FacebookWrapper;
import com.mitario.cr3d.FlurryWrapper;
import com.mitario.cr3d.GameServicesWrapper;
import com.mitario.cr3d.MixpanelWrapper;
import com.mitario.cr3d.MobileAppTrackingWrapper;

import ru.mitario.uncommon.native_activity;

/**
 * Static entry points that post to the UI thread, start activities or call native methods all
 * dereference the static instance, so they need onCreate to have run first.
 */
public class Cr3dActivity extends native_activity {
    /**
     * Permission results come through onRequestPermissionsResult, not onActivityResult, so this
     * code is only compared there.
     */
    private static final int PERMISSIONS_REQUEST_SAVE_SCREENSHOT = 1;

	static final String TAG = "cr3d_java";

	/**
	 * Set at the start of onCreate and never cleared in this class.
	 */
	protected static Cr3dActivity instance;

	/**
	 * Started in onStart and stopped in onStop, so audio runs only while the activity is visible.
	 */
	private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

	/**
	 * Built once in prepareQuitDialog and shown again each time native code sends the quit
	 * command.
	 */
	private AlertDialog.Builder quitDialog;

	// unpack dialog stuff
	private ProgressDialog unpackObbDialog;
	/**
	 * Created on the calling UI thread in checkApkObb, so runnables posted from the copy thread
	 * run on the UI thread.
	 */
	private Handler unpackObbHandler;

	// activity result request codes
	private static final int FILLING_NICKNAME = 1;
	private static final int FILLING_FEEDBACK = 2;
	private static final int LINK_ACCOUNT_REQUEST = 3;
	private static final int LINK_ACCOUNT_CONFIRM = 4;
	private static final int CHOOSE_REGION = 5;
	private static final int FYBER = 6;
	/**
	 * Passed to the wrapper's Show calls so that those results come back to onActivityResult under
	 * these codes.
	 */
	private static final int FYBER_INTERSTITIAL = 7;

	/**
	 * Default until onCreate joins the language and country codes, e.g. "en" + "US" gives "enUS";
	 * a locale with no country gives just "en".
	 */
	private static String locale = "enUS";
	private static String packageName = "";
	/**
	 * Every path is stored with a trailing "/" so native code can append file names directly.
	 */
	private static String filesDir = "";
	private static String externalFilesDir = "";
	private static String obbDir = "";
	private static String resDir = "";
	private static String googleAccount = "";
	private static String deviceId = "";
	/**
	 * Country code only, e.g. "US"; empty when the locale has no country.
	 */
	private static String systemRegion = "";
	private static AssetManager mAssetMgr = null;

	/**
	 * Never reassigned in the shown code, so the getters always return these values.
	 */
	private static boolean isGoogle = true;
	private static boolean isAmazon = false;

	private long m_statsFilterPercent_1 = 5;
	private long m_statsFilterPercent_2 = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mAssetMgr = getAssets();

		Locale loc = getResources().getConfiguration().locale;
		locale = loc.getLanguage() + loc.getCountry();

		packageName = getPackageName();
		filesDir = getFilesDir() + "/";
		// External paths are built by string concatenation from the shared storage root, so they
		// end up as e.g. "<root>/Android/data/<package>/files/".
		String externalStorage = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";

		externalFilesDir = externalStorage + "Android/data/" + packageName
				+ "/files/";
		obbDir = externalStorage + "Android/obb/" + packageName + "/";
		resDir = externalStorage + "perfect_shift/";
		systemRegion = getResources().getConfiguration().locale
				.getCountry();

		Log.i(TAG, "locale " + locale);
		Log.i(TAG, "packageName " + packageName);
		Log.i(TAG, "filesDir " + filesDir);
		Log.i(TAG, "externalFilesDir " + externalFilesDir);
		Log.i(TAG, "obbDir " + obbDir);
		Log.i(TAG, "resDir " + resDir);
		Log.i(TAG, "systemRegion " + systemRegion);

		// The quit dialog is prepared before native main starts, because the native side may ask
		// for it at any time afterwards.
		prepareQuitDialog();
		retreiveDeviceId();
		setupGameServices();
		MixpanelWrapper.setup(this, deviceId);
		setupMobileAppTracking();
		FacebookWrapper.init(this);

		native_spawn_main();
		// Keeps the display awake while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onLoadNativeLibrary() {
		System.loadLibrary("crystax");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("fmodex");
		System.loadLibrary("cr3d");
	}

	@Override
	protected void onSpawnMain() {
	}

	/**
	 * Copies the res.obb asset out of the APK into the external files dir when the copy is missing
	 * or its size differs. The copy runs on a worker thread with a progress dialog, and native
	 * main starts afterwards. Otherwise native main starts at once, and an IOException such as a
	 * missing asset also falls through to starting it.
	 */
	private void checkApkObb() {
		String resObb = "res.obb";
		final String outResObb = externalFilesDir + resObb;

		try {
			final Long inFileSize = getAssets().openFd(resObb).getLength();
			File outFile = new File(outResObb);

			// Worked case for an asset of 1000 bytes: with no file on disk, length() is 0, so it
			// copies; with a 1000-byte file it skips; with a 500-byte file it copies again.
			if (((inFileSize > 0) && (outFile.exists() == false))
					|| (inFileSize != outFile.length())) {
				Log.i(TAG, "unpacking obb " + resObb + " from apk to "
						+ outResObb);
				final InputStream in = getAssets().open(resObb);
				final OutputStream out = new FileOutputStream(outFile);

				unpackObbHandler = new Handler();

				unpackObbDialog = new ProgressDialog(this);
				unpackObbDialog.setTitle("Unpacking game data");
				unpackObbDialog.setMessage("Unpacking in progress:");
				// Prevent from dialog cancellation at pressing back key
				unpackObbDialog.setCancelable(false);
				// The bar is driven by raw byte counts, so its maximum and its increments share
				// the same unit.
				unpackObbDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				unpackObbDialog.setProgress(0);
				// TODO really need to count total amount?
				unpackObbDialog.setMax(in.available());
				unpackObbDialog.show();

				// The copy runs off the UI thread so the dialog can keep redrawing.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] buffer = new byte[1024];
							int read;
							int summ = 0;

							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
								summ += read;
								// Passes the size of this chunk, not the running total, because
								// incrementProgressBy adds to the current value.
								updateUnpackProgress(unpackObbDialog,
										unpackObbHandler, read);
							}

							unpackObbDialog.dismiss();

							// Native main is posted to the UI-thread handler so it starts there,
							// and only after the whole file is written.
							unpackObbHandler.post(new Runnable() {
								@Override
								public void run() {
									native_spawn_main();
								}
							});
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				}).start();
			} else
				native_spawn_main();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			native_spawn_main();
		}
	}

	/**
	 * Posts each increment through the handler, because the dialog has to be updated on the thread
	 * that owns it.
	 */
	private static void updateUnpackProgress(final ProgressDialog dialog,
			Handler handler, final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.incrementProgressBy(progress);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Lifecycle start and stop are forwarded as pairs, so each session opened in onStart is
		// closed in onStop.
		GameServicesWrapper.onStart();
		mFMODAudioDevice.start();
		FlurryWrapper.onStartSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GameServicesWrapper.onStop();
		mFMODAudioDevice.stop();
		FlurryWrapper.onEndSession(this);
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
    
	/**
	 * Flushes queued analytics events. It runs from onDestroy and again after the user confirms
	 * quitting.
	 */
	private void cr3dDestroy() {
		MixpanelWrapper.flush();
	}

	@Override
	public void onDestroy() {
		cr3dDestroy();
		super.onDestroy();
	}

	/**
	 * Reads the id from this activity's private preferences. On first run it makes a random UUID
	 * and saves it with commit, which writes synchronously, so later launches reuse the same id
	 * until app data is cleared.
	 */
	private void retreiveDeviceId() {
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		deviceId = sharedPref.getString("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			Log.i(TAG, "random deviceId " + deviceId);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("device_id", deviceId);
			editor.commit();
		} else {
			Log.i(TAG, "deviceId is " + deviceId);
		}
	}
	
	/**
	 * A user counts as existing when the profile backup file is already in internal storage. It
	 * reads instance, so it must run after onCreate has set it.
	 */
	public static void setupMobileAppTracking()
	{
		String profileFileName = instance.getFilesDir().getAbsolutePath() + "/cr3d-profile-backup.xml";
		File file = new File(profileFileName);
		
		boolean existingUser = file.exists();
		
		MobileAppTrackingWrapper.init(instance, existingUser);
		
		Log.i(TAG, "Existing user: " + existingUser);
	}

	/**
	 * These getters hand values computed in onCreate to native code; before onCreate they return
	 * the defaults from the field declarations.
	 */
	public static String getLangCountry() {
		return locale;
	}

	public static String getPackageStr() {
		return packageName;
	}

	public static String getFilesDirStr() {
		return filesDir;
	}

	public static String getExternalDir() {
		return externalFilesDir;
	}

	public static String getObbDirStr() {
		return obbDir;
	}

	public static String getResDir() {
		return resDir;
	}

	public static String getGoogleAccount() {
		return googleAccount;
	}

	public static String getSystemRegion() {
		return systemRegion;
	}

	public static boolean getIsGoogle() {
		return isGoogle;
	}

	public static boolean getIsAmazon() {
		return isAmazon;
	}

	/**
	 * Reads the first line of /proc/meminfo, normally the total memory line. Only an IOException
	 * leaves the 256 MiB default (268435456 bytes) in place.
	 */
	public static long getTotalRam() {
		long totalRam = 256 * 1024 * 1024;

		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String line = reader.readLine();
			// Trace: "MemTotal:        2048000 kB" split on " kB" leaves "MemTotal:
			// 2048000"; split on spaces, its last field is "2048000", and times 1024L that gives
			// 2097152000 bytes.
			String[] fields = line.split(" kB")[0].split(" ");
			totalRam = Integer.parseInt(fields[fields.length - 1]) * 1024L;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}

		Log.i(TAG, "totalRam " + totalRam);

		return totalRam;
	}

	/**
	 * Native callbacks; each one is called from onActivityResult only after the matching static
	 * result field has been set.
	 */
	public native void nameSetted();

	public native void linkAccountRequestDataReady();

	public native void linkAccountConfirmDataReady();

	public native void regionHasBeenChosen();

	/**
	 * Switches the theme on the UI thread, so native code may call it from any thread.
	 */
	public static void notifyNativeInited() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				instance.setTheme(R.style.AppThemeEmpty);
			}
		});
	}

	/**
	 * Moves the command to the UI thread; the boolean that on_nosdl_message returns is dropped
	 * here.
	 */
	public static void onNosdlMessage(final int command, final int param) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				instance.on_nosdl_message(command, param);
			}
		});
	}

	/**
	 * Maps native command codes to UI actions and returns false only for an unknown code; the
	 * feedback command is accepted but does nothing.
	 */
	protected boolean on_nosdl_message(int command, int param) {
		boolean result = true;

		switch (command) {
		case CMD2JAVA_SHOW_SET_NAME: {
			Intent setName = new Intent(this, SetNameActivity.class);
			// A param of 1 tells the name screen to show its error state; any other value does
			// not.
			setName.putExtra(FILLING_NICKNAME_ERROR, param == 1);
			startActivityForResult(setName, FILLING_NICKNAME);
		}
			break;

		case CMD2JAVA_SHOW_FEEDBACK:
			break;

		case CMD2JAVA_SHOW_LINK_ACCOUNT_REQUEST: {
			Intent intentAccountRequest = new Intent(this,
					LinkAccountActivity.class);
			// The same activity serves both flows: the boolean extra selects the mode, and the
			// different request codes route the result to the matching native callback.
			intentAccountRequest.putExtra(LINK_ACCOUNT_TYPE_CONFIRM, false);
			startActivityForResult(intentAccountRequest, LINK_ACCOUNT_REQUEST);
		}
			break;

		case CMD2JAVA_SHOW_LINK_ACCOUNT_CONFIRM: {
			Intent intentAccountConfirm = new Intent(this,
					LinkAccountActivity.class);
			intentAccountConfirm.putExtra(LINK_ACCOUNT_TYPE_CONFIRM, true);
			startActivityForResult(intentAccountConfirm, LINK_ACCOUNT_CONFIRM);
		}
			break;

		case CMD2JAVA_SHOW_QUIT_DIALOG:
			quitDialog.show();
			break;

		case CMD2JAVA_SHOW_REVIEW_TASK: {
			// The market scheme opens the store listing for this package; the update command below
			// builds the very same URI.
			Uri uriReview = Uri.parse("market://details?id="
					+ instance.getPackageName());
			Intent intentReview = new Intent(Intent.ACTION_VIEW, uriReview);
			startActivity(intentReview);
		}
			break;

		case CMD2JAVA_SHOW_UPDATE_TASK: {
			Uri uriUpdate = Uri.parse("market://details?id="
					+ instance.getPackageName());
			Intent intentUpdate = new Intent(Intent.ACTION_VIEW, uriUpdate);
			startActivity(intentUpdate);
		}
			break;

		case CMD2JAVA_SHOW_FB_PAGE: {
			Uri uriFB = Uri.parse(getString(R.string.fb_page_url));
			Intent intentFB = new Intent(Intent.ACTION_VIEW, uriFB);
			startActivity(intentFB);
		}
			break;

		// Logs the device code and name to analytics, then shows a dialog that can't be cancelled
		// and whose only button runs the quit path.
		case CMD2JAVA_SHOW_SHADER_ERROR:
			monitorEvent("ANDROID_SHADER_ERROR_DEVICE_CODE", Build.DEVICE);
			monitorEvent("ANDROID_SHADER_ERROR_DEVICE_NAME",
					Devices.getDeviceName());
			new AlertDialog.Builder(instance)
					.setTitle(getString(R.string.shader_error_dialog_title))
					.setMessage(
							getString(R.string.shader_error_dialog_message))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.shader_error_dialog_button_quit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									instance.runOnUiThread(new Runnable() {
										public void run() {
											// The native side is told to quit first, then pending
											// analytics events are flushed.
											nativeQuitConfirmed();
											cr3dDestroy();
										}
									});
								}
							}).create().show();
			break;

		case CMD2JAVA_DOWNLOAD_SOUNDTRACK: {
			Uri uriShow = Uri
					.parse("https://play.google.com/store/music/album?id=Bho2bw2a2a7ffwt4hp23yvucldy");
			Intent intentShow = new Intent(Intent.ACTION_VIEW, uriShow);
			startActivity(intentShow);
		}
			break;

		default:
			Log.e(TAG, "error handling message, command is " + command);
			result = false;
		}

		return result;
	}

	/**
	 * These values are compared against the codes native code sends, so they must stay in step
	 * with the native side.
	 */
	protected static final int CMD2JAVA_SHOW_QUIT_DIALOG = 0x8001;
	protected static final int CMD2JAVA_SHOW_SET_NAME = 0x8002;
	protected static final int CMD2JAVA_SHOW_FEEDBACK = 0x8005;
	protected static final int CMD2JAVA_SHOW_LINK_ACCOUNT_CONFIRM = 0x8003;
	protected static final int CMD2JAVA_SHOW_LINK_ACCOUNT_REQUEST = 0x8004;
	protected static final int CMD2JAVA_SHOW_REVIEW_TASK = 0x8006;
	protected static final int CMD2JAVA_SHOW_UPDATE_TASK = 0x8007;
	protected static final int CMD2JAVA_SHOW_FB_PAGE = 0x8008;
	protected static final int CMD2JAVA_SHOW_SHADER_ERROR = 0x8009;
	protected static final int CMD2JAVA_DOWNLOAD_SOUNDTRACK = 0x8010;

	/**
	 * regionCodes and displayNames are parallel arrays for the chooser; the picked code comes back
	 * in chosenRegion, followed by regionHasBeenChosen.
	 */
	public static void showChooseRegion(String[] regionCodes,
			String[] displayNames, String preselected) {
		Intent intentChooseRegion = new Intent(instance,
				ChooseRegionActivity.class);
		intentChooseRegion.putExtra(CHOOSE_REGION_CODES, regionCodes);
		intentChooseRegion.putExtra(CHOOSE_REGION_DISPLAY_NAMES, displayNames);
		intentChooseRegion
				.putExtra(CHOOSE_REGION_PRESELECTED_ITEM, preselected);
		instance.startActivityForResult(intentChooseRegion, CHOOSE_REGION);
	}

	/**
	 * Holds the captured pixels between the capture and the permission result, which may come
	 * later in a separate callback.
	 */
	private static Bitmap screenshot = null;

	/**
	 * ARGB_8888 needs 4 bytes per pixel, so data must hold at least width*height*4 bytes, e.g.
	 * 1280x720 needs 3686400; copyPixelsFromBuffer throws if the buffer is shorter.
	 */
	public static void saveAndShareScreenshot(byte[] data, int width, int height) {
		screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screenshot.copyPixelsFromBuffer(ByteBuffer.wrap(data));

		// With both permissions already granted it saves at once; otherwise it asks, and
		// onRequestPermissionsResult finishes the job only if both are granted.
		if (ContextCompat.checkSelfPermission(instance, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(instance, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			saveAndShareScreenshot_finalize();
		}
		else {
			final String[] perms = new String[] {
					WRITE_EXTERNAL_STORAGE,
					READ_EXTERNAL_STORAGE
			};
			ActivityCompat.requestPermissions(instance, perms, PERMISSIONS_REQUEST_SAVE_SCREENSHOT);
		}
	}

	private static void saveAndShareScreenshot_finalize() {
		// Returns when no capture is pending, so an extra permission callback writes nothing.
		if (screenshot == null) {
			return;
		}

		instance.runOnUiThread(new Runnable() {
			public void run() {
				String screenFolder = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES).toString()
						+ "/perfect_shift";

				File screenFolderFile = new File(screenFolder);
				screenFolderFile.mkdirs();

				// Names use year.month.day_hour.minute.second, so two captures in the same second
				// share a name and the later one overwrites the earlier.
				SimpleDateFormat fileNameDateFormat = new SimpleDateFormat(
						"yyyy.MM.dd_HH.mm.ss");
				String fileNameDate = fileNameDateFormat.format(new Date());

				String screenFileName = screenFolder + "/perfect_shift_"
						+ fileNameDate + ".jpg";
				FileOutputStream out = null;

				try {
					out = new FileOutputStream(screenFileName);
					screenshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
					// Cleared only after a successful compress, so a capture whose save failed
					// stays pending.
					screenshot = null;
				} catch (Exception e) {
					// Nothing was saved: no media row and nothing to share.
					e.printStackTrace();
					return;
				} finally {
					if (out != null)
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				ContentValues image = new ContentValues();

				// Adds a media store row so the image shows up as a picture with a readable title.
				image.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
				image.put(Images.Media.MIME_TYPE, "image/jpeg");
				image.put(Images.Media.DISPLAY_NAME, "Perfect Shift "
						+ fileNameDate);
				// Registers the file by absolute path in the media store so gallery apps list it; from
				// SDK 29 on the media store refuses a path, so the row goes in without one.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
					image.put(Images.Media.DATA, screenFileName);

				instance.getContentResolver().insert(
						Images.Media.EXTERNAL_CONTENT_URI, image);

				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				final Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/jpeg");
				// share with image
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screenFileName)));
				// add subject
				i.putExtra(Intent.EXTRA_SUBJECT,
						"Perfect Shift Screenshot");
				// add description
				i.putExtra(Intent.EXTRA_TEXT, fileNameDate);
				// Grants the receiving app read access to the shared URI.
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				instance.startActivity(Intent.createChooser(i, "Share Perfect Shift Screenshot"));
			}
		});
	}

	/**
	 * Read by native code after the matching callback; each one is null until its first
	 * non-cancelled result.
	 */
	public static String getNickname() {
		return nickname;
	}

	public static String getLinkAccountData() {
		return linkAccountData;
	}

	public static String getChosenRegion() {
		return chosenRegion;
	}

	/**
	 * Intent extra keys shared with the child activities that read and return them.
	 */
	static public final String FILLING_NICKNAME_ERROR = "FILLING_NICKNAME_ERROR";
	static public final String SET_NAME_NICKNAME = "SET_NAME_NICKNAME";
	static public final String FEEDBACK_EMAIL = "FEEDBACK_EMAIL";
	static public final String FEEDBACK_MESSAGE = "FEEDBACK_MESSAGE";
	static public final String LINK_ACCOUNT_TYPE_CONFIRM = "LINK_ACCOUNT_TYPE_CONFIRM";
	static public final String LINK_ACCOUNT_DATA = "LINK_ACCOUNT_DATA";
	static public final String CHOOSE_REGION_CODES = "CHOOSE_REGION_CODES";
	static public final String CHOOSE_REGION_DISPLAY_NAMES = "CHOOSE_REGION_DISPLAY_NAMES";
	static public final String CHOOSE_REGION_PRESELECTED_ITEM = "CHOOSE_REGION_PRESELECTED_ITEM";
	static public final String CHOSEN_REGION = "CHOSEN_REGION";

	/**
	 * Written only in onActivityResult, just before the matching native callback.
	 */
	public static String nickname;
	public static String linkAccountData;
	public static String chosenRegion;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (super.handle_activity_result(requestCode, resultCode, data))
			return;

		if (GameServicesWrapper.handleActivityResult(this, requestCode,
				resultCode, data)) {
			Log.i(TAG, "onActivityResult handled by GameServicesWrapper");
		} else {
			Log.i(TAG, "onActivityResult not handled by GameServicesWrapper");

			// A cancelled result is only logged, so no native callback fires and the static result
			// fields keep their old values.
			if (resultCode != RESULT_CANCELED) {

				if (FILLING_NICKNAME == requestCode) {
					nickname = data.getStringExtra(SET_NAME_NICKNAME);
					nameSetted();
				} else if (LINK_ACCOUNT_REQUEST == requestCode) {
					linkAccountData = data.getStringExtra(LINK_ACCOUNT_DATA);
					linkAccountRequestDataReady();
				} else if (LINK_ACCOUNT_CONFIRM == requestCode) {
					linkAccountData = data.getStringExtra(LINK_ACCOUNT_DATA);
					linkAccountConfirmDataReady();
				} else if (CHOOSE_REGION == requestCode) {
					chosenRegion = data.getStringExtra(CHOSEN_REGION);
					regionHasBeenChosen();
				} else if (FYBER == requestCode) {
					// For the rewarded flow, native code is told false only when no data came
					// back; a result with data triggers nothing here.
					if (data == null) {
						Log.i(TAG,
								"onActivityResult(): Fyber activity result is "
										+ resultCode + " but data is null");
						fyberNotifyRequireResult(false);
					}
				} else if (FYBER_INTERSTITIAL == requestCode) {
					// Any result that is not cancelled reports success for the interstitial.
					fyberNotifyRequireResultInterstitial(true);
				} else {
					Log.i(TAG, "onActivityResult(): unknown requestCode "
							+ requestCode);
					// Request codes this class doesn't know go on to the platform's default
					// handling.
					super.onActivityResult(requestCode, resultCode, data);
				}
			} else {
				Log.i(TAG, "onActivityResult(): RESULT_CANCELED requestCode "
						+ requestCode);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Needs exactly two results, both granted, in the same order as the two-element array
		// requested in saveAndShareScreenshot.
		if (requestCode == PERMISSIONS_REQUEST_SAVE_SCREENSHOT && grantResults.length == 2 &&
		    grantResults[0] == PackageManager.PERMISSION_GRANTED && 
		    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		  	saveAndShareScreenshot_finalize();
		}
	}

	/**
	 * Each call goes through the wrapper's single shared instance, with this activity as the host.
	 */
	public static void fyberInit(String uid) {
		FyberWrapper.Instance().onInit(instance, uid);
	}

	public static void fyberCheck() {
		FyberWrapper.Instance().Check(instance);
	}

	public static void fyberRequire() {
		FyberWrapper.Instance().Show(instance, FYBER);
	}

	public native void fyberCheckCallback(boolean availability);

	public native void fyberRequireCallback(boolean result);

	/**
	 * The wrapper calls these notify methods with its results, and they forward them to the native
	 * callbacks on whatever thread calls them.
	 */
	public static void fyberNotifyAvailability(boolean avail) {
		instance.fyberCheckCallback(avail);
	}

	public static void fyberNotifyRequireResult(boolean result) {
		instance.fyberRequireCallback(result);
	}

	public static void fyberInterstitialCheck() {
		FyberWrapper.Instance().CheckInterstitial(instance);
	}

	public static void fyberInterstitialRequire() {
		FyberWrapper.Instance().ShowInterstitial(instance, FYBER_INTERSTITIAL);
	}

	public native void fyberInterstitialCheckCallback(boolean availability);

	public native void fyberInterstitialRequireCallback(boolean result);

	public static void fyberNotifyAvailabilityInterstitial(boolean avail) {
		instance.fyberInterstitialCheckCallback(avail);
	}

	public static void fyberNotifyRequireResultInterstitial(boolean result) {
		instance.fyberInterstitialRequireCallback(result);
	}

	/**
	 * One listener serves both buttons but acts only on the positive one; the negative button just
	 * closes the dialog.
	 */
	private void prepareQuitDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					// runOnUiThread runs the runnable at once when called from the UI thread, as
					// it is inside a click handler.
					instance.runOnUiThread(new Runnable() {
						public void run() {
							nativeQuitConfirmed();
							cr3dDestroy();
						}
					});
				}
					break;
				}
			}
		};

		quitDialog = new AlertDialog.Builder(this);
		quitDialog.setMessage(R.string.quit_dialog_message);
		quitDialog.setPositiveButton(R.string.quit_dialog_positive,
				dialogClickListener);
		quitDialog.setNegativeButton(R.string.quit_dialog_negative,
				dialogClickListener);
	}

	private void setupGameServices() {
		GameServicesWrapper.setup(this);
	}

	public native void nativeQuitConfirmed();

	/**
	 * Native code may call from any thread, so the arguments are captured as finals and the
	 * wrapper call is posted to the UI thread.
	 */
	public static void reportAchievement(final String achievementId,
			final boolean unlocked, final int value, final int max) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				GameServicesWrapper.reportAchievement(achievementId, unlocked,
						value, max);
			}
		});
	}

	public static void reportScoreFame(final int fame) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				GameServicesWrapper.reportScoreFame(fame);
			}
		});
	}

	public static void hideStartupControls() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				GameServicesWrapper.hideStartupControls(instance);
			}
		});
	}

	public static void startupGameServicesClicked() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				GameServicesWrapper.startupGameServicesClicked(instance);
			}
		});
	}

	public static void onPlayerNameChanged(final String name) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				onPlayerNameChangedInternal(name);
			}
		});
	}

	private static void onPlayerNameChangedInternal(final String name) {
		MixpanelWrapper.setNickname(name);
	}

	/**
	 * The event is posted to the UI thread; a null param is logged as an empty string.
	 */
	public static void monitorEvent(final String task, final String param) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				monitorEventInternal(task, param);
			}
		});
	}

	private static void monitorEventInternal(final String task,
			final String param) {
		FlurryWrapper.logEvent(task, param != null ? param : "");
	}

	/**
	 * Unlike monitorEvent, the param is passed on unchanged, null included.
	 */
	public static void mixpanelEvent(final String event, final String param) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				mixpanelEventInternal(event, param);
			}
		});
	}

	private static void mixpanelEventInternal(final String event,
			final String param) {
		MixpanelWrapper.track(event, param);
	}

	/**
	 * Posted to the UI thread before the error goes to the analytics wrapper.
	 */
	public static void monitorError(final String errorId, final String str) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				monitorErrorInternal(errorId, str);
			}
		});
	}

	private static void monitorErrorInternal(final String errorId,
			final String str) {
		FlurryWrapper.onError(errorId, str);
	}
}
