/*
 * Maps one chat message, sent by the user or the assistant, to a row of the Room table "messages".
 * Room assigns the id on insert, and the listed converters store the sender, suggestions and
 * status as column values.
 */
package com.qualadex.android.assistant

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(
    tableName = "messages",
)
/**
 * Declared on the class, these converters apply to every field of the entity.
 */
@TypeConverters(UserConverter::class, SuggestionsConverter::class, MessageStatusConverter::class)
data class MessageData(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val user: User,
    val config_id: Int? = null,
    val content: String? = null,
    val hint: String? = null,
    val title: String? = null,
    val action: String? = null,
    val show_notification: Boolean = false,
    val show_in_app_message: Boolean = false,
    val event_name: String? = null,
    @ColumnInfo(
        name = "status",
        defaultValue = "'VIEWED'"
    )
    var status: MessageStatus = MessageStatus.NONE,
    @ColumnInfo(defaultValue = "NULL")
    val suggestions: List<String>? = null,
    @ColumnInfo(defaultValue = "0")
    var acted: Boolean = false,
    var force_open: Boolean = false,
    var response_id: String? = null,
) {
    enum class User(val value: String) {
        USER("User"),
        ASSISTANT("Assistant");

        /**
         * Returns the label, so string templates yield "User" or "Assistant" rather than the
         * constant name.
         */
        override fun toString(): String {
            return value
        }
    }
}
