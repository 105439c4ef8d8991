/*
 * Play screen that shows the current track and a progress ring, with pause/resume and next
 * buttons. trySetupData asks the presenter to bind the music service, and the rest of the setup
 * waits for onServiceConnected. Once connected, the activity registers itself for time and
 * play-state callbacks, hands over the list and position from the intent, and starts playback.
 * Play-state callbacks update the title, the cover and the presenter's playing flag, and that flag
 * decides what the left button does. onDestroy removes the listeners and then unbinds.
 */
package net.eldazo.sahara.ui.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.List;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnMusicPlayChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.ui.play.presenter.IPlayPresenter;
import net.eldazo.sahara.ui.play.presenter.PlayPresenterImpl;
import net.eldazo.sahara.ui.play.view.IPlayView;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;

public class PlayActivity extends BaseActivity<API,Sahara> implements OnServiceConnectedListener, OnTimeChangeListener,OnMusicPlayChangeListener,IPlayView {

    // 播放图片
    @IOC(id = R.id.iv_music_img)
    private SimpleDraweeView mMusicImg;
    // 播放信息
    @IOC(id = R.id.tv_music_name)
    private TextView mMusicName;
    @IOC(id = R.id.iv_left,click = true)
    private ImageView leftButton;
    @IOC(id = R.id.iv_right,click = true)
    private ImageView rightButton;
    @IOC(id = R.id.iv_title_back,click = true)
    private ImageView titleBack;
    @IOC(id = R.id.progress)
    private  DonutProgress mDonutProgress;

    private IPlayPresenter mPresenter;
    /**
     * The list that onMusicStart indexes by position. It comes from the intent's JSON extra, or
     * from the service when parsing yields null.
     */
    private List<Music> musics;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_play;
    }

    @Override
    protected void trySetupData() {
        // The listener is set before binding because the presenter only tells this activity about
        // the connection through it; binding completes later, asynchronously.
        mPresenter = new PlayPresenterImpl(this);
        mPresenter.setOnServiceConnectedListener(this);
        mPresenter.bindMusicService(this);
    }

    @Override
    public void onServiceConnected() {
        // Registration happens here, not in trySetupData, because the presenter's add methods
        // quietly skip while the service is still null.
        mPresenter.addOnTimeChangeListener(PlayActivity.this);
        mPresenter.addOnMusicPlayChangeListener(PlayActivity.this);
        musics = JSON.parseArray(getIntent().getStringExtra("musicList"), Music.class);
        // -1 means no position was passed; the presenter then skips start, so whatever the service
        // was doing carries on.
        int position = getIntent().getIntExtra("position", -1);
        // A given list replaces the service's list. Without one the service keeps its list.
        mPresenter.setMusicList(musics);
        mPresenter.start(position);
        Music music = mPresenter.getCurrentPlayMusic();
        // The guard covers a service that reports no current track.
        if (music != null) {
            mMusicName.setText(music.songName.concat("-").concat(music.singerName));
            ImageUitl.load(music.songPic, mMusicImg);
        }

        // Falling back to the service's list keeps onMusicStart's positions pointing into the list
        // that actually plays.
        if (musics == null) {
            musics = mPresenter.getMusicList();
        }
    }

    @Override
    public void onTimeChange(long time) {

    }

    @Override
    public void musicPlayedTime(int time, int total) {
        // The max is reset from total on each tick, so the ring shows elapsed time as a share of
        // the track; time 30 with total 120 fills a quarter.
        mDonutProgress.setMax(total);
        mDonutProgress.setProgress(time);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case  R.id.iv_title_back:
                onBackPressed();
                break;
            case R.id.iv_left:
                //暂停或继续播放
                mPresenter.onLeftButtonClick(v);
                break;
            case R.id.iv_right:
                //下一首
                mPresenter.onRightButtonClick(v);
                break;
        }
    }

    @Override
    public void onPauseChangeButtonImg() {
        // The button shows the action the next tap will take: the start icon while paused, the
        // pause icon while playing.
        leftButton.setImageResource(R.mipmap.ic_music_start);
    }

    @Override
    public void onStartChangeButtonImg() {
        leftButton.setImageResource(R.mipmap.ic_music_pause);
    }

    @Override
    protected void onDestroy() {
        //取消对ui的监听
        mPresenter.unOnMusicPlayChangeListener(PlayActivity.this);
        mPresenter.unOnTimeChangeListener(PlayActivity.this);
        //解除服务
        mPresenter.unBindMusicService(this);
        super.onDestroy();
    }

    @Override
    public void onMusicStart(int position) {
        // position is an index into musics, so it must match the list the service plays, which is
        // why onServiceConnected pushes or copies it.
        Music music = musics.get(position);
        mMusicName.setText(music.songName.concat("-").concat(music.singerName));
        ImageUitl.load(music.songPic, mMusicImg);
        // Setting the flag makes the next left-button tap pause rather than resume.
        mPresenter.setPlaying(true);
    }

    @Override
    public void onMusicPause(int position) {
        mPresenter.setPlaying(false);
    }

    @Override
    public void onMusicStop(int position) {
        mPresenter.setPlaying(false);
    }

    @Override
    public void onMusicReplay(int position) {
        mPresenter.setPlaying(true);
    }
}
