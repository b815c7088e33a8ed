/*
 * Computes the value shown in the result view for an oligonucleotide from the entered quantity,
 * using a fixed factor when the unit is nmol, or for OD260 a factor chosen by nucleic acid type
 * together with the molecular weight. onCreate fixes portrait orientation, binds the views and
 * only then registers the calculate button's listener. Analytics tracking follows onStart and
 * onStop.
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

public class OligoCalculator extends Activity implements View.OnClickListener  {
	
	EditText oligoQuantity;
	EditText molecularWeight;
	TextView resuspendVolume;
	
	Spinner dnaType;
	Spinner quantityUnits;
	
	Button calculateButton;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.oligo_calculator);
        
        findViews();
               
        setClickHandlers();
    }
    
    private void setClickHandlers() {
		calculateButton.setOnClickListener(this);
	}

	private void findViews() {
		oligoQuantity = (EditText) findViewById(R.id.oligo_quantity_value);
		molecularWeight = (EditText) findViewById(R.id.oligo_molwt_value);
		resuspendVolume = (TextView) findViewById(R.id.oligo_result);
		
		dnaType = (Spinner) findViewById(R.id.oligo_spinner_dna_type);
		quantityUnits = (Spinner) findViewById(R.id.oligo_spinner_quantity_units);
		
		calculateButton = (Button) findViewById(R.id.oligo_calculate_button);
	}

	public void onClick(View v)
    {
    	switch (v.getId()) {
		case R.id.oligo_calculate_button:			
			calculate();
			break;

		}
    	
    }

	private void calculate() {
		// Quantity is parsed first, so a bad quantity also leaves the molecular weight at 0, which
		// sends the OD260 path to the NA message instead of a number.
		Float quantityFloat = 0f;
		Float molWtFloat = 0f;
		Float calculatedValue = 0f;
		// Stays 0 when the type label matches none of the three strings, so any OD260 result is
		// then 0.
		Float dnaMultiplier = 0f;
		
		try {
			quantityFloat = Float.parseFloat(oligoQuantity.getText().toString());
			molWtFloat = Float.parseFloat(molecularWeight.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(dnaType.getSelectedItem().toString().equalsIgnoreCase("Single Stranded DNA"))
		{
			dnaMultiplier = 0.033f;			
		}
		
		if(dnaType.getSelectedItem().toString().equalsIgnoreCase("Double Stranded DNA"))
		{
			dnaMultiplier = 0.05f;			
		}
		
		if(dnaType.getSelectedItem().toString().equalsIgnoreCase("Single Stranded RNA"))
		{
			dnaMultiplier = 0.04f;			
		}
		
		if (quantityFloat != null){
						
			// Unit labels match ignoring case; a label other than nmol or OD260 leaves the result
			// text as it was.
			if (quantityUnits.getSelectedItem().toString().equalsIgnoreCase(
					"nmol")) {
				// The nmol path ignores both type and molecular weight: 5 nmol shows 50.0.
				calculatedValue = (quantityFloat * 10);
				resuspendVolume.setText("" + calculatedValue);
			}

			if (quantityUnits.getSelectedItem().toString().equalsIgnoreCase(
					"OD260")) {
				// Guards the division; with a zero divisor the float result would be Infinity or
				// NaN rather than an exception.
				if (molWtFloat != 0) {					
					// Example: 1 OD260 of single-stranded DNA with molecular weight 6000 gives 1 ×
					// 0.033 × 10000000 / 6000 = 55, give or take float rounding.
					calculatedValue = (quantityFloat * dnaMultiplier
									* 10000000
							/ molWtFloat);

					resuspendVolume.setText("" + calculatedValue);
				} else {
					
					resuspendVolume
							.setText("NA - Enter molecular weight");
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the onStop call so analytics sees this calculator's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}
	
}
