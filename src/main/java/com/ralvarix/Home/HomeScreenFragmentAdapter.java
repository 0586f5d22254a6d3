package com.ralvarix.Home;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvarix.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home banner slider: one image per entry of the banner list stored in pref
 * "BannersImageJson" (the getAllBanner "data" array; each entry's "BannerImage" is the image URL).
 */
public class HomeScreenFragmentAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageUrls = new ArrayList<>();

    /**
     * The pages are plain image views, so the fragment manager is not needed.
     */
    public HomeScreenFragmentAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
        context = activity;
        try {
            JSONArray banners = new JSONArray(SharedPreferencesUtil.getPreferences(activity, "BannersImageJson", "[]"));
            for (int i = 0; i < banners.length(); i++) {
                imageUrls.add(banners.getJSONObject(i).getString("BannerImage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = imageUrls.get(position);
        if (!url.equals("")) {
            Picasso.with(context).load(url).into(imageView);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
