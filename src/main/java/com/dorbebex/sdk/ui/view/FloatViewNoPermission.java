/*
 * Draws the same draggable, edge-snapping, half-hiding icon inside an activity's own content view,
 * so no overlay permission is needed. show wraps the ImageView in a full-size FrameLayout added to
 * android.R.id.content and posts the collapse. Positions are applied by scrolling that container
 * rather than by moving a window. updatePosition keeps the icon on screen while it is fully shown,
 * and showHalfRunnable moves it half past the side edge without that clamp. The touch and click
 * listeners share currentX, currentY and stateShow with these methods, and recycle removes the
 * container so the next show rebuilds it.
 */
package com.dorbebex.sdk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorbebex.sdk.R;
import com.dorbebex.sdk.utils.HsUtils;

/**
 * 微信浮动悬浮球
 */
public class FloatViewNoPermission {

    /**
     * Receives clicks only while the icon is fully shown; may be null.
     */
    private View.OnClickListener mListener;

    /**
     * 要添加的浮动view
     */
    private ImageView floatView;

    /**
     * 记录半屏的时候状态
     */
    public final int SHOW_HALF = 1;
    public final int SHOW_ALL = 2;
    private int stateShow;

    private boolean post = true;

    /**
     * Left at 0 when the window is fullscreen or the dimen is missing; subtracted from the raw
     * touch y and from screenHeight.
     */
    private float statusHeight;

    private float screenWidth;
    /**
     * Display height less the status bar height; it bounds y when updatePosition clamps.
     */
    private float screenHeight;

    private FrameLayout rootView;
    /**
     * A MATCH_PARENT frame holding only the icon; scrolling it by negative offsets is how the icon
     * is placed.
     */
    private FrameLayout container;

    /**
     * 图片资源
     */
    private Bitmap allBitmap;
    private Bitmap halfOfLeftBitmap;
    private Bitmap halfOfRightBitmap;

    public void setClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * 显示图标,设置半屏定时,并初始化控件和窗口管理器的相关数据
     *
     * @param activity
     */
    public void show(Activity activity) {
        // Built on the first show for an activity, and again when shown for another activity.
        if (floatView == null || rootView != activity.getWindow().getDecorView().findViewById(android.R.id.content)) {
            // A new handler is made on each rebuild; recycle removes callbacks from the current
            // one only.
            handler = new Handler(activity.getMainLooper());

            rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            floatView = new ImageView(activity);

            FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container = new FrameLayout(activity);
            container.setLayoutParams(vlp);
            container.addView(floatView);

            // The icon wraps its content, so the width and height used when clamping come from its
            // bitmap rather than a fixed size.
            vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            floatView.setLayoutParams(vlp);
            //把所有的图片全部取出
            allBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    HsUtils.getIdParser(activity).id(R.drawable.honor_sdk_icon_wechat));
            int bitmapWidth = allBitmap.getWidth();
            int bitmapHeight = allBitmap.getHeight();
            halfOfLeftBitmap = Bitmap.createBitmap(allBitmap, 0, 0, bitmapWidth / 2, bitmapHeight);
            halfOfRightBitmap = Bitmap.createBitmap(allBitmap, bitmapWidth / 2, 0, bitmapWidth / 2, bitmapHeight);
            floatView.setScaleType(ImageView.ScaleType.FIT_XY);
            floatView.setImageBitmap(allBitmap);
            floatView.setOnClickListener(clickListener);
            floatView.setOnTouchListener(touchListener);

            // 获取状态栏高度
            if (isStatusBarShown(activity)) {
                int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarId > 0) {
                    statusHeight = activity.getResources().getDimensionPixelSize(statusBarId);
                }
            }

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();//获取屏幕信息
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels - statusHeight;
            rootView.addView(container);
        }

        // A repeated show on the same activity only makes the icon visible again and restarts the
        // full state and the collapse countdown.
        floatView.setVisibility(View.VISIBLE);

        stateShow = SHOW_ALL;
        handler.postDelayed(showHalfRunnable, DELAY);
    }

    public static boolean isStatusBarShown(Activity context) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN from a copy of the flags leaves them unchanged only when the
        // bit was not set, so true means the window is not fullscreen.
        int paramsFlag = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return paramsFlag == params.flags;
    }

    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }

    }

    /**
     * Takes the views out of the activity and drops the pending collapse; a later show builds
     * them anew.
     */
    public void recycle() {
        if (floatView != null) {
            handler.removeCallbacks(showHalfRunnable);
            rootView.removeView(container);
            floatView = null;
            rootView = null;
            container = null;
        }
    }

    /**
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //开始点击,判断现在是全屏还是半屏状态,如果是半屏就设置成全屏,然后开启半屏定时,松开就会隐藏一部分了.
            if (stateShow == SHOW_HALF) {
                // On a collapsed icon x is -width/2 or screenWidth - width/2, so this picks the
                // fully visible position on the same side: with screenWidth 1080 and width 100,
                // 1030 becomes 980. stateShow is still SHOW_HALF during this call, so no clamping
                // applies.
                if (currentX < screenWidth / 2f) {
                    currentX = 0;
                } else {
                    currentX = screenWidth - floatView.getWidth();
                }
                updatePosition(currentX, currentY);
            } else if (stateShow == SHOW_ALL) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
            // Both branches end in the full state; unlike a touch release, this does not post the
            // collapse again.
            FloatViewNoPermission.this.stateShow = SHOW_ALL;
        }
    };

    /**
     * 抬起之后判断隐藏在那边
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Cleared during the release animation, so touches in that time are passed on without
        // being handled.
        boolean touch = true;
        // Set once the finger moves past the touch slop: the release then ends a drag, no click.
        boolean dragged;
        float downX;
        float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                dragged = false;
            }
            if (!touch) {
                return false;
            }
            // 获取相对屏幕的坐标,即以屏幕左上角为原点的坐标
            float x = event.getRawX();
            // Raw y less the status bar height, the same amount taken off screenHeight, so y is in
            // the frame that updatePosition clamps against.
            float y = event.getRawY() - statusHeight;
            if (post) {
                post = false;
                handler.removeCallbacks(showHalfRunnable);
            }
            // Any handled event cancels the pending collapse, whether or not post was set.
            handler.removeCallbacks(showHalfRunnable);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //获取相对View的坐标,即以此View左上角为原点的坐标
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动过程中判断是否处于半屏状态
                    if (stateShow == SHOW_HALF) {
                        return false;
                    } else if (stateShow == SHOW_ALL) {
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        dragged = dragged || Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop;
                        // The finger's screen point minus its offset inside the icon;
                        // updatePosition may clamp it and write the clamped value back.
                        FloatViewNoPermission.this.currentX = x - startX;
                        FloatViewNoPermission.this.currentY = y - startY;
                        updatePosition(FloatViewNoPermission.this.currentX, FloatViewNoPermission.this.currentY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float srcX = currentX;
                    // Snaps to the nearer side edge after taps as well as drags, then animates
                    // there with y fixed.
                    if (currentX < screenWidth / 2f) {
                        currentX = 0;
                    } else {
                        currentX = screenWidth - floatView.getWidth();
                    }

                    touch = false;
                    ValueAnimator animator = createAnimator(srcX, currentX, currentY);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            handler.postDelayed(showHalfRunnable, DELAY);
                            post = true;
                            touch = true;
                            super.onAnimationEnd(animation);
                        }
                    });
                    animator.start();
                    break;
            }
            // 返回false，继续后续操作，返回true，触摸事件就此结束。A drag ends the event here.
            return dragged;
        }
    };

    /**
     * 跟新悬浮球的坐标
     *
     * @param x
     * @param y
     */
    private void updatePosition(float x, float y) {
        // Clamping runs only in SHOW_ALL and keeps the icon within 0..screenWidth - width and
        // 0..screenHeight - height. For example, x 1200 with screenWidth 1080 and width 100
        // becomes 980, and currentX follows. The half state skips this so the icon can sit partly
        // off screen.
        if (stateShow == SHOW_ALL) {
            if (x < 0) {
                x = 0;
                currentX = 0;
            } else if (x > screenWidth - floatView.getWidth()) {
                x = screenWidth - floatView.getWidth();
                currentX = x;
            }

            if (y < 0) {
                y = 0;
                currentY = 0;
            } else if (y > screenHeight - floatView.getHeight()) {
                y = screenHeight - floatView.getHeight();
                currentY = y;
            }
        }
        // Scrolling the container to (-x, -y) shifts its content right by x and down by y, so the
        // icon's top-left lands at (x, y); for example, (200, 300) gives scrollTo(-200, -300).
        container.scrollTo((int) -x, (int) -y);
    }

    private Handler handler;
    /**
     * Milliseconds until the collapse, and pixels per millisecond for the snap animation.
     */
    private int DELAY = 3000;
    private int SPEED = 2;

    private float currentX;
    private float currentY;

    private float startX;
    private float startY;

    /**
     * 延迟一定时间,进入半屏状态
     */
    private Runnable showHalfRunnable = new Runnable() {
        @Override
        public void run() {
            FloatViewNoPermission.this.stateShow = SHOW_HALF;

            if (currentX < screenWidth / 2f) {
                // Half the icon goes past the nearer side: with width 100 and screenWidth 1080, x
                // becomes -50 or 1030; width / 2 is integer division.
                currentX = -floatView.getWidth() / 2;
            } else {
                currentX = screenWidth - floatView.getWidth() / 2;
            }
            updatePosition(currentX, currentY);
        }
    };

    /**
     * 创立动画对象
     *
     * @param srcX
     * @param destX
     * @return
     */
    private ValueAnimator createAnimator(float srcX, float destX, float y) {
        float x = destX - srcX;
        x = Math.abs(x);
        // Duration equals distance over SPEED, so 500 pixels take 250 ms.
        long time = (long) (x / SPEED);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(srcX, destX);
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Each frame's value goes through updatePosition, which in the full state also clamps it.
        valueAnimator.setEvaluator(new FloatEvaluator() {
            @Override
            public Float evaluate(float fraction, Number startValue, Number endValue) {
                float updateX = super.evaluate(fraction, startValue, endValue);
                updatePosition(updateX, y);
                return updateX;
            }
        });
        return valueAnimator;
    }
}
