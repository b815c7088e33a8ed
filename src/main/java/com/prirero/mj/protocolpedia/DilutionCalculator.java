/*
 * Solves the dilution relation C1·V1 = C2·V2 for V1, the stock volume needed to make a working
 * solution. onCreate locks the screen to portrait, inflates the layout, caches the input, unit and
 * result views in findViews, then hooks the Calculate button. calculate reads the three numbers
 * and scales each to molar or litre units using the selected spinner item. It then writes V1 back
 * in the working volume's units. Start and stop are reported to Google Analytics.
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

public class DilutionCalculator extends Activity implements View.OnClickListener {
	EditText concStockSolution;
	EditText concWorkingSolution;
	EditText volWorkingSolution;
	
	Spinner concStockSolnUnits;
	Spinner concWorkingSolnUnits;
	Spinner volWorkingSolnUnits;
	
	TextView stockSolnToAdd;
	TextView stockSolnToAddUnits;
	
	Button calculateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dilution_calculator);
		
		findViews();
		setClickListeners();
	}

	private void setClickListeners() {
		calculateButton.setOnClickListener(this);
	}

	private void findViews() {
		concStockSolution = (EditText) findViewById(R.id.dilution_stock_soln_conc_value);
		concWorkingSolution = (EditText) findViewById(R.id.dilution_working_soln_conc_value);
		volWorkingSolution = (EditText) findViewById(R.id.dilution_working_soln_vol_value);
		
		concStockSolnUnits = (Spinner) findViewById(R.id.dilution_stock_soln_conc_units);
		concWorkingSolnUnits = (Spinner) findViewById(R.id.dilution_working_soln_conc_units);
		volWorkingSolnUnits = (Spinner) findViewById(R.id.dilution_working_soln_vol_units);
		
		stockSolnToAdd = (TextView) findViewById(R.id.dilution_result);
		stockSolnToAddUnits = (TextView) findViewById(R.id.dilution_result_units);
		
		calculateButton = (Button) findViewById(R.id.dilution_calculate_button);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dilution_calculate_button:
			calculate();
			break;
		}
	}

	private void calculate() {
		// Parsing stops at the first field that fails, and that field and any after it keep 0. So
		// an unreadable stock concentration ends in the error branch, while an unreadable working
		// value gives a result of 0.
		Float c1 = (float) 0, c2 = (float) 0, v2 = (float) 0;
		try {
			c1 = Float.parseFloat(concStockSolution.getText().toString());
			c2 = Float.parseFloat(concWorkingSolution.getText().toString());
			v2 = Float.parseFloat(volWorkingSolution.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A unit label that matches none of the strings below leaves its multiplier at 1, so the
		// value is treated as molar or litres.
		Float c1Multiplier = 1f,
			  c2Multiplier = 1f,
			  v2Multiplier = 1f;
		
		if (concStockSolnUnits.getSelectedItem().toString().equalsIgnoreCase("Mol"))
			c1Multiplier = (float) 1;
		if (concStockSolnUnits.getSelectedItem().toString().equalsIgnoreCase("millimol"))
			c1Multiplier = (float) .001;
		if (concStockSolnUnits.getSelectedItem().toString().equalsIgnoreCase("nanomol"))
			c1Multiplier = (float) .000000001;
		if (concStockSolnUnits.getSelectedItem().toString().equalsIgnoreCase("picomol"))
			c1Multiplier = (float) .000000000001;
		
		if (concWorkingSolnUnits.getSelectedItem().toString().equalsIgnoreCase("Mol"))
			c2Multiplier = (float) 1;
		if (concWorkingSolnUnits.getSelectedItem().toString().equalsIgnoreCase("millimol"))
			c2Multiplier = (float) .001;
		if (concWorkingSolnUnits.getSelectedItem().toString().equalsIgnoreCase("nanomol"))
			c2Multiplier = (float) .000000001;
		if (concWorkingSolnUnits.getSelectedItem().toString().equalsIgnoreCase("picomol"))
			c2Multiplier = (float) .000000000001;
		
		String volUnits = volWorkingSolnUnits.getSelectedItem().toString();
		if (volUnits.equalsIgnoreCase("litres"))
			v2Multiplier = (float) 1;
		if (volUnits.equalsIgnoreCase("millilitres"))
			v2Multiplier = (float) .001;
		if (volUnits.equalsIgnoreCase("microlitres"))
			v2Multiplier = (float) .000001;
		
		Float v1 = (float) 0;
		// A zero stock concentration would divide by zero, so it is caught here and replaced by an
		// error message in red.
		if (c1 != 0) {
			// Example: stock 1 Mol, working 10 millimol and volume 100 millilitres give (10 ×
			// 0.001 × 100 × 0.001) / (1 × 1) = 0.001 litres. Dividing by the millilitre multiplier
			// then shows about 1 millilitres, though float rounding can add trailing digits.
			v1 = (c2 * c2Multiplier * v2 * v2Multiplier) / (c1 * c1Multiplier);
			// Result is shown in the working solution's volume units
			stockSolnToAdd.setText("" + v1 / v2Multiplier);
			stockSolnToAddUnits.setText(volUnits);
			stockSolnToAdd.setTextColor(getResources().getColor(R.color.pink));
		} else {
			stockSolnToAdd.setText("Stock Solution cannot be 0");
			stockSolnToAddUnits.setText("");
			stockSolnToAdd.setTextColor(android.graphics.Color.RED);
		}
	}
	/* Google Analytics */
	@Override
	protected void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
