package com.qualadex.android.assistant

import android.content.Context

suspend fun insertHintMessage(
    message: String,
    hint: String,
    context: Context
) {
    // Stored as an assistant message, with the hint carried in the extra response field.
    val messageData = MessageData(
        user = MessageData.User.ASSISTANT,
        message = message,
        extraResponse = hint
    )
    val db = AppDatabase.getDatabase(context)
    db.messageDao().insert(messageData)
}
