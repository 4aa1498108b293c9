package com.lorritra.library.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Whole years between two months, as a customer's cooperation length is counted. */
public class DateTimeHelperTest {

    private static int years(String end, String start) {
        return DateTimeHelper.calculateYearsBetweenDates(DateTimeHelper.getDate(end, "yyyy-MM"),
                DateTimeHelper.getDate(start, "yyyy-MM"));
    }

    @Test
    public void aYearEndsOnTheSameMonthAcrossALeapYear() {
        assertEquals(6, years("2026-12", "2020-12"));
        assertEquals(5, years("2026-11", "2020-12"));
    }
}
