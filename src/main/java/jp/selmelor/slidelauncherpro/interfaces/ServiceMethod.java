package jp.selmelor.slidelauncherpro.interfaces;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceMethod extends IInterface {
	void setBounds(int panelWidth, int center, int panelAlignment) throws RemoteException;
	void launchIntent(Intent mServiceIntent) throws RemoteException;

	abstract class Stub extends Binder implements ServiceMethod {

		private static final String DESCRIPTOR = "interfaces.IServiceMethod";

		static final int TRANSACTION_setBounds = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_launchIntent = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() { this.attachInterface(this, DESCRIPTOR); }
		@SuppressWarnings("unused")
		public static ServiceMethod asInterface(IBinder obj) {

			if ((obj == null)) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (((iin != null) && (iin instanceof ServiceMethod))) ?
					(ServiceMethod) iin : new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {

				case INTERFACE_TRANSACTION: { reply.writeString(DESCRIPTOR); return true; }

				case TRANSACTION_setBounds: {

					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					setBounds(_arg0, _arg1, _arg2);
					reply.writeNoException(); return true;
				}
				case TRANSACTION_launchIntent: {

					data.enforceInterface(DESCRIPTOR);
					Intent _arg0;
					if ((0 != data.readInt()))
						_arg0 = Intent.CREATOR.createFromParcel(data);
					else _arg0 = null;
					launchIntent(_arg0);
					reply.writeNoException(); return true;
				}
				default: return super.onTransact(code, data, reply, flags);
			}
		}

		@Override public IBinder asBinder() { return this; }

		private static final class Proxy implements ServiceMethod {

			private IBinder mRemote;
			Proxy(IBinder o) { mRemote = o; }
			@Override public IBinder asBinder() { return mRemote; }

			@Override public void setBounds(int panelWidth, int center, int panelAlignment) throws RemoteException {

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(panelWidth);
					_data.writeInt(center);
					_data.writeInt(panelAlignment);
					mRemote.transact(Stub.TRANSACTION_setBounds, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void launchIntent(Intent mServiceIntent) throws RemoteException {

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((mServiceIntent != null)) {
						_data.writeInt(1);
						mServiceIntent.writeToParcel(_data, 0);
					} else _data.writeInt(0);
					mRemote.transact(Stub.TRANSACTION_launchIntent, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
