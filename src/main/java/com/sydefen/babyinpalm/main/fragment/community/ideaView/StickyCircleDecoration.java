/*
 * Draws grouped-list headers for a RecyclerView from group labels returned by a DecorationBack
 * callback. getItemOffsets leaves topbarsize pixels above the first item of each group and 1 pixel
 * below every item. onDraw fills that space with a grey header band holding the label and with
 * separator lines. onDrawOver then paints a sticky header for the top visible group, which the
 * next group pushes upward. All spacing is converted from dip to pixels once, in the constructor.
 */
package com.sydefen.babyinpalm.main.fragment.community.ideaView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.sydefen.babyinpalm.class_record.util.DensityUtil;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;

/**
 * 分组标题的列表装饰
 */

public class StickyCircleDecoration extends RecyclerView.ItemDecoration {

    private DecorationBack decorationBack;//回调接口

    private Paint paint;//矩形
    private TextPaint textpaint;//组名
    private Paint.FontMetrics metrics;

    /**
     * Kept in dip; it is converted only when it is passed to the text paint below.
     */
    private int textsize = 12;//字号:单位dip
    private int topbarsize = 20;//组相框大小:单位dip
    private int ma_bottom = 4;//文字距离相框底部所留位置:单位dip
    private int ma_left = 8;//文字距离相框左边所留位置:单位dip

    public StickyCircleDecoration(DecorationBack decorationBack) {
        this.decorationBack = decorationBack;

        // These three sizes are multiplied by the DensityUtil value, which turns the dip values
        // above into pixels, so every draw call works in pixels; for a factor of 2, topbarsize
        // becomes 40.
        ma_left *= DensityUtil.getDensityUtil(BabyInPalmApplication.getContext());
        ma_bottom *= DensityUtil.getDensityUtil(BabyInPalmApplication.getContext());
        topbarsize *= DensityUtil.getDensityUtil(BabyInPalmApplication.getContext());

        paint = new Paint();
        //相框颜色
        paint.setColor(Color.LTGRAY);

        textpaint = new TextPaint();
        textpaint.setColor(Color.DKGRAY);//字体颜色
        textpaint.setTextSize(textsize * DensityUtil.getDensityUtil(BabyInPalmApplication.getContext()));//字体大小值为dip值

        metrics = new Paint.FontMetrics();
        textpaint.getFontMetrics(metrics);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childcount = parent.getChildCount();


        // left and right span the list's content area inside its horizontal padding, so bands and
        // lines stop at the padding.
        float left = parent.getPaddingLeft();//添加边距的话,paddingleft不为零
        float right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childcount; i++) {
            View view = parent.getChildAt(i);
            //每一项最低端画线
            {
                paint.setColor(Color.GRAY);
                // This 1-pixel line fills the outRect.bottom = 1 gap that getItemOffsets leaves
                // under every item.
                c.drawRect(left, view.getBottom(), right, view.getBottom() + 1, paint);
            }

            //获取分组id
            int pos = parent.getChildAdapterPosition(view);
            String id = decorationBack.getGroundId(pos);

            // A null label ends this pass: the children after this one get no lines or headers,
            // and super.onDraw is skipped.
            if (id == null) {
                return;
            }

            //组相框
            if (pos == 0 || isFirstGroup(pos)) {
                //组下端线
                {
                    // The band sits in the gap above the view; with topbarsize 30 and a view top
                    // of 100, the grey band covers 70 to 99, the dark line covers 99 to 100, and
                    // the text baseline is at 99 minus ma_bottom.
                    float top = view.getTop() - 1;
                    float bottom = view.getTop();
                    paint.setColor(Color.DKGRAY);
                    c.drawRect(left, top, right, bottom, paint);
                }

                //组相框
                {
                    float top = view.getTop() - topbarsize;
                    float bottom = view.getTop() - 1;
                    paint.setColor(Color.LTGRAY);
                    c.drawRect(left, top, right, bottom, paint);

                    c.drawText(id, left + ma_left, bottom - ma_bottom, textpaint);

                }


            }
        }
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This is the adapter's item count, used only to check that position + 1 exists before the
        // next group is looked up.
        int itemcout = state.getItemCount();
        int childecout = parent.getChildCount();


        int left = parent.getPaddingLeft();//添加边距的话,paddingleft不为零
        int right = parent.getWidth() - parent.getPaddingRight();

        // Starts empty, so the first child's label is compared against "" as its previous label.
        String id = "";

        // Stops at the first child without a group (null) or whose group equals the previous
        // child's. The header for the topmost visible group is always drawn, and later headers
        // only while consecutive children switch groups.
        for (int i = 0; i < childecout; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);//子视图在适配器中的位置

            String preid = id;
            id = decorationBack.getGroundId(position);

            if (position < 0 || id == null || preid.equals(id) || id.isEmpty()) {
                return;
            }

            int bottom = view.getBottom();

            // textY is the header's bottom edge; it is at least topbarsize, so the header stays
            // fully on screen when its view's top has scrolled above the list.
            float textY = Math.max(topbarsize, view.getTop());

            if (position + 1 < itemcout) {
                String nextid = decorationBack.getGroundId(position + 1);
                // When the next item starts a new group and this view's bottom is above textY, the
                // header follows that bottom and slides up: with topbarsize 30, a view top of -40
                // and a bottom of 20, textY goes from 30 to 20 and the band is drawn from -10 to
                // 19.
                if (nextid != null && !nextid.equals(id) && bottom < textY) {
                    textY = bottom;
                }
            }

            //组下端线
            {
                paint.setColor(Color.DKGRAY);
                c.drawRect(left, textY - 1, right, textY, paint);
            }

            //组相框
            {
                paint.setColor(Color.LTGRAY);
                c.drawRect(left, textY - topbarsize, right, textY - 1, paint);
                c.drawText(id, left + ma_left, textY - ma_bottom, textpaint);
            }
        }
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        String id = decorationBack.getGroundId(pos);
        if (id != null) {
            //设置边缘
            outRect.bottom = 1;
            if (pos == 0 || isFirstGroup(pos)) {
                //组相框大小
                outRect.top = topbarsize;
            } else {
                outRect.top = 0;
            }

        }
    }

    /**
     * True when pos is 0 or its group id differs from the previous item's (a null one too).
     * getGroundId(pos) must not return null here.
     */
    private boolean isFirstGroup(int pos) {
        boolean isfirst = true;

        if (pos != 0) {
            String preid = decorationBack.getGroundId(pos - 1);
            String id = decorationBack.getGroundId(pos);
            if (id.equals(preid)) {
                isfirst = false;
            }
        }

        return isfirst;
    }

    /**
     * The returned label is drawn as the header text, and items with the same label form one
     * group; null means the item gets no offsets, and it also ends the onDraw and onDrawOver
     * passes at that item.
     */
    public interface DecorationBack {
        /**
         * 回调
         *
         * @param position
         * @return
         */
        String getGroundId(int position);
    }
}
