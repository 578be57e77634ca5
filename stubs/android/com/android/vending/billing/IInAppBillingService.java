/* Stand-in for the store app's in-app billing service interface (Google Play billing API v3): the
 * store app can't be had here. Every connection reaches StoreBillingService in this process. */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub {
        /** The store's service lives in this process, whatever binder the connection carries. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return StoreBillingService.INSTANCE;
        }
    }
}
