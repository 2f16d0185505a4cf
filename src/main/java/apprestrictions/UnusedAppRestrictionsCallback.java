/*
 * Callback interface for the unused-app-restrictions backport. CallbackStub.asInterface turns a
 * received IBinder into this type: null gives null, a same-process object attached under the
 * descriptor is returned directly, and anything else is wrapped in CallbackProxy.
 */
package apprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {

    abstract class CallbackStub extends Binder implements UnusedAppRestrictionsCallback {
        public static UnusedAppRestrictionsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            // queryLocalInterface returns non-null only for a binder living in this process that
            // attached itself under this descriptor.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof UnusedAppRestrictionsCallback)) ? new CallbackProxy(iBinder) : (UnusedAppRestrictionsCallback) queryLocalInterface;
        }

        /**
         * Declares no remote calls; it only keeps the binder so asBinder can return it.
         */
        public static class CallbackProxy implements UnusedAppRestrictionsCallback {
            public IBinder binder;

            public CallbackProxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
