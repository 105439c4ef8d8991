/*
 * Hosts the favourites list fragment under a title bar and mirrors the music service's play state
 * on an animated title icon. It binds to MusicService during setup and, once connected, registers
 * itself as play-change listener; each play callback starts or stops the animation, updates the
 * fragment's playing marker and sets isPlay, which decides whether tapping the icon opens the
 * player. onDestroy unregisters the listener and unbinds.
 */
package net.eldazo.sahara.ui.mycollect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.service.MusicService;
import net.eldazo.sahara.service.OnMusicPlayChangeListener;
import net.eldazo.sahara.ui.play.PlayActivity;

public class MyCollectActivity extends BaseActivity<API,Sahara> implements OnMusicPlayChangeListener {

    @IOC(id = R.id.tv_title_text)
    private TextView title;
    @IOC(id = R.id.iv_title_more,click = true)
    private ImageView playAmin;
    @IOC(id = R.id.iv_title_back,click = true)
    private ImageView back;
    private AnimationDrawable animationDrawable;
    /**
     * True after start, pause or replay and false after stop, so a paused track still lets the
     * icon open the player.
     */
    private boolean isPlay;
    private MyCollectFragment myCollectFragment;
    private MusicService musicService;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void trySetupData() {
        title.setText("我的收藏");
        playAmin.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable)playAmin.getDrawable();
        myCollectFragment = new MyCollectFragment();
        // Stopped at setup so the icon stays still until the service reports a start.
        animationDrawable.stop();
        // Play callbacks can only arrive after the connection completes; until then the icon and
        // isPlay keep their initial state.
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_my_collect, myCollectFragment).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_more:
                if(isPlay)
                ToActivity(PlayActivity.class, false);
                break;
        }
    }
    
    void playMusicAnim(){
        if(!animationDrawable.isRunning()){
            animationDrawable.start();
        }
    }

    void stopMusicAnim(){
        if(animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(animationDrawable != null){
            animationDrawable = null;
        }
        if(musicService != null){
            // The listener is removed before the reference is dropped, since the service holds
            // this activity as a listener.
            musicService.unOnMusicPlayChangeListener(this);
            musicService = null;
        }
        // Matches the bindService call in trySetupData.
        unbindService(mConnection);
        mConnection = null;
    }

    @Override
    protected BaseActivity entity() {
        return this;
    }

    public void onMusicStart(int location) {
        playMusicAnim();
        // The fragment ignores this while its adapter does not exist yet.
        myCollectFragment.changeMusicPlayPic(location);
        isPlay = true;
    }

    public void onMusicPause(int location) {
        stopMusicAnim();
        isPlay = true;
    }

    public void onMusicStop(int location) {
        stopMusicAnim();
        myCollectFragment.goneMusicPic();
        isPlay = false;
    }

    public void onMusicReplay(int location) {
        playMusicAnim();
        isPlay = true;
    }
    private ServiceConnection mConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicService.MusicBinder, so the service must return that type
            // from onBind.
            musicService=((MusicService.MusicBinder) service).getService();
            musicService.addOnMusicPlayChangeListener(MyCollectActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
