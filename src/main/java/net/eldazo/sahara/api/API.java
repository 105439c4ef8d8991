/*
 * Sends every server request as an HTTP POST on a new thread, in one of two styles. The first
 * group builds a form and calls post, which turns any failure into a Result with returnCode -1 and
 * broadcasts the Result locally under the given action; screens receive it through addAction, and
 * BaseActivity.loginLost sees each one. The listener group goes through request, which parses the
 * reply into a Result and calls the ResponseListener, using onErrorResponse for any failure. Both
 * styles reach send, which adds the stored token as a header, and handler moves each result back
 * to the main thread.
 */
package net.eldazo.sahara.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Company;
import net.eldazo.sahara.entity.Team;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.ui.save.model.RunData;

/**
 * Server requests. Each reply is broadcast locally with the action given (or the method's fixed
 * action) and the Result under "Result".
 */
public class API {
    /**
     * Used for the local broadcasts; the Application passes itself here, so it lives as long as
     * the process.
     */
    private Context context;
    /**
     * The path is appended directly, so the server_url resource must already end in the separator
     * that the paths expect.
     */
    private String serverUrl;
    /**
     * Main-thread handler, so broadcasts and listener callbacks always run on the UI thread
     * whatever thread the request came from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public API(Context context) {
        this.context = context;
        serverUrl = context.getString(R.string.server_url);
    }

    public void login(String phoneNo, String password, String clientVersion, String loginDevice, String registKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Each argument becomes one form field under the same name; the fields have no fixed order
        // once encoded.
        params.put("phoneNo", phoneNo);
        params.put("password", password);
        params.put("clientVersion", clientVersion);
        params.put("loginDevice", loginDevice);
        params.put("registKey", registKey);
        // Null values, for example a missing registKey, are left out of the form by post.
        post("user/login", params, "Login");
    }

    public void thirdLogin(HashMap<String, String> params) {
        // The caller's map is encoded as given; post neither adds nor checks keys.
        post("user/thirdLogin", params, "Third_Login");
    }

    /**
     * A caller-chosen action lets screens wait on different actions for the same endpoint.
     */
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
        // A null params map sends an empty form body.
        post("run/mainData", null, "GET_MAIN_DATA");
    }

    public void firstGetUserInfo(String tag) {
        // Same caller-chosen action scheme: the reply goes to whichever screens registered tag.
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
        // Runs outside post: the file goes raw as the body, and the reply is passed on unparsed.
        new Thread() {
            @Override
            public void run() {
                Result result = new Result();
                try {
                    // The stream comes from the resolver of the context argument, and read closes
                    // it after copying.
                    result.returnMsg = send("user/headImage", read(context.getContentResolver().openInputStream(uri)),
                            "application/octet-stream");
                    // Set only after send returns, so any failure along the way, including a
                    // missing file, leaves code -1.
                    result.returnCode = 100;
                } catch (Exception e) {
                    result.returnCode = -1;
                    result.returnMsg = "网络连接失败";
                }
                // Broadcast even on failure, so a receiver always gets an answer.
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
        // The id is sent as the form field "id", and the reply arrives as action
        // GetSongListByPlayId.
        params.put("id", id);
        post("music/songs", params, "GetSongListByPlayId");
    }

    public void requestMyCollectList(String tag) {
        post("collect/list", null, tag);
    }

    public void addSongLike(String contentId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentId", contentId);
        // The reply is broadcast as ADD_COLLECT whichever screen asked.
        post("collect/add", params, "ADD_COLLECT");
    }

    public void deleteCollectMusic(HashMap<String, String> params, String tag) {
        // The caller supplies both the fields and the reply action.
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
        // Three form fields; a null validateCode would be left out of the form entirely.
        post("ring/buy", params, tag);
    }

    public void requestRunRecordData(HashMap<String, String> params, String tag) {
        post("run/records", params, tag);
    }

    public void pushRunData(RunData runData) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole object goes as JSON under a single "data" field.
        params.put("data", JSON.toJSONString(runData));
        post("run/push", params, "PUSH_RUN_DATA");
    }

    public void pullRunData(int runId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // runId travels as its decimal string, and the reply action is PULL_RUN_DATA.
        params.put("runId", String.valueOf(runId));
        post("run/pull", params, "PULL_RUN_DATA");
    }

    // Requests answered through a ResponseListener, called on the main thread.

    public interface ResponseListener {
        void onResponse(int returnCode, String returnMsg, String returnData);

        void onErrorResponse(String error);
    }

    /**
     * Listener form of login; unlike the broadcast form, it sends no client version or device.
     */
    public void login(String phoneNo, String password, String registKey, ResponseListener listener) {
        // The listener requests use the b/ paths, and null arguments are left out of the form here
        // as elsewhere.
        request("b/login", params("phoneNo", phoneNo, "password", password, "registKey", registKey), listener);
    }

    /** Code 41: the account is not registered yet. */
    public void externalLogin(String externalKey, int provider, String registKey, ResponseListener listener) {
        request("b/externalLogin", params("externalKey", externalKey, "provider", String.valueOf(provider),
                "registKey", registKey), listener);
    }

    public void getUserInfo(ResponseListener listener) {
        request("b/userInfo", null, listener);
    }

    /** type "1" registers, "2" resets the password; returnData is the code. */
    public void getSMSCode(String phoneNo, String type, ResponseListener listener) {
        request("b/smsCode", params("phoneNo", phoneNo, "type", type), listener);
    }

    public void changePassword(String phoneNo, String password, String validateCode, ResponseListener listener) {
        request("b/changePassword", params("phoneNo", phoneNo, "password", password, "validateCode", validateCode),
                listener);
    }

    /** Creates the account; returnData is the user with its token, as login gives. */
    public void validateRegister(User user, String validateCode, ResponseListener listener) {
        // fastjson serializes the User, which is sent under "data" with the code as a separate
        // field.
        request("b/register", params("data", JSON.toJSONString(user), "validateCode", validateCode), listener);
    }

    public void updateUserInfo(User user, ResponseListener listener) {
        request("b/updateUserInfo", params("data", JSON.toJSONString(user)), listener);
    }

    /** returnData is the picture's address. */
    public void upload(Bitmap bitmap, ResponseListener listener) {
        // Compressed on the calling thread before the request thread starts; PNG ignores the
        // quality value 100.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Raw PNG bytes form the body, so no form fields travel with the picture.
        request("b/upload", png.toByteArray(), "application/octet-stream", listener);
    }

    public void getAnotherInfo(int userId, ResponseListener listener) {
        // Ids go as decimal strings, as in the other id-based requests.
        request("b/anotherInfo", params("userId", String.valueOf(userId)), listener);
    }

    public void addFriend(int userId, ResponseListener listener) {
        request("b/addFriend", params("userId", String.valueOf(userId)), listener);
    }

    public void deleteFriend(int userId, ResponseListener listener) {
        request("b/deleteFriend", params("userId", String.valueOf(userId)), listener);
    }

    public void friendSearch(String key, ResponseListener listener) {
        request("b/friendSearch", params("key", key), listener);
    }

    /** order: 0 today, 1 this week, 2 this month. */
    public void friendStepsTop(int order, ResponseListener listener) {
        // friendStepsTop(1, l) posts type=steps and order=1 to b/friendTop; the other eight
        // rankings differ only in path and type.
        top("b/friendTop", "steps", order, listener);
    }

    public void friendDistanceTop(int order, ResponseListener listener) {
        top("b/friendTop", "distance", order, listener);
    }

    public void friendCalorieTop(int order, ResponseListener listener) {
        top("b/friendTop", "calorie", order, listener);
    }

    public void teamStepsTop(int order, ResponseListener listener) {
        top("b/teamTop", "steps", order, listener);
    }

    public void teamDistanceTop(int order, ResponseListener listener) {
        top("b/teamTop", "distance", order, listener);
    }

    public void teamCalorieTop(int order, ResponseListener listener) {
        top("b/teamTop", "calorie", order, listener);
    }

    public void companyStepsTop(int order, ResponseListener listener) {
        top("b/companyTop", "steps", order, listener);
    }

    public void companyDistanceTop(int order, ResponseListener listener) {
        top("b/companyTop", "distance", order, listener);
    }

    public void companyCalorieTop(int order, ResponseListener listener) {
        top("b/companyTop", "calorie", order, listener);
    }

    public void teamFirstTop(ResponseListener listener) {
        request("b/teamFirstTop", null, listener);
    }

    /** page from 0, ten teams a page. */
    public void teamSearch(int page, String key, ResponseListener listener) {
        // Both page and key are sent; a null key drops that field.
        request("b/teamSearch", params("page", String.valueOf(page), "key", key), listener);
    }

    public void teamSearchTop(int teamId, ResponseListener listener) {
        request("b/teamMembers", params("teamId", String.valueOf(teamId)), listener);
    }

    public void addTeam(int teamId, ResponseListener listener) {
        request("b/addTeam", params("teamId", String.valueOf(teamId)), listener);
    }

    /** returnData is the new team's id. */
    public void createTeam(Team team, ResponseListener listener) {
        request("b/createTeam", params("data", JSON.toJSONString(team)), listener);
    }

    public void outTeam(ResponseListener listener) {
        request("b/outTeam", null, listener);
    }

    public void deleteMember(int userId, ResponseListener listener) {
        request("b/deleteMember", params("userId", String.valueOf(userId)), listener);
    }

    public void addEvent(int teamId, String name, String location, String beginTime, String endTime, String explain,
                         ResponseListener listener) {
        // Times go as the strings given; no format is applied here.
        request("b/addEvent", params("teamId", String.valueOf(teamId), "name", name, "location", location,
                "beginTime", beginTime, "endTime", endTime, "explain", explain), listener);
    }

    public void addAct(int eventId, ResponseListener listener) {
        request("b/addAct", params("eventId", String.valueOf(eventId)), listener);
    }

    /** Members of the current event of the user's team. */
    public void actMembers(ResponseListener listener) {
        request("b/actMembers", null, listener);
    }

    public void companyFirstTop(ResponseListener listener) {
        request("b/companyFirstTop", null, listener);
    }

    public void createCompany(Company company, ResponseListener listener) {
        request("b/createCompany", params("data", JSON.toJSONString(company)), listener);
    }

    public void updateCompany(Company company, ResponseListener listener) {
        request("b/updateCompany", params("data", JSON.toJSONString(company)), listener);
    }

    public void outCompany(ResponseListener listener) {
        request("b/outCompany", null, listener);
    }

    public void searchCompany(int page, String key, ResponseListener listener) {
        request("b/searchCompany", params("page", String.valueOf(page), "key", key), listener);
    }

    /** code: the company's verification code. */
    public void addCompany(int companyId, int code, ResponseListener listener) {
        // Both numbers go as decimal strings.
        request("b/addCompany", params("companyId", String.valueOf(companyId), "code", String.valueOf(code)), listener);
    }

    public void getAllMsg(ResponseListener listener) {
        request("b/allMsg", null, listener);
    }

    public void setMsgIsRead(int msgId, ResponseListener listener) {
        request("b/msgRead", params("msgId", String.valueOf(msgId)), listener);
    }

    /** url: "/Path/Action?msgId=..&msgResultType=.." (1 accepts, 0 refuses). */
    public void dealWithMessage(String url, ResponseListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // For "/Path/Action?msgId=5&msgResultType=1", parts[0] is "/Path/Action", the form gets
        // msgId=5 and msgResultType=1, and the path becomes "b/msg/Path/Action".
        String[] parts = url.split("\\?");
        for (int i = 1; i < parts.length; i++) {
            for (String kv : parts[i].split("&")) {
                // Limit 2 keeps any further '=' signs in the value, and a pair with no '=' gets an
                // empty value.
                String[] p = kv.split("=", 2);
                params.put(p[0], p.length > 1 ? p[1] : "");
            }
        }
        // With no '?', the whole string is the path and the form is empty.
        request("b/msg" + parts[0], params, listener);
    }

    public void getArticleByType(int type, ResponseListener listener) {
        request("b/articles", params("type", String.valueOf(type)), listener);
    }

    /** date "yyyy/MM/dd"; returnData "{}" when that day has no article. */
    public void getBlogArticleByTime(String date, ResponseListener listener) {
        request("b/blog", params("date", date), listener);
    }

    public void getRanking(ResponseListener listener) {
        request("b/ranking", null, listener);
    }

    /** The ringback tone switches to the running one while a run lasts. */
    public void changeRBTBeforeRun(ResponseListener listener) {
        // Both tone requests share b/runTone and differ only in the running value.
        request("b/runTone", params("running", "true"), listener);
    }

    public void changeRBIAfterRun(ResponseListener listener) {
        request("b/runTone", params("running", "false"), listener);
    }

    public void syncStep(List<WalkHistory> data, ResponseListener listener) {
        // The whole list goes as one JSON array under "data"; an empty list sends "[]".
        request("b/sync/walk", params("data", JSON.toJSONString(data)), listener);
    }

    public void syncRunHistory(List<RunHistory> data, ResponseListener listener) {
        request("b/sync/run", params("data", JSON.toJSONString(data)), listener);
    }

    public void syncRunKilometer(List<RunKilometerHistory> data, ResponseListener listener) {
        request("b/sync/km", params("data", JSON.toJSONString(data)), listener);
    }

    public void syncHearts(List<Heart> data, ResponseListener listener) {
        request("b/sync/heart", params("data", JSON.toJSONString(data)), listener);
    }

    public void syncWeight(Weight weight, ResponseListener listener) {
        request("b/sync/weight", params("data", JSON.toJSONString(weight)), listener);
    }

    /** {Id, Current, Goal, Time "y/M/d"} */
    public void syncTargetWeight(JSONObject target, ResponseListener listener) {
        // Sent as given, with no conversion of the object's content.
        request("b/sync/targetWeight", params("data", target.toJSONString()), listener);
    }

    public void syncTargetRun(TargetStep target, ResponseListener listener) {
        request("b/sync/targetRun", params("data", JSON.toJSONString(target)), listener);
    }

    public void getWalkData(ResponseListener listener) {
        // The data requests send an empty form; only the Token header from send goes with them.
        request("b/data/walk", null, listener);
    }

    public void getRunData(ResponseListener listener) {
        request("b/data/run", null, listener);
    }

    public void getRunKilometer(ResponseListener listener) {
        request("b/data/km", null, listener);
    }

    /** Heart rows with the time as "yyyy-MM-ddTHH:mm:ss", as HeartEntity reads them. */
    public void getHeart(ResponseListener listener) {
        request("b/data/heart", null, listener);
    }

    public void getWeights(ResponseListener listener) {
        request("b/data/weight", null, listener);
    }

    /**
     * Common form of the nine ranking requests.
     */
    private void top(String path, String type, int order, ResponseListener listener) {
        request(path, params("type", type, "order", String.valueOf(order)), listener);
    }

    /**
     * Takes key and value pairs in order. A later duplicate key overwrites the earlier one, and an
     * odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private void request(String path, HashMap<String, String> params, ResponseListener listener) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are dropped rather than sent as empty.
                if (e.getValue() == null) continue;
                try {
                    // HashMap order is unspecified, so the field order varies; URLEncoder turns a
                    // space into '+', so "a b" goes as key=a+b.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        // After encoding the form is plain ASCII, so the default charset used by getBytes does not
        // change it.
        request(path, form.toString().getBytes(), "application/x-www-form-urlencoded", listener);
    }

    private void request(final String path, final byte[] body, final String contentType,
                         final ResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                Result result;
                try {
                    // Any IO error, HTTP error status or unparsable JSON ends up as a null result.
                    result = JSON.parseObject(send(path, body, contentType), Result.class);
                } catch (Exception e) {
                    result = null;
                }
                final Result reply = result;
                // The listener is called on the main thread in either case, with onErrorResponse
                // and a fixed message when reply is null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null) {
                            listener.onErrorResponse("网络连接失败");
                        } else {
                            listener.onResponse(reply.returnCode, reply.returnMsg, reply.returnData);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Broadcast form of request: it uses the same form encoding, but a failure becomes a Result
     * instead of an error callback.
     */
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
        // Encoded on the calling thread, so the params map is never read from the worker.
        final byte[] body = form.toString().getBytes();
        new Thread() {
            @Override
            public void run() {
                Result result;
                try {
                    result = JSON.parseObject(send(path, body, "application/x-www-form-urlencoded"), Result.class);
                } catch (Exception e) {
                    // Receivers tell failure from success by returnCode -1; returnData stays null.
                    result = new Result();
                    result.returnCode = -1;
                    result.returnMsg = "网络连接失败";
                }
                broadcast(action, result);
            }
        }.start();
    }

    private String send(String path, byte[] body, String contentType) throws IOException {
        // Opens one connection per call, and finally always disconnects it.
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            // Allows up to 10 s to connect and 30 s between reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // An empty string is sent when no token is stored, so logged-out requests still carry
            // the header.
            conn.setRequestProperty("Token", PreferenceUtil.getString(Constants.TOKEN, ""));
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // The reply is decoded as UTF-8; an error status makes getInputStream throw, which
            // both callers treat as a failure.
            return new String(read(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1, then closes the stream even on error.
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private void broadcast(final String action, final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every receiver registered through addAction for this action gets the Result, and
                // each one first passes the code 4 check in BaseActivity.loginLost.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("Result", result));
            }
        });
    }
}
