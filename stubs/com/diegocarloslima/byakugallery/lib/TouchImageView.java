// Stand-in for the ByakuGallery library (not served here): an ImageView that pans with a drag,
// zooms with a pinch between the fitted size and the maximum scale, and reports single taps, all
// through its image matrix.
package com.diegocarloslima.byakugallery.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed(MotionEvent e);
    }

    /** The view's own bounds, where the image is seen. */
    public final Rect mViewPort = new Rect();
    private final Matrix mMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private float mMaxScale = 1;
    private float mMinScale = 1;
    private boolean mFitted;
    private OnImageViewTouchSingleTapListener mSingleTapListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                loadMatrixValues();
                float scale = mMatrixValues[Matrix.MSCALE_X];
                float factor = Math.max(mMinScale / scale, Math.min(mMaxScale / scale, detector.getScaleFactor()));
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    /** Reads the image matrix back into the values that zooming works from. */
    public void loadMatrixValues() {
        getImageMatrix().getValues(mMatrixValues);
    }

    /** Zooms to the maximum scale with the image's corner at (x, y) of the view. */
    public void moveToStation(int x, int y) {
        mMatrix.setScale(mMaxScale, mMaxScale);
        mMatrix.postTranslate(x, y);
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mFitted = false;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPort.set(0, 0, w, h);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** The first time both the image and the view have a size, the whole image is fitted in. */
    private void fit() {
        Drawable drawable = getDrawable();
        if (mFitted || drawable == null || mViewPort.isEmpty() || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        mFitted = true;
        mMinScale = Math.min((float) mViewPort.width() / drawable.getIntrinsicWidth(),
                (float) mViewPort.height() / drawable.getIntrinsicHeight());
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate((mViewPort.width() - drawable.getIntrinsicWidth() * mMinScale) / 2,
                (mViewPort.height() - drawable.getIntrinsicHeight() * mMinScale) / 2);
        apply();
    }

    private void apply() {
        setImageMatrix(mMatrix);
        loadMatrixValues();
    }
}
