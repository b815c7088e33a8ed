/*
 * Computes a PCR master mix. From a reaction count, a per-reaction volume, and stock and final
 * values for six reagents, it fills in the amount of each reagent to add and the water needed to
 * reach the total. onCreate inflates the layout, findViews binds the widgets to fields, and
 * setClickHandlers routes the calculate button to onClick, which runs calculate. calculate reads
 * every input afresh on each press and overwrites the result views, so nothing carries over
 * between presses. onStart and onStop report this screen's visible span to the analytics tracker.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class PcrCalculator extends Activity implements View.OnClickListener {
    /**
     * Reaction count and the volume of one reaction. Their product is the total mix volume that
     * every reagent amount scales with.
     */
    EditText numberOfReactions;
    EditText reactionVolume;
    /**
     * Stock value for each reagent, paired with its Final field below. A reagent's amount is final
     * × total volume ÷ stock.
     */
    EditText pcrBufferStock;
    EditText mgSolnStock;
    EditText dntpsStock;
    EditText fwdPrimerStock;
    EditText revPrimerStock;
    EditText polymeraseStock;
    /**
     * Desired final value of each reagent. templateFinal has no stock partner and enters only the
     * water sum, where it is multiplied by the reaction count.
     */
    EditText pcrBufferFinal;
    EditText mgSolnFinal;
    EditText dntpsFinal;
    EditText fwdPrimerFinal;
    EditText revPrimerFinal;
    EditText polymeraseFinal;
    EditText templateFinal;
    /**
     * Result views that show each reagent's amount, or the red text "Stock is 0" when it cannot be
     * computed.
     */
    TextView pcrBufferMastermix;
    TextView mgSolnMastermix;
    TextView dntpsMastermix;
    TextView fwdPrimerMastermix;
    TextView revPrimerMastermix;
    TextView polymeraseMastermix;
    TextView templateMastermix;
    /**
     * Shows the water left after all reagents and template are added, or a message when any
     * reagent could not be computed.
     */
    TextView dWaterResult;
    Button calculateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.pcr_calculator);
        // findViews must run first, because setClickHandlers dereferences calculateButton, which
        // stays null until findViews assigns it.
        findViews();
        setClickHandlers();
    }

    private void setClickHandlers() {
        calculateButton.setOnClickListener(this);
    }

    private void findViews() {
        calculateButton = (Button) findViewById(R.id.pcr_calculate_button);
        numberOfReactions = (EditText) findViewById(R.id.pcr_num_reactions_value);
        reactionVolume = (EditText) findViewById(R.id.pcr_reaction_volume_value);
        pcrBufferStock = (EditText) findViewById(R.id.pcr_buffer_stock_value);
        pcrBufferFinal = (EditText) findViewById(R.id.pcr_buffer_final_value);
        pcrBufferMastermix = (TextView) findViewById(R.id.pcr_buffer_mastermix_result);
        mgSolnStock = (EditText) findViewById(R.id.pcr_separate_mg_soln_stock_value);
        mgSolnFinal = (EditText) findViewById(R.id.pcr_separate_mg_soln_final_value);
        mgSolnMastermix = (TextView) findViewById(R.id.pcr_separate_mg_soln_mastermix_result);
        dntpsStock = (EditText) findViewById(R.id.pcr_dntps_stock_value);
        dntpsFinal = (EditText) findViewById(R.id.pcr_dntps_final_value);
        dntpsMastermix = (TextView) findViewById(R.id.pcr_dntps_mastermix_result);
        fwdPrimerStock = (EditText) findViewById(R.id.pcr_fwd_primer_stock_value);
        fwdPrimerFinal = (EditText) findViewById(R.id.pcr_fwd_primer_final_value);
        fwdPrimerMastermix = (TextView) findViewById(R.id.pcr_fwd_primer_mastermix_result);
        revPrimerStock = (EditText) findViewById(R.id.pcr_rev_primer_stock_value);
        revPrimerFinal = (EditText) findViewById(R.id.pcr_rev_primer_final_value);
        revPrimerMastermix = (TextView) findViewById(R.id.pcr_rev_primer_mastermix_result);
        polymeraseStock = (EditText) findViewById(R.id.pcr_polymerase_stock_value);
        polymeraseFinal = (EditText) findViewById(R.id.pcr_polymerase_final_value);
        polymeraseMastermix = (TextView) findViewById(R.id.pcr_polymerase_mastermix_result);
        templateFinal = (EditText) findViewById(R.id.pcr_template_final_value);
        dWaterResult = (TextView) findViewById(R.id.pcr_dwater_mastermix_result);

    }

    @Override
    public void onClick(View v) {
        // Only the calculate button is registered with this listener. Any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.pcr_calculate_button:
                calculate();
                break;
            default:
                break;
        }

    }

    /**
     * Each reagent block follows the same pattern: parse stock and final, then compute amount =
     * final × total ÷ stock when stock is nonzero. For example, 10 reactions of 25 give a total of
     * 250; a buffer with stock 10 and final 1 gives 1 × 250 / 10 = 25.0.
     */
    private void calculate() {
        Float numberOfReactionsFloat = 0f;
        Float reactionVolumeFloat = 0f;
        // Both parses share one try. A blank or non-numeric entry throws NumberFormatException,
        // which is printed and leaves that value, and any value after it, at 0. totalVolume then
        // becomes 0, and so does every reagent amount.
        try {
            numberOfReactionsFloat = Float.parseFloat(numberOfReactions.getText().toString());
            reactionVolumeFloat = Float.parseFloat(reactionVolume.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        float totalVolume = numberOfReactionsFloat * reactionVolumeFloat;

        Float pcrBufferStockFloat = 0f;
        Float pcrBufferFinalFloat = 0f;
        Float pcrMastermixFloat = 0f;
        // As in every reagent block below, a stock that cannot be read stays 0 and lands in the
        // else branch.
        try {
            pcrBufferStockFloat = Float.parseFloat(pcrBufferStock.getText().toString());
            pcrBufferFinalFloat = Float.parseFloat(pcrBufferFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The zero check keeps the division from yielding Infinity or NaN. setTextColor(BLACK)
        // restores the normal colour after an earlier red error on the same view.
        if (pcrBufferStockFloat != 0) {
            pcrMastermixFloat = pcrBufferFinalFloat * totalVolume / pcrBufferStockFloat;
            pcrBufferMastermix.setText(pcrMastermixFloat + "");
            pcrBufferMastermix.setTextColor(Color.BLACK);
        } else {
            pcrBufferMastermix.setText("Stock is 0");
            pcrBufferMastermix.setTextColor(Color.RED);
        }

        Float mgSolnStockFloat = 0f;
        Float mgSolnFinalFloat = 0f;
        Float mgSolnMastermixFloat = 0f;
        try {
            mgSolnStockFloat = Float.parseFloat(mgSolnStock.getText().toString());
            mgSolnFinalFloat = Float.parseFloat(mgSolnFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mgSolnStockFloat != 0) {
            mgSolnMastermixFloat = mgSolnFinalFloat * totalVolume / mgSolnStockFloat;
            mgSolnMastermix.setText(mgSolnMastermixFloat + "");
            mgSolnMastermix.setTextColor(Color.BLACK);
        } else {
            mgSolnMastermix.setText("Stock is 0");
            mgSolnMastermix.setTextColor(Color.RED);
        }

        Float dntpsStockFloat = 0f;
        Float dntpsFinalFloat = 0f;
        Float dntpsMastermixFloat = 0f;
        try {
            dntpsStockFloat = Float.parseFloat(dntpsStock.getText().toString());
            dntpsFinalFloat = Float.parseFloat(dntpsFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dntpsStockFloat != 0) {
            dntpsMastermixFloat = dntpsFinalFloat * totalVolume / dntpsStockFloat;
            dntpsMastermix.setText(dntpsMastermixFloat + "");
            dntpsMastermix.setTextColor(Color.BLACK);
        } else {
            dntpsMastermix.setText("Stock is 0");
            dntpsMastermix.setTextColor(Color.RED);
        }

        Float fwdPrimerStockFloat = 0f;
        Float fwdPrimerFinalFloat = 0f;
        Float fwdPrimerMastermixFloat = 0f;
        try {
            fwdPrimerStockFloat = Float.parseFloat(fwdPrimerStock.getText().toString());
            fwdPrimerFinalFloat = Float.parseFloat(fwdPrimerFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fwdPrimerStockFloat != 0) {
            fwdPrimerMastermixFloat = fwdPrimerFinalFloat * totalVolume / fwdPrimerStockFloat;
            fwdPrimerMastermix.setText(fwdPrimerMastermixFloat + "");
            fwdPrimerMastermix.setTextColor(Color.BLACK);
        } else {
            fwdPrimerMastermix.setText("Stock is 0");
            fwdPrimerMastermix.setTextColor(Color.RED);
        }

        Float revPrimerStockFloat = 0f;
        Float revPrimerFinalFloat = 0f;
        Float revPrimerMastermixFloat = 0f;
        try {
            revPrimerStockFloat = Float.parseFloat(revPrimerStock.getText().toString());
            revPrimerFinalFloat = Float.parseFloat(revPrimerFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (revPrimerStockFloat != 0) {
            revPrimerMastermixFloat = revPrimerFinalFloat * totalVolume / revPrimerStockFloat;
            revPrimerMastermix.setText(revPrimerMastermixFloat + "");
            revPrimerMastermix.setTextColor(Color.BLACK);
        } else {
            revPrimerMastermix.setText("Stock is 0");
            revPrimerMastermix.setTextColor(Color.RED);
        }

        Float polymeraseStockFloat = 0f;
        Float polymeraseFinalFloat = 0f;
        Float polymeraseMastermixFloat = 0f;
        try {
            polymeraseStockFloat = Float.parseFloat(polymeraseStock.getText().toString());
            polymeraseFinalFloat = Float.parseFloat(polymeraseFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (polymeraseStockFloat != 0) {
            polymeraseMastermixFloat = polymeraseFinalFloat * totalVolume / polymeraseStockFloat;
            polymeraseMastermix.setText(polymeraseMastermixFloat + "");
            polymeraseMastermix.setTextColor(Color.BLACK);
        } else {
            polymeraseMastermix.setText("Stock is 0");
            polymeraseMastermix.setTextColor(Color.RED);
        }

        // Template has no stock, so its final value is used directly and scaled by the reaction
        // count in the water sum.
        Float templateFinalFloat = 0f;
        try {
            templateFinalFloat = Float.parseFloat(templateFinal.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The texts are read back: only the "Stock is 0" message contains "Stock", and numeric
        // text from a Float never does. Any reagent with a zero or unreadable stock therefore
        // blocks the water figure.
        if (pcrBufferMastermix.getText().toString().contains("Stock")
                || dntpsMastermix.getText().toString().contains("Stock")
                || mgSolnMastermix.getText().toString().contains("Stock")
                || fwdPrimerMastermix.getText().toString().contains("Stock")
                || revPrimerMastermix.getText().toString().contains("Stock")
                || polymeraseMastermix.getText().toString().contains("Stock")) {
            Log.d("dWater", "cannot calculate dwater");
            dWaterResult.setText("Cannot calculate dWater");
        } else {
            Float forDWater = pcrMastermixFloat + dntpsMastermixFloat + mgSolnMastermixFloat
                    + fwdPrimerMastermixFloat + revPrimerMastermixFloat + polymeraseMastermixFloat;
            // Water fills the rest of the total. For example, a total of 250, reagents summing to
            // 100, and a template of 1 per reaction over 10 reactions give 250 − (100 + 10) = 140.
            Float dWater = totalVolume - (forDWater + templateFinalFloat * numberOfReactionsFloat);
            Log.d("dWater", dWater + "");
            dWaterResult.setText(dWater + "");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the tracker records when this screen becomes
        // visible and when it is hidden.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
