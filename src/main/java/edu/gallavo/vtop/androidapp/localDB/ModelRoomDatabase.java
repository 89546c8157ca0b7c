/*
 * Keeps one Room database for the app in a volatile static field. The Companion's getDatabase
 * builds it on first use, using double-checked locking on the class so that concurrent first
 * callers share a single instance. The public setter lets other code replace or clear that field.
 */
package edu.gallavo.vtop.androidapp.localDB;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ModelRoomDatabase extends RoomDatabase {
    public abstract ModelDao getModelDao();

    private static volatile ModelRoomDatabase INSTANCE;

    public static final ModelRoomDatabase getInstance() {
        return INSTANCE;
    }

    public static final void setInstance(ModelRoomDatabase INSTANCE) {
        ModelRoomDatabase.INSTANCE = INSTANCE;
    }
    public static final Companion Companion = new ModelRoomDatabase.Companion(null);

    public static final class Companion {
        private Companion() {
        }


        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ModelRoomDatabase getDatabase(Context context) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            if (ModelRoomDatabase.getInstance() == null) {
                synchronized (ModelRoomDatabase.class) {
                    // Checked again inside the lock because another thread may have built the
                    // database while this one waited.
                    if (ModelRoomDatabase.getInstance() != null) return ModelRoomDatabase.getInstance();
                    RoomDatabase.Builder<ModelRoomDatabase> builder = Room.databaseBuilder(
                            context.getApplicationContext(),
                            ModelRoomDatabase.class,
                            "my_model_db");
                    // On a schema version change with no migration, Room drops and recreates the
                    // tables, and stored rows are lost.
                    builder.fallbackToDestructiveMigration();
                    ModelRoomDatabase.setInstance(builder.build());
                }
            }
            return ModelRoomDatabase.getInstance();
        }
    }
}
