/*
 * Repeats a task on a handler's thread. start posts a runnable that runs the task and then
 * schedules itself again after periodMs, so the chain goes on for as long as the handler's looper
 * runs.
 */
package sg.bigo.opensdk.libreport.biz;

import android.os.Handler;

/** Runs a task on a handler at once and then every period. */
public class Timer {
    private final int periodMs;
    private final Runnable task;
    private final Handler handler;

    public Timer(int periodMs, Runnable task, Handler handler) {
        this.periodMs = periodMs;
        this.task = task;
        this.handler = handler;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
                // Posting this, the anonymous runnable itself, keeps the chain going; a task that
                // throws never reaches this line, and each extra start call begins one more chain.
                handler.postDelayed(this, periodMs);
            }
        });
    }
}
