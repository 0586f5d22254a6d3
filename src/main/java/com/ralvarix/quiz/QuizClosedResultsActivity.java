/*
 * Shows a paged list of closed quizzes fetched from the quiz API, and opens a quiz's results
 * through an interstitial ad when a row is tapped. initUI wires the views. When the network is up,
 * it requests the first page and installs a load-more listener that requests further pages.
 * getQuizListData posts the current pageNumber, appends the parsed quizzes to closedQuizList and
 * then advances pageNumber, so each response updates the list, the adapter and both page counters
 * in turn. The first page creates the adapter; later pages only notify it and end the load-more
 * footer.
 */
package com.ralvarix.quiz;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class QuizClosedResultsActivity extends BaseActivity {

    /**
     * Next page to request. It starts at 1 and is advanced only after a page is parsed
     * successfully, so after a failed request the next load-more asks for the same page again.
     */
    private int pageNumber = 1;
    /**
     * Page count from the last successful response, compared with pageNumber to decide whether
     * load-more fetches again. Example: with 3 pages, pageNumber is 4 after pages 1 to 3 load, so
     * the next load-more calls onNoMoreRecord.
     */
    private int totalNumberOfPages = 1;
    private LoadMoreListView listView;
    private LinearLayout headerLayout;
    private LinearLayout adsLayout;
    private List<Quiz> closedQuizList;
    private ClosedQuizAdapter quizAdapter;
    private AdsHandler adsHandler;

    public static String GET_CLOSED_QUIZ = "close_quiz";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_closed_game);
        initUI();
    }

    private void initUI() {

        adsHandler = new AdsHandler(this);
        adsLayout = (LinearLayout)findViewById(R.id.adsLayout);
        listView = (LoadMoreListView)findViewById(R.id.listViewGameSummary);
        headerLayout= (LinearLayout)findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.quiz_answer_unselected));

        adsHandler.displayBannerAds("closed_quiz_results", adsLayout);

        closedQuizList = new ArrayList<Quiz>();

        // With no network at start, no data is requested and no load-more listener is set, so
        // scrolling never fetches in this activity instance.
        if (Utils.isNetworkAvailable(activity)) {
            getQuizListData();

            listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                public void onLoadMore() {
                    if (Utils.isNetworkAvailable(activity)) {
                        // Keeps fetching while pages remain; pageNumber equals totalNumberOfPages
                        // while the last page is still pending.
                        if(pageNumber <= totalNumberOfPages)
                            getQuizListData();
                        else
                            listView.onNoMoreRecord();
                    } else
                        NotificationUtils.showNetworkStatusToast(activity);
                }
            });
        } else {
            NotificationUtils.showNetworkStatusToast(activity);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String quizId = ((Quiz) parent.getAdapter().getItem(position)).getQuizId();
                // The id is sent as an int under "QuizId". The string id is converted by
                // Utils.convertStringToInteger, with 1 as its second argument.
                Bundle bundle = new Bundle();
                bundle.putInt("QuizId",Utils.convertStringToInteger(quizId,1));
                adsHandler.displayInterstitialAd("last_quiz_results", "isQuizLastGameWinnersAdsDisplay", true,bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Closed Quiz Results");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6A1C8C")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }

    private void getQuizListData() {

        // The blocking progress dialog appears only for the first page; later pages rely on the
        // list's own load-more indicator.
        if( pageNumber < 2)
        NotificationUtils.showProgressDialog(activity, "", "Loading");

        String TAG_JSON_ARRAY="data";
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://www.quizapp.example/API/quiz.api.php?action=getClosedQuiz", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        JSONObject jsonObject = (JSONObject) response;

                        if( pageNumber < 2)
                        NotificationUtils.dismissProgressDialog();
                        try {
                            Utils.printValue("JSON", jsonObject.toString());
                            int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));
                            // StatusCode is read as a string and parsed; 11 is the only code
                            // treated as success.
                            if (statusCode == 11) {

                                JSONObject quizDataObject = jsonObject.getJSONObject(TAG_JSON_ARRAY);
                                totalNumberOfPages = quizDataObject.getInt("TOTAL_NUMBER_OF_PAGES");
                                if (quizDataObject != null) {
                                    // Every key of the data object except two is read as a quiz
                                    // entry keyed "0", "1" and so on. Example: seven keys give
                                    // entries "0" to "4". A missing key throws JSONException,
                                    // which stops parsing of this page before pageNumber advances.
                                    for (int k = 0; k < (quizDataObject.length()-2); k++) {
                                        JSONObject closedQuiz = quizDataObject.getJSONObject(""+k);
                                        String quizId = closedQuiz.getString("QUIZ_ID");
                                        String quizStartDate = closedQuiz.getString("QUIZ_START_DATE");
                                        String quizStartTime = closedQuiz.getString("QUIZ_START_TIME");
                                        String quizCaategory = closedQuiz.getString("QUIZ_CATEGORY_NAME");

                                        Quiz lastQuiz = new Quiz();
                                        lastQuiz.setQuizId(quizId);
                                        lastQuiz.setQuizCategory(quizCaategory);
                                        lastQuiz.setQuizStartDate(quizStartDate);
                                        lastQuiz.setQuizStartTime(quizStartTime);

                                        // Entries are appended, so closedQuizList grows across
                                        // pages, and the adapter built on page 1 sees later pages
                                        // through the same list.
                                        closedQuizList.add(lastQuiz);
                                    }

                                    // Page 1 binds a new adapter to the list; later pages only
                                    // refresh it and close the load-more footer.
                                    if(pageNumber < 2){
                                    quizAdapter = new ClosedQuizAdapter(getApplicationContext(), closedQuizList);
                                    listView.setAdapter(quizAdapter);
                                    }else{
                                        quizAdapter.notifyDataSetChanged();
                                        listView.onLoadMoreComplete();
                                    }

                                    // Advanced only after a whole page is parsed, so the next
                                    // request asks for the following page.
                                    pageNumber++;
                                }

                            } else if (statusCode >= 0
                                    && statusCode < AllMessage.MESSAGE_TYPE.length
                                    && statusCode < AllMessage.MESSAGE_TEXT.length) {

                                // Other status codes index the AllMessage type and text arrays.
                                // Because of the bounds check above, a code outside either array
                                // shows nothing.
                                NotificationUtils.showNotificationDialog(
                                        getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode],
                                        AllMessage.MESSAGE_TEXT[statusCode]);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if( pageNumber < 2)
                    NotificationUtils.dismissProgressDialog();
                // The load-more state ends on any failure, so scrolling can trigger a retry.
                // pageNumber is untouched, so the retry asks for the same page.
                listView.onLoadMoreComplete();

                NotificationUtils.showNotificationDialog(
                        getSupportFragmentManager(), "Server Time Out",
                        "Your net connection is slow, please try again");

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("PageNumber", String.valueOf(pageNumber));
                return params;
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each attempt times out after 30 seconds, with Volley's default retry count and backoff;
        // the request is queued under the GET_CLOSED_QUIZ tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_CLOSED_QUIZ);


    }


}
