/*
 * Keeps the app's local SQLite store for tambola random numbers, crossed numbers for two tickets,
 * quiz questions and answers, notifications and ad placements. Every public method except the
 * constructor opens a writable database through the inner helper, runs its queries or edits on the
 * shared handle, and closes it before returning. Inserts take comma-separated text or JSON and
 * turn each entry into a row. Reads turn rows back into TambolaNumber, Quiz, NotificationData and
 * AdData objects, or into counts and strings. The helper creates all six tables on first use and
 * drops and rebuilds them when the version rises.
 */
package com.ralvarix.localDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvarix.ads.AdData;
import com.ralvarix.notification.NotificationData;
import com.ralvarix.quiz.Quiz;
import com.ralvarix.tombola.TambolaNumber;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseFunctions {

    private static final String DATABASE_NAME = "MCK.sqlite";
    /**
     * Raising this makes the helper's onUpgrade run on the next open, which drops every table and
     * recreates it empty.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_RANDOM_NUMBER   = "TambolaRandomNumber";
    private static final String TABLE_NAME_CROSS_NUMBER    = "TambolaCrossNumber";
    private static final String TABLE_NAME_CROSS_NUMBER_SECOND_TICKET    = "TambolaCrossNumberSecondTicket";
    private static final String TABLE_NAME_NOTIFICATION    = "NotificationData";
    private static final String TABLE_NAME_QUIZ_MAIN       = "QuizMain";
    private static final String TABLE_NAME_ADS             = "ADS_TABLE";


    private static final String FIELD_ADMOB_KEY  = "adMobKey";
    private static final String FIELD_ADS_SIZE  = "adsSize";
    private static final String FIELD_BANNER_TYPE  = "bannerType";
    private static final String FIELD_RENDER_URL  = "renderURL";
    private static final String FIELD_PAGE_ALIAS  = "pageAlias";
    private static final String FIELD_AD_STATUS  = "status";


    private static final String FIELD_ID    = "id";
    /**
     * Holds the same column name as FIELD_ID, so reads of the cross-number tables can look up the
     * key through FIELD_ID.
     */
    private static final String FIELD_ID_CROSS_NUMBER    = "id";
    private static final String FIELD_IS_CROSSED = "isCrossed";
    /**
     * Set to 2 by updateCrossNumbersSendStatus; inserts leave it NULL.
     */
    private static final String FIELD_IS_CROSSED_SEND = "isCrossedNumberSend";
    private static final String FIELD_CROSS_NUMBERS = "crossNumbers";

    private static final String FIELD_RANDOM_NUMBERS = "randomNumbers";
    private static final String FIELD_IS_POPULATED = "isPopulated";

    private static final String FIELD_QUESTION_NUMBER = "questionNumber";
    private static final String FIELD_QUESTION_NAME = "questionName";
    private static final String FIELD_QUESTION_CATEGORY = "questionCategory";
    private static final String FIELD_QUESTION_IMAGE = "questionImage";
    private static final String FIELD_QUESTION_TIME_IN_SEC = "questionTimeInSec";
    private static final String FIELD_QUESTION_START_TIME_IN_SECS = "questionStartTimeInSecs";
    private static final String FIELD_QUESTION_END_TIME_IN_SECS = "questionEndTimeInSecs";
    private static final String FIELD_ANSWER_POINTS = "answerPoints";
    private static final String FIELD_ANSWERS_OPTIONS = "answersOptions";
    private static final String FIELD_CORRECT_ANSWER = "correctAnswer";
    private static final String FIELD_QUESTION_USER_ANSWER = "questionUserAnswer";
    private static final String FIELD_TIME_TAKEN = "answerTimeTaken";
    private static final String FIELD_IS_ANSWER_SUBMIT = "isAnswerSubmit";
    private static final String FIELD_LIFELINE_ID = "lifeLineId";
    private static final String FIELD_QUESTION_ID = "questionId";
   

    private static final String FIELD_NOTIFICATION_ID = "notificationId";
    private static final String FIELD_DATA = "notificationData";
    private static final String FIELD_MOBILE_PAGE_ID = "mobilePageId";
    private static final String FIELD_READ_STATUS = "readStatus";
    private static final String FIELD_NOTIFY_STATUS = "notifyStatus";
    /**
     * In the notification table this column stores the NotifyImage value from the JSON, and reads
     * return it as the image URL.
     */
    private static final String FIELD_SORT_ORDER = "sortOrder";
    /**
     * Stores the NotifyType value from the JSON, and reads return it as the notify type.
     */
    private static final String FIELD_WEB_PAGE_ID = "webPageId";


    /**
     * Assigned by open() and released by close(); each method uses it only between those two
     * calls.
     */
    private SQLiteDatabase sdb;
    private Context context;
    private DBHelper sdbHelper;

    /**
     * Building the helper does not open the database; that happens on each method's first open().
     */
    public DataBaseFunctions(Context c) {
        this.context = c;
        sdbHelper = new DBHelper(context);
    }

    /**
     * Every call replaces sdb with a fresh writable handle, so it must run before any query in a
     * method.
     */
    private DataBaseFunctions open() {
        sdb = sdbHelper.getWritableDatabase();
        return this;
    }

    private void close() {
        sdb.close();
    }

    /**
     * Returns the number of stored random numbers by counting every row in the table.
     */
    public int countRandomNumbersSize(){
        open();
        String query = "SELECT *FROM " + TABLE_NAME_RANDOM_NUMBER;
        Cursor cursor = sdb.rawQuery(query, null);
        cursor.moveToFirst();
        int X = cursor.getCount();
        cursor.close();
        Utils.printValue("get total events ", "" + X);
        close();
        return X;
    }

    /**
     * The flag picks the table: true reads the first ticket's crossed numbers and false reads the
     * second ticket's.
     */
    public int countCrossedNumbersSize(boolean isFirstTicket){
        open();
        String query = "SELECT *FROM " + (isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET);
        Cursor cursor = sdb.rawQuery(query, null);
        cursor.moveToFirst();
        int X = cursor.getCount();
        Utils.printValue("get total cross numbers ", "" + X);
        close();
        return X;
    }

    /**
     * Counts every stored quiz question, whatever its time window or answer state.
     */
    public int countQuizSize(){
        open();
        String query = "SELECT *FROM " + TABLE_NAME_QUIZ_MAIN;
        Cursor cursor = sdb.rawQuery(query, null);
        cursor.moveToFirst();
        int X = cursor.getCount();
        Utils.printValue("get total questions ", "" + X);
        close();
        return X;
    }

    /**
     * Counts only unread notifications, that is rows whose readStatus is 0.
     */
    public int countNotification(){
        open();
        String query = "SELECT * FROM " + TABLE_NAME_NOTIFICATION + " where " + FIELD_READ_STATUS +" = " + 0 ;

        Cursor cursor = sdb.rawQuery(query, null);
        cursor.moveToFirst();
        int X = cursor.getCount();
        Utils.printValue("get total count ", "" + X);
        close();
        return X;
    }


    /**
     * Counts all notifications, read or unread, so a result of 0 means the table is empty.
     */
    public int checkNotificationExists(){
        open();
        String query = "SELECT * FROM " + TABLE_NAME_NOTIFICATION ;

        Cursor cursor = sdb.rawQuery(query, null);
        cursor.moveToFirst();
        int X = cursor.getCount();
        Utils.printValue("get total count ", "" + X);
        close();
        return X;
    }

    /**
     * Returns at most limit rows in whatever order SQLite yields, since the query has no ORDER BY.
     * Example: with 90 rows stored and limit 10, ten objects come back.
     */
    public ArrayList<TambolaNumber> getAllRandomNumbers(int limit) {
        open();
        ArrayList<TambolaNumber> aListofNames = new ArrayList<TambolaNumber>();
        Cursor cursr = sdb.rawQuery(
                "SELECT * FROM " + TABLE_NAME_RANDOM_NUMBER + " LIMIT " + limit,
                null);
        // A non-zero isPopulated becomes true and 0 becomes false; a NULL column reads as 0 and so
        // as false.
        while (cursr.moveToNext()) {
            aListofNames.add(new TambolaNumber(cursr.getInt(cursr
                    .getColumnIndex(FIELD_ID)), cursr
                    .getString(cursr
                            .getColumnIndex(FIELD_RANDOM_NUMBERS)),cursr.getInt(cursr
                    .getColumnIndex(FIELD_IS_POPULATED)) != 0 ));
        }
        close();
        Utils.printValue("Values List=", "" + aListofNames);
        return aListofNames;

    }


    /**
     * The boolean on each TambolaNumber is taken from isCrossed, which starts at 0 on insert and
     * becomes 1 through updateCrossNumbers.
     */
    public ArrayList<TambolaNumber> getAllCrossedNumbers(boolean isFirstTicket) {
        open();
        ArrayList<TambolaNumber> aListofNames = new ArrayList<TambolaNumber>();
        String query = "SELECT * FROM " + (isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET);

        Cursor cursr = sdb.rawQuery(query,null);
        while (cursr.moveToNext()) {
            aListofNames.add(new TambolaNumber(cursr.getInt(cursr
                    .getColumnIndex(FIELD_ID)), cursr
                    .getString(cursr
                            .getColumnIndex(FIELD_CROSS_NUMBERS)),cursr.getInt(cursr
                    .getColumnIndex(FIELD_IS_CROSSED)) != 0 ));
        }
        close();
        Utils.printValue("Values List=", "" + aListofNames);
        return aListofNames;

    }

    /**
     * Returns the text of every row in the chosen ticket's table; neither isCrossed nor
     * isCrossedNumberSend is checked.
     */
    public ArrayList<String> getAllCrossedNumbersToSend(boolean isFirstTicket) {
        open();
        ArrayList<String> aListofNames = new ArrayList<String>();
        String query = "SELECT " + FIELD_CROSS_NUMBERS + " FROM " + (isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET);

        Cursor cursr = sdb.rawQuery(query,null);
        while (cursr.moveToNext()) {
            aListofNames.add(cursr
                    .getString(cursr
                            .getColumnIndex(FIELD_CROSS_NUMBERS)));
        }
        close();
        Utils.printValue("Values List=", "" + aListofNames);
        return aListofNames;

    }

    /**
     * Keeps questions whose end time is at or after currentTime. The end-time column has INTEGER
     * affinity, so SQLite compares the quoted literal as a number. Example: a question ending at
     * 300 is returned for currentTime 250 or 300 but not 301.
     */
    public ArrayList<Quiz> getAllQuizQuestions(int currentTime) {
        open();
        ArrayList<Quiz> aListofNames = new ArrayList<Quiz>();
        String query = "SELECT * FROM " + TABLE_NAME_QUIZ_MAIN + " where " + FIELD_QUESTION_END_TIME_IN_SECS
                    + " >= '"+currentTime+"'";
      
        Cursor cursr = sdb.rawQuery(query,null);
        while (cursr.moveToNext()) {
            // The integer question number is turned into a String for the Quiz constructor. The
            // argument order here must match that constructor's parameter order.
            aListofNames.add(new Quiz(String.valueOf(cursr.
                    getInt(cursr.getColumnIndex(FIELD_QUESTION_NUMBER))),
                    cursr.getString(cursr.getColumnIndex(FIELD_QUESTION_ID)),
                    cursr.getString(cursr.getColumnIndex(FIELD_QUESTION_NAME)),
                    cursr
                    .getString(cursr.getColumnIndex(FIELD_QUESTION_CATEGORY)),
                    cursr
                    .getString(cursr.getColumnIndex(FIELD_ANSWERS_OPTIONS)),
                    cursr
                            .getString(cursr.getColumnIndex(FIELD_CORRECT_ANSWER)),cursr
                    .getString(cursr.getColumnIndex(FIELD_QUESTION_IMAGE)),
                    cursr.getInt(cursr.getColumnIndex(FIELD_QUESTION_TIME_IN_SEC)),
                    cursr.getInt(cursr.getColumnIndex(FIELD_QUESTION_START_TIME_IN_SECS)),
                    cursr.getInt(cursr.getColumnIndex(FIELD_QUESTION_END_TIME_IN_SECS)),
                    cursr.getInt(cursr.getColumnIndex(FIELD_ANSWER_POINTS))));
        }
        close();
        Utils.printValue("Values List=", "" + aListofNames);
        return aListofNames;

    }

    /**
     * Returns answers that are marked submitted (isAnswerSubmit = 1) for question numbers up to
     * the given one. The bound text is compared numerically against the integer key. Example: "5"
     * returns submitted rows numbered 1 to 5.
     */
    public ArrayList<Quiz> getAllAnsweredQuestions(String currentQuestion) {
        open();
        ArrayList<Quiz> aListofNames = new ArrayList<Quiz>();
        // Only four columns are selected, and they go to the four-argument Quiz constructor. Rows
        // moved off state 1 by updateUserAnswerUploadStatus no longer appear here.
        String query = "SELECT " + FIELD_QUESTION_ID + ", " + FIELD_QUESTION_USER_ANSWER + ", " + FIELD_TIME_TAKEN + ", " + FIELD_LIFELINE_ID + " FROM " + TABLE_NAME_QUIZ_MAIN + " where " + FIELD_IS_ANSWER_SUBMIT
                    + " = " + 1 + " and " + FIELD_QUESTION_NUMBER + " <= ?";

        Cursor cursr = sdb.rawQuery(query, new String[]{String.valueOf(currentQuestion)});
        while (cursr.moveToNext()) {
            aListofNames.add(new Quiz(cursr.getString(cursr.getColumnIndex(FIELD_QUESTION_ID)),
                    cursr
                    .getString(cursr.getColumnIndex(FIELD_QUESTION_USER_ANSWER)),cursr.getInt(cursr.getColumnIndex(FIELD_TIME_TAKEN)),cursr.getInt(cursr.getColumnIndex(FIELD_LIFELINE_ID))));
        }
        close();
        Utils.printValue("Values List=", "" + aListofNames);
        return aListofNames;

    }

    /***********************************************
     * INSERT FUNCTIONS
     ***********************************************
     */

    public void insertRandomNumbers(String result) {
        // Each comma-separated piece becomes its own row with isPopulated 0. Example: "12,45,7"
        // adds three rows. The pieces are stored as given, without trimming spaces.
        open();
        String[] values = result.split(",");
        for(int i=0; i < values.length; i++){
            ContentValues cv = new ContentValues();
            cv.put(FIELD_RANDOM_NUMBERS, values[i]);
            cv.put(FIELD_IS_POPULATED, 0);
            // A failed insert is printed and skipped, so the remaining pieces are still stored.
            try {
                sdb.insertOrThrow(TABLE_NAME_RANDOM_NUMBER, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        close();
    }


    /**
     * Orders rows by descending autoincrement id, so the notification inserted last comes first.
     */
    public ArrayList<NotificationData> getAllNotificationData() {
        open();
        ArrayList<NotificationData> aListofNames = new ArrayList<NotificationData>();
        String query = "SELECT * FROM " + TABLE_NAME_NOTIFICATION + " ORDER BY " + FIELD_NOTIFICATION_ID +" desc";

        Cursor cursr = sdb.rawQuery(query,null);
        while (cursr.moveToNext()) {
            NotificationData notificationData = new NotificationData();
            notificationData.setNotifyId(cursr.getString(cursr.getColumnIndex(FIELD_NOTIFICATION_ID)));
            notificationData.setNotifyText(cursr.getString(cursr.getColumnIndex(FIELD_DATA)));
            notificationData.setReadStatus(cursr.getInt(cursr.getColumnIndex(FIELD_READ_STATUS)));
            notificationData.setMobilePageId(cursr.getString(cursr.getColumnIndex(FIELD_MOBILE_PAGE_ID)));
            notificationData.setNotifyStatus(cursr.getInt(cursr.getColumnIndex(FIELD_NOTIFY_STATUS)));
            notificationData.setImageUrl(cursr.getString(cursr.getColumnIndex(FIELD_SORT_ORDER)));
            notificationData.setNotifyType(cursr.getString(cursr.getColumnIndex(FIELD_WEB_PAGE_ID)));
            aListofNames.add(notificationData);
        }
        close();
        Utils.printValue("Values List=", "" + aListofNames);
        return aListofNames;

    }


    /**
     * Splits the text the same way as insertRandomNumbers and stores each piece with isCrossed 0
     * in the chosen ticket's table. isCrossedNumberSend is left NULL until
     * updateCrossNumbersSendStatus sets it.
     */
    public void insertCrossNumbers(String result, boolean isFirstTicket) {
        open();
        String[] valueArray = result.split(",");

        Utils.printValue("","" + valueArray);

        for(int i=0; i < valueArray.length ; i++){
            ContentValues cv = new ContentValues();
            cv.put(FIELD_CROSS_NUMBERS, valueArray[i]);
            cv.put(FIELD_IS_CROSSED, 0);
            try {
                sdb.insertOrThrow(isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.printValue("Exception","");
            }
        }
        close();
    }

    /**
     * Parses a JSON object whose questions sit under the keys "0", "1", and so on, and stores one
     * row per question with submit state and lifeline reset to 0.
     */
    public void insertQuizData(String result) {
        open();
        try {

            JSONObject response = new JSONObject(result);
            // Reads length() - 6 numbered entries, so six of the object's keys are never read as
            // questions. Example: an object with 16 keys yields questions "0" to "9".
            for (int i = 0; i < response.length() - 6 ; i++) {
                JSONObject explrObject = response.getJSONObject(i + "");

                String question_no = explrObject.getString("QUESTION_NO");
                String question_id = explrObject.getString("QUESTION_ID");
                String cat_name = explrObject.getString("CATEGORY_NAME");
                String question = explrObject.getString("QUESTION");
                String c_answer = explrObject.getString("CORRECT_ANSWER");
                String qtime_in_sec = explrObject.getString("QUESTION_TIME_IN_SEC");
                String a_points = explrObject.getString("ANSWER_POINTS");
                String qstime_in_sec = explrObject.getString("QUESTION_START_TIME_IN_SECS");
                String qetime_in_sec = explrObject.getString("QUESTION_END_TIME_IN_SECS");
                String q_image = explrObject.getString("QUESTION_IMAGE");
                JSONArray answNumberArray = explrObject.getJSONArray("ANSWER_OPTION");

                List<String> final_answer = new ArrayList<String>();
                // Each option is turned into a string and the list is joined by
                // Utils.combinedString into one text column.
                for (int a = 0; a < answNumberArray.length(); a++) {
                    final_answer.add(answNumberArray.get(a).toString());
                }
                ContentValues cv = new ContentValues();
                cv.put(FIELD_QUESTION_NUMBER,question_no);
                cv.put(FIELD_QUESTION_NAME, question);
                cv.put(FIELD_QUESTION_IMAGE, q_image);
                cv.put(FIELD_QUESTION_CATEGORY,cat_name);
                cv.put(FIELD_ANSWERS_OPTIONS, Utils.combinedString(final_answer));
                cv.put(FIELD_CORRECT_ANSWER,c_answer);
                cv.put(FIELD_QUESTION_TIME_IN_SEC, Integer.parseInt(qtime_in_sec));
                cv.put(FIELD_QUESTION_START_TIME_IN_SECS, Integer.parseInt(qstime_in_sec));
                cv.put(FIELD_QUESTION_END_TIME_IN_SECS, Integer.parseInt(qetime_in_sec));
                cv.put(FIELD_ANSWER_POINTS, Integer.parseInt(a_points));
                cv.put(FIELD_IS_ANSWER_SUBMIT,0);
                cv.put(FIELD_LIFELINE_ID,0);
                cv.put(FIELD_QUESTION_ID,question_id);
                // questionNumber is the table's INTEGER PRIMARY KEY, so a repeated number makes
                // this throw. The catch below then ends the loop, and later questions are not
                // stored. Rows inserted before the failure stay, because no transaction wraps the
                // loop.
                sdb.insertOrThrow(TABLE_NAME_QUIZ_MAIN, null, cv);
            }
            Utils.logInfo("Database","Quiz Data Inserted");
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError("Json Exception","Quiz Data Insert Json Exception");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logError("Exception","Quiz Data Insert Exception");
        }
        close();
    }

    /**
     * Adds every notification as unread and not notified, then trims old read ones. A null or
     * empty array changes nothing.
     */
    public void insertNotificationData(JSONArray response) {
        open();
        try {
            if(response != null && response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject explrObject = response.getJSONObject(i);

                    String data = explrObject.getString("NotifyText");
                    String mobile_page_id = explrObject.getString("MobilePageId");
                    String notify_image = explrObject.getString("NotifyImage");
                    String notify_type = explrObject.getString("NotifyType");

                    ContentValues cv = new ContentValues();
                    cv.put(FIELD_DATA, data);
                    cv.put(FIELD_NOTIFY_STATUS, 0);
                    cv.put(FIELD_READ_STATUS, 0);
                    cv.put(FIELD_MOBILE_PAGE_ID, mobile_page_id);
                    cv.put(FIELD_SORT_ORDER, notify_image);
                    cv.put(FIELD_WEB_PAGE_ID, notify_type);
                    sdb.insertOrThrow(TABLE_NAME_NOTIFICATION, null, cv);
                }
                //delete older data
                int row_limit = 50;
                // Only read notifications (readStatus 1) are counted and can be trimmed, so unread
                // rows are never removed here however many there are.
                String countNotificationQuery = "SELECT "+ FIELD_NOTIFICATION_ID + " FROM " + TABLE_NAME_NOTIFICATION + " where "+ FIELD_READ_STATUS + " = 1" ;
                Cursor countNotificationCursor = sdb.rawQuery(countNotificationQuery,null);
                int countNotification = countNotificationCursor.getCount();
                countNotificationCursor.close();
                // Keeps the 50 newest read rows by deleting the lowest ids. Example: 58 read rows
                // give offset 8, so the 8 oldest read rows are deleted.
                if (countNotification > row_limit) {
                    int offset = countNotification - row_limit;
                    String query = "delete from " + TABLE_NAME_NOTIFICATION + " where " + FIELD_NOTIFICATION_ID + " in"
                            +" (select  "+ FIELD_NOTIFICATION_ID + " from  "+ TABLE_NAME_NOTIFICATION +" where "+ FIELD_READ_STATUS + " = 1 " +
                            "order by "+ FIELD_NOTIFICATION_ID + " LIMIT "+offset+")";
                    Cursor deleteCursor = sdb.rawQuery(query, null);

                    // rawQuery is lazy; reading the count runs the delete
                    deleteCursor.getCount();
                    deleteCursor.close();
                }

                Utils.logInfo("Database", "Notification Data Inserted");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError("Json Exception", "Notification Data Insert Json Exception");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logError("Exception", "Notification Data Insert Exception");
        }
        close();
    }

    /**
     * Deletes the row with this id. An unknown id deletes nothing.
     */
    public void deleteNotification(String notificationId) {
        open();
        sdb.delete(TABLE_NAME_NOTIFICATION, FIELD_NOTIFICATION_ID+" =? ", new String[]{notificationId});
        close();
    }

    /**
     * Replaces the whole ad table with the array's entries. A null array leaves the existing rows
     * in place, and an empty array leaves the table empty.
     */
    public void insertAdsData(JSONArray response) {
        open();
        try {
            if(response != null) {
                // Because the clear happens before any parse, a JSON error partway through leaves
                // only the entries read before it.
                sdb.delete(TABLE_NAME_ADS, null, null);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject explrObject = response.getJSONObject(i);

                    String bannerType = explrObject.getString("BannerType");
                    String renderURL = explrObject.getString("RenderURL");
                    String admobKey = explrObject.getString("AdmobKey");
                    String pageAlias = explrObject.getString("PageAlias");
                    String adSize = explrObject.getString("AdSize");

                    ContentValues cv = new ContentValues();
                    cv.put(FIELD_BANNER_TYPE, bannerType);
                    cv.put(FIELD_RENDER_URL, renderURL);
                    cv.put(FIELD_ADMOB_KEY, admobKey);
                    cv.put(FIELD_PAGE_ALIAS, pageAlias);
                    cv.put(FIELD_ADS_SIZE, adSize);

                    sdb.insertOrThrow(TABLE_NAME_ADS, null, cv);
                }
            }
            Utils.logInfo("Database", "Notification Data Inserted");
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.logError("Json Exception", "Notification Data Insert Json Exception");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logError("Exception", "Notification Data Insert Exception");
        }
        close();
    }

    /**
     * Returns null when no row matches both page alias and size, or when any exception is thrown.
     * If several rows match, each pass of the loop overwrites the fields, so the last row read
     * wins.
     */
    public AdData getAdFromPageAlias(String pageAlias, String size) {
        open();
        AdData adData = null;
        try {
            adData = new AdData();
            // Both values are bound as arguments rather than joined into the SQL text.
            String query = "SELECT * FROM " + TABLE_NAME_ADS + " where " + FIELD_PAGE_ALIAS + " = ? and "+ FIELD_ADS_SIZE +" = ?";

            Cursor cursr = sdb.rawQuery(query, new String[]{String.valueOf(pageAlias), String.valueOf(size)});
            if(cursr != null && cursr.getCount() > 0) {
                while (cursr.moveToNext()) {

                    adData.setPageAlias(cursr.getString(cursr.getColumnIndex(FIELD_PAGE_ALIAS)));
                    adData.setAdmobKey(cursr.getString(cursr.getColumnIndex(FIELD_ADMOB_KEY)));
                    adData.setAdSize(cursr.getString(cursr.getColumnIndex(FIELD_ADS_SIZE)));
                    adData.setBannerType(cursr.getString(cursr.getColumnIndex(FIELD_BANNER_TYPE)));
                    adData.setRenderUrl(cursr.getString(cursr.getColumnIndex(FIELD_RENDER_URL)));
                }
            } else adData = null;
            cursr.close();

            close();
        } catch (Exception exception){
            adData = null;
            close();
        }

        Utils.printValue("Values List=", "" + adData);
        return adData;

    }

    /**
     * Returns the AdMob key of one row with the given size, or null if there is none or the query
     * fails. LIMIT 1 means at most one key is read.
     */
    public String getInterstitialAdUnitId(String size) {
        open();
        String key = null;
        try {
            String query = "SELECT " +FIELD_ADMOB_KEY + " FROM " + TABLE_NAME_ADS + " where " + FIELD_ADS_SIZE + " = ? limit 1";
            Cursor cursr = sdb.rawQuery(query, new String[]{String.valueOf(size)});
            if(cursr != null && cursr.getCount() > 0) {
                while (cursr.moveToNext()) {
                    key = cursr.getString(cursr.getColumnIndex(FIELD_ADMOB_KEY));
                }
            } else key = null;
            cursr.close();
            close();
        } catch (Exception exception){
            key = null;
            close();
        }
        System.out.println("Values ="+key);
        return key;

    }

    /***********************************************
     * DELETE FUNCTIONS
     ***********************************************
     */

    // clear table
    public void clearRandomTable() {
        // Removes every stored random number; the autoincrement counter keeps climbing, so new ids
        // do not restart at 1.
        open();
        sdb.delete(TABLE_NAME_RANDOM_NUMBER, null, null);
        close();
    }
    // clear table
    public void clearCrossTable(boolean isFirstTicket) {
        open();
        // Clears only the ticket chosen by the flag; the other ticket's crossed numbers stay.
        sdb.delete((isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET), null, null);
        close();
    }

    // clear table
    public void clearQuizTable() {
        open();
        sdb.delete(TABLE_NAME_QUIZ_MAIN, null, null);
        close();
    }
    /**
     * Empties the quiz, both cross-number, notification and random-number tables; the ad table is
     * left as it is.
     */
    public void clearAllTable() {
        open();
        sdb.delete(TABLE_NAME_QUIZ_MAIN, null, null);
        sdb.delete(TABLE_NAME_CROSS_NUMBER, null, null);
        sdb.delete(TABLE_NAME_CROSS_NUMBER_SECOND_TICKET, null, null);
        sdb.delete(TABLE_NAME_NOTIFICATION, null, null);
        sdb.delete(TABLE_NAME_RANDOM_NUMBER, null, null);
        close();
    }
    /***********************************************
     * UPDATE FUNCTIONS
     ***********************************************
     */

    public void updateCrossNumbers(String number, boolean isFirstTicket) {
        // Marks as crossed every row in the chosen ticket whose text equals number exactly.
        // Duplicates are all updated, and a number that is not stored changes nothing.
        open();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_IS_CROSSED, 1);
        sdb.update((isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET), cv,  FIELD_CROSS_NUMBERS + " = ?",
                new String[] { number });
        close();
    }

    /**
     * Marks all unread notifications as read, which also makes them candidates for trimming in
     * insertNotificationData. The count check only skips the update when nothing is unread.
     */
    public void updateNotificationStatus() {
        open();
        String query = "SELECT * FROM " + TABLE_NAME_NOTIFICATION + " where " + FIELD_READ_STATUS +" = " + 0 ;

        Cursor cursr = sdb.rawQuery(query,null);
        cursr.moveToFirst();
        if(cursr.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_READ_STATUS, 1);
            sdb.update(TABLE_NAME_NOTIFICATION, cv, FIELD_READ_STATUS + " = ?",
                    new String[]{"0"});
        }
        close();
    }

    /**
     * Sets the send flag to 2 on every row matching the number in the chosen ticket's table.
     */
    public void updateCrossNumbersSendStatus(String number, boolean isFirstTicket) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_IS_CROSSED_SEND, 2);
        sdb.update((isFirstTicket ? TABLE_NAME_CROSS_NUMBER : TABLE_NAME_CROSS_NUMBER_SECOND_TICKET), cv,  FIELD_CROSS_NUMBERS + " = ?",
                new String[] { number });
        close();
    }

    /**
     * Stores the user's answer, time taken and submit state on the question with this number.
     * questionNumber is the primary key, so at most one row changes.
     */
    public void updateUserAnswer(String qnumber, String answer, int timeTaken, int isSubmitAnswer) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_TIME_TAKEN, timeTaken);
        cv.put(FIELD_QUESTION_USER_ANSWER, answer);
        cv.put(FIELD_IS_ANSWER_SUBMIT, isSubmitAnswer);
        sdb.update(TABLE_NAME_QUIZ_MAIN, cv, FIELD_QUESTION_NUMBER+" =? " ,
                new String[]{qnumber});
        close();
    }

    /**
     * Changes only a row still in submit state 1, so calling it again after the state has moved on
     * has no effect.
     */
    public void updateUserAnswerUploadStatus(String qnumber, int isSubmitAnswer) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_IS_ANSWER_SUBMIT, isSubmitAnswer);
        sdb.update(TABLE_NAME_QUIZ_MAIN, cv, FIELD_QUESTION_NUMBER+" =?  AND "+ FIELD_IS_ANSWER_SUBMIT+" = ?" ,
                new String[]{qnumber+"", 1+""});
        close();
    }

    /**
     * Records the lifeline option on one question row. The answer and submit columns are left
     * untouched.
     */
    public void updateUserAnswerLifeLineStatus(String qnumber, int lifeLineOption) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_LIFELINE_ID, lifeLineOption);
        sdb.update(TABLE_NAME_QUIZ_MAIN, cv, FIELD_QUESTION_NUMBER+" =?",
                new String[]{qnumber});
        close();
    }



    /**
     * Builds the schema when the database file is first created and rebuilds it when
     * DATABASE_VERSION grows. SQLiteOpenHelper calls these methods from getWritableDatabase in
     * open().
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context c) {
            super(c, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Utils.printValue("Database tables created", "");
            db.execSQL("CREATE TABLE " + TABLE_NAME_RANDOM_NUMBER
                    + "( "
                    + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FIELD_RANDOM_NUMBERS + " TEXT, "
                    + FIELD_IS_POPULATED  + " INTEGER );");

            db.execSQL("CREATE TABLE " + TABLE_NAME_CROSS_NUMBER
                    + "( "
                    + FIELD_ID_CROSS_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FIELD_CROSS_NUMBERS + " TEXT, "
                    + FIELD_IS_CROSSED  + " INTEGER, "
                    + FIELD_IS_CROSSED_SEND+ " INTEGER );");
            db.execSQL("CREATE TABLE " + TABLE_NAME_CROSS_NUMBER_SECOND_TICKET
                    + "( "
                    + FIELD_ID_CROSS_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FIELD_CROSS_NUMBERS + " TEXT, "
                    + FIELD_IS_CROSSED  + " INTEGER , "
                    + FIELD_IS_CROSSED_SEND+ " INTEGER);");
            // The question number is the key, so each number can be stored once. Inserting a
            // question again needs clearQuizTable or clearAllTable first.
            db.execSQL("CREATE TABLE " + TABLE_NAME_QUIZ_MAIN
                    + "( "
                    + FIELD_QUESTION_NUMBER + " INTEGER PRIMARY KEY , "
                    + FIELD_QUESTION_NAME + " TEXT , "
                    + FIELD_CORRECT_ANSWER + " TEXT, "
                    + FIELD_QUESTION_IMAGE + " TEXT, "
                    + FIELD_QUESTION_TIME_IN_SEC + " INTEGER, "
                    + FIELD_QUESTION_START_TIME_IN_SECS + " INTEGER, "
                    + FIELD_QUESTION_END_TIME_IN_SECS  + " INTEGER, "
                    + FIELD_ANSWER_POINTS  + " INTEGER, "
                    + FIELD_QUESTION_CATEGORY + " TEXT, "
                    + FIELD_ANSWERS_OPTIONS+ " TEXT, "
                    + FIELD_QUESTION_USER_ANSWER+ " TEXT, "
                    + FIELD_TIME_TAKEN+ " INTEGER, "
                    + FIELD_LIFELINE_ID+ " INTEGER, "
                    + FIELD_IS_ANSWER_SUBMIT+ " INTEGER, "
                    + FIELD_QUESTION_ID + " TEXT );");
            // The autoincrement id gives notifications an increasing order. Listing and trimming
            // both rely on it.
            db.execSQL("CREATE TABLE " + TABLE_NAME_NOTIFICATION
                    + "( "
                    + FIELD_NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FIELD_DATA + " TEXT, "
                    + FIELD_SORT_ORDER + " TEXT, "
                    + FIELD_WEB_PAGE_ID + " TEXT, "
                    + FIELD_MOBILE_PAGE_ID + " TEXT, "
                    + FIELD_READ_STATUS + " INTEGER, "
                    + FIELD_NOTIFY_STATUS + " INTEGER );");
            // The ad table has no declared key, and nothing in this class writes the status
            // column, so it stays NULL.
            db.execSQL("CREATE TABLE " + TABLE_NAME_ADS
                    + "( "
                    + FIELD_PAGE_ALIAS + " TEXT, "
                    + FIELD_ADS_SIZE + " TEXT, "
                    + FIELD_BANNER_TYPE + " TEXT, "
                    + FIELD_RENDER_URL + " TEXT, "
                    + FIELD_ADMOB_KEY + " TEXT, "
                    + FIELD_AD_STATUS + " TEXT );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_RANDOM_NUMBER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CROSS_NUMBER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CROSS_NUMBER_SECOND_TICKET);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_QUIZ_MAIN);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_NOTIFICATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ADS);
            onCreate(db);

        }

    }
}
