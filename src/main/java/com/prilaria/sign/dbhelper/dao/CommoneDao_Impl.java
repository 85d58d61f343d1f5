/*
 * Empties either the document table or the upload table on request. Both wipes go through one
 * helper that runs a prepared DELETE inside a transaction and then hands the statement back for
 * reuse.
 */
package com.prilaria.sign.dbhelper.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room-backed wipes of the two tables. Each runs in its own transaction and does nothing on an
 * empty table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommoneDao_Impl implements CommoneDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGetDocument;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadImageDao;

  public CommoneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // SharedSQLiteStatement compiles its query once and lends the same statement to each caller
    // until that caller releases it.
    this.__preparedStmtOfDeleteGetDocument = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM getDocumentData";
      }
    };
    this.__preparedStmtOfDeleteUploadImageDao = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM uploadImageData";
      }
    };
  }

  @Override
  public void deleteGetDocument() {
    execute(__preparedStmtOfDeleteGetDocument);
  }

  @Override
  public void deleteUploadImageDao() {
    execute(__preparedStmtOfDeleteUploadImageDao);
  }

  private void execute(final SharedSQLiteStatement statement) {
    // Throws if called inside a suspending transaction. The statement is acquired before the
    // transaction opens and is released only after the transaction ends, even when the delete
    // throws.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }
}
