/*
 * Application subclass that optionally installs MultiDex before the base context attaches, then on
 * creation loads the listed module classes into the shared registry and notifies every registered
 * module.
 */
package ru.mitario.uncommon;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class app extends Application {
	private String[] m_rareModulesList;
	private boolean m_multiDex;
	public app(String[] rareModulesList, boolean multiDex) {
		m_rareModulesList = rareModulesList;
		m_multiDex = multiDex;
	}

	@Override
	public void attachBaseContext(Context base) {
		if (m_multiDex)
			MultiDex.install(base);
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (m_rareModulesList != null)
			module_registry.instance().load_modules (m_rareModulesList);
		
		module_registry.instance().on_app_create (this);
	}
}
