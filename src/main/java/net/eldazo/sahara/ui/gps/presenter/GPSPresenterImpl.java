/*
 * Links the GPS screen to the bound RunService. It binds with BIND_AUTO_CREATE, keeps the service
 * reference once the binder arrives, and then notifies the registered OnServiceConnectedListener.
 * Most other methods delegate straight to that reference, so they may only be called while it is
 * set. Collect and un-collect requests go through the service; their outcome returns later as an
 * ADD_COLLECT or DELETE_MUSIC broadcast, which dealReceive turns into view callbacks and reports
 * back to the service. It also formats values for display and draws the stored route on a map.
 */
package net.eldazo.sahara.ui.gps.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.LinkedList;
import java.util.TimeZone;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.player.Music;
import net.eldazo.sahara.service.OnDistanceChangeListener;
import net.eldazo.sahara.service.OnLocationChangeListener;
import net.eldazo.sahara.service.OnMusicStateChangeListener;
import net.eldazo.sahara.service.OnTimeChangeListener;
import net.eldazo.sahara.service.RunService;
import net.eldazo.sahara.ui.gps.view.IGPSView;
import net.eldazo.sahara.ui.run.presenter.OnServiceConnectedListener;

public class GPSPresenterImpl extends PresenterImp<API, IGPSView> implements IGPSPresenter {
  /**
   * Must be set before bindRunService so the connection callback can reach the view.
   */
  private OnServiceConnectedListener onServiceConnectedListener;

  public GPSPresenterImpl(IGPSView iView) {
    super(iView);
  }

  /**
   * Null until onServiceConnected runs and again after onServiceDisconnected.
   */
  private RunService mService;
  private ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // The cast expects the binder to be RunService's own RunBinder.
      mService = ((RunService.RunBinder) service).getService();
      if (onServiceConnectedListener != null)
        onServiceConnectedListener.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // After this, every delegating method fails until the service reconnects.
      mService = null;
    }
  };

  @Override
  public void bindRunService(Context context) {
    Intent intent = new Intent(context, RunService.class);
    // BIND_AUTO_CREATE starts the service if it is not running.
    context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void unBindRunService(Context context) {
    // Unbinds the same connection object passed to bindService.
    context.unbindService(mConnection);
  }

  @Override
  public void addOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
    mService.addOnTimeChangeListener(onTimeChangeListener);
  }

  @Override
  public void unOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
    mService.unOnTimeChangeListener(onTimeChangeListener);
  }

  @Override
  public void addOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener) {
    mService.addOnMusicStateChangeListener(onMusicStateChangeListener);
  }

  @Override
  public void unOnMusicStateChangeListener(OnMusicStateChangeListener onMusicStateChangeListener) {
    mService.unOnMusicStateChangeListener(onMusicStateChangeListener);
  }

  @Override
  public void setOnServiceConnectedListener(OnServiceConnectedListener listener) {
    onServiceConnectedListener = listener;
  }

  @Override
  public void addOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener) {
    mService.addOnDistanceChangeListener(mOnDistanceChangeListener);
  }

  @Override
  public void unOnDistanceChangeListener(OnDistanceChangeListener mOnDistanceChangeListener) {
    mService.unOnDistanceChangeListener(mOnDistanceChangeListener);
  }

  @Override
  public String getTimeFormat(long t) {
    // Formatting in GMT+0 keeps an elapsed duration from being shifted by the device's zone
    // offset.
    return DateUtil.dateFormat(t, "HH:mm:ss", TimeZone.getTimeZone("GMT+0"));
  }

  @Override
  public void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
    mService.setOnLocationChangeListener(onLocationChangeListener);
  }

  @Override
  public String format(float val) {
    // Two decimal places, so 3.14159f gives "3.14"; the default locale decides the decimal
    // separator.
    return String.format("%1$.2f", val);
  }

  @Override
  public void nextMusic() {
    mService.next();
  }

  @Override
  public Music getCurrentPlayMusic() {
    return mService.getCurrentPlayMusic();
  }

  @Override
  public void collectMusic() {
    // True means the service accepted the request and a result broadcast will follow, so the view
    // shows progress; false means no request was started.
    if (mService.collectCurrentMusic(api, true)) {
      iView.collecting();
    } else {
      iView.cannotCollect();
    }
  }

  @Override
  public void unCollectMusic() {
    if (mService.collectCurrentMusic(api, false)) {
      iView.collecting();
    } else {
      iView.cannotCollect();
    }
  }

  @Override
  public void moveCamera(Context context, AMap mAMap) {
    LinkedList<LatLng> latLngs = mService.getLatLngs();
    // With no points yet, nothing is drawn and the camera stays put.
    if (latLngs != null && latLngs.size() > 0) {
      PolylineOptions options = new PolylineOptions();
      options.addAll(latLngs);
      options.width(20).color(context.getResources().getColor(R.color.red));
      mAMap.addPolyline(options);
      // Centres on the most recent point at once (a second animation would stop the first), then
      // zooms in as an animation.
      mAMap.moveCamera(CameraUpdateFactory
        .changeLatLng(latLngs.get(latLngs.size() - 1)));
      // Zoom level 20 is applied after the centre move above.
      mAMap.animateCamera(CameraUpdateFactory.zoomTo(20f));
    }
  }

  @Override
  public void dealReceive(Intent intent) {
    // The base class handles the intent before the collect actions are checked.
    super.dealReceive(intent);
    // Both actions are expected to carry a Result extra; it is read before the action is checked.
    Result result = (Result) intent.getParcelableExtra("Result");
    if ("ADD_COLLECT".equals(intent.getAction())) {
      // Only returnCode 3 counts as success; any other code shows the returned message and reports
      // collectError to the service.
      if (result.returnCode == 3) {
        iView.addCollectSuccess(result.returnMsg, true);
        // The view is updated before the service is told the song is now collected.
        mService.collectDone(true);
      } else {
        iView.addCollectError(result.returnMsg);
        mService.collectError();
      }
    } else if ("DELETE_MUSIC".equals(intent.getAction())) {
      if (result.returnCode == 3) {
        iView.addCollectSuccess(result.returnMsg, false);
        // false tells the service the song is no longer collected.
        mService.collectDone(false);
      } else {
        iView.addCollectError(result.returnMsg);
        mService.collectError();
      }
    }
  }
}
