/*
 * Stand-in for the app's Java backend and image server (the real servers can't be had): one small
 * program with one in-memory state and two listeners, the backend (paths /api/...) on
 * 127.0.0.1:8088 and the image server (/ReceiveCrackImageHandler.ashx,
 * /ReceiveCrackResultHandler.ashx) on 127.0.0.1:8899. It keeps users, SMS codes, projects, plate
 * bindings, measurement results and orders; nothing is written to disk. The known plates come from
 * stubs/plates.csv (read relative to the working directory, the repo root).
 *
 * It CANNOT measure a picture. The distances of a measurement are taken from the CRC32 of the
 * uploaded bytes, so different pictures give different values and the same picture the same ones:
 *   centerDistance = 10 + (crc % 1000) / 100           (10.00 .. 19.99 mm)
 *   row            =  5 + (crc / 1000 % 1000) / 100    ( 5.00 .. 14.99 mm)
 *   col            =  5 + (crc / 1000000 % 1000) / 100 ( 5.00 .. 14.99 mm)
 * Differences are taken against the plate's previous record (0 for its first), totalDist is
 * centerDistance minus the plate's first centerDistance; all values are rounded to 2 decimals. A
 * correction (ReceiveCrackResultHandler) sets one record's centerDistance and recomputes the
 * plate's diffs and totals, so later records and the chart series stay consistent with it.
 * executeTime is this stand-in's own handling time in seconds.
 *
 * The SMS gateway is a stand-in too: codes are kept per phone and printed to stdout. Orders are
 * created unpaid; times rise only when a test calls markPaid (no payment ever happens here), and
 * orderInfo/get lists paid orders only. version/get offers versionCode 2, versionName "1.1.0" (a
 * test may change it with setLatestVersion); the app is versionCode 1 / "1.0.0", so its "check
 * update" always finds a newer version here.
 * Run as a process: java -cp gson.jar:<classes> stubs.server.StubServer [backendPort imagePort]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StubServer {

    static class User {
        int id;
        String userName, password, phone;
        int times;
    }

    static class Project {
        int id, userId;
        String projectName;
    }

    static class Plate {
        String plateId, code;
        int userId, projectId, pointId; // 0 while not bound
        String measurePoint;
    }

    static class Result {
        int id, userId, measureCount;
        String plateId, userName, phoneModel, time;
        double center, row, col, centerDiff, rowDiff, colDiff, total;
    }

    static class Order {
        String id, amount, initiator, createdTime;
        int userId, times;
        boolean paid;
    }

    /** A parsed request: query, form or multipart text fields in params; the "file" part in file. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        byte[] file;

        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int fallback) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    interface Route {
        Object handle(Req r);
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();

    private final List<User> users = new ArrayList<>();
    private final List<Project> projects = new ArrayList<>();
    private final Map<String, Plate> plates = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private int userSeq, projectSeq, pointSeq, resultSeq, orderSeq;
    private int latestVersionCode = 2;
    private String latestVersionName = "1.1.0";

    private HttpServer backend, image;
    private int backendPort;
    private final Map<String, Route> backendRoutes = new HashMap<>();
    private final Map<String, Route> imageRoutes = new HashMap<>();

    /** Starts both listeners on 127.0.0.1 and loads the plates from stubs/plates.csv. */
    public static StubServer start(int backendPort, int imagePort) throws IOException {
        StubServer s = new StubServer();
        s.loadPlates(Paths.get("stubs", "plates.csv"));
        s.registerRoutes();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        s.backend = HttpServer.create(new InetSocketAddress(local, backendPort), 0);
        try {
            s.image = HttpServer.create(new InetSocketAddress(local, imagePort), 0);
        } catch (IOException e) {
            s.backend.stop(0);
            throw e;
        }
        s.backend.createContext("/", s.handler(s.backendRoutes));
        s.image.createContext("/", s.handler(s.imageRoutes));
        s.backendPort = s.backend.getAddress().getPort();
        s.backend.start();
        s.image.start();
        return s;
    }

    /** Stops both listeners at once and releases the ports. */
    public void stop() {
        backend.stop(0);
        image.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int backendPort = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        int imagePort = args.length > 1 ? Integer.parseInt(args[1]) : 8899;
        StubServer s = start(backendPort, imagePort);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend:      http://127.0.0.1:" + s.backendPort + "/");
        System.out.println("Image server: http://127.0.0.1:" + s.image.getAddress().getPort() + "/");
        new CountDownLatch(1).await();
    }

    // ---- Test-side hooks (called in-process by tests, never over HTTP) ----

    /** Test-side hook: adds a user with 0 times and returns its id. */
    public synchronized int addUser(String userName, String password, String phone) {
        User u = new User();
        u.id = ++userSeq;
        u.userName = userName;
        u.password = password;
        u.phone = phone;
        users.add(u);
        return u.id;
    }

    /** Test-side hook: the last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Test-side hook: the id of the last order created (Alipay or WeChat), or null. */
    public synchronized String lastOrderId() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).id;
    }

    /** Test-side hook: marks the order paid and adds its times to its user (the only way times rise). */
    public synchronized void markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId)) {
                if (!o.paid) {
                    o.paid = true;
                    User u = userById(String.valueOf(o.userId));
                    if (u != null) u.times += o.times;
                }
                return;
            }
        }
        throw new IllegalArgumentException("no such order: " + orderId);
    }

    /** Test-side hook: the version api/version/get offers (default code 2, name "1.1.0"). */
    public synchronized void setLatestVersion(int code, String name) {
        latestVersionCode = code;
        latestVersionName = name;
    }

    // ---- Routes ----

    private void registerRoutes() {
        api("user/signIn", r -> {
            User u = userByName(r.s("username"));
            if (u == null || !u.password.equals(r.s("password"))) return fail("用户名或密码错误");
            return ok(userData(u));
        });
        api("user/signInP", r -> {
            User u = userByPhone(r.s("phone"));
            if (u == null) return fail("该手机号未注册");
            if (!codeMatches(r.s("phone"), r.s("msg"))) return fail("验证码错误");
            return ok(userData(u));
        });
        api("sendsms/getSendsms", r -> {
            String phone = r.s("phone");
            if (!PHONE.matcher(phone).matches()) return map("code", 400, "state", "1", "message", "手机号格式错误");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return map("code", 200, "state", "0", "message", "发送成功");
        });
        api("user/signUp", this::signUp);
        api("user/exists", r -> {
            if (userByPhone(r.s("phone")) == null) return fail("该手机号未注册");
            if (!codeMatches(r.s("phone"), r.s("msg"))) return fail("验证码错误");
            verifiedPhones.add(r.s("phone"));
            return ok("验证成功");
        });
        api("user/resetP", r -> {
            User u = userByPhone(r.s("phone"));
            if (u == null || !verifiedPhones.contains(r.s("phone"))) return fail("请先验证手机号");
            if (r.s("password").isEmpty()) return fail("密码不能为空");
            u.password = r.s("password");
            verifiedPhones.remove(r.s("phone"));
            return ok("修改成功");
        });
        api("user/getTimes", r -> {
            User u = userOf(r);
            return u == null ? fail("用户不存在") : ok(String.valueOf(u.times));
        });
        api("project/get", r -> {
            User u = userOf(r);
            if (u == null) return fail("用户不存在");
            List<Object> list = new ArrayList<>();
            for (Project p : projectsOf(u)) {
                list.add(map("id", p.id, "companyUserId", String.valueOf(p.userId), "projectName", p.projectName));
            }
            return ok(list);
        });
        api("project/getProjects", r -> {
            User u = userOf(r);
            if (u == null) return fail("用户不存在");
            List<String> names = new ArrayList<>();
            for (Project p : projectsOf(u)) names.add(p.projectName);
            return ok(names);
        });
        api("project/getProjectList", r -> {
            User u = userOf(r);
            if (u == null) return fail("用户不存在");
            List<Object> list = new ArrayList<>();
            for (Project p : projectsOf(u)) {
                List<Object> points = new ArrayList<>();
                for (Plate pl : plates.values()) {
                    if (pl.projectId == p.id) points.add(map("id", pl.pointId, "measurePoint", pl.measurePoint));
                }
                Object type = map("measureType", "裂缝", "measurePointLists", points);
                list.add(map("id", p.id, "projectName", p.projectName, "measureTypes", List.of(type)));
            }
            return ok(list);
        });
        api("project/add", r -> {
            User u = userOf(r);
            String name = r.s("projectName").trim();
            if (u == null || name.isEmpty() || projectByName(u, name) != null) return fail("创建失败");
            Project p = new Project();
            p.id = ++projectSeq;
            p.userId = u.id;
            p.projectName = name;
            projects.add(p);
            return ok(map("id", p.id, "companyUserId", String.valueOf(u.id), "projectName", name));
        });
        api("crackMeasure/isFirst", r -> {
            Plate pl = plates.get(r.s("plateId"));
            User u = userOf(r);
            if (pl == null) return ok(3);
            if (pl.userId == 0) return ok(1);
            return ok(u != null && pl.userId == u.id ? 0 : 2);
        });
        api("crackMeasure/add", this::bindPlate);
        api("crackMeasure/getInfo", r -> {
            Plate pl = plates.get(r.s("plateId"));
            User u = userOf(r);
            if (pl == null || u == null || pl.userId != u.id) return fail("该测量板未绑定");
            String projectName = "";
            for (Project p : projects) if (p.id == pl.projectId) projectName = p.projectName;
            return ok(map("projectName", projectName, "measurePoint", pl.measurePoint));
        });
        api("crackMeasure/getMeasurePoints", r -> {
            int projectId = r.i("projectId", -1);
            List<Object> list = new ArrayList<>();
            for (Plate pl : plates.values()) {
                if (pl.projectId != 0 && pl.projectId == projectId) {
                    list.add(map("id", pl.pointId, "companyUserId", String.valueOf(pl.userId),
                            "projectId", String.valueOf(pl.projectId), "plateId", pl.plateId,
                            "measurePoint", pl.measurePoint));
                }
            }
            return ok(list);
        });
        api("crackResult/get", this::resultPage);
        api("crackResult/getData", this::resultSeries);
        api("crackResult/getPhone", r -> {
            User u = userOf(r);
            if (u == null) return fail("用户不存在");
            Set<String> models = new LinkedHashSet<>();
            for (Result x : results) {
                if (x.userId == u.id && x.phoneModel != null && !x.phoneModel.isEmpty()) models.add(x.phoneModel);
            }
            return ok(new ArrayList<>(models));
        });
        api("orderInfo/getPackage", r -> ok(List.of(
                map("id", 1, "time", "10", "money", "10.00", "discount", "无折扣"),
                map("id", 2, "time", "50", "money", "45.00", "discount", "9折"),
                map("id", 3, "time", "100", "money", "80.00", "discount", "8折"))));
        api("orderInfo/get", r -> {
            User u = userOf(r);
            if (u == null) return fail("用户不存在");
            List<Object> list = new ArrayList<>();
            for (int k = orders.size() - 1; k >= 0; k--) {
                Order o = orders.get(k);
                if (o.userId != u.id || !o.paid) continue;
                list.add(map("id", o.id, "amount", o.amount, "createdTime", o.createdTime,
                        "initiator", o.initiator, "times", String.valueOf(o.times)));
            }
            return ok(page(list, r));
        });
        api("pay/aliCreateOrder", r -> {
            Order o = createOrder(r);
            if (o == null) return fail("订单创建失败");
            // The order string holds only the order number, amount, subject and a body saying the
            // order is unpaid, with no app id or sign field as an Alipay app-pay order string
            // carries, so the Alipay client cannot pay it; the order stays unpaid until a test
            // calls markPaid.
            return ok("out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject=充值" + o.times
                    + "次&body=stub order, unpaid");
        });
        api("pay/vxCreateOrder", r -> {
            Order o = createOrder(r);
            if (o == null) return fail("订单创建失败");
            return ok(gson.toJson(map("prepayId", "wx" + o.id, "nonceStr", Long.toHexString(random.nextLong()),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "paySign", "STUB-UNSIGNED")));
        });
        // The token header is read but not checked: the app sends whatever it saved (often "").
        api("version/get", r -> ok(map("versionCode", latestVersionCode, "versionName", latestVersionName,
                "url", "http://127.0.0.1:" + backendPort + "/download/app.apk")));
        backendRoutes.put("/download/app.apk", r -> "stand-in apk, not an app\n".getBytes(StandardCharsets.UTF_8));

        imageRoutes.put("/ReceiveCrackImageHandler.ashx", this::measure);
        imageRoutes.put("/ReceiveCrackResultHandler.ashx", this::correct);
    }

    private void api(String path, Route route) {
        backendRoutes.put("/api/" + path, route);
    }

    private Object signUp(Req r) {
        String userName = r.s("username").trim(), password = r.s("password"), phone = r.s("phoneNumber");
        if (userName.isEmpty() || password.isEmpty()) return fail("用户名和密码不能为空");
        if (userByName(userName) != null) return fail("用户名已存在");
        if (!PHONE.matcher(phone).matches()) return fail("手机号格式错误");
        if (userByPhone(phone) != null) return fail("该手机号已注册");
        if (!codeMatches(phone, r.s("verifCode"))) return fail("验证码错误");
        User u = userById(String.valueOf(addUser(userName, password, phone)));
        return ok(userData(u));
    }

    private Object bindPlate(Req r) {
        Plate pl = plates.get(r.s("plateId"));
        User u = userOf(r);
        if (pl == null) return failData("无该测量板信息");
        if (pl.userId != 0) return failData("该测量板已绑定");
        if (u == null) return failData("用户不存在");
        Project p = projectByName(u, r.s("projectName"));
        if (p == null) return failData("工程不存在");
        if (r.s("measurePoint").trim().isEmpty()) return failData("测点不能为空");
        pl.userId = u.id;
        pl.projectId = p.id;
        pl.pointId = ++pointSeq;
        pl.measurePoint = r.s("measurePoint").trim();
        return ok("绑定成功");
    }

    private Object resultPage(Req r) {
        User u = userByName(r.s("username"));
        if (u == null || !u.password.equals(r.s("password"))) return fail("用户名或密码错误");
        List<Object> list = new ArrayList<>();
        List<Result> mine = resultsOf(r.s("plateId"));
        for (int k = mine.size() - 1; k >= 0; k--) {
            Result x = mine.get(k);
            list.add(map("centerDist", fmt(x.center), "totalDist", fmt(x.total), "centerDistDiff", fmt(x.centerDiff),
                    "rowDist", fmt(x.row), "colDist", fmt(x.col), "rowDistDiff", fmt(x.rowDiff),
                    "colDistDiff", fmt(x.colDiff), "measureCount", x.measureCount, "phoneModel", x.phoneModel,
                    "time", x.time, "user", x.userName));
        }
        return ok(page(list, r));
    }

    /** Series of the plate, oldest first; empty when the plate is not bound to the caller. */
    private Object resultSeries(Req r) {
        User u = r.params.containsKey("userId") ? userOf(r) : userByName(r.s("username"));
        Plate pl = plates.get(r.s("plateId"));
        List<String> time = new ArrayList<>();
        List<Double> total = new ArrayList<>(), single = new ArrayList<>(), totalDis = new ArrayList<>();
        if (u != null && pl != null && pl.userId == u.id) {
            for (Result x : resultsOf(pl.plateId)) {
                time.add(x.time);
                total.add(x.center);
                single.add(x.centerDiff);
                totalDis.add(x.total);
            }
        }
        return ok(map("time", time, "total", total, "single", single, "totalDis", totalDis));
    }

    private Order createOrder(Req r) {
        User u = userOf(r);
        int times = r.i("times", 0);
        if (u == null || times <= 0 || r.s("totalAmount").isEmpty()) return null;
        LocalDateTime now = LocalDateTime.now();
        Order o = new Order();
        o.id = now.format(ORDER_TIME) + String.format("%04d", ++orderSeq);
        o.userId = u.id;
        o.amount = r.s("totalAmount");
        o.initiator = r.s("initiator").isEmpty() ? u.userName : r.s("initiator");
        o.times = times;
        o.createdTime = now.format(TIME);
        orders.add(o);
        return o;
    }

    // ---- Image server ----

    private Object measure(Req r) {
        long start = System.nanoTime();
        User u = userByName(r.s("username"));
        Plate pl = plates.get(r.s("plateId"));
        if (u == null || !u.password.equals(r.s("password"))) return map("state", "failure", "message", "用户名或密码错误");
        if (pl == null || !pl.code.equals(r.s("randomCode"))) return map("state", "failure", "message", "无该测量板信息");
        if (pl.userId != u.id) return map("state", "failure", "message", "该账号无此测量板");
        if (u.times <= 0) return map("state", "recharge", "message", "暂无剩余次数");
        if (r.file == null || r.file.length == 0) return map("state", "failure", "message", "未收到图片");
        u.times--;
        CRC32 crc32 = new CRC32();
        crc32.update(r.file);
        long crc = crc32.getValue();
        Result x = new Result();
        x.id = ++resultSeq;
        x.plateId = pl.plateId;
        x.userId = u.id;
        x.userName = u.userName;
        x.phoneModel = r.s("phoneModel");
        x.time = LocalDateTime.now().format(TIME);
        x.measureCount = resultsOf(pl.plateId).size() + 1;
        // The distances come from the upload's CRC32, not from looking at the picture. For
        // example, crc = 123456789 gives center = 10 + 789 / 100 = 17.89, row = 5 + 456 / 100 =
        // 9.56 and col = 5 + 123 / 100 = 6.23.
        x.center = round2(10 + (crc % 1000) / 100.0);
        x.row = round2(5 + (crc / 1000 % 1000) / 100.0);
        x.col = round2(5 + (crc / 1000000 % 1000) / 100.0);
        results.add(x);
        recompute(pl.plateId);
        String seconds = String.format(Locale.ROOT, "%.2f", (System.nanoTime() - start) / 1e9);
        return map("state", "success", "list", gson.toJson(view(x)), "executeTime", seconds);
    }

    private Object correct(Req r) {
        Result x = null;
        for (Result y : results) if (String.valueOf(y.id).equals(r.s("id").trim())) x = y;
        double actual;
        try {
            actual = Double.parseDouble(r.s("actualValue").trim());
        } catch (NumberFormatException e) {
            return map("state", "failure", "message", "实际值无效");
        }
        if (x == null) return map("state", "failure", "message", "无此记录");
        x.center = round2(actual);
        recompute(x.plateId);
        return map("state", "success", "list", gson.toJson(view(x)));
    }

    /** Diffs against the previous record of the plate (0 for the first), total against the first. */
    private void recompute(String plateId) {
        Result first = null, prev = null;
        for (Result x : resultsOf(plateId)) {
            if (first == null) first = x;
            x.centerDiff = prev == null ? 0 : round2(x.center - prev.center);
            x.rowDiff = prev == null ? 0 : round2(x.row - prev.row);
            x.colDiff = prev == null ? 0 : round2(x.col - prev.col);
            x.total = round2(x.center - first.center);
            prev = x;
        }
    }

    private static Map<String, Object> view(Result x) {
        return map("id", x.id, "centerDistance", x.center, "centerDistanceDiff", x.centerDiff, "row", x.row,
                "col", x.col, "rowDiff", x.rowDiff, "colDiff", x.colDiff, "totalDist", x.total);
    }

    // ---- State look-ups (callers hold the lock) ----

    private User userById(String id) {
        return findUser(u -> String.valueOf(u.id).equals(id.trim()));
    }

    private User userByName(String name) {
        return findUser(u -> u.userName.equals(name));
    }

    private User userByPhone(String phone) {
        return findUser(u -> phone.equals(u.phone));
    }

    private User findUser(Predicate<User> test) {
        for (User u : users) if (test.test(u)) return u;
        return null;
    }

    /** The caller's user from userId, else companyUserId, else userName / username. */
    private User userOf(Req r) {
        if (!r.s("userId").isEmpty()) return userById(r.s("userId"));
        if (!r.s("companyUserId").isEmpty()) return userById(r.s("companyUserId"));
        return userByName(r.s("userName").isEmpty() ? r.s("username") : r.s("userName"));
    }

    private List<Project> projectsOf(User u) {
        List<Project> list = new ArrayList<>();
        for (Project p : projects) if (p.userId == u.id) list.add(p);
        return list;
    }

    private Project projectByName(User u, String name) {
        for (Project p : projectsOf(u)) if (p.projectName.equals(name)) return p;
        return null;
    }

    private List<Result> resultsOf(String plateId) {
        List<Result> list = new ArrayList<>();
        for (Result x : results) if (x.plateId.equals(plateId)) list.add(x);
        return list;
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code.trim());
    }

    private void loadPlates(Path file) throws IOException {
        if (!Files.exists(file)) throw new IOException("plates file not found: " + file.toAbsolutePath());
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            Plate pl = new Plate();
            pl.plateId = f[0].trim();
            pl.code = f[1].trim();
            plates.put(pl.plateId, pl);
        }
    }

    // ---- Replies ----

    private static Map<String, Object> userData(User u) {
        return map("id", u.id, "password", u.password, "userName", u.userName);
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 200, "data", data, "message", "成功");
    }

    private static Map<String, Object> fail(String message) {
        return map("code", 400, "message", message);
    }

    /** A failure whose text the caller toasts from data. */
    private static Map<String, Object> failData(String text) {
        return map("code", 400, "data", text, "message", text);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    /** One page (page is 1-based, size defaults to 10) of a list. */
    private static List<Object> page(List<Object> list, Req r) {
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 10));
        int from = (int) Math.min((long) (page - 1) * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ---- HTTP plumbing ----

    private HttpHandler handler(Map<String, Route> routes) {
        return ex -> {
            int status = 200;
            Object reply;
            try {
                Req r = parse(ex);
                Route route = routes.get(ex.getRequestURI().getPath());
                if (route == null) {
                    status = 404;
                    reply = map("code", 404, "message", "no such path: " + ex.getRequestURI().getPath());
                } else {
                    synchronized (this) {
                        reply = route.handle(r);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = map("code", 500, "message", String.valueOf(e));
            }
            try {
                boolean binary = reply instanceof byte[];
                byte[] body = binary ? (byte[]) reply : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type",
                        binary ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            } finally {
                ex.close();
            }
        };
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        // The app puts raw values in the .ashx query (OkHttp sends a space as %20), so '+' stays '+' there.
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) decodeForm(query.replace("+", "%2B"), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    /** application/x-www-form-urlencoded, UTF-8, '+' as space. */
    private static void decodeForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(urlDecode(name), urlDecode(value));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: the part named "file" becomes r.file, other parts text params. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2; // skip CRLF after the delimiter
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) return;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) return;
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher m = PART_NAME.matcher(headers);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if (m.find()) {
                if (m.group(1).equals("file")) r.file = content;
                else r.params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int k = from; k <= data.length - pattern.length; k++) {
            for (int j = 0; j < pattern.length; j++) if (data[k + j] != pattern[j]) continue outer;
            return k;
        }
        return -1;
    }
}
