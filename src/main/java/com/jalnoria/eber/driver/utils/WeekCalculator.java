/*
 * Lists the weeks of a year, newest first, each as its start and end date. A week begins on the
 * calendar's first day of the week and belongs to every year it has a day in. For the current
 * year the list starts with the current week; later weeks are left out.
 */
package com.jalnoria.eber.driver.utils;

import com.jalnoria.eber.driver.models.Week;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekCalculator {

    public ArrayList<Week> getWeeksOfYear(int year) {
        ArrayList<Week> weeks = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.clear();
        // Last day of the year, or today when the year is the current one.
        if (year == today.get(Calendar.YEAR)) {
            start.set(year, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        } else {
            start.set(year, Calendar.DECEMBER, 31);
        }
        // Back to the first day of that week.
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DATE, -1);
        }
        // Walk back a week at a time while the week still has a day in the year.
        while (true) {
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DATE, 6);
            if (end.get(Calendar.YEAR) < year) {
                break;
            }
            weeks.add(new Week(start.getTime(), end.getTime()));
            start.add(Calendar.DATE, -7);
        }
        return weeks;
    }
}
