// Stands in for the app's own server (not available): serves every endpoint api.API calls, with all data kept in memory.
package net.eldazo.sahara.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replies are JSON {returnCode, returnMsg, returnData}: 3 success, 0 input rejected, 1 no such data,
 * 2 nothing changed, 4 not logged in. returnData is a JSON string. GET serves the files it hands out
 * (uploaded heads, placeholder covers, event pages, song streams).
 */
public class AppServer implements HttpHandler {
    static final long DAY = 24 * 3600 * 1000L;

    static class User {
        int id, sex, height, weight, integral;
        String phone, password, nickName, headPic = "", birthDay = "";
        Map<String, String> third = new HashMap<>();
        Set<String> likes = new LinkedHashSet<>();
    }

    static class Run {
        int id;
        User user;
        long created;
        JSONObject data;
    }

    static class Event {
        JSONObject info;
        JSONObject elements;
        String intro;
        Map<Integer, String> signUps = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Run> runs = new ArrayList<>();
    private final Map<String, JSONObject> songs = new LinkedHashMap<>();
    private final List<JSONObject> playLists = new ArrayList<>();
    private final Map<String, List<String>> playListSongs = new HashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final List<String> ringOrders = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> heartUploads = new ArrayList<>();

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        String[] names = {"告诉他你有多爱他", "寂寞人生路", "你知不知道", "欺骗", "为你感动", "是一阵海风刮过",
                "我真的有所谓", "无情岁月", "下一个路口", "一个人的孤独"};
        for (int i = 0; i < names.length; i++) {
            JSONObject s = new JSONObject(true);
            s.put("contentId", String.format("695501000%02d", i + 1));
            s.put("songName", names[i]);
            s.put("singerName", "婷婷");
            s.put("songPic", "img/" + (i % 2 == 0 ? "c0504d" : "4f81bd") + ".png");
            songs.put(s.getString("contentId"), s);
        }
        addPlayList(11, "全球热榜", "6'00\"", "f79646", new ArrayList<>(songs.keySet()));
        addPlayList(12, "慢跑节奏", "7'30\"", "9bbb59", new ArrayList<>(songs.keySet()).subList(0, 5));
        long now = System.currentTimeMillis();
        addEvent("城市夜跑10公里", "滨江步道", now - 3 * DAY, now + 7 * DAY, now + 10 * DAY, now + 10 * DAY + 4 * 3600000,
                true, "Name,PhoneNo,Sex,ClothingSize,EmergencyPeople,EmergencyPhoneNo", "8064a2");
        addEvent("湖畔半程马拉松", "东湖绿道", now - 20 * DAY, now - 2 * DAY, now - 3600000, now + 5 * 3600000,
                true, "Name,Age,IdCard,PhoneNo,Email,Sex,BloodType,Unit,EmergencyAddress", "4bacc6");
        addEvent("春季健康跑", "中央公园", now - 60 * DAY, now - 40 * DAY, now - 35 * DAY, now - 35 * DAY + 3 * 3600000,
                true, "Name,PhoneNo", "c0504d");
        addEvent("跑前热身的五个动作", "跑步课堂", now - 5 * DAY, now - 5 * DAY, now - 5 * DAY, now - 5 * DAY,
                false, "", "9bbb59");
        for (int i = 1; i <= 6; i++) {
            long day = now - (100 - 7 * i) * DAY;
            addEvent("周末约跑第" + i + "期", "森林公园", day - 5 * DAY, day - DAY, day, day + 2 * 3600000, true, "Name,PhoneNo", "f79646");
        }
    }

    private void addPlayList(int id, String intro, String speed, String color, List<String> ids) {
        JSONObject p = new JSONObject(true);
        p.put("Id", String.valueOf(id));
        p.put("Cover", "img/" + color + ".png");
        p.put("Speed", speed);
        p.put("Intro", intro);
        p.put("SongCount", String.valueOf(ids.size()));
        p.put("PlayCount", "0");
        playLists.add(p);
        playListSongs.put(p.getString("Id"), ids);
    }

    private void addEvent(String title, String locale, long joinBegin, long joinEnd, long begin, long end,
                          boolean isActivity, String fields, String color) {
        Event e = new Event();
        e.info = new JSONObject(true);
        e.info.put("articleId", events.size() + 1);
        e.info.put("Title", title);
        e.info.put("Locale", locale);
        e.info.put("JoinBeginTime", time(joinBegin));
        e.info.put("JoinEndTime", time(joinEnd));
        e.info.put("BeginTime", time(begin));
        e.info.put("EndTime", time(end));
        e.info.put("IsActivity", isActivity);
        e.info.put("Cover", "img/" + color + ".png");
        e.elements = new JSONObject(true);
        for (String f : "Unit,PhoneNo,Age,Email,IdCard,Sex,Name,EmergencyPeople,BloodType,EmergencyAddress,EmergencyPhoneNo,ClothingSize".split(",")) {
            e.elements.put(f, ("," + fields + ",").contains("," + f + ","));
        }
        e.intro = isActivity ? title + "，地点：" + locale + "。报名时间 " + time(joinBegin).replace('T', ' ') + " 至 " + time(joinEnd).replace('T', ' ') + "。"
                : "慢跑前用五分钟活动踝、膝、髋关节，做高抬腿、后踢腿、弓步走、侧向移动和小步跑。";
        events.add(e);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(ms));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = read(ex.getRequestBody());
        byte[] out;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if ("GET".equals(ex.getRequestMethod())) {
                out = get(path, ex.getRequestURI().getQuery());
                type = path.endsWith(".png") ? "image/png" : path.startsWith("stream/") ? "audio/wav" : "text/html; charset=utf-8";
            } else {
                out = call(path, body, tokens.get(ex.getRequestHeaders().getFirst("Token")), base).getBytes("UTF-8");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] get(String path, String query) throws IOException {
        if (path.startsWith("files/")) return files.get(path.substring(6));
        if (path.equals("b/article")) return bArticlePage(query);
        if (path.matches("img/[0-9a-f]{6}\\.png")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(path.substring(4, 10), 16);
            for (int i = 0; i < 96 * 96; i++) img.setRGB(i % 96, i / 96, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return png.toByteArray();
        }
        if (path.startsWith("stream/") && songs.containsKey(path.substring(7))) {
            int hz = 220 + 40 * (path.hashCode() & 7), n = 16000;
            ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(n);
            for (int i = 0; i < n; i++) b.put((byte) (128 + 50 * Math.sin(2 * Math.PI * hz * i / 8000)));
            return b.array();
        }
        if (path.equals("activity/page") && query != null) {
            Event e = event(query.replace("id=", ""));
            if (e == null) return null;
            JSONObject i = e.info;
            return ("<html><head><meta charset=\"utf-8\"><title>" + i.getString("Title") + "</title></head><body><h2>"
                    + i.getString("Title") + "</h2><p>" + i.getString("Locale") + "</p><p>"
                    + i.getString("BeginTime").replace('T', ' ') + " - " + i.getString("EndTime").replace('T', ' ')
                    + "</p><p>" + e.intro + "</p>" + (i.getBooleanValue("IsActivity") ? "<p>已报名 " + e.signUps.size()
                    + " 人</p>" : "") + "</body></html>").getBytes("UTF-8");
        }
        return null;
    }

    private String call(String path, byte[] body, User u, String base) throws IOException {
        if (path.equals("heart/upload")) return heartUpload(body, base);
        Map<String, String> p = new HashMap<>();
        if (!path.equals("user/headImage") && !path.equals("b/upload")) {
            for (String kv : new String(body, "UTF-8").split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        if (path.startsWith("b/")) return callProfileApi(path, p, u, base, body);
        switch (path) {
            case "user/login": {
                User f = byPhone(p.get("phoneNo"));
                if (f == null || !f.password.equals(p.get("password"))) return reply(1, "手机号或密码错误", null);
                return loggedIn(f);
            }
            case "user/thirdLogin": {
                for (User f : users) {
                    if (p.get("thirdKey") != null && p.get("thirdKey").equals(f.third.get(p.get("thirdType")))) return loggedIn(f);
                }
                return reply(0, "该账号尚未注册", null);
            }
            case "user/authCode": {
                String phone = p.get("phoneNo"), type = p.get("codeType");
                if (phone == null || !phone.matches("1\\d{10}")) return reply(0, "请输入有效的手机号码", null);
                if (type == null || !type.matches("[0-3]")) return reply(0, "验证码类型错误", null);
                if ((type.equals("0") || type.equals("3")) && u == null) return reply(4, "登录已失效,请重新登录", null);
                if (type.equals("2") ? byPhone(phone) == null : byPhone(phone) != null)
                    return reply(1, type.equals("2") ? "该手机号尚未注册" : "该手机号已被注册", null);
                sendCode(type + "|" + phone, phone);
                return reply(3, "验证码已发送", null);
            }
            case "user/regist": {
                String phone = p.get("PhoneNo");
                if (phone == null || byPhone(phone) != null) return reply(1, "该手机号已被注册", null);
                User n = newUser(p.get("Sex"), p.get("Height"), p.get("Weight"));
                if (n == null || p.get("Password") == null) return reply(0, "输入信息验证失败", null);
                if (!codeOk("1|" + phone, p.get("validateCode"))) return reply(0, "验证码错误", null);
                n.phone = phone;
                n.password = p.get("Password");
                n.nickName = "跑友" + phone.substring(7);
                users.add(n);
                welcome(n);
                return reply(3, "注册成功", null);
            }
            case "user/thirdRegist": {
                String key = p.get("thirdKey"), type = p.get("thirdProvider");
                if (key == null || type == null) return reply(0, "输入信息验证失败", null);
                for (User f : users) if (key.equals(f.third.get(type))) return reply(2, "该账号已注册", null);
                User n = newUser(p.get("Sex"), p.get("height"), p.get("weight"));
                if (n == null) return reply(0, "输入信息验证失败", null);
                n.third.put(type, key);
                n.nickName = "跑友" + (1000 + n.id);
                users.add(n);
                welcome(n);
                return reply(3, "注册成功", null);
            }
            case "user/findPwd": {
                User f = byPhone(p.get("phoneNo"));
                if (f == null) return reply(1, "该手机号尚未注册", null);
                if (!codeOk("2|" + f.phone, p.get("validateCode"))) return reply(0, "验证码错误", null);
                if (p.get("newPsw") == null) return reply(0, "密码不能为空", null);
                f.password = p.get("newPsw");
                return reply(3, "密码重置成功", null);
            }
            case "music/playLists": {
                JSONArray a = new JSONArray();
                for (JSONObject l : playLists) {
                    JSONObject o = new JSONObject(true);
                    o.putAll(l);
                    o.put("Cover", base + l.getString("Cover"));
                    a.add(o);
                }
                return reply(3, "获取成功", a);
            }
            case "music/songs": {
                List<String> ids = playListSongs.get(p.get("id"));
                if (ids == null) return reply(1, "歌单不存在", null);
                for (JSONObject l : playLists) {
                    if (l.getString("Id").equals(p.get("id"))) l.put("PlayCount", String.valueOf(l.getIntValue("PlayCount") + 1));
                }
                JSONArray a = new JSONArray();
                for (String id : ids) a.add(song(id, u, base));
                return reply(3, "获取成功", a);
            }
            case "activity/list": {
                int page = toInt(p.get("pageCount"), 1), count = toInt(p.get("count"), 8);
                JSONArray a = new JSONArray();
                for (int i = (page - 1) * count; i >= 0 && i < events.size() && i < page * count; i++) {
                    Event e = events.get(i);
                    JSONObject o = new JSONObject(true);
                    o.putAll(e.info);
                    o.put("Cover", base + e.info.getString("Cover"));
                    o.put("JoinCount", e.signUps.size());
                    o.put("Url", base + "activity/page?id=" + e.info.getIntValue("articleId"));
                    a.add(o);
                }
                return reply(3, "获取成功", a);
            }
        }
        if (u == null) return reply(4, "登录已失效,请重新登录", null);
        switch (path) {
            case "user/headImage": {
                if (body.length == 0) return reply(0, "图片为空", null);
                String name = "head_" + u.id + "_" + System.currentTimeMillis() + ".png";
                files.put(name, body);
                return reply(3, "上传成功", base + "files/" + name);
            }
            case "run/mainData": {
                float last = 0, week = 0, total = 0;
                for (Run r : runs) {
                    if (r.user != u) continue;
                    last = r.data.getJSONObject("run").getFloatValue("distance");
                    total += last;
                    if (r.created > System.currentTimeMillis() - 7 * DAY) week += last;
                }
                JSONObject o = new JSONObject(true);
                o.put("lastDistance", round(last));
                o.put("weekDistance", round(week));
                o.put("globalDistance", round(total));
                return reply(3, "获取成功", o);
            }
            case "user/summary": {
                float total = 0, bestDistance = 0, bestSpeed = 0;
                long bestTime = 0;
                for (Run r : runs) {
                    if (r.user != u) continue;
                    float d = r.data.getJSONObject("run").getFloatValue("distance");
                    long t = r.data.getJSONObject("run").getLongValue("time");
                    total += d;
                    bestDistance = Math.max(bestDistance, d);
                    bestTime = Math.max(bestTime, t);
                    if (t > 0) bestSpeed = Math.max(bestSpeed, d * 3600000f / t);
                }
                JSONObject o = new JSONObject(true);
                o.put("id", u.id);
                o.put("nickName", u.nickName);
                o.put("headPic", u.headPic);
                o.put("sex", u.sex);
                o.put("level", 1 + u.integral / 50);
                o.put("globalDistance", round(total));
                o.put("firstTime", bestTime);
                o.put("firstDistance", round(bestDistance));
                o.put("firstSpeed", round(bestSpeed));
                return reply(3, "获取成功", o);
            }
            case "user/info": {
                JSONObject o = new JSONObject(true);
                o.put("headPic", u.headPic);
                o.put("nickName", u.nickName);
                o.put("birthDay", u.birthDay);
                o.put("sex", u.sex);
                o.put("height", u.height);
                o.put("weight", u.weight);
                return reply(3, "获取成功", o);
            }
            case "user/changeInfo": {
                int sex = toInt(p.get("Sex"), -1), height = toInt(p.get("Height"), -1), weight = toInt(p.get("Weight"), -1);
                String nick = p.get("NickName"), birth = p.get("BirthDay") == null ? "" : p.get("BirthDay");
                if (nick == null || nick.trim().isEmpty() || sex < 0 || sex > 2 || height <= 0 || weight <= 0
                        || !(birth.isEmpty() || birth.matches("\\d{4}-\\d{2}-\\d{2}")))
                    return reply(0, "输入信息验证失败", null);
                String head = p.get("HeadPic") == null ? u.headPic : p.get("HeadPic");
                if (nick.equals(u.nickName) && birth.equals(u.birthDay) && head.equals(u.headPic) && sex == u.sex
                        && height == u.height && weight == u.weight)
                    return reply(2, "资料没有变化", null);
                u.nickName = nick;
                u.birthDay = birth;
                u.headPic = head;
                u.sex = sex;
                u.height = height;
                u.weight = weight;
                profile(u).height = profile(u).weight = null;
                return reply(3, "资料修改成功", null);
            }
            case "user/account": {
                JSONObject o = new JSONObject(true);
                o.put("id", u.id);
                o.put("phoneNo", u.phone);
                o.put("QQ", u.third.containsKey("0"));
                o.put("weChat", u.third.containsKey("1"));
                o.put("sina", u.third.containsKey("2"));
                return reply(3, "获取成功", o);
            }
            case "user/changePhone": {
                String phone = p.get("newPhoneNo");
                if (u.phone == null || !u.password.equals(p.get("password"))) return reply(0, "密码错误", null);
                if (phone == null || byPhone(phone) != null) return reply(1, "该手机号已被注册", null);
                if (!codeOk("3|" + phone, p.get("validateCode"))) return reply(0, "验证码错误", null);
                u.phone = phone;
                return reply(3, "手机号修改成功", null);
            }
            case "user/changePwd": {
                if (u.password == null || !u.password.equals(p.get("oldPsw"))) return reply(0, "原密码错误", null);
                if (p.get("newPsw") == null || p.get("newPsw").length() < 6) return reply(0, "新密码格式错误", null);
                u.password = p.get("newPsw");
                return reply(3, "密码修改成功", null);
            }
            case "user/firstPhone": {
                String phone = p.get("phoneNo");
                if (u.phone != null) return reply(2, "您已设置过手机号", null);
                if (phone == null || byPhone(phone) != null) return reply(1, "该手机号已被注册", null);
                if (!codeOk("0|" + phone, p.get("validateCode"))) return reply(0, "验证码错误", null);
                if (p.get("password") == null) return reply(0, "密码不能为空", null);
                u.phone = phone;
                u.password = p.get("password");
                return reply(3, "手机号设置成功", null);
            }
            case "user/bindThird": {
                String key = p.get("thirdKey"), type = p.get("thirdType");
                if (key == null || !"0".equals(type) && !"1".equals(type) && !"2".equals(type)) return reply(0, "输入信息验证失败", null);
                for (User f : users) if (key.equals(f.third.get(type))) return reply(f == u ? 2 : 1, "该账号已被绑定", null);
                u.third.put(type, key);
                return reply(3, "绑定成功", null);
            }
            case "user/share": {
                u.integral += toInt(p.get("integral"), 0);
                return reply(3, p.get("item") == null ? "分享成功" : p.get("item"), null);
            }
            case "feedback": {
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) return reply(0, "反馈内容不能为空", null);
                feedbacks.add(u.id + ": " + content);
                return reply(3, "反馈已提交，感谢您的意见", null);
            }
            case "activity/element": {
                Event e = event(p.get("articleId"));
                if (e == null || !e.info.getBooleanValue("IsActivity")) return reply(1, "活动不存在", null);
                return reply(3, "获取成功", e.elements);
            }
            case "activity/join": {
                Event e = event(p.get("articleId"));
                if (e == null || !e.info.getBooleanValue("IsActivity")) return reply(1, "活动不存在", null);
                String now = time(System.currentTimeMillis());
                if (now.compareTo(e.info.getString("JoinBeginTime")) < 0 || now.compareTo(e.info.getString("JoinEndTime")) > 0)
                    return reply(0, "不在报名时间内", null);
                if (e.signUps.containsKey(u.id)) return reply(2, "您已报名该活动", null);
                JSONObject data = JSON.parseObject(p.get("data") == null ? "{}" : p.get("data"));
                for (String f : e.elements.keySet()) {
                    String key = f.equals("BloodType") ? "BooldType" : f;
                    if (e.elements.getBooleanValue(f) && (data.getString(key) == null || data.getString(key).isEmpty()))
                        return reply(0, "报名信息不完整", null);
                }
                e.signUps.put(u.id, data.toJSONString());
                return reply(3, "报名成功", null);
            }
            case "collect/list": {
                JSONArray a = new JSONArray();
                for (String id : u.likes) {
                    JSONObject s = song(id, u, base), o = new JSONObject(true);
                    o.put("like", true);
                    o.put("songName", s.get("songName"));
                    o.put("singerName", s.get("singerName"));
                    o.put("contentId", id);
                    o.put("SongPic", s.get("songPic"));
                    o.put("paceValue", pace(u, id));
                    o.put("playPath", s.get("playPath"));
                    a.add(o);
                }
                return reply(3, "获取成功", a.isEmpty() ? null : a);
            }
            case "collect/add": {
                String id = p.get("contentId");
                if (!songs.containsKey(id)) return reply(1, "歌曲不存在", null);
                u.likes.add(id);
                return reply(3, "收藏成功", null);
            }
            case "collect/delete":
                return u.likes.remove(p.get("contentId")) ? reply(3, "取消收藏成功", null) : reply(1, "未收藏该歌曲", null);
            case "ring/info": {
                JSONObject s = songs.get(p.get("contentId"));
                if (s == null) return reply(1, "该歌曲暂无彩铃", null);
                return reply(3, "获取成功", "彩铃《" + s.getString("songName") + "》信息费2元/首");
            }
            case "ring/isOpen":
                return p.get("phoneNo") != null && p.get("phoneNo").equals(u.phone) ? reply(3, "已开通彩铃业务", null)
                        : reply(1, "该号码未开通彩铃业务", null);
            case "ring/code": {
                if (p.get("phoneNo") == null || !p.get("phoneNo").equals(u.phone)) return reply(1, "该号码未开通彩铃业务", null);
                sendCode("ring|" + u.phone, u.phone);
                return reply(3, "验证码已发送", null);
            }
            case "ring/buy": {
                JSONObject s = songs.get(p.get("contentId"));
                if (s == null) return reply(1, "该歌曲暂无彩铃", null);
                String order = p.get("phoneNo") + "|" + s.getString("contentId");
                if (ringOrders.contains(order)) return reply(2, "您已订购该彩铃", null);
                if (!codeOk("ring|" + p.get("phoneNo"), p.get("validateCode"))) return reply(0, "验证码错误", null);
                ringOrders.add(order);
                return reply(3, "彩铃《" + s.getString("songName") + "》订购成功", null);
            }
            case "run/push": {
                JSONObject data = p.get("data") == null ? null : JSON.parseObject(p.get("data"));
                if (data == null || data.getJSONObject("run") == null || data.getJSONObject("run").getFloatValue("distance") < 0.2f)
                    return reply(0, "跑步距离小于200米,不能保存数据", null);
                Run r = new Run();
                r.id = runs.size() + 1;
                r.user = u;
                r.created = System.currentTimeMillis();
                r.data = data;
                runs.add(r);
                return reply(3, "保存成功", String.valueOf(r.id));
            }
            case "run/pull": {
                Run r = null;
                for (Run f : runs) if (f.user == u && String.valueOf(f.id).equals(p.get("runId"))) r = f;
                if (r == null) return reply(1, "跑步记录不存在", null);
                JSONArray music = r.data.getJSONArray("music");
                for (int i = 0; music != null && i < music.size(); i++) {
                    music.getJSONObject(i).put("like", u.likes.contains(music.getJSONObject(i).getString("musicId")));
                }
                return reply(3, "获取成功", r.data);
            }
            case "run/records": {
                int page = toInt(p.get("pageCount"), 1), count = toInt(p.get("count"), 8), skip = (page - 1) * count;
                JSONArray a = new JSONArray();
                for (int i = runs.size() - 1; i >= 0 && a.size() < count; i--) {
                    Run r = runs.get(i);
                    if (r.user != u || skip-- > 0) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("id", r.id);
                    o.put("time", r.data.getJSONObject("run").getLongValue("time"));
                    o.put("distance", round(r.data.getJSONObject("run").getFloatValue("distance")));
                    o.put("createdTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS").format(new Date(r.created)));
                    a.add(o);
                }
                return reply(3, "获取成功", a);
            }
        }
        return reply(1, "接口不存在", null);
    }

    // ---- ResponseListener requests (api.API, paths "b/..."): on the same users, tokens and codes as above ----

    static class Profile {
        int distanceStep = 50, likeNo;
        String signature = "", height, weight; // height and weight as the "b/..." requests send them, e.g. "63.5"
        boolean runTone;
        Set<User> friends = new LinkedHashSet<>();
        List<JSONObject> walks = new ArrayList<>(), runs = new ArrayList<>(), kms = new ArrayList<>(),
                hearts = new ArrayList<>(), weights = new ArrayList<>();
        JSONObject targetWeight, targetRun;
    }

    static class Team {
        int id;
        String name, location, phone, intro, cover = "";
        boolean confirm;
        User manager;
        Set<User> members = new LinkedHashSet<>();
        List<TeamEvent> events = new ArrayList<>();
    }

    static class TeamEvent {
        int id;
        String name, location, beginTime, endTime, explain;
        Set<User> members = new LinkedHashSet<>();
    }

    static class Company {
        int id, count, code;
        String name, intro, cover = "";
        User manager;
        List<Dept> depts = new ArrayList<>();
    }

    static class Dept {
        String name;
        Set<User> members = new LinkedHashSet<>();
    }

    static class Msg {
        int id, type;
        User to, from;
        Team team;
        String text, time;
        boolean read;
    }

    private final Map<User, Profile> profiles = new HashMap<>();
    private final List<Team> teams = new ArrayList<>();
    private final List<Company> companies = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private int nextId;

    private String callProfileApi(String path, Map<String, String> p, User u, String base, byte[] body) throws IOException {
        switch (path) {
            case "b/login": {
                User f = byPhone(p.get("phoneNo"));
                if (f == null || !f.password.equals(p.get("password"))) return reply(1, "手机号或密码错误", null);
                return reply(3, "登录成功", withToken(f));
            }
            case "b/externalLogin": {
                for (User f : users) {
                    if (p.get("externalKey") != null && p.get("externalKey").equals(f.third.get(p.get("provider"))))
                        return reply(3, "登录成功", withToken(f));
                }
                return reply(41, "该账号尚未注册,请先注册", null);
            }
            case "b/smsCode": {
                String phone = p.get("phoneNo"), type = p.get("type");
                if (phone == null || !phone.matches("1\\d{10}")) return reply(0, "请输入有效的手机号码", null);
                if (!"1".equals(type) && !"2".equals(type)) return reply(0, "验证码类型错误", null);
                if (type.equals("2") ? byPhone(phone) == null : byPhone(phone) != null)
                    return reply(1, type.equals("2") ? "该手机号尚未注册" : "该手机号已被注册", null);
                sendCode(type + "|" + phone, phone);
                return reply(3, "验证码已发送", codes.get(type + "|" + phone));
            }
            case "b/changePassword": {
                User f = byPhone(p.get("phoneNo"));
                if (f == null) return reply(1, "该手机号尚未注册", null);
                if (p.get("password") == null || p.get("password").length() < 6) return reply(0, "密码不能少于6位", null);
                if (!codeOk("2|" + f.phone, p.get("validateCode"))) return reply(0, "验证码错误", null);
                f.password = p.get("password");
                return reply(3, "密码修改成功", null);
            }
            case "b/register": {
                JSONObject d = JSON.parseObject(p.get("data") == null ? "{}" : p.get("data"));
                String phone = d.getString("phoneNo"), key = d.getString("externalKey"), provider = d.getString("exterNalProvider");
                if (phone == null || byPhone(phone) != null) return reply(1, "该手机号已被注册", null);
                User n = newUser(d.getString("sex"), String.valueOf(Math.round(toFloat(d.getString("height")))),
                        String.valueOf(Math.round(toFloat(d.getString("weight")))));
                if (n == null || d.getString("password") == null || d.getString("nickName") == null
                        || aDate(d.getString("birthDay")) == null) return reply(0, "输入信息验证失败", null);
                if (key != null) for (User f : users) if (key.equals(f.third.get(provider))) return reply(2, "该账号已注册", null);
                if (!codeOk("1|" + phone, p.get("validateCode"))) return reply(0, "验证码错误", null);
                n.phone = phone;
                n.password = d.getString("password");
                n.nickName = d.getString("nickName");
                n.birthDay = aDate(d.getString("birthDay"));
                if (key != null) n.third.put(provider, key);
                users.add(n);
                profile(n).height = d.getString("height");
                profile(n).weight = d.getString("weight");
                welcome(n);
                return reply(3, "注册成功", withToken(n));
            }
        }
        if (u == null) return reply(4, "登录已失效,请重新登录", null);
        Profile b = profile(u);
        long today = since(0);
        switch (path) {
            case "b/userInfo":
                return reply(3, "获取成功", profileJson(u, today));
            case "b/updateUserInfo": {
                JSONObject d = JSON.parseObject(p.get("data") == null ? "{}" : p.get("data"));
                int sex = toInt(d.getString("sex"), -1), height = Math.round(toFloat(d.getString("height"))),
                        weight = Math.round(toFloat(d.getString("weight"))), step = Math.round(toFloat(d.getString("distanceStep")));
                String nick = d.getString("nickName"), birth = aDate(d.getString("birthDay"));
                if (nick == null || nick.trim().isEmpty() || sex < 0 || sex > 2 || height <= 0 || weight <= 0 || step <= 0
                        || birth == null) return reply(0, "输入信息验证失败", null);
                u.nickName = nick;
                u.sex = sex;
                u.height = height;
                u.weight = weight;
                b.height = d.getString("height");
                b.weight = d.getString("weight");
                u.birthDay = birth;
                if (d.getString("headPic") != null) u.headPic = d.getString("headPic");
                if (d.getString("signature") != null) b.signature = d.getString("signature");
                b.distanceStep = step;
                return reply(3, "修改成功", null);
            }
            case "b/upload": {
                if (body.length == 0) return reply(0, "图片为空", null);
                String name = "pic_" + u.id + "_" + (++nextId) + ".png";
                files.put(name, body);
                return reply(3, "上传成功", base + "files/" + name);
            }
            case "b/anotherInfo": {
                User f = byId(p.get("userId"));
                return f == null ? reply(1, "用户不存在", null) : reply(3, "获取成功", profileJson(f, today));
            }
            case "b/addFriend": {
                User f = byId(p.get("userId"));
                if (f == null || f == u) return reply(1, "用户不存在", null);
                if (b.friends.contains(f)) return reply(2, "你们已经是好友", null);
                for (Msg m : msgs) if (m.type == 4 && m.from == u && m.to == f) return reply(2, "已发送过好友请求", null);
                message(f, 4, u.nickName + " 请求添加你为好友", u, null);
                return reply(3, "好友请求已发送", null);
            }
            case "b/deleteFriend": {
                User f = byId(p.get("userId"));
                if (f == null || !b.friends.remove(f)) return reply(1, "对方不是你的好友", null);
                profile(f).friends.remove(u);
                return reply(3, "删除成功", null);
            }
            case "b/friendSearch": {
                String key = URLDecoder.decode(p.get("key") == null ? "" : p.get("key"), "UTF-8");
                JSONArray a = new JSONArray();
                for (User f : users) {
                    if (f != u && !b.friends.contains(f) && (f.nickName.contains(key) || f.phone != null && f.phone.contains(key)))
                        a.add(profileJson(f, today));
                }
                return reply(3, "获取成功", a);
            }
            case "b/friendTop": {
                // the user ranks among friends; with none the list is empty
                List<User> list = new ArrayList<>(b.friends);
                if (!list.isEmpty()) list.add(0, u);
                return reply(3, "获取成功", ranked(list, p.get("type"), since(toInt(p.get("order"), 0))));
            }
            case "b/teamTop": {
                Team t = teamOf(u);
                if (t == null) return reply(1, "并未加入团队", null);
                return reply(3, "获取成功", ranked(t.members, p.get("type"), since(toInt(p.get("order"), 0))));
            }
            case "b/companyTop": {
                Company c = companyOf(u);
                if (c == null) return reply(1, "并未加入公司", null);
                return reply(3, "获取成功", departments(c, p.get("type"), since(toInt(p.get("order"), 0))));
            }
            case "b/teamFirstTop": {
                Team t = teamOf(u);
                JSONObject o = new JSONObject(true);
                o.put("UserTeam", t == null ? null : teamJson(t, u));
                TeamEvent e = t == null || t.events.isEmpty() ? null : t.events.get(t.events.size() - 1);
                o.put("Events", e == null ? new JSONObject() : eventJson(e, u));
                o.put("MemberList", t == null ? new JSONArray() : ranked(t.members, "steps", today));
                return reply(3, "获取成功", o);
            }
            case "b/teamSearch": {
                String key = URLDecoder.decode(p.get("key") == null ? "" : p.get("key"), "UTF-8");
                JSONArray a = new JSONArray();
                int skip = toInt(p.get("page"), 0) * 10;
                for (Team t : teams) {
                    if (t.name.contains(key) && skip-- <= 0 && a.size() < 10) a.add(teamJson(t, u));
                }
                JSONObject o = new JSONObject(true);
                o.put("UserTeam", a);
                return reply(3, "获取成功", o);
            }
            case "b/teamMembers": {
                Team t = team(toInt(p.get("teamId"), 0));
                return t == null ? reply(1, "跑团不存在", null) : reply(3, "获取成功", ranked(t.members, "steps", today));
            }
            case "b/addTeam": {
                Team t = team(toInt(p.get("teamId"), 0));
                if (t == null) return reply(1, "跑团不存在", null);
                if (teamOf(u) != null) return reply(2, "您已加入跑团", null);
                if (t.confirm) {
                    for (Msg m : msgs) if (m.type == 2 && m.from == u && m.team == t) return reply(2, "已申请过加入该跑团", null);
                    message(t.manager, 2, u.nickName + " 申请加入跑团 " + t.name, u, t);
                    return reply(3, "申请已发送", null);
                }
                t.members.add(u);
                return reply(3, "加入成功", null);
            }
            case "b/createTeam": {
                JSONObject d = JSON.parseObject(p.get("data") == null ? "{}" : p.get("data"));
                if (teamOf(u) != null) return reply(2, "您已加入跑团", null);
                if (empty(d.getString("name")) || empty(d.getString("location")) || empty(d.getString("intro"))
                        || d.getString("bossPhoneNo") == null || !d.getString("bossPhoneNo").matches("1\\d{10}"))
                    return reply(0, "输入信息验证失败", null);
                Team t = new Team();
                t.id = ++nextId;
                t.name = d.getString("name");
                t.location = d.getString("location");
                t.phone = d.getString("bossPhoneNo");
                t.intro = d.getString("intro");
                t.confirm = d.getBooleanValue("isConfirm");
                if (!empty(d.getString("cover"))) t.cover = d.getString("cover");
                t.manager = u;
                t.members.add(u);
                teams.add(t);
                return reply(3, "创建成功", String.valueOf(t.id));
            }
            case "b/outTeam": {
                Team t = teamOf(u);
                if (t == null) return reply(1, "并未加入团队", null);
                if (t.manager == u) {
                    teams.remove(t);
                    return reply(3, "跑团已解散", null);
                }
                t.members.remove(u);
                return reply(3, "已退出跑团", null);
            }
            case "b/deleteMember": {
                Team t = teamOf(u);
                User f = byId(p.get("userId"));
                if (t == null || t.manager != u) return reply(0, "只有管理员可以删除成员", null);
                if (f == u || !t.members.remove(f)) return reply(1, "该用户不是跑团成员", null);
                return reply(3, "删除成功", null);
            }
            case "b/addEvent": {
                Team t = team(toInt(p.get("teamId"), 0));
                if (t == null || !t.members.contains(u)) return reply(1, "并未加入该跑团", null);
                if (empty(p.get("name")) || empty(p.get("location")) || empty(p.get("beginTime")) || empty(p.get("endTime"))
                        || aTime(p.get("beginTime")) < 0 || aTime(p.get("endTime")) < aTime(p.get("beginTime")))
                    return reply(0, "输入信息验证失败", null);
                TeamEvent e = new TeamEvent();
                e.id = ++nextId;
                e.name = p.get("name");
                e.location = p.get("location");
                e.beginTime = p.get("beginTime");
                e.endTime = p.get("endTime");
                e.explain = p.get("explain");
                e.members.add(u);
                t.events.add(e);
                return reply(3, "创建成功", String.valueOf(e.id));
            }
            case "b/addAct": {
                for (Team t : teams) {
                    for (TeamEvent e : t.events) {
                        if (e.id != toInt(p.get("eventId"), 0)) continue;
                        if (!t.members.contains(u)) return reply(1, "并未加入该跑团", null);
                        return e.members.add(u) ? reply(3, "加入成功", null) : reply(2, "您已加入该活动", null);
                    }
                }
                return reply(1, "活动不存在", null);
            }
            case "b/actMembers": {
                Team t = teamOf(u);
                if (t == null || t.events.isEmpty()) return reply(1, "暂无活动", null);
                return reply(3, "获取成功", ranked(t.events.get(t.events.size() - 1).members, "steps", today));
            }
            case "b/companyFirstTop": {
                Company c = companyOf(u);
                JSONObject o = new JSONObject(true);
                JSONObject cj = c == null ? null : companyJson(c, true);
                if (cj != null) cj.put("IsManager", c.manager == u);
                o.put("CompanyTeam", cj);
                o.put("Events", new JSONObject());
                o.put("DepartmentList", c == null ? new JSONArray() : departments(c, "steps", today));
                return reply(3, "获取成功", o);
            }
            case "b/createCompany":
            case "b/updateCompany": {
                JSONObject d = JSON.parseObject(p.get("data") == null ? "{}" : p.get("data"));
                Company c = companyOf(u);
                boolean create = path.equals("b/createCompany");
                if (create ? c != null : c == null || c.manager != u)
                    return create ? reply(2, "您已加入公司团队", null) : reply(0, "只有管理员可以修改", null);
                if (empty(d.getString("name")) || empty(d.getString("intro")) || d.getIntValue("count") <= 0)
                    return reply(0, "输入信息验证失败", null);
                if (create) {
                    c = new Company();
                    c.id = ++nextId;
                    c.manager = u;
                    companies.add(c);
                }
                c.name = d.getString("name");
                c.intro = d.getString("intro");
                c.count = d.getIntValue("count");
                c.code = d.getIntValue("verification");
                if (!empty(d.getString("cover"))) c.cover = d.getString("cover");
                JSONArray ds = d.getJSONArray("departments");
                for (int i = 0; ds != null && i < ds.size(); i++) {
                    String name = ds.getJSONObject(i).getString("name");
                    if (empty(name)) continue;
                    if (i < c.depts.size()) {
                        c.depts.get(i).name = name;
                    } else {
                        Dept dept = new Dept();
                        dept.name = name;
                        c.depts.add(dept);
                    }
                }
                if (create) dept(c).members.add(u);
                return reply(3, create ? "创建成功" : "更新成功", null);
            }
            case "b/outCompany": {
                Company c = companyOf(u);
                if (c == null) return reply(1, "并未加入公司", null);
                if (c.manager == u) companies.remove(c);
                for (Dept d : c.depts) d.members.remove(u);
                return reply(3, c.manager == u ? "公司团队已解散" : "已退出公司团队", null);
            }
            case "b/searchCompany": {
                String key = p.get("key") == null ? "" : p.get("key");
                JSONArray a = new JSONArray();
                int skip = toInt(p.get("page"), 0) * 10;
                for (Company c : companies) {
                    if (c.name.contains(key) && skip-- <= 0 && a.size() < 10) a.add(companyJson(c, false));
                }
                JSONObject o = new JSONObject(true);
                o.put("CompanyTeam", a);
                return reply(3, "获取成功", o);
            }
            case "b/addCompany": {
                Company c = null;
                for (Company f : companies) if (f.id == toInt(p.get("companyId"), 0)) c = f;
                if (c == null) return reply(1, "公司团队不存在", null);
                if (companyOf(u) != null) return reply(2, "您已加入公司团队", null);
                if (c.code != toInt(p.get("code"), -1)) return reply(0, "验证码错误", null);
                if (memberCount(c) >= c.count) return reply(0, "公司团队人数已满", null);
                dept(c).members.add(u);
                return reply(3, "加入成功", null);
            }
            case "b/allMsg": {
                JSONArray a = new JSONArray();
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    Msg m = msgs.get(i);
                    if (m.to != u) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("msgId", m.id);
                    o.put("messageType", m.type);
                    o.put("message", m.text);
                    o.put("time", m.time);
                    o.put("isRead", m.read);
                    o.put("fromUserInfo", m.from == null ? null : profileJson(m.from, today));
                    o.put("userTeam", m.team == null ? null : teamJson(m.team, u));
                    a.add(o);
                }
                return reply(3, "获取成功", a);
            }
            case "b/msgRead": {
                Msg m = msg(u, p.get("msgId"));
                if (m == null) return reply(1, "消息不存在", null);
                m.read = true;
                return reply(3, "已读", null);
            }
            case "b/msg/Circle/ConfirmApplyUserTeam":
            case "b/msg/Circle/ConfirmAddToUserTeam":
            case "b/msg/Account/ConfirmAddFriend": {
                int type = path.endsWith("ConfirmApplyUserTeam") ? 2 : path.endsWith("ConfirmAddToUserTeam") ? 3 : 4;
                Msg m = msg(u, p.get("msgId"));
                if (m == null || m.type != type) return reply(1, "消息不存在或已处理", null);
                boolean accept = "1".equals(p.get("msgResultType"));
                if (accept && type == 4) {
                    b.friends.add(m.from);
                    profile(m.from).friends.add(u);
                } else if (accept) {
                    User joiner = type == 2 ? m.from : u;
                    if (!teams.contains(m.team)) return reply(1, "跑团已解散", null);
                    if (teamOf(joiner) != null) return reply(2, type == 2 ? "对方已加入其他跑团" : "您已加入跑团", null);
                    m.team.members.add(joiner);
                }
                m.type = 1;
                m.read = true;
                String done = accept ? "同意" : "拒绝";
                if (m.from != null) message(m.from, 1, u.nickName + " " + done + "了你的" + (type == 4 ? "好友请求" : "请求"), null, null);
                return reply(3, "已" + done, null);
            }
            case "b/articles": {
                JSONArray a = new JSONArray();
                for (JSONObject art : articles(base)) if (art.getIntValue("type") == toInt(p.get("type"), 0)) a.add(article(art));
                return reply(3, "获取成功", a);
            }
            case "b/blog": {
                String date = p.get("date") == null ? "" : p.get("date").replace('/', '-');
                for (JSONObject art : articles(base)) {
                    if (art.getIntValue("type") == 0 && art.getString("date").startsWith(date)) return reply(3, "获取成功", article(art));
                }
                return reply(3, "当天没有文章", "{}");
            }
            case "b/ranking": {
                List<User> friends = new ArrayList<>(b.friends);
                friends.add(0, u);
                Team t = teamOf(u);
                JSONObject o = new JSONObject(true);
                o.put("FriendTop", String.valueOf(rank(friends, u)));
                o.put("TeamTop", String.valueOf(t == null ? 0 : rank(t.members, u)));
                o.put("TeamCount", String.valueOf(t == null ? 0 : t.members.size()));
                o.put("LikeNo", String.valueOf(b.likeNo));
                return reply(3, "获取成功", o);
            }
            case "b/runTone":
                b.runTone = Boolean.parseBoolean(p.get("running"));
                return reply(3, b.runTone ? "已切换为跑步彩铃" : "已恢复原彩铃", null);
            case "b/sync/walk":
                return sync(b.walks, p.get("data"));
            case "b/sync/run":
                return sync(b.runs, p.get("data"));
            case "b/sync/km":
                return sync(b.kms, p.get("data"));
            case "b/sync/heart":
                return sync(b.hearts, p.get("data"));
            case "b/sync/weight":
                return sync(b.weights, "[" + p.get("data") + "]");
            case "b/sync/targetWeight":
                b.targetWeight = JSON.parseObject(p.get("data"));
                return reply(b.targetWeight == null ? 0 : 3, b.targetWeight == null ? "数据为空" : "同步成功", null);
            case "b/sync/targetRun":
                b.targetRun = JSON.parseObject(p.get("data"));
                return reply(b.targetRun == null ? 0 : 3, b.targetRun == null ? "数据为空" : "同步成功", null);
            case "b/data/walk":
                return reply(3, "获取成功", b.walks);
            case "b/data/run":
                return reply(3, "获取成功", b.runs);
            case "b/data/km":
                return reply(3, "获取成功", b.kms);
            case "b/data/heart": {
                JSONArray a = new JSONArray();
                for (JSONObject h : b.hearts) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", h.getString("id"));
                    o.put("time", time(h.getLongValue("time")));
                    o.put("heartRate", h.getInteger("heartRate"));
                    a.add(o);
                }
                return reply(3, "获取成功", a);
            }
            case "b/data/weight":
                return reply(3, "获取成功", b.weights);
        }
        return reply(1, "接口不存在", null);
    }

    /** Stores rows sent by the app, replacing a row of the same time; each keeps a server id. */
    private String sync(List<JSONObject> rows, String data) {
        JSONArray a = data == null ? null : JSON.parseArray(data);
        if (a == null || a.isEmpty()) return reply(0, "数据为空", null);
        for (int i = 0; i < a.size(); i++) {
            JSONObject row = a.getJSONObject(i);
            row.put("isSync", true);
            boolean replaced = false;
            for (int j = 0; j < rows.size() && !replaced; j++) {
                if (rows.get(j).getLongValue("time") == row.getLongValue("time")) {
                    row.put("id", rows.get(j).get("id"));
                    rows.set(j, row);
                    replaced = true;
                }
            }
            if (!replaced) {
                row.put("id", ++nextId);
                rows.add(row);
            }
        }
        return reply(3, "同步成功", null);
    }

    private Profile profile(User x) {
        if (!profiles.containsKey(x)) profiles.put(x, new Profile());
        return profiles.get(x);
    }

    private String withToken(User f) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.values().removeIf(x -> x == f); // one session per user: a new login ends the older one
        tokens.put(token, f);
        JSONObject o = profileJson(f, since(0));
        o.put("token", token);
        return o.toJSONString();
    }

    /** The user as entity.User reads it, with steps, km and kcal since the given time. */
    private JSONObject profileJson(User x, long from) {
        Profile b = profile(x);
        float[] s = stats(x, from);
        JSONObject o = new JSONObject(true);
        o.put("id", x.id);
        o.put("headPic", x.headPic);
        o.put("nickName", x.nickName);
        o.put("phoneNo", x.phone);
        o.put("birthDay", x.birthDay.isEmpty() ? "" : Integer.parseInt(x.birthDay.substring(0, 4)) + "/"
                + Integer.parseInt(x.birthDay.substring(5, 7)) + "/" + Integer.parseInt(x.birthDay.substring(8)));
        o.put("height", b.height == null ? String.valueOf(x.height) : b.height);
        o.put("weight", b.weight == null ? String.valueOf(x.weight) : b.weight);
        o.put("distanceStep", String.valueOf(b.distanceStep));
        o.put("signature", b.signature);
        o.put("sex", String.valueOf(x.sex));
        o.put("goalStepNo", b.walks.isEmpty() ? 10000 : b.walks.get(b.walks.size() - 1).getIntValue("goal"));
        o.put("stepNo", (int) s[0]);
        o.put("distance", s[1]);
        o.put("calorie", s[2]);
        o.put("likeNo", b.likeNo);
        return o;
    }

    /** Steps from the synced walk and run days, km from them and the pushed runs, kcal from km and weight. */
    private float[] stats(User x, long from) {
        Profile b = profile(x);
        int steps = 0;
        for (JSONObject w : b.walks) if (w.getLongValue("time") >= from) steps += daySteps(w.getString("dayData"));
        for (JSONObject r : b.runs) if (r.getLongValue("time") >= from) steps += daySteps(r.getString("dayData"));
        float km = steps * b.distanceStep / 100000f;
        for (Run r : runs) if (r.user == x && r.created >= from) km += r.data.getJSONObject("run").getFloatValue("distance");
        return new float[]{steps, round(km), round(x.weight * km * 1.036f)};
    }

    /** A day's hourly counters {"startHourN", "endHourN"}: the sum of end - start. */
    static int daySteps(String dayData) {
        JSONObject d = dayData == null ? null : JSON.parseObject(dayData);
        int steps = 0;
        for (int h = 1; d != null && h <= 24; h++) {
            if (d.containsKey("startHour" + h) && d.containsKey("endHour" + h))
                steps += d.getIntValue("endHour" + h) - d.getIntValue("startHour" + h);
        }
        return steps;
    }

    private JSONArray ranked(Iterable<User> list, String type, long from) {
        final String key = "distance".equals(type) ? "distance" : "calorie".equals(type) ? "calorie" : "stepNo";
        List<JSONObject> a = new ArrayList<>();
        for (User x : list) a.add(profileJson(x, from));
        a.sort((l, r) -> Float.compare(r.getFloatValue(key), l.getFloatValue(key)));
        return new JSONArray(new ArrayList<Object>(a));
    }

    private int rank(Iterable<User> list, User x) {
        JSONArray a = ranked(list, "steps", since(0));
        for (int i = 0; i < a.size(); i++) if (a.getJSONObject(i).getIntValue("id") == x.id) return i + 1;
        return 0;
    }

    private JSONArray departments(Company c, String type, long from) {
        final String key = "distance".equals(type) ? "distance" : "calorie".equals(type) ? "calorie" : "stepNo";
        List<JSONObject> a = new ArrayList<>();
        for (Dept d : c.depts) {
            JSONObject o = new JSONObject(true);
            o.put("name", d.name);
            JSONArray member = ranked(d.members, type, from);
            o.put("member", member);
            float total = 0;
            for (int i = 0; i < member.size(); i++) total += member.getJSONObject(i).getFloatValue(key);
            o.put("total", total);
            a.add(o);
        }
        a.sort((l, r) -> Float.compare(r.getFloatValue("total"), l.getFloatValue("total")));
        return new JSONArray(new ArrayList<Object>(a));
    }

    private JSONObject teamJson(Team t, User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", t.id);
        o.put("name", t.name);
        o.put("location", t.location);
        o.put("PhoneNo", t.phone);
        o.put("intro", t.intro);
        o.put("cover", t.cover);
        o.put("isConfirm", t.confirm);
        o.put("isPrivate", t.confirm);
        o.put("isManager", t.manager == u);
        o.put("count", t.members.size());
        o.put("join", t.members.contains(u));
        return o;
    }

    private JSONObject eventJson(TeamEvent e, User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", e.id);
        o.put("name", e.name);
        o.put("location", e.location);
        o.put("beginTime", e.beginTime);
        o.put("endTime", e.endTime);
        o.put("join", e.members.contains(u));
        return o;
    }

    private JSONObject companyJson(Company c, boolean withCode) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("name", c.name);
        o.put("intro", c.intro);
        o.put("cover", c.cover);
        o.put("count", c.count);
        if (withCode) o.put("verification", c.code);
        return o;
    }

    private Team teamOf(User x) {
        for (Team t : teams) if (t.members.contains(x)) return t;
        return null;
    }

    private Team team(int id) {
        for (Team t : teams) if (t.id == id) return t;
        return null;
    }

    private Company companyOf(User x) {
        for (Company c : companies) for (Dept d : c.depts) if (d.members.contains(x)) return c;
        return null;
    }

    private static int memberCount(Company c) {
        int n = 0;
        for (Dept d : c.depts) n += d.members.size();
        return n;
    }

    /** The department new members go to: the first, made when the company has none. */
    private static Dept dept(Company c) {
        if (c.depts.isEmpty()) {
            Dept d = new Dept();
            d.name = c.name;
            c.depts.add(d);
        }
        return c.depts.get(0);
    }

    private User byId(String id) {
        for (User f : users) if (String.valueOf(f.id).equals(id)) return f;
        return null;
    }

    private Msg msg(User to, String id) {
        for (Msg m : msgs) if (m.to == to && String.valueOf(m.id).equals(id)) return m;
        return null;
    }

    /** The system message (type 0) every new account gets. */
    private void welcome(User n) {
        message(n, 0, "欢迎加入Sahara，开始你的第一次运动吧！", null, null);
    }

    private void message(User to, int type, String text, User from, Team team) {
        Msg m = new Msg();
        m.id = ++nextId;
        m.to = to;
        m.type = type;
        m.text = text;
        m.from = from;
        m.team = team;
        m.time = time(System.currentTimeMillis());
        msgs.add(m);
    }

    /** Articles by type (0 the daily blog, one a day for the last week; 1, 3, 4, 5 by subject). */
    private List<JSONObject> articles(String base) {
        if (articles.isEmpty()) {
            String[][] seed = {
                    {"1", "慢跑入门：从每周三次开始", "新手先以能说话的配速跑20分钟。"},
                    {"3", "跑后拉伸的四个动作", "小腿、大腿前后侧和髋部各拉伸30秒。"},
                    {"4", "如何记录体重变化", "每天同一时间空腹称重，看一周的平均值。"},
                    {"5", "一公里消耗多少热量", "热量约为体重千克数乘以公里数再乘以1.036。"},
                    {"5", "控制热量的三餐搭配", "早餐有蛋白质，晚餐少油少糖。"}};
            for (String[] s : seed) addArticle(Integer.parseInt(s[0]), s[1], s[2], System.currentTimeMillis());
            for (int i = 0; i < 7; i++) {
                addArticle(0, "每日健康 第" + (7 - i) + "期", "今天走够一万步了吗？", System.currentTimeMillis() - i * DAY);
            }
        }
        for (JSONObject a : articles) {
            a.put("url", base + "b/article?id=" + a.getIntValue("id"));
            a.put("cover", base + "img/" + a.getString("color") + ".png");
        }
        return articles;
    }

    private void addArticle(int type, String title, String inter, long date) {
        JSONObject a = new JSONObject(true);
        a.put("id", articles.size() + 1);
        a.put("type", type);
        a.put("title", title);
        a.put("inter", inter);
        a.put("date", time(date).replace('T', ' '));
        a.put("color", new String[]{"4f81bd", "c0504d", "9bbb59", "8064a2", "f79646"}[articles.size() % 5]);
        articles.add(a);
    }

    private static JSONObject article(JSONObject a) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"title", "url", "cover", "inter", "date"}) o.put(k, a.get(k));
        return o;
    }

    private byte[] bArticlePage(String query) throws IOException {
        for (JSONObject a : articles) {
            if (("id=" + a.getIntValue("id")).equals(query))
                return ("<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h2>"
                        + a.getString("title") + "</h2><p>" + a.getString("date") + "</p><p>" + a.getString("inter")
                        + "</p></body></html>").getBytes("UTF-8");
        }
        return null;
    }

    /** Start of today, of the last 7 days (order 1) or of the last 30 days (order 2). */
    static long since(int order) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, order == 1 ? -6 : order == 2 ? -29 : 0);
        return c.getTimeInMillis();
    }

    /** "y/M/d" to "yyyy-MM-dd"; "" stays "", anything else is null. */
    static String aDate(String d) {
        if (d == null || d.isEmpty()) return d == null ? null : "";
        String[] s = d.split("/");
        if (s.length != 3) return null;
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The band's multipart upload (type, user_name, serial, version, file): kept as files/heart/user/type/name. */
    private String heartUpload(byte[] body, String base) throws IOException {
        String s = new String(body, "ISO-8859-1");
        Map<String, String> f = new HashMap<>();
        byte[] data = null;
        String fileName = null;
        for (String part : s.split(java.util.regex.Pattern.quote(s.substring(0, Math.max(0, s.indexOf("\r\n")))))) {
            int h = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (h < 0 || !m.find()) continue;
            byte[] value = part.substring(h + 4, part.length() - 2).getBytes("ISO-8859-1");
            if (m.group(3) != null) {
                fileName = m.group(3);
                data = value;
            } else f.put(m.group(1), new String(value, "UTF-8"));
        }
        if (data == null || empty(f.get("type")) || empty(f.get("user_name")) || empty(f.get("serial"))) return reply(0, "文件为空", null);
        String name = "heart/" + f.get("user_name") + "/" + f.get("type") + "/" + fileName;
        files.put(name, data);
        f.put("file", name);
        heartUploads.add(f);
        return reply(3, "上传成功", base + "files/" + name);
    }

    /** An event time "y/M/dTHH:mm" in ms; -1 when it is not one. */
    static long aTime(String t) {
        try {
            return new SimpleDateFormat("y/M/d'T'HH:mm").parse(t).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static float toFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("returnCode", code);
        o.put("returnMsg", msg);
        o.put("returnData", data == null ? null : data instanceof String ? data : JSON.toJSONString(data));
        return o.toJSONString();
    }

    private String loggedIn(User f) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.values().removeIf(x -> x == f); // one session per user: a new login ends the older one
        tokens.put(token, f);
        JSONObject o = new JSONObject(true);
        o.put("Token", token);
        o.put("Id", f.id);
        o.put("PhoneNo", f.phone == null ? "" : f.phone);
        return reply(3, "登录成功", o);
    }

    private User newUser(String sex, String height, String weight) {
        User n = new User();
        n.id = users.size() + 1;
        n.sex = toInt(sex, -1);
        n.height = toInt(height, -1);
        n.weight = toInt(weight, -1);
        return n.sex < 0 || n.sex > 2 || n.height <= 0 || n.weight <= 0 ? null : n;
    }

    private User byPhone(String phone) {
        for (User f : users) if (f.phone != null && f.phone.equals(phone)) return f;
        return null;
    }

    private Event event(String id) {
        for (Event e : events) if (String.valueOf(e.info.getIntValue("articleId")).equals(id)) return e;
        return null;
    }

    private JSONObject song(String id, User u, String base) {
        JSONObject s = new JSONObject(true);
        s.putAll(songs.get(id));
        s.put("songPic", base + s.getString("songPic"));
        s.put("playPath", base + "stream/" + id);
        s.put("like", u != null && u.likes.contains(id));
        s.put("paceValue", "");
        return s;
    }

    /** Minutes per km while the song last played in one of the user's runs, "" if it never did. */
    private String pace(User u, String id) {
        for (int i = runs.size() - 1; i >= 0; i--) {
            JSONArray music = runs.get(i).user == u ? runs.get(i).data.getJSONArray("music") : null;
            for (int j = 0; music != null && j < music.size(); j++) {
                JSONObject m = music.getJSONObject(j);
                float km = m.getFloatValue("end") - m.getFloatValue("start");
                if (id.equals(m.getString("musicId")) && km > 0) return String.format("%.1f", m.getLongValue("time") / 60000f / km);
            }
        }
        return "";
    }

    /** Sends no SMS: the code is printed. */
    private void sendCode(String key, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("AppServer SMS to " + phone + ": " + code);
    }

    private boolean codeOk(String key, String code) {
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    static float round(float f) {
        return Math.round(f * 100) / 100f;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
