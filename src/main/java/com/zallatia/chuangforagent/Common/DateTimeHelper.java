/*
 * Formats, parses and compares dates through a set of SimpleDateFormat patterns, each cached per
 * thread in its own ThreadLocal and created lazily by a matching getter. Every string and parse
 * helper goes through those getters, so two threads never share one formatter. Overloads taking a
 * long or no argument first wrap the millis in a Date or read the current clock. The difference
 * helpers all reduce to getBetween with a unit in seconds, and getDateBefore and getDateAfter
 * shift by whole days. getWebsiteDatetime reads a server's clock on a background task and falls
 * back to local time.
 */
package com.zallatia.chuangforagent.Common;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间帮助类
 */
public class DateTimeHelper
{
    private static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
    private static final String SIMPLE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SIMPLE_MONTH_FORMAT = "yyyy-MM";
    private static final String LOG_DATE_TIME_FORMAT = "yyyyMMdd_HHmmss";
    private static final String CODE_DATE_TIME_FORMAT = "yyMMddHHmmss";
    private static final String REPORT_DATE_FORMAT = "yyMMdd";

    /**
     * There is one ThreadLocal per pattern because SimpleDateFormat keeps mutable state and is not
     * thread-safe, so each thread gets its own instance on first use.
     */
    private static final ThreadLocal<DateFormat> tLDate = new ThreadLocal<DateFormat>();
    private static final ThreadLocal<DateFormat> tLReportDate = new ThreadLocal<DateFormat>();
    private static final ThreadLocal<DateFormat> tLDateTime = new ThreadLocal<DateFormat>();
    private static final ThreadLocal<DateFormat> tLLogDateTime = new ThreadLocal<DateFormat>();

    private static final ThreadLocal<DateFormat> tLMonth = new ThreadLocal<DateFormat>();
    private static final ThreadLocal<DateFormat> tLCodeDate = new ThreadLocal<DateFormat>();

    public static DateFormat getCodeDateFormat()
    {
        // The first call on a thread builds the formatter and stores it, and later calls on that
        // thread reuse it; every getter below follows these same steps.
        DateFormat dateFormat = tLCodeDate.get();
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat(CODE_DATE_TIME_FORMAT);
            tLCodeDate.set(dateFormat);
        }
        return dateFormat;
    }

    public static DateFormat getReportDateFormat()
    {
        DateFormat dateFormat = tLReportDate.get();
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat(REPORT_DATE_FORMAT);
            tLReportDate.set(dateFormat);
        }
        return dateFormat;
    }

    public static DateFormat getDateFormat()
    {
        DateFormat dateFormat = tLDate.get();
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
            tLDate.set(dateFormat);
        }
        return dateFormat;
    }

    public static DateFormat getMonthFormat()
    {
        DateFormat dateFormat = tLMonth.get();
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat(SIMPLE_MONTH_FORMAT);
            tLMonth.set(dateFormat);
        }
        return dateFormat;
    }

    public static DateFormat getLogDateTimeFormat()
    {
        DateFormat dateFormat = tLLogDateTime.get();
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat(LOG_DATE_TIME_FORMAT);
            tLLogDateTime.set(dateFormat);
        }
        return dateFormat;
    }

    public static DateFormat getDateTimeFormat()
    {
        DateFormat dateFormat = tLDateTime.get();
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat(SIMPLE_DATE_TIME_FORMAT);
            tLDateTime.set(dateFormat);
        }
        return dateFormat;
    }

    public static String getCodeDateTimeString(Date date)
    {
        // Gives twelve digits with a two-digit year first, e.g. 08:30:00 on day 29 of month 06 in
        // year 15 gives 150629083000.
        return getCodeDateFormat().format(date);
    }

    public static Date getMonth(String date)
    {
        // This ParsePosition overload returns null instead of throwing when the text doesn't
        // match, and it ignores any text after the matched part, so callers must check for null.
        return getMonthFormat().parse(date,new ParsePosition(0));
    }
    public static String getMonthString(long date)
    {
        return getMonthString(new Date(date));
    }
    public static String getMonthString(Date date)
    {
        return getMonthFormat().format(date);
    }

    public static Date getDateTime()
    {
        return new Date(System.currentTimeMillis());
    }

    public static Date getDate(String date)
    {
        // Returns null on text that doesn't match yyyy-MM-dd, as with getMonth.
        return getDateFormat().parse(date,new ParsePosition(0));
    }
    public static int getDateValue(Date datetime)
    {
        // Reads the yyMMdd digits as a number, e.g. day 29 of month 06 in year 15 gives 150629, so
        // values sort in date order within one century.
        return Integer.parseInt(getReportDateFormat().format(datetime));
    }
    public static final String getLogDateTimeString()
    {
        // format(Object) accepts the Long millis directly as a Number, so no Date is built here.
        return getLogDateTimeFormat().format(System.currentTimeMillis());
    }

    public static Date getDateTime(String datetime)
    {
        // Returns null unless the text matches the full yyyy-MM-dd HH:mm:ss pattern.
        return getDateTimeFormat().parse(datetime, new ParsePosition(0));
    }

    public static String getDateString()
    {
        return getDateString(System.currentTimeMillis());
    }

    public static String getDateString(long datetime)
    {
        return getDateString(new Date(datetime));
    }

    public static String getDateString(Date datetime)
    {
        return getDateFormat().format(datetime);
    }

    public static String getDateTimeString()
    {
        return getDateTimeString(System.currentTimeMillis());
    }

    public static String getDateTimeString(long datetime)
    {
        return getDateTimeString(new Date(datetime));
    }

    /**
     * @param datetime 时间
     * @return String 时间字符串
     */
    public static String getDateTimeString(Date datetime)
    {
        return getDateTimeFormat().format(datetime);
    }

    /**
     * 取两个日期之间的差值（以 scale 秒为单位）
     * @param scale 秒
     */
    public static int getBetween(Date first, Date second, int scale)
    {
        // Converts milliseconds to whole seconds, truncated toward zero; the result is positive
        // when first is later than second.
        long difValue = (first.getTime() - second.getTime()) / 1000;
        // The cast applies before the division, then integer division truncates, e.g. 9000 seconds
        // with scale 3600 gives 2.
        return (int) difValue / scale;
    }

    /**
     * 取两个日期之间的天数
     */
    public static int getBetweenDay(Date first, Date second)
    {
        // Uses a fixed 86400 seconds per day, so 47 hours apart counts as 1 day, with no calendar
        // or daylight-saving adjustment.
        return getBetween(first, second, 60 * 60 * 24);
    }

    public static int getBetweenDayToNow(Date second)
    {
        // Now is passed as first, so a past date gives a positive count.
        return getBetweenDay(new Date(System.currentTimeMillis()), second);
    }

    /**
     * 取两个日期之间的小时数
     */
    public static int getBetweenHour(Date first, Date second)
    {
        return getBetween(first, second, 60 * 60);
    }

    public static int getBetweenHourToNow(Date second)
    {
        return getBetweenHour(new Date(System.currentTimeMillis()), second);
    }

    /**
     * 取两个日期之间的分钟数
     */
    public static int getBetweenMinute(Date first, Date second)
    {
        return getBetween(first, second, 60);
    }

    public static int getBetweenMinuteToNow(Date second)
    {
        return getBetweenMinute(new Date(System.currentTimeMillis()), second);
    }

    public static int getBetweenSecond(Date first, Date second)
    {
        return getBetween(first, second, 1);
    }

    public static int getBetweenSecondToNow(Date second)
    {
        return getBetweenSecond(new Date(System.currentTimeMillis()), second);
    }

    public static int getDayOfWeek()
    {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this returns 0 for Sunday
        // through 6 for Saturday, in the default time zone.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Date getDateBefore(Date date, int day)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // The default Calendar is lenient, so a day number below 1 rolls into the previous month:
        // day 3 minus 5 becomes day 26 when the prior month has 28 days.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    public static Date getDateAfter(Date date, int day)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // A day past month end rolls forward the same way, e.g. day 30 plus 5 in a 31-day month
        // gives day 4 of the next month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.getTime();
    }

    public static Date getWebsiteDatetime()
    {
        // The request runs in doInBackground, but the caller waits on get(), so this method blocks
        // until the task finishes.
        AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>()
        {
            @Override
            protected Date doInBackground(Void... params)
            {
                if(MyApplication.isNetworkAvalible())
                {
                    try
                    {
                        URL url = new URL("http://www.vendor.example");//取得资源对象
                        URLConnection uc = url.openConnection();//生成连接对象
                        try
                        {
                            uc.connect(); //发出连接
                            // getDate reads the response's Date header as epoch milliseconds.
                            long ld = uc.getDate(); //取得网站日期时间
                            return new Date(ld); //转换为标准时间对象
                        }
                        finally
                        {
                            // Disconnects in finally so the HTTP connection is released whether
                            // connect and getDate succeed or throw.
                            if (uc instanceof HttpURLConnection)
                            {
                                ((HttpURLConnection) uc).disconnect();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Reached when there is no network or the request threw, and returns the device
                // clock instead.
                return DateTimeHelper.getDateTime();
            }
        };
        try
        {
            return task.execute().get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only if waiting on the task throws, again falling back to the device clock.
        return DateTimeHelper.getDateTime();
    }
}
