/*
 * Tests that open `PopupWheelView` popups over a plain host Activity, each with a single-level,
 * two-level or three-level wheel. Each test finds the newest `PopupWindow` through the application
 * shadow, moves a wheel with synthetic touch events from `drag`, then presses confirm and checks
 * the field text or the listener's argument.
 */
package com.lorritra.library.view.wheel;

import static com.fenridex.retailer.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.view.wheel.view.PopupWheelView;
import com.lorritra.library.view.wheel.view.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The wheel picker popups, in a caller's screen: a field that opens them and takes the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PopupWheelViewTest {

    private static PopupWindow popup() {
        // A one-slot array lets the lambda store the window it found.
        PopupWindow[] window = new PopupWindow[1];
        // The check polls until a popup exists and its content has a height, because `drag`
        // divides the wheel's height by its child count.
        assertTrue(await(() -> (window[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && window[0].getContentView().getHeight() > 0));
        return window[0];
    }

    /**
     * A finger drag on the wheel by the given number of rows (positive: up, to later items).
     */
    private static void drag(WheelView wheel, int rows) {
        // Row height is height over children. For example, 300 px with 5 children gives 60 px
        // rows, and with rows = 2 the finger goes from 150 to 150 - 120 - 15 = 15.
        float row = wheel.getHeight() / (float) wheel.getChildCount();
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move ends a quarter row beyond the target. UP is sent at the same point, so it adds
        // no further movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - rows * row - row / 4, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - rows * row - row / 4, 0));
    }

    @Test
    public void dragAndConfirmFillsTheField() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = new TextView(host);
        host.setContentView(field);
        new PopupWheelView(host, field, field, new String[] {"袋", "箱", "瓶", "桶"}).initViewWheel();
        PopupWindow window = popup();
        WheelView wheel = window.getContentView().findViewById(R.id.country);
        drag(wheel, 2);
        // Two rows up from item 0 reaches item 2, 瓶, which the popup's `tv0` already shows before
        // confirm.
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("瓶", ((TextView) window.getContentView().findViewById(R.id.tv0)).getText().toString());
        window.getContentView().findViewById(R.id.btnConfirm).performClick();
        assertEquals("瓶", field.getText().toString());
        // Confirm writes the choice into the field and closes the popup.
        assertFalse(window.isShowing());

        // the choice list version hands the chosen item to the caller
        SpinnerExt[] chosen = new SpinnerExt[1];
        // Each `SpinnerExt` holds a value and a label. One row from the start picks the second
        // item, whose value "4" reaches the callback.
        new PopupWheelView(host, field, Arrays.asList(new SpinnerExt("3", "零售商"), new SpinnerExt("4", "合作社")),
                obj -> chosen[0] = obj).initWheel();
        // The latest popup is the new one, because the first was closed by its confirm.
        PopupWindow list = popup();
        drag(list.getContentView().findViewById(R.id.country), 1);
        list.getContentView().findViewById(R.id.btnConfirm).performClick();
        assertEquals("4", chosen[0].getValue());
    }

    @Test
    public void cascadingWheelsFollowTheLevelAbove() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(host);
        TextView field = new TextView(host);
        root.addView(field);
        host.setContentView(root);
        String[] provinces = {"请选择", "江苏", "浙江"};
        String[][] cities = {{"-"}, {"请选择", "南京", "苏州"}, {"请选择", "杭州", "宁波"}};
        // Each level is indexed by its parents: `cities[i]` belongs to `provinces[i]`, and
        // `districts[i][j]` belongs to `cities[i][j]`. Index 0 at each level is 请选择 or "-".
        String[][][] districts = {{{"-"}}, {{"-"}, {"请选择", "玄武", "鼓楼"}, {"请选择", "姑苏"}},
                {{"-"}, {"请选择", "西湖", "滨江"}, {"请选择", "海曙"}}};

        // The given names set the starting wheels, and `tv0` joins the three with "-".
        new PopupWheelView(host, root, field, provinces, cities, districts).initThree("浙江", "杭州", "滨江");
        PopupWindow window = popup();
        View content = window.getContentView();
        assertEquals("浙江-杭州-滨江", ((TextView) content.findViewById(R.id.tv0)).getText().toString());
        // moving the city wheel refills the district wheel from its first entry
        drag(content.findViewById(R.id.city), 1);
        // One row moves the city from 杭州 (index 1) to 宁波 (index 2). The district wheel then stands
        // on 请选择, which does not appear in the text.
        assertEquals("浙江-宁波", ((TextView) content.findViewById(R.id.tv0)).getText().toString());
        content.findViewById(R.id.btnConfirm).performClick();
        assertEquals("浙江-宁波", field.getText().toString());

        // two levels: the right wheel shows the children of the left one
        new PopupWheelView(host, root, (View) field, new String[] {"江苏", "浙江"}, new String[][] {{"南京", "苏州"}, {"杭州", "宁波"}})
                .initDoubleWheel();
        View two = popup().getContentView();
        drag(two.findViewById(R.id.city), 1);
        assertEquals("浙江-宁波", ((TextView) two.findViewById(R.id.tv0)).getText().toString());
        two.findViewById(R.id.btnConfirm).performClick();
        assertEquals("浙江-宁波", field.getText().toString());
    }
}
