/*
 * Stand-in for the crash-report service's SDK, which no registry here serves. It reports nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
    public static void initialize(Context context, String appId) {
    }
}
