package ru.mitario.cr3d_ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRegistersWithTheEngineAndKeepsTheDeviceId() {
        EngineLog.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertTrue(EngineLog.lines().contains("native_register_activity ru/mitario/cr3d_ru/MainActivity"));
        assertTrue(EngineLog.lines().contains("native_spawn_main"));
        assertEquals("enUS", MainActivity.getLangCountry());
        assertEquals("US", MainActivity.getSystemRegion());
        assertEquals("ru.mitario.cr3d_ru", MainActivity.getPackageStr());
        assertEquals(activity.getFilesDir() + "/", MainActivity.getFilesDirStr());
        assertTrue(MainActivity.getObbDirStr().endsWith("/Android/obb/ru.mitario.cr3d_ru/"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        String deviceId = activity.getPreferences(Activity.MODE_PRIVATE).getString("device_id", null);
        assertNotNull(deviceId);
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(deviceId, again.getPreferences(Activity.MODE_PRIVATE).getString("device_id", null));
    }
}
