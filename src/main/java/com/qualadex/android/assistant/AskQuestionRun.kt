/*
 * Asks the assistant a question about an optional asset and passes the possibly null result to a
 * callback on the main thread. It then presents that answer in an IO coroutine.
 */
package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.model.Asset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.runAskQuestion(
    context: Context,
    asset: Asset?,
    question: String,
    additionalInstructions: String?,
    callback: (aiData: Assistant.AiData?) -> Unit
) {
    val aiData = Assistant.askQuestionTask(
        context,
        asset,
        question,
        additionalInstructions,
        null
    )
    // The callback returns before presentation is launched.
    withContext(Dispatchers.Main) {
        callback(aiData)
    }
    // This is a child of the receiver scope, so this function returns without waiting for
    // presentAnswer.
    launch(Dispatchers.IO) {
        presentAnswer(context, aiData)
    }
}
