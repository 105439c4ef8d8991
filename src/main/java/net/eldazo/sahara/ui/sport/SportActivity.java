/*
 * Runs the workout screen. It builds or restores three tab panels (chart, record and map), kept in
 * a fixed order, and lays a music panel over them. While the screen is open it gathers location
 * fixes into a list capped at 50 points, which getPoints exposes, and it stops location if no fix
 * arrives within 15 seconds. A server call switches the ringback tone when the run starts, and
 * another switches it back on exit; each is sent again after a delay when it fails. Leaving goes
 * through the quit dialog unless setIsSaved has marked the run saved, and onResult then ends the
 * run.
 */
package net.eldazo.sahara.ui.sport;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.FragmentAdapter;
import net.eldazo.sahara.dialog.QuitDialog;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.step.StepService;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

/**
 * 运动主界面
 */
public class SportActivity extends BaseActivity implements BaseDialog.OnResultListener, FragmentAdapter.OnCheckedListener, AMapLocationListener, LocationListener,Runnable{

    //咪咕音乐片段
    private MiGuMusicFragment mMiGuMusicFragment;

    @IOC(id = R.id.tab_group)
    private RadioGroup mTabGroup;
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    /* 咪咕音乐 */
    @IOC(id = R.id.miGu_content)
    private FrameLayout mMusicContent;

    @IOC(id = R.id.tab_music)
    private TextView mMusicBtn;

    /* 运动 */
    @IOC(id = R.id.sport_content)
    private LinearLayout mSportContent;

    private FragmentAdapter mAdapter;
    /**
     * Index 0 is the chart panel, 1 the record panel and 2 the map panel. onSaveInstanceState,
     * onResult, onChecked and onLocationChanged reach the panels by these positions, so both
     * branches of onCreate must add them in this order.
     */
    private ArrayList<Fragment> fragments;

    //是否保存运动
    private boolean isSaved;
    //步数服务
    private StepService mService;

    // 定位我的经纬度
    private LocationManagerProxy aMapLocManager = null;
    
    // 存储点
    private ArrayList<LatLng> mPoints;

    //最近一次定位结果，为空表示还没有定位成功
    private AMapLocation aMapLocation;
    
    /**
     * Main-thread handler shared by the 15 s location check, which posts this activity as a
     * Runnable, and by the tone retry runnables.
     */
    private Handler handler = new Handler();
    /**
     * Next index to remove once mPoints goes past 50 entries. It cycles from 1 to 50, so index 0
     * is never removed.
     */
    private int deleteItem = 1;
    // Wait before a failed ringback-tone switch is sent again.
    private static final int RETRY_DELAY = 5 * 1000;
    
    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_sport;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragments = new ArrayList<>();
        mMiGuMusicFragment = new MiGuMusicFragment();

        // On a fresh start all panels are new and the run counts as started. When restoring after
        // the system destroyed the activity, panels the fragment manager kept are found by their
        // class-name tags, and only missing ones are built.
        if (savedInstanceState == null) {
            mMiGuMusicFragment = new MiGuMusicFragment();
            ChartFragment mChartFragment = new ChartFragment();
            RecordFragment mRecordFragment = new RecordFragment();
            MapFragment mapFragment = new MapFragment();


            fragments.add(mChartFragment);
            fragments.add(mRecordFragment);
            fragments.add(mapFragment);

            // Only a fresh start flags the record panel as started; the restore branch passes
            // false.
            mRecordFragment.setIsStart(true);
        } else {
            ChartFragment mChartFragment = (ChartFragment) getSupportFragmentManager().findFragmentByTag(ChartFragment.class.getName());
            RecordFragment mRecordFragment = (RecordFragment) getSupportFragmentManager().findFragmentByTag(RecordFragment.class.getName());
            MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());

            mMiGuMusicFragment = (MiGuMusicFragment) getSupportFragmentManager().findFragmentByTag(MiGuMusicFragment.class.getName());

            //中间记录模块数据还原
            if (mChartFragment == null) {
                mChartFragment = new ChartFragment();
            }

            if (mRecordFragment == null) {
                mRecordFragment = new RecordFragment();
            }

            if (mapFragment == null) {
                mapFragment = new MapFragment();
            }

            if (mMiGuMusicFragment == null) {
                mMiGuMusicFragment = new MiGuMusicFragment();
            }

            // These keys are the ones written in onSaveInstanceState. A missing key reads as 0.
            float distance = savedInstanceState.getFloat("distance");
            long onSaveTime = savedInstanceState.getLong("onSaveTime");
            long useTime = savedInstanceState.getLong("useTime");

            LogUtil.i("savedInstanceState", "distance = " + savedInstanceState.getFloat("distance") + " onSaveTime = " + onSaveTime + " useTime = " + useTime);

            // The distance is not set again: the step service goes on from the run's latest
            // kilometre row, which the old record panel wrote when it was destroyed.
            // Restores elapsed time as the saved use time plus the time the activity was gone. For
            // example, saved at 1,000,000 ms with useTime 60,000, and restored at 1,030,000 ms,
            // this gives 1,030,000 + 60,000 − 1,000,000 = 90,000.
            mRecordFragment.setTimeMil(System.currentTimeMillis() + useTime - onSaveTime);
            mRecordFragment.setIsStart(false);


            fragments.add(mChartFragment);
            fragments.add(mRecordFragment);
            fragments.add(mapFragment);
        }

        // The music panel always goes into its own container, outside the tab content, and stays
        // hidden until the music tab is tapped.
        getSupportFragmentManager().beginTransaction().replace(R.id.miGu_content, mMiGuMusicFragment).commit();

        mMusicContent.setVisibility(View.INVISIBLE);
        mTitleText.setText("运动");
        mTitleMore.setVisibility(View.INVISIBLE);

        // The tab panels go into R.id.content. Calling onCheckedChanged for tab_center by hand
        // shows a panel before the user taps any tab.
        mAdapter = new FragmentAdapter(this, fragments, R.id.content, mTabGroup, getSupportFragmentManager());
        //设置默认选中
        mAdapter.onCheckedChanged(mTabGroup,R.id.tab_center);
        mAdapter.setCheckedListener(this);

        setOnClickListeners();

        aMapLocManager = LocationManagerProxy.getInstance(this);
        /*
         * 设置true表示混合定位中包含gps定位；
         * 定位请求参数依次为定位provider、时间间隔(毫秒)、距离间隔(米)、定位监听者
         */
        aMapLocManager.setGpsEnable(true);
        aMapLocManager.requestLocationData("lbs", 10 * 1000, 10, this);
        // Posting this activity schedules run(), which gives up on location if aMapLocation is
        // still null after 15 seconds.
        handler.postDelayed(this, 15 * 1000);
        
        mPoints = new ArrayList<LatLng>();

        // The run-start tone switch is sent once the screen is set up; on failure it re-sends
        // itself.
        changeRBTBeforeRun();
    }

    /**
     * 捕获activity被系统销毁时要保存的数据，
     * 防止再次切回运动界面后出现数据错误情况
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Position 1 is the record panel. Its use time and the save time let onCreate rebuild
        // elapsed time after a restore.
        RecordFragment rf = (RecordFragment) fragments.get(1);

        //记录保存时的系统时间
        outState.putLong("onSaveTime", System.currentTimeMillis());
        //记录运动时间
        outState.putLong("useTime", rf.getUseTime());
        //记录距离
        outState.putFloat("distance", rf.getDistanceValue());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);


    }


    @Override
    protected void trySetupData() {

    }


    /**
     *  开始运动
     */
    private void changeRBTBeforeRun(){
        // The response contents are ignored; only a failure is acted on.
        mSahara.api.changeRBTBeforeRun(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode,String returnMsg,String returnData) {
            }

            @Override
            public void onErrorResponse(String error) {
                // On error the request is sent again after RETRY_DELAY, until a response arrives
                // or the screen has closed: an ended run no longer asks for the running tone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            changeRBTBeforeRun();
                    }
                }, RETRY_DELAY);
            }
        });
    }

    /**
     *  结束运动
     */
    private void changeRBIAfterRun(){
        // Called on both exit paths: from onResult when the user confirms, and from onBackPressed
        // when the run is already saved.
        mSahara.api.changeRBIAfterRun(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
            }

            @Override
            public void onErrorResponse(String error) {
                // Sent when the screen closes, so it goes on after RETRY_DELAY each time until the
                // user's own tone is back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeRBIAfterRun();
                    }
                }, RETRY_DELAY);
            }
        });
    }

    private void setOnClickListeners() {
        mTitleBack.setOnClickListener(this);
        mMusicBtn.setOnClickListener(this);
    }

    /**
     * 设置是否已保存数据(在RecorderFragment那里同步是否保存
     * 判断onBackPressed该执行的方法)
     * @param isSaved
     */
    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public StepService getService() {
        return mService;
    }

    public void setService(StepService mService) {
        this.mService = mService;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//返回按钮
            case R.id.title_back:
                // An unsaved run asks first through QuitDialog, which passes this activity as its
                // listener, so the user's choice comes back to onResult.
                if (isSaved) {
                    this.onBackPressed();
                } else {
                    new QuitDialog(this, this).show();
                }
                break;
            //咪咕音乐
            case R.id.tab_music:
                // Showing music hides the sport content; onBackPressed undoes this before doing
                // anything else.
                mSportContent.setVisibility(View.INVISIBLE);
                mMusicContent.setVisibility(View.VISIBLE);
                break;
        }
    }

    //监听退出Dialog按键结果
    @Override
    public void onResult(int resultCode, String data) {
        // Code 0 means the user chose to quit. Any other code only closes the dialog and leaves
        // the run going.
        switch (resultCode) {
            case 0://退出
                //结束运动
                changeRBIAfterRun();
                PreferenceUtil.removeKey("runId");
                // Calls the parent's back handling directly, because this class's own
                // onBackPressed would show the dialog again for an unsaved run.
                super.onBackPressed();
                //停止运动，隐藏计时
                ((RecordFragment) fragments.get(1)).stopRun();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Location and the 15 s check end with the screen.
        handler.removeCallbacks(this);
        stopLocation();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the music panel when it is showing, so one press never both closes
        // music and leaves the run.
        if (mMusicContent.getVisibility() == View.VISIBLE) {
            mMusicContent.setVisibility(View.INVISIBLE);
            mSportContent.setVisibility(View.VISIBLE);
        } else {
            if (isSaved) {
                //结束运动
                changeRBIAfterRun();
                PreferenceUtil.removeKey("runId");
                super.onBackPressed();
            } else {
                new QuitDialog(this, this).show();
            }
        }
    }

    @Override
    public void onChecked(int currentItem) {
        // Position 0 is the chart panel; its chart is refreshed each time its tab is chosen.
        if (currentItem == 0) {
            ((ChartFragment) fragments.get(0)).updataChart();
        }
    }
    
    /**
     * 销毁定位
     */
    private void stopLocation() {
    	// The null check is needed because both run() and onDestroy call this method; a second
    	// call only resets the field.
    	if (this.aMapLocManager != null) {
    		this.aMapLocManager.removeUpdates(this);
    		this.aMapLocManager.destroy();
		}
    	this.aMapLocManager = null;
    }
    
    /**
     * 返回存储点
     * @return
     */
    public ArrayList<LatLng> getPoints() {
    	return this.mPoints;
    }
    
    @Override
    public void onLocationChanged(AMapLocation location) {
    	// A null fix is ignored. Any non-null fix is kept in aMapLocation, which makes the 15 s
    	// check leave location running.
    	if (location != null) {
			// 定位成功
			this.aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
	        LatLng mLatLng = new LatLng(geoLat, geoLng);

	        //得到的经纬度存储进list
	        mPoints.add(mLatLng);
	        
	        //只存50个点的信息
	        if (mPoints.size() > 50) {
				// When the list reaches 51 points, one is removed to keep 50. The removed index
				// starts at 1, moves up by one each time and wraps from 50 back to 1. The 51st fix
				// removes index 1, the 52nd removes index 2, and the point at index 0 stays.
				mPoints.remove(deleteItem);
				deleteItem++;
				if (deleteItem == 51) {
					deleteItem = 1;
				}
			}
            // The map is redrawn only while its panel is visible; otherwise the points simply
            // build up in mPoints.
            if (fragments.get(2).isVisible()) {
                ((MapFragment) fragments.get(2)).updateMap();
            }
		} 
    }

    /**
     * The platform LocationListener callbacks do nothing; fixes are handled only through the
     * AMapLocation overload above.
     */
    @Override
    public void onLocationChanged(Location location) {
        
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {
        
    }

    @Override
    public void onProviderDisabled(String provider) {
        
    }


    @Override
    public void run() {
        //15秒内还没有定位成功就移除定位请求
        if (aMapLocation == null) {
            // Runs once, 15 seconds after onCreate. If any fix has arrived by then, it does
            // nothing and location keeps running.
            Tips("15秒内还没有定位成功，停止定位");
            stopLocation();
        }
    }

}
