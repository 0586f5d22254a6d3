/*
 * Drives the home screen: four tappable tiles lead to features, a banner pager advances itself on
 * a timer, and background requests refresh the tile texts, the banners, an app version check and a
 * daily login points request. The network work chains from onCreate: getGameHeaderText stores the
 * text JSON and then calls getBanner, which stores the banner array, builds the pager adapter,
 * starts the slider and may call updateUserDailyLoginPoints. Daily state lives in
 * SharedPreferences keys (previousLoginDate, UpdateDailyPoints, previousDate, isUpdateDisplay),
 * compared against today's date through Utils. The slider's timer and isPagerEnable are shared by
 * pageSwitcher, SliderTask, onResume, onPause and getBanner, and mAdapter and pager must be set
 * before pageSwitcher runs.
 */
package com.ralvarix.Home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.R;
import com.ralvarix.ads.AdsHandler;
import com.ralvarix.localDataBase.DataBaseFunctions;
import com.ralvarix.pager.CirclePageIndicator;
import com.ralvarix.reward.RewardsHomeActivity;
import com.ralvarix.user.CustomRequest;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all twelve tile views and as the page listener of the banner
 * pager.
 */
public class HomeActivityFragment extends Fragment implements View.OnClickListener , ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ImageView tambolaImage,quizImage,earningImage,rewardsImage;
    private TextView tambolaTitleText,quizTitleText,earningTitleText,rewardsTitleText;
    private TextView tambolaDescriptionText,quizDescriptionText,earningDescriptionText,rewardsDescriptionText;
    private HomeScreenFragmentAdapter mAdapter;
    private int walkPagePos=0;
    private CirclePageIndicator mIndicator;
    /**
     * Request-queue tag given to both the text request and the banner request.
     */
    public static String GET_HEADERS = "header";
    /**
     * Holds the running slider schedule; pageSwitcher replaces it with a new Timer on every call
     * without cancelling the old one.
     */
    private Timer timer;
    /**
     * True while a slider timer is live; onResume and getBanner check it so a second timer is not
     * started, and onPause clears it after cancelling.
     */
    private boolean isPagerEnable;
    private DataBaseFunctions dataBaseFunctions;
    /**
     * Request-queue tag shared by the version check and the daily points request.
     */
    public static String UPDATE_USER_DAILY_POINTS = "dailyPoints";
    private LinearLayout adsLayout;
    private AdsHandler adsHandler;
    /**
     * SliderTask's first run is immediate (delay 0) and then repeats every seconds * 1000 ms, so
     * pageSwitcher(5) ticks every 5000 ms; the task reads mAdapter and pager when it is built
     * here, so both must already be set.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer();
        timer.schedule(new SliderTask(), 0, seconds * 1000);
        isPagerEnable = true;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Records the page the user or the slider has moved to.
        walkPagePos=position;

    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only rebuilds the pager once getBanner has saved "BannersImageJson" in an earlier
        // response; otherwise the pager stays empty until the banner request succeeds.
        if(SharedPreferencesUtil.getPreferences(getActivity(),"BannersImageJson",null)!=null)
        {
            mAdapter = new HomeScreenFragmentAdapter(getActivity(),getChildFragmentManager());
            pager.setAdapter(mAdapter);
            mIndicator.setViewPager(pager);
            // Restarts the slider that onPause stopped; without the flag check a second timer
            // would run alongside the first.
            if(!isPagerEnable)
                pageSwitcher(5);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The timer is only cancelled when an adapter with at least one page exists; with no
        // adapter or zero pages the timer and isPagerEnable are left as they are.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(mAdapter!=null)
                {
                    if(mAdapter.getCount()>0)
                    {
                        if(timer!=null) {
                            timer.cancel();
                            isPagerEnable = false;
                        }
                    }
                }
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // The flag is not reset here because the fragment instance is ending.
            timer.cancel();
        }


    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_deal_details, container, false);
        adsLayout=(LinearLayout)view.findViewById(R.id.adsLayout);
        dataBaseFunctions=new DataBaseFunctions(getActivity());
        // Created here rather than in onViewCreated because onViewCreated calls
        // requestNewInterstitial and displayBannerAds on it right after this method returns.
        adsHandler=new AdsHandler(getActivity());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Utils reports the stored login date as earlier than today, UpdateDailyPoints is
        // cleared so that getBanner's response will ask for the daily points again; with nothing
        // stored the default from Utils.dayPreviousDateFormat() is compared instead.
        String previousLoginDate = SharedPreferencesUtil.getPreferences(getActivity(), "previousLoginDate", Utils.dayPreviousDateFormat());
        if (Utils.isPreviousDate(previousLoginDate, Utils.currentDateFormat())) {
            SharedPreferencesUtil.savePreferences(getActivity(), "UpdateDailyPoints", false);
        }

        // Starts the request chain: texts, then banners, then possibly daily points; without a
        // network none of them run until the fragment is created again.
        if(Utils.isNetworkAvailable(getActivity()))
        {
            getGameHeaderText();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        adsHandler.requestNewInterstitial();

        tambolaImage=(ImageView)view.findViewById(R.id.tambolaImage);
        quizImage=(ImageView)view.findViewById(R.id.quizImage);
        earningImage=(ImageView)view.findViewById(R.id.earningImage);
        rewardsImage=(ImageView)view.findViewById(R.id.rewardsImage);

        tambolaTitleText=(TextView) view.findViewById(R.id.tambolaTitleText);
        tambolaDescriptionText=(TextView) view.findViewById(R.id.tambolaDescriptionText);
        quizTitleText=(TextView) view.findViewById(R.id.quizTitleText);
        quizDescriptionText=(TextView) view.findViewById(R.id.quizDescriptionText);
        earningTitleText=(TextView) view.findViewById(R.id.earningTitleText);
        earningDescriptionText=(TextView)view.findViewById(R.id.earningDescriptionText);
        rewardsTitleText=(TextView)view.findViewById(R.id.rewardsTitleText);
        rewardsDescriptionText=(TextView)view.findViewById(R.id.rewardsDescriptionText);

        // Titles and descriptions below forward to their tile image through performClick, so the
        // network check and the action for each tile live only in the image case of onClick.
        tambolaImage.setOnClickListener(this);
        quizImage.setOnClickListener(this);
        earningImage.setOnClickListener(this);
        rewardsImage.setOnClickListener(this);
        tambolaTitleText.setOnClickListener(this);
        quizTitleText.setOnClickListener(this);
        earningTitleText.setOnClickListener(this);
        rewardsTitleText.setOnClickListener(this);
        tambolaDescriptionText.setOnClickListener(this);
        quizDescriptionText.setOnClickListener(this);
        earningDescriptionText.setOnClickListener(this);
        rewardsDescriptionText.setOnClickListener(this);
        // Fills the descriptions from what Utils already holds; getGameHeaderText calls this again
        // after saving fresh text.
        setGameDescriptionText();

        pager.setOnPageChangeListener(this);
        adsHandler.displayBannerAds("home",adsLayout);

        // The default is today, so on a first run isPreviousDate is false, isSameDate is true and
        // the version check runs while isUpdateDisplay is false.
        String previousDate = SharedPreferencesUtil.getPreferences(getActivity(), "previousDate", Utils.currentDateFormat());
        // On a new day isUpdateDisplay is cleared and today's date is stored, but the local
        // previousDate still holds the old day, so isSameDate below is false and the check waits
        // for the next view creation that day.
        if (Utils.isPreviousDate(previousDate, Utils.currentDateFormat())) {
            SharedPreferencesUtil.savePreferences(getActivity(), "isUpdateDisplay", false);
            SharedPreferencesUtil.savePreferences(getActivity(), "previousDate", Utils.currentDateFormat());
        }
        if(Utils.isNetworkAvailable(getActivity())) {
            // Example: stored "previousDate" is yesterday; this view creation only resets and
            // stores today; the next one finds today, the flag false, and calls
            // checkNewBuildUpdate.
            if (Utils.isSameDate(previousDate, Utils.currentDateFormat()) && !SharedPreferencesUtil.getPreferences(getActivity(), "isUpdateDisplay", false)) {
                checkNewBuildUpdate();
            }
        }
    }

    /**
     * Each of the four keys is looked up separately; a null result leaves that description with
     * whatever text it already shows.
     */
    private void setGameDescriptionText()
    {
         String tambolaText=Utils.getActivityBannerData(getActivity(),"TAMBOLA_HOME_TEXT");
        if(tambolaText!=null)
        {
            tambolaDescriptionText.setText(tambolaText);
        }

        String quizText=Utils.getActivityBannerData(getActivity(),"QUIZ_HOME_TEXT");
        if(quizText!=null)
        {
            quizDescriptionText.setText(quizText);
        }

        String earningsText=Utils.getActivityBannerData(getActivity(),"MY_EARNINGS_HOME_TEXT");
        if(earningsText!=null)
        {
            earningDescriptionText.setText(earningsText);
        }

        String rewardsText=Utils.getActivityBannerData(getActivity(),"REWARDS_HOME_TEXT");
        if(rewardsText!=null)
        {
            rewardsDescriptionText.setText(rewardsText);
        }
    }

    @Override
    public void onClick(View v) {
        // Image cases check the network first and only show a toast when offline; three tiles then
        // hand off to an interstitial with a placement name and a preference key, while the
        // rewards tile opens RewardsHomeActivity directly without an ad.
        switch (v.getId()) {
            case R.id.tambolaImage:
                if (!Utils.isNetworkAvailable(getActivity())) {
                    NotificationUtils.showNetworkStatusToast(getActivity());
                } else {
                    adsHandler.displayInterstitialAd("tambola_homepage","isTambolaAdsDisplay",true,null);

                }
                break;

            case R.id.tambolaTitleText:
                tambolaImage.performClick();
                break;

            case R.id.tambolaDescriptionText:
                tambolaImage.performClick();
                break;

            case R.id.quizImage:
                if (!Utils.isNetworkAvailable(getActivity())) {
                    NotificationUtils.showNetworkStatusToast(getActivity());
                } else {
                    adsHandler.displayInterstitialAd("quiz_homepage","isQuizHomeAdsDisplay",true,null);
                }
                break;

            case R.id.quizTitleText:
                quizImage.performClick();
                break;

            case R.id.quizDescriptionText:
                quizImage.performClick();
                break;

            case R.id.earningImage:
                if (!Utils.isNetworkAvailable(getActivity())) {
                    NotificationUtils.showNetworkStatusToast(getActivity());
                } else {
                    adsHandler.displayInterstitialAd("earnings","isEarningAdsDisplay",true,null);
                }
                break;

            case R.id.earningTitleText:
                earningImage.performClick();
                break;

            case R.id.earningDescriptionText:
                earningImage.performClick();
                break;
            case R.id.rewardsImage:
                if(!Utils.isNetworkAvailable(getActivity()))
                {
                    NotificationUtils.showNetworkStatusToast(getActivity());
                }
                else
                {
                    startActivity(new Intent(getActivity(), RewardsHomeActivity.class));
                }
                break;

            case R.id.rewardsTitleText:
                rewardsImage.performClick();
                break;

            case  R.id.rewardsDescriptionText:
                rewardsImage.performClick();
                break;


        }
    }

    // Advances the banner pager on each tick and restarts from the first page after the last.
    class SliderTask extends TimerTask {

        /**
         * Both values are copied once when the task is built, so pages added later are not seen
         * until pageSwitcher builds a new task.
         */
        int totalCount = mAdapter.getCount();
        int currentPage = pager.getCurrentItem();
        @Override
        public void run() {
            if (timer != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Example with 3 pages starting at 0: ticks select 0, 1 and 2 because the
                        // post-increment uses the value before adding; at 3 the timer is
                        // cancelled, page 0 is selected, and the new task's immediate first tick
                        // selects 0 again before moving on.
                        if (currentPage >= totalCount) {
                            // Cancelled before pageSwitcher so the old schedule does not keep
                            // ticking next to the new one.
                            timer.cancel();
                             mIndicator.setCurrentItem(0);
                            pageSwitcher(5);
                        } else {
                            mIndicator.setCurrentItem(currentPage++);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the server's version record and shows the update dialog when its "Version" string
     * differs in any way from this package's versionName; plain string equality is used, so a
     * server value that is older or formatted differently also triggers it.
     */
    private void checkNewBuildUpdate() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, "http://api.rewards-backend.example/API/request.php?action=getVersion", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jobj = (JSONObject) response;
                        // The progress dialog is dismissed before the attached check, so it closes
                        // even if the fragment has left.
                        NotificationUtils.dismissProgressDialog();
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Utils.printValue("JSON", jobj.toString());
                            // StatusCode arrives as a string and is parsed to an int; 11 is the
                            // success code these GET responses are checked against.
                            if (Integer.parseInt(jobj.getString("StatusCode")) == 11) {
                                JSONObject data = jobj.getJSONObject("data");
                                if (data != null) {

                                    String versionTxt = data.getString("VersionText");
                                    String version = data.getString("Version");
                                    String isMandatoryUpdate = data.getString("IsUpdateMandatory");
                                    try {
                                        PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                        String appversion = pInfo.versionName;
                                        if (!version.equals(appversion)) {
                                            // IsUpdateMandatory is passed on as the raw string
                                            // from the response.
                                            NotificationUtils.showBuildUpdateDialog(getActivity().getSupportFragmentManager(), "App Update", versionTxt, isMandatoryUpdate,getActivity());
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // 30000 ms timeout, one retry, and Volley's default backoff multiplier; the same policy is
        // used for all four requests here.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, UPDATE_USER_DAILY_POINTS);
    }
    /**
     * Whichever way this request ends, getBanner runs once, provided the fragment is still added;
     * a non-11 status or a JSON error still falls through to it.
     */
    private void getGameHeaderText()
    {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, "http://api.rewards-backend.example/API/request.php?action=getAllText", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        NotificationUtils.dismissProgressDialog();
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        if (response!=null) {
                            JSONObject jobj = (JSONObject) response;
                            try {
                                Utils.printValue("JSON", jobj.toString());
                                if (Integer.parseInt(jobj.getString("StatusCode")) == 11) {

                                    JSONObject data = jobj.getJSONObject("data");
                                    if(data!=null)
                                    {
                                        // Stores the whole data object as text, then refreshes the
                                        // tile descriptions from Utils.
                                        SharedPreferencesUtil.savePreferences(getActivity(), "BannersJson", data.toString());
                                        setGameDescriptionText();
                                    }
                                }

                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        getBanner();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the banners are asked for also without the texts
                if (isAdded()) {
                    // Keeps the banner request going when the text request fails.
                    getBanner();
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_HEADERS);

    }

    /**
     * Posts the stored UserId, or an empty string when none is saved; StatusCode 40 is what this
     * code treats as the points being recorded.
     */
    private void updateUserDailyLoginPoints() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://api.rewards-backend.example/API/user.api.php?action=SaveDailyLoginPoints", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jobj = (JSONObject) response;
                        NotificationUtils.dismissProgressDialog();
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            Utils.printValue("JSON", jobj.toString());
                            if (Integer.parseInt(jobj.getString("StatusCode")) == 40) {
                                // Marking the flag and today's login date stops both the onCreate
                                // reset and the getBanner call from repeating the request the same
                                // day; any other code leaves them unchanged so the next banner
                                // response tries again.
                                SharedPreferencesUtil.savePreferences(getActivity(), "UpdateDailyPoints", true);
                                SharedPreferencesUtil.savePreferences(getActivity(), "previousLoginDate", Utils.currentDateFormat());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserId", SharedPreferencesUtil.getPreferences(getActivity(), "UserId", ""));
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, UPDATE_USER_DAILY_POINTS);
    }
    /**
     * On StatusCode 11 the banner array is saved and the pager rebuilt; the daily points check
     * after the try block runs for any non-null response, whatever its status.
     */
    private void getBanner()
    {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, "http://api.rewards-backend.example/API/request.php?action=getAllBanner", null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        NotificationUtils.dismissProgressDialog();
                        // the user has left the screen meanwhile
                        if (!isAdded()) {
                            return;
                        }
                        if (response!=null) {
                            JSONObject jobj = (JSONObject) response;
                            try {
                                Utils.printValue("JSON", jobj.toString());
                                if (Integer.parseInt(jobj.getString("StatusCode")) == 11) {

                                    JSONArray jsonArray = jobj.getJSONArray("data");
                                    if(jsonArray!=null)
                                    {
                                        SharedPreferencesUtil.savePreferences(getActivity(), "BannersImageJson", jsonArray.toString());
                                        // Rebuilt on every successful response, replacing any
                                        // adapter set by onResume from the cached array.
                                        mAdapter = new HomeScreenFragmentAdapter(getActivity(),getChildFragmentManager());
                                        pager.setAdapter(mAdapter);
                                        mIndicator.setViewPager(pager);
                                        // Skipped when onResume already started a slider, so only
                                        // one timer runs.
                                        if(!isPagerEnable)
                                            pageSwitcher(5);
                                    }




                                }

                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Cleared for every non-null banner response.
                            SharedPreferencesUtil.savePreferences(getActivity(), "isFromSplash", false);
                            boolean dailyPointsUpdated = SharedPreferencesUtil.getPreferences(getActivity(), "UpdateDailyPoints", false);


                            if (!dailyPointsUpdated) {
                                // Same date comparison as in onCreate: points are requested only
                                // when the flag is false and the stored login date is earlier than
                                // today.
                                String loginDate = SharedPreferencesUtil.getPreferences(getActivity(), "previousLoginDate", Utils.dayPreviousDateFormat());

                                if (Utils.isPreviousDate(loginDate, Utils.currentDateFormat())) {
                                    updateUserDailyLoginPoints();
                                }


                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_HEADERS);
    }
}
