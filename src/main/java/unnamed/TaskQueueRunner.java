/*
 * Runs queued tasks one after another, each on a new thread, from a single polling runner thread.
 * enqueue adds the task and starts the runner when none is active. run starts the next task once
 * the current one has finished and sleeps 500 ms between checks while a task is alive. It exits
 * when the last task is done and the queue is empty.
 */
package unnamed;

import android.util.Log;

import java.util.LinkedList;

public class TaskQueueRunner implements Runnable {

    private boolean running;
    private Thread runnerThread;
    private Thread taskThread;
    private LinkedList<NamedRunnable> queue;
    private final String threadName = "BackupYourMobile-" + "ThreadRun";

    public TaskQueueRunner() {
        queue = new LinkedList<NamedRunnable>();
    }

    /**
     * taskThread stays set after the first task, so later rounds go through the isAlive branches
     * rather than the null branch.
     */
    public void run() {
        while (running) {
            if (taskThread == null) {
                if (queue.size() > 0) {
                    synchronized (this) {
                        NamedRunnable run = queue.getFirst();
                        queue.remove(run);
                        taskThread = new Thread(run.getTask());
                        taskThread.start();
                    }
                }
            } else if (!taskThread.isAlive() && queue.size() == 0) {
                // Clearing running lets the next enqueue start a fresh runner thread. Checked again
                // under the lock, so a task enqueued meanwhile is not left without a runner.
                synchronized (this) {
                    running = queue.size() > 0;
                    if (!running) {
                        return;
                    }
                }
            } else if (!taskThread.isAlive()) {
                synchronized (this) {
                    NamedRunnable run = queue.getFirst();
                    queue.remove(run);
                    taskThread = new Thread(run.getTask());
                    taskThread.start();
                }
            }
            if (taskThread.isAlive()) {
                try {
                    runnerThread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(threadName, e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }
            }
        }

    }

    public synchronized void enqueue(Runnable task, String name) {

        NamedRunnable newTask = new NamedRunnable(task, name);
        // A task equal to one already waiting, as NamedRunnable.equals decides, is ignored. The
        // running task has left the queue, so it can be queued again.
        if (!queue.contains(newTask)) {
            queue.add(newTask);
            if (!running) {
                running = true;
                runnerThread = new Thread(this);
                runnerThread.start();
            }
        }
    }

}
