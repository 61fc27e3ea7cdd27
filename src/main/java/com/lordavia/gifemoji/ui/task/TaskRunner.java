/*
 * Starts any AsyncTask through execute with no arguments.
 */
package com.lordavia.gifemoji.ui.task;

import android.os.AsyncTask;

public class TaskRunner {

    public static <P, G, R> void execute(AsyncTask<P, G, R> task) {
        task.execute();
    }
}
