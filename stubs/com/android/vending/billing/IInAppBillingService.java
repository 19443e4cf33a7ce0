// Stand-in for the Play Store's billing interface (the store is not rebuilt): the calls this app
// makes, with a local Stub. BillingStandIn is the store's side.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            // Gives null for a remote binder, where AIDL's generated asInterface wraps it in a
            // proxy.
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
