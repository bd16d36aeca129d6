/*
 * Draws a thick ring split into a green arc and a gray arc, with sweeps from two setters that
 * default to 120 and 240 degrees. onDraw shows a full gray ring when the gray sweep is exactly
 * 360. Otherwise it shows a full green ring when the green sweep is exactly 360. Otherwise it
 * draws both arcs with 5-degree gaps between them. The setters do not invalidate the view, so new
 * angles appear only on the next draw pass.
 */
package com.sydefen.babyinpalm.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sydefen.babyinpalm.R;

/**
 * 时间分析
 */
public class CircleAnalyseView extends View {
    /**
     * 绿色扇形角度
     */
    private float greenSweepAngle = 120;
    /**
     * 灰色扇形角度
     */
    private float graySweepAngle = 240;

    public CircleAnalyseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        // Exact float comparison, so a sweep computed as 359.99 falls through to the two-arc
        // branch.
        if (graySweepAngle == 360) {
            Paint circlePaint = new Paint();
            circlePaint.setColor(getResources().getColor(R.color.weixin_gray));
            circlePaint.setAlpha(255);// 设置画笔的透明度
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            // Stroke width w/6 centred on radius 5w/12 puts the outer edge at w/2, so the ring
            // touches the view's sides; for w=120 the stroke is 20 and the radius 50, using
            // integer division.
            circlePaint.setStrokeWidth(w / 6);
            canvas.drawCircle(w / 2, h / 2, w * 5 / 12, circlePaint);
        } else if (greenSweepAngle == 360) {
            Paint circlePaint = new Paint();
            circlePaint.setColor(getResources().getColor(R.color.green_text));
            circlePaint.setAlpha(255);// 设置画笔的透明度
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(w / 6);
            canvas.drawCircle(w / 2, h / 2, w * 5 / 12, circlePaint);
        } else {
            Paint arcPaint = new Paint();
            //设置画笔的颜色
            arcPaint.setColor(getResources().getColor(R.color.green_text));
            arcPaint.setAlpha(255);//设置画笔的透明度
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(w / 6);
            //绘制弧形
            canvas.drawArc(new RectF(w / 12, h / 12, (w * 11 / 12), w * 11 / 12), -85, greenSweepAngle, false, arcPaint);

            arcPaint.setColor(getResources().getColor(R.color.weixin_gray));
            arcPaint.setAlpha(255);// 设置画笔的透明度
            // The gray arc starts 5 degrees after the green arc ends and sweeps 10 less. With the
            // defaults, green covers -85 to 35 and gray covers 40 to 270 (that is, -90), which
            // leaves 5-degree gaps at both joins.
            canvas.drawArc(new RectF(w / 12, h / 12, (w * 11 / 12), w * 11 / 12), -85 + greenSweepAngle + 5, +graySweepAngle - 10, false, arcPaint);
        }
    }

    public void setGraySweepAngle(float graySweepAngle) {
        this.graySweepAngle = graySweepAngle;
    }

    public void setGreenSweepAngle(float greenSweepAngle) {
        this.greenSweepAngle = greenSweepAngle;
    }
}
