/*
 * Room data-access interface for the messages table. The write methods and single-row reads take a
 * Continuation, so Kotlin callers use them as suspend functions. The LiveData queries emit again
 * whenever the table changes.
 */
package com.qualadex.android.assistant;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface MessageDao {
    /**
     * REPLACE deletes any row whose key conflicts and then inserts the new one. The Continuation
     * resumes with the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insert(MessageData message, Continuation<? super Long> continuation);

    @Delete
    Object delete(MessageData message, Continuation<? super Unit> continuation);

    @Query("DELETE FROM messages WHERE id = :messageId")
    Object deleteById(long messageId, Continuation<? super Unit> continuation);


    @Query("SELECT * FROM messages ORDER BY id ASC")
    LiveData<List<MessageData>> getAllMessagesLive();

    @Query("SELECT * FROM messages WHERE id = :id LIMIT 1")
    Object getMessageById(long id, Continuation<? super MessageData> continuation);

    /**
     * There is no ORDER BY, so if several rows share the config id and event, which one LIMIT 1
     * returns is not defined. No match yields null.
     */
    @Query("SELECT * FROM messages WHERE config_id = :configId AND event_name = :event LIMIT 1")
    Object getMessageByConfigIdAndEvent(int configId, String event, Continuation<? super MessageData> continuation);

    @Query("SELECT * FROM messages WHERE config_id = :configId AND event_name = :event LIMIT 1")
    LiveData<MessageData> getMessageByConfigIdAndEventLive(int configId, String event);

    @Query("UPDATE messages SET status = :status WHERE id = :id")
    Object updateMessageStatus(long id, MessageStatus status, Continuation<? super Unit> continuation);

    @Query("UPDATE messages SET acted = :acted WHERE id = :id")
    Object updateActedStatus(long id, boolean acted, Continuation<? super Unit> continuation);

    /**
     * Unlike the Continuation methods, this runs synchronously. Room rejects the call on the main
     * thread unless main-thread queries are allowed.
     */
    @Query("UPDATE messages SET force_open = :forceOpen WHERE id = :id")
    void updateForceOpen(long id, boolean forceOpen);

    @Query("UPDATE messages SET show_in_app_message = :showInAppMessage WHERE id = :id")
    void updateShowInAppMessage(long id, boolean showInAppMessage);

    @Query("DELETE FROM messages")
    Object clearAll(Continuation<? super Unit> continuation);
}
