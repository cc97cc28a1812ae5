package com.obsavio.backup.entry;

/**
 * One file to upload: its path and size in bytes.
 */
public class BackupEntry {
    private String filePath;
    private long size;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
