/*
 * Stand-in for the Android support library's SwipeRefreshLayout, which no registry here serves.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull to refresh: while enabled, a downward drag of at least 64dp when the child can't scroll up
 * starts refreshing and calls onRefresh. A disc at the top shows while refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int TRIGGER_DISTANCE_DIPS = 64;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private final float density;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(Color.GRAY);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean canChildScrollUp() {
        View child = getChildAt(0);
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > 0) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            dragging = false;
            // Only the release is measured; the real layout also moves its indicator with the
            // finger during the pull.
            if (event.getY() - downY >= TRIGGER_DISTANCE_DIPS * density && !canChildScrollUp()) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            // A still gray disc replaces the real animated spinner.
            canvas.drawCircle(getWidth() / 2f, 32 * density, 12 * density, indicatorPaint);
        }
    }
}
