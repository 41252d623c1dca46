// Stand-in for the AndBase (AbAndroid) chart package (com.ab.view.chart), not served by Maven: point shapes.
package com.ab.view.chart;

public enum PointStyle {
    CIRCLE
}
