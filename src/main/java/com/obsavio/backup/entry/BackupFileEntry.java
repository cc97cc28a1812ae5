/*
 * Pairs one album doc with three BackupEntry records for its original, big and small forms. Each
 * record starts as a new object, so the getters return non-null values until a setter replaces
 * one.
 */
package com.obsavio.backup.entry;

import com.obsavio.album.AlbumDoc;

public class BackupFileEntry {
    private AlbumDoc doc;
    private BackupEntry original = new BackupEntry();
    private BackupEntry big = new BackupEntry();
    private BackupEntry small = new BackupEntry();

    public AlbumDoc getDoc() {
        return doc;
    }

    public void setDoc(AlbumDoc doc) {
        this.doc = doc;
    }

    public BackupEntry getOriginal() {
        return original;
    }

    public void setOriginal(BackupEntry original) {
        this.original = original;
    }

    public BackupEntry getBig() {
        return big;
    }

    public void setBig(BackupEntry big) {
        this.big = big;
    }

    public BackupEntry getSmall() {
        return small;
    }

    public void setSmall(BackupEntry small) {
        this.small = small;
    }
}
