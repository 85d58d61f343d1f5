/*
 * Sets up the app's SQLite database through Room. createOpenHelper supplies the callback that
 * creates, drops and opens the two tables, and createInvalidationTracker names the tables whose
 * changes re-run LiveData queries. Each DAO accessor builds its DAO once and then returns that
 * same instance. All DAOs are given this database, so they share its open helper and its
 * transactions, and clearAllTables empties both tables in one transaction.
 */
package com.prilaria.sign.dbhelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.prilaria.sign.dbhelper.dao.CommoneDao;
import com.prilaria.sign.dbhelper.dao.CommoneDao_Impl;
import com.prilaria.sign.dbhelper.dao.GetDocumentDao;
import com.prilaria.sign.dbhelper.dao.GetDocumentDao_Impl;
import com.prilaria.sign.dbhelper.dao.UploadImageDao;
import com.prilaria.sign.dbhelper.dao.UploadImageDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * The database Room builds for MyDataBase: the two tables are made from the entities' fields, the
 * key of each being the id every DAO looks rows up by (pkUploadId, pkDocumentId).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDataBase_Impl extends MyDataBase {
  private static final String IDENTITY_HASH = "prilaria-sign-v1";

  private volatile UploadImageDao _uploadImageDao;

  private volatile GetDocumentDao _getDocumentDao;

  private volatile CommoneDao _commoneDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version, and the same identity hash is passed as both the
    // current and the legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Flag and count fields are INTEGER NOT NULL, while text fields may hold NULL. Because
        // pkUploadId is the key column, a second row with the same id conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `uploadImageData` (`imagePath` TEXT, `isGeneral` INTEGER NOT NULL, `pkUploadId` INTEGER NOT NULL, `uploadType` TEXT, `isSync` INTEGER NOT NULL, `localPath` TEXT, `type` INTEGER NOT NULL, `resource` INTEGER NOT NULL, PRIMARY KEY(`pkUploadId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `getDocumentData` (`createdBy` TEXT, `documentDate` TEXT, `documentPath` TEXT, `documentSignatureType` INTEGER NOT NULL, `documentType` TEXT, `isLocked` INTEGER NOT NULL, `isWaitingForMe` INTEGER NOT NULL, `isWaitingForOthers` INTEGER NOT NULL, `lastUpdatedAt` INTEGER NOT NULL, `name` TEXT, `pages` INTEGER NOT NULL, `pkDocumentId` INTEGER NOT NULL, `pkUserId` INTEGER NOT NULL, `size` TEXT, `path` TEXT, `thumb` TEXT, PRIMARY KEY(`pkDocumentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `uploadImageData`");
        _db.execSQL("DROP TABLE IF EXISTS `getDocumentData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback in order once the database file is first created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and change tracking is started before the registered
        // callbacks run, so those callbacks see a fully opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The schema check always passes, so an existing file is accepted whatever its table
        // layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no views or shadow tables, hence the two empty maps; the two names are the tables
    // that observers can watch.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "uploadImageData", "getDocumentData");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread. Both deletes share one transaction, so if either
    // fails, neither is kept.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `uploadImageData`");
      _db.execSQL("DELETE FROM `getDocumentData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public UploadImageDao uploadImages() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // null check inside the lock stops two threads from each building a DAO.
    if (_uploadImageDao == null) {
      synchronized (this) {
        if (_uploadImageDao == null) _uploadImageDao = new UploadImageDao_Impl(this);
      }
    }
    return _uploadImageDao;
  }

  @Override
  public GetDocumentDao getDocumentDao() {
    if (_getDocumentDao == null) {
      synchronized (this) {
        if (_getDocumentDao == null) _getDocumentDao = new GetDocumentDao_Impl(this);
      }
    }
    return _getDocumentDao;
  }

  @Override
  public CommoneDao commoneDao() {
    if (_commoneDao == null) {
      synchronized (this) {
        if (_commoneDao == null) _commoneDao = new CommoneDao_Impl(this);
      }
    }
    return _commoneDao;
  }
}
