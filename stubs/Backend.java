// Backend: the stand-in for the app's backend server (and for its SMS gateway), used for running
// and testing the app here, where the real server cannot be had. It serves what
// me.account.work.Posts sends and what the screens that parse its replies read.
//
// Start (JDK 17 only, no libraries), from the project folder:
//     java stubs/Backend.java <port> <outbox-file>
// It listens on 127.0.0.1:<port> and
//  * answers every POST endpoint of Posts from the catalogue stubs/catalogue.tsv (businesses,
//    commodities, business coupons) and from what it is sent: users, SMS codes, comments, orders,
//    claimed coupons and bills, kept in memory until it stops;
//  * serves the placeholder pictures of stubs/images/ under the image paths the app uses;
//  * "sends" each SMS code by printing it and appending "<phone> <code>" to the outbox file
//    (truncated at start-up).
// Every JSON reply is HTTP 200, UTF-8, every scalar a JSON string, status replies have one key.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final int PAGE = 10;                          // page size the screens expect
    static final Pattern PHONE = Pattern.compile("1\\d{10}");
    static final Pattern AMOUNTS = Pattern.compile("(\\d+(\\.\\d*)?|\\.\\d+)(\\+(\\d+(\\.\\d*)?|\\.\\d+))*");
    static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    static final Pattern IMAGE = Pattern.compile("/(?:MyThreeE/|store/)?resource/images/(.*)");
    static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    static Path dir, outbox;
    // catalogue (read-only)
    static final List<Map<String, String>> businesses = new ArrayList<>(), commodities = new ArrayList<>(),
            coupons = new ArrayList<>();
    // state (guarded by the Backend.class lock)
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code sent
    static final List<Map<String, String>> comments = new ArrayList<>(), orders = new ArrayList<>(),
            userCoupons = new ArrayList<>(), bills = new ArrayList<>(); // newest first, except bills
    static final Map<String, Integer> counters = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/Backend.java <port> <outbox-file>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        dir = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/Backend.java")).toAbsolutePath().getParent();
        loadCatalogue(dir.resolve("catalogue.tsv"));
        outbox = Path.of(args[1]).toAbsolutePath();
        Files.createDirectories(outbox.getParent());
        Files.write(outbox, new byte[0]);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ (" + businesses.size() + " businesses, "
                + commodities.size() + " commodities, " + coupons.size() + " coupons); SMS outbox " + outbox);
    }

    // ---------------------------------------------------------------- catalogue

    /** Reads the tab-separated catalogue: "#X<TAB>names..." declares the columns of rows of type X. */
    static void loadCatalogue(Path file) throws IOException {
        Map<String, String[]> columns = new HashMap<>();
        Map<String, List<Map<String, String>>> lists = Map.of("B", businesses, "C", commodities, "K", coupons);
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            if (line.startsWith("#")) {
                if (cells.length > 1) columns.put(cells[0].substring(1), cells);
                continue;
            }
            String[] names = columns.get(cells[0]);
            if (names == null || !lists.containsKey(cells[0]) || names.length != cells.length)
                throw new IllegalStateException(file + " line " + (n + 1) + ": unknown row type or wrong number of cells");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < cells.length; i++) row.put(names[i], cells[i].trim());
            lists.get(cells[0]).add(row);
        }
        for (Map<String, String> c : commodities) {
            if (business(c.get("businessId")) == null)
                throw new IllegalStateException("commodity " + c.get("businessCommodityId") + ": unknown business");
            for (String img : images(c)) checkImage(img);
        }
        for (Map<String, String> b : businesses) checkImage(b.get("logo"));
        for (Map<String, String> k : coupons) checkImage(k.get("image"));
    }

    static void checkImage(String name) {
        if (!name.isEmpty() && !Files.isRegularFile(dir.resolve("images").resolve(name)))
            System.out.println("warning: catalogue names a missing image: " + name);
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> row : list) if (row.get(key).equals(value)) return row;
        return null;
    }

    static Map<String, String> business(String id) { return find(businesses, "businessId", id); }

    static List<String> images(Map<String, String> commodity) {
        List<String> list = new ArrayList<>();
        for (String s : commodity.get("commodityImgs").split(",")) if (!s.isBlank()) list.add(s.trim());
        return list;
    }

    /** A commodity as list replies give it: the cover picture only, with the business name joined in. */
    static Map<String, Object> listItem(Map<String, String> c) {
        Map<String, Object> item = new LinkedHashMap<>(c);
        List<String> imgs = images(c);
        item.put("commodityImgs", imgs.isEmpty() ? "" : imgs.get(0));
        item.put("companyName", business(c.get("businessId")).get("companyName"));
        return item;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Matcher image = IMAGE.matcher(path);
            if (!method.equals("POST") && image.matches()) {
                String name = image.group(1); // a plain file name only: no "..", no sub-folders
                Path file = FILE_NAME.matcher(name).matches() ? dir.resolve("images").resolve(name) : null;
                boolean found = file != null && Files.isRegularFile(file);
                System.out.println(method + " " + path + " -> " + (found ? 200 : 404));
                if (found) send(ex, 200, "image/png", Files.readAllBytes(file));
                else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            Object reply;
            synchronized (Backend.class) {
                reply = answer(path, form);
            }
            if (reply == UNKNOWN && !method.equals("POST")) { // Posts.Getl/Getls: any GET gets some text
                System.out.println(method + " " + path + " -> ok");
                send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = json(reply == UNKNOWN ? one("error", "未知接口") : reply);
            System.out.println(method + " " + path + " " + form + " -> " + (json.length() > 200 ? json.substring(0, 200) + "…" : json));
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8", json(one("error", "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the reply was already started, or the client is gone
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** application/x-www-form-urlencoded, decoded as UTF-8 whatever the request says; first value of a name wins. */
    static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map<?, ?> map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : map.entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(quote(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (v instanceof List<?> list) {
            sb.append('[');
            for (Object o : list) sb.append(sb.length() > 1 ? "," : "").append(json(o));
            return sb.append(']').toString();
        }
        return quote(v == null ? "" : String.valueOf(v));
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        return sb.append('"').toString();
    }

    // ---------------------------------------------------------------- endpoints

    static final Object UNKNOWN = new Object();

    /** The reply for one call: a Map or List to send as JSON, or UNKNOWN when the path is no endpoint. */
    static Object answer(String path, Map<String, String> form) throws Exception {
        Form f = new Form(form);
        return switch (path) {
            case "/UserSendMessageCode" -> sendCode(f.get("phoneNum"));
            case "/RegisterUser" -> register(f);
            case "/UpdateUser" -> updateUser(f);
            case "/LoginUser" -> login(f);
            case "/UserViewBusiness" -> viewBusinesses(f);
            case "/UserViewOneBusiness" -> {
                Map<String, String> b = business(f.get("businessId"));
                yield b == null ? one("error", "商家不存在") : b;
            }
            case "/GetUserMessageNum" -> one("userCommentNum", String.valueOf(
                    comments.stream().filter(c -> c.get("businessId").equals(f.get("userComment_businessId"))).count()));
            case "/UserViewBusinessCommodityByBusinessId" -> commodities.stream()
                    .filter(c -> c.get("businessId").equals(f.get("businessCommodity_businessId")))
                    .map(Backend::listItem).toList();
            case "/UserViewOneBusinessCommodity" -> {
                Map<String, String> c = find(commodities, "businessCommodityId", f.get("businessCommodity_businessCommodityId"));
                if (c == null) yield one("error", "商品不存在");
                Map<String, Object> item = listItem(c);
                item.put("commodityImgs", images(c));
                yield item;
            }
            case "/UserViewAllBusinessCommodity" -> one("businessCommodity",
                    page(selectCommodities(f.get("businessCommodity_school"), ""), f.get("indexPage")));
            case "/UserViewBusinessCommodity" -> one("businessCommodity", page(selectCommodities(
                    f.get("businessCommodity_school"), f.get("businessCommodity_permissionType")), f.get("indexPage")));
            case "/UserViewBusinessCoupon" -> one("businessCoupon", page(coupons.stream()
                    .filter(k -> f.get("category").isEmpty() || k.get("category").equals(f.get("category"))).toList(), f.get("indexPage")));
            case "/UserGetBusinessCoupon" -> claimCoupon(f);
            case "/UserViewUserCoupon" -> listUserCoupons(f);
            case "/UserViewUserComments" -> one("userComments", page(comments.stream()
                    .filter(c -> c.get("businessId").equals(f.get("businessId"))).toList(), f.get("indexPage")));
            case "/UserSendUserComment" -> sendComment(f);
            case "/SendUserOrder" -> makeOrder(f);
            case "/UserViewUserOrder" -> {
                Map<String, String> u = auth(f);
                yield one("userOrder", u == null ? List.of() : page(orders.stream()
                        .filter(o -> o.get("phoneNum").equals(u.get("phoneNum"))).toList(), f.get("indexPage")));
            }
            case "/KeepAccounts" -> keepBill(f);
            case "/UpdateAccounts" -> updateBill(f);
            case "/ViewAccountsByMonth" -> {
                Map<String, String> u = auth(f);
                yield u == null ? List.of() : bills.stream()
                        .filter(b -> b.get("phoneNum").equals(u.get("phoneNum")) && b.get("date").startsWith(f.get("userBill_date")))
                        .sorted(Comparator.comparing((Map<String, String> b) -> b.get("date"))).toList();
            }
            default -> UNKNOWN;
        };
    }

    /** Form values by name; a missing name reads as "" (Posts sends a Java null as an empty value too). */
    record Form(Map<String, String> values) {
        String get(String name) { return values.getOrDefault(name, ""); }
    }

    static <T> List<T> page(List<T> all, String indexPage) {
        long p;
        try {
            p = Math.max(1, Long.parseLong(indexPage.trim()));
        } catch (NumberFormatException e) {
            p = 1;
        }
        long from = (p - 1) * PAGE;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(from + PAGE, all.size()));
    }

    static List<Map<String, Object>> selectCommodities(String school, String type) {
        return commodities.stream()
                .filter(c -> school.isEmpty() || c.get("school").equals(school))
                .filter(c -> type.isEmpty() || c.get("permissionType").equals(type))
                .map(Backend::listItem).toList();
    }

    static String nextId(String kind) {
        return String.valueOf(counters.merge(kind, 1, Integer::sum));
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static Map<String, String> row(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** The user whose phone and password the call carries, or null. */
    static Map<String, String> auth(Form f) {
        Map<String, String> u = users.get(f.get("user_phoneNum"));
        return u != null && u.get("passwd").equals(f.get("user_passwd")) ? u : null;
    }

    // --- users and SMS

    /** The client's Tool.md5: BigInteger hex of the MD5 (leading zeros lost), then padded to even length. */
    static String clientMd5(String s) throws Exception {
        String h = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
        return h.length() % 2 == 1 ? "0" + h : h;
    }

    static Object sendCode(String phone) throws Exception {
        if (!PHONE.matcher(phone).matches()) return one("phoneNum", "手机号格式错误");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS gateway: to " + phone + " code " + code);
        Files.writeString(outbox, phone + " " + code + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return one("messageCode", clientMd5(code));
    }

    static Object register(Form f) {
        String phone = f.get("user_phoneNum"), pass = f.get("user_passwd"), pass2 = f.get("passwd2");
        if (!PHONE.matcher(phone).matches()) return one("phoneNum", "手机号格式错误");
        if (users.containsKey(phone)) return one("phoneNum", "手机号已注册");
        if (pass.isEmpty()) return one("passwd", "密码不能为空");
        if (pass2.isEmpty()) return one("passwd2", "请再次输入密码");
        if (!pass.equals(pass2)) return one("passwd2", "两次密码不一致");
        users.put(phone, row("phoneNum", phone, "passwd", pass, "idea", "", "school", "", "department", "", "attendanceDate", ""));
        return one("success", "注册成功");
    }

    /** Sets the password and the profile of an existing phone (Emi after registering, ChPass with a new password). */
    static Object updateUser(Form f) {
        Map<String, String> u = users.get(f.get("user_phoneNum"));
        if (u == null) return one("phoneNum", "用户不存在");
        if (f.get("user_passwd").isEmpty()) return one("passwd", "密码不能为空");
        u.put("passwd", f.get("user_passwd"));
        for (String field : List.of("idea", "school", "department", "attendanceDate"))
            if (!f.get("user_" + field).isEmpty()) u.put(field, f.get("user_" + field)); // empty = keep
        return one("success", "更新成功");
    }

    static Object login(Form f) {
        Map<String, String> u = users.get(f.get("user_phoneNum"));
        if (u == null) return one("phoneNum", "用户不存在");
        if (!u.get("passwd").equals(f.get("user_passwd"))) return one("passwd", "密码错误");
        return one("success", "登录成功");
    }

    // --- businesses, comments, orders, coupons

    /** Shoper(page) lists all businesses; Shoper(page, school) those of the school past stage 2. */
    static Object viewBusinesses(Form f) {
        String school = f.get("school");
        return one("business", page(businesses.stream()
                .filter(b -> school.isEmpty() || b.get("school").equals(school) && stage(b) > 2).toList(),
                f.get("indexPage")));
    }

    static int stage(Map<String, String> b) {
        try {
            return Integer.parseInt(b.get("stage"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Object sendComment(Form f) {
        Map<String, String> u = auth(f);
        if (u == null) return one("passwd", "请先登录");
        String businessId = f.get("userComment_businessId"), content = f.get("userComment_content").strip();
        if (business(businessId) == null) return one("error", "商家不存在");
        if (content.isEmpty()) return one("content", "评论内容不能为空");
        if (content.codePointCount(0, content.length()) > 200) return one("content", "评论内容过长（最多200字）");
        comments.add(0, row("userCommentId", nextId("comment"), "businessId", businessId, "phoneNum", u.get("phoneNum"),
                "content", content, "date", now()));
        return one("success", "发表成功");
    }

    static Object makeOrder(Form f) {
        Map<String, String> u = auth(f);
        if (u == null) return one("passwd", "请先登录");
        Map<String, String> c = find(commodities, "businessCommodityId", f.get("userOrder_businessCommodityId"));
        if (c == null) return one("error", "商品不存在");
        String num = f.get("userOrder_num").trim();
        if (!num.matches("\\d{1,4}") || Integer.parseInt(num) < 1) return one("error", "购买数量有误");
        if (f.get("userOrder_consignee").isBlank()) return one("error", "请填写收货人");
        if (f.get("userOrder_contactPhone").isBlank()) return one("error", "请填写联系电话");
        Map<String, Object> item = listItem(c);
        orders.add(0, row("userOrderId", nextId("order"), "phoneNum", u.get("phoneNum"),
                "businessCommodityId", c.get("businessCommodityId"), "commodityName", c.get("commodityName"),
                "num", String.valueOf(Integer.parseInt(num)), "bargainPrice", c.get("bargainPrice"),
                "consignee", f.get("userOrder_consignee"), "contactPhone", f.get("userOrder_contactPhone"),
                "location", f.get("userOrder_location"), "school", f.get("userOrder_school"),
                "dormitory", f.get("userOrder_dormitory"), "commodityImgs", (String) item.get("commodityImgs"),
                "businessPhoneNum", business(c.get("businessId")).get("phoneNum"), "date", now()));
        return one("success", "下单成功");
    }

    static Object claimCoupon(Form f) {
        Map<String, String> u = auth(f);
        if (u == null) return one("passwd", "请先登录");
        String id = f.get("businessCouponId");
        if (find(coupons, "businessCouponId", id) == null) return one("error", "优惠券不存在");
        for (Map<String, String> uc : userCoupons)
            if (uc.get("phoneNum").equals(u.get("phoneNum")) && uc.get("businessCouponId").equals(id))
                return one("error", "您已领取过该券");
        userCoupons.add(0, row("userCouponId", nextId("coupon"), "phoneNum", u.get("phoneNum"),
                "businessCouponId", id, "date", now()));
        return one("success", "领取成功");
    }

    static Object listUserCoupons(Form f) {
        Map<String, String> u = auth(f);
        List<Map<String, Object>> mine = new ArrayList<>();
        if (u != null) for (Map<String, String> uc : userCoupons) {
            if (!uc.get("phoneNum").equals(u.get("phoneNum"))) continue;
            Map<String, Object> item = new LinkedHashMap<>(uc);
            item.put("businessCoupon", find(coupons, "businessCouponId", uc.get("businessCouponId")));
            mine.add(item);
        }
        return one("userCoupon", page(mine, f.get("indexPage")));
    }

    // --- bills

    static Object keepBill(Form f) {
        Map<String, String> u = auth(f);
        if (u == null) return one("passwd", "请先登录");
        String problem = checkBill(f);
        if (problem != null) return one("error", problem);
        if (!DAY.matcher(f.get("userBill_date")).matches()) return one("error", "日期格式应为yyyy-MM-dd");
        bills.add(row("userBillId", nextId("bill"), "phoneNum", u.get("phoneNum"), "sort", f.get("userBill_sort"),
                "category", f.get("userBill_category"), "sum", f.get("userBill_sum"), "date", f.get("userBill_date")));
        return one("success", "记账成功");
    }

    static Object updateBill(Form f) {
        Map<String, String> u = auth(f);
        if (u == null) return one("passwd", "请先登录");
        Map<String, String> bill = find(bills, "userBillId", f.get("userBill_userBillId"));
        if (bill == null || !bill.get("phoneNum").equals(u.get("phoneNum"))) return one("error", "账单不存在");
        String problem = checkBill(f);
        if (problem != null) return one("error", problem);
        bill.put("sort", f.get("userBill_sort"));
        bill.put("category", f.get("userBill_category"));
        bill.put("sum", f.get("userBill_sum"));
        return one("success", "修改成功");
    }

    static String checkBill(Form f) {
        if (f.get("userBill_sort").isBlank()) return "缺少账单类型";
        if (!AMOUNTS.matcher(f.get("userBill_sum")).matches()) return "金额格式错误";
        return null;
    }
}
