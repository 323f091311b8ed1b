package ru.mitario.cr3d_ru;

import android.os.Build;

import java.util.Locale;

/**
 * Readable device names for reports.
 */
public class Devices
{
    /**
     * The maker and the model, for example "Samsung SM-G991B"; a model that already starts with
     * the maker's name is used alone.
     */
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Both names are lowered with Locale.ROOT, so the check ignores case and gives the same
        // answer whatever the device language is.
        String name = model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))
            ? model
            : manufacturer + " " + model;
        // Only the first letter is raised. An empty name is returned as it is, because
        // substring(0, 1) would throw on it.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }
}
