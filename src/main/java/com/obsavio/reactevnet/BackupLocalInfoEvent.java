/*
 * Carries counts of local and already backed-up items to the React side as the "backupLocalInfo"
 * event. Unlike its sibling events it has no static sender. A caller creates an instance, calls
 * the setters it needs and then the inherited send(context), and getParams copies all fourteen
 * fields into the map. Every counter starts at 0, so any counter the caller skips is still sent,
 * as 0, rather than left out.
 */
package com.obsavio.reactevnet;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

/**
 * <b>类描述：</b>本地备份信息<br>
 */
public class BackupLocalInfoEvent extends BaseReactEvent {
    private static final String EVENT_NAME = "backupLocalInfo";
    @Override
    String getEventName() {
        return EVENT_NAME;
    }


    private int localNoBackupFiles = 0;
    /**
     * The only non-integer value; it is stored and sent as given, and this class does no unit
     * conversion on it.
     */
    private double localNoBackupFilesMemory = 0;
    private int localBackupedFiles = 0;
    /**
     * No code here checks that the counts agree, for example that the local total equals backed-up
     * plus not backed-up. The payload holds whatever the caller set.
     */
    private int localTotalFiles = 0;

    public void setLocalNoBackupFiles(int localNoBackupFiles) {
        this.localNoBackupFiles = localNoBackupFiles;
    }

    public void setLocalNoBackupFilesMemory(double localNoBackupFilesMemory) {
        this.localNoBackupFilesMemory = localNoBackupFilesMemory;
    }

    public void setLocalBackupedFiles(int localBackupedFiles) {
        this.localBackupedFiles = localBackupedFiles;
    }

    public void setLocalTotalFiles(int localTotalFiles) {
        this.localTotalFiles = localTotalFiles;
    }

    /**
     * The router, PC, secret and contact setters below write fields declared further down the
     * class, which Java allows; each only stores its argument.
     */
    public void setBackupedRouterPics(int backupedRouterPics) {
        this.backupedRouterPics = backupedRouterPics;
    }

    public void setBackupedRouterMoives(int backupedRouterMoives) {
        this.backupedRouterMoives = backupedRouterMoives;
    }

    public void setNoBackupRouterPics(int noBackupRouterPics) {
        this.noBackupRouterPics = noBackupRouterPics;
    }

    public void setNoBackupSecretFiles(int noBackupSecretFiles) {
        this.noBackupSecretFiles = noBackupSecretFiles;
    }

    public void setNoBackupRouterMoives(int noBackupRouterMoives) {
        this.noBackupRouterMoives = noBackupRouterMoives;
    }

    public void setNoBackupContacts(int noBackupContacts) {
        this.noBackupContacts = noBackupContacts;
    }

    public void setBackupedSecretFiles(int backupedSecretFiles) {
        this.backupedSecretFiles = backupedSecretFiles;
    }

    public void setBackupedContacts(int backupedContacts) {
        this.backupedContacts = backupedContacts;
    }

    public void setBackupedPCPics(int backupedPCPics) {
        this.backupedPCPics = backupedPCPics;
    }

    public void setBackupedPCMoives(int backupedPCMoives) {
        this.backupedPCMoives = backupedPCMoives;
    }

    /**
     * The PC counts are kept apart from the router counts and are sent under their own keys.
     */
    private int backupedPCPics = 0;
    private int backupedPCMoives = 0;

    private int noBackupRouterPics = 0;

    private int noBackupSecretFiles = 0;
    private int noBackupRouterMoives = 0;
    private int noBackupContacts = 0;

    private int backupedRouterPics = 0;
    private int backupedSecretFiles = 0;
    private int backupedRouterMoives = 0;
    private int backupedContacts = 0;


    @Override
    protected WritableMap getParams() {
        // Each key is a string literal that happens to equal its field name. Renaming a field
        // leaves the key unchanged, but editing a literal changes what the React side receives.
        WritableMap params = new WritableNativeMap();
        params.putInt("localNoBackupFiles", localNoBackupFiles);
        params.putDouble("localNoBackupFilesMemory", localNoBackupFilesMemory);
        params.putInt("localBackupedFiles", localBackupedFiles);
        params.putInt("localTotalFiles", localTotalFiles);
        params.putInt("backupedRouterPics", backupedRouterPics);
        params.putInt("backupedRouterMoives", backupedRouterMoives);
        params.putInt("backupedPCPics", backupedPCPics);
        params.putInt("backupedPCMoives", backupedPCMoives);
        params.putInt("noBackupRouterPics", noBackupRouterPics);
        params.putInt("noBackupSecretFiles", noBackupSecretFiles);
        params.putInt("noBackupRouterMoives", noBackupRouterMoives);
        params.putInt("noBackupContacts", noBackupContacts);
        params.putInt("backupedSecretFiles", backupedSecretFiles);
        params.putInt("backupedContacts", backupedContacts);
        return params;

    }
}
