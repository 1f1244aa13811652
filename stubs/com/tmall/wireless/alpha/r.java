/*
 * Stand-in for the Alpha start-up framework's project (outside code, not served). The builder
 * collects tasks (d) and their order (e: run after the given task); start runs every task once,
 * each after the tasks it waits for, higher priority first among the ready ones. Main-thread tasks
 * run on the main looper (inline when start is called there), the others on a worker thread.
 */
package com.tmall.wireless.alpha;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class r {

    private final List<t> tasks;

    r(List<t> tasks) {
        this.tasks = tasks;
    }

    public void start(boolean ignored) {
        List<t> ordered = new ArrayList<>();
        Set<t> placed = new LinkedHashSet<>();
        List<t> pending = new ArrayList<>(tasks);
        pending.sort(Comparator.comparingInt((t task) -> -task.mPriority));
        while (!pending.isEmpty()) {
            t next = null;
            for (t task : pending) {
                if (placed.containsAll(task.predecessors)) {
                    next = task;
                    break;
                }
            }
            if (next == null) {
                throw new IllegalStateException("task cycle in " + pending);
            }
            pending.remove(next);
            placed.add(next);
            ordered.add(next);
        }
        final List<t> workerTasks = new ArrayList<>();
        for (t task : ordered) {
            if (!task.mIsRunOnMainThread) {
                workerTasks.add(task);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }
        }
        if (!workerTasks.isEmpty()) {
            new Thread(() -> {
                for (t task : workerTasks) {
                    task.run();
                }
            }, "alpha-project").start();
        }
    }

    public static class b_2 {
        private final List<t> tasks = new ArrayList<>();

        public a_2 d(t task) {
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
            return new a_2(task);
        }

        public r create() {
            return new r(new ArrayList<>(tasks));
        }
    }

    /** The task just added, to say which task it runs after. */
    public static class a_2 {
        private final t task;

        a_2(t task) {
            this.task = task;
        }

        public a_2 e(t before) {
            task.predecessors.add(before);
            return this;
        }
    }
}
