/*
 * Shows a paged list of participants for one quiz, fetched from the server with Volley POST
 * requests. onCreate reads the quiz id from the intent and places a banner ad. When the network is
 * up it requests the first page and registers a load-more listener, which asks for later pages
 * while pageNumber has not passed totalNumberOfPages. Each response appends Participant objects to
 * winnerList, which the adapter wraps, so the first page creates and attaches the adapter and
 * later pages only notify it. pageNumber, totalNumberOfPages and winnerList are state shared by
 * the listener, the request parameters and the response handler.
 */
package com.ralvarix.quiz;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.component.LoadMoreListView;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizWinnersActivity extends BaseActivity {

    /**
     * Handed to the adapter on the first page; later pages append to this same list, so replacing
     * it after the adapter holds it would stop new rows from showing.
     */
    private List<Participant> winnerList;
    private LoadMoreListView listView;
    private QuizParticipantAdapter participantAdapter;
    /**
     * Stays 1 when the intent has no extras or no QuizId extra; it is sent with every page request
     * and shown in the action bar title.
     */
    private int quizId = 1;
    /**
     * Tag under which each request is added to the app's request queue.
     */
    public static String GET_TOP_WINNERS = "top_winners";

    /**
     * Next page to request, starting at 1 and sent as PageNumber; values below 2 mark the first
     * load, the only one that shows and dismisses the progress dialog.
     */
    private int pageNumber = 1;
    /**
     * Page count from the last parsed response; load-more stops requesting once pageNumber passes
     * it.
     */
    private int totalNumberOfPages = 1;
    private TextView noContentText;
    private AdsHandler adsHandler;
    private LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralvarix.R.layout.activity_quiz_winner);

        listView = (LoadMoreListView) findViewById(R.id.listViewGameSummary);
        noContentText = (TextView) findViewById(R.id.noContentLayout);

        adsHandler=new AdsHandler(this);
        adsLayout=(LinearLayout)findViewById(R.id.adsLayout);
        adsHandler.displayBannerAds("last_quiz_results",adsLayout);

        winnerList = new ArrayList<>();
        // getIntExtra still falls back to 1 when the extras exist but lack QuizId.
        if(getIntent().getExtras() != null) {
            quizId = getIntent().getIntExtra("QuizId", 1);
        }

        // Without a network at creation, no request is made and no load-more listener is set, so
        // this screen makes no further attempt on its own.
        if(Utils.isNetworkAvailable(QuizWinnersActivity.this.activity)){
            getWinnerListData();
            listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(QuizWinnersActivity.this.activity)) {
                        // Example: with 3 pages reported, pageNumber is 4 after pages 1 to 3 load,
                        // so 4 <= 3 fails and the list is told no records remain.
                        if (pageNumber <= totalNumberOfPages) {
                            getWinnerListData();
                        } else {
                            listView.onNoMoreRecord();
                        }
                    } else {
                        NotificationUtils.showNetworkStatusToast(QuizWinnersActivity.this.activity);
                    }
                }
            });
        }else {
            NotificationUtils.showNetworkStatusToast(activity);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is rebuilt on every resume from quizId, which onCreate has already set before
        // the first resume.
        getSupportActionBar().setTitle("Quiz Result #"+quizId );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6A1C8C")));
    }

    /**
     * Builds one POST for the current pageNumber and queues it; only the response handler advances
     * pageNumber, so a second call before a response arrives asks for the same page.
     */
    private void getWinnerListData() {
        // Only the first page shows the blocking dialog; later pages load without it.
        if(pageNumber<2)
            NotificationUtils.showProgressDialog(QuizWinnersActivity.this.activity,"","Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "http://api.rewards.example/API/quiz.api.php?action=getListOfParticipant",null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(pageNumber<2)
                            NotificationUtils.dismissProgressDialog();

                        try {

                            Utils.printValue("JSON", response.toString());
                            // Any status other than 11 skips parsing and indexes the AllMessage
                            // type and text arrays for the dialog below.
                            int statusCode = Integer.parseInt(response.getString("StatusCode"));
                            if (statusCode == 11) {
                                JSONObject json = response.getJSONObject("data");

                                if (json != null) {
                                    // Read before the entries so the load-more check sees the
                                    // newest page count.
                                    totalNumberOfPages =json.getInt("TOTAL_NUMBER_OF_PAGES");
                                    // Entries are keyed "0", "1", ...; the last two keys are not entries
                                    for(int k=0;k<(json.length()-2);k++){
                                        // Example: a data object with 12 keys gives 10 entries,
                                        // read as keys "0" through "9" built from k.
                                        JSONObject obj=json.getJSONObject(k+"");
                                        String userName = obj.getString("USER_NAME");
                                        int userRank = obj.getInt("USER_QUIZ_RANK");
                                        String userAge = obj.getString("USER_AGE");
                                        String userCorrectAnswer = obj.getString("USER_CORRECT_ANSWER");
                                        String userGender = obj.getString("USER_GENDER");
                                        String answerTimeTaken = obj.getString("USER_QUIZ_TIME_TAKEN");
                                        String city = obj.getString("USER_CITY");
                                        String quizScore = obj.getString("USER_QUIZ_SCORE");
                                        String userImage = obj.getString("USER_IMAGE");

                                        Participant participant=new Participant();
                                        participant.setUserName(userName);
                                        participant.setUserAge(userAge);
                                        participant.setUserQuizRank(userRank);
                                        participant.setUserCorrectAnswer(userCorrectAnswer);
                                        participant.setUserGender(userGender);
                                        participant.setUserQuizTimeTaken(answerTimeTaken);
                                        participant.setUserCity(city);
                                        participant.setUserQuizScore(quizScore);
                                        participant.setUserImage(userImage);

                                        // Appending into the list the adapter already wraps is
                                        // what lets notifyDataSetChanged show the new rows.
                                        winnerList.add(participant);
                                    }
                                    Utils.printValue("List Size kk=",""+winnerList.size());
                                    // winnerList accumulates across pages, so it is empty only
                                    // when no page so far has added an entry.
                                    if (winnerList.size()>0){
                                        // First page: create the adapter over winnerList and swap
                                        // the empty-state text for the list.
                                        if(pageNumber<2) {
                                            participantAdapter = new QuizParticipantAdapter(getApplicationContext(), winnerList);
                                            listView.setVisibility(View.VISIBLE);
                                            noContentText.setVisibility(View.GONE);

                                            listView.setAdapter(participantAdapter);
                                        }else {
                                            // Later pages: the adapter already wraps winnerList,
                                            // so a refresh plus ending the pending load-more is
                                            // enough.
                                            participantAdapter.notifyDataSetChanged();
                                            listView.onLoadMoreComplete();
                                        }
                                    }else {
                                        listView.setVisibility(View.GONE);
                                        noContentText.setVisibility(View.VISIBLE);
                                    }
                                    // Advanced only after a data object was parsed, so an error,
                                    // another status code or a parse failure leaves the next
                                    // request on the same page.
                                    pageNumber++;
                                }
                            }else {
                                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode],AllMessage.MESSAGE_TEXT[statusCode]);
                            }
                        }catch (JSONException jsonException){
                            jsonException.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Matches the request side, where only the first page opened a dialog.
                if(pageNumber<2)
                NotificationUtils.dismissProgressDialog();
                // Ends the pending load-more before the timeout dialog is shown.
                listView.onLoadMoreComplete();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Server Time Out", "Your net connection is slow, please try again");
            }
        }){ 
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("PageNumber", String.valueOf(pageNumber));
                params.put("QuizId",String.valueOf(quizId));

                return params;
            }
        };
        // One retry with multiplier 1.0: DefaultRetryPolicy adds the current timeout times 1.0 to
        // itself, so the retry waits up to 60 seconds after the first 30.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_TOP_WINNERS );
    }
}
