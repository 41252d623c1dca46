/*
 * Aggregates a list of per-class score summaries into figures for the whole list. The constructor
 * walks every entry once: it sums the band head counts, class sizes and pass-rate values, tracks
 * the highest and lowest scores and averages the per-entry averages. It then fixes maxNumber,
 * which each ratio getter divides by so bar lengths are relative to the fullest band. The pass
 * rate string is rebuilt on each call, while the other getters return what the constructor stored.
 */
package com.lanrimex.yeah100.util;

import com.lanrimex.yeah100.entity.statistics.ClassStatisticInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级成绩统计
 */
public class ClassStatisticsUtil
{
    /** 班级最高分 */
    private double mMaxScore    = -Double.MAX_VALUE;

    /** 班级最低分 */
    private double mMinScore    = Double.MAX_VALUE;

    /** 班级平均分 */
    private double mAvgScore;

    /** 及格率 */
    private String mPassRate;

    /** 成绩为0-59的人数 */
    private int    m59Number    = 0;

    /** 成绩为60-69的人数 */
    private int    m60Number    = 0;

    /** 成绩为70-79的人数 */
    private int    m70Number    = 0;

    /** 成绩为80-89的人数 */
    private int    m80Number    = 0;

    /** 成绩为90-100的人数 */
    private int    m90Number    = 0;

    /** 人员最多的成绩年级人数 */
    private int    maxNumber    = 1;

    /** 不满足最小长度时的差值 */
    private float  mBarMinValue = 0.02f;

    /** 总人数 */
    private int    mTotalNumber = 0;

    /** 人数 */
    private float  mPassNumber  = 0;

    /**
     * 班级统计内容处理
     */
    public ClassStatisticsUtil(List<ClassStatisticInfo> classStatisticInfoList)
    {
        // Holds the sum of each entry's own average, so the result is their unweighted mean and
        // class size does not weight it.
        double tempAvgTotalScore = 0d;
        for (ClassStatisticInfo info : classStatisticInfoList)
        {
            // A missing or non-numeric count parses to the default 0, so one bad field adds
            // nothing instead of failing the whole list.
            m59Number += StringUtil.parseInt(info.getSubtotalLessThan60(), 0);
            m60Number += StringUtil.parseInt(info.getSubtotal60To70(), 0);
            m70Number += StringUtil.parseInt(info.getSubtotal70To80(), 0);
            m80Number += StringUtil.parseInt(info.getSubtotal80To90(), 0);
            m90Number += StringUtil.parseInt(info.getSubtotal90To100(), 0);
            mTotalNumber += StringUtil.parseInt(info.getClassSize(), 0);
            mPassNumber += info.getPassRate();
            double tempMaxScore = StringUtil.parseDouble(info.getHighestScore(), 0.0);
            double tempMinScore = StringUtil.parseDouble(info.getLowestScore(), 0.0);
            // Starting from -Double.MAX_VALUE and Double.MAX_VALUE lets the first entry win both
            // comparisons; an empty list leaves those extremes in place, and an unparsable score
            // counts as 0.0 and can become the minimum.
            if (tempMaxScore > mMaxScore)
            {
                mMaxScore = tempMaxScore;
            }
            if (tempMinScore < mMinScore)
            {
                mMinScore = tempMinScore;
            }
            tempAvgTotalScore += StringUtil.parseDouble(info.getAvgScore(), 0.0);
        }
        // Guards the division; with no entries mAvgScore stays 0.0.
        if (classStatisticInfoList.size() != 0)
        {
            mAvgScore = tempAvgTotalScore / classStatisticInfoList.size();
            String avgScoreStr = mAvgScore + "";
            // The substring starts at the decimal point and includes it, so a length above 2 means
            // two or more decimals: 83.456 gives ".456" (4) and is reformatted with "#0.0", while
            // 83.5 gives ".5" (2) and is kept.
            if (avgScoreStr.substring(avgScoreStr.indexOf(".")).length() > 2)
            {
                mAvgScore = StringUtil.parseDouble(CommonUtil.formatDouble(mAvgScore, "#0.0"), 0.0);
            }
        }
        List<Integer> list = new ArrayList<Integer>();
        list.add(m59Number);
        list.add(m60Number);
        list.add(m70Number);
        list.add(m80Number);
        list.add(m90Number);
        // maxNumber is the largest band count and is the denominator of every ratio getter. It
        // stays 1 when all bands are empty.
        for (Integer num : list)
        {
            if (num > maxNumber)
                maxNumber = num;
        }
    }

    /**
     * 获取及格率
     */
    public String getmPassRate()
    {
        // A zero sum returns "0%" without dividing.
        if (mPassNumber == 0)
        {
            mPassRate = "0%";
        }
        else
        {
            // The summed pass values times 100 over the total class size; for example 45 and 60
            // give 75.0, printed as "75.00%". The "#.00" pattern requires no integer digit, so 0.5
            // prints as ".50%".
            Double rassRate = mPassNumber * 100.0 / mTotalNumber;
            DecimalFormat df = new DecimalFormat("#.00");
            mPassRate = df.format(rassRate) + "%";
        }
        return mPassRate;
    }

    /**
     * 获取平均分
     */
    public double getmAvgScore()
    {
        return mAvgScore;
    }

    /**
     * 获取最高分
     */
    public double getmMaxScore()
    {
        return mMaxScore;
    }

    /**
     * 获取最低分
     */
    public double getmMinScore()
    {
        return mMinScore;
    }

    /**
     * 获取成绩为0-59的人数
     */
    public int getM59Number()
    {
        return m59Number;
    }

    public int getM60Number()
    {
        return m60Number;
    }

    public int getM70Number()
    {
        return m70Number;
    }

    public int getM80Number()
    {
        return m80Number;
    }

    public int getM90Number()
    {
        return m90Number;
    }

    public float get59Ratio()
    {
        // Band count over the fullest band gives a value from 0 to 1, so 3 of a maximum of 12
        // gives 0.25. A ratio under 0.02 has 0.02 added to it, so an empty band returns 0.02 and 1
        // of 100 returns 0.03.
        float ratio = (float) m59Number / maxNumber;
        if (ratio < mBarMinValue)
            ratio += mBarMinValue;
        return ratio;
    }

    public float get60Ratio()
    {
        // Uses the same scaling and minimum as get59Ratio, applied to the 60-69 band.
        float ratio = (float) m60Number / maxNumber;
        if (ratio < mBarMinValue)
            ratio += mBarMinValue;
        return ratio;
    }

    public float get70Ratio()
    {
        float ratio = (float) m70Number / maxNumber;
        if (ratio < mBarMinValue)
            ratio += mBarMinValue;
        return ratio;
    }

    public float get80Ratio()
    {
        float ratio = (float) m80Number / maxNumber;
        if (ratio < mBarMinValue)
            ratio += mBarMinValue;
        return ratio;
    }

    public float get90Ratio()
    {
        float ratio = (float) m90Number / maxNumber;
        if (ratio < mBarMinValue)
            ratio += mBarMinValue;
        return ratio;
    }
}
