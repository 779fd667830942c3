package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.model.Asset
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Holds only the wire and config types and the companion's functions.
 */
class Assistant {

    /** Shortcuts offered in the chat sheet, by context key ("home", "question", "rationale"). */
    @Serializable
    class Config(val shortcuts: Map<String, List<Shortcut>> = emptyMap())

    @Serializable
    class Shortcut(val name: String? = null, val prompt: String? = null, val instructions: String? = null) {
        /**
         * A shortcut needs both a name and a prompt; instructions may be absent or blank.
         */
        fun isValid() = !name.isNullOrBlank() && !prompt.isNullOrBlank()
    }

    @Serializable
    class AiData(val response_id: String? = null, val structured_response: StructuredResponse? = null)

    @Serializable
    class StructuredResponse(
        val content: String? = null,
        val hint: String? = null,
        val title: String? = null,
        val suggestions: List<String>? = null
    ) {
        /**
         * Only content is required; title, hint and suggestions may be null.
         */
        fun isValid() = !content.isNullOrBlank()
    }

    // previous_response_id has no default so it is always sent, as null when there is none.
    @Serializable
    private class Request(val input: List<InputItem>, val previous_response_id: String?)

    companion object {
        private const val CONFIG_FILE = "assistant_config.json"
        private const val URL_KEY = "assistant_service_url"

        /**
         * ignoreUnknownKeys lets the service reply and the config file carry extra fields without
         * breaking decoding.
         */
        private val json = Json { ignoreUnknownKeys = true; isLenient = true }

        /**
         * Written by loadConfig and read from any thread.
         */
        @Volatile
        private var config: Config? = null

        /** The config read by [loadConfig] at start, or null when none could be read. */
        @JvmStatic
        fun getConfig(): Config? = config

        @JvmStatic
        fun loadConfig(context: Context): Config? {
            // Any failure, such as a missing asset or bad JSON, replaces an earlier config with
            // null.
            config = try {
                context.assets.open(CONFIG_FILE).bufferedReader().use { json.decodeFromString<Config>(it.readText()) }
            } catch (e: Exception) {
                Debug.v("Assistant config not loaded: %s", e)
                null
            }
            return config
        }

        /** The service URL: the "settings" preference when set, else the shipped string resource. */
        fun serviceUrl(context: Context): String =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(URL_KEY, null)
                ?: context.getString(R.string.assistant_service_url)

        /**
         * Asks the service on IO. Sent in order: the instructions ("system"), the context asset's
         * text ("user") and the question ("user", always last). Null when the service cannot be
         * reached, answers non-2xx or sends a reply that does not decode.
         */
        suspend fun askQuestionTask(
            context: Context,
            asset: Asset?,
            question: String,
            additionalInstructions: String?,
            previousResponseId: String?
        ): AiData? = withContext(Dispatchers.IO) {
            // Blank instructions and blank asset text are left out, but the question is always
            // sent. Example: no instructions, asset text "x" and question "q" give two "user"
            // items, "x" then "q".
            val input = listOfNotNull(
                additionalInstructions?.takeIf { it.isNotBlank() }?.let { InputItem("system", it) },
                asset?.text?.takeIf { it.isNotBlank() }?.let { InputItem("user", it) },
                InputItem("user", question)
            )
            try {
                // A malformed URL throws here and is caught below, so the call returns null.
                val connection = URL(serviceUrl(context)).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    // Milliseconds: 15 s to connect and 60 s to read. A timeout throws, and the
                    // call returns null.
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 60_000
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use {
                        // toByteArray encodes as UTF-8, matching the charset in Content-Type.
                        it.write(json.encodeToString(Request.serializer(), Request(input, previousResponseId)).toByteArray())
                    }
                    val code = connection.responseCode
                    // The body of a non-2xx answer is never read.
                    if (code !in 200..299) {
                        Debug.v("Assistant service answered %d", code)
                        null
                    } else {
                        json.decodeFromString<AiData>(connection.inputStream.bufferedReader().use { it.readText() })
                    }
                } finally {
                    // Runs on every path, including a reply that fails to decode.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Debug.v("Assistant request failed: %s", e)
                null
            }
        }

        /** Runs the question off the main thread; the callback comes on the main thread. */
        fun askQuestion(context: Context, asset: Asset?, prompt: String, instructions: String?, callback: (AiData?) -> Unit) {
            CoroutineScope(Dispatchers.IO).launch { runAskQuestion(context, asset, prompt, instructions, callback) }
        }
    }
}
