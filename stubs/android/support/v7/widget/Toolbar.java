/*
 * Stand-in for appcompat's Toolbar, which no registry here serves: the framework's Toolbar.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Context-only constructor: unlike appcompat's, it can't be inflated from XML.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }
}
