/*
 * Draws day-group headers for the class record list: a white band with the week name and date
 * above the first record of each week run, plus a 1 px gray line under each item. getItemOffsets
 * reserves topbarSize pixels above each group's first record, onDraw paints headers into those
 * gaps, and onDrawOver paints one more header that pins to the top and is pushed up by the next
 * group. Records come from DecorationBack by adapter position; groups are runs of equal getWeek()
 * values, so records of one week must be adjacent.
 */
package com.sydefen.babyinpalm.class_record.ideaView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.babyrecipes.util.BabyRecipesUtil;
import com.sydefen.babyinpalm.class_record.entity.ClassRecord;

public class StickyDecoration extends RecyclerView.ItemDecoration {
    private DecorationBack decorationBack;
    private Paint paint;
    private TextPaint textpaint;
    private android.graphics.Paint.FontMetrics metrics;
    private Context context;
    /**
     * Header height in pixels; the same value reserves space in getItemOffsets and sizes each
     * drawn band.
     */
    private int topbarSize = 150;
    private int weekTextSize = 80;
    private int dateTextSize = 40;
    /**
     * Pixel inset of the header text from the left edge, and of its baseline from the band's
     * bottom.
     */
    private int offbottom = 30;

    public StickyDecoration(Context context, DecorationBack decorationBack) {
        this.decorationBack = decorationBack;
        this.paint = new Paint();
        this.context = context;
        paint.setColor(Color.GRAY);
        textpaint = new TextPaint();
        textpaint.setColor(Color.BLUE);
        textpaint.setTextSize(weekTextSize);
        metrics = new Paint.FontMetrics();
        textpaint.getFontMetrics(metrics);
        textpaint.setTypeface(Typeface.DEFAULT);

    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childcount = parent.getChildCount();
        float left = parent.getPaddingLeft();
        float right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childcount; i++) {
            View view = parent.getChildAt(i);
            paint.setColor(Color.GRAY);
            // Fills the 1 px bottom offset set in getItemOffsets.
            c.drawRect(left, view.getBottom(), right, view.getBottom() + 1, paint);//绘制底部分割
            int pos = parent.getChildAdapterPosition(view);
            ClassRecord record = decorationBack.getGroundId(pos);
            // A null record stops drawing for all remaining children, not only this one.
            if (record == null) {
                return;
            }
            // Header for position 0, painted into the gap reserved above it: a gray line at top-1
            // and a white band from top-150 to top-1.
            if (pos == 0) {
                float top = view.getTop() - 1;
                float bottom = view.getTop();
                paint.setColor(Color.GRAY);
                c.drawRect(left, top, right, bottom, paint);
                top = view.getTop() - topbarSize;
                bottom = view.getTop() - 1;
                paint.setColor(Color.WHITE);
                c.drawRect(left, top, right, bottom, paint);
                textpaint.setTextSize(weekTextSize);
                // When the week matches BabyRecipesUtil.getWeek(), the fixed today label is drawn
                // in orange instead; other days show their week text in light blue.
                if (record.getWeek().equals(BabyRecipesUtil.getWeek())) {
                    textpaint.setColor(context.getResources().getColor(R.color.orange));
                    c.drawText("今天", left + offbottom, bottom - offbottom, textpaint);
                } else {
                    textpaint.setColor(context.getResources().getColor(R.color.light_blue));
                    c.drawText(record.getWeek(), left + offbottom, bottom - offbottom, textpaint);
                }
                textpaint.setTextSize(dateTextSize);
                textpaint.setColor(Color.GRAY);
                // The date's x is a rough right alignment of text size times character count, so a
                // 5-character date starts 200 px left of the right edge.
                c.drawText(record.getDate(), right - textpaint.getTextSize() * record.getDate().length(), bottom - offbottom,
                        textpaint);//绘制日期
            } else {
                // Same header for any later record that starts a new week.
                if (isFirstGroup(pos)) {
                    float top = view.getTop() - 1;
                    float bottom = view.getTop();
                    paint.setColor(Color.GRAY);
                    c.drawRect(left, top, right, bottom, paint);
                    top = view.getTop() - topbarSize;
                    bottom = view.getTop() - 1;
                    paint.setColor(Color.WHITE);
                    c.drawRect(left, top, right, bottom, paint);
                    textpaint.setTextSize(weekTextSize);
                    if (record.getWeek().equals(BabyRecipesUtil.getWeek())) {
                        textpaint.setColor(context.getResources().getColor(R.color.orange));
                        c.drawText("今天", left + offbottom, bottom - offbottom, textpaint);
                    } else {
                        textpaint.setColor(context.getResources().getColor(R.color.light_blue));
                        c.drawText(record.getWeek(), left + offbottom, bottom - offbottom, textpaint);
                    }
                    textpaint.setTextSize(dateTextSize);
                    textpaint.setColor(Color.GRAY);
                    c.drawText(record.getDate(), right - textpaint.getTextSize() * record.getDate().length(), bottom - offbottom,
                            textpaint);//绘制日期
                }
            }

        }
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int itemcout = state.getItemCount();
        int childecout = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childecout; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            ClassRecord record = decorationBack.getGroundId(position);
            // A child with no adapter position, such as -1 during removal, ends the drawing.
            if (position < 0) {
                return;
            }
            if (record == null) {
                return;
            }
            // Only the first visible child and each group's first record get a header here, so the
            // rest of a group is not painted over.
            if (i > 0 && !isFirstGroup(position)) {
                continue;
            }
            int bottom = view.getBottom();//返回view的底部坐标
            // The header bottom is at least topbarSize from the list top, so for a first child
            // scrolled upward the band stays pinned at 0..150; a group start lower down keeps it
            // in its own gap.
            float textY = Math.max(topbarSize, view.getTop());//放置头部的悬浮框
            if (position + 1 < itemcout) {
                ClassRecord nextRecord = decorationBack.getGroundId(position + 1);//下一个
                // When the next record starts another group, the header follows this child's
                // bottom upward, so the next group's header pushes it off.
                if (!nextRecord.getWeek().equals(record.getWeek())) {
                    // Example: if the last child of a week has its bottom at 120, the band is
                    // drawn from -30 to 120, already 30 px off the top.
                    if (bottom < textY) {
                        textY = bottom;
                    }
                }
            }
            paint.setColor(Color.GRAY);
            // Drawn after the items, so this band covers whatever scrolls beneath the pinned
            // header.
            c.drawRect(left, textY - 1, right, textY, paint);//绘制底部分割
            paint.setColor(Color.WHITE);
            c.drawRect(left, textY - topbarSize, right, textY - 1, paint);//绘制头部的遮罩

            textpaint.setTextSize(weekTextSize);
            if (record.getWeek().equals(BabyRecipesUtil.getWeek())) {
                textpaint.setColor(context.getResources().getColor(R.color.orange));
                c.drawText("今天", left + offbottom, textY - offbottom, textpaint);
            } else {
                textpaint.setColor(context.getResources().getColor(R.color.light_blue));
                c.drawText(record.getWeek(), left + offbottom, textY - offbottom, textpaint);
            }
            textpaint.setTextSize(dateTextSize);
            textpaint.setColor(Color.GRAY);
            c.drawText(record.getDate(), right - textpaint.getTextSize() * record.getDate().length(), textY - offbottom,
                    textpaint);//绘制日期
        }
        super.onDrawOver(c, parent, state);
    }

    /**
     * Offsets are 1 px below every item for its divider, plus topbarSize above each group's first
     * record; a null record gets no offset.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        ClassRecord record = decorationBack.getGroundId(pos);
        if (record == null) {
            return;
        }
        outRect.bottom = 1;//下面有1像素的分割线
        if (pos == 0) {
            outRect.top = topbarSize;
        } else {
            if (isFirstGroup(pos)) {
                outRect.top = topbarSize;
            } else {
                outRect.top = 0;
            }
        }

    }

    /**
     * True at position 0, or when the week differs from the previous record's; both positions must
     * give non-null records.
     */
    private boolean isFirstGroup(int pos) {
        if (pos == 0) {
            return true;
        } else {
            ClassRecord preRecord = decorationBack.getGroundId(pos - 1);
            ClassRecord record = decorationBack.getGroundId(pos);
            return !preRecord.getWeek().equals(record.getWeek());
        }
    }

    /**
     * Supplies the record at an adapter position; the decoration reads only its week and date, and
     * a null stops the drawing.
     */
    public interface DecorationBack {
        ClassRecord getGroundId(int pos);
    }
}
