package com.renrilio.atma.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.renrilio.atma.model.Work;

/** The app's Room database of work records; run its DAO off the main thread, e.g. on AppExecutor.diskIO(). */
@Database(entities = {Work.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "atma";
    private static AppDatabase sInstance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .build();
        }
        return sInstance;
    }

    public WorkDao workDao() {
        return new WorkDao_Impl(this);
    }
}
