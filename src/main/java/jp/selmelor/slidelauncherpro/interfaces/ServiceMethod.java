/*
 * Binder IPC contract for adding a widget or a shortcut. Stub receives incoming transactions and
 * dispatches them to the implementing object, while Proxy packs a client's calls into Parcels and
 * sends them across the IBinder. Both sides must agree on the transaction codes, the descriptor
 * token and the argument order.
 */
package jp.selmelor.slidelauncherpro.interfaces;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceMethod extends IInterface {
	void addWidget(int appWidgetId, int minWidth, int minHeight) throws RemoteException;
	void addShortcut(Intent shortcutIntent) throws RemoteException;

	abstract class Stub extends Binder implements ServiceMethod {

		/**
		 * The proxy writes the descriptor as the interface token and the stub checks it with
		 * enforceInterface, so the two must match.
		 */
		private static final String DESCRIPTOR = "interfaces.IServiceMethod";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; renumbering them breaks callers that were
		 * built against the current numbering.
		 */
		static final int TRANSACTION_addWidget = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_addShortcut = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() { this.attachInterface(this, DESCRIPTOR); }
		@SuppressWarnings("unused")
		public static ServiceMethod asInterface(IBinder obj) {

			// A same-process caller gets the local object back directly; otherwise the binder is
			// wrapped in a Proxy that marshals each call.
			if ((obj == null)) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (((iin != null) && (iin instanceof ServiceMethod))) ?
					(ServiceMethod) iin : new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {

				case INTERFACE_TRANSACTION: { reply.writeString(DESCRIPTOR); return true; }

				case TRANSACTION_addWidget: {

					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					addWidget(_arg0, _arg1, _arg2);
					reply.writeNoException(); return true;
				}
				case TRANSACTION_addShortcut: {

					data.enforceInterface(DESCRIPTOR);
					Intent _arg0;
					// A leading int flags presence: 0 means a null Intent, and any other value is
					// followed by the parcelled Intent.
					if ((0 != data.readInt()))
						_arg0 = Intent.CREATOR.createFromParcel(data);
					else _arg0 = null;
					addShortcut(_arg0);
					reply.writeNoException(); return true;
				}
				// Unknown codes go to Binder.onTransact, which handles system codes or returns
				// false.
				default: return super.onTransact(code, data, reply, flags);
			}
		}

		@Override public IBinder asBinder() { return this; }

		private static final class Proxy implements ServiceMethod {

			private IBinder mRemote;
			Proxy(IBinder o) { mRemote = o; }
			@Override public IBinder asBinder() { return mRemote; }

			@Override public void addWidget(int appWidgetId, int minWidth, int minHeight) throws RemoteException {

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appWidgetId);
					_data.writeInt(minWidth);
					_data.writeInt(minHeight);
					// With flags 0 the call is synchronous, so readException rethrows any
					// exception the remote side reported.
					mRemote.transact(Stub.TRANSACTION_addWidget, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels taken from obtain go back to the pool in finally, even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void addShortcut(Intent shortcutIntent) throws RemoteException {

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((shortcutIntent != null)) {
						_data.writeInt(1);
						shortcutIntent.writeToParcel(_data, 0);
					} else _data.writeInt(0);
					mRemote.transact(Stub.TRANSACTION_addShortcut, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
