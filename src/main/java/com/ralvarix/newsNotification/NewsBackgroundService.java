/*
 * Fetches news notifications from the server, posts them in the status bar and then reports the
 * ids it showed back to the server. onHandleIntent checks the network and queues a Volley POST in
 * getCustomNewsNotification. That request's callback keeps only "global" entries, stores the whole
 * response array in the local database and hands the kept list to showNotifications.
 * showNotifications builds combinedNotifyId, posts each entry either as a plain notification or,
 * through showImageTask, as a big-picture one, and then calls updateNewsUserdata, which sends
 * combinedNotifyId. The fields mContext, bitmap and combinedNotifyId carry state between these
 * asynchronous steps.
 */
package com.ralvarix.newsNotification;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.notification.NotificationData;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsBackgroundService extends IntentService {

    /**
     * Both requests are queued under this tag in the app's shared request queue.
     */
    private static final String API_REQUEST_TAG = "News Background";
    /**
     * Static application context, set on each onHandleIntent; the Volley callbacks and
     * showImageTask still read it after onHandleIntent has returned.
     */
    private static Context mContext;
    private DataBaseFunctions dataBaseFunctions;
    /**
     * Comma-joined ids shown in the latest batch, reset to ":" on each parsed response. getParams
     * in updateNewsUserdata reads it when Volley builds that request body.
     */
    private String combinedNotifyId;

    /**
     * IntentService needs a no-argument constructor; the class name passed up labels its worker
     * thread.
     */
    public NewsBackgroundService() {
        super(NewsBackgroundService.class.getName());
    }

    /**
     * Runs on the IntentService worker thread but only queues the request, so it returns before
     * any response arrives.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        mContext = getApplicationContext();

        if (Utils.isNetworkAvailable(mContext))
        {
            getCustomNewsNotification();
        }
    }

    /**
     * Posts UserId and combinedNotifyId to the server. The response is only logged and parsed, and
     * failures go to an empty error listener, so the retry policy gives the only second attempt.
     */
    private void updateNewsUserdata()
    {
        String tag_string_req = API_REQUEST_TAG;
        String url = "https://www.news-api.example/API/user.api.php?action=SaveAdminNotification";

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url, null, new Response.Listener() {
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;

                try
                {
                    Utils.printValue("JSON News Notification", jsonObject.toString());
                    String message = jsonObject.getString("StatusCode");
                    int iStatusCode = Integer.parseInt(message);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The stored UserId, or the empty string when none has been saved.
                params.put("UserId", SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserId", ""));
                params.put("NotifyId", combinedNotifyId);
                return params;
            }
        };

        // 30000 ms timeout with one retry. In Volley's policy the retry's timeout grows by timeout
        // × multiplier, to 30000 + 30000 × 1.0 = 60000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Posts the UserId and, on StatusCode 2 with a non-empty "data" array, stores that array and
     * shows its global entries. Other status codes store and show nothing and send no update.
     */
    private void getCustomNewsNotification()
    {
        String tag_string_req = API_REQUEST_TAG;
        String url = "https://www.news-api.example/API/user.api.php?action=getBothNotification";

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url, null, new Response.Listener() {
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                NotificationUtils.dismissProgressDialog();

                try
                {
                    Utils.printValue("JSON", jsonObject.toString());
                    JSONObject jsonObject1;
                    String message = "";
                    // ":" marks the start of the id list; it is stripped once ids are appended
                    combinedNotifyId = ":";
                    message = jsonObject.getString("StatusCode");
                    int iStatusCode = Integer.parseInt(message);

                    if(iStatusCode == 2)
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // getJSONArray throws instead of returning null when "data" is missing, so
                        // in practice only the length test matters. An empty array skips storing,
                        // showing and the update request.
                        if(jsonArray.length() > 0 && jsonArray != null)
                        {
                            List<NotificationData> notificationsList = new ArrayList<>();

                            for(int k=0; k<jsonArray.length(); k++)
                            {
                                jsonObject1 = jsonArray.getJSONObject(k);
                                // getString throws JSONException when any of these keys is
                                // missing, which ends the whole batch before anything is stored or
                                // shown.
                                String notifyId = jsonObject1.getString("NotifyId");
                                String notifyType = jsonObject1.getString("NotifyType");
                                String notifyImage = jsonObject1.getString("NotifyImage");
                                String notifyText = jsonObject1.getString("NotifyText");

                                // Entries must have a non-empty id and type "global" in any letter
                                // case to be shown. Rows that fail this test are still stored,
                                // because the full array is written below.
                                if(!notifyId.equals("") && notifyType.equalsIgnoreCase("global"))
                                {
                                    NotificationData notificationData = new NotificationData();
                                    notificationData.setNotifyId(notifyId);
                                    notificationData.setNotifyText(notifyText);
                                    notificationData.setNotifyType(notifyType);
                                    notificationData.setImageUrl(notifyImage);

                                    notificationsList.add(notificationData);
                                }
                            }

                            dataBaseFunctions = new DataBaseFunctions(mContext);
                            // The unfiltered array goes to the database, so the list screen can
                            // hold entries that were never posted as notifications.
                            dataBaseFunctions.insertNotificationData(jsonArray);
                            showNotifications(notificationsList);
                        }
                    }
                }
                catch (JSONException e) {
                    // A parse error ends the batch and dismisses the dialog, and nothing is stored
                    // or shown.
                    NotificationUtils.dismissProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserId", SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserId", ""));
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Posts one notification per entry and builds the id list, then sends that list to the server.
     * This runs even for an empty list, in which case combinedNotifyId stays ":".
     */
    private void showNotifications(List<NotificationData> notificationsList)
    {

        for(int k1=0; k1<notificationsList.size(); k1++)
        {
            NotificationData notificationData = notificationsList.get(k1);
            String notifyId = notificationData.getNotifyId();
            String notifyType = notificationData.getNotifyType();
            String notifyImage = notificationData.getImageUrl();
            String notifyText = notificationData.getNotifyText();

            // Repeats the caller's filter, so every entry passed from getCustomNewsNotification
            // gets through.
            if(!notifyId.equals("") && notifyType.equalsIgnoreCase("global"))
            {
                // Example: starting from ":", id 12 gives ":,12", and stripping ":," leaves "12".
                // Id 15 then gives "12,15". The ids are appended synchronously, so the list is
                // complete before updateNewsUserdata runs.
                combinedNotifyId = combinedNotifyId + "," + notificationData.getNotifyId();

                if(combinedNotifyId.length() > 1)
                {
                    combinedNotifyId = combinedNotifyId.replace(":,", "");
                }
                else
                {
                    combinedNotifyId = combinedNotifyId.replace(":", "");
                }

                // Compares against the text "null", which org.json's getString returns for a JSON
                // null value. A real URL goes through the download task first.
                if(!notifyImage.equals("null"))
                {
                    new showImageTask().execute(notifyId, notifyText, notifyImage);
                }
                else
                {
                    // The server id doubles as the notification id, so it must parse as a decimal
                    // int. Posting again with the same id replaces the notification already shown.
                    redirectNotificationListPage(mContext, notifyText, Integer.parseInt(notifyId));
                }
            }
        }

        // Queued before any image task finishes, so the server gets the ids even if an image
        // notification has not appeared yet.
        updateNewsUserdata();
    }

    /**
     * Downloads the image off the main thread, then posts the notification from onPostExecute on
     * the main thread.
     */
    class showImageTask extends AsyncTask<String, Void, Void>
    {
        String notifyId;
        String notifyText;
        String notifyImage;

        @Override
        protected Void doInBackground(String... params)
        {
            notifyId = params[0];
            notifyText = params[1];
            notifyImage = params[2];
            // Stores the image in the shared field, where onPostExecute and
            // generateImageNotification read it.
            bitmap = getBitmapFromURL(notifyImage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // A null bitmap means the download or decode failed, and the entry falls back to a
            // plain notification.
            if(bitmap != null)
            {
                generateImageNotification(mContext, Integer.parseInt(notifyId), notifyText);
            }
            else
            {
                redirectNotificationListPage(mContext , notifyText , Integer.parseInt(notifyId));
            }
        }
    }

    /**
     * Holds the image most recently downloaded by any showImageTask; generateImageNotification
     * reads it instead of taking a parameter.
     */
    private Bitmap bitmap;

    /**
     * Returns null for a null or "null" URL, for any exception while connecting or reading, or
     * when BitmapFactory cannot decode the stream.
     */
    private Bitmap getBitmapFromURL(String strURL)
    {
        Bitmap myBitmap = null;

        try
        {
            if(strURL != null && !strURL.equals("null"))
            {
                URL url = new URL(strURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    /**
     * Posts a text-only notification that opens NewsNotificationActivity. CLEAR_TOP with
     * SINGLE_TOP brings an existing instance forward instead of stacking a new one. Request code 0
     * and flags 0 make every such notification share one PendingIntent.
     */
    private void redirectNotificationListPage(Context context, String message, int idNotification)
    {
        int icon = R.mipmap.ic_launcher;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = message;
        Intent notificationIntent = new Intent(context, NewsNotificationActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setTicker(message)
                .setWhen(when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(idNotification, notification);
        // Lets any receiver registered for "global_notification" know that a notification was
        // posted.
        updateMyActivity(context, "notification_message");
    }

    /**
     * Posts an expandable big-picture notification from the shared bitmap. Tapping it opens
     * NewsNotificationActivity above the parent stack declared in the manifest. TargetApi only
     * silences lint; it does not check the device's API level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateImageNotification(Context context, int idNotification, String notification)
    {
        int icon = R.mipmap.ic_launcher;
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager;
        String title = context.getString(R.string.app_name);

        mBuilder = new NotificationCompat.Builder(this)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(notification)
            .setSmallIcon(icon);

        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
        bigPicStyle.bigPicture(bitmap);
        bigPicStyle.setBigContentTitle(title);
        bigPicStyle.setSummaryText(notification);
        mBuilder.setStyle(bigPicStyle);
        mBuilder.setSound(alarmSound);

        Intent resultIntent = new Intent(this , NewsNotificationActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NewsNotificationActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras
        // on each post.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(idNotification, mBuilder.build());
        updateMyActivity(context, "notification_message");
    }

    /**
     * Static so it can be called with any Context; it sends an implicit broadcast carrying only
     * the "message" extra.
     */
    static void updateMyActivity(Context context, String message) {
        Intent intent = new Intent("global_notification");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
