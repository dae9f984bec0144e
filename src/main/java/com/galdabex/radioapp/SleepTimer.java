/*
 * Runs a minute-based countdown for sleep, keeping remaining seconds and the running flag in a
 * single TimeBeat that is changed in place and handed to the listener on every tick, on finish and
 * on stop. When the countdown ends it first calls the pause callback, if one is set, then marks
 * the state as finished. Listeners all receive the same object, so they see later changes to it.
 */
package com.galdabex.radioapp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.os.CountDownTimer;

public final class SleepTimer {
    // This is a class that handles the sleep timer.
    private CountDownTimer timer;
    private Function0<Unit> pauseController;

    public TimeBeat getState() {
        return state;
    }

    private TimeBeat state;

    public SleepTimer(){
        state = new TimeBeat(0,false);
    }

    public void setPauseController(Function0<Unit> pauseController) {
        this.pauseController = pauseController;
    }

    private TimeBeatListener listener;



    private void notifyListener(){
        if(listener!=null){
            listener.onTimeBeat(state);
        }
    }

    public void setListener(TimeBeatListener listener){
        this.listener = listener;
    }

    public void clearListener(){
        listener = null;
    }


    public void start(int minutes){
        // A timer still running is cancelled, so only the new one counts down and finishes.
        if(timer!=null){
            timer.cancel();
        }
        state.setTimerRunning(true);
        state.setSecondsRemaining(minutes*60);
        timer = new CountDownTimer(minutes*60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down one second per tick instead of reading millisUntilFinished.
                state.setSecondsRemaining(state.getSecondsRemaining() - 1);
                notifyListener();
            }

            @Override
            public void onFinish() {
                if (pauseController != null) {
                    pauseController.invoke();
                }
                // Ends exactly at zero, whatever value the ticks left behind.
                state.setSecondsRemaining(0);
                state.setTimerRunning(false);
                notifyListener();
            }
        }.start();
    }

    /**
     * Also runs before start; the seconds remaining are left unchanged.
     */
    public void stop(){
        if(timer!=null){
            timer.cancel();
        }
        state.setTimerRunning(false);
        notifyListener();
    }
}
