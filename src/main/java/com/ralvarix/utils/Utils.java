package com.ralvarix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvarix.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers: network state, logging, keyboard, dates and the notification badge.
 */
public class Utils {

    /** Dates kept in preferences and sent to the server. */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /** Month label of the earnings screen. */
    private static final String MONTH_LABEL_FORMAT = "MMMM yyyy";
    /** Day label of an earnings group (ACTIVITY_DATE). */
    private static final String EARNING_GROUP_DATE_FORMAT = "dd MMM yyyy";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void printValue(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, "" + message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, "" + message);
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, "" + message);
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hides the soft keyboard when the user touches any view under root that is not a text field.
     */
    public static void hideKeyBoardOutSide(View root, final Activity activity) {
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideKeyBoardOutSide(group.getChildAt(i), activity);
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Returns the number in text, or defaultValue when text is not a number.
     */
    public static int convertStringToInteger(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Joins the values with commas. */
    public static String combinedString(List<String> values) {
        return TextUtils.join(",", values);
    }

    /** Joins the numbers with commas. */
    public static String combinedNumberWithComma(List<String> numbers) {
        return TextUtils.join(",", numbers);
    }

    /**
     * Returns the text stored under key in the texts JSON (pref BannersJson, saved from the
     * getAllText answer), or null when there is none.
     */
    public static String getActivityBannerData(Context context, String key) {
        String json = SharedPreferencesUtil.getPreferences(context, "BannersJson", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject texts = new JSONObject(json);
            return texts.has(key) ? texts.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Draws count on the ic_badge layer of the notification icon; 0 draws nothing.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /*
     * Dates. Stored and sent dates use "yyyy-MM-dd"; the earnings screen shows months as
     * "MMMM yyyy" (e.g. "March 2024").
     */

    /** Today as "yyyy-MM-dd". */
    public static String currentDateFormat() {
        return format(DATE_FORMAT, new Date());
    }

    /** Yesterday as "yyyy-MM-dd". */
    public static String dayPreviousDateFormat() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(DATE_FORMAT, calendar.getTime());
    }

    /** Whether date is a day before otherDate (both "yyyy-MM-dd"). */
    public static boolean isPreviousDate(String date, String otherDate) {
        Date first = parse(DATE_FORMAT, date);
        Date second = parse(DATE_FORMAT, otherDate);
        return first != null && second != null && first.before(second);
    }

    /** Whether both "yyyy-MM-dd" dates are the same day. */
    public static boolean isSameDate(String date, String otherDate) {
        Date first = parse(DATE_FORMAT, date);
        Date second = parse(DATE_FORMAT, otherDate);
        return first != null && second != null && first.equals(second);
    }

    /** The current month label. */
    public static String getCurrentDateFormat() {
        return format(MONTH_LABEL_FORMAT, new Date());
    }

    /** Today's day of the month. */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The label of the month before monthLabel when previous is true, else of the month after.
     */
    public static String getNextPreviousDateFormat(String monthLabel, boolean previous) {
        Calendar calendar = monthOf(monthLabel);
        calendar.add(Calendar.MONTH, previous ? -1 : 1);
        return format(MONTH_LABEL_FORMAT, calendar.getTime());
    }

    /** Whether monthLabel is the current month or later. */
    public static boolean isMonthExceed(String monthLabel) {
        Calendar current = monthOf(getCurrentDateFormat());
        return !monthOf(monthLabel).before(current);
    }

    /** The last day of monthLabel's month as "yyyy-MM-dd". */
    public static String getEarningDate(String monthLabel) {
        Calendar calendar = monthOf(monthLabel);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(DATE_FORMAT, calendar.getTime());
    }

    /** The number of days in monthLabel's month. */
    public static int getNumberOfDays(String monthLabel) {
        return monthOf(monthLabel).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Turns an earnings group date ("dd MMM yyyy", e.g. "05 Mar 2024") into "yyyy-MM-dd";
     * returns date unchanged when it has another form.
     */
    public static String getDateFormat(String date) {
        Date parsed = parse(EARNING_GROUP_DATE_FORMAT, date);
        return parsed != null ? format(DATE_FORMAT, parsed) : date;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** First day of the labelled month; the current month when the label cannot be read. */
    private static Calendar monthOf(String monthLabel) {
        Calendar calendar = Calendar.getInstance();
        Date date = parse(MONTH_LABEL_FORMAT, monthLabel);
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * A red circle with the count in white, drawn in the top right corner of its bounds.
     */
    static class BadgeDrawable extends Drawable {

        private final Paint mBadgePaint;
        private final Paint mTextPaint;
        private final Rect mTextRect = new Rect();
        private String mCount = "";
        private boolean mWillDraw;

        BadgeDrawable(Context context) {
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                    context.getResources().getDisplayMetrics());
            mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBadgePaint.setColor(0xFFE53935);
            mBadgePaint.setStyle(Paint.Style.FILL);
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setTextSize(textSize);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setCount(int count) {
            mCount = Integer.toString(count);
            mWillDraw = count > 0;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (!mWillDraw) {
                return;
            }
            Rect bounds = getBounds();
            float radius = (Math.min(bounds.width(), bounds.height()) / 2f - 1) / 2f;
            float centerX = bounds.right - radius - 1;
            float centerY = bounds.top + radius + 1;
            canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
            mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextRect);
            canvas.drawText(mCount, centerX, centerY + mTextRect.height() / 2f, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }
}
