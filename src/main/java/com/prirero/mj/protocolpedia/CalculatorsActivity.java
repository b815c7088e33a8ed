package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Menu screen: each of the four buttons opens its own calculator activity, and this one listener
 * serves all of them.
 */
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
		// The title is set on every resume, so it is back in place when the user returns from a
		// calculator.
		this.setTitle("Calculators");
	}

	@Override
	public void onClick(View v) {
		// Views whose ids are not listed here are ignored.
		switch (v.getId()) {

		case R.id.calc_dilution_button:
			Intent intent1 = new Intent(this, DilutionCalculator.class);
			startActivity(intent1);
			break;
		case R.id.calc_molarity_button:
			Intent intent2 = new Intent(this, MolarityCalculator.class);
			startActivity(intent2);
			break;
		case R.id.calc_oligo_button:
			Intent intent3 = new Intent(this, OligoCalculator.class);
			startActivity(intent3);
			break;
		case R.id.calc_pcr_button:
			Intent intent4 = new Intent(this, PcrCalculator.class);
			startActivity(intent4);
			break;
		}
	}

	/* Google Analytics */
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop follow onStart and onStop, so tracking covers only the time the
		// screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
