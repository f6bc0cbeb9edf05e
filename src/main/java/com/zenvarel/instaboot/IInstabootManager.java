package com.zenvarel.instaboot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the instaboot service. Both calls report success as a boolean and throw
 * RemoteException when the call cannot cross processes.
 */
public interface IInstabootManager extends IInterface
{
    public boolean enable()
        throws RemoteException;

    public boolean disable()
        throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IInstabootManager
    {
        /**
         * The proxy writes this as the interface token and enforceInterface checks it on the
         * receiving side, so both ends must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.zenvarel.instaboot.IInstabootManager";
        /**
         * Transaction codes are part of the wire contract. Client and service must agree on them,
         * so renumbering breaks peers built with the old values.
         */
        static final int TRANSACTION_enable = 1;
        static final int TRANSACTION_disable = 2;
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IInstabootManager interface,
         * generating a proxy if needed.
         */
        public static com.zenvarel.instaboot.IInstabootManager asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A binder from the same process returns its own stub here, so calls go straight to it
            // without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.zenvarel.instaboot.IInstabootManager))) {
                return ((com.zenvarel.instaboot.IInstabootManager)iin);
            }
            return new com.zenvarel.instaboot.IInstabootManager.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the platform's descriptor query so the other side can confirm which
                    // interface it holds.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_enable:
                {
                    data.enforceInterface(descriptor);
                    boolean _result = this.enable();
                    // This is written before the result because the proxy calls readException
                    // before readInt, and the two orders must match.
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false. The proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_disable:
                {
                    data.enforceInterface(descriptor);
                    boolean _result = this.disable();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements com.zenvarel.instaboot.IInstabootManager
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public boolean enable() throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enable, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean disable() throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disable, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
