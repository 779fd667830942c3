package com.qualadex.android.assistant

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's Room database of assistant messages. Its implementation is AppDatabase_Impl, which
 * Room's builder loads by name.
 */
@Database(entities = [MessageData::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        private var instanceContext: Context? = null

        /**
         * One shared instance per application; a new application context (as each Robolectric
         * test has) gets a new instance.
         */
        fun getDatabase(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            // Reused only when it was built for this exact application context; otherwise a new
            // database is built and stored in its place.
            instance?.takeIf { instanceContext === app }
                ?: Room.databaseBuilder(app, AppDatabase::class.java, "messages_database").build()
                    .also { instance = it; instanceContext = app }
        }
    }
}
