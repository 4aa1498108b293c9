package com.lorritra.library.assist;

/**
 * One choice of a spinner or drop-down: the value sent to the server and the text shown, plus an
 * optional object the caller attaches.
 */
public class SpinnerExt {
    private String value;
    private String text;
    private Object tag;

    public SpinnerExt(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The shown text; drop-downs display and filter by it. */
    @Override
    public String toString() {
        return text;
    }
}
