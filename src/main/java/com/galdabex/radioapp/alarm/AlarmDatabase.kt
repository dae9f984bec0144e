/*
 * Keeps the Room database of alarms, with one lazily built instance per process that every caller
 * shares through getInstance.
 */
package com.galdabex.radioapp.alarm

import alarm.Alarm
import alarm.AlarmDao
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The alarms database: one table, `alarms`, read and written by alarm.AlarmDaoImpl.
 * AlarmDatabase_Impl is the part Room's annotation processor generates for it.
 */
@Database(entities = [Alarm::class], version = 1, exportSchema = false)
abstract class AlarmDatabase : RoomDatabase() {

    abstract fun alarmDao(): AlarmDao

    companion object {
        /**
         * Volatile lets the unlocked first check see a finished instance; tests reset this field
         * by its name through reflection, so renaming it breaks them.
         */
        @Volatile
        private var instance: AlarmDatabase? = null

        /** The one instance of the process, built on first use. */
        fun getInstance(context: Context): AlarmDatabase =
            instance ?: synchronized(this) {
                // Checked again under the lock so racing callers build only one database; the
                // application context is kept rather than the caller's.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AlarmDatabase::class.java, "alarm_database"
                ).build().also { instance = it }
            }
    }
}
