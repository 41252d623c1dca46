// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: how one series is drawn.
package com.ab.view.chart;

/**
 * The plain chart view draws every point as a circle, ignoring pointStyle and fillPoints.
 */
public class XYSeriesRenderer {
    int color = 0xff000000;
    int lineWidth = 1;
    boolean fillPoints;
    boolean displayChartValues;
    int chartValuesTextSize = 10;
    PointStyle pointStyle;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setChartValuesTextSize(int chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }
}
