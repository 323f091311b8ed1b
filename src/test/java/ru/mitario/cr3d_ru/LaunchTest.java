/*
 * Checks MainActivity's launch and the module registry under Robolectric. The first test launches
 * the activity, checks that the store module is loaded, that the engine got its two launch calls,
 * and the getters' values on the default test device, then launches again to see the stored device
 * id kept. The second loads three class names into a fresh registry, one of them missing, and
 * checks which modules exist and which request codes they got.
 */
package ru.mitario.cr3d_ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.mitario.uncommon.module;
import ru.mitario.uncommon.module_context;
import ru.mitario.uncommon.module_registry;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRegistersWithTheEngineAndKeepsTheDeviceId() {
        EngineLog.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The store module is registered under its full class name during launch.
        assertNotNull(module_registry.instance().get_module("ru.mitario.rare.module_store_rustore"));
        assertTrue(EngineLog.lines().contains("native_register_activity ru/mitario/cr3d_ru/MainActivity"));
        assertTrue(EngineLog.lines().contains("native_spawn_main"));
        // Robolectric's default en-US locale gives "enUS", and "US" as the region.
        assertEquals("enUS", MainActivity.getLangCountry());
        assertEquals("US", MainActivity.getSystemRegion());
        assertEquals("ru.mitario.cr3d_ru", MainActivity.getPackageStr());
        // Directory strings end with a slash.
        assertEquals(activity.getFilesDir() + "/", MainActivity.getFilesDirStr());
        assertTrue(MainActivity.getObbDirStr().endsWith("/Android/obb/ru.mitario.cr3d_ru/"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The first launch stores a device id in the activity's private preferences; a second
        // launch after destroy must read the same value.
        String deviceId = activity.getPreferences(Activity.MODE_PRIVATE).getString("device_id", null);
        assertNotNull(deviceId);
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(deviceId, again.getPreferences(Activity.MODE_PRIVATE).getString("device_id", null));
    }

    /** A module that keeps the request code the registry gives it. */
    public static class CodeModule implements module {
        /**
         * Set from init_request_codes, so the test can read the code the registry handed out.
         */
        int requestCode;
        public void on_app_create(Application application) {}
        public void on_activity_create(Activity activity, module_context context) {}
        public void on_resume(module_context context) {}
        public void on_suspend(module_context context) {}
        public void on_new_intent(Intent intent) {}
        public void init_request_codes(int request_code) { requestCode = request_code; }
        public boolean handle_activity_result(Activity activity, int request_code, int result_code, Intent data) { return false; }
    }

    public static class OtherCodeModule extends CodeModule {}

    @Test
    public void registrySkipsABadModuleAndGivesEachItsRequestCodes() {
        module_registry registry = new module_registry();
        // The missing class sits between the two real ones; the test expects it to be skipped
        // without stopping the load and to take no code, so the modules get 1000 and 2000 in load
        // order.
        registry.load_modules(new String[] {CodeModule.class.getName(), "ru.mitario.rare.NoSuchModule", OtherCodeModule.class.getName()});
        assertNull(registry.get_module("ru.mitario.rare.NoSuchModule"));
        assertEquals(1000, ((CodeModule) registry.get_module(CodeModule.class.getName())).requestCode);
        assertEquals(2000, ((CodeModule) registry.get_module(OtherCodeModule.class.getName())).requestCode);
    }
}
