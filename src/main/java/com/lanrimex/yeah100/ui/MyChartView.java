/*
 * Draws line-chart series from ChartData on a grid with labelled axes and a legend. Each onDraw
 * first rebuilds the axis labels in setData. drawTable then draws the axes and grid, computes
 * pixel points for every series, and stores them on the series and in mChartDatas2, which drawLine
 * and drawPoint read. A series with mFlag 1 supplies the X labels and uses the class color; one
 * with mFlag 2 sets the Y scale and uses the grade color. The constructor installs two five-entry
 * sample series, values 6 to 10 and 16 to 20, which setChartDatas replaces.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.lanrimex.yeah100.entity.ChartData;
import com.lanrimex.yeah100.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折线图(Chart)
 * 
 */
public class MyChartView extends View {

	private Paint mPaint;

	private int mWidth;

	private int mHeight;

	private int classColor = Color.BLACK;
	private int gradeColor = Color.BLACK;

	/**
	 * 数据集合
	 */
	private List<ChartData> mChartDatas;

	/**
	 * 带位置的数据集合
	 */
	private List<ChartData> mChartDatas2;

	/**
	 * Pixel margins converted from dp once at construction; the Y axis sits a further 20 px right
	 * of mMarginLeft.
	 */
	private int mMarginLeft = CommonUtil.dip2px(getContext(), 20);
	private int mMarginBottom = CommonUtil.dip2px(getContext(), 60);
	private int mMarginRight = CommonUtil.dip2px(getContext(), 1);
	private int mMarginTop = CommonUtil.dip2px(getContext(), 15);

	/**
	 * Multipliers for the Y labels, in list order; setData scales each by a step, so a step of 4
	 * gives 20, 16, 12, 8, 4, 0.
	 */
	private int[] baseAxleYValues = { 5, 4, 3, 2, 1, 0 };

	private List<String> mAxleYValues;
	private List<String> mAxleXValues;

	/**
	 * Value at five steps, the largest Y label; point heights are computed as a fraction of it.
	 */
	private float mMaxAxleYValue;

	/**
	 * 具体点
	 */
	private List<Point> mPoints;

	public MyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		List<ChartData> chartDatas = new ArrayList<ChartData>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		List<Map<String, Integer>> dataListMap = new ArrayList<Map<String, Integer>>();

		for (int i = 1; i <= 5; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("3天" + i + "日", 5 + i);
			dataListMap.add(map);
		}
		ChartData chartData1 = new ChartData();
		chartData1.setmDataListMap(dataListMap);
		chartData1.mFlag = 1;

		List<Map<String, Integer>> dataListMap2 = new ArrayList<Map<String, Integer>>();

		for (int i = 1; i <= 5; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("3月" + i + "日", 15 + i);
			dataListMap2.add(map);
		}
		ChartData chartData2 = new ChartData();
		chartData2.setmDataListMap(dataListMap2);
		chartData2.mFlag = 2;

		chartDatas.add(chartData1);
		chartDatas.add(chartData2);

		setChartDatas(chartDatas);

		setClassColor(Color.rgb(120, 196, 22));
		setGradeColor(Color.rgb(23, 134, 223));
	}

	public int getClassColor() {
		return classColor;
	}

	public void setClassColor(int classColor) {
		this.classColor = classColor;
	}

	public int getGradeColor() {
		return gradeColor;
	}

	public void setGradeColor(int gradeColor) {
		this.gradeColor = gradeColor;
	}

	public MyChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyChartView(Context context) {
		this(context, null);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getWidth();
		mHeight = getHeight();

		// Must run before drawTable, which reads the label lists and mMaxAxleYValue that this
		// rebuilds.
		setData();

		drawTable(canvas);

		for (ChartData chartData : mChartDatas2) {
			// 画线
			drawLine(canvas, chartData.getmPoints(), chartData.mFlag);

			// 画点和点上的文字
			drawPoint(canvas, chartData.mValues, chartData.getmPoints(), chartData.mFlag);
		}

		// 底部说明部分
		mPaint.setColor(getClassColor());
		// The legend boxes and text use fixed pixel offsets from the bottom-right corner, so they
		// do not scale with screen density.
		canvas.drawRect(mWidth - 380, mHeight - 70, mWidth - 280, mHeight - 40, mPaint);
		canvas.drawText("班排名", mWidth - 270, mHeight - 45, mPaint);
		mPaint.setColor(getGradeColor());
		canvas.drawRect(mWidth - 180, mHeight - 70, mWidth - 80, mHeight - 40, mPaint);
		canvas.drawText("总排名", mWidth - 70, mHeight - 45, mPaint);
	}

	/**
	 * 描绘表格
	 * 
	 * @param canvas
	 */
	private void drawTable(Canvas canvas) {
		mPaint.setColor(Color.BLACK);
		// 起点X
		int axleStartPaintX = mMarginLeft + 20;
		// 起点Y
		int axleStartPaintY = mHeight - mMarginBottom;
		// 画个坐标轴
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(CommonUtil.dip2px(getContext(), 1));
		// 画Y轴
		canvas.drawLine(axleStartPaintX, axleStartPaintY, axleStartPaintX, 0, mPaint);
		// 画X轴
		mPaint.setStrokeWidth(CommonUtil.dip2px(getContext(), 1));
		canvas.drawLine(axleStartPaintX, axleStartPaintY, mWidth - mMarginRight, axleStartPaintY, mPaint);

		mPaint.setColor(Color.GRAY);

		// Y轴刻度高度
		int gridContentHeight = mHeight - mMarginBottom - mMarginTop;
		// Y labels come only from a flag-2 series; with none, the whole height is one step. With 6
		// labels and 600 px of content, each step is 100 px.
		int gridUnitHeight = gridContentHeight / Math.max(1, mAxleYValues.size());

		int gridEndPointX = mWidth - mMarginRight;
		int tempaXleStartPaintY = axleStartPaintY;

		// 画Y轴网格线、刻度和文字
		for (int i = 0; i < mAxleYValues.size(); i++) {
			// Labels climb one step at a time from just above the X axis. Because the list runs
			// from the largest value down to 0, the largest sits lowest and 0 at the top, matching
			// how points are placed below.
			tempaXleStartPaintY = tempaXleStartPaintY - gridUnitHeight;

			mPaint.setARGB(95, 181, 181, 181);
			canvas.drawLine(axleStartPaintX, tempaXleStartPaintY, gridEndPointX, tempaXleStartPaintY, mPaint);

			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(24);

			// Y轴刻度线
			canvas.drawLine(axleStartPaintX, tempaXleStartPaintY, axleStartPaintX - 5, tempaXleStartPaintY, mPaint);
			canvas.drawText(setAxleYText(mAxleYValues.get(i)), axleStartPaintX - 42, tempaXleStartPaintY + 5, mPaint);
		}

		// X轴内容宽度
		int gridContentWidht = mWidth - mMarginLeft - mMarginRight;
		// X轴刻度宽度
		int gridUnitWidht = gridContentWidht / (mAxleXValues.size() + 1);

		int gridEndPaintY = mMarginTop;
		int tempaXleStartPaintX = axleStartPaintX;
		mPoints = new ArrayList<Point>();
		for (int i = 0; i < mAxleXValues.size(); i++) {
			tempaXleStartPaintX = tempaXleStartPaintX + gridUnitWidht;

			mPaint.setARGB(95, 181, 181, 181);
			canvas.drawLine(tempaXleStartPaintX, axleStartPaintY, tempaXleStartPaintX, gridEndPaintY, mPaint);

			/* X轴刻度线 */
			mPaint.setColor(Color.BLACK);
			canvas.drawLine(tempaXleStartPaintX, axleStartPaintY, tempaXleStartPaintX, axleStartPaintY + 5, mPaint);
			// With more than three labels, each is drawn tilted 15 degrees; the canvas is turned
			// back about the same pivot afterwards so later drawing is not tilted.
			if (mAxleXValues.size() > 3) {
				canvas.rotate(-15, tempaXleStartPaintX - 24, axleStartPaintY + 60);
			}

			canvas.drawText(mAxleXValues.get(i), tempaXleStartPaintX - CommonUtil.dip2px(getContext(), 30),
					axleStartPaintY + 36, mPaint);

			if (mAxleXValues.size() > 3) {
				canvas.rotate(15, tempaXleStartPaintX - 24, axleStartPaintY + 60);
			}
		}
		mChartDatas2 = new ArrayList<ChartData>();
		for (int i = 0; i < mChartDatas.size(); i++) {
			ChartData chartData = mChartDatas.get(i);
			tempaXleStartPaintX = axleStartPaintX;
			List<Integer> values = chartData.mValues;
			List<Point> points = new ArrayList<Point>();
			if (values != null) {
				for (Integer value : values) {
					// Each value takes the next column, in list order, matching the X grid lines
					// drawn above.
					tempaXleStartPaintX = tempaXleStartPaintX + gridUnitWidht;
					int x = tempaXleStartPaintX;
					// Higher values sit lower. With 600 px of content and a 100 px step, a value
					// of 10 on a scale top of 25 gives 500 × 0.4 = 200 px below the top margin.
					int y = (int) ((gridContentHeight - gridUnitHeight) * (value / mMaxAxleYValue)
							+ mMarginTop);
					Point point = new Point(x, y);
					points.add(point);
				}
			}
			chartData.setmPoints(points);
			mChartDatas2.add(chartData);
		}

	}

	/**
	 * 画点和文字
	 * 
	 * @param canvas
	 * @param points
	 */
	private void drawPoint(Canvas canvas, List<Integer> values, List<Point> points, int flag) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(CommonUtil.dip2px(getContext(), 5));
		paint.setTextSize(CommonUtil.dip2px(getContext(), 12));
		// Any other flag keeps the black set above.
		if (flag == 1) {
			paint.setColor(getClassColor());
		} else if (flag == 2) {
			paint.setColor(getGradeColor());
		}

		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			canvas.drawCircle(point.x, point.y, CommonUtil.dip2px(getContext(), 3), paint);
			// Values and points share an index; both come from the same value list in drawTable,
			// so they match in length.
			canvas.drawText(values.get(i) + "", point.x, point.y - 3, paint);
		}
	}

	/**
	 * 画线
	 * 
	 * @param canvas
	 * @param points
	 * @param flag
	 */
	private void drawLine(Canvas canvas, List<Point> points, int flag) {

		if (flag == 1) {
			mPaint.setColor(getClassColor());
		} else if (flag == 2) {
			mPaint.setColor(getGradeColor());
		}
		mPaint.setStrokeWidth(CommonUtil.dip2px(getContext(), 1.5f));
		// Joins each point to the next; with fewer than two points nothing is drawn.
		for (int i = 0; i < points.size() - 1; i++) {
			Point startPoint = points.get(i);
			Point endPoint = points.get(i + 1);
			canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, mPaint);
		}
	}

	private String setAxleYText(String text) {
		String tempText = text;

		// Pads one- and two-character labels with leading spaces so they line up roughly against
		// the axis at the fixed x offset; longer labels are left as they are.
		if (text.length() == 1) {
			tempText = "    " + text;
		} else if (text.length() == 2) {
			tempText = "  " + text;
		}

		return tempText;

	}

	/**
	 * 设置数据
	 * 
	 */
	private void setData() {
		mAxleXValues = new ArrayList<String>();
		mAxleYValues = new ArrayList<String>();
		for (int i = 0; i < mChartDatas.size(); i++) {
			ChartData chartData = mChartDatas.get(i);
			if (chartData.mFlag == 1) {
				// The list is taken by reference, and a later flag-1 series overrides an earlier
				// one.
				mAxleXValues = chartData.mKeys;
				continue;
			} else if (chartData.mFlag == 2) {
				// Each flag-2 series appends its own six labels to the same list and sets the
				// scale top again.
				List<Integer> values = chartData.mValues;

				int maxValue = getMaxValue(values);

				int minMultiple = 1;
				if (maxValue > 5) {
					// Rounds up to the next ten above the maximum and divides by five. A maximum
					// of 20 gives (20 + 10) / 5 = 6, so labels run 30 down to 0; a maximum of 5 or
					// less keeps step 1.
					minMultiple = (maxValue / 10 * 10 + 10) / 5;

					if (maxValue > 50) {
						// 让元素为5的倍数
						minMultiple += (5 - minMultiple % 5);
					}
				}

				// Y轴刻度
				for (int j = 0; j < baseAxleYValues.length; j++) {
					int axleYValue = baseAxleYValues[j] * minMultiple;
					mAxleYValues.add(axleYValue + "");
				}
				mMaxAxleYValue = minMultiple * 5;
			}
		}
	}

	/**
	 * 获取最大值
	 * 
	 * @param values
	 * @return
	 */
	private int getMaxValue(List<Integer> values) {
		// Returns -1 for a null or empty list, which setData handles like any maximum of 5 or
		// less.
		int maxValue = -1;
		if (values == null || values.size() == 0) {
			return maxValue;
		}
		maxValue = values.get(0);
		for (int value : values) {
			if (value > maxValue) {
				maxValue = value;
			}
		}
		return maxValue;
	}

	/**
	 * Takes effect at the next onDraw, which recomputes labels and points from this list.
	 */
	public void setChartDatas(List<ChartData> chartDatas) {
		mChartDatas = chartDatas;
	}

}
