/*
 * Summarises one calendar day of tracking (start time, smoke count and rating) and orders days by
 * start time, so sorted lists run earliest first. setStartOfDay normalises any instant through
 * DateUtils.startOfDay.
 */
package com.pelletix.us.QuittersCircle.model.tracking;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class Day implements Comparable {
    private long startOfDay = 0;
    private int numOfSmokes = 0;
    private ArrayList<Long> smokes = new ArrayList<>();
    /**
     * Fixed at GOOD and read only by toString.
     */
    private final MoodEventType averageMood = MoodEventType.GOOD;
    /**
     * Defaults to 3 until setRating is called; no range is enforced.
     */
    private int rating = 3;

    /**
     * Example: starts 1000 and 2000 give -1, and equal starts give 0, whatever the counts or
     * ratings.
     */
    public int compareStartTo(Day o) {
        if (this.getStartOfDay() < o.getStartOfDay()) {
            return -1;
        } else if (this.getStartOfDay() == o.getStartOfDay()) {
            return 0;
        }

        return 1;
    }

    public long getStartOfDay() {
        return startOfDay;
    }

    public void setNumOfSmokes(int numOfSmokes) {
        this.numOfSmokes = numOfSmokes;
    }

    public void setStartOfDay(long timeInMillis) {
        this.startOfDay = DateUtils.startOfDay(timeInMillis);
    }

    public int getNumOfSmokes() {
        return numOfSmokes;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    /**
     * The cast throws ClassCastException for anything that is not a Day.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareStartTo((Day) o);
    }

    @Override
    public String toString() {
        return "Day{" +
                " startOfDay=" + new Date(startOfDay).toString() +
                ", numOfSmokes=" + numOfSmokes +
                ", smokes=" + smokes +
                ", averageMood=" + averageMood +
                ", goodPercent=" + 0.00f +
                ", okayPercent=" + 0.00f +
                ", badPercent=" + 0.00f +
                '}';
    }
}
