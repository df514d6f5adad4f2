/*
 * Shows a draggable floating button in the current activity's window through its WindowManager,
 * and keeps a per-minute online timer that reports one-time stay events. show builds the views
 * once per activity, restores the saved side and height, adds the window and posts the 5-second
 * auto-hide (handler message 0). Touches move the window; on release, onTouch either treats the
 * gesture as a tap (onClick, which opens the user center) or snaps the ball to the nearer side
 * (adjustPosition). When message 0 fires, handleMessage and slideToEdge slide the ball half off
 * that side and set isHidden, which the next touch or tap undoes. hide saves the position and
 * removes the window, startHeartbeat schedules the minute counter on heartbeatTimer, and destroy
 * stops that timer and persists the counter for the next startHeartbeat.
 */
package com.zenvono.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.SharedPrefsHelper;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.RedPointView;
import com.zenvono.stats.AdjustStats;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球管理器
 */
public class FloatBallManager implements Handler.Callback, View.OnClickListener, View.OnTouchListener {
	/**
	 * Created by the first getInstance call and shared by every later caller.
	 */
	static FloatBallManager instance;
	private ImageView ballView;
	private RelativeLayout ballLayout;//包含悬浮球图片的布局
	/**
	 * Orientation captured when the views were built; hide saves the position only while the
	 * activity still has this orientation.
	 */
	private int orientation;
	public enum TipSide {
		left, right
	}

	/**
	 * Badge on ballView, shown while hasGift or hasMessage is true (see updateRedPoint).
	 */
	private RedPointView redPointView;// 小红点显示

	private boolean hasMessage;
	private boolean hasGift;
	/**
	 * The counts drive hasMessage and hasGift through refreshRedPoint.
	 */
	private int messageCount;
	private int giftCount;
	//动画类
	ValueAnimator snapAnimator;
	/**
	 * snapAnimator moves the ball to the nearer side after a drag, and slideAnimator moves it half
	 * off-screen on auto-hide. hide cancels either one if it has started.
	 */
	ValueAnimator slideAnimator;
  /**
   * Taken from the activity in show and used for every add, update and remove of ballLayout and
   * popupView.
   */
  WindowManager windowManager;
	/**
	 * 是否已经隐藏起来
	 */
	private boolean isHidden;
	/**
	 * 屏幕宽度
	 */
	float screenWidth;
	/**
	 * Screen size in pixels, read in show; the height bounds vertical drags and gives the default
	 * y.
	 */
	float screenHeight;
	/**
	 * 更新浮动框的,更新位置|添加|删除
	 */
	WindowManager.LayoutParams layoutParams;
	/**
	 * 用户中心弹窗
	 */
	View popupView;
	/**
	 * 初始触摸位置x坐标，相对布局左上角坐标系，原点为布局左上角
	 */
	private float touchDownX;

	/**
	 * 初始触摸位置y坐标，相对布局左上角坐标系，原点为布局左上角
	 */
	private float touchDownY;

	/**
	 * 触摸对应浮动球的x坐标，相对于屏幕坐标系，移动计算中间态
	 */
	float touchOffsetX;

	/**
	 * 触摸对应浮动球的y坐标，相对于屏幕坐标系，移动计算中间态
	 */
	float touchOffsetY;

	/**
	 * Screen position of the latest down or move event; on release it is compared with
	 * downRawX/downRawY to tell a tap from a drag.
	 */
	private float lastRawX;
	private float lastRawY;

	/**
	 * Screen position where the finger first went down.
	 */
	private float downRawX;
	private float downRawY;
  Activity activity;
	/**
	 * Built in show on the calling thread's looper, with this class as callback; message 0 is the
	 * pending auto-hide.
	 */
	private Handler handler;
	/**
	 * 隐藏延时
	 */
	private final int hideDelayMillis = 5000;

	public boolean attached = false;
  /**
   * 自动吸附动画时间
   */
  private int animDuration = 2000;

  /**
   * 迫切值
   */
  private float overshootTension = 1.5f;
	 //统计心跳
	 private int onlineMinutes = 0;
	 /**
	  * Daemon timer, so its thread does not keep the process alive; destroy cancels it and sets it
	  * to null.
	  */
	 private Timer heartbeatTimer;
	 /**
	  * The timer is created here, and startHeartbeat builds a new one only after destroy has
	  * cleared it.
	  */
	 private FloatBallManager() {
	  popupShowing = false;
	   heartbeatTimer = new Timer(true);
	 }

  /**
   * 获取应用间全局可见全局浮动小球管理器
   *
   * @return 全局浮动小球管理器
   */
  public static FloatBallManager getInstance() {
    // Lazy creation with no locking, so the first call is expected to come from one thread.
    if (instance == null) {
      instance = new FloatBallManager();
    }
    return instance;
  }

  /**
   * Adds the ball to the given activity's window and arms the auto-hide. If addView throws, the
   * exception is only logged and floatingBallShown is left as it was.
   */
  public void show(final Activity activity) {
    // The view and its layout params are built on the first call and again for another activity.
    // Later calls from the same activity re-add the same ballLayout.
    if (ballLayout == null || this.activity != activity) {
      this.activity = activity;
      DisplayMetrics outMetrics = this.activity.getResources().getDisplayMetrics();
      screenWidth = outMetrics.widthPixels;
      screenHeight = outMetrics.heightPixels;
      // Portrait uses a faster snap with a stronger overshoot (1000 ms, tension 3.0) instead of
      // the field defaults (2000 ms, 1.5).
      orientation = this.activity.getResources().getConfiguration().orientation;
		 if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			 animDuration = 1000;
			 overshootTension = 3.0f;
		 }

		 // Handler(Callback) binds to the current thread's Looper, so show must run on a thread
		 // that has one, normally the UI thread.
		 handler = new Handler(this);
		 ballLayout = (RelativeLayout) ResourceUtil.inflateLayout(this.activity, "window_float_ball");
		 // Kept GONE until addView succeeds, then made VISIBLE below.
		 ballLayout.setVisibility(View.GONE);
		 ballView = (ImageView) ResourceUtil.findViewByName(this.activity, ballLayout, "iv_float_ball");
		 ballView.setImageResource(ResourceUtil.getDrawableId(this.activity, "ic_float_ball_nor"));
		 // Created before initLayoutParams, which places the badge on the chosen side and updates
		 // its visibility only when redPointView is non-null.
		 redPointView = new RedPointView(this.activity, ballView);

		 // onTouch always returns true, so the framework never delivers a click from touches;
		 // ACTION_UP calls onClick itself.
		 ballView.setOnClickListener(this);
		 ballView.setOnTouchListener(this);
		 windowManager = this.activity.getWindowManager();
		 initLayoutParams();
	 }
	 try {
		 LogUtil.e("FloatBallMgr", "添加悬浮球");
		 windowManager.addView(ballLayout, layoutParams);
		 ballLayout.setVisibility(View.VISIBLE);
		 // Shared flag; hide and slideToEdge do nothing while it is false.
		 SdkManager.floatingBallShown=true;
		 // Auto-hide fires after hideDelayMillis (5000 ms) unless a touch, tap or hide removes
		 // message 0 first.
		 handler.sendEmptyMessageDelayed(0, hideDelayMillis);

	 } catch (Exception e) {
		 LogUtil.e("FloatBallMgr",e);
	 }

  }

	/**
	 * 初始化悬浮球坐标
	 */
	private void initLayoutParams() {
		// Builds the window parameters: top-left gravity, a translucent pixel format, not
		// focusable so keys still reach the activity, and no layout limits so the window may sit
		// partly off-screen as slideToEdge needs.
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW; // 应用程序窗口类型
		layoutParams.format = PixelFormat.RGBA_8888;//设置图片格式，效果为背景透明
		//设置flag
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		//设置锚点位置
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 45 dp converted to pixels, with the height set equal so the window is square.
		layoutParams.width = DensityUtil.dip2px(activity, 45.0f);
		layoutParams.height = layoutParams.width;

		// The saved x only picks a side. For example, with a screen width of 1080 and a window
		// width of 135, a saved 700 is not below 540 and becomes 945, while a missing value (0)
		// becomes 0 on the left.
		layoutParams.x = SharedPrefsHelper.getInt(activity, "lastX", 0);

		if (layoutParams.x < screenWidth/2){
			layoutParams.x = 0;
			if (redPointView != null)
				redPointView.setTipLayoutParams(TipSide.left);
		} else{
			layoutParams.x = (int) (screenWidth - layoutParams.width);
			if (redPointView != null)
				redPointView.setTipLayoutParams(TipSide.right);
		}

		// Refreshes the badge now that it sits on the chosen side.
		updateRedPoint();

		// The default centers the ball vertically, for example (1920 - 135) / 2 = 892.
		layoutParams.y = SharedPrefsHelper.getInt(activity, "lastY", (int)(screenHeight-layoutParams.height)/2);
		//防止yy判断存储在上面导致高度问题显示不全
		if ((layoutParams.y < 0) || layoutParams.y>screenHeight){
			// A stored y below 0 or above the screen height, such as one saved at another screen
			// size, falls back to the centered value.
			layoutParams.y = (int)(screenHeight-layoutParams.height)/2;
		}

		LogUtil.e("FloatBallMgr","initParams--x: " + layoutParams.x);
		LogUtil.e("FloatBallMgr","initParams--y: " + layoutParams.y);

	}
	//开启统计心跳
   public void startHeartbeat(){
   	 // Resumes the minute counter from the "count" preference and schedules a task that runs at
   	 // once and then every 60 s. Each call adds one more task to the same timer.
   	 LogUtil.e("FloatBallMgr","开始timer");
		   // A cancelled Timer rejects new tasks, so a new one is made after destroy has cleared
		   // the field.
		   if (heartbeatTimer==null){
		   	heartbeatTimer = new Timer(true);
	   }
	   onlineMinutes = SharedPrefsHelper.getInt(SdkManager.getContext(), "count", 0);
	   LogUtil.e("FloatBallMgr","count--:--"+onlineMinutes);
	   heartbeatTimer.schedule(new TimerTask() {
		    @Override
				public void run() {
				// Pre-increment on the immediate first run: from a stored 0, the runs at 0 s, 60 s
				// and 120 s give 1, 2 and 3.
				LogUtil.e("FloatBallMgr","心跳次数:"+ ++onlineMinutes);
				LogUtil.e("FloatBallMgr","心跳的间隔时间为:"+ SdkConfig.getIntervalMillis()+"(单位为毫秒)");
				LogUtil.e("FloatBallMgr","在线时长"+ onlineMinutes +"分钟");
				// The thresholds use strict greater-than, so the "5 minute" event first fires when
				// the counter reaches 6. Whether it fires is decided per user by UserDao.
				if (onlineMinutes>5&&!UserDao.getInstance(SdkManager.getContext()).isNewFor5(SdkManager.getInstance().getCurrentUser())
						&&UserDao.getInstance(SdkManager.getContext()).markNewFor5(SdkManager.getInstance().getCurrentUser())){
					StatisticsUtil.logStayFiveMinutes(SdkManager.getInstance().getCurrentUser());
				}
				   // With that count, "more than 1" is first true on the run 60 s after start.
				   // Through && short-circuiting, markNewForOne runs only when isNewForOne is
				   // false, and the event is logged only when the mark returns true.
				   if (onlineMinutes>1&&!UserDao.getInstance(SdkManager.getContext()).isNewForOne(SdkManager.getInstance().getCurrentUser())
						   &&UserDao.getInstance(SdkManager.getContext()).markNewForOne(SdkManager.getInstance().getCurrentUser())){
					   StatisticsUtil.logStayOneMinute(SdkManager.getInstance().getCurrentUser());
				   }
				   if (onlineMinutes>10&&!UserDao.getInstance(SdkManager.getContext()).isNewFor10(SdkManager.getInstance().getCurrentUser())
						   &&UserDao.getInstance(SdkManager.getContext()).markNewFor10(SdkManager.getInstance().getCurrentUser())){
					   StatisticsUtil.logStayTenMinutes(SdkManager.getInstance().getCurrentUser());
				   }
				   if (onlineMinutes>30&&!UserDao.getInstance(SdkManager.getContext()).isNewFor30(SdkManager.getInstance().getCurrentUser())
						   &&UserDao.getInstance(SdkManager.getContext()).markNewFor30(SdkManager.getInstance().getCurrentUser())){
					   StatisticsUtil.logStayThirtyMinutes(SdkManager.getInstance().getCurrentUser());
				   }
				// An exception escaping a TimerTask ends the Timer's thread and cancels all of its
				// tasks, so milestone failures are caught here.
				try {
					reportOnlineMilestones(onlineMinutes,SdkManager.getContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
		   }
	   }, 0, 60 * 1000);
   }

  //在线打点, 里程碑, 记录已打点的时长数据,防止重复打点
  private void  reportOnlineMilestones(int onlineMinutes ,Context context){
	  //用户在线超过１分钟
	  if (onlineMinutes>1&&SharedPrefsHelper.getInt(context,"count_1",0)==0){
		  // Each milestone is guarded by a fixed preference key (count_N, not keyed by user) that
		  // is set before the event is logged, so each fires once while its flag stays 1. After a
		  // restored count of 40, the next run gives 41 and fires every milestone up to 30 in the
		  // same call.
		  SharedPrefsHelper.putInt(context,"count_1",1);
		  LogUtil.e("FloatBallMgr","打点---- count_1-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a13",
				  AdjustStats.ParamEvent.ADJUST_TT_01_MIN);
	  }
	  //用户在线超过２分钟
	  if (onlineMinutes>2&&SharedPrefsHelper.getInt(context,"count_2",0)==0){
		  SharedPrefsHelper.putInt(context,"count_2",1);
		  LogUtil.e("FloatBallMgr","打点---- count_2-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a14",
				  AdjustStats.ParamEvent.ADJUST_TT_02_MIN);
	  }
	  //用户在线超过３分钟
	  if (onlineMinutes>3&&SharedPrefsHelper.getInt(context,"count_3",0)==0){
		  SharedPrefsHelper.putInt(context,"count_3",1);
		  LogUtil.e("FloatBallMgr","打点---- count_3-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a15",
	  AdjustStats.ParamEvent.ADJUST_TT_03_MIN);
	  }
	  //用户在线超过５分钟
	  if (onlineMinutes>5&&SharedPrefsHelper.getInt(context,"count_5",0)==0){
		  SharedPrefsHelper.putInt(context,"count_5",1);
		  LogUtil.e("FloatBallMgr","打点---- count_5-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a16",
				  AdjustStats.ParamEvent.ADJUST_TT_05_MIN);
	  }
	  //用户在线超过10分钟
	  if (onlineMinutes>10&&SharedPrefsHelper.getInt(context,"count_10",0)==0){
		  SharedPrefsHelper.putInt(context,"count_10",1);
		  LogUtil.e("FloatBallMgr","打点---- count_10-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a17",
				  AdjustStats.ParamEvent.ADJUST_TT_10_MIN);
	  }
	  //用户在线超过15分钟
	  if (onlineMinutes>15&&SharedPrefsHelper.getInt(context,"count_15",0)==0){
		  SharedPrefsHelper.putInt(context,"count_15",1);
		  LogUtil.e("FloatBallMgr","打点---- count_15-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a18",
				  AdjustStats.ParamEvent.ADJUST_TT_15_MIN);
	  }
	  //用户在线超过20分钟
	  if (onlineMinutes>20&&SharedPrefsHelper.getInt(context,"count_20",0)==0){
		  SharedPrefsHelper.putInt(context,"count_20",1);
		  LogUtil.e("FloatBallMgr","打点---- count_20-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a19",
				  AdjustStats.ParamEvent.ADJUST_TT_20_MIN);
	  }
	  //用户在线超过30分钟
	  if (onlineMinutes>30&&SharedPrefsHelper.getInt(context,"count_30",0)==0){
		  SharedPrefsHelper.putInt(context,"count_30",1);
		  LogUtil.e("FloatBallMgr","打点---- count_30-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a20",
				  AdjustStats.ParamEvent.ADJUST_TT_30_MIN);
	  }
	  //用户在线超过60分钟
	  if (onlineMinutes>60&&SharedPrefsHelper.getInt(context,"count_60",0)==0){
		  // From a stored 0, the counter passes 60 on the 61st run, which is 60 minutes after
		  // startHeartbeat.
		  SharedPrefsHelper.putInt(context,"count_60",1);
		  LogUtil.e("FloatBallMgr","打点---- count_60-----");
		  StatisticsUtil.logStayTotalMinutes(SdkManager.getInstance().getCurrentUser(), "a21",
				  AdjustStats.ParamEvent.ADJUST_TT_60_MIN);
	  }

  }

  /**
   * 隐藏浮动球
   *
   * @param activity 调用隐藏的activity
   */
  public void hide(final Activity activity) {
	  // Does nothing unless the ball is marked shown. It clears the pending auto-hide, saves the
	  // position, removes the window and stops any animation.
	  if (SdkManager.floatingBallShown){
		  LogUtil.e("FloatBallMgr","悬浮被移除");
	    if (handler != null) {
				  if (handler.hasMessages(0))
					  handler.removeMessages(0);
			  }
		  if (ballLayout != null) {
			  // Coordinates saved in another orientation would not fit this screen size, so they
			  // are written only when the orientation matches the one captured in show.
			  if (activity.getResources().getConfiguration().orientation == orientation) {
				  SharedPrefsHelper.putInt(activity, "lastX", layoutParams.x);
				  SharedPrefsHelper.putInt(activity, "lastY", layoutParams.y);
			  }
			  try {
					  // The flag is cleared only if the removal succeeds; a failure is logged and
					  // floatingBallShown stays true.
					  windowManager.removeViewImmediate(ballLayout);
				  if (slideAnimator != null && slideAnimator.isStarted())
					  slideAnimator.cancel();
				  if (snapAnimator != null && snapAnimator.isStarted())
					  snapAnimator.cancel();
				  SdkManager.floatingBallShown = false;
			  } catch (Exception e) {
				  LogUtil.e("FloatBallMgr",e);
			  }
		  }
	  }
  }

	/**
	 * No-op when popupView is null; otherwise detaches it from the window and resets the popup
	 * state.
	 */
	private void removePopup() {
		if (popupView != null) {
			windowManager.removeViewImmediate(popupView);
			popupView = null;
			popupShowing = false;
		}
	}
	 /**
	  * Setting ballLayout to null makes the next show rebuild every view. The online count is
	  * saved to "count" so the next startHeartbeat continues from it.
	  */
	 public void destroy() {
	 	  removePopup();
		  ballLayout = null;
		  LogUtil.e("FloatBallMgr","停止timer");
		 if (heartbeatTimer != null) {
			 // cancel stops future runs, and purge drops the cancelled tasks; the field is then
			 // cleared so startHeartbeat builds a new timer.
			 heartbeatTimer.cancel();
			 heartbeatTimer.purge();  //清空内容
			 heartbeatTimer=null;
		 }
		   LogUtil.e("FloatBallMgr","count--2:--"+onlineMinutes);
		 SharedPrefsHelper.putInt(SdkManager.getContext(),"count", onlineMinutes);
	 }

  /**
   * Snaps the ball to the side its center is on and restarts the auto-hide. For example, with x
   * 500, ball width 135 and screen width 1080, the center is 567, which is not below 540, so destX
   * = 945.
   */
  private void adjustPosition() {
	  LogUtil.e("FloatBallMgr","adjustFloatballPos");
    int destX;
    //如果中点x坐标小于屏幕宽度一半，则设置靠近左边
    if(layoutParams.x + ballView.getWidth() / 2 < screenWidth / 2){
      destX = 0;
	    if (redPointView != null)
		    redPointView.setTipLayoutParams(TipSide.left);
    }else {//靠近右边
      destX = (int)screenWidth - ballView.getWidth();
	     if (redPointView != null)
		    redPointView.setTipLayoutParams(TipSide.right);
    }
    // Animates x from its current value to destX. The overshoot briefly carries the window past
    // destX before it settles.
    snapAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);
    snapAnimator.setDuration(animDuration);
    snapAnimator.setInterpolator(new OvershootInterpolator(overshootTension));
    snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float curValue = (Float) animation.getAnimatedValue();
        layoutParams.x = (int) curValue;
        // Each frame is written to the window only while the layout exists and the activity is not
        // finishing; update failures are printed and ignored.
        if (ballLayout != null) {
          if (isActivityAlive()) {
	          try {
		          windowManager.updateViewLayout(ballLayout, layoutParams);
	          }catch (Exception e){
		          e.printStackTrace();
	          }
          }
        }

      }
    });
    snapAnimator.start();
    // Cleared so that the next auto-hide is allowed to slide the ball again.
    isHidden = false;
    handler.sendEmptyMessageDelayed(0, hideDelayMillis);
  }

  /**
   * Any touch stops the snap and the pending auto-hide, and restores the normal icon if the ball
   * was tucked away; isHidden itself is cleared later by adjustPosition or openUserCenter.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    //取消动画效果
    if (snapAnimator != null)
      snapAnimator.cancel();
    //触摸移动时,取消之前的下一步执行消息,取消自动隐藏
    if (handler.hasMessages(0))
      handler.removeMessages(0);
    if (isHidden) {
      ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_nor"));
    }
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
      	LogUtil.i("FloatBallMgr","----down---");
        // 获取相对ImageView的坐标，即以ImageView左上角为原点
        touchDownX = motionEvent.getX();
        touchDownY = motionEvent.getY();
        //原始
        downRawX = motionEvent.getRawX();
        downRawY = motionEvent.getRawY();

        lastRawX = motionEvent.getRawX();
        lastRawY = motionEvent.getRawY();

        break;
      // Moves the window so the finger keeps its offset within the ball.
      case MotionEvent.ACTION_MOVE:
        ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_pre"));
	     LogUtil.i("FloatBallMgr","---move--");
        lastRawX = motionEvent.getRawX();
        lastRawY = motionEvent.getRawY();
        // For example, a touch at (20, 30) inside the view and a raw position of (400, 600) place
        // the window at (380, 570).
        touchOffsetX = lastRawX - touchDownX;
        touchOffsetY = lastRawY - touchDownY;
        //限制上边界
        if (touchOffsetY < 0) {
          // A move past the top or bottom limit is dropped entirely, so x is not updated either.
          return true;
        }
        if (touchOffsetY >= screenHeight - layoutParams.height) {
	        //限制下边界
          return true;
        }
        LogUtil.i("FloatBallMgr","curX--->"+touchOffsetX);
        LogUtil.i("FloatBallMgr","curY--->"+touchOffsetY);
      	layoutParams.x = (int) touchOffsetX;
        layoutParams.y = (int) touchOffsetY;
        if ((isActivityAlive()) && (ballLayout != null)) {
          try {
          windowManager.updateViewLayout(ballLayout, layoutParams);
          } catch (Exception e){
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_nor"));
        LogUtil.i("FloatBallMgr","触发事件---up");

        // 修复onTouch事件和onCLick事件冲突
        /**
         * 手机触击比较灵敏，up事件值会有几个像素的偏差，
         * 所以允许up事件的点击值在down事件的点击值上下5dp以内波动
         */
		 float offset = DensityUtil.dip2px(activity, 5.0f);
	      // The tolerance box is centered on the last down or move position, not on the up event
	      // itself. For example, with a 15 px offset, a down at (100, 200) and a last move at
	      // (110, 195) lie inside it and count as a tap.
	      float leftValue = lastRawX - offset;
	     float rightValue = lastRawX + offset;
	     float topValue = lastRawY - offset;
	     float bottomValue = lastRawY + offset;
	     //判断down事件值是否在up事件值5个像素的波动范围内，如果是，则视为click，不然则视为拖动事件
	     if (downRawX >= leftValue && downRawX <= rightValue
			     && downRawY >= topValue && downRawY <= bottomValue) {
		     // Called directly because onTouch consumes the events before a normal click can be
		     // delivered.
		     onClick(ballView);
	     } else {
		     adjustPosition();
	      }

        break;

      default:
        break;
    }
    return true;
  }

  /**
   * Cancels the auto-hide and returns early if AppUtil reports the user center as already in the
   * foreground. Otherwise it picks the edge x for the ball's side, which openUserCenter applies
   * only when the ball is hidden.
   */
  @Override public void onClick(View view) {
    if (view == ballView) {
	    if (handler.hasMessages(0))
		    handler.removeMessages(0);
      if (AppUtil.isAppOnForeground(activity, UserCenterActivity.class.getName()))// 检查会员中心的显示
        return;
      LogUtil.i("FloatBallMgr","弹菜单");
      int destX;
      if (layoutParams.x < screenWidth / 2) {
        //根据窗口在左边还是右边，确定弹出菜单在前面还是在后面
        destX = 0;
      } else {
        destX = (int)screenWidth - DensityUtil.dip2px(activity, 44.0f);
        LogUtil.e("FloatBallMgr","mWidthPixels:"+screenWidth);
        LogUtil.e("FloatBallMgr","destX:"+destX);
      }
      //直接打开用户中心
      openUserCenter(destX);
    }
  }

  /**
   * Handles the auto-hide message whatever its content, choosing a target half a ball past the
   * nearer edge. For example, with width 135 and screen width 1080, the left target is -67
   * (integer division truncates) and the right target is 1013.
   */
  @Override public boolean handleMessage(Message msg) {
    int destX;
    int width = ballView.getWidth();
     if (layoutParams.x < screenWidth / 2) //如果当前是在半边上，隐藏半个
      destX = -width / 2;
    else
      destX = (int)screenWidth - width / 2; //如果当前是在半边上，隐藏半个
    slideToEdge(destX);
    return true;
  }

  private boolean popupShowing = false;

  /**
   * A hidden ball jumps to destX with no animation and is marked visible, then the user center
   * opens and the pressed icon is shown.
   */
  private void openUserCenter(int destX)
  {
      if (isHidden) {
        layoutParams.x = destX;
        if (isActivityAlive()) {
          try {
            windowManager.updateViewLayout(ballLayout, layoutParams);
          } catch (Exception e) {
          }
        }
        isHidden = false;
      }
      Intent intent = new Intent(activity, UserCenterActivity.class);
      activity.startActivity(intent);
      ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_pre"));
  }
  /**
   * Runs only when the ball is not already hidden and is marked shown. It slides x to destX over
   * 200 ms, then swaps in the side-specific icon and sets isHidden.
   */
  private void slideToEdge(final int destX) {
    //smooth slide to edge
    LogUtil.e("FloatBallMgr","移动距离:"+destX);
	  LogUtil.e("FloatBallMgr","isHide:"+isHidden);
    if(!isHidden&& SdkManager.floatingBallShown) {
      LogUtil.e("FloatBallMgr","destX:"+destX);
	    LogUtil.e("FloatBallMgr","mWMParams.x:"+layoutParams.x);
      slideAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);
      slideAnimator.setDuration(200);
      slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float curValue = (Float) animation.getAnimatedValue();
          layoutParams.x = (int) curValue;
	      if (ballLayout!=null&& isActivityAlive()){
		      // Frames reach the window only while the animator reports that it is running.
		      if (!animation.isRunning() || animation == null) {
			      return ;
		      }
		      if (!slideAnimator.isRunning() || slideAnimator == null){
			      return;
		      }
		        try {
			          windowManager.updateViewLayout(ballLayout, layoutParams);
		        } catch (Exception e) {
		        }
          }
        }

      });
      slideAnimator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // On the left, a negative destX is followed by moving the window back to x = 0 before
          // the left icon is set. On the right, the window stays at destX, half off-screen.
          if (destX <= 0) {
            //恢复隐藏前位置
            if (destX < 0) {
              layoutParams.x = 0;
	           try {
		          if (ballLayout != null && isActivityAlive()) {
                  windowManager.updateViewLayout(ballLayout, layoutParams);
                }
	             } catch (Exception e) {
	             }
            }
            ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_inner_off_left"));
            isHidden = true;

          } else {
            ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_inner_off_right"));
            isHidden = true;
          }

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
      });
      slideAnimator.start();

    }
  }

  /**
   * Guards every window update on the stored activity: it must be non-null and not finishing.
   */
  public boolean isActivityAlive() {
    return activity != null && !activity.isFinishing();
  }

  /**
   * The badge is shown when at least one of hasGift or hasMessage is set, and hidden when both are
   * false.
   */
  public void updateRedPoint() {
    if (redPointView == null)
      return;
    if (!hasGift && !hasMessage) {
      redPointView.hide();
    } else {
      redPointView.show();
    }
  }

  /**
   * The setters only store values; the badge changes on the next updateRedPoint or refreshRedPoint
   * call.
   */
  public void setHasGift(boolean hasGift) {
    this.hasGift = hasGift;
  }

  public void setHasMessage(boolean hasMessage) {
    this.hasMessage = hasMessage;
  }

  public int getMessageCount() {
    return messageCount;
  }

  public void setMessageCount(int messageCount) {
    this.messageCount = messageCount;
  }

  public int getGiftCount() {
    return giftCount;
  }

  public void setGiftCount(int giftCount) {
    this.giftCount = giftCount;
  }

  /**
   * A count above 0 sets its flag, and 0 or a negative count clears it. For example, messageCount
   * 0 and giftCount 3 give hasGift true, so the badge is shown.
   */
  public void refreshRedPoint() {
    if (getMessageCount() <= 0) {
      setHasMessage(false);
    } else if (getMessageCount() > 0) {
      setHasMessage(true);
    }

    if (getGiftCount() <= 0) {
      setHasGift(false);
    } else if (getGiftCount() > 0) {
      setHasGift(true);
    }
    LogUtil.e("FloatBallMgr","新礼包的数量："+getGiftCount());
    LogUtil.e("FloatBallMgr", "新消息的数量：" + getMessageCount());
    updateRedPoint();
  }
}
