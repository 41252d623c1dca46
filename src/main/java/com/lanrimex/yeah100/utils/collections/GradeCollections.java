/*
 * Orders StudentScoreInfo records by student number, name, score or grade ranking. The mode and
 * direction are chosen in the constructor. Number mode compares strings ignoring case. Name mode
 * uses a Chinese-locale Collator. Score and ranking modes parse the string fields into numbers and
 * break ties on student number.
 */
package com.lanrimex.yeah100.utils.collections;

import com.lanrimex.yeah100.entity.statistics.StudentScoreInfo;
import com.lanrimex.yeah100.utils.StringUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 成绩排序
 */
public class GradeCollections implements Comparator<StudentScoreInfo> {
    /**
     * Chooses the switch case; a value matching no constant makes compare return 0 for every pair.
     */
    private int mFlag = 1;
    private boolean isDesc = false;

    /**
     * 学号
     */
    public static final int COMPARE_STUDENT_NO = 1;

    /**
     * 姓名
     */
    public static final int COMPARE_STUDENT_NAME = 2;

    /**
     * 成绩
     */
    public static final int COMPARE_STUDENT_SCORE = 3;

    /**
     * 排名
     */
    public static final int COMPARE_STUDENT_RANKING = 4;

    public GradeCollections(boolean isDesc, int flag) {
        this.isDesc = isDesc;
        mFlag = flag;
    }

    @Override
    public int compare(StudentScoreInfo lhsStudentInfo, StudentScoreInfo rhsStudentInfo) {
        int flag = 0;
        switch (mFlag) {
        case COMPARE_STUDENT_NO:
            if (isDesc) {
                flag = -lhsStudentInfo.getStudentNo().compareToIgnoreCase(rhsStudentInfo.getStudentNo());
            } else {
                flag = lhsStudentInfo.getStudentNo().compareToIgnoreCase(rhsStudentInfo.getStudentNo());
            }
            break;
        case COMPARE_STUDENT_NAME:
            String nameOne = lhsStudentInfo.getStudentName();
            String nameTwo = rhsStudentInfo.getStudentName();
            if (isDesc) {
                // A Collator for Locale.CHINESE is fetched on each call, so names compare by that
                // locale's collation rules rather than by raw char codes.
                flag = -Collator.getInstance(Locale.CHINESE).compare(nameOne, nameTwo);
            } else {
                flag = Collator.getInstance(Locale.CHINESE).compare(nameOne, nameTwo);
            }
            break;
        case COMPARE_STUDENT_SCORE:
            String scorOne = lhsStudentInfo.getScore();
            String scoreTwo = rhsStudentInfo.getScore();
            // Scores are strings, parsed with -1.0 passed as the fallback value.
            double score1 = StringUtil.parseDouble(scorOne, -1.0);
            double score2 = StringUtil.parseDouble(scoreTwo, -1.0);
            if (isDesc) {
                if (score1 > score2) {
                    flag = -1;
                } else if (score1 < score2) {
                    flag = 1;
                } else {
                    // Equal scores are tie-broken by ascending student number in both directions;
                    // only the score order flips with isDesc.
                    flag = lhsStudentInfo.getStudentNo().compareToIgnoreCase(
                            rhsStudentInfo.getStudentNo());
                }
            } else {
                if (score1 > score2) {
                    flag = 1;
                } else if (score1 < score2) {
                    flag = -1;
                } else {
                    flag = lhsStudentInfo.getStudentNo().compareToIgnoreCase(
                            rhsStudentInfo.getStudentNo());
                }
            }
            break;
        case COMPARE_STUDENT_RANKING:
            String rankOne = lhsStudentInfo.getGradeRanking();
            String rankTwo = rhsStudentInfo.getGradeRanking();
            int rank1 = StringUtil.parseInt(rankOne, -1);
            int rank2 = StringUtil.parseInt(rankTwo, -1);
            // A ranking that parses to -1 is treated as missing, so a literal "-1" and an
            // unparsable string behave alike.
            if (rank1 == -1) {
                rankOne = null;
            }
            if (rank2 == -1) {
                rankTwo = null;
            }
            // In both directions a missing ranking sorts after a present one (flag 1 when only the
            // left is missing). Only the order among present rankings and among all-missing pairs
            // flips.
            if (isDesc) {
                if (rankOne == null && rankTwo != null) {
                    flag = 1;
                } else if (rankOne != null && rankTwo == null) {
                    flag = -1;
                } else if (rankOne != null && rankTwo != null) {
                    int ranking1 = Integer.parseInt(rankOne);
                    int ranking2 = Integer.parseInt(rankTwo);
                    // Descending puts the larger ranking first; for rankings "3" and "5", ranking1
                    // < ranking2 yields 1, so the student ranked 5 comes before the one ranked 3.
                    if (ranking1 > ranking2) {
                        flag = -1;
                    } else if (ranking1 < ranking2) {
                        flag = 1;
                    } else {
                        // Equal present rankings tie-break on ascending student number, unlike the
                        // all-missing branch below, which negates it.
                        flag = lhsStudentInfo.getStudentNo().compareToIgnoreCase(
                                rhsStudentInfo.getStudentNo());
                    }
                } else {
                    flag = -lhsStudentInfo.getStudentNo().compareToIgnoreCase(
                            rhsStudentInfo.getStudentNo());
                }
            } else {
                if (rankOne == null && rankTwo != null) {
                    flag = 1;
                } else if (rankOne != null && rankTwo == null) {
                    flag = -1;
                } else if (rankOne != null && rankTwo != null) {
                    int ranking1 = Integer.parseInt(rankOne);
                    int ranking2 = Integer.parseInt(rankTwo);
                    if (ranking1 > ranking2) {
                        flag = 1;
                    } else if (ranking1 < ranking2) {
                        flag = -1;
                    } else {
                        flag = lhsStudentInfo.getStudentNo().compareToIgnoreCase(
                                rhsStudentInfo.getStudentNo());
                    }
                } else {
                    flag = lhsStudentInfo.getStudentNo().compareToIgnoreCase(
                            rhsStudentInfo.getStudentNo());
                }
            }
            break;
        }
        return flag;
    }
}
