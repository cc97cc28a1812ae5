/*
 * Runs a contacts restore as type 7 by starting ContactsRestore.restore() and keeping its Future.
 */
package com.obsavio.backup;

import android.content.Context;

import java.util.concurrent.Future;

public class ContactsRestoreService extends BaseBackupOrRestoreService {
    private Future future;

    public ContactsRestoreService(Context context) {
        super(context, 7);
    }

    @Override
    public void start(Object... objects) {
        super.start(objects);
        future = ContactsRestore.restore(context);

    }

    /**
     * Stop only interrupts the restore task, skipping the base stop(); pause and resume do
     * nothing.
     */
    @Override
    public void stop() {
        if (future != null)
            future.cancel(true);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }
}
