package com.google.android.gms.internal.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a implements IInterface {
    private final IBinder a;
    private final String b_3;

    protected a(IBinder iBinder, String descriptorIn) {
        this.a = iBinder;
        this.b_3 = descriptorIn;
    }

    /**
     * The caller must recycle the returned reply; data is recycled here on every path, so it can't
     * be reused after the call.
     */
    protected Parcel a(int i, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(i, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }

    /**
     * For calls with no result: both parcels are recycled even when transact or readException
     * throws.
     */
    protected void b(int i, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(i, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected Parcel d() {
        Parcel reply = Parcel.obtain();
        reply.writeInterfaceToken(this.b_3);
        return reply;
    }
}
