/*
 * Stand-in for FMOD's Java part (the sound engine is native and is not part of this project):
 * init keeps the context the native sound engine would use, close forgets it.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void close() {
		context = null;
	}
}
