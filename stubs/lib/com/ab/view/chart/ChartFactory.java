// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: a
// plain view that draws each series as a line with its points, scaled to the axis range.
package com.ab.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Both factory methods return the same plain ChartView. It draws only the two axes, the series
 * lines with circular points, optional point values and, for time charts, the first and last x
 * dates. Titles, grid, legend and axis scale labels are not drawn, and the view neither pans nor
 * zooms.
 */
public class ChartFactory {

    public static View getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new ChartView(context, dataset, renderer, null);
    }

    /** format (a SimpleDateFormat pattern) labels the first and last dates under the x axis. */
    public static View getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new ChartView(context, dataset, renderer, format);
    }

    private static class ChartView extends View {
        private final XYMultipleSeriesDataset dataset;
        private final XYMultipleSeriesRenderer renderer;
        private final String format;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
            super(context);
            this.dataset = dataset;
            this.renderer = renderer;
            this.format = format;
            if (Boolean.TRUE.equals(renderer.settings.get("applyBackgroundColor"))) {
                setBackgroundColor((int) renderer.number("backgroundColor", Color.WHITE));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
            for (TimeSeries s : dataset.series) {
                for (double[] p : s.points) {
                    minX = Math.min(minX, p[0]);
                    maxX = Math.max(maxX, p[0]);
                    maxY = Math.max(maxY, p[1]);
                }
            }
            minX = renderer.number("xAxisMin", minX);
            maxX = renderer.number("xAxisMax", maxX);
            minY = renderer.number("yAxisMin", minY);
            maxY = renderer.number("yAxisMax", maxY);
            float pad = (float) renderer.number("labelsTextSize", 15) * 2;
            float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad;
            paint.setStrokeWidth(1);
            paint.setColor((int) renderer.number("axesColor", Color.GRAY));
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
            paint.setTextSize((float) renderer.number("labelsTextSize", 15));
            if (format != null && maxX >= minX && minX != Double.MAX_VALUE) {
                SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
                canvas.drawText(f.format(new Date((long) minX)), left, getHeight() - pad / 4, paint);
                canvas.drawText(f.format(new Date((long) maxX)), right - pad * 3, getHeight() - pad / 4, paint);
            }
            double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
            for (int i = 0; i < dataset.series.size(); i++) {
                XYSeriesRenderer r = i < renderer.renderers.size() ? renderer.renderers.get(i) : new XYSeriesRenderer();
                paint.setColor(r.color);
                paint.setStrokeWidth(r.lineWidth);
                paint.setTextSize(r.chartValuesTextSize);
                float lastX = 0, lastY = 0;
                boolean first = true;
                for (double[] p : dataset.series.get(i).points) {
                    float x = (float) (left + (p[0] - minX) / spanX * (right - left));
                    float y = (float) (bottom - (p[1] - minY) / spanY * (bottom - top));
                    if (!first) {
                        canvas.drawLine(lastX, lastY, x, y, paint);
                    }
                    canvas.drawCircle(x, y, (float) renderer.number("pointSize", 3), paint);
                    if (r.displayChartValues) {
                        canvas.drawText(String.valueOf((long) p[1]), x, y - 6, paint);
                    }
                    lastX = x;
                    lastY = y;
                    first = false;
                }
            }
        }
    }
}
