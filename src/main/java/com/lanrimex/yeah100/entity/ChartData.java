/*
 * Holds chart input as a list of single-entry maps, split into parallel mKeys and mValues lists,
 * plus optional screen points. Calling setmDataListMap rebuilds both lists so that index i of each
 * refers to the same map.
 */
package com.lanrimex.yeah100.entity;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartData {
    private List<Point> mPoints;
    public int mFlag;
    public List<Integer> mValues;
    public List<String> mKeys;
    private List<Map<String, Integer>> mDataListMap;

    public ChartData() {
        // mFlag starts at -1, and mValues stays null until setmDataListMap runs.
        this.mFlag = -1;
        this.mKeys = new ArrayList<String>();
    }

    public List<Map<String, Integer>> getmDataListMap() {
        return mDataListMap;
    }

    public void setmDataListMap(List<Map<String, Integer>> mDataListMap) {
        this.mDataListMap = mDataListMap;
        // Both lists are recreated so that no earlier data lingers. A map with no entries makes
        // next() throw NoSuchElementException.
        this.mValues = new ArrayList<Integer>();
        this.mKeys = new ArrayList<String>();
        for (Map<String, Integer> map : mDataListMap) {
            Set<Map.Entry<String, Integer>> entryset = map.entrySet();
            // Only the entry its iterator yields first is kept, so any further entries in the map
            // are ignored.
            Map.Entry<String, Integer> entry = entryset.iterator().next();
            this.mKeys.add(entry.getKey());
            this.mValues.add(entry.getValue());
        }
    }

    public List<Point> getmPoints() {
        return mPoints;
    }

    public void setmPoints(List<Point> mPoints) {
        this.mPoints = mPoints;
    }
}
