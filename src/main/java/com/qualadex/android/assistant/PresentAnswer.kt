package com.qualadex.android.assistant

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.qualadex.android.Debug
import com.qualadex.android.R

const val ASSISTANT_CHANNEL_ID = "assistant"

/**
 * Shows a valid answer outside the chat list as a notification titled with its title. A null or
 * invalid answer, or notifications not permitted, presents nothing.
 */
fun presentAnswer(context: Context, aiData: Assistant.AiData?) {
    val answer = aiData?.structured_response?.takeIf { it.isValid() } ?: return
    if (Build.VERSION.SDK_INT >= 33 &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        Debug.v("Notification permission not granted")
        return
    }
    val manager = NotificationManagerCompat.from(context)
    // The compat channel call does nothing below API 26.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(ASSISTANT_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.assistant_channel_name)).build()
    )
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
