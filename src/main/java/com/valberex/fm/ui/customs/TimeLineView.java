/*
 * Draws a match timeline as two rounded grey bars split at a middle minute, with the start, middle
 * and end minutes as labels, and places a ringed, coloured marker, with an optional icon above or
 * below it, for each added MatchAction according to its minute. The constructor reads the minute
 * range and derives the middle minute. onMeasure builds every paint and all the geometry that
 * onDraw and drawCircle read, so a measure pass must come before the first draw. drawCircle stores
 * each marker's on-screen center back on its action. The tap handler compares those centers with
 * the tap position to report the nearest marker to the listener.
 */
package com.valberex.fm.ui.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valberex.fm.R;
import com.valberex.fm.objects.MatchAction;

import java.util.ArrayList;

public class TimeLineView extends View {

    /**
     * Item click listener interface.
     *
     */
    public interface OnActionClickListener {
        /**
         * This method will be invoked when a item in the TimeLineView is clicked.
         *
         * @param view The view will be clicked.
         * @param action The action of the item in the corresponding position.
         */
        void onActionClick(View view, MatchAction action);
    }

    /** Default stroke color */
    private int mTimeLineColor;
    private int mTextColor;

    //line and circle paint
    private Paint mLinePaint;
    private Paint mBigCirclePaint;
    private Paint mMediumCirclePaint;
    private Paint mSmallCirclePaint;
    private Paint mTextPaint;

    // typeface kept so it survives the paints being rebuilt in onMeasure
    private Typeface mTypeface;

    //width, height
    private float mWidth;
    private float mHeight;
    /**
     * Scaled density from the display metrics, used to turn the fixed 1, 3 and 5 unit gaps below
     * into pixels.
     */
    private float mScale;

    /**
     * Bar thickness, set in onMeasure to one sixth of the measured height; the marker diameter and
     * text size are both derived from it.
     */
    private float mLineHeight;
    private float mCircleHeight;
    private float mTextSize;

    //text start
    private float mFirstTextX;
    private float mFirstTextY;
    private float mSecondTextX;
    private float mThirdTextX;

    /**
     * Greatest distance in pixels between a tap and a marker center that still counts as a hit:
     * one and a half marker diameters.
     */
    private double mTouchThreshold;

    //rects for time lines
    private RectF mLine1Rect;
    private RectF mLine2Rect;

    // arrays hold the points to show
    private ArrayList<MatchAction> mActions;

    //first time line, start stop
    private float mLine1StartX;
    private float mLine1EndX;
    //y position
    private float mLineY;

    //second time line, start stop
    private float mLine2StartX;
    private float mLine2EndX;

    /**
     * Minute labels at the left end, the split between the bars, and the right end; they also set
     * which bar and which position each action maps to.
     */
    private int mStartTime;
    private int mMidTime;
    private int mEndTime;

    private OnActionClickListener mListener;

    /** Detects taps on the action points */
    private GestureDetector mDetector;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TimeLine, 0, 0);

        // Read before init so that every later measure pass can scale its gaps with it.
        mScale = context.getResources().getDisplayMetrics().scaledDensity;

        // If reading the attributes throws, the view falls back to a 90 to 120 minute range.
        try {
            final int startTime = a.getInteger(R.styleable.TimeLine_minuteFrom, 0);
            final int endTime = a.getInteger(R.styleable.TimeLine_minuteTo, 90);
            init(startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
            init(90, 120);
        } finally {
            a.recycle();
        }
    }

    /**
     * The typeface is kept in a field because onMeasure rebuilds mTextPaint; a layout is requested
     * because label widths set where the bars start and end.
     */
    public void setTypeFace(Typeface fontFace) {
        mTypeface = fontFace;
        if (mTextPaint != null) {
            mTextPaint.setTypeface(fontFace);
        }
        invalidate();
        requestLayout();
    }

    private void init(int startTime, int endTime) {
        // The detector must exist before the first touch event, since onTouchEvent passes every
        // event to it unchecked.
        mDetector =  new GestureDetector(getContext(), new GestureListener());

        // Integer division truncates the middle minute: 0 to 90 gives 45, 90 to 120 gives 105, and
        // 0 to 91 gives 45.
        mMidTime = ((endTime - startTime)/2) + startTime;

        mActions = new ArrayList<>();

        mTimeLineColor = Color.rgb(177, 177, 177);
        mTextColor = Color.rgb(69, 84, 105);

        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Register a callback to be invoked when a item in this TimeLineView has been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only the list is emptied; centers already stored on the removed actions stay on those
     * objects, but taps no longer see them.
     */
    public void clear() {
        mActions.clear();
        invalidate();
    }

    /**
     * Actions are neither range-checked nor deduplicated; adding one twice draws it twice, and
     * drawCircle skips minutes outside the range.
     */
    public void addPoint(MatchAction point) {
        mActions.add(point);
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // Example: a height of 60 with a scale of 2 gives a bar of 10, a marker diameter and text
        // size of 10 + 10 + 0.5 = 20.5, and a touch threshold of 30.75.
        mLineHeight = mHeight/6;
        mCircleHeight = mLineHeight + 5 * mScale + .5f;
        mTextSize = mLineHeight + 5 * mScale + .5f;

        mTouchThreshold = mCircleHeight * 1.5f;

        // Paints are recreated on every measure pass, which is why the colors and typeface come
        // from fields rather than from the old paints.
        mLinePaint = new Paint();
        mLinePaint.setAlpha(255);
        mLinePaint.setColor(mTimeLineColor);

        mBigCirclePaint = new Paint();
        mBigCirclePaint.setAlpha(255);
        mBigCirclePaint.setColor(mTimeLineColor);

        mMediumCirclePaint = new Paint();
        mMediumCirclePaint.setAlpha(255);
        mMediumCirclePaint.setColor(Color.WHITE);

        // The color of this paint is set per action in drawCircle just before each inner dot is
        // drawn.
        mSmallCirclePaint = new Paint();
        mSmallCirclePaint.setAlpha(255);

        mTextPaint = new Paint();
        mTextPaint.setAlpha(255);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(mTypeface);

        // start text position
        Rect firstTextBounds = new Rect();
        Rect secondTextBounds = new Rect();
        Rect thirdTextBounds = new Rect();

        String startTime = mStartTime + "'";
        String midTime = mMidTime + "'";
        String endTime = mEndTime + "'";


        mTextPaint.getTextBounds(startTime, 0, startTime.length(), firstTextBounds);
        mTextPaint.getTextBounds(midTime, 0, midTime.length(), secondTextBounds);
        mTextPaint.getTextBounds(endTime, 0, endTime.length(), thirdTextBounds);

        // Top edge of both bars, chosen so the bars sit centered vertically.
        mLineY = mHeight/2 - mLineHeight/2;

        //left time line
        mLine1StartX = firstTextBounds.width() + 5 * mScale + .5f ;
        // Example: a width of 400, a middle label 30 wide and a scale of 2 give 200 - 15 - 10 +
        // 0.5 = 175.5, and the right bar starts at 200 + 15 + 10 + 0.5 = 225.5.
        mLine1EndX = mWidth/2 - secondTextBounds.width()/2f -5 * mScale + .5f;

        //right time line
        mLine2StartX = mWidth/2 + secondTextBounds.width()/2f + 5 * mScale + .5f;
        mLine2EndX = mWidth - thirdTextBounds.width() - 5 * mScale + .5f;

        //first text position
        mFirstTextX = 0;
        // Baseline set half the label height below center so the digits sit roughly centered on
        // the bars; all three labels share it.
        mFirstTextY = mHeight/2 + firstTextBounds.height()/2f;

        //second text position
        mSecondTextX = mLine1EndX + 5 * mScale + .5f;

        //third text position
        mThirdTextX = mLine2EndX + 5 * mScale + .5f;

        //first rects, drawn with rounded corners
        mLine1Rect = new RectF(mLine1StartX, mLineY, mLine1EndX, mLineY + mLineHeight);

        //second rects
        mLine2Rect = new RectF(mLine2StartX, mLineY, mLine2EndX, mLineY + mLineHeight);

        // Rounds the measured float size back to whole pixels.
        setMeasuredDimension(Math.round(mWidth), Math.round(mHeight));
    }

    @Override
    public void draw(Canvas canvas) {
        // The draw filter, set before onDraw, forces anti-aliasing on every paint, none of which
        // set the flag themselves.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw lines for left
        canvas.drawRoundRect(mLine1Rect, 7, 7, mLinePaint);

        //draw right lines
        canvas.drawRoundRect(mLine2Rect, 7, 7, mLinePaint);

        canvas.drawText(mStartTime + "'", mFirstTextX, mFirstTextY, mTextPaint);
        canvas.drawText(mMidTime + "'", mSecondTextX, mFirstTextY, mTextPaint);
        canvas.drawText(mEndTime + "'", mThirdTextX, mFirstTextY, mTextPaint);

        //draw points and icons
        for(MatchAction p : mActions) {
            drawCircle(canvas, p);
        }
    }

    private void drawCircle(Canvas canvas, MatchAction p) {
        // The ranges are half open: start <= minute < mid goes on the left bar, and mid <= minute
        // <= end on the right bar; any other minute is not drawn and its stored center is left
        // unchanged.
        if (p.getMinute() >= mStartTime && p.getMinute() < mMidTime) {
            //draw circle on the first line
            float x = mLine1StartX + (mLine1EndX - mLine1StartX) * (p.getMinute()- mStartTime) / (mMidTime - mStartTime);
            float y = mHeight/2;

            // Clamps the marker inward by its radius so the circle never overhangs either end of
            // its bar.
            x = Math.min(x,mLine1EndX - mCircleHeight/2);
            x = Math.max(x,mLine1StartX + mCircleHeight/2);

            // Recorded so onSingleTapUp can hit-test against where the marker was last drawn.
            p.setIconCenter(new PointF(x,y));
            mSmallCirclePaint.setColor(p.getColor());
            // Three concentric circles give a grey ring, a white gap and a coloured dot; with a
            // radius of 10.25 and a scale of 2 the radii are 10.25, 8.75 and 4.75.
            canvas.drawCircle(x, y, mCircleHeight / 2, mBigCirclePaint);
            canvas.drawCircle(x, y, mCircleHeight / 2 - 1 * mScale + .5f, mMediumCirclePaint);
            canvas.drawCircle(x, y, mCircleHeight / 2 - 3 * mScale + .5f, mSmallCirclePaint);
            // Top icon: a square whose side runs from the view top to just above the marker,
            // centered on x. With a height of 60 the side is 30 - 10.25 - 2 - 0.5 = 17.25.
            if (p.getIcon() != null && p.getIconPosition() == MatchAction.POSITION_TOP) {
                RectF iconRect = new RectF();
                iconRect.top = 0;
                iconRect.bottom = mHeight/2 - mCircleHeight/2 - 1 * mScale - .5f;
                iconRect.left = x - (iconRect.bottom - iconRect.top)/2;
                iconRect.right = (iconRect.bottom - iconRect.top)/2 + x;
                // The whole bitmap is scaled into the square, whatever its own size or aspect
                // ratio.
                canvas.drawBitmap(p.getIcon(),
                        new Rect(0,0,p.getIcon().getWidth(), p.getIcon().getHeight()),
                        iconRect, null);
            } else if (p.getIcon() != null && p.getIconPosition() == MatchAction.POSITION_BOTTOM) {
                RectF iconRect = new RectF();
                // Bottom icon: a square running from just below the marker to the bottom edge of
                // the view.
                iconRect.top = mHeight/2 + mCircleHeight/2 + 1 * mScale + .5f;
                iconRect.bottom = mHeight;
                iconRect.left = x - (iconRect.bottom - iconRect.top)/2;
                iconRect.right = (iconRect.bottom - iconRect.top)/2 + x;
                canvas.drawBitmap(p.getIcon(),
                        new Rect(0,0,p.getIcon().getWidth(), p.getIcon().getHeight()),
                        iconRect, null);
            }
        } else if (p.getMinute() >= mMidTime && p.getMinute() <= mEndTime) {
            //draw circle on the second line
            float x = mLine2StartX + (mLine2EndX - mLine2StartX) * (p.getMinute() - mMidTime) / (mEndTime - mMidTime);
            float y = mHeight/2;

            x = Math.min(x,mLine2EndX - mCircleHeight/2);
            x = Math.max(x,mLine2StartX + mCircleHeight/2);

            p.setIconCenter(new PointF(x,y));
            mSmallCirclePaint.setColor(p.getColor());
            canvas.drawCircle(x, y, mCircleHeight / 2, mBigCirclePaint);
            canvas.drawCircle(x, y, mCircleHeight / 2 - 1 * mScale + .5f, mMediumCirclePaint);
            canvas.drawCircle(x, y, mCircleHeight / 2 - 3 * mScale + .5f, mSmallCirclePaint);
            if (p.getIcon() != null && p.getIconPosition() == MatchAction.POSITION_TOP) {
                RectF iconRect = new RectF();
                iconRect.top = 0;
                iconRect.bottom = mHeight/2 - mCircleHeight/2 - 1 * mScale - .5f;
                iconRect.left = x - (iconRect.bottom - iconRect.top)/2;
                iconRect.right = (iconRect.bottom - iconRect.top)/2 + x;
                canvas.drawBitmap(p.getIcon(),
                        new Rect(0,0,p.getIcon().getWidth(), p.getIcon().getHeight()),
                        iconRect, null);
            } else if (p.getIcon() != null && p.getIconPosition() == MatchAction.POSITION_BOTTOM){
                RectF iconRect = new RectF();
                iconRect.top = mHeight/2 + mCircleHeight/2 + 1 * mScale + .5f;
                iconRect.bottom = mHeight;
                iconRect.left = x - (iconRect.bottom - iconRect.top)/2;
                iconRect.right = (iconRect.bottom - iconRect.top)/2 + x;
                canvas.drawBitmap(p.getIcon(),
                        new Rect(0,0,p.getIcon().getWidth(), p.getIcon().getHeight()),
                        iconRect, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and its result decides whether the gesture is
        // consumed.
        return mDetector.onTouchEvent(event);
    }

    /**
     * Finds the action point closest to a tap.
     *
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the rest of the gesture coming to the detector; without
            // it, onSingleTapUp would not fire.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a listener no hit test runs and the tap is not consumed.
            if (mListener != null) {
                double min = Double.MAX_VALUE;
                MatchAction touchItem = null;
                for (MatchAction p : mActions) {
                    // Skips actions that have no recorded center, which covers those that have not
                    // yet been drawn on a bar.
                    if (p != null && p.getIconCenter() != null) {
                        float DX = Math.abs(e.getX() - p.getIconCenter().x);
                        float DY = Math.abs(e.getY() - p.getIconCenter().y);
                        // Straight-line distance from the tap to the marker center.
                        double distance = Math.sqrt(Math.pow(DX, 2) + Math.pow(DY, 2));
                        // Keeps the closest marker within the threshold; the comparison is strict,
                        // so on a tie the action earlier in the list wins.
                        if (distance < min) {
                            if (distance <= mTouchThreshold) {
                                min = distance;
                                touchItem = p;
                            }
                        }
                    }
                }
                if (touchItem != null) {
                    mListener.onActionClick(TimeLineView.this, touchItem);
                    return true;
                }
                // A tap farther than the threshold from every marker reports nothing and returns
                // false.
                return false;
            }
            return false;
        }
    }
}
