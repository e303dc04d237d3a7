package ssp.software.puntobase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ssp.software.puntobase.R;

/**
 * Typeface comes from the fontName attribute; without it the default typeface stays.
 */
public class HangyabolyTextView extends TextView {

	public HangyabolyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public HangyabolyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public HangyabolyTextView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			// Allow the user to override the desired typeface (by specifying the name of a *.ttf file
			//  under fonts/ in a custom attribute)
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.HangyabolyTextView);

			// Look up the custom typeface attribute
			String ttfName = a.getString(R.styleable.HangyabolyTextView_fontName);

			// If the typeface was overridden, use the new, user-specified typeface
			if (ttfName != null) {
				StringBuilder s = new StringBuilder();
				// fontName "foo" loads assets/fonts/foo.ttf.
				s.append("fonts/").append(ttfName).append(".ttf");

				Typeface font = Typeface.createFromAsset(getContext().getAssets(), s.toString());
				
				setTypeface(font);
			}
			
			// The TypedArray must be recycled after obtainStyledAttributes, including when no font
			// is given.
			a.recycle();
		}
		
	}
	
	
}
