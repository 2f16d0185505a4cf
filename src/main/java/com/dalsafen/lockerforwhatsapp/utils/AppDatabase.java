package com.dalsafen.lockerforwhatsapp.utils;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.model.ChatEntry;

/** The chat lock list, stored with Room. Its calls run off the main thread, on AppExecutors. */
@Database(entities = {ChatEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract ChatDao chatDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "chat_lock.db").build();
        }
        return instance;
    }
}
