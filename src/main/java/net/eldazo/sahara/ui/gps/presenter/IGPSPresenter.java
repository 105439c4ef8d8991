/*
 * Contract between the GPS screen and its presenter: binding the run service, adding and removing
 * its time, music, distance and location listeners, formatting values for display, skipping and
 * collecting the current song, and drawing the route on a map. In the implementation shown, the
 * listener methods need the service to be bound first, which is reported through the
 * OnServiceConnectedListener.
 */
package net.eldazo.sahara.ui.gps.presenter;

import android.content.Context;

import com.amap.api.maps2d.AMap;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnDistanceChangeListener;
import net.eldazo.sahara.service.OnLocationChangeListener;
import net.eldazo.sahara.service.OnMusicStateChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;

public interface IGPSPresenter extends IPresenter {
  /**
   * Unbinding must later use the same Context, since the binding belongs to it.
   */
  public void bindRunService(Context applicationContext);

  void unBindRunService(Context applicationContext);

  void addOnTimeChangeListener(OnTimeChangeListener mOnTimeChangeListener);

  void unOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener);

  void addOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener);

  void unOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener);

  void setOnServiceConnectedListener(OnServiceConnectedListener onServiceConnectedListener);

  void addOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener);

  void unOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener);

  String getTimeFormat(long sec);

  void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener);

  String format(float val);

  void nextMusic();

  Music getCurrentPlayMusic();

  void collectMusic();

  void unCollectMusic();

  void moveCamera(Context mContext, AMap map);
}
