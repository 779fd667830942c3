package com.qualadex.android.assistant

/**
 * Where a message stands in the backdrop: NONE when new, POSTED once its event was handled,
 * VIEWED once the user has seen it.
 */
enum class MessageStatus {
    /**
     * Stored by name, so renaming a constant breaks reading existing rows.
     */
    NONE,
    POSTED,
    VIEWED
}
