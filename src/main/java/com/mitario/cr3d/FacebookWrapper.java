/*
 * Facebook entry point whose init does nothing with the activity it receives.
 */
package com.mitario.cr3d;

import android.app.Activity;

public class FacebookWrapper {
    static final String TAG = "cr3d_java";
    
    public static void init(Activity act) {
    }
}
