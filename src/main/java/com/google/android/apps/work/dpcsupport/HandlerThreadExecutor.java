/*
 * Runs each command on a newly started HandlerThread named after the command's class, so every
 * call gets its own thread and looper.
 */
package com.google.android.apps.work.dpcsupport;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

class HandlerThreadExecutor implements Executor {
  @Override
  public void execute(Runnable command) {
    if (command == null) {
      throw new NullPointerException("Runnable cannot be null");
    }

    HandlerThread handlerThread = new HandlerThread(command.getClass().getName());
    handlerThread.start();
    Handler handler = new Handler(handlerThread.getLooper());
    handler.post(command);
    // quitSafely still lets the command already posted above run, and then ends the looper and its
    // thread.
    handlerThread.quitSafely();
  }
}
