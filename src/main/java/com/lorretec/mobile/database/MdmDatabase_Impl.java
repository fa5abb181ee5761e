/*
 * Backs the abstract MdmDatabase with a concrete Room database: it builds each DAO on first
 * request, defines the version 8 schema, and checks an existing file against that schema when it
 * is opened. MdmDatabase.getInstance builds it through Room, which calls createOpenHelper and
 * createInvalidationTracker. The open helper then calls back into the delegate: createAllTables on
 * a fresh file, the migrations from MdmDatabase on an older one, then onValidateSchema, then
 * onOpen. The nine table names appear in clearAllTables, createInvalidationTracker,
 * createAllTables, dropAllTables and onValidateSchema, so adding or renaming a table means editing
 * each of those places together.
 */
package com.lorretec.mobile.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room.databaseBuilder(context, MdmDatabase.class, ...) finds this class by appending "_Impl" to
 * the name of the abstract class and creates it reflectively, so this class name and package must
 * stay paired with MdmDatabase.
 */
public final class MdmDatabase_Impl extends MdmDatabase {
  /**
   * Each DAO field stays null until its getter first runs and is then reused for the life of this
   * database object; volatile lets the getter's first, unlocked null check see a fully built DAO
   * that another thread published.
   */
  private volatile AppPermissionDao _appPermissionDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile CertificateDao _certificateDao;

  private volatile ComplianceDao _complianceDao;

  private volatile FailedCommandDao _failedCommandDao;

  private volatile FailedCommandCompleteDao _failedCommandCompleteDao;

  private volatile GeofenceDao _geofenceDao;

  private volatile KioskAppDao _kioskAppDao;

  private volatile WifiNetworkDao _wifiNetworkDao;

  @Override
  public com.lorretec.mobile.database.AppPermissionDao appPermissionDao() {
    // Fast path with no lock: once the DAO exists, every later call returns it here.
    if (_appPermissionDao != null) {
      return _appPermissionDao;
    } else {
      // Every DAO getter locks on this same database object, so two threads asking for different
      // DAOs at once also wait on each other, but only while a DAO is still null.
      synchronized(this) {
        // Checked again inside the lock because another thread may have built the DAO between the
        // unlocked check and acquiring the lock; without it two AppPermissionDao_Impl objects
        // could be handed out.
        if(_appPermissionDao == null) {
          _appPermissionDao = new AppPermissionDao_Impl(this);
        }
        // Returning from inside the synchronized block reads the field while still holding the
        // lock, so the caller gets exactly the object that was stored.
        return _appPermissionDao;
      }
    }
  }

  /**
   * Same lazy double-checked pattern as appPermissionDao; each remaining getter differs only in
   * the field it caches and the class it constructs.
   */
  @Override
  public com.lorretec.mobile.database.BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.CertificateDao certificateDao() {
    if (_certificateDao != null) {
      return _certificateDao;
    } else {
      synchronized(this) {
        if(_certificateDao == null) {
          _certificateDao = new CertificateDao_Impl(this);
        }
        return _certificateDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.ComplianceDao complianceDao() {
    if (_complianceDao != null) {
      return _complianceDao;
    } else {
      synchronized(this) {
        if(_complianceDao == null) {
          // The class built here is ComplianceDaoImpl, unlike the "_Impl" classes built by some
          // other getters, so its name must be kept exactly as written.
          _complianceDao = new ComplianceDaoImpl(this);
        }
        return _complianceDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.FailedCommandDao failedCommandDao() {
    if (_failedCommandDao != null) {
      return _failedCommandDao;
    } else {
      synchronized(this) {
        if(_failedCommandDao == null) {
          _failedCommandDao = new FailedCommandDaoImpl(this);
        }
        return _failedCommandDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.FailedCommandCompleteDao failedCommandCompleteDao() {
    if (_failedCommandCompleteDao != null) {
      return _failedCommandCompleteDao;
    } else {
      synchronized(this) {
        if(_failedCommandCompleteDao == null) {
          _failedCommandCompleteDao = new FailedCommandCompleteDaoImpl(this);
        }
        return _failedCommandCompleteDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.GeofenceDao geofenceDao() {
    if (_geofenceDao != null) {
      return _geofenceDao;
    } else {
      synchronized(this) {
        if(_geofenceDao == null) {
          _geofenceDao = new GeofenceDaoImpl(this);
        }
        return _geofenceDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.KioskAppDao kioskAppDao() {
    if (_kioskAppDao != null) {
      return _kioskAppDao;
    } else {
      synchronized(this) {
        if(_kioskAppDao == null) {
          _kioskAppDao = new KioskAppDaoImpl(this);
        }
        return _kioskAppDao;
      }
    }
  }

  @Override
  public com.lorretec.mobile.database.WifiNetworkDao wifiNetworkDao() {
    if (_wifiNetworkDao != null) {
      return _wifiNetworkDao;
    } else {
      synchronized(this) {
        if(_wifiNetworkDao == null) {
          _wifiNetworkDao = new WifiNetworkDao_Impl(this);
        }
        return _wifiNetworkDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room's check throws when called on the main thread unless main-thread queries were allowed;
    // MdmDatabase.getInstance does not allow them, so callers must run this on a background
    // thread.
    super.assertNotMainThread();
    // Takes the writable connection directly because the deletes below are raw SQL, not DAO calls.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine deletes run in one transaction, so either every table is emptied or, if a
      // statement throws before setTransactionSuccessful, endTransaction rolls them all back.
      super.beginTransaction();
      // Tables have no foreign keys between them (every foreign key set in onValidateSchema is
      // empty), so the order of the deletes does not matter.
      _db.execSQL("DELETE FROM `AppPermission`");
      _db.execSQL("DELETE FROM `Bookmark`");
      _db.execSQL("DELETE FROM `Certificate`");
      _db.execSQL("DELETE FROM `Compliance`");
      _db.execSQL("DELETE FROM `FailedCommand`");
      _db.execSQL("DELETE FROM `FailedCommandComplete`");
      _db.execSQL("DELETE FROM `Geofence`");
      _db.execSQL("DELETE FROM `KioskApp`");
      _db.execSQL("DELETE FROM `WifiNetwork`");
      // Only reached when all nine deletes succeeded; endTransaction then commits instead of
      // rolling back.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, even when a delete throws; the
      // exception then still propagates after the cleanup below.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deleted rows are written back into the
      // main database file before it is vacuumed; the cursor is closed at once because only the
      // side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when the caller was already
      // in an outer transaction, in which case endTransaction above only ended a nested level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views; capacity 0
    // just avoids allocating room for entries that never come.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers registered through the invalidation tracker are notified when any of these nine
    // tables changes; a table left out here would change silently for them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppPermission","Bookmark","Certificate","Compliance","FailedCommand","FailedCommandComplete","Geofence","KioskApp","WifiNetwork");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(8) declares schema version 8, the target of MdmDatabase.migration7To8. The first
    // hash string after the delegate is the same one createAllTables writes into
    // room_master_table, and RoomOpenHelper compares it with the value stored in the file, so it
    // must change whenever the schema does.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Run only when the file is new; CREATE TABLE IF NOT EXISTS leaves any table that already
        // exists untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppPermission` (`packageName` TEXT NOT NULL, `permissionId` TEXT, `grantState` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`bookmarkId` INTEGER NOT NULL, `title` TEXT, `url` TEXT, PRIMARY KEY(`bookmarkId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Certificate` (`certificateBody` TEXT NOT NULL, `subject` TEXT NOT NULL, PRIMARY KEY(`certificateBody`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Compliance` (`complianceFlagId` INTEGER NOT NULL, `compliant` INTEGER NOT NULL, `reasonCode` INTEGER NOT NULL, PRIMARY KEY(`complianceFlagId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FailedCommand` (`commandId` INTEGER NOT NULL, `commandType` INTEGER NOT NULL, `dateAdded` INTEGER, `dateLastAttempted` INTEGER, `attempts` INTEGER NOT NULL, `json` TEXT, PRIMARY KEY(`commandId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FailedCommandComplete` (`commandId` INTEGER NOT NULL, `dateCompleted` INTEGER, PRIMARY KEY(`commandId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Geofence` (`geofenceId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, PRIMARY KEY(`geofenceId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KioskApp` (`packageName` TEXT NOT NULL, `allowLaunch` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        // The last three columns are the ones migration7To8 adds with ALTER TABLE ... ADD COLUMN
        // ... TEXT; they are nullable here too, so a fresh version 8 file and one upgraded from
        // version 7 end up with the same table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WifiNetwork` (`wifiProfileId` INTEGER NOT NULL, `networkId` INTEGER NOT NULL, `configurationId` INTEGER NOT NULL, `commandRequestId` INTEGER NOT NULL, `ssid` TEXT, `preSharedKey` TEXT, `hiddenSsid` INTEGER NOT NULL, `autoJoin` INTEGER NOT NULL, `caCertificateBody` TEXT, `privateCertificateBody` TEXT, `password` TEXT, PRIMARY KEY(`wifiProfileId`))");
        // Single-row bookkeeping table that records which schema the file was created with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed primary key keeps exactly one row, overwriting any earlier
        // hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fa087fb62ceb5f835596e11489732382')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the nine tables so createAllTables can rebuild them; this runs only on a
        // destructive migration, and every row is lost.
        _db.execSQL("DROP TABLE IF EXISTS `AppPermission`");
        _db.execSQL("DROP TABLE IF EXISTS `Bookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `Certificate`");
        _db.execSQL("DROP TABLE IF EXISTS `Compliance`");
        _db.execSQL("DROP TABLE IF EXISTS `FailedCommand`");
        _db.execSQL("DROP TABLE IF EXISTS `FailedCommandComplete`");
        _db.execSQL("DROP TABLE IF EXISTS `Geofence`");
        _db.execSQL("DROP TABLE IF EXISTS `KioskApp`");
        _db.execSQL("DROP TABLE IF EXISTS `WifiNetwork`");
        // Callbacks are notified only after all tables are dropped, so onDestructiveMigration sees
        // an empty schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Called once, when the file was just created, after createAllTables has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the database before anything else so queries made from the
        // callbacks below already have a connection.
        mDatabase = _db;
        // The invalidation tracker is set up on this connection before user callbacks run, so
        // changes made inside onOpen callbacks are tracked.
        MdmDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration so FTS sync triggers cannot fire while tables are altered;
        // with no FTS tables in this schema, nothing is found to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: build the expected columns, foreign keys and
        // indices, read the real ones from the file with TableInfo.read, and compare; the first
        // table that differs ends validation.
        final HashMap<String, TableInfo.Column> _columnsAppPermission = new HashMap<String, TableInfo.Column>(3);
        // Arguments are column name, SQL type, NOT NULL flag and position in the primary key,
        // where 1 is the first key column and 0 means not part of the key.
        _columnsAppPermission.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        _columnsAppPermission.put("permissionId", new TableInfo.Column("permissionId", "TEXT", false, 0, null, 1));
        _columnsAppPermission.put("grantState", new TableInfo.Column("grantState", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppPermission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppPermission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppPermission = new TableInfo("AppPermission", _columnsAppPermission, _foreignKeysAppPermission, _indicesAppPermission);
        // Reads the table's actual columns, foreign keys and indices from the open file; a missing
        // table yields empty info, which never equals the expected definition.
        final TableInfo _existingAppPermission = TableInfo.read(_db, "AppPermission");
        // TableInfo equality covers name, columns, foreign keys and indices; for example, a
        // migration that added grantState as nullable would fail here because the expected column
        // has NOT NULL set.
        if (! _infoAppPermission.equals(_existingAppPermission)) {
          // Returning false makes the open fail with this message, which prints the expected and
          // found definitions side by side so the mismatching column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "AppPermission(com.lorretec.mobile.models.AppPermission).\n"
                  + " Expected:\n" + _infoAppPermission + "\n"
                  + " Found:\n" + _existingAppPermission);
        }
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(3);
        _columnsBookmark.put("bookmarkId", new TableInfo.Column("bookmarkId", "INTEGER", true, 1, null, 1));
        _columnsBookmark.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBookmark.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmark = new TableInfo("Bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final TableInfo _existingBookmark = TableInfo.read(_db, "Bookmark");
        if (! _infoBookmark.equals(_existingBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "Bookmark(com.lorretec.mobile.models.Bookmark).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        final HashMap<String, TableInfo.Column> _columnsCertificate = new HashMap<String, TableInfo.Column>(2);
        _columnsCertificate.put("certificateBody", new TableInfo.Column("certificateBody", "TEXT", true, 1, null, 1));
        _columnsCertificate.put("subject", new TableInfo.Column("subject", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCertificate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCertificate = new TableInfo("Certificate", _columnsCertificate, _foreignKeysCertificate, _indicesCertificate);
        final TableInfo _existingCertificate = TableInfo.read(_db, "Certificate");
        if (! _infoCertificate.equals(_existingCertificate)) {
          return new RoomOpenHelper.ValidationResult(false, "Certificate(com.lorretec.mobile.models.Certificate).\n"
                  + " Expected:\n" + _infoCertificate + "\n"
                  + " Found:\n" + _existingCertificate);
        }
        final HashMap<String, TableInfo.Column> _columnsCompliance = new HashMap<String, TableInfo.Column>(3);
        _columnsCompliance.put("complianceFlagId", new TableInfo.Column("complianceFlagId", "INTEGER", true, 1, null, 1));
        _columnsCompliance.put("compliant", new TableInfo.Column("compliant", "INTEGER", true, 0, null, 1));
        _columnsCompliance.put("reasonCode", new TableInfo.Column("reasonCode", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompliance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompliance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompliance = new TableInfo("Compliance", _columnsCompliance, _foreignKeysCompliance, _indicesCompliance);
        final TableInfo _existingCompliance = TableInfo.read(_db, "Compliance");
        if (! _infoCompliance.equals(_existingCompliance)) {
          return new RoomOpenHelper.ValidationResult(false, "Compliance(com.lorretec.mobile.models.Compliance).\n"
                  + " Expected:\n" + _infoCompliance + "\n"
                  + " Found:\n" + _existingCompliance);
        }
        final HashMap<String, TableInfo.Column> _columnsFailedCommand = new HashMap<String, TableInfo.Column>(6);
        _columnsFailedCommand.put("commandId", new TableInfo.Column("commandId", "INTEGER", true, 1, null, 1));
        _columnsFailedCommand.put("commandType", new TableInfo.Column("commandType", "INTEGER", true, 0, null, 1));
        _columnsFailedCommand.put("dateAdded", new TableInfo.Column("dateAdded", "INTEGER", false, 0, null, 1));
        _columnsFailedCommand.put("dateLastAttempted", new TableInfo.Column("dateLastAttempted", "INTEGER", false, 0, null, 1));
        _columnsFailedCommand.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, 1));
        _columnsFailedCommand.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedCommand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedCommand = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedCommand = new TableInfo("FailedCommand", _columnsFailedCommand, _foreignKeysFailedCommand, _indicesFailedCommand);
        final TableInfo _existingFailedCommand = TableInfo.read(_db, "FailedCommand");
        if (! _infoFailedCommand.equals(_existingFailedCommand)) {
          return new RoomOpenHelper.ValidationResult(false, "FailedCommand(com.lorretec.mobile.models.FailedCommand).\n"
                  + " Expected:\n" + _infoFailedCommand + "\n"
                  + " Found:\n" + _existingFailedCommand);
        }
        final HashMap<String, TableInfo.Column> _columnsFailedCommandComplete = new HashMap<String, TableInfo.Column>(2);
        _columnsFailedCommandComplete.put("commandId", new TableInfo.Column("commandId", "INTEGER", true, 1, null, 1));
        _columnsFailedCommandComplete.put("dateCompleted", new TableInfo.Column("dateCompleted", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedCommandComplete = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedCommandComplete = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedCommandComplete = new TableInfo("FailedCommandComplete", _columnsFailedCommandComplete, _foreignKeysFailedCommandComplete, _indicesFailedCommandComplete);
        final TableInfo _existingFailedCommandComplete = TableInfo.read(_db, "FailedCommandComplete");
        if (! _infoFailedCommandComplete.equals(_existingFailedCommandComplete)) {
          return new RoomOpenHelper.ValidationResult(false, "FailedCommandComplete(com.lorretec.mobile.models.FailedCommandComplete).\n"
                  + " Expected:\n" + _infoFailedCommandComplete + "\n"
                  + " Found:\n" + _existingFailedCommandComplete);
        }
        final HashMap<String, TableInfo.Column> _columnsGeofence = new HashMap<String, TableInfo.Column>(4);
        _columnsGeofence.put("geofenceId", new TableInfo.Column("geofenceId", "INTEGER", true, 1, null, 1));
        _columnsGeofence.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsGeofence.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsGeofence.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofence = new TableInfo("Geofence", _columnsGeofence, _foreignKeysGeofence, _indicesGeofence);
        final TableInfo _existingGeofence = TableInfo.read(_db, "Geofence");
        if (! _infoGeofence.equals(_existingGeofence)) {
          return new RoomOpenHelper.ValidationResult(false, "Geofence(com.lorretec.mobile.models.Geofence).\n"
                  + " Expected:\n" + _infoGeofence + "\n"
                  + " Found:\n" + _existingGeofence);
        }
        final HashMap<String, TableInfo.Column> _columnsKioskApp = new HashMap<String, TableInfo.Column>(2);
        _columnsKioskApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        _columnsKioskApp.put("allowLaunch", new TableInfo.Column("allowLaunch", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKioskApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKioskApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKioskApp = new TableInfo("KioskApp", _columnsKioskApp, _foreignKeysKioskApp, _indicesKioskApp);
        final TableInfo _existingKioskApp = TableInfo.read(_db, "KioskApp");
        if (! _infoKioskApp.equals(_existingKioskApp)) {
          return new RoomOpenHelper.ValidationResult(false, "KioskApp(com.lorretec.mobile.models.KioskApp).\n"
                  + " Expected:\n" + _infoKioskApp + "\n"
                  + " Found:\n" + _existingKioskApp);
        }
        // Eleven columns: the eight from the original table plus the three added by migration7To8.
        final HashMap<String, TableInfo.Column> _columnsWifiNetwork = new HashMap<String, TableInfo.Column>(11);
        _columnsWifiNetwork.put("wifiProfileId", new TableInfo.Column("wifiProfileId", "INTEGER", true, 1, null, 1));
        _columnsWifiNetwork.put("networkId", new TableInfo.Column("networkId", "INTEGER", true, 0, null, 1));
        _columnsWifiNetwork.put("configurationId", new TableInfo.Column("configurationId", "INTEGER", true, 0, null, 1));
        _columnsWifiNetwork.put("commandRequestId", new TableInfo.Column("commandRequestId", "INTEGER", true, 0, null, 1));
        _columnsWifiNetwork.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
        _columnsWifiNetwork.put("preSharedKey", new TableInfo.Column("preSharedKey", "TEXT", false, 0, null, 1));
        _columnsWifiNetwork.put("hiddenSsid", new TableInfo.Column("hiddenSsid", "INTEGER", true, 0, null, 1));
        _columnsWifiNetwork.put("autoJoin", new TableInfo.Column("autoJoin", "INTEGER", true, 0, null, 1));
        // Expected as nullable with no default: ALTER TABLE WifiNetwork ADD COLUMN
        // caCertificateBody TEXT produces exactly that, so a file upgraded from version 7 passes.
        // Adding NOT NULL in the migration without changing this line would make the open fail.
        _columnsWifiNetwork.put("caCertificateBody", new TableInfo.Column("caCertificateBody", "TEXT", false, 0, null, 1));
        _columnsWifiNetwork.put("privateCertificateBody", new TableInfo.Column("privateCertificateBody", "TEXT", false, 0, null, 1));
        _columnsWifiNetwork.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWifiNetwork = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWifiNetwork = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWifiNetwork = new TableInfo("WifiNetwork", _columnsWifiNetwork, _foreignKeysWifiNetwork, _indicesWifiNetwork);
        final TableInfo _existingWifiNetwork = TableInfo.read(_db, "WifiNetwork");
        if (! _infoWifiNetwork.equals(_existingWifiNetwork)) {
          return new RoomOpenHelper.ValidationResult(false, "WifiNetwork(com.lorretec.mobile.models.WifiNetwork).\n"
                  + " Expected:\n" + _infoWifiNetwork + "\n"
                  + " Found:\n" + _existingWifiNetwork);
        }
        // Reached only when all nine tables matched; foreign key and index sets are empty for
        // every table, so only the columns can differ.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fa087fb62ceb5f835596e11489732382", "2c25a821cb4bf6eabdd72158f393704d");
    // Builds the configuration for the platform-level helper from the file name and context Room
    // was given, which for MdmDatabase is the application context and "LorretecMdm.sqlite".
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    // The RoomOpenHelper is installed as the SQLite callback, which is how create, upgrade,
    // validation and open all reach the delegate above.
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The concrete helper comes from whatever factory the Room configuration holds, so this class
    // does not choose the SQLite implementation itself.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
