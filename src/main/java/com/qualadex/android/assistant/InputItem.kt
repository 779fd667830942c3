/*
 * Holds one role and its content text, serializable with kotlinx.serialization.
 */
package com.qualadex.android.assistant

import kotlinx.serialization.Serializable

@Serializable
data class InputItem(
    val role: String,
    val content: String
)
