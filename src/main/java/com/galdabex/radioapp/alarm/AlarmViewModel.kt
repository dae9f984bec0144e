/*
 * Holds alarm state for the UI. It exposes the full alarm list and one selected alarm as
 * `StateFlow`s, and sends every write to `AlarmRepository` in `viewModelScope`, so unfinished
 * writes are cancelled when the ViewModel is cleared.
 */
package com.galdabex.radioapp.alarm

import alarm.Alarm
import alarm.AlarmRepository
import alarm.AndroidAlarmScheduler
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AlarmViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AlarmDatabase.getInstance(application)
    private val scheduler = AndroidAlarmScheduler(application)
    private val repository = AlarmRepository(database.alarmDao(), scheduler)

    /**
     * `Eagerly` starts collecting as soon as the ViewModel is created. Until the repository first
     * emits, collectors see `emptyList`, so an empty value can also mean the list is not loaded
     * yet.
     */
    val alarms = repository.getAlarms()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _currentAlarm = MutableStateFlow<Alarm?>(null)
    val currentAlarm: StateFlow<Alarm?> = _currentAlarm

    /**
     * The result arrives asynchronously. A `setCurrentAlarm` call made while a load is still
     * pending is overwritten when that load completes.
     */
    fun loadAlarm(id: Long) {
        viewModelScope.launch {
            _currentAlarm.value = repository.getAlarmById(id)
        }
    }

    fun setCurrentAlarm(alarm: Alarm?) {
        _currentAlarm.value = alarm
    }

    fun saveAlarm(alarm: Alarm) {
        viewModelScope.launch {
            repository.saveAlarm(alarm)
        }
    }

    fun toggleAlarm(alarm: Alarm) {
        viewModelScope.launch {
            repository.toggleAlarm(alarm)
        }
    }

    fun deleteAlarm(alarm: Alarm) {
        viewModelScope.launch {
            repository.deleteAlarm(alarm)
        }
    }

    fun updateAlarm(alarm: Alarm) {
        viewModelScope.launch {
            repository.updateAlarm(alarm)
        }
    }
}
