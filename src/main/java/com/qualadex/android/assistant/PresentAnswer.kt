package com.qualadex.android.assistant

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.qualadex.android.R

const val ASSISTANT_CHANNEL_ID = "assistant"

/**
 * Shows a valid answer outside the chat list as a notification titled with its title. A null or
 * invalid answer presents nothing.
 */
fun presentAnswer(context: Context, aiData: Assistant.AiData?) {
    // A null title leaves the notification without one; content is never blank past this line.
    val answer = aiData?.structured_response?.takeIf { it.isValid() } ?: return
    val manager = NotificationManagerCompat.from(context)
    // The compat channel call does nothing below API 26.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(ASSISTANT_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.assistant_channel_name)).build()
    )
    // Auto cancel removes the notification when it is tapped.
    val notification = NotificationCompat.Builder(context, ASSISTANT_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(answer.title)
        .setContentText(answer.content)
        .setStyle(NotificationCompat.BigTextStyle().bigText(answer.content))
        .setAutoCancel(true)
        .build()
    // One notification per answer, keyed by its response id.
    manager.notify((aiData.response_id ?: answer.content).hashCode(), notification)
}
