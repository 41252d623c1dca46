// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: a
// titled list of values, turned into points 1, 2, 3... by toXYSeries.
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    /** The colour and explanation of a value are not kept by this stand-in. */
    public void add(double value, int color, String explain) {
        values.add(value);
    }

    public TimeSeries toXYSeries() {
        TimeSeries series = new TimeSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
