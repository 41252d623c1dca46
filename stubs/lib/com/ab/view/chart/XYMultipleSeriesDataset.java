// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: the series of a chart.
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    final List<TimeSeries> series = new ArrayList<TimeSeries>();

    public void addSeries(TimeSeries s) {
        series.add(s);
    }
}
