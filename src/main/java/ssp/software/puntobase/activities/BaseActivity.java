package ssp.software.puntobase.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every Punto activity; a FragmentActivity, so pages can use the support fragments.
 */
public class BaseActivity extends FragmentActivity
{
}
