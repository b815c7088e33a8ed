/*
 * Shows a menu of four calculator buttons and opens the matching calculator screen when one is
 * tapped, while reporting the screen's start and stop to Google Analytics through EasyTracker.
 * onCreate registers this activity as the click listener for every button, and onClick maps the
 * clicked view's id to the calculator activity to launch.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

public class CalculatorsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		View dilutionButton = findViewById(R.id.calc_dilution_button);
		dilutionButton.setOnClickListener(this);
		View molarityButton = findViewById(R.id.calc_molarity_button);
		molarityButton.setOnClickListener(this);
		View oligoButton = findViewById(R.id.calc_oligo_button);
		oligoButton.setOnClickListener(this);
		View pcrButton = findViewById(R.id.calc_pcr_button);
		pcrButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set on each resume rather than once in onCreate, so it is reapplied
		// whenever the screen comes back to the foreground.
		this.setTitle("Calculators");
	}

	@Override
	public void onClick(View v) {
		// A view id not listed here falls through the switch and does nothing.
		switch (v.getId()) {

		case R.id.calc_dilution_button:
			startActivity(new Intent(this, DilutionCalculator.class));
			break;
		case R.id.calc_molarity_button:
			startActivity(new Intent(this, MolarityCalculator.class));
			break;
		case R.id.calc_oligo_button:
			startActivity(new Intent(this, OligoCalculator.class));
			break;
		case R.id.calc_pcr_button:
			startActivity(new Intent(this, PcrCalculator.class));
			break;
		}
	}

	/* Google Analytics */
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
