/*
 * Runs a subclass's doInBackground work in the background with no parameters, progress or result;
 * callers start it through the no-argument execute.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * <code>TASK</code><br>
 * an abstract class to encapsulate asynchronous calls
 */
public abstract class Task extends AsyncTask<Void, Void, Void> {

  @SuppressLint("NewApi")
  public void execute() {
    // From Honeycomb on, naming the thread pool lets tasks run in parallel instead of one at a
    // time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    } else {
      execute(new Void[0]);
    }
  }

  @Override
  abstract protected Void doInBackground(Void... params);
}
