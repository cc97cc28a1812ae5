package com.obsavio.util;

/**
 * Plain string constants. The marker annotations are empty and enforce nothing on the values.
 */
public class EnumType {
    
    /**
     * 备份设备类型
     * @enum BackupType
     * @type String
     */
    public @interface BackupType {
    }
    
    /**
     * 自动备份状态
     * @enum BackupStatus
     * @type String
     */
    public @interface BackupStatus {
    }
    
    
    public final static String BACKUP_STATUS_NORMAL = "normal";// 尚未备份过
    
    /**
     * The stored value is "backuping", not the constant's name, so comparisons must use the
     * constant.
     */
    public final static String BACKUP_STATUS_BACKING = "backuping";// 正在备份
    
    public final static String BACKUP_STATUS_BACKUP_SUCCESS = "backupSuccess";// 备份成功
    
    public final static String BACKUP_STATUS_BACKUP_BREAK = "backupBreak";// 备份中断
    
    public final static String BACKUP_STATUS_BACKUP_FAIL = "backupFail";// 备份失败
    
    public final static String BACKUP_STATUS_BACKUP_STOP = "backupStop";// 备份停止
    
    /**
     * 书卡舱恢复备份类型
     * @enum BackupAlbumType
     * @type String
     */
    public @interface BackupAlbumType {
    }
    

    public final static String BACKUP_ALBUM_TYPE_SYSTEM = "system";//同步书卡舱
    
    public final static String BACKUP_ALBUM_TYPE_SECRET = "secret";//同步秘密保险箱
    
    public final static String BACKUP_ALBUM_TYPE_CONTACT = "contact";//同步通讯录
    
    /**
     * These three belong to BackupType, as their prefix shows, not to BackupAlbumType above.
     */
    public final static String BACKUP_TYPE_SHARE_FOLDER = "shareFolder";// 共享文件备份
    
    public final static String BACKUP_TYPE_PC = "pc";// PC->小P
    
    public final static String BACKUP_TYPE_ROUTER = "router";// 路由共享目录备份
    
    /**
     * 自动备份时错误描述
     * @enum BackErrorType
     * @type String
     */
    public @interface BackErrorType {
    }
    
    /**
     * Error codes are strings; "0" means the backup ran without error.
     */
    public final static String BACK_ERROR_TYPE_NONE = "0";//自动备份无错误无异常
    
    public final static String BACK_ERROR_TYPE_403 = "403";//空间不足。
    
    public final static String BACK_ERROR_TYPE_502 = "502";//服务器内部错误
    
    public final static String BACK_ERROR_TYPE_501 = "501";//自动备份时错误，free版态空间配额用尽
    
    public final static String BACK_ERROR_TYPE_404 = "404";//路由器unmount或者移动硬盘被拔出 
}
