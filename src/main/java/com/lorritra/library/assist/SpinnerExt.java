package com.lorritra.library.assist;

/**
 * A choice with a value to send and a text to show; toString gives the text, so list adapters show it.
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

    @Override
    public String toString() {
        return text;
    }
}
