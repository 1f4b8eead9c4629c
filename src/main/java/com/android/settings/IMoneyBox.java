/*
 * Binder IPC contract for opening a cash drawer. Proxy, on the client side, writes the int
 * argument and sends transaction 1. Stub, on the service side, reads that int, calls
 * openCashDrawer and writes back 1 or 0. asInterface returns a same-process object directly and
 * wraps a remote binder in a Proxy.
 */
package com.android.settings;

/**
 * Binder interface for opening the cash drawer.
 */
public interface IMoneyBox extends android.os.IInterface {
	public abstract boolean openCashDrawer(int portal) throws android.os.RemoteException;

	/**
	 * A default implementation that does nothing and reports failure.
	 */
	public static class Default implements IMoneyBox {
		@Override
		public boolean openCashDrawer(int portal) throws android.os.RemoteException {
			return false;
		}

		@Override
		public android.os.IBinder asBinder() {
			return null;
		}
	}

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements IMoneyBox {
		private static final String DESCRIPTOR = "com.android.settings.IMoneyBox";

		/**
		 * Proxy.openCashDrawer and onTransact both use this code, so the two sides must agree on
		 * it.
		 */
		static final int TRANSACTION_openCashDrawer = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/** Cast a binder to this interface, creating a proxy if needed. */
		public static IMoneyBox asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder in the same process returns its local object, so its calls skip parcel
			// marshalling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMoneyBox) {
				return (IMoneyBox) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			// INTERFACE_TRANSACTION queries are answered with the descriptor, and any other
			// unknown code goes to Binder's default handling.
			if (code != TRANSACTION_openCashDrawer) {
				if (code != INTERFACE_TRANSACTION) {
					return super.onTransact(code, data, reply, flags);
				}
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Rejects parcels whose interface token differs from DESCRIPTOR, which Proxy writes
			// with writeInterfaceToken.
			data.enforceInterface(DESCRIPTOR);
			int opened = openCashDrawer(data.readInt()) ? 1 : 0;
			// The no-exception header must come before the result, because Proxy calls
			// readException before readInt.
			reply.writeNoException();
			reply.writeInt(opened);
			return true;
		}

		/** @param impl: A default implementation, set only if none was set before. */
		public static boolean setDefaultImpl(IMoneyBox impl) {
			// Only the first non-null implementation is kept, and later calls return false.
			if (Proxy.sDefaultImpl == null && impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IMoneyBox getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IMoneyBox {
			private android.os.IBinder mRemote;
			public static IMoneyBox sDefaultImpl;

			Proxy(android.os.IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean openCashDrawer(int portal) throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(portal);
					boolean status = mRemote.transact(TRANSACTION_openCashDrawer, data, reply, 0);
					// When transact returns false, the registered fallback is asked for the answer
					// instead.
					if (!status && IMoneyBox.Stub.getDefaultImpl() != null) {
						return IMoneyBox.Stub.getDefaultImpl().openCashDrawer(portal);
					}
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
