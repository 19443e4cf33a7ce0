/*
 * Gives the game static entry points that share one activity and the module objects
 * Core.initialize creates. initialize must run first: it stores the activity and game id, builds
 * the in-game SP object, takes the auth instance and hands the activity to GaltevelPay. The other
 * nested classes read those static fields, so they depend on it. Payments go to GaltevelPay's
 * static methods, except deletePayInfo, which uses the instance kept in Pay.pay.
 */
package com.galtevel.sdk;

import android.app.Activity;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.agree.Agreement;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.ingamesp.floating.FloatingMenu;
import com.galtevel.ingamesp.floating.IFloating;
import com.galtevel.pay.GaltevelPay;
import com.galtevel.pay.IPayCallback;
import com.galtevel.pay.IProductCallback;
import com.galtevel.push.GaltevelPush;
import com.galtevel.push.GaltevelPushListener;

/**
 * The SDK's modules, reached through static methods of the nested classes. Core.initialize starts
 * the SDK with the game's activity.
 */
public class GaltevelSDK
{
    /**
     * Set only by Core.initialize; InGameSP and requestPermissions read it.
     */
    public static Activity activity;

    public static class Core
    {
        public static void initialize(Activity gameActivity, int gameId)
        {
            activity = gameActivity;
            // The game id is kept in CoreConstants, from where GaltevelPay.initialize later copies
            // it into IAPBaseInfo.
            CoreConstants.GAME_ID = gameId;
            InGameSP.IGS = new GaltevelInGameSP(gameActivity);
            Auth.galtevelAuth = GaltevelAuth.getInstance();
            // GaltevelPay.initialize binds through this activity, so this call must come before
            // it.
            GaltevelPay.setActivity(gameActivity);
            Pay.pay = new GaltevelPay();
        }

        public static void requestPermissions(int requestCode, String[] permissions, String description,
                String descriptionButton, PermissionUtil.PermissionRequsetCallback callback)
        {
            PermissionUtil.request(activity, requestCode, permissions, description, descriptionButton, callback);
        }
    }

    public static class Push
    {
        public static void setGaltevelPushListener(GaltevelPushListener listener)
        {
            GaltevelPush.getInstance().setGaltevelPushListener(listener);
        }
    }

    public static class InGameSP
    {
        /**
         * Side of the square floating button in dp, turned into pixels for the device below.
         */
        private static final int FLOATING_SIZE_DP = 48;

        public static GaltevelInGameSP IGS;
        /**
         * The one floating menu shown; each initFloatingMenu hides the old one before making a new
         * one.
         */
        private static IFloating floating;

        public static void showFullBanner(String bannerCode, FullBannerListener listener)
        {
            IGS.showFullBanner(bannerCode, listener);
        }

        public static void showAgreement(AgreeViewListener listener)
        {
            Agreement.getInstance().showAgreement(activity, listener);
        }

        /** The floating menu with the icon of its type (drawable floating_icon_<type>), at y = locationY. */
        public static void initFloatingMenu(int type, int locationY, FloatingListener listener)
        {
            // getIdentifier answers 0 when no drawable floating_icon_<type> exists, e.g. type 3
            // with no floating_icon_3, and FloatingMenu.show then reports failure; with no
            // activity both the id and the size stay 0.
            int drawableId = activity == null ? 0
                    : activity.getResources().getIdentifier("floating_icon_" + type, "drawable", activity.getPackageName());
            int size = activity == null ? 0 : Utils.getInstance().PixelFromDP(activity, FLOATING_SIZE_DP);
            // Hiding before replacing keeps the old button from staying on screen once nothing
            // refers to it.
            if (floating != null)
                floating.hide();
            floating = new FloatingMenu();
            // type is also passed as the request code, and the same pixel size serves as width and
            // height.
            floating.initialize(IGS, drawableId, type, size, size, locationY, listener);
            floating.show();
        }
    }

    public static class Auth
    {
        public static GaltevelAuth galtevelAuth;
    }

    public static class Pay
    {
        public static GaltevelPay pay;

        public static void pay(String productId, String productInfo, String optionParam, IPayCallback callback)
        {
            GaltevelPay.pay(productId, productInfo, optionParam, callback);
        }

        public static void subscribe(String productId, String optionParam, IPayCallback callback)
        {
            GaltevelPay.subscribe(productId, optionParam, callback);
        }

        public static void requestProductInfo(String[] productIds, IProductCallback callback)
        {
            GaltevelPay.requestProductInfo(productIds, callback);
        }

        public static String deletePayInfo(String orderNo)
        {
            // Needs Core.initialize to have set pay; the other Pay methods are static and do not.
            return pay.deletePayInfo(orderNo);
        }
    }
}
