/*
 * Button that flips the shared SoundManager mute setting on each click, logs the toggle as an
 * analytics event, and shows a background matching the mute state.
 */
package ssp.software.puntobase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.R;
import ssp.software.puntobase.utils.SoundManager;

public class SoundButton extends Button {
  private int mMutedResId = R.drawable.buttonsoundoff;
  private int mUnmutedResId = R.drawable.buttonsoundon;

  public SoundButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The background starts out matching the current mute state, which may have been set
    // elsewhere.
    updateState();

    this.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          FlurryAgent.logEvent(FlurryConstants.SOUND_TOGGLED_FLURRY_EVENT);

          if(SoundManager.getInstance().isMute()) {
            SoundManager.getInstance().unMute();
          } else {
            SoundManager.getInstance().mute();
          }

          // The state is read back from SoundManager rather than flipped locally, so the image
          // follows the real setting.
          updateState();
        }
      });
  }

  public void updateState() {
    if(!SoundManager.getInstance().isMute()) {
      setBackgroundResource(mUnmutedResId);
    } else {
      setBackgroundResource(mMutedResId);
    }
  }
}
