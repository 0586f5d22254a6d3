/*
 * Shows the locally stored notifications in a list and opens a matching screen when a row is
 * tapped. onCreateView loads the rows through DataBaseFunctions, binds them to a
 * NotificationAdapter and then calls updateNotificationStatus. When the query returns null, the
 * list is hidden and the empty-state text is shown instead. The click listener reads the tapped
 * NotificationData's page id and hands it to redirectOnPage, which maps it to an activity.
 */
package com.ralvarix.notification;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvarix.R;
import com.ralvarix.earning.EarningHomeActivity;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.quiz.QuizClosedResultsActivity;
import com.ralvarix.quiz.QuizHomeActivity;
import com.ralvarix.quiz.QuizTopFivePlayerActivity;
import com.ralvarix.reward.RewardsHomeActivity;
import com.ralvarix.tombola.ClosedGameActivity;
import com.ralvarix.tombola.TambolaHomeActivity;
import com.ralvarix.tombola.TambolaTop5WinnersActivity;
import com.ralvarix.user.UpdateProfileActivity;
import com.rey.material.widget.ListView;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationDisplayFragment extends Fragment {

    private ListView listView;
    private TextView noContentText;

    private List<NotificationData> notificationDataList;
    private DataBaseFunctions dataBaseFunctions;

    private NotificationAdapter notificationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        noContentText = (TextView) rootView.findViewById(R.id.noContentText);
        listView = (ListView) rootView.findViewById(R.id.listView);
        dataBaseFunctions = new DataBaseFunctions(getActivity());
        notificationDataList = new ArrayList<>();
        // The database result replaces the list; only a null result, not an empty list, selects
        // the empty-state branch below.
        notificationDataList = dataBaseFunctions.getAllNotificationData();
        if (notificationDataList != null) {
            notificationAdapter = new NotificationAdapter(getActivity(), notificationDataList);
            listView.setAdapter(notificationAdapter);
            // Runs only after the adapter is bound and only when rows were found, so the status
            // update never happens on the empty-state path.
            dataBaseFunctions.updateNotificationStatus();
        } else {
            noContentText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // The listener is attached in both branches; in the empty branch the list is GONE, so it
        // gets no clicks.
        listViewListener();
        return rootView;
    }

    private void listViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the clicked position, so it is the same
                // object the row displays.
                NotificationData notificationData = (NotificationData) parent.getAdapter().getItem(position);
                String mobilePageId = notificationData.getMobilePageId();
                // Navigation happens only for a non-empty page id; other rows ignore the tap.
                if (!mobilePageId.equals("")) {
                    redirectOnPage(mobilePageId);
                }
            }
        });
    }

    /**
     * Ids are compared ignoring case, so "Quiz_Index" opens QuizHomeActivity just as "quiz_index"
     * does; an id matching no branch leaves intent null and nothing is started.
     */
    private void redirectOnPage(String pageId) {
        Intent intent = null;
        if (pageId.equalsIgnoreCase("tambola_index")) {
            intent = new Intent(getActivity(), TambolaHomeActivity.class);
        } else if (pageId.equalsIgnoreCase("quiz_index")) {
            intent = new Intent(getActivity(), QuizHomeActivity.class);
        } else if (pageId.equalsIgnoreCase("edit_profile")) {
            intent = new Intent(getActivity(), UpdateProfileActivity.class);
        } else if (pageId.equalsIgnoreCase("view_quiz_results")) {
            intent = new Intent(getActivity(), QuizClosedResultsActivity.class);
        } else if (pageId.equalsIgnoreCase("view_tambola_results")) {
            intent = new Intent(getActivity(), ClosedGameActivity.class);
        } else if (pageId.equalsIgnoreCase("my_earnings")) {
            intent = new Intent(getActivity(), EarningHomeActivity.class);
        } else if (pageId.equalsIgnoreCase("quiz_top_players")) {
            intent = new Intent(getActivity(), QuizTopFivePlayerActivity.class);
        } else if (pageId.equalsIgnoreCase("tambola_top_players")) {
            intent = new Intent(getActivity(), TambolaTop5WinnersActivity.class);
        } else if (pageId.equalsIgnoreCase("reward_proof")) {
            intent = new Intent(getActivity(), RewardsHomeActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
