/*
 * Runs work off the UI thread in the manner of Android's AsyncTask. execute posts onPreExecute to
 * the activity's UI thread and runs doInBackground on a new single-thread executor. It then posts
 * onPostExecute with the result back to the UI thread. taskStatus moves from PENDING to RUNNING to
 * FINISHED, and an instance can be executed only once.
 */
package com.pribevan.mars.core.common.utils;

import com.pribevan.mars.core.MarsMain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorAsyncTask<Params, Progress, Result> {
    Status taskStatus = Status.PENDING;

    public enum Status
    {
        PENDING,
        RUNNING,
        FINISHED;
    }

    public ExecutorAsyncTask() {
    }

    protected void onPreExecute() {

    }

    protected void onPostExecute(Result result) {
    }

    protected abstract Result doInBackground(Params... params);

    public final Status getStatus() {
        return taskStatus;
    }

    public void execute(Params... params) {
        // A second call throws whether the first run is still RUNNING or already FINISHED.
        if (taskStatus != Status.PENDING) {
            switch (taskStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        taskStatus = Status.PENDING;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskStatus = Status.RUNNING;
                onPreExecute();
            }
        });
        // Each call gets its own executor, and shutdown below lets the queued job finish before
        // the thread is released.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = doInBackground(params);
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        taskStatus = Status.FINISHED;
                    }
                });
            }
        });
        executor.shutdown();
    }
}
