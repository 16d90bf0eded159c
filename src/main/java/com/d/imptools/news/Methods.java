/*
 * Turns a past timestamp in milliseconds into a Russian "how long ago" phrase, and checks whether
 * the device can really reach the network. getTimeString picks the largest unit that fits inside
 * the elapsed time and chooses the noun form from the count. checkInternet first asks
 * ConnectivityManager for a connected active network and then makes a blocking HTTP request, so
 * callers run it off the main thread, as NewsFragment does from a worker thread.
 */
package com.d.imptools.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Methods {
    /**
     * Month and year are fixed lengths of 30 and 365 days. For example, 45 days gives 45 / 30 = 1
     * month.
     */
    private static final long MINUTE_MILLIS = 1000 * 60;
    private static final long HOUR_MILLIS = MINUTE_MILLIS * 60;
    private static final long DAY_MILLIS = HOUR_MILLIS * 24;
    private static final long MONTH_MILLIS = DAY_MILLIS * 30;
    private static final long YEAR_MILLIS = DAY_MILLIS * 365;

    public static String getTimeString(Long time){
        // Items stored without a time show an empty label.
        if (time == null) { return ""; }
        // A timestamp in the future gives a negative delta, which falls below one minute and reads
        // as just now.
        long delta = System.currentTimeMillis() - time;
        if (delta < MINUTE_MILLIS) {
            return "Только что";
        }
        else if (delta < HOUR_MILLIS) {
            // The count is at least 1 here, because delta is at least one minute. For 23 minutes,
            // 23 is not below 21 and 23 % 10 = 3, so the result is "23 минуты назад". For 41
            // minutes it is "41 минуту назад".
            long val = delta / MINUTE_MILLIS;
            String str;
            // A count of 1 gets a phrase without the number. Counts from 5 to 20 always take the
            // same plural form whatever their last digit is, which is why they are checked before
            // the last-digit tests.
            if (val == 1) { str = "Минуту назад"; }
            else if (val < 5) { str = val + " минуты назад"; }
            else if (val < 21) { str = val + " минут назад"; }
            else if (val % 10 == 0) { str = val + " минут назад"; }
            else if (val % 10 == 1) { str = val + " минуту назад"; }
            else if (val % 10 < 5) { str = val + " минуты назад"; }
            else {str = val + " минут назад"; }
            return str;
        }
        else if (delta < DAY_MILLIS) {
            // The count runs from 1 to 23 here. For 21 hours, 21 % 10 = 1, so the result is "21
            // час назад".
            long val = delta / HOUR_MILLIS;
            String str;
            if (val == 1) { str = "Час назад";}
            else if (val < 5) { str = val + " часа назад";}
            else if (val < 21) { str = val + " часов назад";}
            else if (val % 10 == 0) { str = val + " часов назад";}
            else if (val % 10 == 1) { str = val + " час назад";}
            else if (val % 10 < 5) { str = val + " часа назад";}
            else { str = val + " часов назад";}
            return str;
        }
        else if (delta < MONTH_MILLIS) {
            // The count runs from 1 to 29 here. For example, 22 days gives "22 дня назад".
            long val = delta / DAY_MILLIS;
            String str;
            if (val == 1) { str = "Вчера"; }
            else if (val < 5) { str = val + " дня назад";}
            else if (val < 21) { str = val + " дней назад";}
            else if (val % 10 == 0) { str = val + " дней назад";}
            else if (val % 10 == 1) { str = val + " день назад";}
            else if (val % 10 < 5) { str = val + " дня назад";}
            else { str = val + " дней назад";}
            return str;
        }
        else if (delta < YEAR_MILLIS) {
            // 365 / 30 leaves at most 12 months, so counts of 11 and 12 take the 5-and-above form.
            long val = delta / MONTH_MILLIS;
            String str;
            if (val == 1) { str = "Месяц"; }
            else if (val < 5) { str = val + " месяца"; }
            else { str = val + " месяцев"; }
            return str + " назад";
        }
        else if (delta >= YEAR_MILLIS) {
            return "Больше года назад";
        }
        else {
            return "";
        }
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            HttpURLConnection urlc = null;
            try {
                // The probe address comes from the system property imptools.probe.url and falls
                // back to the built-in default when that property is unset.
                URL url = new URL(System.getProperty("imptools.probe.url", "http://www.google.com/"));
                urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000);
                urlc.connect();
                // Only a 200 response counts as online. Redirects and error statuses return false.
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException ignored) {
            } finally {
                // Runs on both the success path and the exception path, so the connection is
                // released before either result is returned.
                if (urlc != null) urlc.disconnect();
            }
        }
        // Reached when there is no connected network or when the request threw an IOException.
        return false;
    }
}
