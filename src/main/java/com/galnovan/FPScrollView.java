package com.galnovan;

import android.content.Context;
import android.widget.ScrollView;

import java.util.Map;

/**Creates a scrollView. An extension of the system FrameLayout but with more enhancements.**/
public class FPScrollView extends ScrollView {

	private FPView manipulator = new FPView(this);

	/**Creates a scrollView with the given context. This scrollView can hold a single child only!**/
	public FPScrollView(Context context) {
		super(context);
	}

	/**Returns the scrollView's manipulator. Used to add/remove overflows, and styles.**/
	public FPView getManipulator() {return manipulator;}

	public void setContentView(Map<?,?> args){
		// A ScrollView holds a single child, so the old content is removed before the new view is
		// added.
		this.removeAllViews();
		manipulator.addView(args);
	}
}
