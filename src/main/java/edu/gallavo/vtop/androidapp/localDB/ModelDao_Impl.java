/*
 * Implements ModelDao with fixed SQL on class_info. Its page, content and date columns map to
 * LocalUser's userKey, payload and date. Each write opens a transaction and marks it successful
 * only after the statement has run, so a throw rolls it back. The read runs a single query outside
 * any transaction. Every statement or query object is handed back in a finally block, so the
 * shared or pooled copies stay reusable.
 */
package edu.gallavo.vtop.androidapp.localDB;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ModelDao_Impl implements ModelDao {
    private final RoomDatabase __db;

    /**
     * Binds a LocalUser to the three placeholders of its insert SQL and runs it.
     */
    private final EntityInsertionAdapter<LocalUser> __insertionAdapterOfLocalUser;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUserKey;

    private final SharedSQLiteStatement __preparedStmtOfUpdateByUserKey;

    public ModelDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalUser = new EntityInsertionAdapter<LocalUser>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE turns a unique-key conflict into replacing the old row, so storing
                // the same page again overwrites it rather than failing.
                return "INSERT OR REPLACE INTO `class_info` (`page`,`content`,`date`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalUser value) {
                // Bind indexes start at 1 and follow the column list. The LocalUser fields are
                // non-null Kotlin Strings, so every bind gets a value.
                stmt.bindString(1, value.getUserKey());
                stmt.bindString(2, value.getPayload());
                stmt.bindString(3, value.getDate());
            }
        };
        this.__preparedStmtOfDeleteByUserKey = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM class_info WHERE page = ?";
            }
        };
        this.__preparedStmtOfUpdateByUserKey = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE class_info SET content = ?, date = ? WHERE page = ?";
            }
        };
    }

    @Override
    public void insert(final LocalUser user) {
        // Room's guard against running inside a suspending transaction on this thread.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocalUser.insert(user);
            // Without this mark, endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByUserKey(final String key) {
        __db.assertNotSuspendingTransaction();
        // Acquired and bound before the transaction opens. The release in finally returns it even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserKey.acquire();
        _stmt.bindString(1, key);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUserKey.release(_stmt);
        }
    }

    @Override
    public void updateByUserKey(final String key, final String payload, final String date) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateByUserKey.acquire();
        // The placeholder order is content, date, page, so payload binds first and the key last.
        // For example, updateByUserKey("Profile0", "<p/>", "d") rewrites the Profile0 row, and
        // nothing changes if no row matches.
        _stmt.bindString(1, payload);
        _stmt.bindString(2, date);
        _stmt.bindString(3, key);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateByUserKey.release(_stmt);
        }
    }

    @Override
    public LocalUser getByUserKey(final String key) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM class_info WHERE page = ?", 1);
        _statement.bindString(1, key);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            LocalUser _result = null;
            // Only the first match is read. An empty cursor leaves null, which PortalFragment
            // treats as no stored copy.
            if (_cursor.moveToFirst()) {
                _result = new LocalUser(_cursor.getString(_cursorIndexOfPage), _cursor.getString(_cursorIndexOfContent), _cursor.getString(_cursorIndexOfDate));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
