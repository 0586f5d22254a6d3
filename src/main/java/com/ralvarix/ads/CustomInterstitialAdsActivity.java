/*
 * Full-screen interstitial for custom ads that loads the image at the "URL" extra with Picasso and
 * waits for the user to leave. The close image and the back key both set the SharedPreferences
 * flag named by "SharedPreferenceKey", so AdsHandler will not offer this ad again. If
 * "isActivityLaunch" was true, they then have AdsHandler open the screen tied to that key, and the
 * activity finishes.
 */
package com.ralvarix.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvarix.R;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

public class CustomInterstitialAdsActivity extends Activity {

    private Activity activity;
    private ImageView adsImageView;
    private ImageView closeImage;
    private String url;
    private WebView webView;
    private AdsHandler adsHandler;
    private String preferenceKey;
    private boolean isActivityLaunch=false;
    private Bundle bundle=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_ads);
        activity=this;
        // Kept here to reuse its key-to-screen mapping when the ad is dismissed.
        adsHandler=new AdsHandler(this);
        webView=(WebView)findViewById(R.id.webView);
        adsImageView=(ImageView)findViewById(R.id.imageView);
        closeImage=(ImageView)findViewById(R.id.close_image);
        url=getIntent().getStringExtra("URL");
        preferenceKey=getIntent().getStringExtra("SharedPreferenceKey");
        isActivityLaunch=getIntent().getBooleanExtra("isActivityLaunch",false);
        bundle=new Bundle();
        // The bundle passed on is every extra of the launching intent, so the next screen also
        // receives URL, SharedPreferenceKey and isActivityLaunch along with the caller's own
        // bundle.
        bundle=getIntent().getExtras();
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.savePreferences(activity, preferenceKey, true);
                if(isActivityLaunch) {
                    SharedPreferencesUtil.savePreferences(activity, preferenceKey, true);
                    adsHandler.loadActivityAfterInterstitial(activity,preferenceKey,bundle);
                }
                finish();
            }
        });

        // Without a URL the activity closes at once, leaving the flag unset and launching no
        // destination.
        if(url!=null){
            loadImage(url);
        }else{
            finish();
        }
    }

    /**
     * The ad URL is treated as an image source; Picasso loads it asynchronously, and the close
     * image is wired before loading starts.
     */
    private void loadImage(String data) {
        Picasso.with(activity).load(data).into(adsImageView);

    }

    private void loadDataInWebView(String data){
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(data);
        SharedPreferencesUtil.savePreferences(getApplicationContext(),preferenceKey,true);
    }

    @Override
    public void onBackPressed() {
        SharedPreferencesUtil.savePreferences(activity, preferenceKey, true);
        if(isActivityLaunch) {
            adsHandler.loadActivityAfterInterstitial(activity,preferenceKey,bundle);
        }
        finish();
    }
}
