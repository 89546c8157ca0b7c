package edu.gallavo.vtop.androidapp.localDB;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database for a single table, class_info, with one row per page.
 */
public final class ModelRoomDatabase_Impl extends ModelRoomDatabase {
    private volatile ModelDao modelDao;

    /**
     * Deletes every row of class_info inside a transaction, then shrinks the file. VACUUM cannot
     * run inside an open transaction, so it is skipped when a caller's transaction is still
     * active.
     */
    @Override
    public void d() {
        super.a();
        i.p.a.b db = super.j().b();
        try {
            super.c();
            db.execSQL("DELETE FROM `class_info`");
            super.s();
        } finally {
            super.h();
            // A FULL checkpoint moves the write-ahead log into the main file first, so VACUUM
            // compacts the current data.
            db.n0("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker f() {
        final HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // Only class_info is observed for changes; there are no views or shadow tables to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "class_info");
    }

    @Override
    protected i.p.a.c g(DatabaseConfiguration configuration) {
        // The 2 is the schema version this delegate creates and validates.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void a(i.p.a.b db) {
                // page is the primary key, so saving an existing page replaces its row; all three
                // columns are non-null text.
                db.execSQL("CREATE TABLE IF NOT EXISTS `class_info` (`page` TEXT NOT NULL, `content` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`page`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored identity hash must match the first hash passed to RoomOpenHelper
                // below, or the open is treated as a schema mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30e1d0371fd6d5127ed0fc816bb1403a')");
            }

            @Override
            public void b(i.p.a.b db) {
                // Drops the table before telling the registered callbacks, so they see the
                // database without class_info.
                db.execSQL("DROP TABLE IF EXISTS `class_info`");
                if (ModelRoomDatabase_Impl.this.g != null) {
                    int _size = ModelRoomDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; ++_i) {
                        (ModelRoomDatabase_Impl.this.g.get(_i)).b(db);
                    }
                }
            }

            @Override
            protected void c(i.p.a.b db) {
                if (ModelRoomDatabase_Impl.this.g != null) {
                    int _size = ModelRoomDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; ++_i) {
                        (ModelRoomDatabase_Impl.this.g.get(_i)).a(db);
                    }
                }
            }

            @Override
            public void d(i.p.a.b db) {
                // The opened database is recorded before the callbacks run, so they can already
                // use it.
                ModelRoomDatabase_Impl.this.a_4 = db;
                ModelRoomDatabase_Impl.this.n(db);
                if (ModelRoomDatabase_Impl.this.g != null) {
                    int _size = ModelRoomDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; ++_i) {
                        (ModelRoomDatabase_Impl.this.g.get(_i)).c(db);
                    }
                }

            }

            @Override
            public void e(i.p.a.b db) {
            }

            @Override
            public void f(i.p.a.b db) {
                androidx.room.r.c.a(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult g(i.p.a.b db) {
                // In each column entry, true marks NOT NULL and the fourth value is the
                // primary-key position: 1 for page, 0 for columns outside the key.
                HashMap<String, androidx.room.r.e.a> _columnsClassInfo = new HashMap(3);
                _columnsClassInfo.put("page", new androidx.room.r.e.a("page", "TEXT", true, 1, null, 1));
                _columnsClassInfo.put("content", new androidx.room.r.e.a("content", "TEXT", true, 0, null, 1));
                _columnsClassInfo.put("date", new androidx.room.r.e.a("date", "TEXT", true, 0, null, 1));
                HashSet<androidx.room.r.e.b> _foreignKeysClassInfo = new HashSet(0);
                HashSet<androidx.room.r.e.d> _indicesClassInfo = new HashSet(0);
                androidx.room.r.e _infoClassInfo = new androidx.room.r.e("class_info", _columnsClassInfo, _foreignKeysClassInfo, _indicesClassInfo);
                androidx.room.r.e _existingClassInfo = androidx.room.r.e.a(db, "class_info");
                // Any change to the columns of class_info must be mirrored in this expected
                // layout, in the CREATE statement and in the identity hash, or opening fails with
                // this Expected/Found message.
                if (!_infoClassInfo.equals(_existingClassInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "class_info(edu.gallavo.vtop.androidapp.localDB.ModelTable).\n Expected:\n" + _infoClassInfo + "\n Found:\n" + _existingClassInfo);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "30e1d0371fd6d5127ed0fc816bb1403a", "0467be13689d03157dd11f0c0331cde4");
        // The helper is built from the configured file name and the open callback above.
        i.p.a.c.b.a _builder = i.p.a.c.b.a(configuration.b);
        _builder.c(configuration.c);
        _builder.b(_openCallback);
        i.p.a.c.b _sqliteConfig = _builder.a();
        i.p.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public ModelDao getModelDao() {
        // Lazy DAO with a double-checked lock: the volatile field lets the unlocked first read
        // skip the lock once the DAO exists, and at most one DAO is ever created per database.
        if (modelDao != null) {
            return modelDao;
        } else {
            synchronized (this) {
                if (modelDao == null) {
                    modelDao = new ModelDao_Impl(this);
                }
                return modelDao;
            }
        }
    }
}
