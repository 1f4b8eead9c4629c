/*
 * Runs one shared 30-second session countdown and notifies a Handler when it runs out.
 * executeTimer(handler) starts a countdown only if none is running. Each second a Timer tick
 * lowers timerSession and schedules the next tick, and at zero the chain stops and sends message 1
 * to the handler. stopTimer clears executeTimer so the chain ends at its next tick instead of
 * rescheduling, then sets the flag back after 3 seconds. All state is static, so every caller
 * shares one session.
 */
package com.landetro.transaction;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerClistef {
    /**
     * Counted in one-second ticks: starting at 30, ticks lower it to 0 and the tick after that
     * ends the session, about 31 seconds after the start.
     */
    private static final int durationSession = 30;
    private static int timerSession = durationSession;

    /**
     * True from a start until the chain ends; while it is set, executeTimer refuses to start a
     * second chain.
     */
    private static boolean executando;
    private static boolean executeTimer;
    private static Thread resetandoThread;
    private static boolean resetando;
    private static boolean stopTimer;

    private static Handler handler;

    private static final String TAG = "TRANSACTION";

    /**
     * Each tick schedules the next tick on a new Timer, whose thread ends once its one tick has
     * run. Clearing executeTimer ends the chain at the next tick and clears executando.
     */
    private static void startimerSession() {
        Timer timer = new Timer();
        if (executeTimer) {
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            Log.d(TAG, "Timer: " + timerSession);
                            if (timerSession > 0) {
                                timerSession--;
                                startimerSession();
                            } else {
                                Log.d(TAG, "Fim da sess\u00e3o");
                                executando = false;
                                Message m = new Message();
                                // The only message this class sends; the handler delivers it on
                                // its own looper thread, not on the Timer thread.
                                m.what = 1;
                                handler.sendMessage(m);
                            }
                        }
                    }, 1 * 1000);
        } else {
            timer.cancel();
            executando = false;
        }
    }

    /**
     * The handler is replaced even when false is returned, so a running session reports its end to
     * the newest handler.
     */
    public static boolean executeTimer(Handler handler) {
        TimerClistef.handler = handler;
        return executeTimer();
    }

    private static boolean executeTimer() {
        if (!executando) {
            timerSession = durationSession;
            Log.d(TAG, "Start timer session");
            executeTimer = true;
            executando = true;
            startimerSession();
            return true;
        } else {
            return false;
        }
    }

    private static void reset() {
        Log.d(TAG, "Reset timer session");

        if (!resetando) {
            resetandoThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    executeTimer = false;
                    resetando = true;

                    while (true) {
                        if (executeTimer()) {
                            break;
                        }
                    }

                    resetando = false;
                }
            };
            resetandoThread.start();
        }
    }

    public static void stopTimer() {
        Log.d(TAG, "Stop timer session");
        if (resetandoThread != null) {
            resetandoThread.interrupt();
        }

        stopTimer = true;
        executeTimer = false;

        // The 3-second delay outlasts the 1-second tick, so a running chain normally reaches its
        // next step and ends before the flag is restored; restoring the flag does not restart the
        // countdown.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                stopTimer = false;
                executeTimer = true;
            }
        }, 3000);
    }
}
