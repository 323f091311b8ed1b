/*
 * Sets up Robolectric's package manager with a package named ru.vk.store and makes each given
 * Service resolvable and bindable by an intent whose action is that service's class name. Each
 * install also marks StoreAccount signed in, so a test that signed out is signed in again by the
 * next install. With no services, only the package is present.
 */
package ru.mitario.cr3d_ru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import ru.vk.store.provider.PayInfoProvider;
import ru.vk.store.provider.RemotePayTokenProvider;
import ru.vk.store.provider.StoreAccount;

/** Installs the store app stand-in (package ru.vk.store) with the services given, signed in. */
public final class StoreApp {
    private StoreApp() {}

    @SafeVarargs
    public static void install(Application app, Class<? extends Service>... services) {
        StoreAccount.setSignedIn(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "ru.vk.store";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "ru.vk.store";
        // The package is registered before any service, so a lookup by package name succeeds even
        // when no services are given.
        packages.installPackage(info);
        for (Class<? extends Service> service : services) {
            String action = service.getName();
            ResolveInfo resolve = new ResolveInfo();
            resolve.serviceInfo = new ServiceInfo();
            resolve.serviceInfo.packageName = "ru.vk.store";
            resolve.serviceInfo.name = service.getName();
            // A query by this action resolves to the service inside ru.vk.store.
            packages.addResolveInfoForIntent(new Intent(action), resolve);
            ComponentName component = new ComponentName("ru.vk.store", service.getName());
            // bindService with this intent returns the binder of a service instance that
            // Robolectric creates and sets up here, once per install.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(component),
                component, Robolectric.setupService(service).onBind(new Intent(action)));
        }
        // onServiceConnected runs inside bindService itself, so callers get the binder without
        // idling a looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** The store app with both of its services. */
    public static void install(Application app) {
        // Installs both services, which makes billing available while the account is signed in.
        install(app, PayInfoProvider.class, RemotePayTokenProvider.class);
    }
}
