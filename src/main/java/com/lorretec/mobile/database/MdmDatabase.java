package com.lorretec.mobile.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class MdmDatabase extends RoomDatabase
{
	private static volatile MdmDatabase instance;

	/**
	 * Returns the singleton instance of the database, initializing it if necessary
	 *
	 * @param context Context that will be used by the database
	 * @return A valid instance of the database
	 */
	static MdmDatabase getInstance(Context context)
	{
		if (MdmDatabase.instance == null)
		{
			// Synchronization lock protects against two threads trying to init the
			// singleton simultaneously
			synchronized (MdmDatabase.class)
			{
				// Double-lock to ensure only one thread can initialize the object
				if (MdmDatabase.instance == null)
				{
					Builder<MdmDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), MdmDatabase.class, "LorretecMdm.sqlite");

					builder.addMigrations(
							MdmDatabase.migration1To2,
							MdmDatabase.migration2To3,
							MdmDatabase.migration3To4,
							MdmDatabase.migration4To5,
                            MdmDatabase.migration5To6,
                            MdmDatabase.migration6To7,
                            MdmDatabase.migration7To8);

					MdmDatabase.instance = builder.build();
				}
			}
		}

		return MdmDatabase.instance;
	}

	public abstract GeofenceDao geofenceDao();

	public abstract KioskAppDao kioskAppDao();

	public abstract WifiNetworkDao wifiNetworkDao();

	public abstract AppPermissionDao appPermissionDao();

	public abstract BookmarkDao bookmarkDao();

	public abstract CertificateDao certificateDao();

	public abstract ComplianceDao complianceDao();

	public abstract FailedCommandDao failedCommandDao();

	public abstract FailedCommandCompleteDao failedCommandCompleteDao();

	static final Migration migration1To2 = new Migration(1, 2)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			// No schema changes
		}
	};

	static final Migration migration2To3 = new Migration(2, 3)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			// No schema changes
		}
	};

	static final Migration migration3To4 = new Migration(3, 4)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			// No schema changes
		}
	};

	static final Migration migration4To5 = new Migration(4, 5)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			// No schema changes
		}
	};

	static final Migration migration5To6 = new Migration(5, 6)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			// No schema changes
		}
	};

	static final Migration migration6To7 = new Migration(6, 7)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			// No schema changes
		}
	};

	static final Migration migration7To8 = new Migration(7, 8)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			database.execSQL("ALTER TABLE WifiNetwork ADD COLUMN caCertificateBody TEXT");
			database.execSQL("ALTER TABLE WifiNetwork ADD COLUMN privateCertificateBody TEXT");
			database.execSQL("ALTER TABLE WifiNetwork ADD COLUMN password TEXT");
		}
	};
}
