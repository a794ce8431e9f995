package com.norvetra.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity of this app, with the bundle (if any) as its extras. The forms that take a
 * request code start it for a result.
 */
public class IntentUtil {

    public static void start_activity(Activity activity, Class<?> cls) {
        start_activity(activity, cls, null);
    }

    public static void start_activity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(getIntent(activity, cls, bundle));
    }

    public static void start_activity(Activity activity, Class<?> cls, int requestCode) {
        start_activity(activity, cls, requestCode, null);
    }

    public static void start_activity(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        activity.startActivityForResult(getIntent(activity, cls, bundle), requestCode);
    }

    private static Intent getIntent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
