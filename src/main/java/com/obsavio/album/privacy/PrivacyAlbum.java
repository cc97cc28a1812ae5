/*
 * Holds a privacy album's password, email and creation time on top of Album; the constructor sets
 * type 3, and init gives a new album a random id, the current time in seconds, an empty cover and
 * email.
 */
package com.obsavio.album.privacy;

import android.content.Context;

import com.obsavio.album.Album;
import com.obsavio.album.Picture;

import java.util.UUID;

public class PrivacyAlbum extends Album {
    public String password;
    public String email;

    public int time;

    public PrivacyAlbum() {
        this.type = 3;
    }

    public PrivacyAlbum init(Context mContext, String password) {
        this.id = "privacy_album_" + UUID.randomUUID();
        this.time = (int) (System.currentTimeMillis() / 1000);
        this.cover = new Picture();
        this.password = password;
        this.email = "";
        return this;
    }
}
