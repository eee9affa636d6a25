package DordeNor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MaintenanceTask: runs the maintenance routine.
 * MaintenanceTimer: daemon timer that runs the maintenance task periodically.
*/
class MaintenanceTimer extends Timer {
    private MaintenanceTask task = new MaintenanceTask();
    class MaintenanceTask extends TimerTask {
        @Override
        public void run() {
            Maintenance.perform();
        }
    }

    public MaintenanceTimer() {
        // The timer runs on a daemon thread, so a running timer does not keep the JVM alive.
        super(true);
    }

    public void startPeriodic(long delay, long period) {
        // The same task instance is reused, so a second call, or a call after stop, throws
        // IllegalStateException.
        schedule(task, delay, period);
    }

    public void stop() {
        task.cancel();
        this.cancel();
    }
}
