/*
 * Stateless Android helpers that hide the soft keyboard, check email format and legal age, convert
 * dp to pixels, and encode a bitmap as a JPEG data URI. Every method is static and independent,
 * reading only its arguments, the device clock or the context's resources.
 */
package com.ixtarel.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {
    /**
     * The view must be attached to a window, because its window token tells the input method which
     * keyboard to close. Flag 0 hides the keyboard whether it was shown implicitly or explicitly.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * TextUtils.isEmpty treats both null and an empty sequence as empty, so neither reaches the
     * platform email pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Age is the difference in calendar years, reduced by one when this year's birthday has not
     * come yet, that is, an earlier month or the same month with an earlier day. Example: someone
     * born 15 June 2006 and checked on 10 June 2024 first gets 18, then 17 because 10 < 15, so the
     * result is false. On 15 June 2024 the age stays 18 and the result is true. Both dates use the
     * device's default time zone.
     */
    public static boolean isAdult(Date date){
        if (date == null) {
            return false;
        }
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(date.getTime());
        long currentTimeMillis = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(currentTimeMillis);
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month1 = today.get(Calendar.MONTH) + 1;
        int year1 = today.get(Calendar.YEAR);
        int day2 = dob.get(Calendar.DAY_OF_MONTH);
        int month2 = dob.get(Calendar.MONTH) + 1; /* 1 based */
        int year2 = dob.get(Calendar.YEAR);
        int age = year1 - year2;
        int offset = month1 - month2;

        if (month1 < month2) {
            age--;
            offset = month1 + 12 - month2;
            if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                offset--;
            }
        }
        else if (month1 == month2 && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            age--;
            offset = 11;
        }
        // Calculate the day offset when today's day is after the birth day.
        if (today.get(Calendar.DAY_OF_MONTH) > dob.get(Calendar.DAY_OF_MONTH)) {
            day2 = today.get(Calendar.DAY_OF_MONTH);
            day = dob.get(Calendar.DAY_OF_MONTH);
        }
        // Today's day is before the birth day: borrow the days of the previous month.
        else if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            day2 =  today.get(Calendar.DAY_OF_MONTH);
            day = today.get(Calendar.DAY_OF_MONTH);
            today.add(Calendar.MONTH, -1); // Go back to previous month.
            int numDays = today.getActualMaximum(Calendar.DAY_OF_MONTH);
            day += numDays;  // Previous month max number of days.
            day2 = dob.get(Calendar.DAY_OF_MONTH);
        }
        else if (offset == 12) {
            age++;
        }
        return age >= 18;
    }

    public static float dpToPx(float valueInDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale relative to the baseline density, so at 480 dpi, 16 dp
        // becomes 16 × 3 = 48 px. The float result is not rounded.
        return valueInDp * (metrics.densityDpi / 160f);
    }



    /**
     * Compression at JPEG quality 80 drops any transparency. Base64.DEFAULT also inserts line
     * breaks into the encoded text that follows the data URI header.
     */
    public static String bitmapToBase64(  Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] byteArray = baos.toByteArray();
        return "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
