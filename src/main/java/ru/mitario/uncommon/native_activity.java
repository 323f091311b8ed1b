/*
 * Host activity that registers itself with native code on creation and relays creation, pause,
 * resume and activity results to the module registry, passing itself as the module context.
 */
package ru.mitario.uncommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class native_activity extends nya.native_activity implements module_context {

	public static ClassLoader get_classloader() {
		return Thread.currentThread().getContextClassLoader();
	}
	
	public static native void native_register_activity (String class_name, Activity activity);

	@Override
	protected void onActivityResult (int request_code, int result_code, Intent data) {
		// Whether a module claimed the result is discarded here.
		handle_activity_result (request_code, result_code, data);
	}
	
	protected boolean handle_activity_result (int request_code, int result_code, Intent data) {
		return module_registry.instance().handle_activity_result(this, request_code, result_code, data);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Native code gets the class name with dots replaced by slashes, the JNI form, e.g.
		// ru/mitario/uncommon/native_activity for this class.
		native_register_activity(getClass().getName().replace(".", "/"), this);
		module_registry.instance().on_activity_create(this, this);
	}
	
	@Override
	public String get_device_id() {
		return "";
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		module_registry.instance().on_suspend(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		module_registry.instance().on_resume(this);
	}
}
