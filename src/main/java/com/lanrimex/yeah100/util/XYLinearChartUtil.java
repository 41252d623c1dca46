/*
 * Builds chart views with the com.ab chart library. getXYLinearChart draws a line chart of two
 * fixed sample series, and getXYLinearChart2 draws a time chart of a student's class and grade
 * rankings across exams. Both fill an XYMultipleSeriesRenderer with one XYSeriesRenderer per
 * colour and an XYMultipleSeriesDataset with one series per title, then hand both to ChartFactory.
 * Series and renderers are matched by position, so the colour, title and value arrays must line
 * up. The two private helpers give the y-axis range for the time chart from the grade rankings.
 */
package com.lanrimex.yeah100.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.ab.view.chart.CategorySeries;
import com.ab.view.chart.ChartFactory;
import com.ab.view.chart.PointStyle;
import com.ab.view.chart.TimeSeries;
import com.ab.view.chart.XYMultipleSeriesDataset;
import com.ab.view.chart.XYMultipleSeriesRenderer;
import com.ab.view.chart.XYSeriesRenderer;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.statistics.LastRankings;
import com.lanrimex.yeah100.entity.statistics.StudentGradeInfo;
import com.lanrimex.yeah100.utils.DateFormatUtil;
import com.lanrimex.yeah100.utils.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 折线图.
 * 
 */
public class XYLinearChartUtil {
    /**
     * Milliseconds in an hour. DAY, 86,400,000 ms, widens the time axis when there is only one
     * exam date.
     */
    private final static long HOUR = 3600 * 1000;
    private final static long DAY = HOUR * 24;
    private final static int HOURS = 24;

    public static View getXYLinearChart(Context context) {
        // The data here is fixed. Titles, values and colours are indexed together by series, and
        // each zero array supplies the second argument of CategorySeries.add for every point.
        String[] titles = new String[] { "班排名", "级排名" };
        // 横纵坐标
        List<double[]> values = new ArrayList<double[]>();
        List<int[]> colors = new ArrayList<int[]>();
        values.add(new double[] { 5, 15, 12, 1, 20 });
        values.add(new double[] { 20, 30, 12, 2, 22 });

        colors.add(new int[] { 0, 0, 0, 0, 0 });
        colors.add(new int[] { 0, 0, 0, 0, 0 });

        // 颜色
        int[] mSeriescolors = new int[] { Color.rgb(153, 204, 0),
                Color.rgb(51, 181, 229) };

        // XYMultipleSeriesRenderer得到整个图形的渲染器
        XYMultipleSeriesRenderer mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer();

        // The number of colours sets how many renderers and series are created, so titles, values
        // and colors need at least that many entries.
        int length = mSeriescolors.length;
        XYSeriesRenderer mXYSeriesRenderer;

        // 定制线条
        for (int i = 0; i < length; i++) {
            // XYSeriesRenderer得到结点的渲染器,即点或线的颜色、样式等的设置
            mXYSeriesRenderer = new XYSeriesRenderer();
            mXYSeriesRenderer.setColor(mSeriescolors[i]);
            mXYSeriesRenderer.setFillPoints(true);
            mXYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
            mXYSeriesRenderer.setLineWidth(2);
            mXYSeriesRenderer.setChartValuesTextSize(16);
            mXYMultipleSeriesRenderer.addSeriesRenderer(mXYSeriesRenderer);
        }

        // 定制界面
        mXYMultipleSeriesRenderer.setAxisTitleTextSize(16);
        mXYMultipleSeriesRenderer.setChartTitleTextSize(25);
        mXYMultipleSeriesRenderer.setLabelsTextSize(15);
        mXYMultipleSeriesRenderer.setLegendTextSize(15);
        mXYMultipleSeriesRenderer.setXTitle("考试日期");
        mXYMultipleSeriesRenderer.setYTitle("排名");
        mXYMultipleSeriesRenderer.setXAxisMin(0);
        mXYMultipleSeriesRenderer.setXAxisMax(5.5);
        // The y range 0..35 covers the largest sample value, 30.
        mXYMultipleSeriesRenderer.setYAxisMin(0);
        mXYMultipleSeriesRenderer.setYAxisMax(35);
        mXYMultipleSeriesRenderer.setAxesColor(Color.rgb(51, 181, 229));
        mXYMultipleSeriesRenderer.setXLabelsColor(Color.rgb(51, 181, 229));
        mXYMultipleSeriesRenderer.setYLabelsColor(0, Color.rgb(51, 181, 229));

        mXYMultipleSeriesRenderer.setTextTypeface("sans_serif", Typeface.BOLD);

        // These calls rely on the renderers added in the loop above; getSeriesRendererAt(1) needs
        // at least two of them.
        mXYMultipleSeriesRenderer.getSeriesRendererAt(0)
                .setDisplayChartValues(true);
        mXYMultipleSeriesRenderer.getSeriesRendererAt(1)
                .setDisplayChartValues(true);

        // 设置显示标签个数
        mXYMultipleSeriesRenderer.setXLabels(7);
        mXYMultipleSeriesRenderer.setYLabels(10);

        // 设置显示区域线条的位置
        mXYMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        mXYMultipleSeriesRenderer.setPanEnabled(true, true);

        mXYMultipleSeriesRenderer.setZoomEnabled(true);
        mXYMultipleSeriesRenderer.setZoomButtonsVisible(true);
        mXYMultipleSeriesRenderer.setZoomRate(1F);
        mXYMultipleSeriesRenderer.setBarSpacing(0.5);

        mXYMultipleSeriesRenderer.setScaleLineEnabled(false);
        mXYMultipleSeriesRenderer.setScaleRectHeight(10);
        mXYMultipleSeriesRenderer.setScaleRectWidth(150);
        mXYMultipleSeriesRenderer.setScaleRectColor(Color.argb(150, 52, 182,
                232));
        mXYMultipleSeriesRenderer.setScaleLineColor(Color.argb(175, 150, 150,
                150));
        mXYMultipleSeriesRenderer.setScaleCircleRadius(35);

        // 设置显示方格
        mXYMultipleSeriesRenderer.setShowGrid(true);
        mXYMultipleSeriesRenderer.setGridColor(context.getResources()
                .getColor(R.color.grid));
        mXYMultipleSeriesRenderer.setDisplayValue0(true);

        XYMultipleSeriesDataset mXYMultipleSeriesDataset = new XYMultipleSeriesDataset();

        // 定制数据项,循环添加数据点,分多条线
        CategorySeries mCategorySeries;
        // Each series is built as a CategorySeries and turned into an XY series with toXYSeries
        // before it joins the dataset, in the same order as its renderer.
        for (int i = 0; i < length; i++) {
            mCategorySeries = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            int[] c = colors.get(i);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++) {
                mCategorySeries.add(v[k], c[k], null);
            }
            mXYMultipleSeriesDataset.addSeries(mCategorySeries.toXYSeries());
        }

        mXYMultipleSeriesRenderer.setApplyBackgroundColor(true);
        mXYMultipleSeriesRenderer.setBackgroundColor(context.getResources()
                .getColor(R.color.xyinear));
        mXYMultipleSeriesRenderer.setMarginsColor(context.getResources()
                .getColor(R.color.xyinear));
        mXYMultipleSeriesRenderer.setMargins(new int[] { 0, 50, 50, 0 });
        // 生成折线图
        View mView = ChartFactory.getLineChartView(context,
                mXYMultipleSeriesDataset, mXYMultipleSeriesRenderer);

        return mView;
    }

    // 根据学生历次排名生成时间折线图
    public static View getXYLinearChart2(StudentGradeInfo studentGradeInfo,
            Context context) {
        String[] titles = new String[] { "班排名", "级排名" };

        // 横纵坐标
        List<Date[]> x = new ArrayList<Date[]>();
        List<double[]> values = new ArrayList<double[]>();

        // A missing ranking list is treated as empty. That yields empty series and leaves the axis
        // limits unset.
        List<LastRankings> lastRankings = studentGradeInfo.getLastRankings();
        if (lastRankings == null) {
            lastRankings = new ArrayList<LastRankings>();
        }

        // 设置Value值
        Date[] dates;
        double[] classRanking;
        double[] greadeRanking;

        // The arrays are sized for every entry, but n counts only the entries that parsed, so the
        // slot of a failed entry is reused by the next one.
        dates = new Date[lastRankings.size()];
        classRanking = new double[lastRankings.size()];
        greadeRanking = new double[lastRankings.size()];
        LastRankings lastRanking;
        int n = 0;
        for (int i = 0; i < lastRankings.size(); i++) {
            lastRanking = lastRankings.get(i);
            // If the date fails to parse, both rankings after it are skipped too. That entry is
            // left out of the chart.
            try {
                dates[n] = DateFormatUtil.convertStrToDate(
                        lastRanking.getDate(), "yyyy-MM-dd");
                classRanking[n] = StringUtil.parseDouble(
                        lastRanking.getClassRanking(), 0);
                greadeRanking[n] = StringUtil.parseDouble(
                        lastRanking.getGradeRanking(), 0);
                n++;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Trimming to n keeps the dates and both ranking arrays the same length with no empty
        // slots. Example: three entries with an unparseable second date leave n = 2 and arrays of
        // length 2.
        dates = Arrays.copyOf(dates, n);
        classRanking = Arrays.copyOf(classRanking, n);
        greadeRanking = Arrays.copyOf(greadeRanking, n);

        // x holds one date array that both series share.
        x.add(dates);
        values.add(classRanking);
        values.add(greadeRanking);

        int[] mSeriescolors = new int[] { Color.rgb(153, 204, 0),
                Color.rgb(51, 181, 229) };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
                PointStyle.CIRCLE };

        // XYMultipleSeriesRenderer得到整个图形的渲染器
        XYMultipleSeriesRenderer mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer();

        int length = mSeriescolors.length;
        XYSeriesRenderer mXYSeriesRenderer;
        for (int i = 0; i < length; i++) {
            // XYSeriesRenderer得到结点的渲染器,即点或线的颜色、样式等的设置
            mXYSeriesRenderer = new XYSeriesRenderer();
            mXYSeriesRenderer.setColor(mSeriescolors[i]);
            mXYSeriesRenderer.setPointStyle(styles[i]);
            mXYSeriesRenderer.setLineWidth(2);
            mXYSeriesRenderer.setFillPoints(true);
            mXYSeriesRenderer.setChartValuesTextSize(16);
            mXYMultipleSeriesRenderer.addSeriesRenderer(mXYSeriesRenderer);
        }

        mXYMultipleSeriesRenderer.setPointSize(3);
        mXYMultipleSeriesRenderer.setAxisTitleTextSize(16);
        mXYMultipleSeriesRenderer.setChartTitleTextSize(25);
        mXYMultipleSeriesRenderer.setLabelsTextSize(15);
        mXYMultipleSeriesRenderer.setLegendTextSize(15);
        mXYMultipleSeriesRenderer.setXTitle("考试时间");
        mXYMultipleSeriesRenderer.setYTitle("排名");
        // The axis limits are set only when at least one date parsed.
        if (x.size() != 0 && x.get(0).length != 0) {
            // The x range runs from the first to the last date in list order, so it assumes the
            // rankings arrive oldest first.
            mXYMultipleSeriesRenderer.setXAxisMin(x.get(0)[0].getTime());
            // A single exam would give a range of zero width, so the maximum is pushed one DAY
            // past it.
            if (x.get(0).length == 1) {
                mXYMultipleSeriesRenderer.setXAxisMax(x.get(0)[0].getTime()
                        + DAY);
            } else {
                mXYMultipleSeriesRenderer.setXAxisMax(x.get(0)[x.get(0).length - 1]
                        .getTime());
            }
            // The y range comes from the grade rankings only. The minimum helper starts at 0, and
            // the maximum gets 10% headroom; for example, a highest grade rank of 40 gives a top
            // of 44.
            mXYMultipleSeriesRenderer
                    .setYAxisMin(getGradeRankingMin(greadeRanking));
            mXYMultipleSeriesRenderer
                    .setYAxisMax(getGradeRankingMax(greadeRanking)
                            + getGradeRankingMax(greadeRanking) * 0.1);
        }
        mXYMultipleSeriesRenderer.setAxesColor(Color.rgb(51, 181, 229));
        mXYMultipleSeriesRenderer.setXLabelsColor(Color.rgb(51, 181, 229));
        mXYMultipleSeriesRenderer.setYLabelsColor(0, Color.rgb(51, 181, 229));
        mXYMultipleSeriesRenderer.setLabelsColor(context.getResources()
                .getColor(R.color.grid));
        mXYMultipleSeriesRenderer.setTextTypeface("sans_serif", Typeface.BOLD);
        // Relies on the two renderers added above, in series order.
        mXYMultipleSeriesRenderer.getSeriesRendererAt(0)
                .setDisplayChartValues(true);
        mXYMultipleSeriesRenderer.getSeriesRendererAt(1)
                .setDisplayChartValues(true);

        mXYMultipleSeriesRenderer.setMargins(new int[] { 20, 50, 50, 20 });
        mXYMultipleSeriesRenderer.setXLabels(6);
        mXYMultipleSeriesRenderer.setYLabels(10);
        mXYMultipleSeriesRenderer.setShowGrid(true);
        mXYMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.CENTER);

        XYMultipleSeriesDataset mXYMultipleSeriesDataset = new XYMultipleSeriesDataset();// XYMultipleSeriesDataset代表的是你应用时有几组结点不同的点集
        TimeSeries mTimeSeries;
        // Each TimeSeries pairs the shared dates with the ranking array at the same index. Index 0
        // is the class rank and index 1 the grade rank, matching the titles and colours.
        for (int i = 0; i < length; i++) {
            mTimeSeries = new TimeSeries(titles[i]);
            Date[] xV = x.get(0);
            double[] yV = values.get(i);
            // Both ranking arrays were trimmed to n, so looping over the date length stays in
            // bounds for the ranks.
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                mTimeSeries.add(xV[k], yV[k]);
            }
            mXYMultipleSeriesDataset.addSeries(mTimeSeries);
        }
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mXYMultipleSeriesRenderer.setPanEnabled(true, true);
        mXYMultipleSeriesRenderer.setZoomEnabled(true);
        mXYMultipleSeriesRenderer.setZoomButtonsVisible(true);
        mXYMultipleSeriesRenderer.setZoomRate(2F);
        mXYMultipleSeriesRenderer.setBarSpacing(0.5);
        mXYMultipleSeriesRenderer.setScale(2);
        mXYMultipleSeriesRenderer.setApplyBackgroundColor(true);
        mXYMultipleSeriesRenderer.setBackgroundColor(context.getResources()
                .getColor(R.color.xyinear));
        mXYMultipleSeriesRenderer.setMarginsColor(context.getResources()
                .getColor(R.color.xyinear));
        View mView = ChartFactory.getTimeChartView(context,
                mXYMultipleSeriesDataset, mXYMultipleSeriesRenderer,
                "yyy-MM-dd");

        return mView;
    }

    /**
     * 年级的最大值.
     * 
     * @param greadeRanking
     * @return
     */
    private static double getGradeRankingMax(double[] greadeRanking) {
        // Starts at 0, so an empty array, or one with only negative values, returns 0. Example:
        // {3, 12, 7} returns 12.
        double c = 0;
        for (double double1 : greadeRanking) {
            if (double1 > c) {
                c = double1;
            }
        }
        return c;
    }

    /**
     * 年级的最小值.
     * 
     * @param greadeRanking
     * @return
     */
    private static double getGradeRankingMin(double[] greadeRanking) {
        // Also starts at 0, so the result is 0 unless a negative value is present. Example: {3,
        // 12, 7} returns 0, which sets the y axis to start at zero.
        double c = 0;
        for (double double1 : greadeRanking) {
            if (double1 < c) {
                c = double1;
            }
        }
        return c;
    }
}
