/*
 * Callback contract for a pluggable module: it receives a base request code, then app, activity
 * lifecycle and activity-result events, returning true from result handling to claim the result.
 */
package ru.mitario.uncommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public interface module {
	void on_app_create (Application application);
	void on_activity_create (Activity activity, module_context context);
	void on_resume (module_context context);
	void on_suspend (module_context context);
	void on_new_intent (Intent intent);
	
	void init_request_codes (int request_code);
	boolean handle_activity_result (Activity activity, int request_code, int result_code, Intent data);
}
