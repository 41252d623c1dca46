/*
 * Builds two classes from JSON with Gson, every count given as a string and one left empty. It
 * then checks the band totals ClassStatisticsUtil sums over the classes and the bar ratios it
 * scales to the largest band.
 */
package com.lanrimex.yeah100.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrimex.yeah100.entity.statistics.ClassStatisticInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The class breakdown of FragmentTeacherClass: bands summed over classes, bars scaled to the largest. */
@RunWith(RobolectricTestRunner.class)
public class ClassStatisticsUtilTest {

    @Test
    public void sumsTheBandsOfAllClassesAndScalesTheBarsToTheLargest() {
        // Gson's default parsing accepts the unquoted names and single-quoted strings used here.
        List<ClassStatisticInfo> classes = new Gson().fromJson("["
                + "{className:'一班', classSize:'4', subtotalLessThan60:'1', subtotal60To70:'0', subtotal70To80:'0',"
                + " subtotal80To90:'2', subtotal90To100:'1'},"
                + "{className:'二班', classSize:'3', subtotalLessThan60:'', subtotal60To70:'1', subtotal70To80:'0',"
                + " subtotal80To90:'2', subtotal90To100:'0'}]", new TypeToken<List<ClassStatisticInfo>>() {
        }.getType());
        ClassStatisticsUtil util = new ClassStatisticsUtil(classes);
        assertEquals(1, util.getM59Number());   // an empty subtotal counts as 0
        // 2 + 2 from the 80 to 90 band of both classes.
        assertEquals(4, util.getM80Number());
        // 1 + 0 from the 90 to 100 band.
        assertEquals(1, util.getM90Number());
        // The 80 to 90 band holds the most, 4, so its bar is 4 / 4 = 1.
        assertEquals(1f, util.get80Ratio(), 0f);
        // The below-60 band holds 1 against the largest 4: 1 / 4 = 0.25.
        assertEquals(0.25f, util.get59Ratio(), 0f);
        assertEquals(0.02f, util.get70Ratio(), 0f);   // an empty band still shows a sliver
    }
}
