/*
 * Displays the title and alert text of a JPush notification carried in the launching intent's
 * extras, or a fixed label when the intent has no extras.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView v = new TextView(this);
		v.setText("用户自定义打开的Activity");
		// getExtras can return null even when an intent exists, so both checks are needed; a
		// missing key prints as "null".
		if (null != getIntent() && null != getIntent().getExtras()){
		   Bundle bundle = getIntent().getExtras();
		   v.setText("Title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE) + "  " 
					+ "Content : "+ bundle.getString(JPushInterface.EXTRA_ALERT) );
		}	
		addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
}
