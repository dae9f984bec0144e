/*
 * Keeps the alarm rows and the system alarm schedule in step. Each write goes to the DAO first and
 * then schedules or cancels the same alarm, except deletion, which cancels before it removes the
 * row. Reads pass straight through. A write made through the DAO directly would skip the
 * scheduler.
 */
package alarm

import kotlinx.coroutines.flow.Flow

/**
 * Stores alarms through the DAO and keeps AlarmManager in step: an enabled alarm is scheduled,
 * a disabled or deleted one is cancelled.
 */
class AlarmRepository(private val alarmDao: AlarmDao, private val scheduler: AlarmScheduler) {

    /** All alarms in time-of-day order, updated on every change. */
    fun getAlarms(): Flow<List<Alarm>> = alarmDao.observeAll()

    suspend fun getAlarmById(id: Long): Alarm? = alarmDao.getAlarmById(id)

    /** Inserts the alarm and schedules it under its new id, which is returned. */
    suspend fun saveAlarm(alarm: Alarm): Long {
        // insert returns the new key, but the alarm passed in still holds its old id, so the alarm
        // is scheduled as a copy that carries the new one.
        val id = alarmDao.insert(alarm)
        // copy(id = id): mask 0x3FE keeps every other field.
        scheduler.schedule(Alarm.copyDefault(alarm, id, 0, 0, null, null, null, false, 0, null, 0L, 0x3FE, null))
        return id
    }

    /** Rewrites the alarm, then schedules it again at its new time, or cancels it when disabled. */
    suspend fun updateAlarm(alarm: Alarm) {
        alarmDao.update(alarm)
        if (alarm.isEnabled) scheduler.schedule(alarm) else scheduler.cancel(alarm)
    }

    /** Flips isEnabled; schedules the alarm when it becomes enabled, cancels it when not. */
    suspend fun toggleAlarm(alarm: Alarm) {
        val enabled = !alarm.isEnabled
        alarmDao.setEnabled(alarm.id, enabled)
        if (enabled) scheduler.schedule(alarm) else scheduler.cancel(alarm)
    }

    suspend fun deleteAlarm(alarm: Alarm) {
        scheduler.cancel(alarm)
        alarmDao.delete(alarm)
    }
}
