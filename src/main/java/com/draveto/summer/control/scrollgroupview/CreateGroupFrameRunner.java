/*
 * Builds, when run, a group of web frames described by a JSON parameter object and registers it
 * with the fragment. If a group with the same id already exists, it brings that group to the front
 * instead. With "slide" true the children go into a ViewPager inside a YYPagerView, and each page
 * change fires the stored callback with the previous and new index. Otherwise the children are
 * stacked hidden in a YYScrollViewGroup and only the child at "index" is shown. Each child is a
 * YYScrollView that loads its own url and is registered under its own id in the frame manager.
 */
package com.draveto.summer.control.scrollgroupview;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;
import com.draveto.summer.control.scrollview.YYPagerView;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.core.IUAPServiceCallback;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.plugin.FrameManager;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.SummerHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupFrameRunner implements Runnable {
  /**
   * Raw options object; the page-change listener reads it again later to map a page index to a
   * frame id.
   */
  private JSONObject params = null;
  private SuperSummerFragment fragment = null;
  private CallbackContext callbackContext = null;
  private Activity atc = null;
  private SuperSummerFragment mFragment = null;
  /**
   * Built once in the constructor; only its callback_object entry is read again, when pages
   * change.
   */
  private UMEventArgs args;
  /**
   * Page reported as "previous" in the next page-change event; it starts at 0 unless "index" is
   * given.
   */
  private int previousPage;

  public CreateGroupFrameRunner(FrameManager framemanager, Activity atc, SuperSummerFragment frg, JSONObject p, CallbackContext cb) {
    this.callbackContext = cb;
    this.fragment = frg;
    this.params = p;
    this.atc = atc;
    this.mFragment = frg;
    // The cast requires the activity to be a UMActivity.
    this.args = new UMEventArgs((UMActivity) atc);
    args.loadParameterFromJSONObject(params);
    // The callback object wraps the frame manager and the raw params, and it is the target of
    // every page-change event.
    args.put("callback_object", new IUAPServiceCallback(framemanager, "", params));

  }

  @Override
  public void run() {
    String f_id = params.optString("id");
    String scrollEnabled = "";
    // optBoolean gives false when the key is missing, so a missing "slide" takes the stacked
    // branch.
    boolean slide = params.optBoolean("slide");

    if (slide) {
      // The cast assumes any frame already registered under this id is a pager group.
      YYPagerView frameViewGroup = (YYPagerView) this.fragment.getFrameManager().getFrame(f_id);
      if (frameViewGroup == null) {
        frameViewGroup = YYPagerView.newInstance(atc, this.fragment, f_id);
        scrollEnabled = params.optString("scrollEnabled");
        String background = params.optString("background");
        String index = params.optString("index");
        JSONObject position = params.optJSONObject("position");
        JSONObject animation = params.optJSONObject("animation");
        JSONObject pageParam = params.optJSONObject("pageParam");

        String w = "auto";
        String h = "auto";
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;
        // Without a position object, width and height stay "auto" and all four margins stay 0.
        if (position != null) {
          w = getWidth(position.optString("width"));
          h = getHeight(position.optString("height"));
          l = SummerHelper.getSize(position.optInt("left"));
          t = SummerHelper.getSize(position.optInt("top"));
          r = SummerHelper.getSize(position.optInt("right"));
          b = SummerHelper.getSize(position.optInt("bottom"));
        }

        // optString gives "" for a missing key, so an absent background leaves the default; a
        // malformed colour makes parseColor throw.
        if (!background.equals("")) {
          frameViewGroup.setBackgroundColor(Color.parseColor(background));
        }

        ViewPager viewPager = new ViewPager(atc);
        frameViewGroup.addView(viewPager);

        List<View> viewList = new ArrayList<View>();

        JSONArray frames = params.optJSONArray("frames");
        // optJSONArray returns null when "frames" is missing, so this loop needs the key to be
        // present.
        for (int i = 0; i < frames.length(); i++) {
          JSONObject mFrame = (JSONObject) frames.opt(i);
          String frame_id = mFrame.optString("id");
          String url = mFrame.optString("url");
          String bgColor = mFrame.optString("bgColor");

          YYScrollView web = YYScrollView.newInstance(atc, this.fragment, frame_id);
          web.loadUrl(url);
          // The same pageParam is written into the fragment's params once for each child, each
          // write overwriting the last.
          if (pageParam != null) {
            if (mFragment != null) {
              try {
                mFragment.getParam().put("pageParam", pageParam);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          // An unparsable child colour is swallowed and that child keeps its default background.
          if (!bgColor.equals("")) {
            try {
              web.setBackgroundAll(Color.parseColor(bgColor));
            } catch (Exception e) {
            }
          }

          // Only the last child gets the page-finished listener, so the group animation starts at
          // most once, when that child finishes loading.
          if (i == frames.length() - 1) {
            web.addEventListener("onPageFinished", new OnGroupPageFinishListener(web.getView(), animation, callbackContext));
          }

          // Children get zero margins and the group's width and height; the group's own margins
          // are applied afterwards.
          web.setRect(0, 0, 0, 0, w, h);

          viewList.add(web);

          // Each child is registered under its own id, so it can be looked up apart from the
          // group.
          this.fragment.getFrameManager().addFrame(frame_id, web);
        }
        WebPagerAdapter mAdapter = new WebPagerAdapter(viewList);
        viewPager.setAdapter(mAdapter);
        // The first child is handed to the group's initWebContainer, so "frames" must not be empty
        // here.
        frameViewGroup.initWebContainer((YYScrollView) viewList.get(0));
        viewPager.setOnPageChangeListener(new OnWebPageChangeListener());
        // For example, an index of "2" opens the third frame and stores 2 as previousPage, so the
        // first callback reports previous 2. A non-numeric index makes parseInt throw.
        if (!index.equals("")) {
          viewPager.setCurrentItem(Integer.parseInt(index));
          previousPage = Integer.parseInt(index);
        }

        frameViewGroup.setRect(l, t, r, b, w, h);

        // The finished group is registered under the group id from params.
        this.fragment.addFrame(f_id, frameViewGroup);
      } else {
        // An existing group is only brought to the front; the new params are ignored.
        frameViewGroup.getView().bringToFront();
      }
    } else {
      // The cast assumes any frame already registered under this id is a stacked group.
      YYScrollViewGroup frameViewGroup = (YYScrollViewGroup) this.fragment.getFrameManager().getFrame(f_id);
      if (frameViewGroup == null) {
        frameViewGroup = new YYScrollViewGroup(atc);
        scrollEnabled = params.optString("scrollEnabled");
        String background = params.optString("background");
        String index = params.optString("index");
        JSONObject position = params.optJSONObject("position");
        JSONObject animation = params.optJSONObject("animation");
        JSONObject pageParam = params.optJSONObject("pageParam");

        String w = "auto";
        String h = "auto";
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;
        if (position != null) {
          w = getWidth(position.optString("width"));
          h = getHeight(position.optString("height"));
          l = SummerHelper.getSize(position.optInt("left"));
          t = SummerHelper.getSize(position.optInt("top"));
          r = SummerHelper.getSize(position.optInt("right"));
          b = SummerHelper.getSize(position.optInt("bottom"));
        }

        if (!background.equals("")) {
          frameViewGroup.setBackgroundColor(Color.parseColor(background));
        }

        // Unlike the pager branch, the group's rectangle is set before the children are added.
        frameViewGroup.setRect(l, t, r, b, w, h);

        JSONArray frames = params.optJSONArray("frames");
        for (int i = 0; i < frames.length(); i++) {
          JSONObject mFrame = (JSONObject) frames.opt(i);
          String frame_id = mFrame.optString("id");
          String url = mFrame.optString("url");
          String bgColor = mFrame.optString("bgColor");

          YYScrollView web = YYScrollView.newInstance(atc, this.fragment, frame_id);
          web.loadUrl(url);
          if (pageParam != null) {
            if (mFragment != null) {
              try {
                mFragment.getParam().put("pageParam", pageParam);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          if (!bgColor.equals("")) {
            try {
              web.setBackgroundAll(Color.parseColor(bgColor));
            } catch (Exception e) {
            }
          }
          // All children start hidden; only the one chosen by "index" is shown afterwards.
          web.setVisibility(View.GONE);
          // In this branch every child gets its own listener, so the animation can run once per
          // child.
          web.addEventListener("onPageFinished", new OnGroupPageFinishListener(web.getView(), animation, callbackContext));

          web.setRect(0, 0, 0, 0, w, h);

          // The child fills the group in both directions.
          frameViewGroup.addView(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

          this.fragment.getFrameManager().addFrame(frame_id, web);
        }
        if (!index.equals("")) {
          // Without an index every child stays hidden. An index of "0" shows the first child, and
          // an index past the last child leaves getChildAt returning null.
          frameViewGroup.getChildAt(Integer.parseInt(index)).setVisibility(View.VISIBLE);
        }

        this.fragment.addFrame(f_id, frameViewGroup);
      } else {
        frameViewGroup.getView().bringToFront();
      }
    }
  }

  // 空值返回 "auto"，否则按分辨率缩放后的像素值
  private String getWidth(String width) {
    if (TextUtils.isEmpty(width)) {
      return "auto";
    } else if (width.equals("auto")) {
      return width;
    } else {
      // A number string is scaled by SummerHelper.getSize and turned back into a string; any other
      // text makes parseInt throw NumberFormatException.
      width = SummerHelper.getSize(Integer.parseInt(width)) + "";
    }
    return width;
  }

  /**
   * Same rules as getWidth: empty gives "auto", "auto" passes through, and a number is scaled.
   */
  private String getHeight(String height) {
    if (TextUtils.isEmpty(height)) {
      return "auto";
    } else if (height.equals("auto")) {
      return height;
    } else {
      height = SummerHelper.getSize(Integer.parseInt(height)) + "";
    }
    return height;
  }

  /**
   * Runs the group's entry animation when a child reports that its page has finished; the event
   * arguments are ignored.
   */
  public class OnGroupPageFinishListener implements UIContainerListener {
    private View _frame = null;
    private JSONObject animation = null;
    private CallbackContext callback = null;

    public OnGroupPageFinishListener(View frame, JSONObject animation, final CallbackContext callback) {
      this._frame = frame;
      this.animation = animation;
      this.callback = callback;
    }

    @Override
    public void doEvent(Object... params) {
      // The callback reaches only the animation-end listener, so with no or an empty animation
      // this listener does nothing and never touches the callback.
      if (animation != null && animation.length() > 0) {
        Animator anim = AnimatorFactory.getAnimator(animation, _frame);
        anim.addListener(new AnimationEndCallback(callback));
        anim.start();
      }
    }
  }

  // 适配器
  private class WebPagerAdapter extends PagerAdapter {
    public List<View> mListViews; // 用来接受传递过来的View的值

    public WebPagerAdapter(List<View> mListViews) {
      this.mListViews = mListViews;
    }

    // 获得当前界面数
    @Override
    public int getCount() {
      return this.mListViews.size(); // 返回View的数目。
    }

    // 初始化每一个条目
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Each page view is inserted at child index 0 of the pager.
      container.addView(this.mListViews.get(position), 0);// 添加view

      // Returning the view itself lets isViewFromObject match pages by identity.
      return this.mListViews.get(position); // 返回一个与页面相关的Object对象即可。
    }

    // 销毁一个条目
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(this.mListViews.get(position));// 删除一个view
    }

    // 调用判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

  }

  // 监听
  public class OnWebPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Finds the selected page's frame id by position in params' frames array; this works because
     * viewList was built in the same order.
     */
    @Override
    public void onPageSelected(int position) {
      Log.d("zhwbo", "position === " + position);
      JSONArray frames = params.optJSONArray("frames");
      JSONObject mFrame = (JSONObject) frames.opt(position);
      String frame_id = mFrame.optString("id");

      // A new argument set is built for each event, so index and previous values never carry over
      // between events; only the callback object is shared.
      UMEventArgs newArgs = new UMEventArgs((UMActivity) atc);
      newArgs.put("callback_object", args.get("callback_object"));
      newArgs.put("previous", previousPage);
      newArgs.put("index", position);
      newArgs.put("id", frame_id);
      RTHelper.execCallBack(newArgs);
      // Updated after the callback, so the next event reports this page as previous.
      previousPage = position;
    }
  }
}
