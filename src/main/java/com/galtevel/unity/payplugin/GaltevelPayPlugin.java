/*
 * Static entry points for Unity that forward to GaltevelPay, giving each pay request a new
 * GaltevelPayListenerForUnity so its result reaches Unity.
 */
package com.galtevel.unity.payplugin;

import android.app.Activity;

import com.galtevel.pay.GaltevelPay;

public abstract class GaltevelPayPlugin {
    /**
     * The private constructor on an abstract class blocks instantiation, leaving only the static
     * methods.
     */
    private GaltevelPayPlugin() {
    }

    public static void setActivity (Activity activity) {
        GaltevelPay.setActivity(activity);
    }

    public static void initialize(int pgId, String appCode, String apiPublicKey, boolean isTestPay) {
        GaltevelPay.initialize(pgId, appCode, apiPublicKey, isTestPay);
    }

    public static void pay(String productId, String productInfo, String option) {
        GaltevelPay.pay(productId, productInfo, option, new GaltevelPayListenerForUnity());
    }
}
