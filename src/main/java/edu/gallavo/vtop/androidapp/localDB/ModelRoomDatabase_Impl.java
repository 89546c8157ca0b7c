/*
 * Concrete Room database behind ModelRoomDatabase, holding the single class_info table. Room calls
 * createOpenHelper when the database is built. The helper's delegate runs createAllTables on a
 * fresh file and dropAllTables plus createAllTables when the version differs under destructive
 * fallback. It runs onValidateSchema after migration, and onOpen stores the live connection.
 * getModelDao lazily creates the one DAO bound to this database.
 */
package edu.gallavo.vtop.androidapp.localDB;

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

public final class ModelRoomDatabase_Impl extends ModelRoomDatabase {
    /**
     * Volatile so the unsynchronised first read in getModelDao sees a fully built DAO published by
     * another thread.
     */
    private volatile ModelDao modelDao;

    /**
     * Deletes every row of class_info in one transaction; on the main thread, assertNotMainThread
     * throws instead.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `class_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing the write-ahead log after the transaction ends moves the deletions
            // into the main file before VACUUM runs.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // Only class_info is tracked, with no shadow or view tables, so observers hear only about
        // changes to that table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "class_info");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version; opening a file with another version triggers migration,
        // here the destructive fallback set by the builder.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `class_info` (`page` TEXT NOT NULL, `content` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`page`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash that RoomOpenHelper compares on each open with the
                // first hash passed below; a mismatch means the schema changed without a version
                // change.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30e1d0371fd6d5127ed0fc816bb1403a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `class_info`");
                if (ModelRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = ModelRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; ++_i) {
                        (ModelRoomDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (ModelRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = ModelRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; ++_i) {
                        (ModelRoomDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stored before the invalidation tracker is initialised and callbacks run, so they
                // all see the open database.
                ModelRoomDatabase_Impl.this.mDatabase = db;
                ModelRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ModelRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = ModelRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; ++_i) {
                        (ModelRoomDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
                    }
                }

            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> _columnsClassInfo = new HashMap(3);
                // Expected shape: page is a non-null TEXT primary key at key position 1, while
                // content and date are non-null TEXT outside the key (position 0); none has a
                // default.
                _columnsClassInfo.put("page", new TableInfo.Column("page", "TEXT", true, 1, null, 1));
                _columnsClassInfo.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsClassInfo.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysClassInfo = new HashSet(0);
                HashSet<TableInfo.Index> _indicesClassInfo = new HashSet(0);
                TableInfo _infoClassInfo = new TableInfo("class_info", _columnsClassInfo, _foreignKeysClassInfo, _indicesClassInfo);
                TableInfo _existingClassInfo = TableInfo.read(db, "class_info");
                // Any difference from the table on disk, such as a missing column or changed
                // nullability, fails validation, and the message lists both layouts.
                if (!_infoClassInfo.equals(_existingClassInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "class_info(edu.gallavo.vtop.androidapp.localDB.ModelTable).\n Expected:\n" + _infoClassInfo + "\n Found:\n" + _existingClassInfo);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "30e1d0371fd6d5127ed0fc816bb1403a", "0467be13689d03157dd11f0c0331cde4");
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public ModelDao getModelDao() {
        if (modelDao != null) {
            return modelDao;
        } else {
            // Double-checked under this database's lock so at most one ModelDao_Impl is ever
            // created.
            synchronized (this) {
                if (modelDao == null) {
                    modelDao = new ModelDao_Impl(this);
                }
                return modelDao;
            }
        }
    }
}
