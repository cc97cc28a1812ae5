/*
 * Tracks one file through a share transfer: its path, size, bytes done, a wait, upload, finish or
 * error state, and error details. The size is read from disk at construction and again when the
 * upload starts, and File.length gives 0 for a missing file. Entries are equal when their paths
 * match, so a set holds one entry per path.
 */
package com.obsavio.backup.entry;

import java.io.File;

public class ShareFileEntry {
    public static final int STATE_WAIT = 0;
    public static final int STATE_UPLOAD = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_ERROR = 3;

    private String path;
    private long total;
    private long progress;
    private int state = STATE_WAIT;
    private String name = "";
    private String errorCode = "";
    private String errorMessage = "";

    public ShareFileEntry(String path) {
        File file = new File(path);
        this.path = path;
        this.total = file.length();
        this.progress = 0;
        this.name = file.getName();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Resets for a retry: progress and error details are cleared, and total is kept.
     */
    public void setStateWait() {
        this.state = STATE_WAIT;
        this.progress = 0;
        this.errorCode = "";
        this.errorMessage = "";
    }

    public void setStateUpload() {
        this.state = STATE_UPLOAD;
        this.progress = 0;
        // Total is re-read, so a file changed since construction reports its current size.
        this.total = new File(path).length();
    }

    /**
     * Progress is left as last set.
     */
    public void setStateFinish() {
        this.state = STATE_FINISH;
    }

    /**
     * Progress and total are kept, showing how far the transfer got before it failed.
     */
    public void setStateError(String errorCode, String errorMessage) {
        this.state = STATE_ERROR;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShareFileEntry && path.equals(((ShareFileEntry) o).getPath());
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
