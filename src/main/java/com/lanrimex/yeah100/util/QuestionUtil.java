/*
 * Pulls the image paths embedded in question text out from after a fixed marker string.
 */
package com.lanrimex.yeah100.util;

import java.util.ArrayList;
import java.util.List;

public class QuestionUtil {

    public static final String IMAGE_UNIQUENESS = "AHwAAAQUBAQEBAQEAA";

    /**
     * Returns null, not an empty list, when the marker is absent. Each path runs from one
     * character past the marker up to the next '>', so for text M=a.png> with M the marker the
     * path is a.png. A marker with no later '>' makes substring throw.
     */
    public static List<String> getImagePaths(String content)
    {
        String s = IMAGE_UNIQUENESS;
        if (content.contains(s)) {
            List<String> paths = new ArrayList<>();
            int startPosition = 0;
            int matchPosition;
            while ((matchPosition = content.indexOf(s, startPosition)) != -1) {
                int endPosition = content.indexOf(">", matchPosition);
                String imgPath =  content.substring(matchPosition + s.length() + 1, endPosition);
                paths.add(imgPath);

                startPosition = endPosition;
            }
            return paths;
        } else {
            return null;
        }
    }
}
