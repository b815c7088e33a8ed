/*
 * Computes a value from a molecular weight, a desired concentration and a desired final volume
 * when the calculate button is tapped. onCreate locks the screen to portrait, binds the input
 * fields, unit spinners and result view, and then registers this activity as the button's click
 * listener, so the views must be found before handlers are set. The concentration and volume
 * spinners scale their inputs to molar and litres before the product is shown. Analytics tracking
 * starts and stops with the activity's visible lifetime.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class MolarityCalculator extends Activity implements View.OnClickListener {

	EditText molecularWeight;
	Spinner molWtSpinner;
	
	EditText desiredMolarSolution;
	Spinner molarSpinner;
	
	EditText desiredFinalVolume;
	Spinner finalVolSpinner;
	
	TextView volumeOfSolutionToAdd;
	
	Button calculateButton;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.molarity_calculator);

		findViews();

		setClickHandlers();
	}

	private void setClickHandlers() {
		calculateButton.setOnClickListener(this);
	}

	private void findViews() {
		molecularWeight = (EditText) findViewById(R.id.molarity_molecular_weight_value);
		molWtSpinner = (Spinner) findViewById(R.id.molarity_molecular_weight_units);
		
		desiredMolarSolution = (EditText) findViewById(R.id.molarity_desired_molar_soln_value);
		molarSpinner = (Spinner) findViewById(R.id.molarity_desired_molar_soln_units);
		
		desiredFinalVolume = (EditText) findViewById(R.id.molarity_desired_final_volume_value);
		finalVolSpinner = (Spinner) findViewById(R.id.molarity_desired_final_volume_units);
		
		volumeOfSolutionToAdd = (TextView) findViewById(R.id.molarity_result);
		
		calculateButton = (Button) findViewById(R.id.molarity_calculate_button);
	}

	public void onClick(View v) {
		// Dispatches by view id; only the calculate button is registered here, and any other id
		// falls through with no effect.
		switch (v.getId()) {
		case R.id.molarity_calculate_button:
			calculate();
			break;

		}

	}

	private void calculate() {
		// Zero defaults survive any field that fails to parse; parsing runs in order and the first
		// failure jumps to the catch, so a bad molecular weight also leaves the other two at zero
		// and the result shows 0.0.
		Float molecularWeightFloat=0.0f,desiredMolarSolutionFloat=0.0f,desiredFinalVolumeFloat=0.0f;

		try {
			molecularWeightFloat = Float.parseFloat(molecularWeight
					.getText().toString());
			desiredMolarSolutionFloat  = Float.parseFloat(desiredMolarSolution
							.getText().toString());
			desiredFinalVolumeFloat = Float.parseFloat(desiredFinalVolume
					.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// Labels are compared ignoring case; a label matching none of the three checks leaves the
		// multiplier at 1, treating the value as molar.
		Float molarMultiplier = 1.0f;
		
		if (molarSpinner.getSelectedItem().toString().equalsIgnoreCase("molar")){
		    molarMultiplier = 1.00f;
		}
			
		if (molarSpinner.getSelectedItem().toString().equalsIgnoreCase("millimolar")){
			molarMultiplier = 1.00f/1000;
		}
		
		if (molarSpinner.getSelectedItem().toString().equalsIgnoreCase("micromolar")){
			molarMultiplier = 1.00f/1000000;
		}
		
		// As with concentration, an unmatched volume label leaves the multiplier at 1, treating
		// the volume as litres.
		Float volumeMultiplier = 1.0f;
		if (finalVolSpinner.getSelectedItem().toString().equalsIgnoreCase("litres")){
			volumeMultiplier = 1.00f;
		}
			
		if (finalVolSpinner.getSelectedItem().toString().equalsIgnoreCase("millilitres")){
			volumeMultiplier = 1.00f/1000;
		}
		
		if (finalVolSpinner.getSelectedItem().toString().equalsIgnoreCase("microlitres")){
			volumeMultiplier = 1.00f/1000000;
		}
		Float calculatedValue = 0.0f;
		
		// Molecular weight times molar concentration times volume in litres; for example 58.44
		// with 1 millimolar and 500 millilitres gives 58.44 × 1 × 0.001 × 500 × 0.001 = 0.02922,
		// give or take float rounding.
		calculatedValue = molecularWeightFloat * desiredMolarSolutionFloat * molarMultiplier * desiredFinalVolumeFloat * volumeMultiplier;
		
		// Concatenating with an empty string uses Float's toString, so results below 0.001 or at
		// least 10 million appear in exponent form.
		volumeOfSolutionToAdd.setText("" + calculatedValue);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the onStop call so analytics records the span while the activity is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
