// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: a
// titled list of (x, y) points, x being a time in milliseconds.
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    final String title;
    final List<double[]> points = new ArrayList<double[]>();

    public TimeSeries(String title) {
        this.title = title;
    }

    /** A null date is skipped. */
    public void add(Date x, double y) {
        if (x != null) {
            add((double) x.getTime(), y);
        }
    }

    void add(double x, double y) {
        points.add(new double[] { x, y });
    }
}
