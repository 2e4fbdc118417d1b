/*
 * Repeats a task on a Handler while running, waiting one interval before each run, the first
 * included.
 */
package com.qualera.gen;

import android.os.Handler;

public class RepeatingTask {
    int intervalMillis = 1000;
    boolean running = false;
    Handler handler;
    Runnable tick = null;

    /**
     * The Handler binds to the constructing thread's Looper, so construct it on such a thread; the
     * task runs there too.
     */
    public RepeatingTask(final Runnable task, int intervalMillis){
        this.intervalMillis = intervalMillis;
        handler = new Handler();
        tick = new Runnable() {
            @Override
            public void run() {
                if(!running) return;
                task.run();
                if (running) handler.postDelayed(tick,RepeatingTask.this.intervalMillis);
            }
        };
    }

    /**
     * Removing the pending tick first keeps repeated start calls from scheduling two chains; a
     * zero or negative interval schedules nothing.
     */
    private void reschedule(){
        handler.removeCallbacks(tick);
        if(running && intervalMillis > 0)
        {
            handler.postDelayed(tick, intervalMillis);
        }
    }
    public void start(){ setRunning(true); }
    public void setRunning(boolean state){
        running = state;
        reschedule();
    }
    public void stop(){ setRunning(false); }
}
