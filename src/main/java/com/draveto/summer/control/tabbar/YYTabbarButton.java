/*
 * Shows one tab as a TextView whose title sits under a top compound drawable, built from a
 * configured icon with an optional red number badge at its top-right. Settings are read once from
 * the JSON given to the constructor. After that, chkStatus, NORMAL or PRESS, picks the text colour
 * and which bitmap drawTextIcon renders. A tap released near where it began resets every child of
 * the attached YYPTabbar to NORMAL, marks this button PRESS and reports its stored position to the
 * listener.
 */
package com.draveto.summer.control.tabbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.summer.util.DensityUtil;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.emm.util.image.YYBitmapUtil;

import org.json.JSONObject;

/**
 * 普通tabbar按钮 封装了tabbar的按钮. 图片显示在按钮的正上方
 *
 */
public class YYTabbarButton extends TextView implements View.OnTouchListener {
    private Fragment relativeFragment = null;
    private JSONObject configure = null;
    private String chkStatus;

    public static final String NORMAL = "0";
    public static final String PRESS = "1";

    private YYPTabbar tabbar;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private Bitmap iconImg;
    private Bitmap iconPressImg;
    private int textColor;
    private int textPressColor;
    private String tabBtnNum;

    public Fragment getRelativeFragment() {
        return relativeFragment;
    }

    public void setRelativeFragment(Fragment relativeFragment) {
        this.relativeFragment = relativeFragment;
    }

    public YYTabbarButton(Context context, JSONObject config) {
        super(context);
        this.configure = config;
        init();
    }

    private void init() {
        setOnTouchListener(this);
        // The margin cast below relies on these being LinearLayout params, which extend
        // MarginLayoutParams; weight 1.0 lets the buttons share a LinearLayout's space equally.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        setGravity(Gravity.CENTER);
        setTextSize(12);
        this.setBackgroundColor(Color.WHITE);

        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = DensityUtil
                .dip2px(getContext(), 4);
        initConfig();

    }

    private void initConfig() {
        iconImg = YYBitmapUtil.getBitmap(getContext(),
                configure.optString("icon"));
        iconPressImg = YYBitmapUtil.getBitmap(getContext(),
                configure.optString("selected-icon"));
        // A missing or zero size falls back to 25dp, while configured sizes are used as raw
        // pixels.
        iconWidth = configure.optInt("iconwidth") == 0 ? DensityUtil.dip2px(getContext(), 25) : configure.optInt("iconwidth");
        iconHeight = configure.optInt("iconheight") == 0 ? DensityUtil.dip2px(getContext(), 25) : configure.optInt("iconheight");

        // A colour that ResourceUtil resolves to 0 falls back to black, or to gray for the
        // selected colour.
        textColor = ResourceUtil.getColor(configure.optString("textcolor")) == 0 ? Color.BLACK : ResourceUtil.getColor(configure.optString("textcolor"));
        textPressColor = ResourceUtil.getColor(configure.optString("textcolor-selected")) == 0 ? Color.GRAY : ResourceUtil.getColor(configure.optString("textcolor-selected"));

        setText(configure.optString("title"));
        // Sets the initial state and draws the normal icon, so it must come after the fields above
        // are filled.
        setChkStatus(NORMAL);
    }

    private void drawTextIcon(Bitmap bitmap) {
        if (bitmap == null)return;

        // The canvas is 1.5 icon widths by 1.25 icon heights. With a 40x40 icon it is 60x50 and
        // the icon fills (10,10)-(50,50), leaving the top-right free for the badge.
        Bitmap dst = Bitmap.createBitmap(3 * iconWidth / 2, 5 * iconHeight / 4, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();

        Canvas c = new Canvas(dst);
        c.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        c.drawBitmap(bitmap, null,
                new Rect(iconWidth / 4, iconHeight * 1 / 4,
                        iconWidth * 5 / 4, iconHeight * 5 / 4), p);
        if (!TextUtils.isEmpty(tabBtnNum)) {
            drawIndexNumBitmap(c,p);
        }
        // Bounds are set by hand because setCompoundDrawables uses the drawable's existing bounds.
        Drawable drawIcon = new BitmapDrawable(dst);
        drawIcon.setBounds(0, 0, 3 * iconWidth / 2,
                5 * iconHeight / 4);
        setCompoundDrawables(null, drawIcon, null, null);

    }

    /**
     * Redraws at once through refresh while keeping the current state; an empty or null number
     * removes the badge.
     */
    public void setTabBtnNum(String number){
        this.tabBtnNum = number;
        refresh();
    }

    private void drawIndexNumBitmap(Canvas canvas,Paint paint){
        if (paint == null){
            paint = new Paint();
        }
        // For a 40x40 icon the badge is (30,0)-(60,30); corner radii larger than the rectangle
        // make it fully rounded.
        RectF rect = new RectF(iconWidth*3/4,0,iconWidth*3/2,iconHeight * 3/4);
        paint.setColor(Color.parseColor("#FF3738"));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect,iconWidth,iconHeight,paint);
        paint.setTextSize(iconHeight * 16/32);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // tabBtnNum must parse as a decimal integer, or parseInt throws. For a 40x40 icon, values
        // up to 99, negatives included, are centred at x=45, y=22, and larger ones show "..."
        // higher up, at y=16.
        if (Integer.parseInt(tabBtnNum) <= 99){
            String num = tabBtnNum+"";
            canvas.drawText(num, iconWidth * 36 / 32, iconHeight * 18/ 32, paint);
        }else {
            String num = "...";
            canvas.drawText(num, iconWidth * 36 / 32, iconHeight * 13 / 32, paint);
        }
    }

    /**
     * 按下时的原始坐标
     */
    private float oldx = 0;
    private float oldy = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                oldx = event.getX();
                oldy = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 相对按下位置的偏移
                float x = event.getX() - oldx;
                float y = event.getY() - oldy;
                //排除滑动过远的点击
                if ((Math.abs(x) < 90) && (Math.abs(y) < 90)) {
                    // Without an attached tabbar, other buttons keep their state and only this one
                    // becomes PRESS.
                    if (tabbar != null) {
                        for (int i = 0; i < tabbar.getChildCount(); i++) {
                            YYTabbarButton item = (YYTabbarButton) tabbar
                                    .getChildAt(i);
                            item.setChkStatus(NORMAL);
                        }
                    }
                    setChkStatus(PRESS);
                    if (tabbarClickListener != null) {
                        tabbarClickListener.onTabbarClick(position);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view's own handling, so ordinary click listeners
        // still fire.
        return false;
    }

    public void setTabbar(YYPTabbar tabbar) {
        this.tabbar = tabbar;
    }

    /**
     * An empty status keeps the current one, so this only redraws, for example after the badge
     * number changes.
     */
    public void refresh() {
        this.setChkStatus("");
    }

    public void setChkStatus(String chkStatus) {
        // A status other than "0" or "1" is stored but leaves the colour and icon as they were.
        if (!TextUtils.isEmpty(chkStatus)) {
            this.chkStatus = chkStatus;
        }
        if (this.chkStatus.equalsIgnoreCase(PRESS)) {
            setTextColor(textPressColor);
            drawTextIcon(iconPressImg);
        } else if (this.chkStatus.equalsIgnoreCase(NORMAL)) {
            setTextColor(textColor);
            drawTextIcon(iconImg);
        }
    }

    private int position;
    private OnTabbarClickListener tabbarClickListener;
    public void setOnTabbarClickListener(OnTabbarClickListener tabbarClickListener,int position){
        this.position = position;
        this.tabbarClickListener = tabbarClickListener;
    }

    public String getChkStatus() {
        return chkStatus;
    }

    public interface OnTabbarClickListener{
        void onTabbarClick(int position);
    }
}
