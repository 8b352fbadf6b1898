/*
 * Builds a bottom tab bar from JSON configuration when constructed. initControl loads
 * application.json and the theme file it names, creates one YYTabbarButton per "sheet" entry
 * paired by index with the theme's "tabs" array, and then selects tab 0. The other tab methods
 * address buttons by child index, so they rely on the bar's children being YYTabbarButtons in
 * configuration order.
 */
package com.draveto.summer.control.tabbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draveto.summer.util.ToastUtils;
import com.draveto.summer.core2.SuperSummerFragment;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组合式底部工具栏,由配置文件生成多个YYTabbarButton
 *
 */
public class CompleTabbar {

    /**tabbar的标识*/
    @IdRes
    private static final int ID_TABBAR = 92117929;
    /**内容区域的标识*/
    @IdRes
    private static final int ID_CONTENT = 2131427439;

    protected boolean isControlConfigure = false;

    private YYPTabbar tabbar = null;
    private Context ctx;

    private String tabsBackgroundColor;

    /**
     * Its i-th entry pairs with the i-th entry of the theme's "tabs" array.
     */
    protected JSONArray jsonArr;

    private FragmentManager frManager = null;
    private final static String WEB_TAG = "webfragment";


    protected Fragment mContent;
    public CompleTabbar(Context c) {
        this.ctx = c;        
        try {
            initViews();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void initViews() throws IOException {

        this.initControl();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void initControl() throws IOException {
        tabbar = new YYPTabbar(ctx);
        try {
            // The theme file name comes from the "theme" key of application.json, so both loads
            // must succeed before any button is made.
            JSONObject appConfig = ConfiguerLoader.getConfigure(ctx, "application.json");
            JSONObject themeConfig = ConfiguerLoader.getConfigure(ctx, appConfig.optString("theme"));
            tabsBackgroundColor = themeConfig.optString("tabsBackgroundColor");
            tabbar.setBackgroundDefaultDrawable(tabsBackgroundColor);
            jsonArr = appConfig.optJSONArray("sheet");
            JSONArray themeArr = themeConfig.optJSONArray("tabs");
            // A missing "sheet" array raises an IOException that the catch below prints, so no
            // buttons are made and toIndexPage, finding no children, does nothing.
            if (jsonArr == null) {
                throw new IOException("不正确的app.configure文件");
            }
            // An exception here, such as from a shorter "tabs" array, stops the loop but keeps the
            // buttons already bound.
            for (int i = 0; i < jsonArr.length(); i++) {
                createModelByConfig(jsonArr.getJSONObject(i), themeArr.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a configuration failure, and selects the first tab if any button
        // was created.
        toIndexPage(0);
    }
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    protected void toIndexPage(int index) {
        // Only an empty bar is guarded, so index must be below the child count;
        // setChkStatus(PRESS) then redraws that button with its selected colour and icon.
        if (tabbar.getChildCount() > 0 ){
            tabbar.getChildAt(index).callOnClick();
            ((YYTabbarButton)tabbar.getChildAt(index)).setChkStatus(YYTabbarButton.PRESS);
        }
    }

    /**
     * 为tabbar创建一个按钮.
     *
     * @param themeConfig
     *            按钮的主题配置
     */
    public void createModelByConfig(JSONObject config, JSONObject themeConfig) {
        YYTabbarButton button = new YYTabbarButton(ctx, themeConfig);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tabbar.bindItem(button);
    }

    private Fragment createFragment(JSONObject config) {
        return SuperSummerFragment.newInstance();
    }

    /**
     * Re-applies the theme colour stored by initControl and assigns the fixed ID_TABBAR before
     * handing the view out.
     */
    public YYPTabbar getTabbarView() {
        tabbar.setThemeConfigure(tabsBackgroundColor);
        tabbar.setId(ID_TABBAR);
        return tabbar;
    }

    /**
     * An index with no button makes getChildAt return null; the resulting exception is caught and
     * a short toast is shown instead.
     */
    public void setTabbarNum(int index,String num){
        try {
            YYTabbarButton tabbarBtn=(YYTabbarButton) tabbar.getChildAt(index);
            tabbarBtn.setTabBtnNum(num);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(ctx,"按钮未创建，无法显示数字角标");
        }
    }

    /*
     * 关闭软键盘
     */
    public void closeKeyBoard(Context c, EditText et) {
        // Any failure, such as a null et, is printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 弹出软键盘
     */
    public void showKeyBoard(Context c, EditText et) {
        try {
            InputMethodManager imm = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, for example by
            // closeKeyBoard.
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each button stores its own child index to report to the listener; buttons bound after this
     * call get no listener.
     */
    public void setOnTabbarClickListener(YYTabbarButton.OnTabbarClickListener tabbarClickListener){
        for(int i=0;i<tabbar.getChildCount();i++){
            YYTabbarButton tabbarBtn=(YYTabbarButton) tabbar.getChildAt(i);
            tabbarBtn.setOnTabbarClickListener(tabbarClickListener,i);
        }
    }

    /**
     * Returns 0 both when tab 0 is selected and when no button is pressed, including on an empty
     * bar.
     */
    public int getSelectedBtn(){
        for(int i=0;i<tabbar.getChildCount();i++){
            YYTabbarButton tabbarBtn=(YYTabbarButton) tabbar.getChildAt(i);
            if(tabbarBtn.getChkStatus().equals(YYTabbarButton.PRESS)){
                return i;
            }
        }
        return 0;
    }
}
