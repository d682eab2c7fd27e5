/*
 * Shows a draggable floating logo in a PopupWindow over an Activity, snaps it to the left or right
 * screen edge when released, and saves its side and height in preferences for the next start. init
 * builds the views, reads the position from preferences or config, creates a main-looper Handler,
 * and sets up the red point and the voucher tip text. Touches feed screen coordinates into
 * updateViewPosition, which pushes mParams to the window through FloatViewManager.updateWindow.
 * Delayed Handler messages then half-hide the logo after it has been still, open the FloatDialog
 * menu on a tap, and show or hide the voucher tip. startFloatView must be called before anything
 * is visible, and hideView clears pending messages and dismisses the window.
 */
package com.lanrato.h5gamessdk.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.ScreenUtils;
import com.gamesdk.baselibs.utils.VersionUtils;

import java.util.Properties;

public class FloatView2 extends PopupWindow implements IFloat {
	/**
	 * Current touch Y in screen coordinates with the status bar height subtracted; yInView is
	 * taken from it to get the window's top edge.
	 */
	public float yInScreen;
	/**
	 * Window position whose x and y are the top-left corner; changes reach the screen only through
	 * FloatViewManager.updateWindow, or through showAtLocation when the window is first shown.
	 */
	private WindowManager.LayoutParams mParams;
	private Context context;
	/**
	 * Holds the constructor context cast to Activity; startFloatView replaces context but not this
	 * field, so hideView checks this activity.
	 */
	private Activity _activity;
	/**
	 * First child of the decor view, used as the anchor for showAtLocation, the menu dialog and
	 * the tips view.
	 */
	private ViewGroup mParentView;// 父视图

	private View mFloatLayout;// 总菜单
	private ImageView smallFloatImg;
	private View smallFloatLayout;
	private ImageView mLeftRedPoint;// 左边小红点
	private ImageView mRightRedPoint;// 右边小红点

	private float xInScreen;// 实时屏幕坐标X
	private float xDownInScreen;// 按下时的屏幕坐标X
	private float yDownInScreen;// 按下时的屏幕坐标Y
	public float yInView;
	private float xInView;// 实时View坐标X
	/**
	 * Refreshed by every updateViewPosition call and by initShowFloatView.
	 */
	private long mFloatViewLastMoveTime = System.currentTimeMillis();
	private boolean isLeftShow = true;// 记录浮标是靠左还是靠右

	/**
	 * Gates the half-hide animation: dragging and opening the menu clear it, and landing sets it
	 * again.
	 */
	private boolean isFloatViewStatic = true;// 浮标是否静止不动
	private boolean isTipsShowed = false;// 提示信息是否在展示
	/**
	 * Set only when the show animation of a red point finishes, and cleared when the hide
	 * animation finishes.
	 */
	private boolean isFloatRedPointShow = false;// 浮标红点是否显示

	private TextTipsView textTipsView;
	private SpannableString mTipsSpan;
	private FloatDialog floatDialog;

	/**
	 * Static, so each new instance's init replaces it, and every instance then posts to the
	 * Handler created last.
	 */
	private static Handler mHander;
	private static final int MSG_STATIC_ALPHA_HIDE = 1000;// 静止情况下，半隐藏
	private static final int MSG_STATIC_FLOAT_CLICK = 1001;// 静止情况下，点击弹出菜单
	private static final int MSG_STATIC_FLOAT_SHOW_TIPS = 1002;// 静止情况下，tips显示
	private static final int MSG_STATIC_FLOAT_HIDE_TIPS = 1003;// 静止情况下，tips隐藏

	/**
	 * Static and shared by all instances; setTextTipVouchersCount writes it, and the dialog and
	 * tips view read it.
	 */
	public static int vouchersCount = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FloatView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FloatView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatView2(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		_activity = ((Activity) context);

		// Order matters: the later steps use views from initView, and initParams sets isLeftShow
		// before the red point and tip background are chosen from it.
		initView(context);
		initParams();
		initFloatHander();
		initShowFloatView();
		initFloatRedPoint();
		initTextTips(vouchersCount);
	}

	public void initView(Context context) {
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 重要！重置pop窗口背景，设置透明，要不后面对话框弹出黑边清理不干净
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 浮标布局文件初始化
		mFloatLayout = inflater.inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_float_menu2"), null);

		// 重要！ 获取 FloatMenu 窗口的父View 用来获取 token
		final Window window = ((Activity) context).getWindow();
		// The decor view's first child supplies the window token for the popup and its dialogs.
		mParentView = (ViewGroup) ((ViewGroup) window.getDecorView()).getChildAt(0);

		Logger.i("init float view");

		// 初始化浮标相关的布局
		smallFloatLayout = findView("sdk_float_layout_small");

		smallFloatImg = (ImageView) findView("sdk_float_img_small_logo");
		smallFloatImg.setVisibility(View.VISIBLE);
		// This touch listener drives both dragging and the tap that opens the menu.
		smallFloatImg.setOnTouchListener(new TouchListener());

		// 获取浮标红点实例
		mLeftRedPoint = (ImageView) findView("sdk_float_img_redpoint_left");
		mRightRedPoint = (ImageView) findView("sdk_float_img_redpoint_right");

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setContentView(mFloatLayout);

		// Starts with the full logo, not the half-hidden image.
		updateFloatLogo(false);
	}

	/**
	 * 初始化浮标红点
	 */
	private void initFloatRedPoint() {
		Logger.i("initFloatRedPoint()");

		// Both points are cleared first; checkFloatRedPoint runs after the share check and acts on
		// the same logo point, so its result is the one that stays.
		mLeftRedPoint.setVisibility(View.GONE);
		mRightRedPoint.setVisibility(View.GONE);

		// 分享入口开启且未点击过分享时显示分享红点
		if (InitConfigManager.getInstance().getFloatConfig().isFloatShowShare()
				&& !ApplicationPrefUtils.getBoolean(context, "key_float_share_isClick", false)) {
			// At init floatDialog is still null, so the share index marks only the logo, not a
			// menu item.
			updateFloatRedPointState(true, FloatMenuItem.FLOAT_MENU_INDEX_SHARE);
		}
		//红点状态检查
		checkFloatRedPoint();
	}


	/**
	 * 检查红玩家中心，福利，礼包，活动， 论坛的红点
	 */
	public void checkFloatRedPoint() {

		// Activity, BBS and welfare red dots count only when their entry is enabled, while the
		// user, gift and news flags count on their own; -1 updates the logo point only.
		FloatConfig floatConfig = InitConfigManager.getInstance().getFloatConfig();
		//判断有无显示玩家中心，活动，礼包，福利，论坛的红点
		if (floatConfig.isFloatShowUserRedDot()||floatConfig.isFloatShowGiftRedDot()|| floatConfig.isFloatShowNewsRedDot()
				|| (floatConfig.isFloatShowActivity() && floatConfig.isFloatShowActivityRedDot())
				|| (floatConfig.isFloatShowBBS() && floatConfig.isFloatShowBBSRedDot())
				|| (floatConfig.isFloatShowWelfares() && floatConfig.isFloatShowWelfaresRedDot())) {
			updateFloatRedPointState(true, -1);
		}else {
			updateFloatRedPointState(false, -1);
		}
	}

	private void initParams() {
		if (null == mParams) {
			// Created once; the MATCH_PARENT size is replaced by WRAP_CONTENT at the end of this
			// method.
			mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		int floatSideDefault = InitConfigManager.getInstance().getFloatConfig().getFloatSide();
		// A saved side overrides the config default.
		int floatSide = ApplicationPrefUtils.getInt(context, "KEY_FLOAT_SIDE", floatSideDefault);
		setFloatShowSide(floatSide == FloatConfig.FLOAT_SIDE_LEFT);

		if (!isFloatLeftShow()) {
			// Right side: x is the screen width minus the 50dp logo size, e.g. 1080 - 150 = 930 at
			// density 3.
			mParams.x = FloatViewManager.screenWidth - getFloatSize();
		} else {
			mParams.x = 0;
		}

		Logger.i("initParams，isFloatLeftShow():" + isFloatLeftShow() + ",mParams.x:" + mParams.x);

		Properties properties = SDKUtil.readPropertites(context, IGameSDK.CONFIG_GAME_NAME);
		String verticalPersent = properties.getProperty("SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT", "17");
		// The default Y is a percentage of screen height, e.g. 1920 * 17 / 100 = 326 after integer
		// division; a non-numeric property makes parseInt throw.
		int floatYDefault = ScreenUtils.getScreenHeight(context) * Integer.parseInt(verticalPersent) / 100;
		mParams.y = ApplicationPrefUtils.getInt(context, "KEY_FLOAT_Y", floatYDefault);
		mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void initFloatHander() {
		// Bound to the main looper so the animations and window updates in handleMessage run on
		// the UI thread.
		mHander = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_STATIC_ALPHA_HIDE:
					Logger.i("MSG_STATIC_ALPHA_HIDE");
					// Skipped if a drag or menu opening has cleared the static flag since the
					// message was posted.
					if (smallFloatLayout != null && isFloatViewStatic) {
						if (smallFloatLayout.getVisibility() != View.VISIBLE) {
							switchFloatShow(true);
						}

						// Half the logo width; left moves the layout a full width off-screen to
						// the left, right moves it a full width to the right.
						final int offset_x = smallFloatImg.getMeasuredWidth() / 2;
						if (isLeftShow) {
							smallFloatLayout.animate().alpha(0.6f).translationX(-offset_x * 2).scaleX(0.1f)
									.scaleY(0.1f).setInterpolator(new AccelerateInterpolator())
									.setListener(new AnimatorListenerAdapter() {
										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											// Clearing the flag makes later hide messages no-ops;
											// updateFloatLogo(true) then swaps to the hide image,
											// moves it half a width out and restores scale 1.
											isFloatViewStatic = false;
											updateFloatLogo(true);
										}
									});
						} else {
							smallFloatLayout.setTranslationX(0);
							smallFloatLayout.animate().alpha(0.6f).scaleX(0.2f).scaleY(0.2f)
									.translationX(offset_x * 2).setInterpolator(new AccelerateInterpolator())
									.setListener(new AnimatorListenerAdapter() {
										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											isFloatViewStatic = false;
											updateFloatLogo(true);
										}
									});
						}
					}
					break;
				case MSG_STATIC_FLOAT_CLICK:
					Logger.i("MSG_STATIC_FLOAT_CLICK");
					// Snaps the logo to its edge and saves it, which posts a 3.5s half-hide; the
					// next line removes that so the logo stays whole while the menu is open.
					updateViewPosition(true);
					mHander.removeMessages(MSG_STATIC_ALPHA_HIDE);

					// The dialog is created lazily once and then reused.
					if (floatDialog == null) {
						floatDialog = new FloatDialog(context, FloatView2.this);
					}
					floatDialog.setVouchersCount(vouchersCount);

					// Only when it is not already open: restores the full logo and clears the
					// static flag so pending hides do nothing.
					if (!floatDialog.isShowing()) {
						updateFloatLogo(false);
						isFloatViewStatic = false;
						floatDialog.updateTransitionState(isFloatLeftShow());
						floatDialog.show(mParentView);
					}
					break;
				case MSG_STATIC_FLOAT_SHOW_TIPS:
					Logger.i("MSG_STATIC_FLOAT_SHOW_TIPS");
					// Created before the count check so the view exists for later calls.
					if (textTipsView == null) {
						textTipsView = new TextTipsView(context, vouchersCount, FloatView2.this);
					}

					if (vouchersCount <= 0) {
						Logger.w(" show float text tips ignore! vouchers count is 0 !");
						break;
					}

					if (!FloatView2.this.isShowing()) {
						Logger.w(" show float text tips ignore! float is not showing!");
						break;
					}

					// Puts the logo back on its edge and clears any hide state before the tip
					// appears next to it.
					mParams.x = !isFloatLeftShow() ? FloatViewManager.screenWidth - getFloatSize() : 0;
					isFloatViewStatic = true;
					resetFloatViewState();
					FloatViewManager.getInstance().updateWindow(mParams);
					isTipsShowed = true;
					mHander.removeMessages(MSG_STATIC_ALPHA_HIDE);
					textTipsView.show(mParentView);
					Logger.i(" show float text tips OK! ");
					// 2.5秒后隐藏提示
					mHander.sendEmptyMessageDelayed(MSG_STATIC_FLOAT_HIDE_TIPS, 2500);
					break;
				case MSG_STATIC_FLOAT_HIDE_TIPS:
					Logger.i("MSG_STATIC_FLOAT_HIDE_TIPS");
					if (textTipsView.isShowing()) {
						if (textTipsView != null) {
							textTipsView.dismiss();
						}

						// Half-hides 500ms after the tip closes, but only if no drag happened
						// meanwhile.
						if (isFloatViewStatic)
							alphaHideSmallFloat();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * With isHide true, switches to the hide image and slides half a width toward the docked edge;
	 * with false, picks the logo by AccountManager.isShowLogo and resets the scale at once.
	 */
	private void updateFloatLogo(boolean isHide) {
		if (smallFloatImg == null || smallFloatLayout == null) {
			return;
		}

		final int offset_x = smallFloatImg.getMeasuredWidth() / 2;
		if (isHide) {
			smallFloatImg.setImageResource(ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_logo_hide"));
			// setListener(null) stops an earlier animation's end callback from running again for
			// this slide.
			smallFloatLayout.animate().setListener(null).translationX(isLeftShow ? -offset_x
					: offset_x)
					.scaleX(1f).scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator());
		} else {
			String logoName = AccountManager.getInstance().isShowLogo() ? "sq_h5_sdk_floatview_logo" : "sq_h5_sdk_floatview_logo2";
			smallFloatImg.setImageResource(ResourceMan.getDrawableId(context, logoName));
			smallFloatLayout.setScaleX(1f);
			smallFloatLayout.setScaleY(1f);
		}
	}

	/**
	 * 更新 float dialog 里面的账号显示
	 * 
	 * @param account
	 */
	public void updateFloatDialogAccountLabel(String account) {
		if (floatDialog != null) {
			floatDialog.updateAccountLabel(account);
		}
	}

	/**
	 * 更新红点显示
	 * 
	 * @param isShow
	 */
	public void updateFloatRedPointState(boolean isShow, int redPointIndex) {
		// The point on the side away from the docked edge is used: left-docked uses the right
		// point.
		ImageView redPointView = isLeftShow ? mRightRedPoint : mLeftRedPoint;
		if (isShow) {
			redPointView.setVisibility(View.VISIBLE);
			redPointView.setAlpha(0);
			// Fades in after 600ms and scales back to 1, which undoes an earlier shrink by the
			// hide branch.
			redPointView.animate().alpha(1).setStartDelay(600).scaleX(1f).scaleY(1f)
					.setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							isFloatRedPointShow = true;
						}
					});
		} else {
			redPointView.setAlpha(1);
			// Shrinks to 0 and becomes GONE only when the animation ends.
			redPointView.animate().alpha(0).scaleX(0).scaleY(0).setStartDelay(0)
					.setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							redPointView.setVisibility(View.GONE);
							isFloatRedPointShow = false;
						}
					});
		}

		// 同时更新弹出菜单的item内 右上角小红点
		if (redPointIndex >= 0) {
			updateFloatDialogMenuListItemRedPoint(redPointIndex, isShow);
		}
	}

	private void updateFloatDialogMenuListItemRedPoint(int redPointIndex, boolean isRedPointShow) {

		// Does nothing before the dialog exists or when the index is past the end of the menu
		// list.
		if (redPointIndex != -1 && floatDialog != null) {
			if (floatDialog.getMenuList() != null && floatDialog.getMenuList().size() > 0
					&& (redPointIndex < floatDialog.getMenuList().size())) {
				floatDialog.getMenuList().get(redPointIndex).setShowRedPoint(isRedPointShow);
				floatDialog.updateList();
			}
		}

	}

	public int[] getFloatPosition() {
		// A new array of the current window x and y.
		return new int[] { mParams.x, mParams.y };
	}

	/**
	 * 浮标是否靠左 true，靠左边；false，靠右边
	 */
	public boolean isFloatLeftShow() {
		return isLeftShow;
	}

	/**
	 * 获取浮标尺寸
	 * 
	 * @return
	 */
	public int getFloatSize() {
		// 50dp in pixels, used as the logo width when docking right.
		return ScreenUtils.dip2px(context, 50);
	}

	/**
	 * 初始化浮标静止状态
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void initShowFloatView() {
		if (smallFloatImg != null) {
			updateLastFloatViewMoveTime();
			// Marks the logo as static; nothing is posted until handleFloatStaticStatus runs.
			isFloatViewStatic = true;
		}
	}

	/**
	 * 初始化 提示信息
	 * 
	 * @param vouchersCount
	 */
	private void initTextTips(final int vouchersCount) {
		mTipsSpan = new SpannableString("您还有" + vouchersCount + "张优惠券没有使用");
		// Colours the count plus the next character; for count 12 the span runs from 3 to 6 and
		// covers "12张".
		mTipsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDAF2D")), 3,
				3 + String.valueOf(vouchersCount).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView textTips = new TextView(context);
		textTips.setText(mTipsSpan);
		if (isLeftShow) {
			textTips.setBackgroundResource(
					ResourceMan.getDrawableId(context, "sdk_floatview_dialog_tips_bg_left"));
		} else {
			textTips.setBackgroundResource(
					ResourceMan.getDrawableId(context, "sdk_floatview_dialog_tips_bg_right"));
		}

	}

	/**
	 * 显示提示信息
	 */
	private synchronized void showTextTips() {
		if (mHander != null) {
			// Posts the tip after 500ms; the handler skips it if the count is 0 or the window is
			// not showing.
			mHander.sendEmptyMessageDelayed(MSG_STATIC_FLOAT_SHOW_TIPS, 500);
		}
	}

	/**
	 * 隐藏掉浮标小图
	 */
	private void alphaHideSmallFloat() {
		Logger.i("alphaHideSmallFloat todo ...");
		mHander.sendEmptyMessageDelayed(MSG_STATIC_ALPHA_HIDE, 500);
	}

	/**
	 * 更新最后移动时间
	 * 
	 */
	private void updateLastFloatViewMoveTime() {
		mFloatViewLastMoveTime = System.currentTimeMillis();
	}

	private void handleMenuFloatShow(boolean isLeftShow) {
		setFloatShowSide(isLeftShow);
	}

	public void setFloatShowSide(boolean isLeftShow) {
		this.isLeftShow = isLeftShow;
	}

	/**
	 * 切换浮标小图的显示
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void switchFloatShow(boolean isSmallFloatShow) {
		Logger.d("switchFloatShow,isSmallFloatShow:" + isSmallFloatShow);
		// GONE removes the layout from layout passes, not just from view.
		smallFloatLayout.setVisibility(isSmallFloatShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取小布局
	 */
	private View findView(String name) {
		// Returns null if the id lookup throws or the id is not in the inflated layout.
		View view = null;
		try {
			final int id = ResourceMan.getResourceId(context, name);
			view = mFloatLayout.findViewById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void writeFloatLog(String content) {
		Logger.d("[floatview] " + content);
	}

	/**
	 * 更新浮标位置
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void updateViewPosition(boolean isUp) {
		int offet = ScreenUtils.screenWidthDiffSize(context);
		if (offet > 0) {// 刘海屏的X坐标偏移
			// On a notched screen, the status bar height replaces the width difference as the X
			// offset.
			offet = ScreenUtils.getStatusHeight(context);
		}
		// 更新浮动窗口位置参数 ,mLayoutParams.x与mLayoutParams.y表示的是左上角的坐标
		mParams.x = (int) (xInScreen - offet - xInView);
		mParams.y = (int) (yInScreen - yInView);
		isFloatViewStatic = false;
		// 移除待执行的半隐藏消息
		mHander.removeMessages(MSG_STATIC_ALPHA_HIDE);

		if (isUp) {
			// 抬手时，归位，左靠边或右靠边（固定y坐标）
			if (xInScreen < FloatViewManager.screenWidth / 2) {
				// 左边
				mParams.x = 0;
				isLeftShow = true;
			} else if (xInScreen > FloatViewManager.screenWidth / 2) {
				// 右边
				mParams.x = FloatViewManager.screenWidth - getFloatSize();
				isLeftShow = false;
				if (VersionUtils.isUpOrEqualVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
					smallFloatLayout.setTranslationX(0);
				}

			}

			// Only the top is clamped; y is kept at 0 or more.
			if (mParams.y < 0) {
				mParams.y = 0;
			}

			writeFloatLog("updateViewPosition() x:" + mParams.x + ",y:" + mParams.y + ",isUp:" + isUp);
			// 记住浮标位置，日后恢复原位
			try {
				// initParams reads these keys back on the next start.
				ApplicationPrefUtils.setInt(context, "KEY_FLOAT_Y", mParams.y);
				int floatSide = isFloatLeftShow() ? FloatConfig.FLOAT_SIDE_LEFT : FloatConfig.FLOAT_SIDE_RIGHT;
				ApplicationPrefUtils.setInt(context, "KEY_FLOAT_SIDE", floatSide);
			} catch (Exception e) {
				e.printStackTrace();
			}

			handleFloatStaticStatus();
		}

		// Runs on every call, cancelling any hide animation so the full logo follows the finger.
		resetFloatViewState();
		updateLastFloatViewMoveTime();

		// 刷新到窗口
		FloatViewManager.getInstance().updateWindow(mParams);
	}

	/**
	 * 重置浮表相关状态
	 */
	private void resetFloatViewState() {
		if (VersionUtils.isUpOrEqualVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			// The listener is removed before cancel because cancel fires onAnimationEnd, which
			// would otherwise clear the static flag and switch to the hide image.
			smallFloatLayout.animate().setListener(null).cancel();
			smallFloatLayout.setScaleX(1);
			smallFloatLayout.setScaleY(1);
			smallFloatLayout.setAlpha(1);
			smallFloatLayout.setRotation(0);
			smallFloatLayout.setTranslationX(0);

			updateFloatLogo(false);
		}
	}

	/**
	 * 浮标落地或点击后处理及信息初始化
	 */
	private void handleFloatStaticStatus() {
		// Moves a visible red point to the side facing the screen, then schedules the half-hide
		// 3.5 seconds later.
		isFloatViewStatic = true;
		if (isFloatRedPointShow) {
			mLeftRedPoint.setVisibility(isLeftShow ? View.GONE : View.VISIBLE);
			mRightRedPoint.setVisibility(isLeftShow ? View.VISIBLE : View.GONE);
		}

		mHander.sendEmptyMessageDelayed(MSG_STATIC_ALPHA_HIDE, 3500);
	}

	/**
	 * 获得状态栏高度
	 *
	 * @return
	 */
	private int getStatusBarHeight() {

		Rect rectangle = new Rect();
		// The SDKAppManager context must be an Activity; the top of the visible frame gives the
		// status bar height.
		Window window = ((Activity) SDKAppManager.getInstance().getContext()).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		return rectangle.top;
	}

	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 获取相对View的坐标，即以此View左上角为原点
				xInView = event.getX();
				yInView = event.getY();
				xDownInScreen = event.getRawX();
				yDownInScreen = event.getRawY() - getStatusBarHeight();
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - getStatusBarHeight();

				debugFloatPosition("ACTION_DOWN");

				break;
			case MotionEvent.ACTION_MOVE:
				// 实时更新浮标位置
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - getStatusBarHeight();
				// While moving, the window follows the finger without snapping or saving.
				updateViewPosition(false);
				debugFloatPosition("ACTION_MOVE");
				break;
			case MotionEvent.ACTION_UP:
				// xInScreen, yInScreen实时位置坐标
				// xDownInScreen, yDownInScreen按下时位置坐标
				if (Math.abs(Math.abs(xDownInScreen) - Math.abs(xInScreen)) < 10
						&& Math.abs(Math.abs(yDownInScreen) - Math.abs(yInScreen)) < 10) {
					// 非拖动
					Logger.i("float click! ");

					// Unlike updateViewPosition, exactly half the width counts as left here.
					if (xInScreen > FloatViewManager.screenWidth / 2) {
						// 右边
						mParams.x = FloatViewManager.screenWidth - getFloatSize();
						handleMenuFloatShow(false);
					} else {
						// 左边
						mParams.x = 0;
						handleMenuFloatShow(true);
					}

					FloatViewManager.getInstance().updateWindow(mParams);
					mHander.sendEmptyMessage(MSG_STATIC_FLOAT_CLICK);
				} else {// 拖动归位
					updateViewPosition(true);
				}
				debugFloatPosition("ACTION_UP");
				break;
			}
			// Always consumes the event so the gesture keeps arriving here.
			return true;
		}
	}

	/**
	 *
	 * Tips改变
	 *
	 * @param vouchersCount
	 */
	@Override
	public void setTextTipVouchersCount(int vouchersCount) {
		// Stored in the static field so a dialog or tips view created later gets the same count.
		FloatView2.vouchersCount = vouchersCount;
		if (textTipsView == null) {
			textTipsView = new TextTipsView(context, vouchersCount, this);
		}
		textTipsView.setVouchersCount(vouchersCount);
		// Only a positive count schedules the tip.
		if (vouchersCount > 0) {
			showTextTips();
		} else {
			Logger.w(" show float text tips ignore! vouchers count is 0 !");
		}

	}

	@Override
	public void notifyUpdate() {
		if (floatDialog != null) {
			floatDialog.notifyUpdate();

		}
	}

	private void debugFloatPosition(String eventType) {
	}

	@Override
	public void stopWatchDog() {
	}

	@Override
	public void startFloatView(Activity activity) {
		// Only context changes; mParentView and _activity still come from the constructor's
		// activity.
		context = activity;
		if (mParentView != null && !this.isShowing()) {
			writeFloatLog("startFloatView() x:" + mParams.x + ",y:" + mParams.y);
			this.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mParams.x, mParams.y);
		}
		// Runs even when the window was already showing, so each call schedules another half-hide.
		handleFloatStaticStatus();

	}

	@Override
	public void hideView() {
		if (mHander != null) {
			// Removes every pending message on the shared Handler, including those of other
			// instances.
			mHander.removeCallbacksAndMessages(null);
		}
		// Dismisses only while the popup is showing and its activity is still running.
		if (_activity != null && this.isShowing() && SDKUtil.isActivityRunning(_activity)) {
			this.dismiss();
		}
	}
}
