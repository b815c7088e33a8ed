package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;

public class HomeActivity extends Activity implements View.OnClickListener {
	// Define the buttons
	Button loginButton;

	Button favButton;

	Button registerButton;

	Button searchButton;

	Button aboutProtocolPedia;

	Button shareProtocolPedia;

	// Private service class
	private RemoteServiceImpl service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// Get the static object of RemoteServiceImpl
		service = RemoteServiceImpl.getInstance();

		// Find the buttons and set their clicklisteners
		findViewsAndSetListeners();

	}

	// Method to run on activity resume
	@Override
	protected void onResume() {
		super.onResume();

		// Set the activity title to the name of the app
		setTitle("ProtocolPedia");

		// check if the login button is not null
		if (loginButton != null) {

			// If session id is set, set button to show logged in user
			if (service.getSessionId() != null) {

				loginButton.setText(
						Html.fromHtml("<b>"
								+ getResources().getString(
										R.string.login_button_label)
								+ "</b><br />\t"
								+ getResources().getString(
										R.string.logged_in_label)
								+ " <font color=\"green\"><b>"
								+ service.getUser_name() + "</b></font>"),
						TextView.BufferType.NORMAL);

			} else {
				// If session id is not set, then no user is logged in

				loginButton.setText(Html.fromHtml("<b>"
						+ getResources().getString(R.string.login_button_label)
						+ "</b><br />\t"
						+ getResources().getString(R.string.not_logged_in_label)),
						TextView.BufferType.NORMAL);

			}
		}
	}

	// Find the button views and set their click listeners
	private void findViewsAndSetListeners() {

		// Find the view for the login button
		loginButton = (Button) findViewById(R.id.login_button);

		// If session id is set, set button to show logged in user
		if (service.getSessionId() != null) {

			loginButton.setText(Html.fromHtml("<b>"
					+ getResources().getString(R.string.login_button_label)
					+ "</b><br />\t"
					+ getResources().getString(R.string.logged_in_label)
					+ " <b>" + service.getUser_name() + "</b>"),
					TextView.BufferType.NORMAL);

		} else { // Otherwise show as not logged in
			loginButton.setText(Html.fromHtml("<b>"
					+ getResources().getString(R.string.login_button_label)
					+ "</b><br />\t"
					+ getResources().getString(R.string.not_logged_in_label)),
					TextView.BufferType.NORMAL);

		}

		// Set this acticity for handling the click
		loginButton.setOnClickListener(this);

		// find the view for the regsitration button
		registerButton = (Button) findViewById(R.id.register_button);

		registerButton.setText(Html.fromHtml("<b>"
				+ getResources().getString(R.string.register_button_label)
				+ "</b><br />\tClick here to register"),
				TextView.BufferType.SPANNABLE);

		// Set this acticity for handling the click
		registerButton.setOnClickListener(this);

		// find the view for the favourite button
		favButton = (Button) findViewById(R.id.view_favourite_protocols);

		// Set this acticity for handling the click
		favButton.setOnClickListener(this);

		// find the view for the search button
		searchButton = (Button) findViewById(R.id.search_protocolpedia);

		// set this acticity for handling the click
		searchButton.setOnClickListener(this);

		// find the view for the about protocol peida button
		aboutProtocolPedia = (Button) findViewById(R.id.about_protocolpedia);

		// set this acticity for handling the click
		aboutProtocolPedia.setOnClickListener(this);

		// find the view for the share protocol button
		shareProtocolPedia = (Button) findViewById(R.id.share_protocolpedia);

		// set this acticity for handling the click
		shareProtocolPedia.setOnClickListener(this);
	}

	// Handle the button click
	@Override
	public void onClick(View v) {

		// The switch statement for click
		switch (v.getId()) {
		case R.id.login_button:

			goToLoginPage();

			break;
		case (R.id.register_button):
			goToRegistrationPage();
			break;
		case R.id.view_favourite_protocols:
			goToFavouritesPage();
			break;
		case R.id.search_protocolpedia:
			goToSearchPage();
			break;
		case R.id.about_protocolpedia:
			showAboutProtocolPediaDialog();
			break;
		case R.id.share_protocolpedia:
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_protocol_pedia_message)),
					getString(R.string.app_name)));
			break;

		}

	}

	// Show the alert dialog for about protocol pedia
	private void showAboutProtocolPediaDialog() {

		// Use alert dialog builder to create the dialog
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Add the icon of the app
		alertDialog.setIcon(R.drawable.icon);

		// Set about protocol pedia as title of the dialog
		String dialogTitle = getString(R.string.about_protocol_pedia_title);
		alertDialog.setTitle(dialogTitle);

		// Get the message string from resources
		String dialogMessage = getString(R.string.about_protocol_pedia_message);

		// set the dialog message
		alertDialog.setMessage(dialogMessage);

		// Add a positive "OK" button to the dialog
		alertDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});

		// show the dialog
		alertDialog.show();

	}

	// Go to the search protocol / topic / video page
	private void goToSearchPage() {

		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);

	}

	// Go to the custom registration page
	private void goToRegistrationPage() {

		Log.d("home", "registration button clicked");

		Intent intent = new Intent(this, CustomRegistrationActivity.class);
		startActivity(intent);

	}

	// Got to favorite protocol page
	private void goToFavouritesPage() {

		RemoteServiceImpl service = RemoteServiceImpl.getInstance();
		Log.d("service", "calling getFavorites");

		// if the user is logged in
		if (service.getSessionId() != null) {

			// Show the favorites
			showFavouriteProtocols();
		} else {

			// User is not logged in
			// Go to login page
			goToLoginPage();

		}
	}

	// Show favorite protocols
	private void showFavouriteProtocols() {
		Intent intent = new Intent(this, FavoriteProtocolsList.class);
		startActivity(intent);
	}

	// Go to login / register page
	private void goToLoginPage() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

	}

	public void setDownloadLabelToDownloading() {
		aboutProtocolPedia
				.setText(Html
						.fromHtml("<font color=\"red\"><b>"
								+ getResources().getString(
										R.string.downloading_data_label)
								+ "</b><br />    Please wait</font>"));

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
