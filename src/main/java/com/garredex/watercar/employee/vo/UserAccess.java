/*
 * One customer rating: comment text, three float scores for quality, attitude and speed, a time, a
 * username and an array of car photo names. The getter returns the array itself, so a caller's
 * changes to it show in this object.
 */
package com.garredex.watercar.employee.vo;

import java.io.Serializable;

/**
 * 用户评价（作为Intent的extra传递，所以可序列化）
 */
public class UserAccess implements Serializable {

    /**
     * Kept fixed so that a serialized copy still matches this class when it is read back on the
     * receiving side.
     */
    private static final long serialVersionUID = 1L;

    private String comment;
    private float quality;
    private float attitude;
    private float speed;
    private String accessTime;
    private String username;
    private String[] carPhotoName;

    public String getComment() {
        return comment;
    }

    public float getQuality() {
        return quality;
    }

    public float getAttitude() {
        return attitude;
    }

    public float getSpeed() {
        return speed;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public String getUsername() {
        return username;
    }

    public String[] getCarPhotoName() {
        return carPhotoName;
    }
}
