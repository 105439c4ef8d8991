/*
 * Sets up the daily health screen: it puts a HealthFragment into the main layout, wires the title
 * bar, shows the current weekday label and asks the AMap location library for live weather, which
 * arrives later in onWeatherLiveSearched and fills the weather and humidity texts. Tapping the
 * title text scrolls the fragment back to the top when needed and toggles its day calendar,
 * swapping the arrow icon to match. showOrHideCalendar does the same toggle without the scroll
 * reset. The weather proxy is created in init and released in onDestroy.
 */
package net.eldazo.sahara.ui.health;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;

import java.util.Calendar;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.TargetDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.ui.BaseActivity;

public class HealthActivity extends BaseActivity implements
        AMapLocalWeatherListener {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar counts Sunday as 1, so index 0 is the
     * Sunday label, and a Wednesday (4) reads index 3.
     */
    private String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四",
            "周五", "周六"};
    @IOC(id = R.id.week_text)
    private TextView mWeekText;
    @IOC(id = R.id.weather)
    private TextView mWeatherText;
    @IOC(id = R.id.pmText)
    private TextView mPMText;
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_pace)
    private TextView mTitlePace;
    /**
     * Created in trySetupData; onClick and showOrHideCalendar call into it, so they depend on that
     * setup having run.
     */
    private HealthFragment mHealthFragment;
    private LocationManagerProxy mLocationManagerProxy;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_health;
    }

    @Override
    protected void trySetupData() {
        mHealthFragment = new HealthFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, mHealthFragment).commit();
        mTitleText.setText(R.string.today);
        mTitleBack.setOnClickListener(this);
        mTitleText.setOnClickListener(this);
        mTitlePace.setOnClickListener(this);
        // DAY_OF_WEEK runs 1 to 7, so cal - 1 always falls within the seven-entry array.
        int cal = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        mWeekText.setText(weeks[cal - 1]);
        init();
    }

    /**
     * Registers this activity for live weather only; the result is delivered to
     * onWeatherLiveSearched.
     */
    private void init() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestWeatherUpdates(LocationManagerProxy.WEATHER_TYPE_LIVE,
                this);
    }

    @Override
    protected void onDestroy() {
        // The guard covers the case where init never ran, and clearing the field keeps a later
        // pass from destroying the proxy twice.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.destroy();
            mLocationManagerProxy = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Drawable drawable;
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_text:
                // Only scrolls when the fragment is scrolled down, so the calendar toggle happens
                // with the content at the top.
                if (mHealthFragment.getScrollY() > 0) {
                    mHealthFragment.setScrollY();
                }
                LogUtil.i("ScrollView", mHealthFragment.getScrollY());
                // Visible calendar is hidden and paired with the down arrow; any other state (gone
                // or invisible) is shown and paired with the up arrow.
                if (mHealthFragment.getDayCalendar() == View.VISIBLE) {
                    mHealthFragment.setDayCalendar(View.GONE);
                    drawable = getResources().getDrawable(R.mipmap.ic_main_down);
                } else {
                    mHealthFragment.setDayCalendar(View.VISIBLE);
                    drawable = getResources().getDrawable(R.mipmap.ic_main_up);
                }
                if (drawable != null) {
                    // setCompoundDrawables draws nothing for a drawable with empty bounds, so the
                    // bounds are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTitleText.setCompoundDrawables(null, null, drawable, null);
                }
                break;
            case R.id.title_pace:
                new TargetDialog(this).show();
                break;
            default:
                break;
        }
    }

    /**
     * Same toggle and icon swap as the title-text click, minus the scroll reset; public so code
     * outside this class can trigger it.
     */
    public void showOrHideCalendar() {
        Drawable drawable;
        if (mHealthFragment.getDayCalendar() == View.VISIBLE) {
            mHealthFragment.setDayCalendar(View.GONE);
            drawable = getResources().getDrawable(R.mipmap.ic_main_down);
        } else {
            mHealthFragment.setDayCalendar(View.VISIBLE);
            drawable = getResources().getDrawable(R.mipmap.ic_main_up);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitleText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setTitleText(String text) {
        mTitleText.setText(text);
    }

    @Override
    public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
        // Views change only for a non-null result with error code 0; on any error the weather and
        // humidity texts keep what they had.
        if (aMapLocalWeatherLive != null && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
            String weather = aMapLocalWeatherLive.getWeather();
            String humidity = aMapLocalWeatherLive.getHumidity();
            mWeatherText.setText(weather);
            // Humidity is shown after a fixed label prefix, e.g. a value of 60 becomes the label
            // followed by 60.
            mPMText.setText("湿度 ".concat(humidity));
        }
    }

    /**
     * Left empty because init requests only the live weather type.
     */
    @Override
    public void onWeatherForecaseSearched(AMapLocalWeatherForecast aMapLocalWeatherForecast) {

    }
}
