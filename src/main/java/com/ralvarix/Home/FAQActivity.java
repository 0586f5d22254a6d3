/*
 * Shows a fixed help page. onCreate inflates the layout and renders the HTML string held in
 * content into a single TextView. onResume restyles the action bar each time the screen returns to
 * the foreground. The text is therefore set once per creation, while the bar styling is reapplied
 * on every resume.
 */
package com.ralvarix.Home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ralvarix.BaseActivity;
import com.ralvarix.R;

public class FAQActivity extends BaseActivity{

    /**
     * Bound in onCreate after setContentView, and null before that call.
     */
    TextView textView;
    /**
     * The markup uses only bold and break tags, which Html.fromHtml turns into styled spans. That
     * parser treats the embedded newline characters as ordinary whitespace, so every visible line
     * break comes from a br tag. Two br tags in a row give the blank line between a question and
     * its answer.
     */
    String content = "<b>How does this App work?</b><br><br>You will receive Rs. 89 (8900 reward points) in your account when you sign up for the first time.\n" +
            "Every unique login daily will earn you 20 points. You can collect points regularly by participating in\n" +
            "the Quiz and Tambola. You can also earn points through other games and activities by visiting\n" +
            "www.rewardsapp.example. You can redeem your earned points through the Earnings section.<br><br><b>What rewards can I get by redeeming my earned points?</b><br><br>Once you have reached the threshold of 50,000 points, you can send a request for a Cheque of Rs.\n" +
            "500, a Mobile Recharge or any Gift. You can send a Cheque or Mobile Recharge request from the\n" +
            "App itself. For gifts, you can visit the rewards store on www.rewardsapp.example and choose from over\n" +
            "3000 gifts.<br><br><b>How long does a Cheque payment  takes to reach me?</b><br><br>After you send a request for a cheque payment, it takes upto 2 weeks to reach. You can contact our\n" +
            "support team at help@rewardsapp.example<br><br><b>I have sent a request for a Mobile Recharge. When will I receive the same?</b><br><br>When you submit a request to redeem your earned points, your activities and account will be\n" +
            "reviewed by our team. When your account has been validated, our customer support associate will\n" +
            "contact you to confirm the number on which the free mobile recharge would be made. This normally\n" +
            "takes about 10 days since the request has been made to redeem points.<br><br><b>What do I need to do if I want to earn points faster?</b><br><br>You can earn points faster by participating more in the Quiz and Tambola section which is available\n" +
            "on the App. There are more activities like movie rating and reviews, horoscope, unjumble and image\n" +
            "games, cricket contests etc available on www.rewardsapp.example through which you can earn points.\n" +
            "You can  login on www.rewardsapp.example through the same username and password that you use for\n" +
            "the App.<br><br><b>What is NOT Allowed on rewardsapp.example?</b><br><br>Following will lead to deduction of points and suspension of your account - <br><br>1. Creating duplicate accounts with different names, email IDs, phone numbers etc.<br><br>2. Logging into rewardsapp.example with 2 accounts to earn from 2 parallel memberships.<br><br>3. Creating fake email IDs, and adding them to get points through Invite a Friend option.<br><br>Our backend team continuously reviews your account and holds the right to suspend your account if\n" +
            "you participate with a wrong intention or indulge in unfair play.<br><br><b>Why was my request for a Cheque or Mobile Recharge rejected?</b><br><br>Contact our support team at help@rewardsapp.example<br><br><b>Why did I not receive the full amount of Rs. 500 when I redeemed my points for a Cheque?</b><br><br>A minimal amount of Rs. 50 is deducted from the payments that are issued, for clearing postage and\n" +
            "handling charges. We send the payments through reputed courier companies to ensure smooth and\n" +
            "timely deliveries.<br><br><b>Where can I see Proof of the Cheques and Recharges sent to members of rewardsapp.example?</b><br><br>Click on the Rewards section to view the list of daily mobile recharges and gifts given to Quiz and\n" +
            "Tambola Players. You can also view the list of cheques sent, mobile recharges given, gifts given and\n" +
            "winners of the cricket contest.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise the lookup finds no view and
        // setText cannot run.
        setContentView(R.layout.activity_faq);

        textView = (TextView)findViewById(R.id.textView);
        // The string is parsed once per creation, so the spans are rebuilt only when the activity
        // is recreated.
        textView.setText(Html.fromHtml(content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the title, up arrow, colour and back indicator
        // are restored whenever the activity comes back.
        getSupportActionBar().setTitle("FAQ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Color.parseColor reads the hex string as an opaque RGB value. A malformed string would
        // throw IllegalArgumentException here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F75807")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }
}
