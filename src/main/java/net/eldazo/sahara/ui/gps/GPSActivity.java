/*
 * Screen that shows a run's route on a map with live time, distance, speed and calorie readouts
 * and the current song. onCreate fills the readouts and song from the launching Intent's
 * "TextData" and "Music" extras, then binds the run service through the presenter. Only after the
 * presenter reports the connection does the activity register itself as time, music, distance and
 * location listener and draw the route recorded so far. Later readings arrive through those
 * listener callbacks, each passed to an update method that formats through the presenter. Collect
 * results come back as "ADD_COLLECT" or "DELETE_MUSIC" broadcasts, which are handed to the
 * presenter's dealReceive.
 */
package net.eldazo.sahara.ui.gps;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.List;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnDistanceChangeListener;
import net.eldazo.sahara.service.OnLocationChangeListener;
import net.eldazo.sahara.service.OnMusicStateChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.ui.gps.presenter.GPSPresenterImpl;
import net.eldazo.sahara.ui.gps.presenter.IGPSPresenter;
import net.eldazo.sahara.ui.gps.view.IGPSView;
import net.eldazo.sahara.ui.run.model.TextData;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;

public class GPSActivity extends BaseActivity<API, Sahara> implements IGPSView, OnServiceConnectedListener,
  OnTimeChangeListener, OnMusicStateChangeListener, OnDistanceChangeListener, OnLocationChangeListener {
  @IOC(id = R.id.tv_speed)
  private TextView mSpeedText;
  @IOC(id = R.id.tv_distance)
  private TextView mDistanceText;
  @IOC(id = R.id.tv_calorie)
  private TextView mCalText;
  @IOC(id = R.id.tv_time)
  private TextView mTimeText;
  @IOC(id = R.id.progress)
  private DonutProgress mDonutProgress;
  @IOC(id = R.id.tv_music_name)
  private TextView mMusicName;
  @IOC(id = R.id.tv_music_anr)
  private TextView mSingerName;
  @IOC(id = R.id.mapView)
  private MapView mMapView;
  private AMap mAMap;
  private IGPSPresenter mPresenter;
  /**
   * Set only in onServiceConnected; onDestroy checks it because the presenter's remove calls go
   * through a service reference that is null before the connection.
   */
  private boolean mServiceConnected;
  @IOC(id = R.id.iv_music_img)
  private SimpleDraweeView mMusicImg;
  @IOC(click = true, id = R.id.iv_collect)
  private ImageView collectButton;
  @IOC(click = true, id = R.id.iv_next)
  private ImageView nextButton;
  /**
   * Null until the first collect request; a new dialog is created by each collecting() call and
   * dismissed when that request's result arrives.
   */
  private ProgressDialog collectDialog;
  @IOC(click = true, id = R.id.iv_gps)
  private ImageView mGpsButton;


  @Override
  protected BaseActivity entity() {
    return this;
  }

  @Override
  protected void trySetupData() {

  }

  @Override
  protected int getLayoutResouce() {
    return R.layout.activity_gps;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers the two broadcast actions whose results reach onReceive and then the presenter's
    // dealReceive.
    addAction("ADD_COLLECT", "DELETE_MUSIC");
    // The map view must get onCreate with the saved state before getMap; the lifecycle overrides
    // below forward onResume, onPause, onDestroy and onSaveInstanceState the same way.
    mMapView.onCreate(savedInstanceState);
    mAMap = mMapView.getMap();
    mPresenter = new GPSPresenterImpl(this);
    // The listener is set before binding so the connection callback can reach this activity.
    mPresenter.setOnServiceConnectedListener(this);
    // Listener registration waits for onServiceConnected, because the presenter's listener methods
    // use a service reference that exists only after the bind completes.
    mPresenter.bindRunService(this);
    mGpsButton.setImageResource(R.mipmap.ic_close);
    // The Music extra is optional; without it the song views keep their layout defaults until
    // onMusicStateStart supplies a track.
    Music mm = (Music) getIntent().getSerializableExtra("Music");
    if (mm != null) {
      mMusicName.setText(mm.songName);
      ImageUitl.load(mm.songPic,mMusicImg);
      mSingerName.setText(mm.singerName);
      if (Boolean.valueOf(mm.like)) {
        collectButton.setImageResource(R.mipmap.ic_collected);
      } else {
        collectButton.setImageResource(R.mipmap.ic_collect);
      }
    }
    // TextData is read without a null check, so the launcher must always supply it; its four
    // values stay on screen until the service sends fresh readings.
    TextData textData = (TextData) getIntent().getSerializableExtra("TextData");
    mCalText.setText(textData.calorie);
    mDistanceText.setText(textData.distance);
    mSpeedText.setText(textData.speed);
    mTimeText.setText(textData.time);
  }

  @Override
  public void onServiceConnected() {
    mServiceConnected = true;
    mPresenter.addOnTimeChangeListener(this);
    mPresenter.addOnMusicStateChangeListener(this);
    mPresenter.addOnDistanceChangeListener(this);
    mPresenter.setOnLocationChangeListener(this);
    // Draws the route recorded before this screen opened and centres on its last point; later
    // points arrive through onChange.
    mPresenter.moveCamera(this, mAMap);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mMapView.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mServiceConnected) {
      mPresenter.unOnDistanceChangeListener(this);
      mPresenter.unOnMusicStateChangeListener(this);
      mPresenter.unOnTimeChangeListener(this);
    }
    mPresenter.unBindRunService(this);
    mMapView.onDestroy();
    mMapView = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mMapView.onSaveInstanceState(outState);
  }

  /**
   * The persistable variant forwards only the plain Bundle to the map view.
   */
  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    super.onSaveInstanceState(outState, outPersistentState);
    mMapView.onSaveInstanceState(outState);
  }

  @Override
  public void onTimeChange(long time) {
    updateTime(time);
  }

  @Override
  public void musicPlayedTime(int time, int total) {
    // The max is set first so the progress is measured against the current track's length.
    mDonutProgress.setMax(total);
    mDonutProgress.setProgress(time);
  }

  @Override
  public void onMusicStateStart(Music music) {
    mMusicName.setText(music.songName);
    ImageUitl.load(music.songPic,mMusicImg);
    mSingerName.setText(music.singerName);
    if (Boolean.valueOf(music.like)) {
      collectButton.setImageResource(R.mipmap.ic_collected);
    } else {
      collectButton.setImageResource(R.mipmap.ic_collect);
    }
  }

  @Override
  public void onMusicStatePause(Music music) {
  }

  @Override
  public void onMusicStateStop(Music music) {
  }

  @Override
  public void onMusicStateReplay(Music music) {
  }

  @Override
  public void updateTime(long t) {
    LogUtil.i("跑步时间", " time = " + t);
    mTimeText.setText(mPresenter.getTimeFormat(t));
  }

  @Override
  public void updateDistance(float distance) {
    mDistanceText.setText(mPresenter.format(distance));
  }

  @Override
  public void updateSpeed(float speed) {
    // The speed is scaled by 60 * 1000 before formatting with a minutes-and-seconds pattern, so a
    // value of 5.5 becomes 330000 milliseconds, five and a half minutes.
    mSpeedText.setText(DateUtil.dateFormat((long) (speed * 60 * 1000), "mm′ss″"));
  }

  @Override
  public void updateCalorie(float calorie) {
    mCalText.setText(mPresenter.format(calorie));
  }

  @Override
  public void addCollectSuccess(String returnMsg, boolean b) {
    // b is true after a successful collect and false after a successful un-collect; the icon and
    // tip follow it.
    collectButton.setImageResource(b ? R.mipmap.ic_collected : R.mipmap.ic_collect);
    Tips(b ? "收藏成功" : "取消收藏成功");
    // The null check covers a result arriving when collecting() has not run in this activity.
    if (collectDialog != null) {
      collectDialog.dismiss();
    }
  }

  @Override
  public void addCollectError(String returnMsg) {
    Tips(returnMsg);
    if (collectDialog != null) {
      collectDialog.dismiss();
    }
  }

  @Override
  public void cannotCollect() {
    // Shown when the service's collectCurrentMusic returns false, so no dialog is opened.
    Tips("有歌曲正在收藏中，请稍后再试。");
  }

  @Override
  public void collecting() {
    // Each request overwrites the reference, so only the newest dialog is dismissed by a result.
    collectDialog = new ProgressDialog(this, R.style.progressDialog, "请稍后..");
    collectDialog.show();
  }

  @Override
  public void onDistanceChange(float distance) {
    updateDistance(distance);
  }

  @Override
  public void onSpeedChange(float speed) {
    updateSpeed(speed);
  }

  @Override
  public void OnCalorieChange(float cal) {
    updateCalorie(cal);
  }

  @Override
  public void onChange(List<LatLng> latLngs) {
    // Every overlay is removed and the whole path redrawn from the list each time, so the list
    // must hold the complete route.
    mAMap.clear();
    PolylineOptions options = new PolylineOptions();
    options.addAll(latLngs);
    options.width(20).color(getResources().getColor(R.color.red));
    mAMap.addPolyline(options);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_collect:
        // The current track can be null while the service has not loaded one, and its like flag is
        // read next.
        if (mPresenter.getCurrentPlayMusic() == null) {
          Tips("歌曲加载中，请稍后再试。");
          return;
        }
        // The current like flag picks the direction of the toggle; the icon changes only when the
        // result broadcast arrives.
        if (Boolean.valueOf(mPresenter.getCurrentPlayMusic().like)) {
          mPresenter.unCollectMusic();
        } else {
          mPresenter.collectMusic();
        }
        break;
      case R.id.iv_next:
        mPresenter.nextMusic();
        break;
      case R.id.iv_gps:
        // The GPS button closes this screen through normal back navigation.
        onBackPressed();
        break;
    }
  }

  @Override
  public void onReceive(Intent intent) {
    // Both collect actions registered in onCreate end up here.
    mPresenter.dealReceive(intent);
  }
}
