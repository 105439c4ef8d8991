package net.eldazo.sahara.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.save.model.RunData;

/**
 * Server requests. Each reply is broadcast locally with the action given (or the method's fixed
 * action) and the Result under "Result".
 */
public class API {
    private Context context;
    private String serverUrl;
    private Handler handler = new Handler(Looper.getMainLooper());

    public API(Context context) {
        this.context = context;
        serverUrl = context.getString(R.string.server_url);
    }

    public void login(String phoneNo, String password, String clientVersion, String loginDevice, String registKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phoneNo);
        params.put("password", password);
        params.put("clientVersion", clientVersion);
        params.put("loginDevice", loginDevice);
        params.put("registKey", registKey);
        post("user/login", params, "Login");
    }

    public void thirdLogin(HashMap<String, String> params) {
        post("user/thirdLogin", params, "Third_Login");
    }

    public void getAuthCode(HashMap<String, String> params, String tag) {
        post("user/authCode", params, tag);
    }

    public void findPwd(HashMap<String, String> params) {
        post("user/findPwd", params, "Reset_Pwd");
    }

    public void regist(HashMap<String, String> params) {
        post("user/regist", params, "Regist");
    }

    public void thirdRegist(HashMap<String, String> params) {
        post("user/thirdRegist", params, "Third_Regist");
    }

    public void requestMainData() {
        post("run/mainData", null, "GET_MAIN_DATA");
    }

    public void firstGetUserInfo(String tag) {
        post("user/summary", null, tag);
    }

    public void getUserInfo() {
        post("user/info", null, "getUserInfo");
    }

    public void changeUserInfo(HashMap<String, String> params, String tag) {
        post("user/changeInfo", params, tag);
    }

    /**
     * The reply is a Result with returnCode 100 whose returnMsg is the server's JSON reply.
     */
    public void upLoadHeadImage(final Uri uri, final Context context) {
        new Thread() {
            @Override
            public void run() {
                Result result = new Result();
                try {
                    result.returnMsg = send("user/headImage", read(context.getContentResolver().openInputStream(uri)),
                            "application/octet-stream");
                    result.returnCode = 100;
                } catch (Exception e) {
                    result.returnCode = -1;
                    result.returnMsg = "网络连接失败";
                }
                broadcast("File_Upload_Result", result);
            }
        }.start();
    }

    public void requestUserAccountInfo(String tag) {
        post("user/account", null, tag);
    }

    public void changePhoneNo(HashMap<String, String> params, String tag) {
        post("user/changePhone", params, tag);
    }

    public void changePsw(HashMap<String, String> params, String tag) {
        post("user/changePwd", params, tag);
    }

    public void firstRegisterInfo(HashMap<String, String> params, String tag) {
        post("user/firstPhone", params, tag);
    }

    public void otherThirdBinder(HashMap<String, String> params, String tag) {
        post("user/bindThird", params, tag);
    }

    public void feedback(HashMap<String, String> params, String tag) {
        post("feedback", params, tag);
    }

    public void shareSuccess(HashMap<String, String> params, String tag) {
        post("user/share", params, tag);
    }

    public void getActivityList(HashMap<String, String> params) {
        post("activity/list", params, "Get_Activity_List");
    }

    public void getActivityElement(HashMap<String, String> params) {
        post("activity/element", params, "Get_Activity_Element");
    }

    public void joinActivity(HashMap<String, String> params) {
        post("activity/join", params, "Commit_Activity");
    }

    public void requestSongs() {
        post("music/playLists", null, "GetPlayLists");
    }

    public void requestMusicList(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        post("music/songs", params, "GetSongListByPlayId");
    }

    public void requestMyCollectList(String tag) {
        post("collect/list", null, tag);
    }

    public void addSongLike(String contentId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentId", contentId);
        post("collect/add", params, "ADD_COLLECT");
    }

    public void deleteCollectMusic(HashMap<String, String> params, String tag) {
        post("collect/delete", params, tag);
    }

    public void toneInfo(String contentId, String phoneNo, String tag) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentId", contentId);
        params.put("phoneNo", phoneNo);
        post("ring/info", params, tag);
    }

    public void isOpenRingtone(String phoneNo, String tag) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phoneNo);
        post("ring/isOpen", params, tag);
    }

    public void getMiGuValidateCode(String phoneNo, String tag) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", phoneNo);
        post("ring/code", params, tag);
    }

    public void buyRingtone(String contentId, String phoneNo, String validateCode, String tag) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentId", contentId);
        params.put("phoneNo", phoneNo);
        params.put("validateCode", validateCode);
        post("ring/buy", params, tag);
    }

    public void requestRunRecordData(HashMap<String, String> params, String tag) {
        post("run/records", params, tag);
    }

    public void pushRunData(RunData runData) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", JSON.toJSONString(runData));
        post("run/push", params, "PUSH_RUN_DATA");
    }

    public void pullRunData(int runId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("runId", String.valueOf(runId));
        post("run/pull", params, "PULL_RUN_DATA");
    }

    private void post(final String path, HashMap<String, String> params, final String action) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                try {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        final byte[] body = form.toString().getBytes();
        new Thread() {
            @Override
            public void run() {
                Result result;
                try {
                    result = JSON.parseObject(send(path, body, "application/x-www-form-urlencoded"), Result.class);
                } catch (Exception e) {
                    result = new Result();
                    result.returnCode = -1;
                    result.returnMsg = "网络连接失败";
                }
                broadcast(action, result);
            }
        }.start();
    }

    private String send(String path, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Token", PreferenceUtil.getString(Constants.TOKEN, ""));
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return new String(read(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void broadcast(final String action, final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("Result", result));
            }
        });
    }
}
