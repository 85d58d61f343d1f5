/*
 * Implements UploadImageDao on a Room database, mapping UploadImageData objects to and from rows
 * of the uploadImageData table. Writes go through four statement adapters built in the
 * constructor: an insert that skips conflicts, an insert that replaces them, a delete keyed on
 * pkUploadId and a full-row update keyed on pkUploadId. Each write runs in its own transaction,
 * which is committed only if the adapter returns without throwing. Reads return LiveData whose
 * callable re-runs the SELECT and rebuilds the list whenever Room's invalidation tracker reports a
 * change to uploadImageData. The four readers share the same cursor-to-object mapping and differ
 * only in their WHERE clause and bound arguments, while deleteData builds its SQL per call because
 * its placeholder count depends on the list size.
 */
package com.prilaria.sign.dbhelper.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prilaria.sign.models.uploadImagesModel.UploadImageData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadImageDao_Impl implements UploadImageDao {
  // Every statement and query here runs against this database, which also supplies the transaction
  // calls and the invalidation tracker that drives the LiveData reads.
  private final RoomDatabase __db;

  // Used by both insert overloads. INSERT OR IGNORE leaves an existing conflicting row untouched
  // and silently drops the new one.
  private final EntityInsertionAdapter<UploadImageData> __insertionAdapterOfUploadImageData;

  // Used by both insertReplace overloads. INSERT OR REPLACE deletes any row that conflicts with
  // the new one and then inserts it, so the stored row ends up matching the object.
  private final EntityInsertionAdapter<UploadImageData> __insertionAdapterOfUploadImageData_1;

  // Deletes by pkUploadId alone, so only the key of the passed object matters and its other fields
  // are ignored.
  private final EntityDeletionOrUpdateAdapter<UploadImageData> __deletionAdapterOfUploadImageData;

  // Rewrites all eight columns of the row whose pkUploadId matches the object's.
  private final EntityDeletionOrUpdateAdapter<UploadImageData> __updateAdapterOfUploadImageData;

  // Builds the four write adapters up front. Each compiles its SQL against __db when first used
  // and reuses the compiled statement on later calls.
  public UploadImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadImageData = new EntityInsertionAdapter<UploadImageData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `uploadImageData` (`imagePath`,`isGeneral`,`pkUploadId`,`uploadType`,`isSync`,`localPath`,`type`,`resource`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadImageData value) {
        // Placeholders follow the column list in createQuery, from 1 for imagePath to 8 for
        // resource. Nullable strings are bound with bindNull when absent because the Android
        // SQLite binding rejects a null string.
        if (value.getImagePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImagePath());
        }
        // isGeneral is already an int on the object and is stored as-is, unlike isSync below,
        // which is a boolean.
        stmt.bindLong(2, value.isGeneral());
        stmt.bindLong(3, value.getPkUploadId());
        if (value.getUploadType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUploadType());
        }
        final int _tmp;
        // SQLite has no boolean type, so isSync is stored as 1 for true and 0 for false, and the
        // readers convert it back with a non-zero test.
        _tmp = value.isSync() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getLocalPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalPath());
        }
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getResource());
      }
    };
    // Uses the same column list and bindings as the adapter above; only the conflict clause
    // differs.
    this.__insertionAdapterOfUploadImageData_1 = new EntityInsertionAdapter<UploadImageData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `uploadImageData` (`imagePath`,`isGeneral`,`pkUploadId`,`uploadType`,`isSync`,`localPath`,`type`,`resource`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadImageData value) {
        if (value.getImagePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImagePath());
        }
        stmt.bindLong(2, value.isGeneral());
        stmt.bindLong(3, value.getPkUploadId());
        if (value.getUploadType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUploadType());
        }
        final int _tmp;
        _tmp = value.isSync() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getLocalPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalPath());
        }
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getResource());
      }
    };
    this.__deletionAdapterOfUploadImageData = new EntityDeletionOrUpdateAdapter<UploadImageData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `uploadImageData` WHERE `pkUploadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadImageData value) {
        // Only the key is bound, matching the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.getPkUploadId());
      }
    };
    this.__updateAdapterOfUploadImageData = new EntityDeletionOrUpdateAdapter<UploadImageData>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint violation aborts this statement and throws, so the
        // caller's transaction ends without being marked successful.
        return "UPDATE OR ABORT `uploadImageData` SET `imagePath` = ?,`isGeneral` = ?,`pkUploadId` = ?,`uploadType` = ?,`isSync` = ?,`localPath` = ?,`type` = ?,`resource` = ? WHERE `pkUploadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadImageData value) {
        if (value.getImagePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImagePath());
        }
        stmt.bindLong(2, value.isGeneral());
        stmt.bindLong(3, value.getPkUploadId());
        if (value.getUploadType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUploadType());
        }
        final int _tmp;
        _tmp = value.isSync() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getLocalPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalPath());
        }
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getResource());
        // pkUploadId is bound twice: as the new value at placeholder 3 and as the WHERE key at
        // placeholder 9. An object with pkUploadId 7 therefore rewrites row 7 and keeps its key at
        // 7. If no row 7 exists, nothing changes and nothing is inserted.
        stmt.bindLong(9, value.getPkUploadId());
      }
    };
  }

  @Override
  public void insert(final UploadImageData uploadImageData) {
    // Room check that this blocking call is not made while a suspending coroutine transaction is
    // in progress.
    __db.assertNotSuspendingTransaction();
    // Every write follows this pattern: begin, run the statement, mark successful, then end in
    // finally. If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the work back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadImageData.insert(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<UploadImageData> uploadImageData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list overload runs one INSERT per element inside this single transaction, so an
      // exception partway through also rolls back the elements already written.
      __insertionAdapterOfUploadImageData.insert(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertReplace(final UploadImageData uploadImageData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insert, an existing conflicting row does not block this write; it is replaced by
      // this object's values.
      __insertionAdapterOfUploadImageData_1.insert(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertReplace(final List<UploadImageData> uploadImageData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements are replaced inside one transaction. If two elements conflict with each
      // other, the later one in the list is the one left stored.
      __insertionAdapterOfUploadImageData_1.insert(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteImages(final List<UploadImageData> uploadImageData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element, matching only on its pkUploadId. Elements
      // with no matching row delete nothing and raise no error.
      __deletionAdapterOfUploadImageData.handleMultiple(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteImages(final UploadImageData uploadImageData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count returned by handle is discarded, so callers cannot tell whether a
      // row was actually removed.
      __deletionAdapterOfUploadImageData.handle(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateImages(final UploadImageData uploadImageData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded here, so callers cannot tell whether a row with
      // this pkUploadId existed.
      __updateAdapterOfUploadImageData.handle(uploadImageData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<UploadImageData>> getAllImages() {
    // Without a WHERE clause every row is returned, in the order SQLite yields them.
    final String _sql = "SELECT * FROM uploadImageData ";
    // The argument count is 0 because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches the uploadImageData table. While the LiveData has active observers,
    // any write to that table through this database re-runs call() on a background executor and
    // posts the new list. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"uploadImageData"}, false, new Callable<List<UploadImageData>>() {
      @Override
      public List<UploadImageData> call() throws Exception {
        // The same acquired statement is re-executed on every refresh, so it must stay alive until
        // the LiveData is discarded. The false argument skips copying the cursor into memory, and
        // no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once before the loop, so the mapping does not
          // depend on the table's column order. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfIsGeneral = CursorUtil.getColumnIndexOrThrow(_cursor, "isGeneral");
          final int _cursorIndexOfPkUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkUploadId");
          final int _cursorIndexOfUploadType = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadType");
          final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "resource");
          // getCount pre-sizes the list to the row count. An empty table yields an empty list, not
          // null.
          final List<UploadImageData> _result = new ArrayList<UploadImageData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UploadImageData _item;
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final int _tmpIsGeneral;
            _tmpIsGeneral = _cursor.getInt(_cursorIndexOfIsGeneral);
            final int _tmpPkUploadId;
            _tmpPkUploadId = _cursor.getInt(_cursorIndexOfPkUploadId);
            final String _tmpUploadType;
            _tmpUploadType = _cursor.getString(_cursorIndexOfUploadType);
            final boolean _tmpIsSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSync);
            // Any non-zero stored value reads as true, so both 1 and 2 become isSync true.
            _tmpIsSync = _tmp != 0;
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpResource;
            _tmpResource = _cursor.getInt(_cursorIndexOfResource);
            // Constructor arguments follow the same order as the INSERT column list.
            _item = new UploadImageData(_tmpImagePath,_tmpIsGeneral,_tmpPkUploadId,_tmpUploadType,_tmpIsSync,_tmpLocalPath,_tmpType,_tmpResource);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or a row read throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs only when the callable is garbage-collected and returns the RoomSQLiteQuery to
        // Room's shared pool. Releasing it earlier would break later refreshes that reuse it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<UploadImageData>> getAllSign(String signature, String signText) {
    // Unless the caller includes % or _ wildcards, LIKE matches the whole uploadType value.
    // SQLite's LIKE ignores ASCII case, so a bound value of sign also matches SIGN.
    final String _sql = "SELECT * FROM uploadImageData WHERE uploadType LIKE ? OR uploadType LIKE ?";
    // The placeholder count is 2, and both placeholders must be bound before the LiveData first
    // runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholder 1 takes signText and placeholder 2 takes signature, the reverse of the parameter
    // order. Because the two are joined by OR, the result set is the same either way.
    int _argIndex = 1;
    if (signText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, signText);
    }
    _argIndex = 2;
    if (signature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, signature);
    }
    // Arguments are bound once above, so every later refresh keeps filtering on the values from
    // this call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"uploadImageData"}, false, new Callable<List<UploadImageData>>() {
      @Override
      public List<UploadImageData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfIsGeneral = CursorUtil.getColumnIndexOrThrow(_cursor, "isGeneral");
          final int _cursorIndexOfPkUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkUploadId");
          final int _cursorIndexOfUploadType = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadType");
          final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "resource");
          final List<UploadImageData> _result = new ArrayList<UploadImageData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UploadImageData _item;
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final int _tmpIsGeneral;
            _tmpIsGeneral = _cursor.getInt(_cursorIndexOfIsGeneral);
            final int _tmpPkUploadId;
            _tmpPkUploadId = _cursor.getInt(_cursorIndexOfPkUploadId);
            final String _tmpUploadType;
            _tmpUploadType = _cursor.getString(_cursorIndexOfUploadType);
            final boolean _tmpIsSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSync);
            _tmpIsSync = _tmp != 0;
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpResource;
            _tmpResource = _cursor.getInt(_cursorIndexOfResource);
            _item = new UploadImageData(_tmpImagePath,_tmpIsGeneral,_tmpPkUploadId,_tmpUploadType,_tmpIsSync,_tmpLocalPath,_tmpType,_tmpResource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<UploadImageData>> getAllInitials(String signature, String initialText) {
    // Uses the same SQL as getAllSign. A row matching both patterns is returned once, because the
    // OR is evaluated per row.
    final String _sql = "SELECT * FROM uploadImageData WHERE uploadType LIKE ? OR uploadType LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // initialText fills placeholder 1 and signature fills placeholder 2. A null value makes its
    // branch match no rows.
    int _argIndex = 1;
    if (initialText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, initialText);
    }
    _argIndex = 2;
    if (signature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, signature);
    }
    // Refreshes reuse the statement bound above, so changing the filter needs a new call and a new
    // LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"uploadImageData"}, false, new Callable<List<UploadImageData>>() {
      @Override
      public List<UploadImageData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfIsGeneral = CursorUtil.getColumnIndexOrThrow(_cursor, "isGeneral");
          final int _cursorIndexOfPkUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkUploadId");
          final int _cursorIndexOfUploadType = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadType");
          final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "resource");
          final List<UploadImageData> _result = new ArrayList<UploadImageData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UploadImageData _item;
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final int _tmpIsGeneral;
            _tmpIsGeneral = _cursor.getInt(_cursorIndexOfIsGeneral);
            final int _tmpPkUploadId;
            _tmpPkUploadId = _cursor.getInt(_cursorIndexOfPkUploadId);
            final String _tmpUploadType;
            _tmpUploadType = _cursor.getString(_cursorIndexOfUploadType);
            final boolean _tmpIsSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSync);
            _tmpIsSync = _tmp != 0;
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpResource;
            _tmpResource = _cursor.getInt(_cursorIndexOfResource);
            _item = new UploadImageData(_tmpImagePath,_tmpIsGeneral,_tmpPkUploadId,_tmpUploadType,_tmpIsSync,_tmpLocalPath,_tmpType,_tmpResource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<UploadImageData>> getAllStamp(String signature, String stampText) {
    // Same SQL and mapping as the other filtered readers; only the text bound to placeholder 1
    // differs.
    final String _sql = "SELECT * FROM uploadImageData WHERE uploadType LIKE ? OR uploadType LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // stampText fills placeholder 1 and signature fills placeholder 2. A null value makes its branch
    // match no rows.
    int _argIndex = 1;
    if (stampText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stampText);
    }
    _argIndex = 2;
    if (signature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, signature);
    }
    // As with the other readers, the callable re-runs on each change to uploadImageData and
    // rebuilds the list from scratch.
    return __db.getInvalidationTracker().createLiveData(new String[]{"uploadImageData"}, false, new Callable<List<UploadImageData>>() {
      @Override
      public List<UploadImageData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfIsGeneral = CursorUtil.getColumnIndexOrThrow(_cursor, "isGeneral");
          final int _cursorIndexOfPkUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkUploadId");
          final int _cursorIndexOfUploadType = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadType");
          final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "resource");
          final List<UploadImageData> _result = new ArrayList<UploadImageData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UploadImageData _item;
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final int _tmpIsGeneral;
            _tmpIsGeneral = _cursor.getInt(_cursorIndexOfIsGeneral);
            final int _tmpPkUploadId;
            _tmpPkUploadId = _cursor.getInt(_cursorIndexOfPkUploadId);
            final String _tmpUploadType;
            _tmpUploadType = _cursor.getString(_cursorIndexOfUploadType);
            final boolean _tmpIsSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSync);
            _tmpIsSync = _tmp != 0;
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpResource;
            _tmpResource = _cursor.getInt(_cursorIndexOfResource);
            _item = new UploadImageData(_tmpImagePath,_tmpIsGeneral,_tmpPkUploadId,_tmpUploadType,_tmpIsSync,_tmpLocalPath,_tmpType,_tmpResource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int deleteData(final List<Integer> pkUploadId) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built per call because the IN list needs one placeholder per id.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from uploadImageData where pkUploadId in (");
    // A null list throws NullPointerException here, before any database work.
    final int _inputSize = pkUploadId.size();
    // For ids [3, 5, 9] this appends ?,?,?, giving delete from uploadImageData where pkUploadId in
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled outside the transaction, then bound and executed inside it.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : pkUploadId) {
      // A null element is bound as NULL, which equals nothing under IN, so it removes no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, and ids that match no row add
      // nothing. For [3, 5, 9] with only 3 and 9 present, it returns 2.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
