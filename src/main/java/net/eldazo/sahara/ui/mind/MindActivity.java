/*
 * Measures heart rate with the camera: the camera is opened in onResume and released in onPause,
 * and the measure button switches the torch and a 500 ms timer on or off. Each tick posts to a
 * main-thread Handler, which arms a one-shot preview callback and redraws the DrawChart, so
 * onPreviewFrame runs at most once per tick. Each frame's red average from ImageProcessing is
 * shown, and values in range are collected. The tick button averages them into a Heart record,
 * stores it through the session's heart DAO and closes the screen.
 */
package net.eldazo.sahara.ui.mind;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.sahara.model.Heart;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.BaseActivity;

public class MindActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    @IOC(id = R.id.but_cardioplot)
    private TextView mTestMind;
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.heart_text)
    public TextView mHeartText;
    @IOC(id = R.id.tips_message)
    private TextView mTipsMessage;
    @IOC(id = R.id.root)
    private LinearLayout mLayout;
    /**
     * Static, so it is not tied to one instance; onPause sets it to null after release, and the
     * next onResume opens a fresh one.
     */
    private static Camera camera = null;
    /**
     * Accepted readings in arrival order; the first one is dropped when saving.
     */
    private ArrayList<Integer> result;
    private Timer timer = new Timer();
    private DrawChart view;
    /**
     * Latest accepted reading, or 0 while frames are out of range; static so it can be read
     * without a reference to this activity.
     */
    private static int heartbeat = 0;
    /**
     * true while idle, so the next press of the measure button starts measuring.
     */
    private boolean flag = true;
    private TimerTask task;

    public static void setHeratbeat(int heart) {
        heartbeat = heart;
    }

    public static int getHeartbeat() {
        return heartbeat;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_mind;
    }

    @Override
    protected void trySetupData() {
        result = new ArrayList<Integer>();
        mTitleText.setText("测量心率");
        mTitleMore.setImageResource(R.mipmap.ic_tick);
        mTestMind.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
        view = new DrawChart(this);
        view.invalidate();
        mLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_cardioplot:
                if (flag) {
                    mTestMind.setText("点击结束测量");
                    // camera is non-null only between a successful Camera.open in onResume and
                    // onPause.
                    camera.startPreview();// 打开预览
                    Camera.Parameters parameter;
                    parameter = camera.getParameters();
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // 开启
                    camera.setParameters(parameter);
                    startTimer();
                    flag = false;
                } else {
                    mTestMind.setText("点击测量心率");
                    Camera.Parameters parameter;
                    parameter = camera.getParameters();
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 关闭
                    camera.setParameters(parameter);
                    // Stopping only cancels the timer; no more one-shot callbacks are armed, so
                    // frame analysis stops.
                    pauseTimer();
                    flag = true;
                }
                break;

            case R.id.title_back:
                onBackPressed();
                break;

            case R.id.title_more:
                // 第一个读数被丢弃，至少需要两个读数
                if (result.size() > 1) {
                    result.remove(0);
                    int sum = 0;
                    for (int integer : result) {
                        sum += integer;
                    }
                    Heart heart = new Heart();
                    heart.setHeartRate(sum / result.size());
                    long time = DateUtil.currentTimeInMillis();
                    heart.setTime(time);
                    heart.setIsSync(false);
                    mSahara.session.getHeartDao().insert(heart);
                    Tips("保存成功");
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped together with the camera, so no ticks keep firing while the
        // activity is paused.
        pauseTimer();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();// 停止预览
            camera.release(); // 记得释放camera，方便其他应用调用
            camera = null;
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread,
     * so the timer thread's messages are handled where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A one-shot callback, instead of a continuous one, limits analysis to one frame per
            // tick.
            if (camera != null)
                camera.setOneShotPreviewCallback(MindActivity.this); // 预览的单帧回调对象
            view.invalidate();// 通知重绘
        }

    };

    public void startTimer() {
        // pauseTimer sets both to null. A cancelled Timer cannot schedule again and a TimerTask
        // cannot be scheduled twice, so each start builds fresh ones.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);// 发送消息给主线程
                }
            };
        }
        // The first tick comes after 500 ms, and the next ones every 500 ms.
        if (timer != null && task != null)
            timer.schedule(task, 500, 500);
    }

    public void pauseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If opening fails, for example without camera permission or with the camera in use, a
            // tip is shown, the screen is left and camera stays null.
            camera = Camera.open();// 初始化对象并打开相机
        } catch (Exception e) {
            Tips("无法打开相机,请到设置->应用程序中打开软件使用相机权限");
            onBackPressed();
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null)
            throw new NullPointerException();
        // The preview size gives the frame dimensions that the YUV420SP decoder needs.
        Camera.Size size = camera.getParameters().getPreviewSize(); // 从camera获取一个尺寸大小对象
        if (size == null)
            throw new NullPointerException();
        int width = size.width;
        int height = size.height;
        int imgAvg = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(),
                height, width);

        // Accepts 41 to 150 inclusive. A value of 40 or 151 sets heartbeat to 0, shows "0" and
        // shows the finger hint.
        if (imgAvg > 40 && imgAvg < 151) {
            setHeratbeat(imgAvg);
            mHeartText.setText(String.valueOf(imgAvg));
            mTipsMessage.setText("");
            // A value already collected is not added again, so the saved average counts each
            // distinct value once.
            if (!result.contains(imgAvg))
                result.add(imgAvg);
        } else {
            setHeratbeat(0);
            mTipsMessage.setText("请讲手指压于摄像头和闪光灯处");
            mHeartText.setText("0");
        }
    }
}
