/*
 * Base pager screen: it inflates the shared pager layout, looks up its header and footer controls
 * for subclasses, and remembers which page is current across recreation. It also drives background
 * music with the lifecycle: music resumes on onResume unless the screen was off, and pauses on
 * onStop only when the whole app has left the foreground or the screen went off. Moving between
 * the app's own activities therefore keeps the music playing. mAdapter and mIndicator are not
 * assigned in this class.
 */
package ssp.software.puntobase.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.R;
import ssp.software.puntobase.utils.FragmentAdapter;
import ssp.software.puntobase.utils.ScreenReceiver;
import ssp.software.puntobase.utils.SoundManager;
import ssp.software.puntobase.views.SoundButton;

public class BasePagerActivity extends BaseActivity
{
    protected static final String BUNDLE_CURRENT_PAGE_INDEX_KEY = "Pager.CurrentPageIndex";

    protected int mCurrentPageIndex = 0;
    protected ViewPager mPager;
    protected FragmentAdapter mAdapter;

    protected ArrayList<Fragment> mContentFragments = new ArrayList<>();

    protected CirclePageIndicator mIndicator;

    protected View mLayout;

    protected ImageView mLogoImageView;
    protected ImageView mBackButton;
    protected Button mOptionButton;
    protected ImageView mBannerImageView;
    protected Button mResetPurchasesButton;
    protected ImageButton mShareButton;
    protected SoundButton mSoundButton;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the page index is saved; the fragments themselves are not restored from this
        // bundle.
        outState.putInt(BUNDLE_CURRENT_PAGE_INDEX_KEY, mCurrentPageIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // getInt falls back to 0 when the key is absent, which is the first page.
            mCurrentPageIndex = savedInstanceState.getInt(BUNDLE_CURRENT_PAGE_INDEX_KEY);
        }

        // Inflated with no parent, so the root's layout parameters come from setContentView rather
        // than from the XML's parent.
        mLayout = getLayoutInflater().inflate(R.layout.pager_layout, null);
        setContentView(mLayout);

        mLogoImageView = (ImageView) findViewById(R.id.logoImageView);
        mBackButton = (ImageView) findViewById(R.id.backButton);
        mOptionButton = (Button) findViewById(R.id.optionButton);
        mBannerImageView = (ImageView) findViewById(R.id.bannerImageView);
        mResetPurchasesButton = (Button) findViewById(R.id.resetPurchases);
        mShareButton = (ImageButton) findViewById(R.id.shareButton);
        mSoundButton = (SoundButton) findViewById(R.id.toggleSoundButton);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Music stays paused when the screen was off, for instance when the screen is unlocked
        // straight back into this activity.
        SoundManager.getInstance().setBgMusicPaused(!(ScreenReceiver.wasScreenOn));
    }

    @Override
    protected void onStop()
    {
        // A stop caused by opening another of the app's activities leaves the music playing; only
        // leaving the app or turning the screen off pauses it.
        if (PuntoApplication.isApplicationBroughtToBackground(getApplicationContext()) || !ScreenReceiver.wasScreenOn)
        {
            SoundManager.getInstance().setBgMusicPaused(true);
        }
        super.onStop();
    }
}
