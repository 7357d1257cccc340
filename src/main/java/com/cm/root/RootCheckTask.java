package com.cm.root;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Asks for root off the main thread: runs su, writes id and exit to it and reads what it answers.
 * Root is granted when id answers uid=0. The listener gets the statuses, then the log of what ran
 * and was read, then that the check finished.
 */
public class RootCheckTask {

    /**
     * Receives the check's progress, on the task's own thread.
     */
    public interface RootCheckListener {

        void onStatus(int code);

        void onResult(String log);

        void onFinished();
    }

    /** The check started and su is being asked. */
    public static final int STATUS_ASKING = 1;

    /** su granted root: id answered uid=0. */
    public static final int STATUS_GRANTED = 2;

    /** su ran but did not grant root (no uid=0, or no answer in time). */
    public static final int STATUS_DENIED = 3;

    /** su is missing or could not be run. */
    public static final int STATUS_FAILED = 4;

    /** How long a delayed check waits before it asks. */
    static final long CHECK_DELAY_MS = 1000;

    /** How long su may take to answer. */
    static final long SU_TIMEOUT_SECONDS = 20;

    private boolean delayCheck = false;

    private RootCheckListener listener = null;

    public void setDelayCheck(boolean delayCheck) {
        this.delayCheck = delayCheck;
    }

    public void setListener(RootCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the check on a thread of its own.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, "RootCheckTask").start();
    }

    private void check() {
        if (delayCheck) {
            try {
                Thread.sleep(CHECK_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        notifyStatus(STATUS_ASKING);
        StringBuilder log = new StringBuilder();
        int status = askForRoot(log);
        RootChecker.getInstance().setRootGranted(status == STATUS_GRANTED);
        notifyStatus(status);
        if (listener != null) {
            listener.onResult(log.toString());
            listener.onFinished();
        }
    }

    private void notifyStatus(int code) {
        if (listener != null) {
            listener.onStatus(code);
        }
    }

    /**
     * Runs su, writes id and exit, and logs each step and each line read.
     *
     * @return STATUS_GRANTED, STATUS_DENIED or STATUS_FAILED
     */
    private int askForRoot(StringBuilder log) {
        Process process = null;
        try {
            log.append("run: su\n");
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            log.append("write: id\nwrite: exit\n");
            in.write("id\nexit\n".getBytes(StandardCharsets.UTF_8));
            in.flush();
            in.close();
            // A su that waits for a user who never answers counts as denied.
            if (!process.waitFor(SU_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                log.append("no answer from su\n");
                return STATUS_DENIED;
            }
            boolean granted = false;
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append("read: ").append(line).append('\n');
                if (line.contains("uid=0")) {
                    granted = true;
                }
            }
            log.append("exit: ").append(process.exitValue()).append('\n');
            return granted ? STATUS_GRANTED : STATUS_DENIED;
        } catch (IOException e) {
            log.append("failed: ").append(e.getMessage()).append('\n');
            return STATUS_FAILED;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.append("interrupted\n");
            return STATUS_FAILED;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
