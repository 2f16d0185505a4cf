/*
 * Client-side Binder proxy for the advertising ID service. Each method builds a request parcel
 * carrying the interface token, sends it through ProxyBase.transact under a fixed code (1 reads
 * the ID, 6 reads the limit flag, 2 updates it), reads one value from the reply and recycles the
 * reply.
 */
package advertisingid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends ProxyBase implements AdvertisingIdService {
    public AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel transact = transact(1, obtainRequestParcel());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel transact = transact(6, obtainRequestParcel());
        boolean result = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return result;
    }

    @Override
    public final boolean updateLimitAdTracking(boolean enabled) throws RemoteException {
        Parcel obtainRequestParcel = obtainRequestParcel();
        ParcelHelper.writeBoolean(obtainRequestParcel, enabled);
        // transact recycles the request parcel itself, so only the reply parcel is recycled here.
        Parcel transact = transact(2, obtainRequestParcel);
        boolean result = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return result;
    }
}
