package com.qualadex.android.assistant

import androidx.room.TypeConverter
import com.qualadex.android.assistant.MessageData.User
import kotlinx.serialization.json.Json

/**
 * Stores the sender by its constant name (USER or ASSISTANT).
 */
class UserConverter {
    @TypeConverter
    fun fromType(user: User): String = user.name

    @TypeConverter
    fun toType(value: String): User = User.valueOf(value)
}

/**
 * Stores the status by its constant name, the same text as the column's 'VIEWED' default.
 */
class MessageStatusConverter {
    @TypeConverter
    fun fromStatus(status: MessageStatus): String = status.name

    @TypeConverter
    fun toStatus(value: String): MessageStatus = MessageStatus.valueOf(value)
}

/**
 * Stores the suggestions as a JSON array of strings; a null list stays SQL NULL.
 */
object SuggestionsConverter {
    @TypeConverter
    fun fromSuggestionsList(list: List<String>?): String? = list?.let { Json.encodeToString(it) }

    @TypeConverter
    fun toSuggestionsList(value: String?): List<String>? = value?.let { Json.decodeFromString<List<String>>(it) }
}
