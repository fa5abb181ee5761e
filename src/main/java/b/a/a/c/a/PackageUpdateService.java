package b.a.a.c.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Play Store's package update service, as PlayServicesUpdateSession calls it: one call that
 * asks for a package to be updated and answers with a result bundle ("success"). The Play Store is
 * not part of this project and its interface is in no served library, so this is written from
 * that caller; the descriptor is one picked here (the interface's own name), not the Play Store's.
 */
public interface PackageUpdateService extends IInterface {
  String DESCRIPTOR = "b.a.a.c.a.PackageUpdateService";

  /** Asks for packageName to be updated, with the request extras. */
  Bundle updatePackage(String packageName, Bundle extras) throws RemoteException;

  /** The service side, and {@link #asInterface} to reach a service from its binder. */
  abstract class Stub extends Binder implements PackageUpdateService {
    static final int TRANSACTION_UPDATE = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** The local service itself, or a proxy that calls it through the binder. */
    public static PackageUpdateService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof PackageUpdateService) {
        return (PackageUpdateService) local;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != TRANSACTION_UPDATE) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      String packageName = data.readString();
      Bundle extras = data.readBundle(getClass().getClassLoader());
      Bundle result = updatePackage(packageName, extras);
      reply.writeNoException();
      reply.writeBundle(result);
      return true;
    }

    private static final class Proxy implements PackageUpdateService {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public Bundle updatePackage(String packageName, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          data.writeBundle(extras);
          remote.transact(TRANSACTION_UPDATE, data, reply, 0);
          reply.readException();
          return reply.readBundle(PackageUpdateService.class.getClassLoader());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
