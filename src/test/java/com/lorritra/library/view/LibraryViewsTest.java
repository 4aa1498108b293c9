/*
 * Places the library's custom views in bare Robolectric activities and moves the main looper's
 * clock by hand, so the audio label and the countdown tick without real waiting. AudioView is
 * checked against a file registered with ShadowMediaPlayer, and TimerTextView against an end time
 * and a direct four-field array. EditTextInSV, MyGridView and WViewPager are checked inside a
 * ScrollView. DefaultTabChangeListener is checked against a FragmentManager whose fragments are
 * attached and detached by tag.
 */
package com.lorritra.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.lorritra.library.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The library's views in a caller's screen: the audio player, the countdown, the form fields for
 * scrolling screens and the fragment tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class LibraryViewsTest {

    /**
     * Runs every main-looper task due within n seconds of the looper's clock.
     */
    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void audioPlaysAndShowsItsTimes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The registered duration is 3,700,000 ms, which is 3700 s or 1 h 1 min 40 s, so the total
        // label reads 01:01:40.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/visit-note.amr"), new ShadowMediaPlayer.MediaInfo(3_700_000, 0));
        AudioView audio = new AudioView(host);
        host.setContentView(audio);
        assertTrue(audio.setDataSource("/sdcard/visit-note.amr"));
        assertEquals("01:01:40", text(audio, R.id.tvAllTime));

        audio.findViewById(R.id.vPlay).performClick();
        assertTrue(audio.isPlaying());
        // the label follows once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:00:05", text(audio, R.id.tvCurrentTime));
        audio.findViewById(R.id.vPlay).performClick();
        assertFalse(audio.isPlaying());
        // seekTo takes seconds: 3605 s is 1 h 0 min 5 s, shown as 01:00:05 once play() refreshes
        // the label.
        audio.seekTo(3605);
        shadowOf(Looper.getMainLooper()).idle();
        audio.play();
        assertEquals("01:00:05", text(audio, R.id.tvCurrentTime));
        audio.pause();
        audio.setHourVisible(false);
        // With hours hidden, the hours fold into minutes: 3700 s is 61 min 40 s, shown as 61:40.
        assertEquals("61:40", text(audio, R.id.tvAllTime));

        // the dialog plays at once, and closing it lets the player go
        AlertDialog dialog = AudioView.showDialog(host, "回访录音", "/sdcard/visit-note.amr", true);
        assertTrue(dialog.isShowing());
        // The dialog's AudioView is reached by climbing three parents from its play button.
        AudioView inDialog = (AudioView) dialog.findViewById(R.id.vPlay).getParent().getParent().getParent();
        assertEquals("回访录音", inDialog.getTitle());
        assertTrue(inDialog.isPlaying());
        // The negative button closes the dialog, and after the looper runs the dialog's player has
        // been released to null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(inDialog.getMediaPlayer());

        // a file that cannot be played leaves the player empty
        assertFalse(audio.setDataSource("/sdcard/missing.amr"));
        audio.findViewById(R.id.vPlay).performClick();
        assertFalse(audio.isPlaying());
        assertEquals(0, audio.getDuration());
    }

    @Test
    public void countdownTicksToTheEnd() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimerTextView timer = new TimerTextView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(timer);
        // The end is 90,061,000 ms ahead: 86,400 s + 3,600 s + 60 s + 1 s, or 1 day, 1 hour, 1
        // minute and 1 second. Only the start of the text is checked because real time passes
        // before beginRun.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 90_061_000L));
        timer.setTimes(end);
        timer.beginRun();
        assertTrue(timer.getText().toString().startsWith("1天1小时"));
        timer.stopRun();
        seconds(1);

        // beginRun shows its first tick at once, so the array {0,0,1,1} reads 1分0秒. One more
        // second of looper time brings it to 59秒.
        timer.setTimes(new long[] {0, 0, 1, 1});
        timer.beginRun();
        assertEquals("0天0小时1分0秒", timer.getText().toString());
        seconds(1);
        assertEquals("0天0小时0分59秒", timer.getText().toString());
        // The array is replaced while the timer runs; two more seconds take the count past zero,
        // and the end text appears.
        timer.setTimes(new long[] {0, 0, 0, 1});
        seconds(2);
        assertEquals("抢购已结束", timer.getText().toString());

        // an end already past counts from zero; text that is no date keeps the fields
        timer.stopRun();
        timer.setTimes("2001-01-01 00:00:00");
        timer.setTimes("soon");
        timer.beginRun();
        assertEquals("抢购已结束", timer.getText().toString());
        timer.stopRun();
    }

    /**
     * A parent that records whether a child asked it not to take the touches.
     */
    static class Parent extends FrameLayout {
        /**
         * Stays true once any child has asked, since the |= below never clears it.
         */
        boolean disallowed;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed |= disallow;
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Test
    public void formViewsWorkInsideScrollingScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(host);
        scroll.addView(column);
        host.setContentView(scroll);

        LorritraEditText field = new LorritraEditText(host, Robolectric.buildAttributeSet().build());
        field.setTitle("手机号");
        field.setMaxLength(11);
        field.setStyle(LorritraEditText.StyleEnum.RED);
        // setMaxLength(11) cuts the 13-digit text to its first 11 characters, 13800138000.
        field.setText("1380013800099");
        column.addView(field);
        assertEquals("13800138000", field.getText());

        // The note field sits in a Parent so the test can see whether a touch on it asks its
        // parent not to intercept.
        Parent parent = new Parent(host);
        EditTextInSV note = new EditTextInSV(host);
        parent.addView(note);
        column.addView(parent);

        MyGridView grid = new MyGridView(host);
        grid.setNumColumns(3);
        // Ten tiles in 3 columns make 4 rows (3 + 3 + 3 + 1).
        String[] tiles = new String[10];
        for (int i = 0; i < tiles.length; i++)
            tiles[i] = "品种" + i;
        grid.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, tiles));
        column.addView(grid);

        // The scrollable attribute is set to false in the attribute set, which turns swiping off
        // when the pager is built.
        WViewPager pager = new WViewPager(host, Robolectric.buildAttributeSet().addAttribute(R.attr.scrollable, "false").build());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new TextView(host);
                container.addView(page);
                return page;
            }
        });
        column.addView(pager, new LinearLayout.LayoutParams(400, 200));
        // Running the main looper lets the views be laid out before the touch and child-count
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        note.dispatchTouchEvent(down);
        assertTrue(parent.disallowed);
        // inside the scroll view every row of the grid is laid out
        assertEquals(10, grid.getChildCount());
        // swiping is off from the layout attribute, and on again when set
        assertFalse(pager.isScrollable());
        // MotionEvent.obtain(down) copies the event that was already dispatched. The pager returns
        // false while swiping is off and true once it is turned on.
        assertFalse(pager.dispatchTouchEvent(MotionEvent.obtain(down)));
        pager.setScrollable(true);
        assertTrue(pager.dispatchTouchEvent(MotionEvent.obtain(down)));
    }

    @Test
    public void tabsKeepTheirFragments() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(host);
        // The content frame gets the android.R.id.tabcontent id for the tab fragments to be placed
        // in.
        content.setId(android.R.id.tabcontent);
        host.setContentView(content);
        Map<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put("home", new Fragment());
        tabs.put("report", new Fragment());
        FragmentManager fm = host.getSupportFragmentManager();
        // The listener looks fragments up in this map by tab id; the LinkedHashMap keeps the tabs
        // in the order they were put.
        DefaultTabChangeListener listener = new DefaultTabChangeListener(fm, tabs);

        listener.onTabChanged("home");
        // Each tab change is queued as a transaction, and executePendingTransactions applies it
        // before the checks.
        fm.executePendingTransactions();
        listener.onTabChanged("report");
        fm.executePendingTransactions();
        // The old tab is detached rather than removed, so going back to home reattaches the same
        // instance, still found under its tag.
        assertTrue(tabs.get("home").isDetached());
        assertTrue(tabs.get("report").isAdded());
        listener.onTabChanged("home");
        fm.executePendingTransactions();
        assertSame(tabs.get("home"), fm.findFragmentByTag("home"));
        assertFalse(tabs.get("home").isDetached());
        assertTrue(tabs.get("report").isDetached());
        // an unknown tab changes nothing
        listener.onTabChanged("my");
        fm.executePendingTransactions();
        assertFalse(tabs.get("home").isDetached());
    }
}
