/*
 * Reads and writes document rows in SQLite. Writes bind a GetDocumentData through bindColumns,
 * whose sixteen placeholder indexes follow COLUMNS. Reads turn each cursor row back into a
 * GetDocumentData through list, which looks up column indexes by name from the same COLUMNS
 * string. The LiveData forms keep their query acquired while the returned LiveData's callable
 * lives, and the synchronous forms block the caller until SQLite answers.
 */
package com.prilaria.sign.dbhelper.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prilaria.sign.models.getDocumentModel.GetDocumentData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-backed access to the `getDocumentData` table, keyed by pkDocumentId. Every write runs in its
 * own transaction; the LiveData queries re-run whenever this table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GetDocumentDao_Impl implements GetDocumentDao {
  // The column order here is the binding order in bindColumns and the constructor argument order
  // in list, so adding or moving a column means changing all three together.
  private static final String COLUMNS = "`createdBy`,`documentDate`,`documentPath`,`documentSignatureType`,`documentType`,`isLocked`,`isWaitingForMe`,`isWaitingForOthers`,`lastUpdatedAt`,`name`,`pages`,`pkDocumentId`,`pkUserId`,`size`,`path`,`thumb`";

  // Sixteen SET placeholders are followed by a seventeenth in the WHERE clause. pkDocumentId is
  // set to its own value, so an update never moves a row to another key.
  private static final String SET_COLUMNS = "`createdBy` = ?,`documentDate` = ?,`documentPath` = ?,`documentSignatureType` = ?,`documentType` = ?,`isLocked` = ?,`isWaitingForMe` = ?,`isWaitingForOthers` = ?,`lastUpdatedAt` = ?,`name` = ?,`pages` = ?,`pkDocumentId` = ?,`pkUserId` = ?,`size` = ?,`path` = ?,`thumb` = ? WHERE `pkDocumentId` = ?";

  private final RoomDatabase __db;

  // INSERT OR ABORT: inserting a document whose pkDocumentId already exists throws instead of
  // changing the row.
  private final EntityInsertionAdapter<GetDocumentData> __insertionAdapterOfGetDocumentData;

  // INSERT OR REPLACE: a row with the same pkDocumentId is deleted and the new one is written in
  // its place.
  private final EntityInsertionAdapter<GetDocumentData> __insertionAdapterOfGetDocumentData_1;

  // Used for single updates. OR IGNORE skips a row whose update hits a constraint instead of
  // throwing.
  private final EntityDeletionOrUpdateAdapter<GetDocumentData> __updateAdapterOfGetDocumentData;

  // Used for list updates. OR ABORT throws on a constraint conflict, and the enclosing transaction
  // then rolls back the whole list.
  private final EntityDeletionOrUpdateAdapter<GetDocumentData> __updateAdapterOfGetDocumentData_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDocument;

  public GetDocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGetDocumentData = insertionAdapter(__db, "INSERT OR ABORT INTO `getDocumentData` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    this.__insertionAdapterOfGetDocumentData_1 = insertionAdapter(__db, "INSERT OR REPLACE INTO `getDocumentData` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    this.__updateAdapterOfGetDocumentData = updateAdapter(__db, "UPDATE OR IGNORE `getDocumentData` SET " + SET_COLUMNS);
    this.__updateAdapterOfGetDocumentData_1 = updateAdapter(__db, "UPDATE OR ABORT `getDocumentData` SET " + SET_COLUMNS);
    this.__preparedStmtOfDeleteDocument = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM getDocumentData WHERE pkDocumentId = ?";
      }
    };
  }

  // The two insert adapters differ only in their conflict clause, and they share the bind step, so
  // both write the same sixteen values.
  private static EntityInsertionAdapter<GetDocumentData> insertionAdapter(RoomDatabase __db, final String query) {
    return new EntityInsertionAdapter<GetDocumentData>(__db) {
      @Override
      public String createQuery() {
        return query;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GetDocumentData value) {
        bindColumns(stmt, value);
      }
    };
  }

  // The key is bound twice: at 12 as the value written, at 17 to select the row.
  private static EntityDeletionOrUpdateAdapter<GetDocumentData> updateAdapter(RoomDatabase __db, final String query) {
    return new EntityDeletionOrUpdateAdapter<GetDocumentData>(__db) {
      @Override
      public String createQuery() {
        return query;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GetDocumentData value) {
        bindColumns(stmt, value);
        stmt.bindLong(17, value.getPkDocumentId());
      }
    };
  }

  // Placeholder indexes follow COLUMNS.
  private static void bindColumns(SupportSQLiteStatement stmt, GetDocumentData value) {
    bindString(stmt, 1, value.getCreatedBy());
    bindString(stmt, 2, value.getDocumentDate());
    bindString(stmt, 3, value.getDocumentPath());
    stmt.bindLong(4, value.getDocumentSignatureType());
    bindString(stmt, 5, value.getDocumentType());
    stmt.bindLong(6, value.isLocked());
    stmt.bindLong(7, value.isWaitingForMe());
    stmt.bindLong(8, value.isWaitingForOthers());
    stmt.bindLong(9, value.getLastUpdatedAt());
    bindString(stmt, 10, value.getName());
    stmt.bindLong(11, value.getPages());
    stmt.bindLong(12, value.getPkDocumentId());
    stmt.bindLong(13, value.getPkUserId());
    bindString(stmt, 14, value.getSize());
    bindString(stmt, 15, value.getPath());
    bindString(stmt, 16, value.getThumb());
  }

  // Null strings become SQL NULL, which the text columns allow; the integer columns are bound with
  // bindLong and are never null.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final GetDocumentData mGetDocumentData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A duplicate id throws here. setTransactionSuccessful is then skipped, so endTransaction
      // rolls the insert back.
      __insertionAdapterOfGetDocumentData.insert(mGetDocumentData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<GetDocumentData> mGetDocumentDatas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so if any element clashes with an existing
      // id, none of the list is kept.
      __insertionAdapterOfGetDocumentData.insert(mGetDocumentDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GetDocumentData mGetDocumentData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has the document's id, nothing changes and nothing is thrown.
      __updateAdapterOfGetDocumentData.handle(mGetDocumentData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<GetDocumentData> mGetDocumentDatas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows whose ids are missing are passed over, and the other rows in the list are updated and
      // committed together.
      __updateAdapterOfGetDocumentData_1.handleMultiple(mGetDocumentDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(final GetDocumentData mGetDocumentData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This replaces rather than updates: the old row is removed first, so every column comes
      // from the new object.
      __insertionAdapterOfGetDocumentData_1.insert(mGetDocumentData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(final List<GetDocumentData> mGetDocumentDatas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, and a later element with the same id as an
      // earlier one replaces it.
      __insertionAdapterOfGetDocumentData_1.insert(mGetDocumentDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The search is a LIKE pattern on the document id, "%%" matching every row.
  @Override
  public LiveData<List<GetDocumentData>> getAllDocument(final String search) {
    // pkDocumentId is an INTEGER column, so SQLite compares its text form against the pattern; for
    // example, "12%" matches ids 12, 120 and 1234.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM getDocumentData WHERE pkDocumentId LIKE ?", 1);
    // A null search binds NULL, and LIKE NULL is never true, so the list comes back empty.
    if (search == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, search);
    }
    return liveList(_statement);
  }

  // Newest document date first.
  @Override
  public LiveData<List<GetDocumentData>> getAllDocument() {
    // documentDate is a TEXT column, so rows are ordered by comparing the stored strings.
    return liveList(RoomSQLiteQuery.acquire("SELECT * FROM getDocumentData ORDER BY documentDate DESC", 0));
  }

  @Override
  public LiveData<List<String>> getAllDoumentNames() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM getDocumentData", 0);
    // The false argument runs the query outside a transaction, and the LiveData re-runs the query
    // each time getDocumentData changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"getDocumentData"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        return names(_statement);
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is garbage-collected, because every
        // re-run of the query needs it.
        _statement.release();
      }
    });
  }

  // Reads synchronously, so it must run off the main thread.
  @Override
  public List<String> getAllDoumentNamesList() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM getDocumentData", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return names(_statement);
    } finally {
      // Released in finally, so the pooled query is returned even when reading throws.
      _statement.release();
    }
  }

  // Emits null while no row has this id.
  @Override
  public LiveData<GetDocumentData> getDocument(final int id) {
    final RoomSQLiteQuery _statement = byId(id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"getDocumentData"}, false, new Callable<GetDocumentData>() {
      @Override
      public GetDocumentData call() throws Exception {
        // The id is the primary key, so this list holds at most one row.
        final List<GetDocumentData> _result = list(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public GetDocumentData getDocumentFromId(final int id) {
    // Does the same lookup as getDocument but runs it once on the calling thread, returning null
    // when no row has the id.
    final RoomSQLiteQuery _statement = byId(id);
    __db.assertNotSuspendingTransaction();
    try {
      final List<GetDocumentData> _result = list(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public void deleteDocument(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDocument.acquire();
    // The id is bound before the transaction opens. Deleting an absent id removes nothing and does
    // not throw.
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDocument.release(_stmt);
    }
  }

  private static RoomSQLiteQuery byId(int id) {
    // Binds the id as an integer, so it matches the key exactly, unlike the LIKE search in
    // getAllDocument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM getDocumentData WHERE pkDocumentId = ?", 1);
    _statement.bindLong(1, id);
    return _statement;
  }

  private LiveData<List<GetDocumentData>> liveList(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"getDocumentData"}, false, new Callable<List<GetDocumentData>>() {
      @Override
      public List<GetDocumentData> call() throws Exception {
        return list(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<String> names(RoomSQLiteQuery _statement) {
    // Reads column 0 of each row, the only column the name queries select; null names are kept as
    // null entries.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count so it need not grow.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private List<GetDocumentData> list(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Finds each column by name rather than by position, so SELECT * may return the columns in
      // any order. A missing column throws before any row is read.
      final int[] _index = new int[16];
      // Strips the backticks from COLUMNS and splits on commas, giving the sixteen names in
      // binding order; for example, index 11 is pkDocumentId.
      final String[] _columns = COLUMNS.replace("`", "").split(",");
      for (int _i = 0; _i < _index.length; _i++) {
        _index[_i] = CursorUtil.getColumnIndexOrThrow(_cursor, _columns[_i]);
      }
      final List<GetDocumentData> _result = new ArrayList<GetDocumentData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments follow the column order. Integer columns are read with getInt, except
        // lastUpdatedAt, which is read with getLong. Text columns read NULL as null.
        _result.add(new GetDocumentData(_cursor.getString(_index[0]), _cursor.getString(_index[1]),
            _cursor.getString(_index[2]), _cursor.getInt(_index[3]), _cursor.getString(_index[4]),
            _cursor.getInt(_index[5]), _cursor.getInt(_index[6]), _cursor.getInt(_index[7]),
            _cursor.getLong(_index[8]), _cursor.getString(_index[9]), _cursor.getInt(_index[10]),
            _cursor.getInt(_index[11]), _cursor.getInt(_index[12]), _cursor.getString(_index[13]),
            _cursor.getString(_index[14]), _cursor.getString(_index[15])));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
