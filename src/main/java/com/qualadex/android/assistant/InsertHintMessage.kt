package com.qualadex.android.assistant

import android.content.Context

suspend fun insertHintMessage(
    message: String,
    hint: String,
    context: Context
) {
    // Stored as an assistant message, the message as its content and the hint as its hint.
    val messageData = MessageData(
        user = MessageData.User.ASSISTANT,
        content = message,
        hint = hint
    )
    val db = AppDatabase.getDatabase(context)
    db.messageDao().insert(messageData)
}
