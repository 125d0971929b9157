/*
 * Configures its superclass with a fixed service interface descriptor, a start action string and a
 * fixed integer. When a binder connects, it turns the binder into a service interface.
 */
package app.task2;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import a3.g_2;
import d3.b_2;
import d3.c_2;
import d3.e_2;
import d3.h0_2;

public final class MeasurementServiceClient extends e_2 {
    public MeasurementServiceClient(Context context, Looper looper, h0_2 connectionCallbacks, g_2 googleApiAvailabilityHelper, int i, b_2 connectionFailedListener, c_2 connectionOwnerListener, String str) {
        super(context, looper, connectionCallbacks, googleApiAvailabilityHelper, i, connectionFailedListener, connectionOwnerListener, str);
    }

    @Override
    public final IInterface p(IBinder iBinder) {
        // A null binder yields a null interface.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
        // If the binder is local to this process and implements HomeFragment, it is returned
        // directly. Otherwise a HomeGroupTask proxy wraps the remote binder.
        if (queryLocalInterface instanceof HomeFragment) {
            return (HomeFragment) queryLocalInterface;
        }
        return new HomeGroupTask(iBinder);
    }

    @Override
    public final String v() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    @Override
    public final String w() {
        return "com.google.android.gms.measurement.START";
    }

    @Override
    public final int f() {
        return 12451000;
    }
}
