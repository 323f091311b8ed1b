/*
 * Passes the base application class a list of module class names and the legacy multidex flag from
 * the build configuration; the list holds one store module name.
 */
package ru.mitario.cr3d_ru;

import java.util.ArrayList;
import java.util.List;

import ru.mitario.uncommon.app;

/**
 * Стандартный класс приложения
 */
public class App extends app {

    public App() {
        // modules() must be static because it runs as an argument to super(), before any instance
        // exists.
        super(modules(),BuildConfig.MULTIDEX_LEGACY);
    }

    // определяет список подключаемых модулей
    private static String[] modules() {
        List<String> result = new ArrayList<String>();
        // Module Rustore
        result.add("ru.mitario.rare.module_store_rustore");
        // The array is sized to the list, so toArray fills it in place instead of allocating
        // another.
        String[] modulesList = new String[result.size()];
        result.toArray(modulesList);
        return modulesList;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
