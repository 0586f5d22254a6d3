/*
 * Binds Reward objects to reward list rows. When a row's cheque icon is tapped, it opens a
 * full-screen detail dialog whose layout and fields depend on the tab name given at construction.
 * getView fills a new or recycled row with name, gender and age, city, amount and profile picture,
 * alternates the row background, and attaches a click listener that captures that row's Reward.
 * displayDialog maps the tab name to one of six dialog builders; each inflates its own layout,
 * copies the relevant Reward fields into it, loads images with Picasso and wires the close icon to
 * dismiss. In MobileRechargeFragment the list is the fragment's rewardList, which it appends to
 * before notifying.
 */
package com.ralvarix.reward;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvarix.R;
import com.ralvarix.component.CircleImageView;
import com.ralvarix.component.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RedeemChequeOutAdapter extends ArrayAdapter<Reward> {

    /**
     * Used for color resources, for Picasso loads and as the owner of each detail Dialog.
     */
    private Context context;
    /**
     * The same list is handed to the ArrayAdapter superclass; getCount and getView read it
     * directly, so additions made by the list's owner show after notifyDataSetChanged.
     */
    private List<Reward> chequeList;
    /**
     * Selects the detail dialog in displayDialog; the recognised values are cricket, cheque, gift,
     * mobile, tambola and quiz.
     */
    private String tabName;

    @Override
    public int getCount() {
        // Counts the shared list directly, so the count follows appends made to it elsewhere.
        return chequeList.size();
    }

    public RedeemChequeOutAdapter(Context context, List<Reward> list, String tabName) {
        // Resource id 0 because getView inflates its own row layout and never uses the
        // superclass's default row view.
        super(context, 0, list);

        this.context = context;
        this.chequeList = list;
        this.tabName = tabName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled row; a recycled row keeps its old content, so
        // every view below is overwritten on each bind.
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_row_reward_list, parent, false);
        }

        // Final so the click listener below can capture it; the listener is set again on every
        // bind, so a recycled row always opens the Reward it currently shows.
        final Reward rewardData = chequeList.get(position);
        // get the row views and fill them with the reward data
        TextView textViewUserName = (TextView) convertView.findViewById(R.id.userNameText);
        TextView textViewUserProfile = (TextView) convertView.findViewById(R.id.userProfileText);
        TextView textViewLocation = (TextView) convertView.findViewById(R.id.locationText);
        TextView textViewAmount = (TextView) convertView.findViewById(R.id.amountText);
        ImageView showChequeImageView = (ImageView) convertView.findViewById(R.id.showChequeImage);
        CircleImageView profileImageView = (CircleImageView) convertView.findViewById(R.id.userProfilePicture);

        // Alternating stripes: even positions (0, 2, ...) are white and odd ones use
        // reward_list_color. Both branches set a color, so a recycled row never keeps the wrong
        // stripe.
        if ((position % 2) == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.reward_list_color));
        }

        textViewUserName.setText(rewardData.getNameOnCheque());
        // Gender and age joined by " - ", for example "Male - 25".
        textViewUserProfile.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge());
        textViewLocation.setText(rewardData.getUserCity());
        // Amount prefixed with "Rs." and no space; the cheque, cricket, recharge and gift dialogs
        // add a space after "Rs.".
        textViewAmount.setText("Rs." + rewardData.getTotalAmount());

        // getUserPicture() must not be null. An empty string shows no picture, also on a recycled row.
        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImageView);
        } else {
            // Cancelling stops a Picasso load started for this view's earlier row from finishing
            // later and replacing the gray placeholder set next.
            Picasso.with(context).cancelRequest(profileImageView);
            profileImageView.setImageDrawable(new ColorDrawable(Color.parseColor("#BDBDBD")));
        }

        // Only the cheque icon opens the details, and its listener is replaced on every bind.
        showChequeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDialog(tabName, rewardData);
            }
        });

        return convertView;
    }

    private void displayDialog(String tabName, Reward rewardData) {

        // Plain equals chain, so matching is case-sensitive, and a tab name that matches none of
        // the six values makes the tap do nothing.
        if (tabName.equals("cricket"))
            showRewardDialogForCricketContest(rewardData);
        else if (tabName.equals("cheque"))
            showRewardDialogForChequeSent(rewardData);
        else if (tabName.equals("gift"))
            showRewardDialogForGift(rewardData);
        else if (tabName.equals("mobile"))
            showRewardDialogForMobileRecharge(rewardData);
        else if (tabName.equals("tambola"))
            showRewardDialogForTambola(rewardData);
        else if (tabName.equals("quiz"))
            showRewardDialogForQuiz(rewardData);
    }

    private void showRewardDialogForChequeSent(Reward rewardData) {
        // Each builder follows the same order: the title feature is requested before
        // setContentView, as Android requires, and the window is sized to fill the screen once the
        // content is set. The dialog closes on back, on an outside touch or through the close
        // icon.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_reward_show_cheque);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeImage);
        TouchImageView contentImage = (TouchImageView) dialog.findViewById(R.id.imageView);
        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.userProfileImage);
        TextView nameText = (TextView) dialog.findViewById(R.id.nameText);
        TextView profileText = (TextView) dialog.findViewById(R.id.profileText);
        TextView chequeNumberText = (TextView) dialog.findViewById(R.id.chequeNumberText);
        TextView amountText = (TextView) dialog.findViewById(R.id.amountText);
        TextView courierNumberText = (TextView) dialog.findViewById(R.id.courierNumberText);
        TextView deliveredDateText = (TextView) dialog.findViewById(R.id.deliveredDateText);
        TextView courierCompanyText = (TextView) dialog.findViewById(R.id.courierCompanyText);

        // Caps the zoom of the cheque image at 10.
        contentImage.setMaxZoom(10);

        //set values in dialog
        nameText.setText(rewardData.getNameOnCheque());
        // The profile line reads gender - age, then two spaces and the city in parentheses, for
        // example "Male - 25  (CityName)".
        profileText.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge() + "  (" + rewardData.getUserCity() + ")");
        chequeNumberText.setText(rewardData.getChequeNumber());
        amountText.setText("Rs. " + rewardData.getTotalAmount());
        courierNumberText.setText(rewardData.getDocketNumber());
        deliveredDateText.setText(rewardData.getShippedDate());
        courierCompanyText.setText(rewardData.getCourierCompany());

        // Each image loads only when its URL string is non-empty; otherwise the layout's default
        // image stays. getUserPicture() and getChequeImage() must not return null.
        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImage);
        }

        if (!rewardData.getChequeImage().equals("")) {
            Picasso.with(context).load(rewardData.getChequeImage()).into(contentImage);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is the close icon's only effect; the row and the list stay unchanged.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Cricket contest details: series name, gift value and courier dispatch data, with no content
     * image.
     */
    private void showRewardDialogForCricketContest(Reward rewardData) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_reward_show_cricket_contest_detail);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeImage);
        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.userProfileImage);
        TextView nameText = (TextView) dialog.findViewById(R.id.nameText);
        TextView profileText = (TextView) dialog.findViewById(R.id.profileText);
        TextView contestNameText = (TextView) dialog.findViewById(R.id.contestNameText);
        TextView giftValueText = (TextView) dialog.findViewById(R.id.giftValueText);
        TextView dispatchDateText = (TextView) dialog.findViewById(R.id.dispatchDateText);
        TextView courierNumberText = (TextView) dialog.findViewById(R.id.courierNumberText);
        TextView courierCompanyText = (TextView) dialog.findViewById(R.id.courierCompanyText);


        //set values in dialog
        nameText.setText(rewardData.getNameOnCheque());
        profileText.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge() + "  (" + rewardData.getUserCity() + ")");
        // The contest name comes from the Reward's series name.
        contestNameText.setText(rewardData.getSeriesName());
        giftValueText.setText("Rs. " + rewardData.getTotalAmount());
        dispatchDateText.setText(rewardData.getShippedDate());
        courierNumberText.setText(rewardData.getDocketNumber());
        courierCompanyText.setText(rewardData.getCourierCompany());

        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImage);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used for the "mobile" tab that MobileRechargeFragment passes. Shows the number, amount and
     * recharge date that the fragment fills, plus the shared profile header.
     */
    private void showRewardDialogForMobileRecharge(Reward rewardData) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_reward_show_mobile_recharge_detail);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeImage);
        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.userProfileImage);
        TextView nameText = (TextView) dialog.findViewById(R.id.nameText);
        TextView profileText = (TextView) dialog.findViewById(R.id.profileText);
        TextView mobileNumberText = (TextView) dialog.findViewById(R.id.mobileNumberText);
        TextView amountText = (TextView) dialog.findViewById(R.id.amountText);
        TextView rechargeDateText = (TextView) dialog.findViewById(R.id.rechargeDateText);

        //set values in dialog
        nameText.setText(rewardData.getNameOnCheque());
        profileText.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge() + "  (" + rewardData.getUserCity() + ")");
        mobileNumberText.setText(rewardData.getMobileNumber());
        amountText.setText("Rs. " + rewardData.getTotalAmount());
        rechargeDateText.setText(rewardData.getRechargeDate());

        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImage);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Quiz rewards reuse fields: the cheque image field holds the reward type, and the cheque
     * number holds the text shown as the type.
     */
    private void showRewardDialogForQuiz(Reward rewardData) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_reward_show_quiz_detail);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeImage);
        TouchImageView contentImage = (TouchImageView) dialog.findViewById(R.id.imageView);
        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.userProfileImage);
        TextView nameText = (TextView) dialog.findViewById(R.id.nameText);
        TextView profileText = (TextView) dialog.findViewById(R.id.profileText);
        TextView typeText = (TextView) dialog.findViewById(R.id.typeText);
        TextView dateText = (TextView) dialog.findViewById(R.id.dateText);
        TextView courierNumberText = (TextView) dialog.findViewById(R.id.courierNumberText);
        TextView courierCompanyText = (TextView) dialog.findViewById(R.id.companyText);
        TextView amountText = (TextView) dialog.findViewById(R.id.amountText);

        View view1 = dialog.findViewById(R.id.view1);
        View view2 = dialog.findViewById(R.id.view2);
        LinearLayout courierLayout = (LinearLayout) dialog.findViewById(R.id.courierLayout);

        contentImage.setMaxZoom(10);

        // "gift_item" shows the courier section and its divider, and shows the docket image only
        // when its URL is non-empty. "recharge" hides the image, both dividers and the courier
        // section. Any other value leaves the layout's default visibility.
        if (rewardData.getChequeImage().equals("gift_item")) {
            view2.setVisibility(View.VISIBLE);
            courierLayout.setVisibility(View.VISIBLE);
            courierNumberText.setText(rewardData.getDocketNumber());
            courierCompanyText.setText(rewardData.getCourierCompany());
            if (!rewardData.getDocketImage().equals("")) {
                view1.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(rewardData.getDocketImage()).into(contentImage);
            }
        } else if (rewardData.getChequeImage().equals("recharge")) {
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
            courierLayout.setVisibility(View.GONE);
        }


        //set values in dialog
        nameText.setText(rewardData.getNameOnCheque());
        profileText.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge() + "  (" + rewardData.getUserCity() + ")");
        // Shown without any currency prefix, unlike the other dialogs.
        amountText.setText(rewardData.getTotalAmount());
        typeText.setText(rewardData.getChequeNumber());
        dateText.setText(rewardData.getShippedDate());

        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImage);
        }


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tambola details: game number, game time, winning combination and a date that is read from
     * the shipped-date field.
     */
    private void showRewardDialogForTambola(Reward rewardData) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_reward_show_tambola_detail);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeImage);
        TouchImageView contentImage = (TouchImageView) dialog.findViewById(R.id.imageView);
        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.userProfileImage);
        TextView nameText = (TextView) dialog.findViewById(R.id.nameText);
        TextView profileText = (TextView) dialog.findViewById(R.id.profileText);
        TextView tambolaNumberText = (TextView) dialog.findViewById(R.id.tambolaNumberText);
        TextView rechargeDateText = (TextView) dialog.findViewById(R.id.rechargeDateText);
        TextView gameTimeText = (TextView) dialog.findViewById(R.id.gameTimeText);
        TextView amountText = (TextView) dialog.findViewById(R.id.amountText);
        TextView winningCombinationText = (TextView) dialog.findViewById(R.id.winningCombinationText);

        //set values in dialog
        nameText.setText(rewardData.getNameOnCheque());
        profileText.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge() + "  (" + rewardData.getUserCity() + ")");
        tambolaNumberText.setText(rewardData.getGameNumber());
        rechargeDateText.setText(rewardData.getShippedDate());
        gameTimeText.setText(rewardData.getGameTime());
        winningCombinationText.setText(rewardData.getClaimType());
        amountText.setText("Rs." + rewardData.getTotalAmount());

        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImage);
        }

        // The content image URL is read from the mobile network field; an empty value leaves the
        // layout's default image.
        if (!rewardData.getMobileNetwork().equals("")) {
            Picasso.with(context).load(rewardData.getMobileNetwork()).into(contentImage);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Gift redemption details: product name, dispatch date and amount.
     */
    private void showRewardDialogForGift(Reward rewardData) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_show_recharge_gift_redeem_detail);

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeImage);
        CircleImageView profileImage = (CircleImageView) dialog.findViewById(R.id.userProfileImage);
        TextView nameText = (TextView) dialog.findViewById(R.id.nameText);
        TextView profileText = (TextView) dialog.findViewById(R.id.profileText);
        TextView productNameText = (TextView) dialog.findViewById(R.id.productNameText);
        TextView dispatchDateText = (TextView) dialog.findViewById(R.id.dispatchDateText);
        TextView amountText = (TextView) dialog.findViewById(R.id.amountText);

        //set values in dialog
        nameText.setText(rewardData.getNameOnCheque());
        // Only one space comes before the city here; the other dialogs use two.
        profileText.setText(rewardData.getUserGender() + " - " + rewardData.getUserAge() + " (" + rewardData.getUserCity() + ")");
        productNameText.setText(rewardData.getProductName());
        dispatchDateText.setText(rewardData.getShippedDate());
        amountText.setText("Rs. " + rewardData.getTotalAmount());

        if (!rewardData.getUserPicture().equals("")) {
            Picasso.with(context).load(rewardData.getUserPicture()).into(profileImage);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
