/*
 * Shows the notifications stored in the local database and clears this app's status bar
 * notifications. Tapping a row opens a linked screen, tapping an image zooms it, and swiping a row
 * away allows an undo. initView loads the list from onCreate, and onResume attaches the swipe
 * handler. A swipe removes the row from the in-memory list at once but deletes it from the
 * database only when the undo is discarded, either by the 5000 ms timer or by onPause. The fields
 * id, handler2 and swipeList carry that pending deletion between these callbacks.
 */
package com.ralvarix.newsNotification;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.component.TouchImageView;
import com.ralvarix.earning.EarningHomeActivity;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.notification.NotificationData;
import com.ralvarix.quiz.QuizClosedResultsActivity;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.quiz.QuizTopFivePlayerActivity;
import com.ralvarix.reward.RewardsHomeActivity;
import com.ralvarix.tombola.ClosedGameActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.tombola.TambolaTop5WinnersActivity;
import com.ralvarix.user.UpdateProfileActivity;
import com.squareup.picasso.Picasso;

import de.timroes.swipetodismiss.SwipeDismissList;
import de.timroes.swipetodismiss.SwipeDismissList.OnDismissCallback;
import de.timroes.swipetodismiss.SwipeDismissList.UndoMode;
import de.timroes.swipetodismiss.SwipeDismissList.Undoable;

import java.util.ArrayList;
import java.util.List;

public class NewsNotificationActivity extends BaseActivity
{
    /**
     * Rows that the adapter and the swipe callback both index by position; undo replaces it with a
     * fresh database read.
     */
    ArrayList<NotificationData> notificationsList;
    private ListView listView;
    TextView tvNotification;
    CustomAdapter adapter;
    /**
     * Static application context, used for inflating rows and for Picasso loads.
     */
    private static Context mContext;
    private DataBaseFunctions dataBaseFunctions;
    /**
     * Id of the last swiped row. discard deletes whatever this holds when it runs, not the value
     * it had at swipe time.
     */
    private String id = "";
    private String img_url = "";
    private String msg = "";
    private String Id = "";
    /**
     * A new handler is made on each swipe; onPause treats a non-null value as a sign that a swipe
     * has happened.
     */
    private Handler handler2;
    SwipeDismissList swipeList;

    // Commits the pending deletion once the undo period has passed
    Runnable undoRunnable = new Runnable()
    {
        @Override
        public void run() {
            swipeList.discardUndo();
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_notification);

        mContext = getApplicationContext();
        listView = (ListView)findViewById(R.id.listView);
        tvNotification = (TextView)findViewById(R.id.noNotificationText);
        dataBaseFunctions = new DataBaseFunctions(mContext);
        initView();
    }

    public void initView()
    {
        notificationsList = new ArrayList<>();
        notificationsList = dataBaseFunctions.getAllNotificationData();

        // With no stored rows the list is hidden and the empty text shown. The click listener
        // below is set either way.
        if(notificationsList.size() > 0)
        {
            adapter = new CustomAdapter(mContext, notificationsList);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Runs only when at least one row exists, after the adapter is attached.
            dataBaseFunctions.updateNotificationStatus();
        }
        else
        {
            listView.setVisibility(View.GONE);
            tvNotification.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id)
            {
                // Reads the row from the adapter's list, which is the same list object the swipe
                // callback edits.
                NotificationData notificationData = (NotificationData) parent.getAdapter().getItem(position);
                String pageId = notificationData.getMobilePageId();

                // An empty page id does nothing. Unknown non-empty ids reach redirectOnPage and
                // also start nothing.
                if(!pageId.equals(""))
                {
                    redirectOnPage(pageId);
                }
            }
        });

        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including ones the service has just
        // posted.
        notificationManager.cancelAll();
    }

    /**
     * Maps a page id, in any letter case, to a screen and starts it. An unmatched id leaves intent
     * null, so nothing starts.
     */
    private void redirectOnPage(String pageId)
    {
        Intent intent = null;

        if(pageId.equalsIgnoreCase("tambola_index"))
        {
            intent = new Intent(activity, TambolaHomeActivity.class);
        }
        else if(pageId.equalsIgnoreCase("quiz_index"))
        {
            intent = new Intent(activity, QuizHomeActivity.class);
        }
        else if(pageId.equalsIgnoreCase("edit_profile"))
        {
            intent = new Intent(activity, UpdateProfileActivity.class);
        }
        else if(pageId.equalsIgnoreCase("view_quiz_results"))
        {
            intent = new Intent(activity, QuizClosedResultsActivity.class);
        }
        else if(pageId.equalsIgnoreCase("view_tambola_results"))
        {
            intent = new Intent(activity, ClosedGameActivity.class);
        }
        else if(pageId.equalsIgnoreCase("my_earnings"))
        {
            intent = new Intent(activity, EarningHomeActivity.class);
        }
        else if(pageId.equalsIgnoreCase("quiz_top_players"))
        {
            intent = new Intent(activity, QuizTopFivePlayerActivity.class);
        }
        else if(pageId.equalsIgnoreCase("tambola_top_players"))
        {
            intent = new Intent(activity, TambolaTop5WinnersActivity.class);
        }
        else if(pageId.equalsIgnoreCase("reward_proof"))
        {
            intent = new Intent(activity, RewardsHomeActivity.class);
        }

        if(intent != null)
        {
            startActivity(intent);
        }
    }

    /**
     * Opens a full-screen dialog with a zoomable image. It closes from its close button, the back
     * key or a touch outside it, and an empty URL leaves the image blank.
     */
    private void imagePopUpDisplay(String imageUrl)
    {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.grey_dark)));
        dialog.setContentView(R.layout.dialog_news_image_zoom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final TouchImageView ImageView1 = (TouchImageView) dialog.findViewById(R.id.imageView1);
        ImageView close_image = (ImageView)dialog.findViewById(R.id.close_image);

        if(!imageUrl.equals(""))
        {
            Picasso.with(mContext).load(imageUrl).into(ImageView1);
        }

        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Runs on every resume, so a fresh SwipeDismissList is attached to the list each time the
     * screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getSupportActionBar().setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));

        // Takes the first constant that UndoMode declares.
        UndoMode undoMode = UndoMode.values()[0];

        final ListView mListView = listView;
        swipeList = new SwipeDismissList(mListView, new OnDismissCallback()
        {
            public Undoable onDismiss(AbsListView listView, int position)
            {
                // Position indexes notificationsList, which must be the list the adapter shows.
                // Both are replaced together here and in undo.
                id = notificationsList.get(position).getNotifyId();
                Id = String.valueOf(id);
                msg = notificationsList.get(position).getNotifyText();
                img_url = notificationsList.get(position).getImageUrl();

                notificationsList.remove(position);

                // Rebuilds the adapter over the same, now shorter, list so the removed row
                // disappears at once.
                adapter = new CustomAdapter(mContext, notificationsList);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                handler2 = new Handler();
                // After 5000 ms undoRunnable commits the pending deletion. Each swipe posts its
                // own runnable on a new handler, and runnables from earlier swipes still fire.
                handler2.postDelayed(undoRunnable, 5000);

                return new Undoable() {

                    public String getTitle()
                    {
                        return " Deleted";
                    }

                    public void undo()
                    {
                        // The row is still in the database until discard, so reloading from the
                        // database brings it back.
                        notificationsList = dataBaseFunctions.getAllNotificationData();
                        adapter = new CustomAdapter(mContext, notificationsList);
                        mListView.setAdapter(adapter);
                    }

                    @Override
                    public void discard()
                    {
                        // The only place in this screen where a row leaves the database.
                        dataBaseFunctions.deleteNotification(id);
                    }
                };
            }
        }, undoMode);
    }

    /**
     * Commits any pending deletion right away when the screen leaves the foreground, and cancels
     * the latest timer so it does not commit a second time. Before the first swipe handler2 is
     * null and nothing happens.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (handler2 != null)
        {
            handler2.removeCallbacks(undoRunnable);
            swipeList.discardUndo();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Caches a row's views in its tag, so a recycled row skips findViewById.
     */
    static class ViewHolder
    {
        TextView name;
        ImageView img;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so removals from
     * notificationsList show up in this adapter. The context parameter is not stored; rows use
     * mContext.
     */
    private class CustomAdapter extends BaseAdapter
    {
        List<NotificationData> reminders = new ArrayList<NotificationData>();

        public CustomAdapter(Context context, List<NotificationData> reminderList)
        {
            reminders = reminderList;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;

            if (convertView == null)
            {
                convertView = inflator.inflate(R.layout.layout_news_notification, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.name = (TextView) convertView.findViewById(R.id.notificationContentTextView);
                viewHolder.img = (ImageView)convertView.findViewById(R.id.imageView1);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final NotificationData notificationData = reminders.get(position);

            viewHolder.name.setText(notificationData.getNotifyText());

            // "null" text means no image. Otherwise Picasso loads the URL asynchronously into the
            // recycled view.
            if(!(notificationData.getImageUrl().equals("null")))
            {
                viewHolder.img.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                        .load(notificationData.getImageUrl())
                        .into(viewHolder.img);
            }
            else
            {
                viewHolder.img.setVisibility(View.GONE);
            }

            // The listener is set again on each bind, so it always refers to the row now shown. An
            // empty URL opens no popup.
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String imageUrl = notificationData.getImageUrl();
                    if(!imageUrl.equals(""))
                    {
                        imagePopUpDisplay(imageUrl);
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount()
        {
            return reminders.size();
        }

        @Override
        public Object getItem(int position)
        {
            return reminders.get(position);
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }
    }
}
