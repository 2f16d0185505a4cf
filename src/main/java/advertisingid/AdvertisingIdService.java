/*
 * Declares the three remote calls that AdvertisingIdProxy sends; each throws RemoteException when
 * the Binder call fails.
 */
package advertisingid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean updateLimitAdTracking(boolean enabled) throws RemoteException;
}
