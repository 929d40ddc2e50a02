/*
 * Draws a TextView as a filled circle with an outline, its text centered, and a progress arc for a
 * value from 0 to 100. start() resets the value and posts tickRunnable on the view's queue every
 * timeMillis/100 ms. Each tick moves progress one step up (COUNT) or down (COUNT_BACK), reports it
 * to the listener with its id, and redraws. The chain stops once a step would leave 0..100. The
 * inner fill color comes from a ColorStateList read from the CircleTextProgressbar attributes and
 * is resolved again whenever the drawable state changes.
 */
package com.meltera.idpauthenticator_zt.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meltera.idpauthenticator_zt.R;

/**
 * 气泡倒数进度
 */
public class CountdownIndicator extends TextView {
    private int outLineColor = Color.TRANSPARENT;
    /**
     * Widths are pixel stroke widths passed straight to Paint.
     */
    private int outLineWidth = 1;
    private ColorStateList inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
    private int currentColor;

    private int progressColor = Color.GREEN;
    private int progressLineWidth = 2;

    private Paint paint = new Paint();
    private RectF progressRect = new RectF();

    private int progress = 100; // 记录进度
    private ProgressType progressType = ProgressType.COUNT_BACK; // 记录倒数类型


    private long timeMillis = 30000; // 记录总共需要用的时间 默认为30秒

    /**
     * Reused by every onDraw so drawing allocates no new Rect.
     */
    final Rect drawingRect = new Rect();

    // 进度监听接口
    private ProgressListener progressListener;
    // 进度监听id
    private int listenerId = 0;

    public CountdownIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The one- and two-argument constructors both end here, so attributes are always read.
        initAttributes(context, attrs);
    }

    public CountdownIndicator(Context context) {
        this(context, null);
    }

    public CountdownIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);
        // 获取自定义属性集合
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);
        // Without the inner circle color the inner circle stays transparent.
        if (array.hasValue(R.styleable.CircleTextProgressbar_in_circle_color)) {
            inCircleColor = array.getColorStateList(R.styleable.CircleTextProgressbar_in_circle_color);
        } else {
            inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
        }

        // 当前颜色
        currentColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);

        // Returns the TypedArray to the framework once the color list has been taken from it.
        array.recycle();
    }

    /**
     * 设置外框边线颜色
     *
     * @param outLineColor 颜色Int
     */
    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    /**
     * 设置外边框框线宽度
     *
     * @param outLineWidth 宽度Int
     */
    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
        invalidate();
    }

    /**
     * 设置内部圆颜色 默认透明
     *
     * @param inCircleColor 颜色Int
     */
    public void setInCircleColor(int inCircleColor) {
        // Replaces any state list with a single color, so pressed or focused states no longer
        // change the fill.
        this.inCircleColor = ColorStateList.valueOf(inCircleColor);
        invalidate();
    }

    private void updateInCircleColor() {
        int color = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
        // currentColor serves only to detect a change; onDraw resolves the color itself, so this
        // just avoids needless redraws.
        if (currentColor != color) {
            currentColor = color;
            invalidate();
        }
    }

    /**
     * 设置进度条颜色 默认绿色
     *
     * @param progressColor 颜色Int
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * 设置进度条宽度 默认2
     *
     * @param progressLineWidth 宽度
     */
    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    /**
     * 设置进度
     *
     * @param progress 进度 <=100
     */
    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    /**
     * 保证进度
     *
     * @return 进度 <=100 && >=0
     */
    private int clampProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        if (progress > 100) {
            return 100;
        } else if (progress < 0) {
            return 0;
        } else {
            return progress;
        }
    }

    public int getProgress() {
        return progress;
    }


    /**
     * 设置倒数时间
     *
     * @param timeMillis 毫秒值
     */
    public void setTimeMillis(long timeMillis) {
        // tickRunnable reads this field on every post, so a change also alters the pace of a
        // countdown already running.
        this.timeMillis = timeMillis;
        invalidate();
    }

    /**
     * 获取设置的倒数时间
     *
     * @return timeMillis 毫秒值
     */
    public long getTimeMillis() {
        return timeMillis;
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        // A running countdown keeps ticking and carries on in the new direction from the reset
        // value: 0 for COUNT, 100 for COUNT_BACK.
        resetProgress();
        invalidate();
    }

    private void resetProgress() {
        switch (progressType) {
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
        }
    }

    public ProgressType getProgressType() {
        return progressType;
    }


    public void setCountdownProgressListener(int id, ProgressListener progressListener) {
        // The id is handed back in every onProgress call, so one listener can tell several
        // indicators apart.
        this.listenerId = id;
        this.progressListener = progressListener;
    }

    /**
     * Starts the countdown from its start point; the first tick comes timeMillis/100 later, so a
     * whole run takes timeMillis.
     */
    public void start() {
        resetProgress();
        // Dropping any pending tick keeps a second start() from running two chains that would step
        // twice as fast.
        removeCallbacks(tickRunnable);
        // With the default 30000 ms, ticks come every 300 ms, and a timeMillis below 100 gives a
        // delay of 0.
        postDelayed(tickRunnable, timeMillis / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        getDrawingRect(drawingRect);

        float r;

        if (drawingRect.height() > drawingRect.width()) {
            // The radius is half the smaller side, so the circle fits in a view that is not
            // square.
            r = drawingRect.width() / 2;
        } else {
            r = drawingRect.height() / 2;
        }

        int color = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The fill stops at r - outLineWidth so it sits inside the outline.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), r - outLineWidth, paint);


        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        // The stroke is centered half a width in so its outer edge reaches r; with a width of 4
        // and r = 40 it spans radii 36 to 40.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), r - outLineWidth / 2, paint);


        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The ascent is negative, so this moves the baseline down until the text's middle sits on
        // the center; ascent -30 and descent 8 give y = centerY + 11.
        float y = drawingRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2);
        // super.onDraw is not called, so the text appears only through this call, centered on the
        // circle.
        canvas.drawText(getText().toString(), drawingRect.centerX(), y, textPaint);


        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);


        final int width = progressLineWidth + outLineWidth;
        // The arc is inset from the full drawing rect, not from the circle's square, so on a view
        // that is not square it traces an oval.
        progressRect.set(drawingRect.left + width / 2, drawingRect.top + width / 2, drawingRect.right - width / 2, drawingRect.bottom - width / 2);
        // It starts at 0 degrees (the 3 o'clock position) and sweeps clockwise; progress 25 gives
        // 90 degrees.
        canvas.drawArc(progressRect, 0, progress * 360 / 100, false, paint);

    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Lets pressed or other states change the inner fill color.
        updateInCircleColor();
    }


    public interface ProgressListener {
        void onProgress(int id, int progress);
    }

    public enum ProgressType {
        COUNT,
        COUNT_BACK,
    }

    // 进度更新Runnable
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            switch (progressType) {
                case COUNT:
                    progress += 1;
                    break;
                case COUNT_BACK:
                    progress -= 1;
                    break;
            }

            // An out-of-range step is clamped back without reposting, notifying or redrawing; this
            // ends the chain. A COUNT_BACK run reports 99 down to 0 over 100 ticks, and one more
            // tick stops it; at the default 30000 ms, 0 arrives at 30000 ms and the chain ends at
            // 30300 ms.
            if (progress < 0 || progress > 100) {
                progress = clampProgress(progress);
            } else {

                if (progressListener != null) {
                    progressListener.onProgress(listenerId, progress);
                }

                invalidate();
                postDelayed(tickRunnable, timeMillis / 100);
            }
        }
    };

}
