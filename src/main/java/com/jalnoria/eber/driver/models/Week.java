/*
 * One week as two dates: index 0 is the first day and index 1 the last.
 */
package com.jalnoria.eber.driver.models;

import java.util.ArrayList;
import java.util.Date;

public class Week {
    private ArrayList<Date> dates = new ArrayList<>();

    public Week(Date startDate, Date endDate) {
        dates.add(startDate);
        dates.add(endDate);
    }

    public ArrayList<Date> getDates() {
        return dates;
    }
}
