package com.obsavio.album;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 分组只展示一张图片的地方使用该数据model
 */
public class GroupImage implements Comparable<GroupImage>, Serializable {
    public String folderName; //分组名
    public String topImageDetailPath;//图片路径
    public Picture picture;//远程图片路径
    public int degree = -1;//旋转角度
    public int imageCounts;//新分组的数量

    public GroupImage() {
        picture = new Picture();
    }

    /**
     * Orders groups by imageCounts, largest first. A group with an empty folderName sorts before
     * one with a name, whatever its count.
     */
    @Override
    public int compareTo(GroupImage another) {
        if (TextUtils.isEmpty(this.folderName) != TextUtils.isEmpty(another.folderName)) {
            return TextUtils.isEmpty(this.folderName) ? -1 : 1;
        }

        if (this.imageCounts > another.imageCounts) {
            return -1;
        } else if (this.imageCounts < another.imageCounts) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Depends on folderName alone.
     */
    public int hashCode() {
        return folderName.hashCode();
    }
}
