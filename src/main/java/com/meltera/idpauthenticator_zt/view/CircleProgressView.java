/*
 * Draws a thin full ring and, over it, an arc whose sweep shows progress out of maxProgress,
 * starting from the top of the ring. onMeasure caches the size, center and radius that onDraw
 * reads. setProgress stores the value, capped at the maximum, and requests a redraw. The color
 * setters change only the arc paint.
 */
package com.meltera.idpauthenticator_zt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meltera.idpauthenticator_zt.R;

import unnamed.LogUtil;
import unnamed.DensityUtil;

public class CircleProgressView extends View {

    private Paint circlePaint;
    private Paint arcPaint;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private int radius;
    /**
     * 记录进度
     */
    private int progress = 0;
    /**
     * 进度的最大值
     */
    private int maxProgress = 1500;
    /**
     * 起始角度
     */
    private int startAngle = 270;
    /**
     * 记录缩放尺寸
     */
    private float scale = 0f;

    public CircleProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }



    /**
     * 初始化画笔
     *
     * @param context
     */
    private void initPaints(Context context) {
        // Both paints share this stroke width so the arc lies exactly on the ring.
        int width = DensityUtil.dpToPx(1.5f);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(context.getResources().getColor(R.color.circle_progress_color));
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(width);

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(width);
        arcPaint.setColor(context.getResources().getColor(R.color.main_footer_pressed_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = getDefaultSize(0, widthMeasureSpec);
        viewHeight = getDefaultSize(0, heightMeasureSpec);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The radius comes from the width alone, minus a 10 px margin that keeps the stroke inside
        // the bounds; for example, a width of 200 gives center 100 and radius 90, so the ring fits
        // only when the height is at least the width.
        radius = viewWidth / 2 - 10;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画圆
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // 画弧
        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // On a canvas, 270 degrees is the top, and the sweep runs clockwise; integer math gives
        // 750 * 360 / 1500 = 180 degrees, and any progress below 5 yields a sweep of 0.
        canvas.drawArc(rect, startAngle, progress * 360 / maxProgress, false, arcPaint);
    }

    /**
     * 暴露这个方法来设置当前的进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Only the upper bound is enforced: larger values are stored as maxProgress and logged,
        // while anything at or below it, negatives included, is stored as given.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        } else {
            this.progress = maxProgress;//若传入参数大于最大值，则直接设置为最大值
            invalidate();
            LogUtil.log("cq", "传入进度大于最大值");
        }
    }

    /**
     * None of the color setters requests a redraw, so the new arc color appears on the next
     * onDraw, for example after the next setProgress.
     */
    public void setDarkYellow() {
        arcPaint.setColor(getResources().getColor(R.color.dark_yellow));
    }

    public void setPressedColor() {
        arcPaint.setColor(getResources().getColor(R.color.main_footer_pressed_color));
    }

    public void setDarkRed() {
        arcPaint.setColor(getResources().getColor(R.color.dark_red));
    }

    public void setGreen() {
        arcPaint.setColor(getResources().getColor(R.color.green));
    }
}
