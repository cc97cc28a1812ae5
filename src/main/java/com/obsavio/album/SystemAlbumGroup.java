/*
 * Day header for the grouping task: item count, time and address.
 */
package com.obsavio.album;

public class SystemAlbumGroup extends AlbumGroup {
    public int count;
    public int curTime;
    public Address address = new Address();
}
