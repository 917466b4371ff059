/*
 * Stand-in for appcompat's ActionBarDrawerToggle, which no registry here serves.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * While its indicator is enabled, the toolbar's navigation button shows the drawer indicator and
 * opens and closes the drawer.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final Drawable indicator;
    private final Drawable homeAsUpIndicator;
    private final CharSequence openDescription;
    private final CharSequence closeDescription;
    private boolean drawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = activity.getText(openDrawerContentDescRes);
        this.closeDescription = activity.getText(closeDrawerContentDescRes);
        // A fixed framework menu icon replaces the real animated hamburger-to-arrow drawable, so
        // nothing turns while the drawer moves.
        this.indicator = activity.getDrawable(android.R.drawable.ic_menu_sort_by_size);
        this.homeAsUpIndicator = toolbar.getNavigationIcon();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the indicator disabled a tap does nothing here; the real toggle would pass
                // it to a listener set through setToolbarNavigationClickListener, which this stub
                // lacks.
                if (drawerIndicatorEnabled) {
                    toggle();
                }
            }
        });
    }

    private void toggle() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Shows the indicator on the toolbar, described by what a tap on it would do.
     */
    public void syncState() {
        if (drawerIndicatorEnabled) {
            toolbar.setNavigationIcon(indicator);
            toolbar.setNavigationContentDescription(
                    drawerLayout.isDrawerOpen(GravityCompat.START) ? closeDescription : openDescription);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        drawerIndicatorEnabled = enabled;
        if (enabled) {
            syncState();
        } else {
            toolbar.setNavigationIcon(homeAsUpIndicator);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
