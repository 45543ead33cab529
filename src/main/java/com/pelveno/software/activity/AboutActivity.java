/*
 * Shows the about screen from activity_about and lets the user leave it through a text label, an
 * image or the back key, each of which finishes the activity. setView must run before Init because
 * Init attaches listeners to the views that setView looks up; the WebView is looked up but nothing
 * is loaded into it here.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity{

	
	ImageView fanhui_img;
	TextView fanhui_text;
	WebView webView;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		
		setView();
		Init();
	}
	private void setView(){
		fanhui_text = (TextView) findViewById(R.id.about_text_fanhui);
		fanhui_img = (ImageView) findViewById(R.id.about_img_fanhui);
		webView = (WebView) findViewById(R.id.about_webview);
		
	}
	private void Init() {
		fanhui_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fanhui_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
