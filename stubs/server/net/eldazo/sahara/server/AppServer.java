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
        Map<String, String> p = new HashMap<>();
        if (!path.equals("user/headImage")) {
            for (String kv : new String(body, "UTF-8").split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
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
                    o.put("distance", r.data.getJSONObject("run").getFloatValue("distance"));
                    o.put("createdTime", time(r.created));
                    a.add(o);
                }
                return reply(3, "获取成功", a);
            }
        }
        return reply(1, "接口不存在", null);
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
