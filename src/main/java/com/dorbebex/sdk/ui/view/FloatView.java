/*
 * Keeps one process-wide floating icon in a system overlay window. The icon can be dragged, snaps
 * to the nearest side edge when released and, after a pause, switches to showing only half of its
 * image. show builds the ImageView, bitmaps and window parameters once, then adds or re-shows the
 * window and posts showHalfRunnable on the main-thread handler. The touch listener moves the
 * window while dragging, cancels the pending collapse, and on release animates to an edge through
 * createAnimator, whose evaluator calls updatePosition for each frame; the animation end posts the
 * collapse again. A click on a collapsed icon restores the full image, and a click on a full icon
 * goes to the listener set by setClickListener.
 */
package com.dorbebex.sdk.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dorbebex.sdk.R;
import com.dorbebex.sdk.utils.HsUtils;

/**
 * 微信浮动悬浮球
 */
public class FloatView {

    /**
     * Called only for clicks that reach the icon while it shows the full image; may be null.
     */
    private View.OnClickListener mListener;

    /**
     * 浮动按钮的相关参数
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowLayoutParams;

    /**
     * 要添加的浮动view
     */
    private ImageView floatView;
    /**
     * 记录半屏的时候状态
     */
    public final int SHOW_HALF = 1;
    public final int SHOW_ALL = 2;
    /**
     * SHOW_ALL while the full image is displayed and SHOW_HALF after showHalfRunnable runs; drag
     * moves and clicks branch on it.
     */
    private int stateShow;

    /**
     * True while a collapse has been posted; the first handled touch event clears it.
     */
    private boolean post = true;

    /**
     * Stays 0 when the system dimen is not found; subtracted from the raw touch y before that
     * value is used as the window y.
     */
    private float statusBarHeight;

    private float screenWidth;

    /**
     * 图片资源
     */
    private Bitmap allBitmap;
    private Bitmap halfOfLeftBitmap;
    private Bitmap halfOfRightBitmap;

    private static FloatView instance;

    /**
     * @return 获取实例
     */
    public static FloatView getInstance() {
        // Created lazily; after recycle clears it, the next call returns a new object with no
        // views built.
        if (instance == null) {
            instance = new FloatView();
        }
        return instance;
    }

    public void setClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * 显示图标,设置半屏定时,并初始化控件和窗口管理器的相关数据
     *
     * @param context
     */
    public void show(Context context) {
        if (floatView == null) {
            // Posting on the context's main looper makes showHalfRunnable run on the UI thread
            // that owns the view.
            handler = new Handler(context.getMainLooper());
            floatView = new ImageView(context);
            //把所有的图片全部取出
            allBitmap = BitmapFactory.decodeResource(context.getResources(),
                    HsUtils.getIdParser(context).id(R.drawable.honor_sdk_icon_wechat));
            int bitmapWidth = allBitmap.getWidth();
            int bitmapHeight = allBitmap.getHeight();
            // Halves use integer width / 2, so for a width of 101 each half is 50 pixels and the
            // last column is left out.
            halfOfLeftBitmap = Bitmap.createBitmap(allBitmap, 0, 0, bitmapWidth / 2, bitmapHeight);
            halfOfRightBitmap = Bitmap.createBitmap(allBitmap, bitmapWidth / 2, 0, bitmapWidth / 2, bitmapHeight);
            floatView.setScaleType(ImageView.ScaleType.FIT_XY);
            floatView.setImageBitmap(allBitmap);

            //初始化windowManager
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowLayoutParams = new WindowManager.LayoutParams();
            // A fixed 100 by 100 pixel window anchored at the top-left, so x and y are offsets
            // from that corner; it takes no focus and does not block touches outside itself.
            windowLayoutParams.width = 100;
            windowLayoutParams.height = 100;
            windowLayoutParams.x = 0;
            windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowLayoutParams.y = 0;
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // From Android 8.0, windows added by apps must use the application-overlay type; older
            // versions use the phone type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            windowLayoutParams.format = PixelFormat.RGBA_8888;

            floatView.setOnClickListener(clickListener);
            floatView.setOnTouchListener(touchListener);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();//获取屏幕信息

            int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(statusBarId);
            }

            screenWidth = dm.widthPixels;
        }

        // The permission check comes after the one-time setup, so without permission the views are
        // built but not added and the settings screen opens; the next show skips setup and checks
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            context.startActivity(intent);
            return;
        }

        // A window added earlier still has its parent, so a later show only undoes hide instead of
        // adding the view twice.
        if (floatView.getParent() == null) {
            windowManager.addView(floatView, windowLayoutParams);
        } else {
            floatView.setVisibility(View.VISIBLE);
        }

        stateShow = SHOW_ALL;
        // Each show returns to the full state and starts a fresh DELAY countdown to the half
        // state.
        handler.postDelayed(showHalfRunnable, DELAY);
        post = true;
    }

    public void hide() {
        if (floatView == null) {
            return;
        }
        floatView.setVisibility(View.GONE);
    }

    /**
     * Removes the window added by show and drops the singleton reference.
     */
    public void recycle() {
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
        instance = null;
    }

    /**
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //开始点击,判断现在是全屏还是半屏状态,如果是半屏就设置成全屏,然后开启半屏定时,松开就会隐藏一部分了.
            if (stateShow == SHOW_HALF) {
                stateShow = SHOW_ALL;
                floatView.setScaleType(ImageView.ScaleType.FIT_XY);
                floatView.setImageBitmap(allBitmap);

                updatePosition(currentX, currentY);
            } else if (stateShow == SHOW_ALL) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        }
    };

    /**
     * 抬起之后判断隐藏在那边
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // False while the release animation runs; events in that time are neither handled nor
        // consumed.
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
            float y = event.getRawY() - statusBarHeight;
            if (post) {
                post = false;
                handler.removeCallbacks(showHalfRunnable);
            }
            // Every handled event cancels the pending collapse, so the icon stays full while it is
            // touched.
            handler.removeCallbacks(showHalfRunnable);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //获取相对View的坐标,即以此View左上角为原点的坐标
                    // Finger offset inside the icon, kept so dragging does not jump the icon's
                    // corner to the finger.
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
                        // The window position is the finger's screen point minus its offset inside
                        // the icon: a finger at (500, 800) with offset (40, 30) and a status bar
                        // of 60 puts the window at (460, 710).
                        FloatView.this.currentX = x - startX;
                        FloatView.this.currentY = y - startY;
                        updatePosition(FloatView.this.currentX, FloatView.this.currentY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float srcX = currentX;
                    // Snaps to the nearer side: with screenWidth 1080 and a 100-pixel view, a
                    // release at x 700 ends at 980 and one at 300 ends at 0. This runs on a plain
                    // tap as well as after a drag.
                    if (currentX < screenWidth / 2f) {
                        currentX = 0;
                    } else {
                        currentX = screenWidth - floatView.getWidth();
                    }
                    // Touch handling stays off until the animation ends; the end callback posts
                    // the collapse again and turns touch back on.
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
        // The casts truncate toward zero, and the window manager applies the new offsets at once;
        // this runs on every drag move and every animation frame.
        windowLayoutParams.x = (int) x;
        windowLayoutParams.y = (int) y;
        windowManager.updateViewLayout(floatView, windowLayoutParams);
    }

    private Handler handler;
    /**
     * DELAY is the number of milliseconds before collapsing; SPEED is pixels per millisecond for
     * the snap animation.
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
            FloatView.this.stateShow = SHOW_HALF;
            // An icon on the left half of the screen shows the right half of the bitmap aligned to
            // the start of the view; anywhere else it shows the left half aligned to the end. The
            // window keeps its size and position.
            if (currentX < screenWidth / 2f) {
                floatView.setImageBitmap(halfOfRightBitmap);
                floatView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                floatView.setScaleType(ImageView.ScaleType.FIT_END);
                floatView.setImageBitmap(halfOfLeftBitmap);
            }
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
        // Duration is distance divided by SPEED: 280 pixels take 140 ms, and a release already at
        // the edge gives 0 ms.
        long time = (long) (x / SPEED);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(srcX, destX);
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // The evaluator moves the window as a side effect of each computed value, keeping y fixed
        // at the release height.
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
