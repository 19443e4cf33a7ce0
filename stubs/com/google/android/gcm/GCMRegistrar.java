// Stand-in for Google's GCM client library (gcm.jar, not served; GCM itself is not rebuilt): the
// registration id is kept in preferences; register hands a new one to the app's GCMIntentService,
// as GCM would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    /**
     * Empty here, whereas the real library throws when the device cannot use GCM; checkManifest
     * likewise checks nothing.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setComponent(new ComponentName(context, context.getPackageName() + ".GCMIntentService"));
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            intent.putExtra("error", "INVALID_SENDER");
        } else {
            intent.putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
        }
        context.startService(intent);
    }
}
