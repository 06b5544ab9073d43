/*
 * Holds the total, liked and disliked assessment counts plus the list of individual UserAccess
 * entries, exposed through plain getters and setters.
 */
package com.garredex.watercar.employee.vo;

import java.util.List;

public class UserAccessList {

    private int allnum;
    private int likenum;
    private int dislikenum;
    /**
     * Stays null until setAssess is called; the counts are stored separately and are not derived
     * from this list.
     */
    private List<UserAccess> assess;

    public int getAllnum() {
        return allnum;
    }

    public void setAllnum(int allnum) {
        this.allnum = allnum;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public int getDislikenum() {
        return dislikenum;
    }

    public void setDislikenum(int dislikenum) {
        this.dislikenum = dislikenum;
    }

    public List<UserAccess> getAssess() {
        return assess;
    }

    public void setAssess(List<UserAccess> assess) {
        this.assess = assess;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so each UserAccess entry shows inline.
        return "UserAccessList [allnum=" + allnum + ", likenum=" + likenum + ", dislikenum=" + dislikenum
                + ", assess=" + assess + "]";
    }

}
