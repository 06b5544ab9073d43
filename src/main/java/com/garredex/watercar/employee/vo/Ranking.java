/*
 * Holds four rank numbers as plain ints. A rank the server never filled in reads as 0, not null.
 */
package com.garredex.watercar.employee.vo;

/**
 * 我的排名：周、月、季、年的名次
 */
public class Ranking {

    private int weekNum;
    private int monthNum;
    private int seasonNum;
    private int yearNum;

    public int getWeekNum() {
        return weekNum;
    }

    public int getMonthNum() {
        return monthNum;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public int getYearNum() {
        return yearNum;
    }
}
