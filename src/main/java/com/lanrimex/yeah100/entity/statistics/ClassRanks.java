/*
 * Class ranking band that exposes only its upper rank limit, read-only here.
 */
package com.lanrimex.yeah100.entity.statistics;

/**
 * 班级排名段
 */
public class ClassRanks {
    /**
     * 名次上限
     */
    private int maxRank;

    public int getMaxRank() {
        return maxRank;
    }
}
