package com.obsavio.net;

public interface UploadProgressListener {
    /**
     * 上传进度监听
     *
     * @param total     总的大小 (bytes)
     * @param progress  当前进度 (bytes)
     * @param done      是否结束
     */
    void onProgress(long total, long progress, boolean done);
}
