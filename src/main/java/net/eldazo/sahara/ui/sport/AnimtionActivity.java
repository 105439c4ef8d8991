package net.eldazo.sahara.ui.sport;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class AnimtionActivity extends BaseActivity {

	@IOC(id = R.id.anim_pop)
	private TextView mPopText;
	private int count = 3;
	private AnimationSet animationSet;
	private Timer timer;
	/**
	 * Timer ticks run off the main thread and only post here, so the text changes and the screen
	 * switch happen on the UI thread. Ticks reach this handler with count at 2, 1, then 0. At 0 it
	 * cancels the timer and opens SportActivity.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (count == 0) {
				mPopText.setAnimation(null);
				mPopText.setText("开始");
				timer.cancel();
				ToActivity(getIntent(), SportActivity.class, true);
				
			} else if (count != -1) {
				mPopText.setText(String.valueOf(count));
				animationSet.startNow();
			}
			
		}
		
	};

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_anim;
	}

	@Override
	protected void trySetupData() {
		mPopText.setText(String.valueOf(count));
		timer = new Timer();
		scaleAnim();
	}
	
	private void scaleAnim() {
		//scale
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		//alpha
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.5F);
		
		
		animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1000L);
		animationSet.setFillAfter(true);
		
		mPopText.setAnimation(animationSet);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Every later startNow ends here too, but count is already below 3 by then, so
				// only one timer is ever scheduled.
				if (count == 3) {
					timer.scheduleAtFixedRate(new TimerTask() {
						
						@Override
						public void run() {
							count--;
							mHandler.sendEmptyMessage(0);
						}
					}, 0L, 1000L);
				}
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		// A tick that still arrives takes count to -1, which the handler ignores.
		count = 0;
	}

}
