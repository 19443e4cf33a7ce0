/*
 * Holds one shared object carrying the agreement screen's listener, plus a flag in private
 * SharedPreferences recording whether the user agreed. showAgreement stores the listener and
 * either launches AgreeActivity or, when the flag is set, calls onClosedAgreement at once.
 */
package com.galtevel.ingamesp.agree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Agreement {

    private static final String SHARED_PREFERENCE_NAME = "galtevel.pref.sms_agreement";

    private static final String IS_SERVICE_AGREE = "isServiceAgree2";

    /**
     * Protected so AgreeActivity in this package reads it directly; null until set.
     */
    protected AgreeViewListener mAgreeViewListener;

    private static Agreement instance = new Agreement();

    private Agreement() {}

    public static synchronized Agreement getInstance() {
        if (instance == null) {
            instance = new Agreement();
        }
        return instance;
    }

    public void setAgreeViewListener(AgreeViewListener listener) {
        this.mAgreeViewListener = listener;
    }

    public void showAgreement(Context context, AgreeViewListener listener) {
        setAgreeViewListener(listener);
        startAgreeActivity(context);
    }

    public void startAgreeActivity(Context context) {
        // The flag defaults to false, so the first call launches the screen.
        if (!getServiceAgreement(context)) {
            Intent agree_intent = new Intent();
            agree_intent.setClass(context, AgreeActivity.class);
            agree_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(agree_intent);
        } else {
            // Already agreed: the listener, if any, is told at once without showing anything.
            if (mAgreeViewListener != null) {
                mAgreeViewListener.onClosedAgreement();
            }
        }
    }

    public boolean getServiceAgreement(Context context) {
        SharedPreferences preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preference.getBoolean(IS_SERVICE_AGREE, false);
    }

    public boolean setServiceAgreement(Context context, boolean isServiceAgree) {
        SharedPreferences preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(IS_SERVICE_AGREE, isServiceAgree);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

}
