/*
 * Gives Room everything it needs to run AppDatabase: the SQL that creates and drops the messages
 * table, a schema check against the live table on open, an invalidation tracker over messages, and
 * one MessageDao_Impl built on first use. Room calls createOpenDelegate and
 * createInvalidationTracker, then runs the delegate's hooks on a real connection. The CREATE TABLE
 * text, the column list in onValidateSchema and the version number describe one schema, so
 * changing one means changing the others to match.
 */
package com.qualadex.android.assistant

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Written by hand in the shape Room's KSP generates for AppDatabase. The CREATE TABLE below and
 * the columns checked in onValidateSchema must both match MessageData and MessageDao_Impl.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first messageDao() call and reused after that; Kotlin's default lazy is
   * synchronized, so threads racing on that first call still share one DAO.
   */
  private val _messageDao: Lazy<MessageDao> = lazy {
    MessageDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 1 here must equal the version in the @Database annotation on AppDatabase.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "5d1c3a0f8e2b4c7a9f6e1d2c3b4a5f60", "8aa69706c6541b3123155fb50d377d3c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The DEFAULT clauses ('VIEWED', NULL, 0) must read exactly as the default strings given
        // at the matching columns in onValidateSchema. Boolean fields are stored as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` TEXT NOT NULL, `config_id` INTEGER, `content` TEXT, `hint` TEXT, `title` TEXT, `action` TEXT, `show_notification` INTEGER NOT NULL, `show_in_app_message` INTEGER NOT NULL, `event_name` TEXT, `status` TEXT NOT NULL DEFAULT 'VIEWED', `suggestions` TEXT DEFAULT NULL, `acted` INTEGER NOT NULL DEFAULT 0, `force_open` INTEGER NOT NULL, `response_id` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The hash stored in row 42 must equal the first string passed to the delegate above,
        // because Room compares the two when it opens an existing file.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d1c3a0f8e2b4c7a9f6e1d2c3b4a5f60')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the messages table is dropped here; room_master_table is left alone.
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Registers the tracker set up in createInvalidationTracker on this connection. Observed
        // queries such as the LiveData list depend on it to learn that messages changed.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected table from the entity's columns, reads the real one with read, and
      // compares them. A mismatch returns false with both descriptions, which Room turns into an
      // error on open.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the primary key position: 1 for id, 0 for every column that is
        // not in the key.
        _columnsMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("user", TableInfo.Column("user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("config_id", TableInfo.Column("config_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("hint", TableInfo.Column("hint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("show_notification", TableInfo.Column("show_notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("show_in_app_message", TableInfo.Column("show_in_app_message", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("event_name", TableInfo.Column("event_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("status", TableInfo.Column("status", "TEXT", true, 0, "'VIEWED'", TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("suggestions", TableInfo.Column("suggestions", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("acted", TableInfo.Column("acted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("force_open", TableInfo.Column("force_open", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("response_id", TableInfo.Column("response_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are expected, so one added to the table must also be added to
        // these sets.
        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages,
            _foreignKeysMessages, _indicesMessages)
        val _existingMessages: TableInfo = read(connection, "messages")
        if (!_infoMessages.equals(_existingMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |messages(com.qualadex.android.assistant.MessageData).
              | Expected:
              |""".trimMargin() + _infoMessages + """
              |
              | Found:
              |""".trimMargin() + _existingMessages)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow tables or views; messages is the only table whose changes get reported.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "messages")
  }

  public override fun clearAllTables() {
    // false tells performClear that no foreign keys need handling before the messages rows are
    // deleted.
    super.performClear(false, "messages")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the DAO interface, with the list MessageDao_Impl reports for itself.
    _typeConvertersMap.put(MessageDao::class, MessageDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Empty, because no auto-migrations are declared; createAutoMigrations below likewise returns
    // none.
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun messageDao(): MessageDao = _messageDao.value
}
