/*
 * Styles score and rank TextViews. A score text is colored by its band, and a rank text shows an
 * icon on its right for ranks 1 to 10. Both parse through com.lanrimex.yeah100.utils.StringUtil
 * rather than the same-named class in this package, and treat a result of -1 as unreadable.
 */
package com.lanrimex.yeah100.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.StringUtil;

public class TextViewUtil {

    /**
     * 根据成绩改变文字颜色
     * @param score
     * @param tv
     */
    public static void setTextColorByScore(String score, TextView tv)
    {
        if(!StringUtil.stringIsNull(score))
        {
            int tempScore = StringUtil.parseInt(score, -1);
            // Blank or unreadable input leaves the text color as it was.
            if(tempScore != -1)
            {
                // Below 60, which includes negatives other than -1, uses the last color. 60–69,
                // 70–79, 80–89 and 90 or more each get their own color; for example, 85 falls in
                // 80–89.
                if(tempScore >= 60 && tempScore < 70)
                {
                    tv.setTextColor(Color.rgb(0xFF, 0xAA, 0x31));
                } else if(tempScore >= 70 && tempScore < 80)
                {
                    tv.setTextColor(Color.rgb(0xFC, 0xDA, 0x45));
                } else if(tempScore >= 80 && tempScore < 90)
                {
                    tv.setTextColor(Color.rgb(0xAD, 0xDA, 0x42));
                } else if(tempScore >= 90)
                {
                    tv.setTextColor(Color.rgb(0x47, 0xC3, 0x01));
                } else
                {
                    tv.setTextColor(Color.rgb(0xF8, 0x5B, 0x09));
                }
            }
        }
    }

    /**
     * 根据排名设置textview右侧图标
     * @param rank
     * @param tv
     */
    public static void setTextViewDrawableByRank(Context context, String rank, TextView tv)
    {
        if(!StringUtil.stringIsNull(rank))
        {
            int tempRank = StringUtil.parseInt(rank, -1);
            if(tempRank != -1)
            {
                // The existing left, top and bottom drawables are kept, and only the right slot
                // changes.
                Drawable[] drawables = tv.getCompoundDrawables();
                Drawable drawable = null;
                if(tempRank >= 1 && tempRank <= 10)
                {
                    drawable = context.getResources().getDrawable(R.drawable.happy);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                if(drawable == null)
                {
                    // Outside 1 to 10 this clears all four sides, not just the right icon.
                    tv.setCompoundDrawables(null, null, null, null);
                } else
                {
                    tv.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
                }

            }
        }
    }
}
