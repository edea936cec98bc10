/*
 * Keeps one floating overlay window for event debugging: a round "Data" label stacked above a text
 * strip, added straight to the WindowManager. init must run first, because it builds the views,
 * the layout params and the WindowManager that displayText, dragging and destroy all use. Dragging
 * the window moves it by the finger's raw-coordinate deltas. A tap, judged by the touch listener's
 * move flag, starts EventBrowseActivity through the stored Service. destroy removes the window and
 * clears the shared instance, so the next getInstance call builds a new object.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.common.R;
import com.prilaren.utils.SharedContext;

public class EventFloatView {
    private static EventFloatView instance;

    private WindowManager.LayoutParams params;
    private LinearLayout floatView;
    private TextView circleView;
    private TextView rectView;
    private WindowManager windowManager;
    private Service service;

    private int x, y;
    private long downTime;
    private boolean move;

    private EventFloatView() {}

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized EventFloatView getInstance() {
        if (instance == null) {
            instance = new EventFloatView();
        }
        return instance;
    }

    public void init(Service service){
        // Without the shared context no views can be built, so every field stays null and the
        // later methods see their null checks.
        if (SharedContext.context==null){return;}
        this.service = service;
        windowManager = (WindowManager) SharedContext.context.getSystemService(Service.WINDOW_SERVICE);

        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        floatView = new LinearLayout(SharedContext.context);

        params = new WindowManager.LayoutParams();
        // Android O and later accept only the application-overlay window type for this kind of
        // window, so the type is chosen by SDK level.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so the overlay never takes key input or focus from the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        // Starts 40% of the screen height down from the default spot, e.g. a 2000 px tall display
        // gives params.y = 800.
        params.y = (int) (screenSize.y*0.4f);
        params.gravity = Gravity.CENTER;
        floatView.setGravity(Gravity.CENTER);
        floatView.setOrientation(LinearLayout.VERTICAL);
        windowManager.addView(floatView, params);

        circleView = new TextView(SharedContext.context);
        circleView.setText("Data");
        circleView.setBackground(SharedContext.context.getResources().getDrawable(R.drawable.shape_event_float_bg));
        circleView.setTextColor(Color.BLACK);
        circleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams circleViewParams = new LinearLayout.LayoutParams(dp2px(70), dp2px(70));
        floatView.addView(circleView, circleViewParams);

        rectView = new TextView(SharedContext.context);
        rectView.setBackgroundColor(Color.parseColor("#FFEB3B"));
        rectView.setTextColor(Color.BLACK);
        rectView.setGravity(Gravity.CENTER);
        // Caps the strip at 60% of the screen width so long text wraps instead of widening the
        // window.
        rectView.setMaxWidth((int) (screenSize.x*0.6f));
        LinearLayout.LayoutParams rectViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        floatView.addView(rectView, rectViewParams);

        // The listener is attached to the container, not to the two text views.
        floatView.setOnTouchListener(touchListener);
    }

    public void destroy() {
        if (windowManager!=null && floatView!=null) {
            windowManager.removeView(floatView);
        }
        // Clearing the singleton is what lets a later getInstance/init pair build a fresh overlay.
        instance = null;
        service = null;
    }

    /**
     * Posts to the strip's view so callers on any thread can use it; does nothing if init never
     * built the strip.
     */
    public void displayText(final String text) {
        if (rectView==null){return;}
        rectView.post(new Runnable() {
            @Override
            public void run() {
                rectView.setText(text==null?"":text);
                // Empty or null text gets zero padding, so the blank strip takes no visible space.
                setRectViewPadding((!TextUtils.isEmpty(text))?2:0);
            }
        });
    }

    /**
     * Horizontal padding is twice the vertical, e.g. 2 dp at density 3 gives 6 px top/bottom and
     * 12 px left/right.
     */
    private void setRectViewPadding(float dp) {
        int px = dp2px(dp);
        rectView.setPadding(px*2,px,px*2,px);
    }

    /**
     * Records the raw start point on down, moves the window on each move, and treats the up as a
     * click only when the last move left the flag false.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    move = false;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    // counts as a drag rather than a click once held longer than 120 ms
                    move = (System.currentTimeMillis() - downTime) > 120;
                    break;
                // The flag is recomputed on every move, so only its last value counts: a press
                // that moved only within the first 120 ms still opens the browser.
                case MotionEvent.ACTION_UP:
                    if (!move) {
                        onClickFloatView();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Adds the finger's movement since the last event to the window position, e.g. raw (100,500)
     * to (130,480) moves params by +30, -20, then stores the new point as the next base.
     */
    private void onTouchMove(MotionEvent event) {
        int newX = (int) event.getRawX();
        int newY = (int) event.getRawY();
        int offsetX = newX - x;
        int offsetY = newY - y;
        x = newX;
        y = newY;
        params.x += offsetX;
        params.y += offsetY;
        windowManager.updateViewLayout(floatView, params);
    }
    private void onClickFloatView() {
        if (service==null){return;}
        Intent intent = new Intent(service, EventBrowseActivity.class);
        // A Service is not an Activity, so starting an activity from it needs the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 70 dp at density 2.75 is
     * 192.5 and becomes 193. Without a context it returns the dp value unchanged.
     */
    private static int dp2px(float dpVal) {
        if (SharedContext.context==null){return (int) dpVal;}
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, SharedContext.context.getResources().getDisplayMetrics()) + 0.5f);
    }

}
