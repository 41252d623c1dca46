/*
 * Builds grade-band totals, pass rate, highest, lowest and mean score across a list of per-class
 * statistics for a chart. The constructor does all the work in one pass: it parses each class's
 * string fields with a default of 0, sums the five band counts, class sizes and derived pass
 * counts, and tracks the extremes. The getters only read these stored results, except
 * getmPassRate, which formats on each call, and the get..Ratio methods, which scale each band
 * against the largest band count.
 */
package com.lanrimex.yeah100.utils;

import com.lanrimex.yeah100.entity.statistics.ClassStatisticInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级成绩统计工具
 */
public class ClassStatisticsUtil {

    /**
     * 所有班级成绩统计数据
     */
    public ClassStatisticsUtil(List<ClassStatisticInfo> classStatisticInfoList){
        // Sum of per-class averages, divided by the class count below, so the overall mean is
        // unweighted: classes averaging 80 (10 students) and 70 (40 students) give 75.
        double tempAvgTotalScore = 0.0;
        for(ClassStatisticInfo c:classStatisticInfoList){
            m59Number += StringUtil.parseInt(c.getSubtotalLessThan60(), 0);//成绩小于60分的班级学生总数
            m60Number += StringUtil.parseInt(c.getSubtotal60To70(), 0);//60<=成绩<70的班级学生总数
            m70Number += StringUtil.parseInt(c.getSubtotal70To80(), 0);//70<=成绩<80的班级学生总数
            m80Number += StringUtil.parseInt(c.getSubtotal80To90(), 0);//80<=成绩<90的班级学生总数
            m90Number += StringUtil.parseInt(c.getSubtotal90To100(), 0);//成绩>=90的班级学生总数

            int classSize = StringUtil.parseInt(c.getClassSize(), 0);
            mTotalNumber += classSize;//班级总人数
            // The pass rate is read as a percentage of the class: a rate of 85 on 40 students adds
            // 34.
            mPassNumber += c.getPassRate() * classSize / 100;//班级及格人数

            //筛选最高分、最低分
            double tempMaxScore = StringUtil.parseDouble(c.getHighestScore(), 0.0);
            // A blank or unparsable score becomes 0.0 and is compared like a real score, so it can
            // become the minimum.
            double tempMinScore = StringUtil.parseDouble(c.getLowestScore(), 0.0);
            if (tempMaxScore > mMaxScore) {
                mMaxScore = tempMaxScore;
            }
            if (tempMinScore < mMinScore) {
                mMinScore = tempMinScore;
            }
            tempAvgTotalScore += StringUtil.parseDouble(c.getAvgScore(), 0.0);//班级总平均分
        }

        // Skipped for an empty list, leaving mAvgScore at 0.0 and the max and min at their
        // starting extremes.
        if(classStatisticInfoList.size() != 0){
            //计算总平均分
            mAvgScore = tempAvgTotalScore / classStatisticInfoList.size();
            String avgScoreStr = "" + mAvgScore;
            // Takes the fractional part including the dot: 78.5 gives ".5" (length 2, kept as is),
            // while 78.333... gives a longer string and is rounded to one decimal, 78.3.
            String str2 = avgScoreStr.substring(avgScoreStr.indexOf("."));
            if(str2.length() > 2)//如果有两位及以上小数就四舍五入保留一位小数
            {
                mAvgScore = StringUtil.parseDouble(CommonUtil.formatDouble(mAvgScore, "#0.0"), 0.0);
            }
        }

        //图形长度处理
        List<Integer> list = new ArrayList<>();
        list.add(m59Number);
        list.add(m60Number);
        list.add(m70Number);
        list.add(m80Number);
        list.add(m90Number);
        // maxNumber is the largest band count and scales every bar in the get..Ratio methods. It
        // stays 1 when every band is empty.
        for (Integer num : list) {
            if (num > maxNumber) {
                maxNumber = num;
            }
        }
    }

    /**
     * Field initializers run before the constructor body even though they are declared after it;
     * the max starts at the lowest double and the min at the highest, so the first class replaces
     * both.
     */
    private double mAvgScore, mMaxScore = -Double.MAX_VALUE;
    private double mMinScore = Double.MAX_VALUE;
    private String mPassRate;
    private int m59Number = 0;//成绩小于60分的学生总数
    private int m60Number = 0;//60<=成绩<70的学生总数
    private int m70Number = 0;//70<=成绩<80的学生总数
    private int m80Number = 0;//80<=成绩<90的学生总数
    private int m90Number = 0;//成绩>=90的学生总数

    private int maxNumber = 1;
    private float mBarMinValue = 0.02f;
    private int mTotalNumber = 0;//班级总人数
    private float mPassNumber = 0;//班级及格人数

    public String getmPassRate() {
        // Returns "0%" without dividing, which also covers an empty list where mTotalNumber is 0.
        // Otherwise 34 passing of 40 gives 85.0, formatted as "85.00%".
        if(mPassNumber == 0){
            mPassRate = "0%";
        }else{
            Double rassRate = mPassNumber * 100.0 / mTotalNumber;
            DecimalFormat df = new DecimalFormat("#.00");
            mPassRate = df.format(rassRate) + "%";
        }
        return mPassRate;
    }
    public double getmAvgScore() {
        return mAvgScore;
    }
    public double getmMaxScore() {
        return mMaxScore;
    }
    public double getmMinScore() {
        return mMinScore;
    }

    public int getM59Number() {
        return m59Number;
    }

    public int getM60Number() {
        return m60Number;
    }

    public int getM70Number() {
        return m70Number;
    }

    public int getM80Number() {
        return m80Number;
    }

    public int getM90Number() {
        return m90Number;
    }

    /**
     * 小于 60 柱形长度
     * @return
     */
    public float get59Ratio() {
        // Length as a fraction of the largest band, 0 to 1. Any value under 0.02 gets 0.02 added
        // so an empty band still draws a sliver: 0 of 50 gives 0.02, 1 of 100 gives 0.03, 25 of 50
        // stays 0.5. The other four bands use the same scaling.
        float ratio = m59Number / (float)maxNumber;
        if(ratio < mBarMinValue){
            ratio += mBarMinValue;
        }
        return ratio;
    }

    /**
     * 60 柱形长度
     * @return
     */
    public float get60Ratio() {
        float ratio = m60Number / (float)maxNumber;
        if(ratio < mBarMinValue){
            ratio += mBarMinValue;
        }
        return ratio;
    }

    /**
     * 70 柱形长度
     * @return
     */
    public float get70Ratio() {
        float ratio = m70Number / (float)maxNumber;
        if(ratio < mBarMinValue){
            ratio += mBarMinValue;
        }
        return ratio;
    }

    /**
     * 80 柱形长度
     * @return
     */
    public float get80Ratio() {
        float ratio = m80Number / (float)maxNumber;
        if(ratio < mBarMinValue){
            ratio += mBarMinValue;
        }
        return ratio;
    }

    /**
     * 90 柱形长度
     * @return
     */
    public float get90Ratio() {
        float ratio = m90Number / (float)maxNumber;
        if(ratio < mBarMinValue){
            ratio += mBarMinValue;
        }
        return ratio;
    }
}
