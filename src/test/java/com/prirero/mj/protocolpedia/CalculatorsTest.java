/*
 * Robolectric tests that fill each calculator screen's fields, choose units by spinner position,
 * press its calculate button and read the result views as text. Numeric results are parsed and
 * compared with a tolerance, while refusals such as a zero stock are compared as exact strings.
 * Which unit a position stands for comes from each spinner's entries, so these positions change
 * meaning if the entry order changes.
 */
package com.prirero.mj.protocolpedia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four calculators, from the Calculators tab's screen and the detail's buttons. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void pick(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dilutionGivesStockVolumeInWorkingUnitsAndRefusesZeroStock() {
		DilutionCalculator a = Robolectric.setupActivity(DilutionCalculator.class);
		type(a, R.id.dilution_stock_soln_conc_value, "1");
		type(a, R.id.dilution_working_soln_conc_value, "10");
		pick(a, R.id.dilution_working_soln_conc_units, 1);
		type(a, R.id.dilution_working_soln_vol_value, "50");
		pick(a, R.id.dilution_working_soln_vol_units, 1);
		a.findViewById(R.id.dilution_calculate_button).performClick();
		// Stock 1, working 10 and volume 50, with both working values at the second unit entry,
		// must give 0.5 shown in millilitres.
		assertEquals(0.5, Float.parseFloat(text(a, R.id.dilution_result)), 1e-4);
		assertEquals("millilitres", text(a, R.id.dilution_result_units));

		// A zero stock yields the refusal text in the result view and clears the units view
		// instead of dividing by zero.
		type(a, R.id.dilution_stock_soln_conc_value, "0");
		a.findViewById(R.id.dilution_calculate_button).performClick();
		assertEquals("Stock Solution cannot be 0", text(a, R.id.dilution_result));
		assertEquals("", text(a, R.id.dilution_result_units));
	}

	@Test
	public void molarityGivesGramsFromMillimolarAndMillilitres() {
		MolarityCalculator a = Robolectric.setupActivity(MolarityCalculator.class);
		type(a, R.id.molarity_molecular_weight_value, "58.44");
		type(a, R.id.molarity_desired_molar_soln_value, "100");
		pick(a, R.id.molarity_desired_molar_soln_units, 1);
		type(a, R.id.molarity_desired_final_volume_value, "500");
		pick(a, R.id.molarity_desired_final_volume_units, 1);
		a.findViewById(R.id.molarity_calculate_button).performClick();
		// 58.44 × 0.1 (100 millimolar) × 0.5 (500 millilitres) = 2.922, the expected grams.
		assertEquals(2.922, Float.parseFloat(text(a, R.id.molarity_result)), 1e-3);
	}

	@Test
	public void oligoResuspendsByNmolOrByOd260AndAsksForMolecularWeight() {
		OligoCalculator a = Robolectric.setupActivity(OligoCalculator.class);
		type(a, R.id.oligo_quantity_value, "25");
		// With the default units, a quantity of 25 gives exactly "250.0".
		a.findViewById(R.id.oligo_calculate_button).performClick();
		assertEquals("250.0", text(a, R.id.oligo_result));

		type(a, R.id.oligo_quantity_value, "2");
		pick(a, R.id.oligo_spinner_quantity_units, 1);
		a.findViewById(R.id.oligo_calculate_button).performClick();
		// After switching the quantity units to the second entry, the result needs a molecular
		// weight and says so until one is entered.
		assertEquals("NA - Enter molecular weight", text(a, R.id.oligo_result));

		type(a, R.id.oligo_molwt_value, "6000");
		a.findViewById(R.id.oligo_calculate_button).performClick();
		assertEquals(110.0, Float.parseFloat(text(a, R.id.oligo_result)), 1e-3);
	}

	@Test
	public void pcrSplitsTheMastermixAndLeavesWaterForTheRest() {
		PcrCalculator a = Robolectric.setupActivity(PcrCalculator.class);
		String[][] stockAndFinal = { { "10", "1" }, { "25", "1.5" }, { "10", "0.2" }, { "10", "0.4" }, { "10", "0.4" },
				{ "5", "0.05" } };
		int[][] ids = { { R.id.pcr_buffer_stock_value, R.id.pcr_buffer_final_value },
				{ R.id.pcr_separate_mg_soln_stock_value, R.id.pcr_separate_mg_soln_final_value },
				{ R.id.pcr_dntps_stock_value, R.id.pcr_dntps_final_value },
				{ R.id.pcr_fwd_primer_stock_value, R.id.pcr_fwd_primer_final_value },
				{ R.id.pcr_rev_primer_stock_value, R.id.pcr_rev_primer_final_value },
				{ R.id.pcr_polymerase_stock_value, R.id.pcr_polymerase_final_value } };
		type(a, R.id.pcr_num_reactions_value, "10");
		type(a, R.id.pcr_reaction_volume_value, "25");
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i][0], stockAndFinal[i][0]);
			type(a, ids[i][1], stockAndFinal[i][1]);
		}
		type(a, R.id.pcr_template_final_value, "2");
		a.findViewById(R.id.pcr_calculate_button).performClick();
		// There are 10 reactions of 25, so 250 in all. Buffer 250 × 1 / 10 = 25, Mg 250 × 1.5 / 25
		// = 15 and polymerase 250 × 0.05 / 5 = 2.5. dNTPs give 5, each primer 10 and the template
		// 2 × 10 = 20. The water is 250 − 87.5 = 162.5.
		assertEquals(25, Float.parseFloat(text(a, R.id.pcr_buffer_mastermix_result)), 1e-3);
		assertEquals(15, Float.parseFloat(text(a, R.id.pcr_separate_mg_soln_mastermix_result)), 1e-3);
		assertEquals(2.5, Float.parseFloat(text(a, R.id.pcr_polymerase_mastermix_result)), 1e-3);
		assertEquals(162.5, Float.parseFloat(text(a, R.id.pcr_dwater_mastermix_result)), 1e-3);

		// A zero dNTP stock marks that row and also blocks the water value, since the water
		// depends on every other volume.
		type(a, R.id.pcr_dntps_stock_value, "0");
		a.findViewById(R.id.pcr_calculate_button).performClick();
		assertEquals("Stock is 0", text(a, R.id.pcr_dntps_mastermix_result));
		assertEquals("Cannot calculate dWater", text(a, R.id.pcr_dwater_mastermix_result));
	}
}
