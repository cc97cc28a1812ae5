/*
 * Plain data holder for one picture or video: times, id, type and size.
 */
package com.obsavio.album.system;

/**
 * 图片或视频基类
 */
public class SYSDay {
    public long duration;
    public long time;
    public String fileId;
    public int fileType = 0; // 0-图片，1-视频

    public int width;
    public int height;
}
