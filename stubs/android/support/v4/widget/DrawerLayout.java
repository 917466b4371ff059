/*
 * Stand-in for the Android support library's DrawerLayout, which no registry here serves.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A child whose layout gravity is START is the drawer: hidden until opened, then shown over the
 * content. The listener hears each opening and closing.
 */
public class DrawerLayout extends FrameLayout {
    /**
     * The real listener also declares onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private DrawerListener drawerListener;
    private View openDrawer;

    public DrawerLayout(Context context) {
        super(context);
    }

    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    private static boolean isDrawer(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return false;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        // Only START children count as drawers here; the real class also accepts END, LEFT and
        // RIGHT.
        return gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY && (gravity & Gravity.START) == Gravity.START;
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && (((FrameLayout.LayoutParams) child.getLayoutParams()).gravity & gravity) == gravity) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child) && child != openDrawer) {
            child.setVisibility(GONE);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView != null && drawerView == openDrawer;
    }

    public boolean isDrawerOpen(int gravity) {
        return isDrawerOpen(findDrawer(gravity));
    }

    /**
     * Opens instantly, with no slide animation.
     */
    public void openDrawer(View drawerView) {
        if (drawerView != null && drawerView != openDrawer) {
            openDrawer = drawerView;
            drawerView.setVisibility(VISIBLE);
            drawerView.bringToFront();
            if (drawerListener != null) {
                drawerListener.onDrawerOpened(drawerView);
            }
        }
    }

    /**
     * Finding no drawer, this does nothing, whereas the real method throws
     * IllegalArgumentException.
     */
    public void openDrawer(int gravity) {
        openDrawer(findDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        if (drawerView != null && drawerView == openDrawer) {
            openDrawer = null;
            drawerView.setVisibility(GONE);
            if (drawerListener != null) {
                drawerListener.onDrawerClosed(drawerView);
            }
        }
    }

    public void closeDrawer(int gravity) {
        closeDrawer(findDrawer(gravity));
    }
}
