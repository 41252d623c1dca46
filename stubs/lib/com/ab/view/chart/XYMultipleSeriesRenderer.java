// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: the
// chart-wide settings. It holds what is set; ChartFactory's plain view reads a few of them.
package com.ab.view.chart;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every setter only records its value in settings. ChartView reads just applyBackgroundColor,
 * backgroundColor, axesColor, labelsTextSize, pointSize and the four axis limits, so the other
 * settings change nothing on screen.
 */
public class XYMultipleSeriesRenderer {
    /** Setting name (the setter's name without "set") to the value given. */
    final Map<String, Object> settings = new HashMap<String, Object>();
    final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** The colour of the labels of Y axis number scale. */
    public void setYLabelsColor(int scale, int color) {
        // The scale argument is ignored: one colour is kept for all y axes.
        settings.put("yLabelsColor", color);
    }

    public void setPanEnabled(boolean xEnabled, boolean yEnabled) {
        // The two directions are kept as a single flag, true when either is enabled.
        settings.put("panEnabled", xEnabled || yEnabled);
    }

    public void setTextTypeface(String familyName, int style) {
        settings.put("textTypeface", familyName + "/" + style);
    }

    public void setApplyBackgroundColor(boolean value) {
        settings.put("applyBackgroundColor", value);
    }

    public void setAxesColor(int value) {
        settings.put("axesColor", value);
    }

    public void setAxisTitleTextSize(int value) {
        settings.put("axisTitleTextSize", value);
    }

    public void setBackgroundColor(int value) {
        settings.put("backgroundColor", value);
    }

    public void setBarSpacing(double value) {
        settings.put("barSpacing", value);
    }

    public void setChartTitleTextSize(int value) {
        settings.put("chartTitleTextSize", value);
    }

    public void setDisplayValue0(boolean value) {
        settings.put("displayValue0", value);
    }

    public void setGridColor(int value) {
        settings.put("gridColor", value);
    }

    public void setLabelsColor(int value) {
        settings.put("labelsColor", value);
    }

    public void setLabelsTextSize(int value) {
        settings.put("labelsTextSize", value);
    }

    public void setLegendTextSize(int value) {
        settings.put("legendTextSize", value);
    }

    public void setMargins(int[] value) {
        settings.put("margins", value);
    }

    public void setMarginsColor(int value) {
        settings.put("marginsColor", value);
    }

    public void setPointSize(int value) {
        settings.put("pointSize", value);
    }

    public void setScale(int value) {
        settings.put("scale", value);
    }

    public void setScaleCircleRadius(int value) {
        settings.put("scaleCircleRadius", value);
    }

    public void setScaleLineColor(int value) {
        settings.put("scaleLineColor", value);
    }

    public void setScaleLineEnabled(boolean value) {
        settings.put("scaleLineEnabled", value);
    }

    public void setScaleRectColor(int value) {
        settings.put("scaleRectColor", value);
    }

    public void setScaleRectHeight(int value) {
        settings.put("scaleRectHeight", value);
    }

    public void setScaleRectWidth(int value) {
        settings.put("scaleRectWidth", value);
    }

    public void setShowGrid(boolean value) {
        settings.put("showGrid", value);
    }

    public void setXAxisMax(double value) {
        settings.put("xAxisMax", value);
    }

    public void setXAxisMin(double value) {
        settings.put("xAxisMin", value);
    }

    public void setXLabels(int value) {
        settings.put("xLabels", value);
    }

    public void setXLabelsAlign(Paint.Align value) {
        settings.put("xLabelsAlign", value);
    }

    public void setXLabelsColor(int value) {
        settings.put("xLabelsColor", value);
    }

    public void setXTitle(String value) {
        settings.put("xTitle", value);
    }

    public void setYAxisMax(double value) {
        settings.put("yAxisMax", value);
    }

    public void setYAxisMin(double value) {
        settings.put("yAxisMin", value);
    }

    public void setYLabels(int value) {
        settings.put("yLabels", value);
    }

    public void setYLabelsAlign(Paint.Align value) {
        settings.put("yLabelsAlign", value);
    }

    public void setYTitle(String value) {
        settings.put("yTitle", value);
    }

    public void setZoomButtonsVisible(boolean value) {
        settings.put("zoomButtonsVisible", value);
    }

    public void setZoomEnabled(boolean value) {
        settings.put("zoomEnabled", value);
    }

    public void setZoomRate(float value) {
        settings.put("zoomRate", value);
    }

    /** A number setting, or fallback when it was not set. */
    double number(String key, double fallback) {
        Object v = settings.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : fallback;
    }
}
