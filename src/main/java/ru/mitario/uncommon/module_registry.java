/*
 * Process-wide singleton that instantiates module classes by name, stores them keyed by class
 * name, and fans lifecycle callbacks out to every registered module. Activity results go to
 * modules one by one until one claims them.
 */
package ru.mitario.uncommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class module_registry {
	static final String TAG = "perfectshift";
	HashMap<String, module> m_modules = new HashMap<String, module>();
	static module_registry m_instance = new module_registry();
	public static module_registry instance() {return m_instance;}
	
	public module get_module (String name) {
		return m_modules.get(name);
	}
	
	/**
	 * Stops at the first module returning true; iteration follows the HashMap's order, not load
	 * order.
	 */
	public boolean handle_activity_result (Activity activity, int request_code, int result_code, Intent data) {
		for (module m : m_modules.values()) {
			if (m.handle_activity_result(activity, request_code, result_code, data))
				return true;
		}
		return false;
	}

	public void load_modules (String[] list) {
		// Makes this class's loader the thread's context loader, so module names resolve through
		// it and native_activity.get_classloader returns it on this thread.
		Thread.currentThread().setContextClassLoader(module_registry.class.getClassLoader());
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		for (String className : list) {
			Class<?> classLoaded;
			try {
				classLoaded = classLoader.loadClass(className);
			} catch (Exception e) {
				Log.w(TAG, "Failed to load module class " + className + " due to exception: " + e.toString());
				continue;
			}
			module loadedModule = null;
			try {
				loadedModule = (module)classLoaded.newInstance();
				// Size is read before insertion, so bases step by 1000: the first stored module
				// gets 1000, the second 2000.
				loadedModule.init_request_codes((m_modules.size() + 1) * 1000);
				if (loadedModule != null) {
					m_modules.put(className, loadedModule);
				}
			} catch (Exception e) {
				Log.w(TAG, "Failed to instantiate module class " + className + " due to exception: " + e.getMessage());
				continue;
			}
			Log.i(TAG, "Instantiated module class " + className);
		}
	}
	
	
	public void on_activity_create (Activity activity, module_context context) {
		for (module m : m_modules.values())
			m.on_activity_create(activity, context);
	}
	
	public void on_app_create (Application application) {
		for (module m : m_modules.values())
			m.on_app_create(application);
	}

	public void on_resume (module_context context) {
		for (module m : m_modules.values())
			m.on_resume(context);
	}
	
	public void on_suspend (module_context context) {
		for (module m : m_modules.values())
			m.on_suspend(context);
	}
}
