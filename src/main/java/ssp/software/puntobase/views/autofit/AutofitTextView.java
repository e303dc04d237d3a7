package ssp.software.puntobase.views.autofit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view that shrinks its text to fit its width.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView
{
    public AutofitTextView(Context context)
    {
        super(context);
    }

    public AutofitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
