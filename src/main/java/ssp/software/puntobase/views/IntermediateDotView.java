/*
 * Shows a dot with the medium dot image, sized and placed like any DotView.
 */
package ssp.software.puntobase.views;

import android.content.Context;

import ssp.software.puntobase.R;

public class IntermediateDotView extends DotView {

	public IntermediateDotView(Context context) {
		super(context);
		setImageResource(R.drawable.mediumdot);
	}

}
