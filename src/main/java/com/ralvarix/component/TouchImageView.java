/*
 * Keeps one Matrix that maps the drawable onto the view, together with the zoom it holds on top of
 * the fitted size. fitImage rebuilds the matrix as a centred fit at zoom 1 whenever the drawable
 * or the view size changes. Pinch and double-tap go through zoomTo, which post-scales the matrix
 * by a relative factor, while a drag post-translates it. After each of these changes
 * keepImageInView moves the picture back into place. Both gesture detectors see every touch event.
 */
package com.ralvarix.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view and lets the user zoom it: pinch to
 * zoom, double-tap to zoom in or back out, drag to move a zoomed picture.
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom 1 is the fitted size, and zoomTo never goes below it, so the picture can't shrink
     * smaller than the view fit.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix imageMatrix;
    private float maxZoom = 3f;
    /**
     * fitImage resets this to MIN_ZOOM at the same time as it resets the matrix, which keeps the
     * two in step.
     */
    private float zoom = MIN_ZOOM;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so multiplying it by
                // the current zoom gives the absolute target.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This toggles the zoom. Any zoom above 1 goes back to the fit, and zoom 1 goes to
                // 2.5 or to maxZoom if that is smaller. For example, with maxZoom 2 a double-tap
                // zooms to 2.
                zoomTo(zoom > MIN_ZOOM ? MIN_ZOOM : Math.min(DOUBLE_TAP_ZOOM, maxZoom), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the picture already fits the view, so a drag moves nothing.
                if (zoom > MIN_ZOOM) {
                    // The distances are the previous position minus the current one, so they are
                    // negated to move the picture with the finger.
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    keepImageInView();
                }
                return true;
            }
        });
        // The view has no size yet at this point, so this only sets the identity matrix.
        // onSizeChanged does the real fit.
        fitImage();
    }

    /**
     * Largest zoom, as a multiple of the fitted size.
     */
    public void setMaxZoom(float maxZoom) {
        // The current zoom is not changed here. The new limit applies from the next zoomTo.
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the matrix exists.
        if (imageMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change refits the picture and drops the zoom back to 1.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the gesture, so the later move and up events reach the detectors.
        return true;
    }

    /**
     * Shows the whole picture centred in the view, at zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        zoom = MIN_ZOOM;
        imageMatrix.reset();
        // With no drawable, a drawable of no intrinsic size, or an unmeasured view, the identity
        // matrix is kept.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(imageMatrix);
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        // The target is clamped to the range 1 to maxZoom. For example, zoom 2 with a pinch factor
        // of 2 asks for 4; with maxZoom 3 this gives 3, and the factor becomes 3 / 2 = 1.5.
        newZoom = Math.max(MIN_ZOOM, Math.min(newZoom, maxZoom));
        float factor = newZoom / zoom;
        zoom = newZoom;
        // Scaling about the focus point keeps the spot under the fingers in place.
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepImageInView();
    }

    /**
     * Centres a picture smaller than the view and keeps a larger one from leaving a gap at an edge.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // This maps the picture's intrinsic bounds through the matrix to get its rectangle on
        // screen.
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the shift along one axis. With a view of 100: a span of 10 to 80 (70 wide) is
     * centred at 15, so the shift is 5. A span of 20 to 220 gets -20, which closes the left gap. A
     * span of -120 to 80 gets 20.
     */
    private static float shift(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
