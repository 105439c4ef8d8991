/*
 * Shows one day of health data on a scrolling page: hourly walking steps in a bar chart, a
 * progress ring against the step goal, running distance, time and calories, walking and running
 * calories, up to three weight and heart entries, a daily blog article and ranking figures.
 * trySetup gets the DAOs and wires the adapters, lists and click targets, then loads today;
 * onDateChanged reloads whatever day is picked on the calendar. Both paths go through queryOneday,
 * which reads local records through the DAOs and starts two server requests that fill their views
 * when they answer. For today, live WalkingStep segments are added to the archived WalkHistory
 * totals; for other days, only the history is read.
 */
package net.eldazo.sahara.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.adapter.main.HeartAdapter;
import net.eldazo.sahara.adapter.main.HeightAdapter;
import net.eldazo.sahara.entity.Article;
import net.eldazo.sahara.entity.RunEntity;
import net.eldazo.sahara.entity.RunKmEntity;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.WalkEntity;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.HeartDao;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunHistoryDao;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunKilometerHistoryDao;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.UIUtil;
import net.eldazo.sahara.tool.widget.CircleProgress;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;
import net.eldazo.sahara.ui.article.ArticlePageActivity;
import net.eldazo.sahara.ui.calorie.CalorieActivity;
import net.eldazo.sahara.ui.heart.HeartActivity;
import net.eldazo.sahara.ui.run.RunActivity;
import net.eldazo.sahara.ui.walk.WalkActivity;
import net.eldazo.sahara.ui.weight.WeightActivity;

/**
 * Fragment hosted by HealthActivity; it calls back into the activity to toggle the calendar and
 * set the title, and the activity can drive the calendar and the scroll position through the
 * public methods below.
 */
public class HealthFragment extends BaseFragment<HealthActivity> implements View.OnClickListener, OnDateChangedListener{
    @IOC(id = R.id.day_calendar)
    private MaterialCalendarView mDayCalendar;
    @IOC(id = R.id.day_circle_progress)
    private CircleProgress mDayProgress;
    @IOC(id = R.id.day_circle_tv)
    private TextView mDayProgressTv;
    @IOC(id = R.id.day_count_well)
    private TextView mDayCountWell;
    @IOC(id = R.id.day_friend_top)
    private TextView mDayFriendTop;
    @IOC(id = R.id.day_team_top)
    private TextView mDayTeamTop;
    @IOC(id = R.id.day_walk_count)
    private TextView mDayWalkCount;
    @IOC(id = R.id.day_walk_cal)
    private TextView mDayWalkCal;
    @IOC(id = R.id.day_walk_row)
    private TableRow mDayWalkRow;

    @IOC(id = R.id.day_run_km)
    private TextView mDayRunKm;
    @IOC(id = R.id.day_run_min)
    private TextView mDayRunMin;
    @IOC(id = R.id.day_run_cal2)
    private TextView mDayRunCal2;
    @IOC(id = R.id.day_run_cal)
    private TextView mDayRunCal;
    @IOC(id = R.id.day_run_row)
    private TableRow mDayRunRow;

    @IOC(id = R.id.day_total_cal)
    private TextView mDayTotalCal;
    @IOC(id = R.id.day_cal_row)
    private TableRow mDayCalRow;
    @IOC(id = R.id.day_top_row)
    private TableRow mDayTopRow;
    @IOC(id = R.id.height_more)
    private TableRow mHeightMore;

    @IOC(id = R.id.day_walk_chart)
    private BarChart mBarChat;

    @IOC(id = R.id.scorll_view)
    private ScrollView mScrollView;

    @IOC(id = R.id.today_blog)
    private CardView mTodayBlog;

    @IOC(id = R.id.day_blog_cover)
    private SimpleDraweeView mBlogCover;


    @IOC(id = R.id.heart_more)
    private TableRow mHeartMore;

    @IOC(id = R.id.height_recycler)
    private RecyclerView mHeightRecycler;

    @IOC(id = R.id.heart_recycler)
    private RecyclerView mHeartRecycler;

    @IOC(id = R.id.height_card)
    private CardView mHeightCard;
    @IOC(id = R.id.height_title)
    private TextView mHeightTitle;

    @IOC(id = R.id.heart_title)
    private TextView mHeartTitle;

    @IOC(id = R.id.heart_card)
    private CardView mHeartCard;

    @IOC(id = R.id.blog_row)
    private TableRow blogRow;
    @IOC(id = R.id.today_blog_text)
    private TextView mTodayBlogText;

    /**
     * Shared with HeightAdapter and HeartAdapter and with the measuring layout managers, so
     * queryOneday clears and refills these same instances instead of replacing them.
     */
    private List<Weight> mWeights;
    private List<Heart> mHearts;
    /**
     * Run kilometer records of the day being shown, filled by getRunKDataFromDay and read by
     * updateRunCard.
     */
    private List<RunKilometerHistory> mRunHistories;

    private HeightAdapter mHeightAdapter;
    private HeartAdapter mHeartAdapter;

    private HeartDao mHeartDao;
    private WeightDao mWeightDao;
    private WalkHistoryDao mWalkHistoryDao;
    private WalkingStepDao mWalkingStepDao;
    private TargetStepDao mTargetStepDao;
    private RunHistoryDao mRunHistoryDao;
    private RunKilometerHistoryDao mRunKilometerHistoryDao;

    private Setting mSetting;

    /**
     * Bounds of today, set once in trySetupData; queryOneday uses its own local bounds for the
     * selected day.
     */
    private long startTime;
    private long endTime;

    /**
     * Step goal for the day being shown; reset by queryOneday, written by the step loaders and
     * then used as the progress ring's maximum.
     */
    private int mGoalCount;
    private int mDayWalkStep;

    /**
     * Multipliers in getCalorieByStep (walking or running) and, for running distance, in
     * getCalories.
     */
    private static double METRIC_WALKING_FACTOR = 0.708;
    private static double METRIC_RUNNING_FACTOR = 1.02784823;


    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_health;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // Settings supply the weight and step length that the calorie formulas read.
        mSetting = Setting.getInstance(getActivity());

        // All DAOs come from the shared session and must exist before trySetupData runs the first
        // queries.
        mWalkingStepDao = mSahara.session.getWalkingStepDao();
        mWalkHistoryDao = mSahara.session.getWalkHistoryDao();
        mTargetStepDao = mSahara.session.getTargetStepDao();
        mRunHistoryDao = mSahara.session.getRunHistoryDao();
        mRunKilometerHistoryDao = mSahara.session.getRunKilometerHistoryDao();
        mWeightDao = mSahara.session.getWeightDao();
        mHeartDao = mSahara.session.getHeartDao();

        mWeights = new ArrayList<>();
        mHearts = new ArrayList<>();

        // The adapter holds mWeights itself, so later changes only need notifyDataSetChanged.
        mHeightAdapter = new HeightAdapter(mActivity, R.layout.fragment_height_item, mWeights);
        mHeightRecycler.setAdapter(mHeightAdapter);
        // Custom measuring lets the list show every row at full height inside the ScrollView
        // instead of scrolling by itself.
        mHeightRecycler.setLayoutManager(new LinearLayoutManager(mActivity) {
            {
                // This onMeasure needs the legacy measure pass, where the item count is set first.
                setAutoMeasureEnabled(false);
            }
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
                    android.support.v7.widget.RecyclerView.State state, int widthSpec, int
                    heightSpec) {
                // Height is the row count times the first row's measured height, e.g. three
                // weights with 48px rows give 144px; an empty list falls back to the default
                // measure.
                if (mWeights.size() != 0) {
                    View view = recycler.getViewForPosition(0);
                    measureChild(view, widthSpec, heightSpec);
                    int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    UIUtil.measureView(view);
                    int measuredHeight = view.getMeasuredHeight();
                    setMeasuredDimension(measuredWidth, mWeights.size() * measuredHeight);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }

            }
        });
        mHeartRecycler.setLayoutManager(new LinearLayoutManager(mActivity) {
            {
                // Same legacy measure pass as the weight list, needed by the override below.
                setAutoMeasureEnabled(false);
            }
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
                    android.support.v7.widget.RecyclerView.State state, int widthSpec, int
                    heightSpec) {
                // Same rule as the weight list: three heart rows of 48px give a 144px list.
                if (mHearts.size() != 0) {
                    View view = recycler.getViewForPosition(0);
                    measureChild(view, widthSpec, heightSpec);
                    int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    UIUtil.measureView(view);
                    int measuredHeight = view.getMeasuredHeight();
                    setMeasuredDimension(measuredWidth, mHearts.size() * measuredHeight);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }

            }
        });
        mHeartAdapter = new HeartAdapter(mActivity, R.layout.fragment_heart_item, mHearts);
        mHeartRecycler.setAdapter(mHeartAdapter);

        // The calendar starts on today, matching the data that trySetupData loads below.
        Calendar calendar = Calendar.getInstance();
        mDayCalendar.setSelectedDate(calendar.getTime());
        mDayCalendar.setOnDateChangedListener(this);
        mDayWalkRow.setOnClickListener(this);
        mDayRunRow.setOnClickListener(this);
        mDayCalRow.setOnClickListener(this);
        mHeightMore.setOnClickListener(this);
        mHeartMore.setOnClickListener(this);
        mDayTopRow.setOnClickListener(this);
        blogRow.setOnClickListener(this);

        // Runs last, since it needs the DAOs, adapters and views set up above.
        trySetupData();
    }


    private void trySetupData() {
        // Start and end of the current day in milliseconds, as index 0 and 1.
        long[] time = DateUtil.getTimeByADate(System.currentTimeMillis(), DateUtil.TYPE_DAY);
        startTime = time[0];
        endTime = time[1];

        // The chart is configured once here; queryOneday only swaps its data.
        setBarChat();
        queryOneday(time);

        setContentShown(true); // show the main content

    }

    private void setBarChat() {
        mBarChat.setDrawBarShadow(false);
        mBarChat.setDrawValueAboveBar(false);
        mBarChat.setScaleEnabled(false);
        mBarChat.setDescription("");
        mBarChat.setPinchZoom(false);
        mBarChat.setDoubleTapToZoomEnabled(false);
        mBarChat.setDrawGridBackground(false);
        mBarChat.setDragEnabled(false);
        // With 24 hourly bars, this keeps the value labels drawn on every bar.
        mBarChat.setMaxVisibleValueCount(24);
        mBarChat.setNoDataText("当前没有数据");
        // 设置x轴
        XAxis xAxis = mBarChat.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_clr));
        // Skipping one label between shown ones prints every other hour on the x axis.
        xAxis.setLabelsToSkip(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置左y轴
        YAxis leftAxis = mBarChat.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(getResources().getColor(R.color.text_clr));
        leftAxis.setSpaceTop(15f); // 这个设置上方留出的空白
        leftAxis.setDrawGridLines(false); // 是否绘制网格线
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Steps are shown in thousands rounded to a whole number, e.g. 12000 shows as
                // "12K".
                return String.format("%.0fK", value / 1000);
            }
        });
        // 设置右y轴
        mBarChat.getAxisRight().setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_walk_row:
                ToActivity(WalkActivity.class, false);
                break;
            case R.id.day_run_row:
                ToActivity(RunActivity.class, false);
                break;
            case R.id.day_cal_row:
                ToActivity(CalorieActivity.class, false);
                break;
            case R.id.height_more:
                ToActivity(WeightActivity.class, false);
                break;
            case R.id.heart_more:
                ToActivity(HeartActivity.class, false);
                break;
            case R.id.blog_row:
                // The tag holds the article set by getBolg; it is null when no article was loaded,
                // and then the tap does nothing.
                Article mArticle = (Article) mBlogCover.getTag();
                if(mArticle != null){
                    Intent intent = new Intent();
                    intent.putExtra("Article",mArticle);
                    ToActivity(intent,ArticlePageActivity.class , false);
                }

                break;
        }

    }

    public int getScrollY() {
        return mScrollView.getScrollY();
    }

    /**
     * Smoothly returns the page to its top.
     */
    public void setScrollY() {
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Shows or hides the date calendar; while it is shown, the page cannot be scrolled.
     */
    public void setDayCalendar(int visiable) {
        if (visiable == View.VISIBLE) {
            // Slides the calendar down from one full height above its place to its place, over 100
            // ms.
            TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            transAnim.setDuration(100);
            mDayCalendar.setAnimation(transAnim);
            // Returning true consumes every touch, so the ScrollView does not scroll while the
            // calendar is open.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // Returning false hands touches back to the ScrollView so scrolling works again.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        mDayCalendar.setVisibility(visiable);
    }

    public int getDayCalendar() {
        return mDayCalendar.getVisibility();
    }


    @Override
    public void onDateChanged(@NonNull MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        // Picking a date closes the calendar through the host activity before the data is
        // reloaded.
        mActivity.showOrHideCalendar();
        changeDateText(calendarDay.getCalendar().getTimeInMillis());

        // Bounds of the picked day, in the same two-element layout as in trySetupData, passed to
        // queryOneday.
        long[] time = DateUtil.getTimeForDay(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
        queryOneday(time);
    }

    /**
     * Sets the title to the "today" string when the time is on the current calendar day, or to the
     * formatted date otherwise.
     */
    private void changeDateText(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Matching both the year and the day of the year is needed, since the same day of the year
        // recurs every year.
        if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR) &&
                Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
            mActivity.setTitleText(mActivity.getString(R.string.today));
        } else {
            mActivity.setTitleText(DateUtil.dateFormat(c.getTimeInMillis(), "yyyy年MM月dd日"));
        }

    }

    /**
     * Refreshes every card for the day whose bounds are in ls[0] and ls[1]; local DAO reads update
     * the views at once, while the blog and ranking fill in when the server answers.
     */
    private void queryOneday(long[] ls) {
        long startTime = ls[0];
        long endTime = ls[1];
        // Reset first so a day without a goal does not keep the previous day's goal; the step
        // loaders set it again.
        mGoalCount = 0;
        ArrayList<BarEntry> yVals1 = getWalkStepForDay(ls);
        mDayProgress.setMax(mGoalCount);
        // With no entries the step text, progress and percentage keep their previous values; the
        // chart is still refreshed below.
        if (yVals1 != null && yVals1.size() != 0) {
            float stepCount = 0;
            for (int i = 0; i < yVals1.size(); i++) {
                stepCount += yVals1.get(i).getVal();
            }
            // Steps are shown in thousands with two decimals, e.g. 6500 steps become "6.50K".
            mDayWalkCount.setText(String.format("%.2fK", stepCount / 1000));
            mDayProgress.setProgress(stepCount);
            // The zero check avoids dividing by a missing goal; 6500 of a 10000 goal gives f =
            // 0.65, shown as "65%".
            float f = mGoalCount == 0 ? 0 : stepCount / mGoalCount;
            mDayProgressTv.setText(String.format("%.0f%%", 100 * f));
        }
        setData(yVals1);
        //跑步
        getRunKDataFromDay(ls);

        int walkCal = getWalkCaloriesForDay(ls);
        int runCal = getRunCalorie(startTime, endTime);
        mDayWalkCal.setText(String.format("%d", walkCal));
        mDayRunCal.setText(String.format("%d", runCal));
        mDayTotalCal.setText(String.format("%d", walkCal + runCal));

        // Newest first, so the lists below keep the latest entries of the day.
        List<Weight> tempWeights = mWeightDao.queryBuilder().where(WeightDao.Properties.Time.between
                (startTime, endTime))
                .orderDesc(WeightDao.Properties.Time).list();
        mWeights.clear();
        int size;
        // Keeps at most the three newest entries, e.g. five weights give the first three of the
        // newest-first list.
        if (tempWeights != null && tempWeights.size() != 0) {
            size = tempWeights.size();
            if (size == 1) {
                mWeights.add(tempWeights.get(0));
            } else if (size <= 2) {
                mWeights.addAll(tempWeights.subList(0, 2));
            } else if (size > 2) {
                mWeights.addAll(tempWeights.subList(0, 3));
            }
        }
        // Refresh the adapter before the visibility update so the card shows the new rows.
        mHeightAdapter.notifyDataSetChanged();
        hideOrShowMore(mWeights.size(), 1);


        List<Heart> tempHearts = mHeartDao.queryBuilder().where(HeartDao.Properties.Time.between
                (startTime, endTime))
                .orderDesc(HeartDao.Properties.Time).list();
        mHearts.clear();
        // Same newest-three rule as for weights.
        if (tempHearts != null && tempHearts.size() != 0) {
            size = tempHearts.size();
            if (size == 1) {
                mHearts.add(tempHearts.get(0));
            } else if (size <= 2) {
                mHearts.addAll(tempHearts.subList(0, 2));
            } else if (size > 2) {
                mHearts.addAll(tempHearts.subList(0, 3));
            }
        }
        mHeartAdapter.notifyDataSetChanged();
        hideOrShowMore(mHearts.size(), 2);

        // The blog is requested by the day's date in year/month/day form.
        getBolg(DateUtil.dateFormat(startTime, "yyyy/MM/dd"));

        ranking();
    }

    private void ranking() {
        // The ranking request does not depend on the selected day.
        Sahara.getInstance().api.getRanking(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Return code 3 is treated as success; the body is a JSON object with the friend
                // rank, team rank and like count.
                if (returnCode == 3) {
                    JSONObject jsonObject = JSON.parseObject(returnData);
                    mDayFriendTop.setText(jsonObject.getString("FriendTop"));
                    mDayTeamTop.setText(jsonObject.getString("TeamTop"));
                    mDayCountWell.setText(jsonObject.getString("LikeNo"));
                }
            }

            // On an error the ranking texts keep their previous values.
            @Override
            public void onErrorResponse(String error) {

            }
        });

    }

    private void getBolg(String date) {
        Sahara.getInstance().api.getBlogArticleByTime(date, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    Article mArticles = null;
                    // A body of two characters or fewer, such as "{}", is taken as no article for
                    // that date.
                    if (returnData.length() > 2) {
                        mArticles = JSON.parseObject(returnData, Article.class);
                    }
                    if (mArticles != null) {
                        ImageUitl.load(mArticles.getCover(), mBlogCover);
                        // Storing the article on the cover view lets onClick open it later.
                        mBlogCover.setTag(mArticles);
                        mTodayBlog.setVisibility(View.VISIBLE);
                        mTodayBlogText.setVisibility(View.VISIBLE);
                    } else {
                        mTodayBlog.setVisibility(View.GONE);
                        mTodayBlogText.setVisibility(View.GONE);
                    }
                } else {
                    mTodayBlog.setVisibility(View.GONE);
                    mTodayBlogText.setVisibility(View.GONE);
                    mBlogCover.setTag(null);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // On an error the blog card and its heading are hidden, and the tag is cleared so
                // a tap opens nothing.
                mTodayBlog.setVisibility(View.GONE);
                mTodayBlogText.setVisibility(View.GONE);
                mBlogCover.setTag(null);
            }
        });
    }

    /**
     * Builds the chart data from the 24 hourly entries; entry i sits under the x label i + 1.
     */
    private void setData(ArrayList<BarEntry> yVals) {
        int colorTv = getResources().getColor(R.color.white_clr);
        ArrayList<String> xVals = new ArrayList<String>();

        // Labels "1" to "24" match the x indices 0 to 23 set by the step loaders.
        for (int i = 1; i <= 24; i++) {
            xVals.add("" + i);
        }

        // y轴的数据集合
        BarDataSet barDataSet = new BarDataSet(yVals, "步数 / 小时");
        barDataSet.setBarSpacePercent(30f);
        barDataSet.setValueTextColor(colorTv);
        barDataSet.setValueTextSize(8f);
        barDataSet.setColor(getResources().getColor(R.color.red_clr));
        barDataSet.setHighlightEnabled(false);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet); // 添加data

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextColor(colorTv);
        data.setValueTextSize(8f);

        mBarChat.setData(data);
        // Bars grow up from the axis over 300 ms on each data change.
        mBarChat.animateY(300);
    }

    /**
     * Loads the day's run kilometer records and fills the running card, or shows zeros when there
     * are none.
     */
    public void getRunKDataFromDay(long[] ls) {
        mRunHistories =
                mRunKilometerHistoryDao.queryBuilder().where(RunKilometerHistoryDao.Properties.Time.between
                        (ls[0], ls[1])).list();
        if (mRunHistories != null && mRunHistories.size() >= 1) {
            updateRunCard();
        } else {
            setContentShown(true);
            mDayRunKm.setText("0.00");
            mDayRunMin.setText("0");
            mDayRunCal2.setText("0");
        }
    }

    /**
     * Adds up the time of every kilometer segment and takes each record's last segment distance as
     * that record's distance, then shows minutes, kilometers and calories.
     */
    private void updateRunCard() {
        long totalTime = 0;
        float totalDis = 0;
        for (RunKilometerHistory rh : mRunHistories) {
            LogUtil.i("data", rh.getDayData());
            RunKmEntity rke = new RunKmEntity();
            // The record's day data is a JSON object of string pairs that RunKmEntity turns into
            // kilometer segments.
            rke.setData(JSON.parseObject(rh.getDayData(), new TypeReference<HashMap<String, String>>() {
            }));
            List<RunKilometer> lrks = rke.toRunKmList();
            long timeSum = 0;
            for (RunKilometer rk : lrks) {
                timeSum += rk.getTime();
            }
            totalTime += timeSum;
            totalDis += Float.valueOf(lrks.get(lrks.size() - 1).getDistance());
        }
        // Time is summed in milliseconds, e.g. 1800000 ms / 1000 / 60 prints "30.00" minutes.
        mDayRunMin.setText(String.format("%1$.2f", (float) totalTime / 1000 / 60));
        mDayRunKm.setText(String.format("%.2f", totalDis));
        // Calories use the body weight from settings, not the weight stored in the run records.
        mDayRunCal2.setText(String.valueOf(getCalories(totalDis, Setting.getInstance(getActivity()).getBodyWeight())));
    }

    /**
     * Weight times the running factor times distance, truncated, e.g. 60 * 1.02784823 * 5 =
     * 308.35, shown as 308.
     */
    private int getCalories(float distance, float weight) {
        return (int) (weight * METRIC_RUNNING_FACTOR * distance);
    }

    //获取指定日期的行走卡路里
    private int getWalkCaloriesForDay(long[] ls) {
        // Compares the calendar day of now and of the start time; today also counts live step
        // segments, other days only the archived history.
        return DateUtil.dateFormat(System.currentTimeMillis(), "yyyyMMdd").equals(
                DateUtil.dateFormat(ls[0], "yyyyMMdd")) ? getTodayCalories(ls) : getWalkCalorieByDay(ls);
    }

    /**
     * Archived hourly calories plus calories for each live segment, based on its end count minus
     * its start count.
     */
    private int getTodayCalories(long[] ls) {
        int calorieByDay = getWalkCalorieByDay(ls);
        List<WalkingStep> lws = Sahara.getInstance().session.getWalkingStepDao().queryBuilder().where
                (WalkingStepDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkingStepDao.Properties.Time)
                .list();
        if (lws.size() != 0) {
            for (int i = 0; i < lws.size(); i++) {
                WalkingStep ws = lws.get(i);
                // Live segments use the weight from settings, while archived hours use the weight
                // saved in the history record.
                int calories = getCalorieByStep(Integer.valueOf(ws.getStepEnd()) - Integer.valueOf(ws.getStepStart()), mSetting.getWeight(), false);
                calorieByDay += calories;
            }
        }
        return calorieByDay;
    }

    /**
     * Sums calories for hours 1 to 24 from the first history record of the day, using that
     * record's weight; a day with no record gives 0.
     */
    private int getWalkCalorieByDay(long[] ls) {
        List<WalkHistory> lws = Sahara.getInstance().session.getWalkHistoryDao().queryBuilder().where
                (WalkHistoryDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkHistoryDao.Properties.Time)
                .list();
        int total = 0;
        if (lws.size() != 0) {
            WalkHistory wh = lws.get(0);
            WalkEntity we = new WalkEntity();
            we.setData(JSON.parseObject(wh.getDayData(), new TypeReference<HashMap<String, String>>() {
            }));
            for (int i = 1; i <= 24; i++) {
                int calorie = getCalorieByStep(we.getOneHourData(i), wh.getWeight(), false);
                total += calorie;
            }
        }
        return total;
    }

    //获取指定日期的跑步卡路里
    private int getRunCalorie(long startTime, long endTime) {
        int total = 0;
        // Only the earliest run history record of the day is read.
        List<RunHistory> lrs = mRunHistoryDao.queryBuilder().where(RunHistoryDao.Properties.Time.between
                (startTime, endTime)).orderAsc(RunHistoryDao.Properties.Time).list();
        if (lrs.size() != 0) {
            RunHistory rh = lrs.get(0);
            RunEntity re = new RunEntity();
            re.setData(JSON.parseObject(rh.getDayData(), new TypeReference<HashMap<String, String>>() {
            }));
            for (int i = 1; i <= 24; i++) {
                // Run history hours use the running factor, unlike walking.
                int calorie = getCalorieByStep(re.getOneHourData(i), rh.getWeight(), true);
                total += calorie;
            }
        }
        return total;
    }

    //根据步数和体重来计算卡路里
    private int getCalorieByStep(int steps, float bodyWeight, boolean isRunning) {
        // The weight is turned into pounds by 2.2046225, then factor times pounds times steps
        // times step length, divided by 100000 and truncated; e.g. walking with 60 kg, 10000 steps
        // and a step length of 70 gives 0.708 * 132.28 * 7 = 655.
        return (int) ((isRunning ? METRIC_RUNNING_FACTOR : METRIC_WALKING_FACTOR) * (2.2046225f * bodyWeight) *
                steps * mSetting.getStepLength() / 100000.0);
    }

    /**
     * @param size number of items shown in the card
     * @param type 1身高 2心率
     */
    private void hideOrShowMore(int size, int type) {
        switch (type) {
            case 1:
                if (size > 0) {
                    mHeightTitle.setVisibility(View.VISIBLE);
                    mHeightMore.setVisibility(View.VISIBLE);
                    mHeightCard.setVisibility(View.VISIBLE);
                } else {
                    mHeightTitle.setVisibility(View.GONE);
                    mHeightMore.setVisibility(View.GONE);
                    mHeightCard.setVisibility(View.GONE);
                }
            case 2:
                break;
            default:
                return;
        }

        // For type 2, the heart title, more row and card are shown when size is positive and
        // hidden otherwise.
        if (size > 0) {
            mHeartTitle.setVisibility(View.VISIBLE);
            mHeartMore.setVisibility(View.VISIBLE);
            mHeartCard.setVisibility(View.VISIBLE);
        } else {
            mHeartTitle.setVisibility(View.GONE);
            mHeartMore.setVisibility(View.GONE);
            mHeartCard.setVisibility(View.GONE);
        }
    }


    /**
     * For today: the archived hourly steps plus each live segment's steps, added to the bar of the
     * hour in which that segment was saved.
     */
    private ArrayList<BarEntry> getTodaySteps(long[] ls) {
        ArrayList<BarEntry> yVals1 = getWalkStepByDay(ls);
        List<WalkingStep> lws = Sahara.getInstance().session.getWalkingStepDao().queryBuilder().where
                (WalkingStepDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkingStepDao.Properties.Time)
                .list();
        if (lws.size() != 0) {
            for (int i = 0; i < lws.size(); i++) {
                WalkingStep ws = lws.get(i);
                int ss = Integer.valueOf(ws.getStepEnd()) - Integer.valueOf(ws.getStepStart());
                // getHourNum gives 1 to 24, so the minus one points at list index 0 to 23,
                // matching the 24 entries from getWalkStepByDay.
                BarEntry barEntry = yVals1.get(getHourNum(ws.getTime()) - 1);
                barEntry.setVal(barEntry.getVal() + ss);
            }
            // The target stored under id 0 replaces the goal from history, but only when there are
            // live segments and that target exists.
            TargetStep targetStep = mTargetStepDao.load(0L);
            if (targetStep != null) {
                mGoalCount = targetStep.getTargetCount();
            }
        }

        return yVals1;
    }

    /**
     * Always returns 24 entries, one per hour, with x index hour minus one, and sets mGoalCount
     * from the history record or to 0.
     */
    private ArrayList<BarEntry> getWalkStepByDay(long[] ls) {
        List<WalkHistory> lws = Sahara.getInstance().session.getWalkHistoryDao().queryBuilder().where
                (WalkHistoryDao.Properties.Time.between(ls[0], ls[1])).orderAsc(WalkHistoryDao.Properties.Id)
                .list();
        WalkHistory wh;
        if (lws.size() != 0) {
            // When the day has several records, only the first by id is used.
            wh = lws.get(0);
        } else {
            // With no record, a blank history is used so the chart still gets 24 entries and the
            // goal falls back to 0.
            wh = new WalkHistory();
        }
        WalkEntity we = new WalkEntity();
        Map<String, String> data = JSON.parseObject(wh.getDayData(), new TypeReference<HashMap<String, String>>() {
        });
        // Day data that cannot be read as a map is replaced by an empty map, and the hourly values
        // are then taken from it.
        if (data == null) {
            data = new HashMap<>();
        }
        we.setData(data);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 1; i <= 24; i++) {
            int steps = we.getOneHourData(i);
            BarEntry barEntry = new BarEntry(steps, i - 1);
            yVals1.add(barEntry);
        }

        mGoalCount = wh.getGoal() == null ? 0 : wh.getGoal();
        return yVals1;
    }

    /**
     * Same today-or-history choice as getWalkCaloriesForDay, by comparing yyyyMMdd strings.
     */
    private ArrayList<BarEntry> getWalkStepForDay(long[] ls) {
        return DateUtil.dateFormat(System.currentTimeMillis(), "yyyyMMdd").equals(
                DateUtil.dateFormat(ls[0], "yyyyMMdd")) ? getTodaySteps(ls) : getWalkStepByDay(ls);
    }

    /**
     * @param time
     * @return [0-23] + 1
     */
    private int getHourNum(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Shifts the 0 to 23 hour of the local time zone to 1 to 24, e.g. 14:30 gives 15.
        return c.get(Calendar.HOUR_OF_DAY) + 1;
    }


}
