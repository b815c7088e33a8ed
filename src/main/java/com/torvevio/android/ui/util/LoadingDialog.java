package com.torvevio.android.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.prirero.mj.protocolpedia.R;

/**
 * The progress dialog a screen shows while it waits for the server; it cannot be cancelled, the
 * screen dismisses it when the answer is in.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadingdlg);
		setCancelable(false);
	}
}
