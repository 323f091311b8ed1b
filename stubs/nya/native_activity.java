/*
 * Stand-in for the game engine's Java base activity (the engine itself is native and is not part
 * of this project). It loads the engine libraries through onLoadNativeLibrary when the activity is
 * created, and native_spawn_main asks the engine library (stubs/native/engine.c) to start the
 * game's main, which calls back onSpawnMain.
 */
package nya;

import android.app.Activity;
import android.os.Bundle;

public class native_activity extends Activity {

	protected void onLoadNativeLibrary() {
	}

	protected void onSpawnMain() {
	}

	protected native void native_spawn_main();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadNativeLibrary();
	}
}
