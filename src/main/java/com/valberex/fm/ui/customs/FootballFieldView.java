/*
 * Draws a top-down football pitch scaled from a 388 by 263 reference design: onMeasure keeps the
 * measured width and forces the height to width divided by 1.5, and every coordinate in onDraw is
 * a fraction of that width or height. It paints the background, outline, goals, both boxes, centre
 * circle and halfway line, then one goalkeeper per side and up to three columns of players per
 * side, whose counts come from setPlayersCount. The left team uses an orange paint and the right a
 * dark blue paint, and each right-side x is the left-side x mirrored as width minus x.
 */
package com.valberex.fm.ui.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * CUSTOM VIEW TO DRAW A FOOTBAL FIELD WITH THE SPECIFIC DESIGN
 */
public class FootballFieldView extends View {
    /**
     * Six counts, one per column and side, read by onDraw; a count of zero or less draws no
     * players in that column.
     */
    private int mLeftDefensePlayersCount;
    private int mLeftAttackPlayersCount;
    private int mLeftMidPlayersCount;
    private int mRightDefensePlayersCount;
    private int mRightAttackPlayersCount;
    private int mRightMidPlayersCount;
    private RectF mRectBackground;
    private Paint mPaintBackground;
    private Paint mPaintLines;
    private Paint mPaintLeftPlayer;
    private Paint mPaintRightPlayer;
    /**
     * Set only in onMeasure, so a draw before the first measure uses zeros and paints nothing
     * visible.
     */
    private float mHeight;
    private float mWidth;
    /**
     * One radius for all players and goalkeepers, 8 reference units, recomputed with the width.
     */
    private float mPlayerRadius;
    /**
     * Reused for every line shape; reset before each rectangle so earlier shapes are not stroked
     * again.
     */
    private Path mPathLines;

    public FootballFieldView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mRectBackground = new RectF();
        mPaintBackground = new Paint();
        mPaintBackground.setColor(0xff038503);

        mPathLines = new Path();

        mPaintRightPlayer = new Paint();
        mPaintRightPlayer.setColor(0xff042356);

        mPaintLeftPlayer = new Paint();
        mPaintLeftPlayer.setColor(0xffff7220);

        mPaintLines = new Paint();
        mPaintLines.setAntiAlias(true);
        mPaintLines.setColor(0xffffffff);
        mPaintLines.setStyle(Paint.Style.STROKE);
        mPaintLines.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Arguments come in defense, mid, attack order per side, unlike the order the fields are
     * assigned in below.
     */
    public void setPlayersCount(int leftDefensePlayers, int leftMidPlayers,
            int leftAttackPlayers, int rightDefensePlayers, int rightMidPlayers,
            int rightAttackPlayers) {
        mLeftMidPlayersCount = leftMidPlayers;
        mLeftAttackPlayersCount = leftAttackPlayers;
        mLeftDefensePlayersCount = leftDefensePlayers;

        mRightMidPlayersCount = rightMidPlayers;
        mRightAttackPlayersCount = rightAttackPlayers;
        mRightDefensePlayersCount = rightDefensePlayers;
        // invalidate schedules a redraw with the new counts; requestLayout re-runs onMeasure.
        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass resolves the width from its spec; the height it picks is ignored and
        // replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        // Fixed 3:2 aspect ratio, for example a width of 600 gives a height of 400 and a player
        // radius of about 12.4.
        mHeight = mWidth / 1.5f;
        mPlayerRadius = mWidth * (8f / 388f);
        setMeasuredDimension(Math.round(mWidth), Math.round(mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRectBackground.left = 0;
        mRectBackground.top = 0;
        mRectBackground.right = mWidth;
        mRectBackground.bottom = mHeight;
        canvas.drawRect(mRectBackground, mPaintBackground);

        // FRAMES
        float stroke = mWidth * (1f / 388f);
        mPaintLines.setStrokeWidth(stroke);
        // At a width of 388 the height is about 258.7, giving hMargin 21 and vMargin about 13.8 as
        // the outline's inset.
        float hMargin = mWidth * 21f / 388f;
        float vMargin = mHeight * 14f / 263f;
        mPathLines.reset();
        mPathLines.addRect(hMargin, vMargin, mWidth - hMargin, mHeight - vMargin, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);

        // GOALS LEFT + RIGHT
        float goalX = (8f / 388f) * mWidth;
        float goalY = (114f / 263f) * mHeight;
        mPathLines.reset();
        // Each goal runs from goalX outside the outline in to the outline itself, and spans
        // vertically from goalY to height minus goalY, centred on the halfway height.
        mPathLines.addRect(goalX, goalY, hMargin,
                mHeight - goalY, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);
        mPathLines.reset();
        mPathLines.addRect(mWidth - hMargin, goalY, mWidth - goalX,
                mHeight - goalY, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);

        // AREA RECT LEFT + RIGHT
        float areaX = (43f / 388f) * mWidth;
        float areaY = (93f / 263f) * mHeight;
        mPathLines.reset();
        // Small box from the outline to areaX, 43 reference units, vertically symmetric about the
        // centre.
        mPathLines.addRect(hMargin, areaY, areaX, mHeight
                - areaY, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);
        mPathLines.reset();
        mPathLines.addRect(mWidth - areaX, areaY, mWidth - hMargin, mHeight
                - areaY, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);

        // LARGE RECT LEFT + RIGHT
        float largeAreaX = (89f / 388f) * mWidth;
        float largeAreaY = (48f / 263f) * mHeight;
        mPathLines.reset();
        // Large box from the outline to largeAreaX, 89 reference units, also symmetric about the
        // centre.
        mPathLines.addRect(hMargin, largeAreaY, largeAreaX, mHeight
                - largeAreaY, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);
        mPathLines.reset();
        mPathLines.addRect(mWidth - largeAreaX, largeAreaY, mWidth - hMargin,
                mHeight - largeAreaY, Path.Direction.CW);
        canvas.drawPath(mPathLines, mPaintLines);

        // MIDDLE CIRCLE + LINE
        float circleRadius = mWidth * (37f / 388f);
        // Circle and halfway line share the centre; the line stops at the outline's top and bottom
        // margins.
        canvas.drawCircle(mWidth / 2f, mHeight / 2f, circleRadius, mPaintLines);
        canvas.drawLine(mWidth / 2f, vMargin, mWidth / 2f, mHeight - vMargin, mPaintLines);

        // GOALKEEPERS
        float x = (areaX - hMargin) / 2f + hMargin;
        // Goalkeeper sits midway between the outline and the small box edge, at a width of 388 x
        // is (43 - 21) / 2 + 21 = 32.
        canvas.drawCircle(x, mHeight / 2f, mPlayerRadius, mPaintLeftPlayer);
        x = mWidth - hMargin - (areaX - hMargin) / 2f;
        canvas.drawCircle(x, mHeight / 2f, mPlayerRadius, mPaintRightPlayer);

        // Players are spread only over the height inside the outline's top and bottom margins.
        float fieldheight = mHeight - 2f * vMargin;
        float playersVSpace = 0f;
        if (mLeftAttackPlayersCount > 0) {
            // Attack column at 178 reference units, near the halfway line at 194; the right side
            // mirrors it to 210.
            x = (178f / 388f) * mWidth;
            // Dividing by count plus one leaves equal gaps above the first and below the last
            // player: with height 258.7 and 3 players the space is 231.1 / 4 = 57.8, so players
            // land at about 71.6, 129.3 and 187.1, the middle one on the centre line.
            playersVSpace = fieldheight / (mLeftAttackPlayersCount + 1f);
            for (int i = 0; i < mLeftAttackPlayersCount; i++) {
                canvas.drawCircle(x, (i + 1) * playersVSpace + vMargin, mPlayerRadius,
                        mPaintLeftPlayer);
            }
        }
        if (mRightAttackPlayersCount > 0) {
            x = mWidth - (178f / 388f) * mWidth;
            playersVSpace = fieldheight / (mRightAttackPlayersCount + 1f);
            for (int i = 0; i < mRightAttackPlayersCount; i++) {
                canvas.drawCircle(x, (i + 1) * playersVSpace + vMargin, mPlayerRadius,
                        mPaintRightPlayer);
            }
        }

        if (mLeftMidPlayersCount > 0) {
            // Midfield column at 140 reference units, mirrored to 248 on the right.
            x = (140f / 388f) * mWidth;
            playersVSpace = fieldheight / (mLeftMidPlayersCount + 1f);
            for (int i = 0; i < mLeftMidPlayersCount; i++) {
                canvas.drawCircle(x, (i + 1) * playersVSpace + vMargin, mPlayerRadius,
                        mPaintLeftPlayer);
            }
        }
        if (mRightMidPlayersCount > 0) {
            x = mWidth - (140f / 388f) * mWidth;
            playersVSpace = fieldheight / (mRightMidPlayersCount + 1f);
            for (int i = 0; i < mRightMidPlayersCount; i++) {
                canvas.drawCircle(x, (i + 1) * playersVSpace + vMargin, mPlayerRadius,
                        mPaintRightPlayer);
            }
        }

        if (mLeftDefensePlayersCount > 0) {
            // Defense column at 103 reference units, mirrored to 285 on the right, drawn last.
            x = (103f / 388f) * mWidth;
            playersVSpace = fieldheight / (mLeftDefensePlayersCount + 1f);
            for (int i = 0; i < mLeftDefensePlayersCount; i++) {
                canvas.drawCircle(x, (i + 1) * playersVSpace + vMargin, mPlayerRadius,
                        mPaintLeftPlayer);
            }
        }
        if (mRightDefensePlayersCount > 0) {
            x = mWidth - (103f / 388f) * mWidth;
            playersVSpace = fieldheight / (mRightDefensePlayersCount + 1f);
            for (int i = 0; i < mRightDefensePlayersCount; i++) {
                canvas.drawCircle(x, (i + 1) * playersVSpace + vMargin, mPlayerRadius,
                        mPaintRightPlayer);
            }
        }
    }
}
