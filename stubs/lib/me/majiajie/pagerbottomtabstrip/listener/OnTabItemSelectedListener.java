// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip; not served by any registry), written from the app's calls.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
