package edu.gallavo.vtop.androidapp.localDB;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import p.q_2;
import p.v.d.g_2;
import p.v.d.o_2;

/**
 * Room database holding only the class_info table; ModelRoomDatabase_Impl supplies the concrete
 * schema and the DAO.
 */
public abstract class ModelRoomDatabase extends RoomDatabase {
    public abstract ModelDao getModelDao();

    /**
     * volatile so a thread that reads a non-null INSTANCE sees the fully built database.
     */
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


        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        public final ModelRoomDatabase getDatabase(Context context) {
            p.v.d.i_2.c(context, "context");
            if (ModelRoomDatabase.getInstance() == null) {
                synchronized (o_2.a(ModelRoomDatabase.class)) {
                    // The application context is used so the shared database never holds on to an
                    // Activity.
                    RoomDatabase.Builder builder = Room.databaseBuilder(
                            context.getApplicationContext(),
                            ModelRoomDatabase.class,
                            "my_model_db");
                    builder.b();
                    ModelRoomDatabase.setInstance((ModelRoomDatabase) builder.a());
                    q_2 unit = q_2.a;
                }
            }
            return ModelRoomDatabase.getInstance();
        }
    }
}
