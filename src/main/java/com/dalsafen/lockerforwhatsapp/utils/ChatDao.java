/*
 * Room generates this interface's implementation, which is reached through AppDatabase.chatDao().
 */
package com.dalsafen.lockerforwhatsapp.utils;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.model.ChatEntry;

@Dao
public interface ChatDao {
    /**
     * Ordering by the generated key keeps the list in the same order on every read.
     */
    @Query("SELECT * FROM ChatEntry ORDER BY chatId")
    List<ChatEntry> getAll();

    @Insert
    void insert(ChatEntry chatEntry);

    @Update
    void update(ChatEntry chatEntry);

    @Query("DELETE FROM ChatEntry")
    void deleteAll();
}
