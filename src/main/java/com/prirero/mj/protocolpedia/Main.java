/*
 * Builds the app's tabbed start screen: a tab host with five tabs (Home, Protocols, Videos,
 * Calculators, Forum), each hosting its own child activity started from an intent. The Protocols,
 * Videos and Forum tabs pass their activity a title, the fully qualified name of a list activity
 * and an SQL string that HelperUtils derives from that title. Each tab header is a view inflated
 * from one shared icon-and-label layout. Titles set by a hosted activity are copied onto this
 * window's title.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;
import com.prirero.mj.protocolpedia.util.DownloadHelper;
import com.prirero.mj.protocolpedia.util.HelperUtils;

public class Main extends TabActivity {
	
	AdView adView;
	DownloadHelper imageDownloadHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// On API levels above Gingerbread the thread policy is replaced with one that permits all
		// operations, so hosted activities can do disk or network work on the main thread without
		// StrictMode penalties.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}
		Intent intent;
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;

		// Add Home
		intent = new Intent().setClass(this, HomeActivity.class);
		// The tag "home" identifies the tab, and the indicator is the custom icon-and-label view
		// rather than plain text.
		spec = tabHost.newTabSpec("home")
				.setIndicator(getLinearLayout("Home", R.drawable.home))
				.setContent(intent);
		tabHost.addTab(spec);

		// Add Protocols
		intent = new Intent().setClass(this, ProtocolActivity.class);
		intent.putExtra("title", "Protocols");
		// The name is built from the package name so it resolves to a class in this package;
		// title, className and sql are the same three extra keys the Videos and Forum tabs send.
		intent.putExtra("className", getPackageName() + ".ProtocolListActivity");
		intent.putExtra("sql", HelperUtils.getSqlForTitle("Protocols"));
		spec = tabHost
				.newTabSpec("protocols")
				.setIndicator(
						getLinearLayout("Protocols", R.drawable.protocols))
				.setContent(intent);
		tabHost.addTab(spec);

		// Add Videos
		intent = new Intent().setClass(this, VideosActivity.class);
		intent.putExtra("title", "Videos");
		intent.putExtra("className",
				getPackageName() + ".VideoListActivity");
		intent.putExtra("sql", HelperUtils.getSqlForTitle("Videos"));
		spec = tabHost
				.newTabSpec("videos")
				.setIndicator(
						getLinearLayout("Videos", R.drawable.video))
				.setContent(intent);
		tabHost.addTab(spec);

		// Add Calculators
		intent = new Intent().setClass(this, CalculatorsActivity.class);
		spec = tabHost
				.newTabSpec("calculators")
				.setIndicator(
						getLinearLayout("Calculators", R.drawable.calculators))
				.setContent(intent);
		tabHost.addTab(spec);

		// Add Forums
		intent = new Intent().setClass(this, ForumsActivity.class);
		intent.putExtra("title", "Forum");
		intent.putExtra("className", getPackageName() + ".ForumListActivity");
		intent.putExtra("sql", HelperUtils.getSqlForTitle("Forum"));
		spec = tabHost
				.newTabSpec("forums")
				.setIndicator(getLinearLayout("Forum", R.drawable.forum))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tabs are indexed in the order they were added, so index 0 opens the app on Home.
		tabHost.setCurrentTab(0);

	}
	
	protected void onResume() {
		super.onResume();
	}

	private View getLinearLayout(String title, int drawableId) {

		// Inflated with no parent, so the layout root's layout parameters are only applied once
		// the tab widget adds the view.
		View v = LayoutInflater.from(this).inflate(R.layout.my_tab, null);
		ImageView img = (ImageView) v.findViewById(R.id.tabsImage);
		img.setImageDrawable((getResources().getDrawable(drawableId)));
		TextView tv = (TextView) v.findViewById(R.id.tabsText);
		tv.setText(title);
		return v;
	}
	
	/**
	 * Called when a hosted tab activity changes its title; passing it to setTitle makes that title
	 * show on this outer window.
	 */
	protected void onChildTitleChanged (Activity childActivity, CharSequence title){
		super.onChildTitleChanged(childActivity, title);
		setTitle(title);
	}

}
