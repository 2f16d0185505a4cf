package apprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    void registerCallback(UnusedAppRestrictionsCallback callback);

    abstract class ServiceStub extends Binder implements UnusedAppRestrictionsService {
        public ServiceStub() {
            // Attaching the descriptor lets queryLocalInterface find this object for callers in
            // the same process.
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with the descriptor.
                // Unknown codes fall back to Binder.
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            }
            // The interface token comes first in the parcel, so it must be checked before the
            // callback binder is read.
            parcel.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            registerCallback(UnusedAppRestrictionsCallback.CallbackStub.asInterface(parcel.readStrongBinder()));
            return true;
        }
    }
}
