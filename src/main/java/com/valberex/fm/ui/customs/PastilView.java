/*
 * Draws a grey ring around a filled disc of a settable colour, centred in the view, plus optional
 * grey vertical lines running from the ring up to the top edge and down to the bottom edge. All
 * sizes scale from a 29-unit reference width. The setters only store values and do not call
 * invalidate, so a change shows at the next redraw.
 */
package com.valberex.fm.ui.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * CUSTOM VIEW TO DRAW LIVE PASTIL WITH THE SPECIFIC DESIGN
 */
public class PastilView extends View {
    private int mPastilColor;
    private Paint mPaintCircleLine;
    private Paint mPaintPastil;
    private Paint mPaintLines;
    private float mWidth;
    private float mHeight;
    private boolean mDrawBottomLine;
    private boolean mDrawTopLine;

    public PastilView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both lines and the dark slate default colour are on until a setter changes them.
        mDrawTopLine = true;
        mDrawBottomLine = true;
        mPastilColor = 0xff455469;
        mPaintLines = new Paint();
        mPaintCircleLine = new Paint();
        mPaintPastil = new Paint();
    }

    public void setPastilColor(int paintColor) {
        mPastilColor = paintColor;
    }

    public void setDrawBottomLine(boolean draw) {
        mDrawBottomLine = draw;
    }

    public void setDrawTopLine(boolean draw) {
        mDrawTopLine = draw;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Keeps the size the superclass measured, only recording it for onDraw.
        setMeasuredDimension(Math.round(mWidth), Math.round(mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // DRAW CIRCLE LINE
        float x = mWidth / 2f;
        float y = mHeight / 2f;
        // At a width of 29 the stroke is 3 and the ring radius 14.5 - 3 = 11.5; the stroke is
        // centred on that radius, so the ring's outer edge sits at 13.
        float circleStroke = (3f / 29f) * mWidth;
        float circleRadius = mWidth / 2f - circleStroke;
        // Paints are configured on every draw rather than in init.
        mPaintCircleLine.setColor(0xffb0b0b0);
        mPaintCircleLine.setStrokeWidth(circleStroke);
        mPaintCircleLine.setStyle(Paint.Style.STROKE);
        mPaintCircleLine.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawCircle(x, y, circleRadius, mPaintCircleLine);

        // DRAW CIRCLE PASTIL
        circleRadius = circleRadius - mWidth * (4f / 29f);
        mPaintPastil.setColor(mPastilColor);
        canvas.drawCircle(x, y, circleRadius, mPaintPastil);

        // DRAW LINES
        float topLineMargin = y - mWidth / 2f - mWidth * (4f / 29f);
        // With width 29 and height 60 the centre is 30, so the top line ends at 30 - 14.5 - 4 =
        // 11.5 and the bottom line starts at 48.5, just clear of the ring.
        float bottomLineMargin = y + mWidth / 2f + mWidth * (4f / 29f);
        mPaintLines.setColor(0xffb0b0b0);
        // Lines are 6 reference units wide, about twice the ring stroke.
        mPaintLines.setStrokeWidth((6f / 29f) * mWidth);
        if (mDrawTopLine) {
            canvas.drawLine(x, topLineMargin, x, 0, mPaintLines);
        }
        if (mDrawBottomLine) {
            canvas.drawLine(x, bottomLineMargin, x, mHeight, mPaintLines);
        }
    }
}
