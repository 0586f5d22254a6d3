/*
 * A small stand-in for SwipeDismissList of the "swipetodismiss" library (de.timroes.swipetodismiss),
 * written from its callers in this app. No registry serves that library.
 */
package de.timroes.swipetodismiss;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lets the user dismiss list rows with a horizontal swipe. A swipe of more than a third of the
 * row's width calls {@link OnDismissCallback#onDismiss}; the returned {@link Undoable} is kept and
 * a bar with an "Undo" button shows at the bottom of the screen. Undo calls undo(); when the bar
 * times out, another row is dismissed or {@link #discardUndo()} is called, discard() runs instead.
 */
public class SwipeDismissList implements View.OnTouchListener {

    /** How long the undo bar stays, in ms. */
    private static final int UNDO_DELAY = 5000;

    /** Undo modes. Only one dismissal can be undone at a time. */
    public enum UndoMode {
        SINGLE_UNDO
    }

    public interface OnDismissCallback {

        /**
         * Removes the row at position and returns how to undo that, or null when it cannot be
         * undone.
         */
        Undoable onDismiss(AbsListView listView, int position);
    }

    /**
     * One dismissal that can still be undone.
     */
    public static abstract class Undoable {

        /** Text shown in the undo bar. */
        public String getTitle() {
            return null;
        }

        /** Brings the dismissed row back. */
        public abstract void undo();

        /** Makes the dismissal final; called when it can no longer be undone. */
        public void discard() {
        }
    }

    private final AbsListView mListView;
    private final OnDismissCallback mCallback;
    private final int mTouchSlop;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private float mDownX;
    private float mDownY;
    private int mDownPosition = AdapterView.INVALID_POSITION;
    private View mDownView;
    private boolean mSwiping;

    private Undoable mUndoable;
    private LinearLayout mUndoBar;
    private TextView mUndoText;

    private final Runnable mUndoTimeout = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    /**
     * Takes over the list's touch listener.
     */
    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        mListView = listView;
        mCallback = callback;
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        listView.setOnTouchListener(this);
    }

    /**
     * Makes the pending dismissal final (discard()) and hides the undo bar. Does nothing when no
     * dismissal is pending.
     */
    public void discardUndo() {
        if (mUndoable == null) {
            return;
        }
        Undoable undoable = mUndoable;
        mUndoable = null;
        hideUndoBar();
        undoable.discard();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwiping = false;
                mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
                mDownView = mDownPosition == AdapterView.INVALID_POSITION ? null
                        : mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (mDownView == null) {
                    return false;
                }
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own handling of this gesture (press state, click).
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx);
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (!mSwiping) {
                    mDownView = null;
                    return false;
                }
                float dx = event.getX() - mDownX;
                boolean dismiss = Math.abs(dx) > mDownView.getWidth() / 3f;
                int position = mDownPosition;
                mDownView.setTranslationX(0);
                mDownView = null;
                mSwiping = false;
                if (dismiss) {
                    dismiss(position);
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                if (mDownView != null) {
                    mDownView.setTranslationX(0);
                }
                mDownView = null;
                mSwiping = false;
                return false;
        }
        return false;
    }

    private void dismiss(int position) {
        // Only one dismissal can be undone: the earlier one becomes final.
        discardUndo();
        Undoable undoable = mCallback.onDismiss(mListView, position);
        if (undoable != null) {
            mUndoable = undoable;
            showUndoBar(undoable.getTitle());
            mHandler.postDelayed(mUndoTimeout, UNDO_DELAY);
        }
    }

    private void undo() {
        if (mUndoable == null) {
            return;
        }
        Undoable undoable = mUndoable;
        mUndoable = null;
        hideUndoBar();
        undoable.undo();
    }

    /**
     * Adds the undo bar at the bottom of the content view of the list's window.
     */
    private void showUndoBar(String title) {
        if (mUndoBar == null) {
            Context context = mListView.getContext();
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            mUndoBar = new LinearLayout(context);
            mUndoBar.setOrientation(LinearLayout.HORIZONTAL);
            mUndoBar.setGravity(Gravity.CENTER_VERTICAL);
            mUndoBar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
            mUndoBar.setPadding(2 * padding, padding, padding, padding);

            mUndoText = new TextView(context);
            mUndoText.setTextColor(Color.WHITE);
            mUndoBar.addView(mUndoText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            Button undoButton = new Button(context);
            undoButton.setText("Undo");
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undo();
                }
            });
            mUndoBar.addView(undoButton, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mUndoText.setText(title);
        if (mUndoBar.getParent() == null) {
            FrameLayout content = (FrameLayout) mListView.getRootView().findViewById(android.R.id.content);
            content.addView(mUndoBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    private void hideUndoBar() {
        mHandler.removeCallbacks(mUndoTimeout);
        if (mUndoBar != null && mUndoBar.getParent() != null) {
            ((ViewGroup) mUndoBar.getParent()).removeView(mUndoBar);
        }
    }
}
