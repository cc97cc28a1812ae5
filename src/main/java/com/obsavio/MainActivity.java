/*
 * Reads the launch intent and each later intent. For a single or multiple send, it gathers the
 * shared URIs, turns each into a file path and queues each path that resolves with
 * ShareFileBackup. Other intents add nothing.
 */
package com.obsavio;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.react.ReactActivity;
import com.obsavio.backup.ShareFileBackup;

import java.util.ArrayList;

/**
 * Hosts the JS app. Files that another app shares to this one are queued for upload to the box.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "kangaroo";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent that started the activity may itself be a share.
        addSharedFiles(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already running, a new share arrives here rather than through
        // onCreate.
        addSharedFiles(intent);
    }

    private void addSharedFiles(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        }
        // URIs that give no path are skipped without notice; the rest are queued in the order
        // shared.
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                ShareFileBackup.addShareFile(this, path);
            }
        }
    }

    /** The file path behind a file:// or media content:// URI, or null. */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content URIs are resolved by asking the provider for the DATA column. An empty cursor, a
        // null cursor or a RuntimeException from the query all give null.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
