/*
 * Gives Unity callers listener-free versions of the banner, exit popup, agreement and floating
 * menu calls by supplying listeners that relay each event as a Unity message. Every relay targets
 * the same Unity object, and each passes either an empty string, a fixed value or the event's data
 * as the message text.
 */
package com.galtevel.ingamesp.plugin;

import android.app.Activity;

import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.unity3d.player.UnityPlayer;

/**
 * Forwards each GaltevelInGameSP callback to Unity by method name, so the Unity side needs a method
 * for every name sent here.
 */
final class GaltevelInGameSPUnityPlugin extends GaltevelInGameSP {
    public GaltevelInGameSPUnityPlugin(Activity activity) {
        super(activity);
    }

    /**
     * The name of the Unity GameObject that must exist in the scene to receive these messages.
     */
    final static String ListenerNameForUnity = "InGameSPAndroidPlugin";

    public void showFullBanner(String publishId) {
        this.showFullBanner(publishId, new FullBannerListener() {

            public void onReadyToShow() {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onReadyToShow", "");
            }


            public void onMoveInGame(String linkUrl) {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onMoveInGame", linkUrl);
            }


            public void onFailedToLoadAd(int errCode, String errMessage) {
                // Two values are packed into one string, so code 3 with message "timeout" arrives
                // as "3|timeout" and the Unity side must split at the first bar.
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFailedToLoadAd", errCode + "|" + errMessage);
            }

            @Override
            public void closeFullBannerUser(String actionRule) {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerUser", actionRule);
            }

            @Override
            public void closeFullBannerNothing(String actionRule) {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerNothing", actionRule);
            }
        });
    }

    public void initializeExitPopup(int gameId) {
        this.initializeExitPopup(gameId, new ExitPopupListener() {
            public void onPopupDismissed() {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPopupDismissed", "");
            }

            public void exitApplication() {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "exitApplication", "");
            }
        });
    }

    public void showAgreement() {
        this.showAgreement(new AgreeViewListener() {
            @Override
            public void onClosedAgreement() {
                // The fixed text "OK" is sent because the callback has no data of its own.
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onClosedAgreement", "OK");
            }
        });
    }

    public void initializeFloatingMenu(int iconType, int gameId, int categoryId) {
        this.initializeFloatingMenu(iconType, gameId, categoryId, new FloatingListener() {
            // The Unity method names here differ from the listener's, so Unity must define
            // onFloatingSuccess and onFloatingFailure.
            public void onSucess() {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingSuccess", "");
            }

            public void onFailure() {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingFailure", "");
            }
        });
    }
}
