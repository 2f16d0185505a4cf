/*
 * Server side of the unused-app-restrictions backport service. ServiceStub attaches itself under
 * its descriptor in the constructor, so an in-process queryLocalInterface finds it. Incoming calls
 * reach onTransact: the first call code carries one callback binder, which is converted and passed
 * to the subclass's registerCallback.
 */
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
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                // INTERFACE_TRANSACTION is answered with the descriptor. Unknown codes fall back
                // to Binder.
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            }
            // enforceInterface throws SecurityException when the caller's interface token differs
            // from this descriptor. A null binder read from the parcel becomes a null callback, so
            // registerCallback must accept null.
            data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            registerCallback(UnusedAppRestrictionsCallback.CallbackStub.asInterface(data.readStrongBinder()));
            return true;
        }
    }
}
