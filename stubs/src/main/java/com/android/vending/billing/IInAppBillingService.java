// Stand-in for Google Play's in-app billing service (com.android.vending.billing.IInAppBillingService,
// billing API 3): only the calls IabHelper makes. No Play Store answers the bind on this host, so
// asInterface hands out StandInBillingService, which answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** RESPONSE_CODE and, when 0, BUY_INTENT (a PendingIntent to start for result) */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub {
        public static IInAppBillingService asInterface(IBinder service) {
            // Ignores the binder; the AIDL-generated stub wraps it, and gives null for a null
            // binder.
            return StandInBillingService.get();
        }
    }
}
