// Stand-in for the V364 SDK (not served here): the Android context that the SDK works in.
package com.valmerel.v364droidsdk;

import android.content.Context;

public final class AndroidContext {
    private static volatile Context context;

    private AndroidContext() {
    }

    public static void setContext(Context context) {
        AndroidContext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
