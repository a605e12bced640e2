/*
 * Container that inflates the social_sharing_view layout into itself when created from XML; the
 * code-only constructor leaves it empty.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelletix.us.QuittersCircle.R;

public class SocialSharingView extends LinearLayout {

	public SocialSharingView(Context context) {
		super(context);
	}

	public SocialSharingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public SocialSharingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}
	
	 private void initView(AttributeSet attrs){
		 // Inflates with this view as the root, so the layout's views become children of this
		 // LinearLayout.
		 inflate(getContext(), R.layout.social_sharing_view, this);
	 }

}
