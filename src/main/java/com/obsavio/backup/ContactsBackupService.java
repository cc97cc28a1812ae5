/*
 * Uploads the contact entries chosen by the last ContactsBackup scan in one request and, on
 * success, records each uploaded contact id per user and device so the next scan sees no change.
 * start() takes the shared list and sends it; pause() and stop() cancel the request by its tag,
 * and resume() resends the whole list.
 */
package com.obsavio.backup;

import android.content.Context;

import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.backup.entry.ContactsEntry;
import com.obsavio.db.ContactsVersionDataHandler;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.BackupFinishEvent;
import com.obsavio.requestbuild.ContactsBackupRH;
import com.obsavio.util.GlobalXUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 联系人备份
 */

public class ContactsBackupService extends BaseBackupOrRestoreService {
    private List<ContactsEntry> contactsEntryList;

    public ContactsBackupService(Context context) {
        // Type 6 and the "contact" label select the contacts branches of the base class.
        super(context, 6);
        this.backupType = "router";
        this.backupAlbumType = "contact";
    }

    @Override
    public void start(Object... objects) {
        super.start(objects);

        contactsEntryList = SystemAlbumGlobalData.get().contactsEntryList;
        refreshInfo();
        backup();
    }

    @Override
    public void pause() {
        super.pause();
        OkHttpUtils.getInstance().cancelTag("contactsBackup");
    }

    @Override
    public void stop() {
        super.stop();
        OkHttpUtils.getInstance().cancelTag("contactsBackup");
    }

    @Override
    public void resume() {
        super.resume();
        backup();
    }

    private void backup() {

        // An empty or missing list finishes at once, which also covers resume() after a successful
        // upload has cleared it.
        if (contactsEntryList == null || contactsEntryList.size() == 0) {
            finish();
            return;
        }
        ContactsBackupRH contactsBackupRH = new ContactsBackupRH(context, contactsEntryList);
        OkHttpUtils.getInstance().sendRequest(contactsBackupRH, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // A transport failure is reported with the fixed code "404" and the run pauses
                // until resume() resends everything.
                BackupFinishEvent.sendBreakEvent(context, backupType, backupAlbumType, "404", 0, 0L, null);
                pause();
            }

            @Override
            public void onSuccess(Call call, Response response) {
                if (response.isSuccessful()) {
                    //插入数据库
                    String userId = GlobalXUtil.get().getUserId(context);
                    String backupDeviceId = GlobalXUtil.get().getDsMacId(context);
                    ContactsVersionDataHandler handler = new ContactsVersionDataHandler(context);
                    // Old records for this user and device are cleared before each uploaded
                    // contact id is written, so the stored set matches this upload.
                    handler.clear(userId, backupDeviceId);
                    for (ContactsEntry contactsEntry : contactsEntryList) {
                        handler.update(contactsEntry.getContactId(), userId, backupDeviceId);
                    }
                    handler.close();
                    contactsEntryList.clear();

                    // The whole contact upload counts as one item in the reported totals.
                    imageBackCount += 1;
                    refreshInfo();
                    finish();
                } else {
                    BackupFinishEvent.sendBreakEvent(context, backupType, backupAlbumType, response.code() + "", 0, 0L, null);
                    pause();
                }
            }
        }, "contactsBackup", false);
    }
}
