/*
 * Date helpers for the recipe screen, using the device's default calendar and the yyyy-MM-dd
 * format. getYear_Week builds the key that the fragment loads weeks by. The other methods give
 * today's weekday name, today's date, a date offset by days, and the seven dates of a week
 * starting from a given day.
 */
package com.sydefen.babyinpalm.babyrecipes.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BabyRecipesUtil {
    @Nullable
    public static String getWeek(){
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; week stays null for any other
        // value.
        String week = null;
        Calendar cal = Calendar.getInstance();
        int i = cal.get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
        }
        return week;
    }
    public static int getYear_Week(int d){
        Calendar cal = Calendar.getInstance();
        // d shifts the current time by whole weeks of 604800000 ms, so -1 gives last week and 1
        // gives next week.
        cal.setTime(new Date(System.currentTimeMillis()+d*7*24*60*60*1000));
        // Moving to that week's Sunday makes every day of one week give the same year and week
        // number.
        cal.set(cal.DAY_OF_WEEK,Calendar.SUNDAY);
        int year = cal.get(cal.YEAR);
        int week = cal.get(cal.WEEK_OF_YEAR);
        // In the last days of December the week can already be week 1 of the next year.
        if (week == 1 && cal.get(cal.MONTH) == Calendar.DECEMBER) {
            year++;
        }
        // The key is the year's digits followed by the week's digits with no padding, so week 5
        // adds one digit and week 15 adds two.
        return Integer.valueOf(""+year+week);
    }
    public static String getDate(){
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
    public static String getNextDate(int d,long time){
        Date date = new Date();
        // d counts whole days of 86400000 ms, added to the given epoch milliseconds.
        date.setTime(d*24*60*60*1000+time);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
    public static List<String> getWeekList(String firstDay) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(firstDay));
        List<String> strings = new ArrayList<>();
        // Gives seven consecutive dates starting with firstDay itself, each i days of 86400000 ms
        // later. A firstDay not in yyyy-MM-dd form makes parse throw ParseException.
        for(int i = 0;i<7;i++){
            Date date = new Date();
            date.setTime(i*24*60*60*1000+cal.getTimeInMillis());
            strings.add(sdf.format(date));
        }
        return strings;
    }

}
