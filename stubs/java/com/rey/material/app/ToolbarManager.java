/*
 * A small stand-in for ToolbarManager of the rey5137 "material" library (com.rey.material),
 * written from its callers in this app. No registry serves that library.
 */
package com.rey.material.app;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the toolbar's menu items in groups and shows only the items of the current group. The
 * toolbar becomes the activity's support action bar unless the activity already has one (then the
 * given toolbar is expected to be that action bar's own toolbar). The ripple style and the
 * animations are accepted but not used: items change without animation.
 */
public class ToolbarManager {

    private final AppCompatActivity mActivity;
    private final Toolbar mToolbar;
    private int mCurrentGroup;
    private BaseNavigationManager mNavigationManager;
    private final List<OnToolbarGroupChangedListener> mListeners = new ArrayList<>();

    public ToolbarManager(AppCompatActivity activity, Toolbar toolbar, int defaultGroupId, int rippleStyle, int animIn, int animOut) {
        mActivity = activity;
        mToolbar = toolbar;
        mCurrentGroup = defaultGroupId;
        if (activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(toolbar);
        }
    }

    /**
     * Installs the navigation icon handler and brings its icon up to date.
     */
    public void setNavigationManager(BaseNavigationManager navigationManager) {
        mNavigationManager = navigationManager;
        navigationManager.updateIcon();
    }

    public int getCurrentGroup() {
        return mCurrentGroup;
    }

    /**
     * Switches the visible menu group, re-prepares the menu and tells every registered listener.
     */
    public void setCurrentGroup(int groupId) {
        if (groupId == mCurrentGroup) {
            return;
        }
        int oldGroupId = mCurrentGroup;
        mCurrentGroup = groupId;
        mActivity.supportInvalidateOptionsMenu();
        for (OnToolbarGroupChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onToolbarGroupChanged(oldGroupId, groupId);
        }
    }

    public void registerOnToolbarGroupChangedListener(OnToolbarGroupChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Asks the navigation manager to redraw its icon for the current state.
     */
    public void notifyNavigationStateChanged() {
        if (mNavigationManager != null) {
            mNavigationManager.updateIcon();
        }
    }

    /**
     * Call from onPrepareOptionsMenu: hides the toolbar's menu items whose group is not the
     * current group.
     */
    public void onPrepareMenu() {
        Menu menu = mToolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(item.getGroupId() == mCurrentGroup);
        }
    }

    /**
     * Call from onCreateOptionsMenu: inflates the menu resource into the toolbar's menu.
     */
    public void createMenu(int menuId) {
        mToolbar.inflateMenu(menuId);
    }

    public interface OnToolbarGroupChangedListener {

        void onToolbarGroupChanged(int oldGroupId, int groupId);
    }

    /**
     * Drives the toolbar's navigation icon: a drawer arrow that follows the drawer's sliding and
     * turns into a back arrow in back state. A click on it calls onNavigationClick.
     */
    public static abstract class BaseNavigationManager implements DrawerLayout.DrawerListener {

        protected final AppCompatActivity mActivity;
        protected final Toolbar mToolbar;
        protected final DrawerLayout mDrawerLayout;
        private final DrawerArrowDrawable mIcon;

        /**
         * The style id is accepted but not used; the icon takes the toolbar theme's drawer arrow
         * style.
         */
        public BaseNavigationManager(int styleId, AppCompatActivity activity, Toolbar toolbar, DrawerLayout drawerLayout) {
            mActivity = activity;
            mToolbar = toolbar;
            mDrawerLayout = drawerLayout;
            mIcon = new DrawerArrowDrawable(toolbar.getContext());
            toolbar.setNavigationIcon(mIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick();
                }
            });
            drawerLayout.addDrawerListener(this);
        }

        public abstract void onNavigationClick();

        /**
         * True when the icon should show a back arrow. None by default.
         */
        public boolean isBackState() {
            return false;
        }

        /**
         * True when the icon should follow the drawer while it slides.
         */
        protected boolean shouldSyncDrawerSlidingProgress() {
            return true;
        }

        void updateIcon() {
            mIcon.setProgress(isBackState() ? 1f : 0f);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (shouldSyncDrawerSlidingProgress()) {
                mIcon.setProgress(slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            updateIcon();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }
}
