/*
 * Registers itself as a page-change listener on the pager and tracks currentPage from it. It
 * forwards each pager callback to the optional listener set with setOnPageChangeListener.
 * onMeasure sizes the view to fit the row of dots plus padding, and onDraw centres that row in
 * whatever size the view gets. setCurrentItem needs a pager to have been set first.
 */
package com.ralvarix.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of a ViewPager, in a centred row, and fills the dot of the current page.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels. For example, at density 2 it is 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(0xFFBDBDBD);
        selectedPaint.setColor(0xFF6A1C8C);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Added, not set, so the pager keeps the listener its owner gave it.
        if (viewPager != null) {
            // Switching pagers stops the old one from still moving the dots.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // This picks up the page the pager already shows.
        currentPage = viewPager.getCurrentItem();
        // The new pager may have a different page count, so the view is measured again.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Moves the pager to the given page; an index past the last page stays on the last page.
     */
    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = viewPager.getCurrentItem();
        // The dot is redrawn at once, without waiting for onPageSelected.
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator takes the pager's listener slot for itself, so the owner's listener gets
        // the callbacks through here.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0. The view then measures to its padding plus
        // one dot's height and draws nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 pages at radius 8 need 3 × 16 + 2 × 16 = 80 px, plus padding, plus 1.
        int count = getPageCount();
        // Each dot is 2 radii wide, with a gap of 2 radii between dots.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * 2 * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize respects an EXACTLY spec and caps the size at an AT_MOST spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * 2 * radius;
        // The row is centred in the space left inside the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Dot centres are 4 radii apart: one 2-radius dot plus one 2-radius gap. For example,
            // at radius 8 the third dot (i = 2) is centred at left + 8 + 64.
            float centerX = left + radius + i * 4 * radius;
            canvas.drawCircle(centerX, centerY, radius, i == currentPage ? selectedPaint : pagePaint);
        }
    }
}
