/*
 * Maps MessageData objects to rows of the messages table and back, on top of one RoomDatabase.
 * Writes run through performSuspending or performBlocking as non-read-only transactions. One-shot
 * reads run read-only and outside a transaction, and the two LiveData queries rerun whenever the
 * invalidation tracker reports a change to messages. The insert adapter, the two converter
 * instances and SuggestionsConverter share one encoding: user and status as text, booleans as 1 or
 * 0, and suggestions as nullable text. Every reader resolves columns by name and rebuilds
 * MessageData in one argument order, so a change to the entity must be mirrored in the insert
 * binding and in all four readers.
 */
package com.qualadex.android.assistant

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.qualadex.android.assistant.MessageData.User
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
public class MessageDao_Impl(
  __db: RoomDatabase,
) : MessageDao {
  /**
   * Single database handle used by every method for connections, transactions and the invalidation
   * tracker; assigned in init from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Turns User into the text stored in the user column and back; the insert binding and all four
   * readers call it, so the two directions must be inverse for a stored message to read back
   * unchanged.
   */
  private val __userConverter: UserConverter = UserConverter()

  /**
   * Turns MessageStatus into the text of the status column and back; used by the insert binding,
   * updateMessageStatus and every reader, so all of them depend on the same text form.
   */
  private val __messageStatusConverter: MessageStatusConverter = MessageStatusConverter()

  /**
   * Holds the insert statement and the binding that turn one MessageData into the fifteen
   * positional arguments; insert is the only caller.
   */
  private val __insertAdapterOfMessageData: EntityInsertAdapter<MessageData>

  /**
   * Holds the delete-by-id statement; only the entity's id is bound, so every other field of the
   * passed message is ignored.
   */
  private val __deleteAdapterOfMessageData: EntityDeleteOrUpdateAdapter<MessageData>

  /**
   * Both adapters are created here, after __db is set, so they exist before any DAO method can
   * run.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfMessageData = object : EntityInsertAdapter<MessageData>() {
      // Placeholders follow the column list, so bind index 1 is id and 15 is response_id.
      // nullif(?, 0) stores a bound id of 0 as NULL, so a message built with id 0 gets no explicit
      // id, while an id such as 7 is written as 7. OR REPLACE makes a row that conflicts on a
      // constraint be replaced instead of failing the insert.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `messages` (`id`,`user`,`config_id`,`content`,`hint`,`title`,`action`,`show_notification`,`show_in_app_message`,`event_name`,`status`,`suggestions`,`acted`,`force_open`,`response_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MessageData) {
        // The id is bound as given; the conversion of 0 to NULL happens inside the SQL through
        // nullif, not here.
        statement.bindLong(1, entity.id)
        // User is not nullable, so its converted text is always bound and never NULL.
        statement.bindText(2, __userConverter.fromType(entity.user))
        // A nullable config_id is bound as NULL when absent, otherwise widened from Int to Long;
        // for example 42 binds as 42L.
        val _tmpConfig_id: Int? = entity.config_id
        if (_tmpConfig_id == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpConfig_id.toLong())
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpContent)
        }
        val _tmpHint: String? = entity.hint
        if (_tmpHint == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpHint)
        }
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTitle)
        }
        val _tmpAction: String? = entity.action
        if (_tmpAction == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAction)
        }
        // Booleans are stored as integers, true as 1 and false as 0; the readers treat any nonzero
        // value as true.
        val _tmp: Int = if (entity.show_notification) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.show_in_app_message) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmpEvent_name: String? = entity.event_name
        if (_tmpEvent_name == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpEvent_name)
        }
        // Status is not nullable, so its converted text is always bound.
        statement.bindText(11, __messageStatusConverter.fromStatus(entity.status))
        // The suggestions list is turned into text by SuggestionsConverter; whenever that returns
        // null the column is set to NULL instead of text.
        val _tmp_2: String? = SuggestionsConverter.fromSuggestionsList(entity.suggestions)
        if (_tmp_2 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp_2)
        }
        val _tmp_3: Int = if (entity.acted) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.force_open) 1 else 0
        statement.bindLong(14, _tmp_4.toLong())
        // response_id follows the same rule as the other nullable text fields: null binds NULL,
        // otherwise the text.
        val _tmpResponse_id: String? = entity.response_id
        if (_tmpResponse_id == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpResponse_id)
        }
      }
    }
    this.__deleteAdapterOfMessageData = object : EntityDeleteOrUpdateAdapter<MessageData>() {
      // Matches on id alone, so a message whose id has no row deletes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `messages` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MessageData) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Not read-only and inside a transaction, as the false and true arguments state. Returns the row
   * id reported by insertAndReturnId, which for a message with id 0 is the key the database chose,
   * since nullif stored NULL there.
   */
  public override suspend fun insert(message: MessageData): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfMessageData.insertAndReturnId(_connection, message)
    _result
  }

  /**
   * Same write transaction as insert; the adapter's handle result is discarded, so callers cannot
   * tell whether a row was removed.
   */
  public override suspend fun delete(message: MessageData): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfMessageData.handle(_connection, message)
  }

  /**
   * Deletes by id without needing a full MessageData; a missing id removes nothing.
   */
  public override suspend fun deleteById(messageId: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, messageId)
      // One step runs the DELETE; the finally block closes the statement even when binding or
      // stepping throws.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of messages in one write transaction; any active LiveData from this class
   * reruns its query and then yields an empty list or null.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM messages"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only the status column of one row; an unknown id updates nothing and raises no error.
   */
  public override suspend fun updateMessageStatus(messageId: Long, newStatus: MessageStatus):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Status goes through the same converter as the insert path, so the stored text matches what
      // the readers expect.
      _stmt.bindText(_argIndex, __messageStatusConverter.fromStatus(newStatus))
      _argIndex = 2
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every message ordered by ascending id. createLiveData watches the messages table, with
   * false meaning no transaction, and reruns this block on each invalidation, so observers receive
   * a freshly built list after every write through this DAO.
   */
  public override fun getAllMessagesLive(): LiveData<List<MessageData>> {
    val _sql: String = "SELECT * FROM messages ORDER BY id ASC"
    return __db.invalidationTracker.createLiveData(arrayOf("messages"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once per run, not assumed from SELECT * order; a missing
        // column makes getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "config_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt,
            "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfForceOpen: Int = getColumnIndexOrThrow(_stmt, "force_open")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        // With no rows the loop never runs and an empty list is returned, never null.
        val _result: MutableList<MessageData> = mutableListOf()
        while (_stmt.step()) {
          val _item: MessageData
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUser: User
          val _tmp: String
          // The user column is read with no NULL check, so the converter always receives text from
          // getText.
          _tmp = _stmt.getText(_columnIndexOfUser)
          _tmpUser = __userConverter.toType(_tmp)
          val _tmpConfig_id: Int?
          if (_stmt.isNull(_columnIndexOfConfigId)) {
            _tmpConfig_id = null
          } else {
            // The stored Long is narrowed with toInt, which keeps only the low 32 bits of a value
            // beyond Int range.
            _tmpConfig_id = _stmt.getLong(_columnIndexOfConfigId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          // Any nonzero integer reads back as true, so a stored 2 becomes true just like 1.
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          // Status text is handed to the converter with no NULL check, like user.
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          // SuggestionsConverter receives null when the column is NULL and decides itself what
          // list, if any, that becomes.
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpForce_open: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForceOpen).toInt()
          _tmpForce_open = _tmp_6 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          // Arguments follow the MessageData constructor order positionally, so reordering entity
          // fields requires updating this call and its three copies below.
          _item =
              MessageData(_tmpId,_tmpUser,_tmpConfig_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpForce_open,_tmpResponse_id)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement whether the row loop completes or a converter
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most one row with this id, read-only and outside a transaction, as the true and false
   * arguments state; returns null when no row has that id.
   */
  public override suspend fun getMessageById(messageId: Long): MessageData? {
    val _sql: String = "SELECT * FROM messages WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound before the first step, which is what executes the query.
        _stmt.bindLong(_argIndex, messageId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "config_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfForceOpen: Int = getColumnIndexOrThrow(_stmt, "force_open")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUser: User
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfUser)
          _tmpUser = __userConverter.toType(_tmp)
          val _tmpConfig_id: Int?
          if (_stmt.isNull(_columnIndexOfConfigId)) {
            _tmpConfig_id = null
          } else {
            _tmpConfig_id = _stmt.getLong(_columnIndexOfConfigId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpForce_open: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForceOpen).toInt()
          _tmpForce_open = _tmp_6 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          _result =
              MessageData(_tmpId,_tmpUser,_tmpConfig_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpForce_open,_tmpResponse_id)
        } else {
          // Reached when the id has no row; the column lookups above still ran and could have
          // thrown on a missing column.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMessageByConfigIdAndEvent(configId: Int, eventName: String):
      MessageData? {
    // Both filters use SQL equality, so rows whose config_id or event_name is NULL never match.
    // LIMIT 1 with no ORDER BY yields a single row when several match.
    val _sql: String = "SELECT * FROM messages WHERE config_id = ? AND event_name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // configId is widened to Long for binding; the event name is bound as text at index 2.
        _stmt.bindLong(_argIndex, configId.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, eventName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "config_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfForceOpen: Int = getColumnIndexOrThrow(_stmt, "force_open")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUser: User
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfUser)
          // Decoding mirrors getMessageById exactly; only the query and its two bound values
          // differ.
          _tmpUser = __userConverter.toType(_tmp)
          val _tmpConfig_id: Int?
          if (_stmt.isNull(_columnIndexOfConfigId)) {
            _tmpConfig_id = null
          } else {
            _tmpConfig_id = _stmt.getLong(_columnIndexOfConfigId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          // Same suggestions handling as the other readers: a NULL column reaches the converter as
          // null.
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpForce_open: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForceOpen).toInt()
          _tmpForce_open = _tmp_6 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          _result =
              MessageData(_tmpId,_tmpUser,_tmpConfig_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpForce_open,_tmpResponse_id)
        } else {
          // No row matches both values, so the caller receives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LiveData form of getMessageByConfigIdAndEvent: the same query reruns whenever messages is
   * invalidated, so observers can see the value change from null to a message and back as rows are
   * written or deleted.
   */
  public override fun getMessageByConfigIdAndEventLive(configId: Int, event: String):
      LiveData<MessageData?> {
    val _sql: String = "SELECT * FROM messages WHERE config_id = ? AND event_name = ? LIMIT 1"
    // Tracks only the messages table; the false argument means the query runs outside a
    // transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("messages"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, configId.toLong())
        _argIndex = 2
        // The parameter here is named event, but it is bound to event_name just as eventName is in
        // the suspending form.
        _stmt.bindText(_argIndex, event)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "config_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt,
            "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfForceOpen: Int = getColumnIndexOrThrow(_stmt, "force_open")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUser: User
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfUser)
          _tmpUser = __userConverter.toType(_tmp)
          val _tmpConfig_id: Int?
          if (_stmt.isNull(_columnIndexOfConfigId)) {
            _tmpConfig_id = null
          } else {
            _tmpConfig_id = _stmt.getLong(_columnIndexOfConfigId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpForce_open: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForceOpen).toInt()
          _tmpForce_open = _tmp_6 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          _result =
              MessageData(_tmpId,_tmpUser,_tmpConfig_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpForce_open,_tmpResponse_id)
        } else {
          // Emits null while no row matches, rather than leaving the LiveData without a value.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets acted on one row inside a write transaction; an unknown id changes nothing.
   */
  public override suspend fun updateActedStatus(messageId: Long, acted: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET acted = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // true binds 1 and false binds 0, matching the encoding the readers decode.
      val _tmp: Int = if (acted) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike the suspending updates, this runs through performBlocking and returns only after the
   * UPDATE finishes, blocking the calling thread in the meantime.
   */
  public override fun updateShowInAppMessage(messageId: Long, showInAppMessage: Boolean): Unit {
    val _sql: String = "UPDATE messages SET show_in_app_message = ? WHERE id = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Same boolean encoding as the insert path: 1 for true, 0 for false.
        val _tmp: Int = if (showInAppMessage) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, messageId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking update of force_open on one row, in a write transaction; an unknown id updates
   * nothing.
   */
  public override fun updateForceOpen(messageId: Long, forceOpen: Boolean): Unit {
    val _sql: String = "UPDATE messages SET force_open = ? WHERE id = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // true binds 1 and false binds 0, so a later read through any reader yields the same
        // Boolean.
        val _tmp: Int = if (forceOpen) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, messageId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no converter classes that must be provided from outside, since this class creates its
   * two converter instances itself and calls SuggestionsConverter without an instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
