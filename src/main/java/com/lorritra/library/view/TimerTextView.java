/*
 * A text view that counts down days, hours, minutes and seconds once per second, then shows a
 * finish message. The starting time comes from either setTimes overload. beginRun starts the
 * ticks, which repost through the view's own queue until the count passes zero or stopRun clears
 * the flag.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerTextView extends TextView implements Runnable {
    private long mday;
    private long mhour;
    private long mmin;
    private long msecond;// 天，小时，分钟，秒
    private boolean run = false; // 是否启动了

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 设置时间
    public void setTimes(long[] times) {
        // Expects at least four entries, in the order day, hour, minute, second.
        mday = times[0];
        mhour = times[1];
        mmin = times[2];
        msecond = times[3];
    }

    /**
     * Subtracts one second with borrowing: 1 day 0:00:00 becomes 0 days 23:59:59, and 0 days
     * 0:00:00 becomes day -1, which run treats as finished.
     */
    private void ComputeTime() {
        msecond--;
        if (msecond < 0) {
            mmin--;
            msecond = 59;
            if (mmin < 0) {
                mmin = 59;
                mhour--;
                if (mhour < 0) {
                    mhour = 23;
                    mday--;
                }
            }
        }
    }

    public boolean isRun() {
        return run;
    }

    public void beginRun() {
        run = true;
        // run is called directly, so the first tick decrements at once and the shown time starts
        // one second below what was set.
        run();
    }

    public void stopRun() {
        run = false;
    }

    @Override
    public void run() {
        if (run) {
            // 每秒倒计时一次并刷新显示
            ComputeTime();
            String text = mday != -1 ? mday
                    + getResources().getString(R.string.textview_days) + mhour
                    + getResources().getString(R.string.textview_hours) + mmin
                    + getResources().getString(R.string.textview_minutes)
                    + msecond
                    + getResources().getString(R.string.textview_seconds)
                    : getResources().getString(R.string.text_buy)
                    + getResources().getString(R.string.text_finish);

            setText(text);
            // Day -1 marks the end: the finish text stays on screen and no further tick is posted.
            if (mday != -1) {
                postDelayed(this, 1000);
            } else {
                run = false;
            }
        } else {
            // stopRun only clears the flag. The next pending tick lands here and removes any
            // callbacks of this runnable that are still queued.
            removeCallbacks(this);
        }
    }

    public void setTimes(String endTime) {

        // Both dates go through the same pattern, so now loses its milliseconds and the difference
        // is whole seconds. If endTime does not match yyyy-MM-dd HH:mm:ss, the parse fails, the
        // error is logged, and the fields keep their old values.
        SimpleDateFormat fromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = null;
        Date nowDate = null;
        String now = sdf.format(new java.util.Date());
        try {
            endDate = fromat.parse(endTime);
            nowDate = fromat.parse(now);


            // 每分钟的毫秒数
            long untiferminute = 1000 * 60;

            // totalSeconds holds milliseconds here. For 90,061,000 ms the result is 1 day; the
            // 3,661,000 ms left give 1 hour, then 61,000 ms give 1 minute and 1,000 ms give 1
            // second.
            long totalSeconds = endDate.getTime() - nowDate.getTime();

            // An end time already passed sets every field to 0, so the first tick rolls to day -1
            // and shows the finish text.
            if (totalSeconds <= 0) {
                mday = 0;
                mhour = 0;
                mmin = 0;
                msecond = 0;
                return;
            }

            mday = totalSeconds / untiferminute / 60 / 24;
            mhour = (totalSeconds - mday * 60 * 24 * untiferminute) / untiferminute / 60;
            mmin = (totalSeconds - mday * 60 * 24 * untiferminute - mhour * 60
                    * untiferminute)
                    / untiferminute;
            msecond = (totalSeconds - mday * 60 * 24 * untiferminute - mhour
                    * 60 * untiferminute - mmin * untiferminute) / 1000;

        } catch (Exception e) {
            LogHelper.exportLog(CommonHelper.getCName(new Exception()),
                    CommonHelper.getMName(new Exception()), e.getMessage(),
                    true);
        }
    }
}
