package com.lanrimex.yeah100.entity.statistics;

/**
 * 年级排名段
 */
public class GradeRanks {
}
