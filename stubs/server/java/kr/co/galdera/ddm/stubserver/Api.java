// Stand-in for the unavailable backend server: the in-memory store and one handler per path the app calls.
package kr.co.galdera.ddm.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kr.co.galdera.ddm.stubserver.StubServer.Req;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Api {
    /** A refused call; the message is the error code sent back. */
    static final class Fail extends RuntimeException {
        Fail(String code) {
            super(code, null, false, false);
        }
    }

    /** A stored record; values keep their JSON types (Integer or String). */
    static final class Row extends LinkedHashMap<String, Object> {
        int i(String k) {
            return toInt(get(k), -1);
        }

        String s(String k) {
            return str(get(k));
        }
    }

    private interface Handler {
        Object run(Req r);
    }

    private static final int PAGE = 20, DAY_MAX = 30, PERSONAL_MAX = 1, PUSH_QUOTA = 30;
    private static final String[] AD_TYPES = {"top", "plus1", "plus2", "stylist", "stock"};
    private static final String[] JOB_TEXT = {"business_tel", "business_site", "business_addr", "title", "business_hours",
            "location", "introduction", "field", "number", "age", "experience", "end_dt", "detail", "receipt_type",
            "to_email", "to_phone", "to_name"};
    private static final String[] ORDER_TEXT = {"order_info", "optional_info", "comment", "delivery_postcode",
            "delivery_addr", "delivery_name", "delivery_phone"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, TreeMap<Integer, Row>> tables = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Object> ref;
    private final Map<Integer, Integer> rootOf = new HashMap<>();

    // ---- small helpers ------------------------------------------------------------------------

    static int toInt(Object v, int def) {
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v instanceof String ? Integer.parseInt(((String) v).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return map("result", "success", "data", data);
    }

    static Row obj(Object v) {
        Row r = new Row();
        if (v instanceof Map) ((Map<?, ?>) v).forEach((k, x) -> r.put(String.valueOf(k), x));
        return r;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) {
        return v instanceof List ? (List<Object>) v : v == null ? List.of() : List.of(v);
    }

    static Map<String, Object> pick(Row r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, r.get(k));
        return m;
    }

    /** Copies the keys present in src as strings. */
    static void copyS(Row dst, Map<String, ?> src, String... keys) {
        for (String k : keys) if (src.containsKey(k)) dst.put(k, str(src.get(k)));
    }

    /** Copies the keys present in src as ints. */
    static void copyI(Row dst, Map<String, ?> src, String... keys) {
        for (String k : keys) if (src.containsKey(k)) dst.put(k, toInt(src.get(k), 0));
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static List<Integer> ids(String text) {
        List<Integer> l = new ArrayList<>();
        Matcher m = Pattern.compile("-?\\d+").matcher(text == null ? "" : text);
        while (m.find()) l.add(Integer.parseInt(m.group()));
        return l;
    }

    private TreeMap<Integer, Row> table(String table) {
        return tables.computeIfAbsent(table, k -> new TreeMap<>());
    }

    private Row add(String table, Object... kv) {
        Row r = new Row();
        int idx = seq.merge(table, 1, Integer::sum);
        r.put("idx", idx);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        table(table).put(idx, r);
        return r;
    }

    /** The row or an empty one (reads "" and -1), so lookups of missing rows need no null checks. */
    private Row get(String table, int idx) {
        Row r = table(table).get(idx);
        return r == null ? new Row() : r;
    }

    private Row need(String table, int idx) {
        Row r = table(table).get(idx);
        if (r == null || r.containsKey("deleted")) throw new Fail("err_not_found");
        return r;
    }

    /** Rows newest first. */
    private Stream<Row> newestFirst(String table) {
        return new ArrayList<>(table(table).descendingMap().values()).stream();
    }

    /** One page: rows below the last_idx cursor (0 = first page), at most PAGE rows. */
    private static List<Object> page(Stream<Row> rows, int lastIdx, Function<Row, Object> f) {
        return rows.filter(r -> lastIdx <= 0 || r.i("idx") < lastIdx).limit(PAGE).map(f).collect(Collectors.toList());
    }

    private static List<Object> all(Stream<Row> rows, Function<Row, Object> f) {
        return rows.map(f).collect(Collectors.toList());
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ---- entry points -------------------------------------------------------------------------

    /** Runs the handler of ddm/NAME.do (or operator/NAME); null when no such path exists. */
    synchronized Object call(String path, Req r) {
        Handler h = routes.get(path.startsWith("ddm/") && path.endsWith(".do") ? path.substring(4, path.length() - 3) : path);
        return h == null ? null : h.run(r);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized Row approveBusiness(int businessIdx) {
        Row b = need("business", businessIdx);
        b.put("approval", "o");
        return b;
    }

    synchronized Row confirmPointCharge(int businessIdx) {
        Row b = need("business", businessIdx);
        newestFirst("charge").filter(c -> c.i("business_idx") == businessIdx && c.s("status").equals("n")).forEach(c -> {
            c.put("status", "y");
            b.put("point", b.i("point") + c.i("point"));
        });
        return b;
    }

    @SuppressWarnings("unchecked")
    synchronized void postServiceNotice(String url) {
        Map<String, Object> notice = (Map<String, Object>) ((Map<String, Object>) ref.get("building_info")).get("notice");
        notice.put("open", "y");
        notice.put("url", url);
    }

    /** Stores an uploaded part under base + its extension (made unique) and returns the relative path. */
    private String store(String base, Req r, String part) {
        Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(str(r.fileNames.get(part)));
        String ext = m.find() ? m.group().toLowerCase() : ".jpg";
        String path = base + ext;
        for (int v = 2; files.containsKey(path); v++) path = base + "_" + v + ext;
        files.put(path, r.files.get(part));
        return path;
    }

    // ---- record shapes ------------------------------------------------------------------------

    private Row member(String id) {
        return newestFirst("member").filter(m -> m.s("id").equals(id)).findFirst().orElse(null);
    }

    private Row president(int businessIdx) {
        return newestFirst("member").filter(m -> m.i("business_idx") == businessIdx)
                .min((a, b) -> Boolean.compare(a.s("mem_type").endsWith("1"), b.s("mem_type").endsWith("1"))).orElse(new Row());
    }

    private Map<String, Object> user(Row m) {
        return pick(m, "idx", "id", "name", "mem_type", "phone_num", "business_idx", "token", "push", "sns_id", "status");
    }

    private Map<String, Object> biz(Row b) {
        Map<String, Object> m = pick(b, "idx", "type", "name", "corporate_num", "addr", "tel_num", "on_offline", "site_name",
                "site_url", "corporate_img", "approval", "point", "bg_img", "tag");
        int idx = b.i("idx");
        m.put("product_count", (int) newestFirst("product").filter(p -> live(p) && p.i("business_idx") == idx).count());
        m.put("customer_count", (int) newestFirst("link").filter(l -> l.s("status").equals("y")
                && (l.i("business_idx") == idx || l.i("customer_business_idx") == idx)).count());
        return m;
    }

    private static boolean live(Row p) {
        return p.containsKey("idx") && !p.containsKey("deleted");
    }

    private boolean inCategory(Row p, int category) {
        int c = p.i("category_idx");
        return category <= 0 || c == category || Objects.equals(rootOf.get(c), category);
    }

    private int likes(int productIdx) {
        return (int) newestFirst("fav").filter(f -> f.i("product_idx") == productIdx).count();
    }

    private Object item(Row p) {
        Row b = get("business", p.i("business_idx"));
        return map("idx", p.get("idx"), "name", p.get("name"), "price", p.get("price"), "consumer_price", p.get("consumer_price"),
                "category_idx", p.get("category_idx"), "coporate_name", b.s("name"), "coporate_addr", b.s("addr"),
                "img_thumb_path1", p.get("img_thumb_path1"), "like_cnt", likes(p.i("idx")), "status", p.get("status"));
    }

    private Map<String, Object> detail(Row p) {
        Row b = get("business", p.i("business_idx"));
        Map<String, Object> m = pick(p, "idx", "business_idx", "category_idx", "name", "price", "color", "size", "material",
                "detail", "created", "status");
        m.put("coporate_name", b.s("name"));
        m.put("like_cnt", likes(p.i("idx")));
        m.put("on_offline", b.i("on_offline"));
        for (int n = 1; n <= 5; n++) {
            m.put("img_path" + n, p.get("img_path" + n));
            m.put("img_thumb_path" + n, p.get("img_thumb_path" + n));
        }
        return m;
    }

    private List<Object> accounts(int businessIdx) {
        return all(newestFirst("account").filter(a -> a.i("business_idx") == businessIdx), a -> pick(a, "idx", "name", "bank_name", "account"));
    }

    /** An order as one party sees it: business_* and on_offline describe the other party. */
    private Map<String, Object> orderItem(Row o, boolean sellerView) {
        Row b = get("business", o.i(sellerView ? "order_business_idx" : "shop_business_idx"));
        int idx = o.i("idx");
        return map("idx", idx, "status", o.get("status"), "business_name", b.s("name"), "business_addr", b.s("addr"),
                "name", o.get("name"), "price", o.get("price"), "created", o.get("created"), "on_offline", b.i("on_offline"),
                "payment_type", o.get("payment_type"),
                "comment_cnt", (int) newestFirst("ocomment").filter(c -> c.i("product_order_idx") == idx).count());
    }

    private Map<String, Object> orderDetail(Row o, boolean sellerView) {
        Map<String, Object> m = orderItem(o, sellerView);
        Row b = get("business", o.i(sellerView ? "order_business_idx" : "shop_business_idx"));
        m.putAll(pick(o, "order_no", "member_idx", "order_info", "optional_info", "comment", "delivery_memo", "delivery_postcode",
                "delivery_addr", "delivery_name", "delivery_phone", "product_count"));
        m.put("business_idx", b.i("idx"));
        m.put("tel_num", b.s("tel_num"));
        m.put("sns_id", get("member", o.i("member_idx")).s("sns_id"));
        return m;
    }

    /** A push entry for a member (toMember > 0) or for every member of a business. */
    private void push(int toMember, int toBusiness, int type, int target, Row from, String name) {
        add("push", "to_member", toMember, "to_business", toBusiness, "type", type, "target_idx", target,
                "business_idx", from.i("idx"), "business_name", from.s("name"), "name", name,
                "on_offline", from.i("on_offline"), "checked", "n", "created", now());
    }

    private Stream<Object> adProducts(int type) {
        String today = today(), yesterday = LocalDate.now().minusDays(1).toString();
        return newestFirst("ad").filter(a -> a.i("type") == type && (a.s("start_dt").equals(today) || type == 4 && a.s("start_dt").equals(yesterday)))
                .map(a -> a.i("product_idx")).distinct().map(i -> get("product", i)).filter(Api::live).map(this::item);
    }

    /** Businesses holding a booking of the type per day. */
    private Map<String, Set<Integer>> adDays(int type) {
        return newestFirst("ad").filter(a -> a.i("type") == type).collect(Collectors.groupingBy(a -> a.s("start_dt"), TreeMap::new,
                Collectors.mapping(a -> a.i("business_idx"), Collectors.toSet())));
    }

    private void setImage(Row p, int n, String path) {
        files.remove(p.s("img_path" + n));
        p.put("img_path" + n, path);
        p.put("img_thumb_path" + n, path);
    }

    /**
     * Slot N takes part imgN. Without image_status, slots whose part is missing are cleared when any
     * image came (the app re-uploads all kept images); with it, a slot marked 1 is cleared. The
     * images are then moved to the front so that slot 1 always holds the thumbnail.
     */
    private void images(Row p, Req r) {
        List<Object> status = null;
        try {
            if (r.s("image_status") != null) status = list(Json.parse(r.s("image_status")));
        } catch (IllegalArgumentException e) {
            throw new Fail("err_invalid_param");
        }
        boolean any = r.files.keySet().stream().anyMatch(k -> k.matches("img[1-5]"));
        for (int n = 1; n <= 5; n++) {
            if (r.files.containsKey("img" + n)) setImage(p, n, store("upload/product/" + p.i("idx") + "_" + n, r, "img" + n));
            else if (status != null ? status.size() >= n && toInt(status.get(n - 1), 0) == 1 : any) setImage(p, n, "");
        }
        List<String> kept = new ArrayList<>();
        for (int n = 1; n <= 5; n++) if (!p.s("img_path" + n).isEmpty()) kept.add(p.s("img_path" + n));
        for (int n = 1; n <= 5; n++) {
            p.put("img_path" + n, n <= kept.size() ? kept.get(n - 1) : "");
            p.put("img_thumb_path" + n, p.get("img_path" + n));
        }
    }

    private Row order(Row e, Row dst) {
        copyS(dst, e, ORDER_TEXT);
        copyI(dst, e, "member_idx", "order_business_idx", "shop_business_idx", "product_idx", "payment_type", "price", "product_count");
        for (String k : ORDER_TEXT) dst.putIfAbsent(k, "");
        return dst;
    }

    private void job(Row j, Row src) {
        copyS(j, src, JOB_TEXT);
        copyI(j, src, "employ_type");
        if (src.containsKey("gender")) j.put("gender", String.valueOf(toInt(src.get("gender"), 0)));
    }

    // ---- handlers -----------------------------------------------------------------------------

    Api() {
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/reference.json")) {
            ref = obj(Json.parse(new String(Objects.requireNonNull(in, "reference.json").readAllBytes(), UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Row building = obj(ref.get("building_info"));
        for (Object c : list(building.get("category"))) {
            Row cat = obj(c);
            rootOf.put(cat.i("idx"), cat.i("root_idx"));
        }

        // bootstrap, members, businesses
        on("get_building_info", r -> ok(building));
        on("get_category_info", r -> ok(map("category", building.get("category"))));
        on("get_common_notice_list", r -> ok(ref.get("common_notice")));
        on("join", r -> {
            Row p = obj(r.payload()), u = obj(p.get("user_info")), bi = obj(p.get("business_info"));
            String id = u.s("id"), memType = u.s("mem_type");
            if (id.isEmpty() || u.s("pwd").isEmpty() || memType.isEmpty()) throw new Fail("err_invalid_param");
            if (member(id) != null) throw new Fail("err_duplicated");
            Row b;
            boolean employee = memType.endsWith("1") || u.i("business_idx") > 0;
            if (u.i("business_idx") > 0) b = need("business", u.i("business_idx"));
            else if (employee) b = newestFirst("business").filter(x -> x.s("name").equals(bi.s("name"))
                    && (bi.s("corporate_num").isEmpty() || x.s("corporate_num").equals(bi.s("corporate_num"))))
                    .findFirst().orElseThrow(() -> new Fail("err_not_found"));
            else {
                if (bi.s("corporate_num").isEmpty()) throw new Fail("err_invalid_param");
                b = add("business", "type", toInt(p.get("type"), memType.charAt(0) - '0'), "name", bi.s("name"),
                        "corporate_num", bi.s("corporate_num"), "addr", bi.s("addr"), "tel_num", bi.s("tel_num"),
                        "on_offline", toInt(bi.get("on_offline"), 1), "site_name", bi.s("site_name"), "site_url", bi.s("site_url"),
                        "corporate_img", "", "approval", "n", "point", 0, "bg_img", "", "tag", "", "push_cnt", PUSH_QUOTA);
            }
            Row m = add("member", "id", id, "pwd", u.s("pwd"), "name", u.s("name"), "mem_type", memType,
                    "phone_num", u.s("phone_num"), "business_idx", b.i("idx"), "token", UUID.randomUUID().toString(),
                    "push", "y", "sns_id", "", "status", employee ? "n" : "y");
            if (employee) {
                Row boss = president(b.i("idx"));
                if (boss != m && boss.containsKey("idx")) push(boss.i("idx"), b.i("idx"), 7, m.i("idx"), b, m.s("name"));
            }
            return ok(user(m));
        });
        on("login", r -> {
            Row p = obj(r.payload()), m = member(p.s("id"));
            if (m == null) throw new Fail("err_not_found");
            if (!m.s("pwd").equals(p.s("pwd"))) throw new Fail("err_missmatch");
            m.put("token", UUID.randomUUID().toString());
            return ok(user(m));
        });
        on("getUserInfo", r -> ok(user(newestFirst("member").filter(m -> r.s("token") != null && m.s("token").equals(r.s("token")))
                .findFirst().orElseThrow(() -> new Fail("err_invalid_token")))));
        on("updateUserInfo", r -> {
            Row p = obj(r.payload());
            Row m = newestFirst("member").filter(x -> !p.s("token").isEmpty() && x.s("token").equals(p.s("token"))).findFirst()
                    .orElseThrow(() -> new Fail("err_invalid_token"));
            if (!p.s("pwd").isEmpty()) m.put("pwd", p.s("pwd"));
            copyS(m, p, "phone_num", "sns_id");
            copyS(get("business", m.i("business_idx")), p, "tel_num", "addr");
            return ok(user(m));
        });
        on("updateUserPush", r -> {
            Row m = need("member", r.i("member_idx", -1));
            if (!Set.of("y", "n").contains(str(r.s("push")))) throw new Fail("err_invalid_param");
            m.put("push", r.s("push"));
            return ok(user(m));
        });
        on("set_push_device", r -> {
            copyS(need("member", r.i("member_idx", -1)), r.form, "device_id", "os", "lang");
            return ok(map());
        });
        on("get_business_info", r -> ok(biz(need("business", r.i("idx", -1)))));
        on("search_business_info", r -> {
            String id = r.s("user_id"), name = str(r.s("business_name"));
            Row owner = id == null ? null : member(id);
            return ok(all(newestFirst("business").filter(b -> id != null ? owner != null && owner.i("business_idx") == b.i("idx")
                    : b.s("name").contains(name)), b -> pick(b, "idx", "name", "addr", "type")));
        });
        on("register_coporate_num_img", r -> {
            Row b = need("business", r.i("business_idx", -1));
            if (!r.files.containsKey("img")) throw new Fail("err_no_image");
            files.remove(b.s("corporate_img"));
            b.put("corporate_img", store("upload/corporate/" + b.i("idx"), r, "img"));
            b.put("approval", "i");
            return ok(biz(b));
        });
        on("update_coporate_bg_img", r -> {
            Row b = need("business", r.i("business_idx", -1));
            if (!r.files.containsKey("img")) throw new Fail("err_no_image");
            files.remove(b.s("bg_img"));
            b.put("bg_img", store("upload/bg/" + b.i("idx"), r, "img"));
            return ok(biz(b));
        });

        // products
        on("get_product_list", r -> ok(page(newestFirst("product").filter(p -> live(p) && inCategory(p, r.i("category_idx", 0))
                && (r.i("business_idx", -1) <= 0 || p.i("business_idx") == r.i("business_idx", -1))), r.i("last_idx", 0), this::item)));
        on("search_product_by_keyword", r -> {
            String k = str(r.s("keyword")).trim().toLowerCase();
            return ok(page(newestFirst("product").filter(p -> live(p) && (r.i("business_idx", -1) <= 0 || p.i("business_idx") == r.i("business_idx", -1))
                    && Stream.of("name", "color", "size", "material", "detail").anyMatch(f -> p.s(f).toLowerCase().contains(k))),
                    r.i("last_idx", 0), this::item));
        });
        on("search_product_by_category", r -> ok(page(newestFirst("product").filter(p -> live(p) && inCategory(p, r.i("category_idx", -1))),
                r.i("last_idx", 0), this::item)));
        on("get_product_info", r -> {
            Row p = need("product", r.i("idx", -1));
            int member = r.i("member_idx", -1);
            Map<String, Object> out = ok(detail(p));
            out.put("account", accounts(p.i("business_idx")));
            out.put("like", newestFirst("fav").anyMatch(f -> f.i("member_idx") == member && f.i("product_idx") == p.i("idx")) ? "y" : "n");
            return out;
        });
        on("product_insert", r -> {
            Row src = obj(r.payload());
            Row b = need("business", toInt(src.get("business_idx"), -1));
            if (r.files.keySet().stream().noneMatch(k -> k.matches("img[1-5]"))) throw new Fail("err_no_image");
            Row p = add("product", "business_idx", b.i("idx"), "status", 0, "created", now());
            for (String k : new String[] {"name", "consumer_price", "color", "size", "material", "detail"}) p.put(k, src.s(k));
            copyI(p, src, "category_idx", "price");
            images(p, r);
            return ok(map("idx", p.i("idx")));
        });
        on("product_update", r -> {
            Row src = obj(r.payload());
            Row p = need("product", toInt(src.get("idx"), -1));
            copyS(p, src, "name", "consumer_price", "color", "size", "material", "detail");
            copyI(p, src, "category_idx", "price");
            images(p, r);
            return ok(map("idx", p.i("idx")));
        });
        on("product_delete", r -> {
            int type = r.i("type", 0);
            for (int idx : ids(r.s("idx"))) {
                Row p = get("product", idx);
                if (!live(p)) continue;
                if (type == 0) p.put("deleted", "y");
                else if (type == 1 || type == 2) p.put("status", type);
            }
            return ok(map());
        });

        // product comments
        on("get_product_comment_list", r -> ok(page(newestFirst("pcomment").filter(c -> c.i("product_idx") == r.i("product_idx", -1)),
                r.i("last_idx", 0), c -> pick(c, "idx", "product_idx", "business_idx", "from_member_idx", "from_name",
                        "to_member_idx", "to_name", "content", "is_auto", "created"))));
        on("product_comment_insert", r -> {
            Row c = obj(r.payload());
            Row p = need("product", toInt(c.get("product_idx"), -1));
            Row row = add("pcomment", "product_idx", p.i("idx"), "business_idx", toInt(c.get("business_idx"), -1),
                    "from_member_idx", toInt(c.get("from_member_idx"), -1), "from_name", c.s("from_name"),
                    "to_member_idx", toInt(c.get("to_member_idx"), -1), "to_name", c.s("to_name"), "content", c.s("content"),
                    "is_auto", "n", "created", now());
            Row from = get("business", row.i("business_idx"));
            int to = row.i("to_member_idx");
            if (to > 0) push(to, get("member", to).i("business_idx"), 1, p.i("idx"), from, row.s("from_name"));
            else if (p.i("business_idx") != row.i("business_idx")) push(-1, p.i("business_idx"), 1, p.i("idx"), from, row.s("from_name"));
            return ok(map("idx", row.i("idx")));
        });
        on("product_comment_delete", r -> {
            table("pcomment").remove(r.i("idx", -1));
            return ok(map());
        });
        on("get_user_product_comment_list", r -> ok(page(newestFirst("pcomment").filter(c -> r.has("business_idx")
                ? get("product", c.i("product_idx")).i("business_idx") == r.i("business_idx", -1)
                : c.i("from_member_idx") == r.i("member_idx", -1)), r.i("last_idx", 0), c -> {
                    Row p = get("product", c.i("product_idx"));
                    return map("idx", c.get("idx"), "name", c.get("from_name"), "comment", c.get("content"), "created", c.get("created"),
                            "img_thumb_path", p.s("img_thumb_path1"), "product_idx", c.get("product_idx"), "product_name", p.s("name"),
                            "price", p.i("price"), "consumer_price", p.s("consumer_price"));
                })));

        // favourites
        on("user_favorite_add", r -> {
            Row f = obj(r.payload());
            int member = toInt(f.get("member_idx"), -1), product = need("product", toInt(f.get("product_idx"), -1)).i("idx");
            need("member", member);
            if (newestFirst("fav").noneMatch(x -> x.i("member_idx") == member && x.i("product_idx") == product))
                add("fav", "member_idx", member, "product_idx", product, "created", now());
            return ok(map("like_cnt", likes(product)));
        });
        on("user_favorite_remove", r -> {
            table("fav").values().removeIf(f -> f.i("member_idx") == r.i("member_idx", -1) && f.i("product_idx") == r.i("product_idx", -1));
            return ok(map());
        });
        on("get_user_favorite_list", r -> ok(page(newestFirst("fav").filter(f -> f.i("member_idx") == r.i("member_idx", -1)
                && live(get("product", f.i("product_idx"))) && inCategory(get("product", f.i("product_idx")), r.i("category_idx", -1))),
                r.i("last_idx", 0), f -> {
                    Row p = get("product", f.i("product_idx")), b = get("business", p.i("business_idx"));
                    return map("idx", f.get("idx"), "member_idx", f.get("member_idx"), "product_idx", p.get("idx"), "product_name", p.s("name"),
                            "price", p.i("price"), "consumer_price", p.s("consumer_price"), "img_thumb_path", p.s("img_thumb_path1"),
                            "category_idx", p.i("category_idx"), "business_name", b.s("name"), "addr", b.s("addr"));
                })));

        // basket and orders
        on("user_basket_add", r -> {
            Row e = obj(r.payload());
            Row p = need("product", toInt(e.get("product_idx"), -1));
            Row k = order(e, add("basket", "created", now()));
            k.put("shop_business_idx", p.i("business_idx"));
            return ok(map("idx", k.i("idx")));
        });
        on("get_user_basket_list", r -> ok(all(newestFirst("basket").filter(k -> k.i("member_idx") == r.i("member_idx", -1)), k -> {
            Row p = get("product", k.i("product_idx")), b = get("business", k.i("shop_business_idx"));
            return map("idx", k.get("idx"), "member_idx", k.get("member_idx"), "business_idx", b.i("idx"), "business_name", b.s("name"),
                    "business_addr", b.s("addr"), "product_idx", k.get("product_idx"), "product_name", p.s("name"),
                    "img_thumb_path", p.s("img_thumb_path1"), "price", k.get("price"), "order_info", k.get("order_info"),
                    "optional_info", k.get("optional_info"), "comment", k.get("comment"), "payment_type", k.get("payment_type"),
                    "created", k.get("created"), "unit_idx", 0);
        })));
        on("user_basket_remove", r -> {
            ids(r.s("idx")).forEach(table("basket")::remove);
            return ok(map());
        });
        on("user_order_add", r -> {
            List<Object> made = new ArrayList<>();
            for (Object x : list(r.payload())) {
                Row e = obj(x);
                Row p = get("product", toInt(e.get("product_idx"), -1));
                if (!live(p)) throw new Fail("err_not_found");
                if (p.i("status") == 1) throw new Fail("err_sold_out");
                Row o = order(e, add("order", "created", now(), "status", "n"));
                o.put("product_idx", p.i("idx"));
                o.put("shop_business_idx", p.i("business_idx"));
                o.put("name", p.s("name"));
                o.put("img_thumb_path", p.s("img_thumb_path1"));
                o.put("delivery_memo", o.s("comment"));
                o.put("order_no", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", o.i("idx")));
                push(-1, p.i("business_idx"), 6, o.i("idx"), get("business", o.i("order_business_idx")), get("member", o.i("member_idx")).s("name"));
                made.add(map("idx", o.i("idx"), "order_no", o.s("order_no")));
            }
            return ok(made);
        });
        on("get_order_list", r -> {
            if (!r.has("business_idx"))
                return ok(all(newestFirst("order").filter(o -> o.i("member_idx") == r.i("member_idx", -1)), o -> orderItem(o, false)));
            int mode = r.i("mode", -1);
            return ok(page(newestFirst("order").filter(o -> o.i("shop_business_idx") == r.i("business_idx", -1) && (mode < 0
                    || (mode == 0) == (get("business", o.i("order_business_idx")).i("on_offline") == 0))), r.i("last_idx", 0), o -> orderItem(o, true))); // on_offline 0 = online
        });
        on("get_order_info", r -> ok(orderDetail(need("order", r.i("idx", -1)), "1".equals(r.s("type")))));
        on("shop_order_check", r -> {
            Row o = need("order", r.i("idx", -1));
            if (!Set.of("n", "y", "d").contains(str(r.s("status")))) throw new Fail("err_invalid_param");
            o.put("status", r.s("status"));
            return ok(map());
        });
        on("user_order_remove", r -> {
            table("order").remove(r.i("idx", -1));
            return ok(map());
        });
        on("get_order_business_info", r -> {
            Row b = need("business", r.i("order_business_idx", -1));
            return ok(map("name", b.s("name"), "corporate_num", b.s("corporate_num"), "phone_num", president(b.i("idx")).s("phone_num"),
                    "addr", b.s("addr"), "tel_num", b.s("tel_num"), "tag", b.s("tag"),
                    "order_count", (int) newestFirst("order").filter(o -> o.i("shop_business_idx") == r.i("business_idx", -1)
                            && o.i("order_business_idx") == b.i("idx")).count()));
        });
        on("get_order_business_detail_list", r -> ok(all(newestFirst("order").filter(o -> o.i("shop_business_idx") == r.i("business_idx", -1)
                && o.i("order_business_idx") == r.i("order_business_idx", -1)), o -> orderDetail(o, true))));
        on("add_report", r -> {
            Row x = add("report", "created", now());
            copyI(x, r.form, "member_idx", "business_idx", "target_bsuiness_idx", "target_member_idx", "target_order_idx");
            return ok(map("idx", x.i("idx")));
        });

        // order comments
        on("get_product_order_comment_list", r -> ok(r.i("last_idx", 0) > 0 ? List.of()
                : all(newestFirst("ocomment").filter(c -> c.i("product_order_idx") == r.i("product_order_idx", -1)),
                        c -> pick(c, "idx", "product_order_idx", "business_idx", "member_idx", "name", "comment", "created"))));
        on("product_order_comment_insert", r -> {
            Row c = obj(r.payload());
            Row o = need("order", toInt(c.get("product_order_idx"), -1));
            Row row = add("ocomment", "product_order_idx", o.i("idx"), "business_idx", toInt(c.get("business_idx"), -1),
                    "member_idx", toInt(c.get("member_idx"), -1), "name", c.s("name"), "comment", c.s("comment"), "created", now());
            Row from = get("business", row.i("business_idx"));
            if (row.i("business_idx") == o.i("shop_business_idx")) push(o.i("member_idx"), o.i("order_business_idx"), 2, o.i("idx"), from, row.s("name"));
            else push(-1, o.i("shop_business_idx"), 2, o.i("idx"), from, row.s("name"));
            return ok(map("idx", row.i("idx")));
        });
        on("get_user_product_order_comment_list", r -> ok(page(newestFirst("ocomment").filter(c -> table("order").containsKey(c.i("product_order_idx"))
                && (r.has("business_idx") ? get("order", c.i("product_order_idx")).i("shop_business_idx") == r.i("business_idx", -1)
                : c.i("member_idx") == r.i("member_idx", -1))), r.i("last_idx", 0), c -> {
                    Row o = get("order", c.i("product_order_idx"));
                    return map("idx", c.get("idx"), "product_order_idx", o.get("idx"), "name", c.get("name"), "comment", c.get("comment"),
                            "created", c.get("created"), "img_thumb_path", o.get("img_thumb_path"), "price", o.get("price"),
                            "product_count", o.get("product_count"), "product_name", o.get("name"), "payment_type", o.get("payment_type"),
                            "status", o.get("status"));
                })));

        // business-customer links
        on("business_customer_insert", r -> {
            Row c = obj(r.payload());
            Row w = need("business", toInt(c.get("business_idx"), -1)), cb = need("business", toInt(c.get("customer_business_idx"), -1));
            Row link = newestFirst("link").filter(l -> l.i("business_idx") == w.i("idx") && l.i("customer_business_idx") == cb.i("idx")).findFirst().orElse(null);
            if (link != null && Set.of("n", "y").contains(link.s("status"))) throw new Fail("err_duplicated");
            if (link == null) link = add("link", "business_idx", w.i("idx"), "customer_business_idx", cb.i("idx"), "favorite", "n");
            link.putAll(map("customer_member_idx", toInt(c.get("customer_member_idx"), -1), "status", "n", "customer_status", "y", "created", now()));
            push(-1, w.i("idx"), 5, cb.i("idx"), cb, get("member", link.i("customer_member_idx")).s("name"));
            return ok(map("idx", link.i("idx")));
        });
        on("get_business_customer_list", r -> {
            int own = r.i("business_idx", -1);
            boolean wholesale = r.s("type") != null && !r.s("type").isEmpty() ? r.s("type").startsWith("0") : get("business", own).i("type") == 0;
            return ok(all(newestFirst("link").filter(l -> l.i(wholesale ? "business_idx" : "customer_business_idx") == own), l -> {
                Row b = get("business", l.i(wholesale ? "customer_business_idx" : "business_idx"));
                return map("idx", l.get("idx"), "business_idx", l.get("business_idx"), "customer_business_idx", l.get("customer_business_idx"),
                        "status", l.get("status"), "customer_status", l.get("customer_status"), "created", l.get("created"),
                        "name", president(b.i("idx")).s("name"), "business_name", b.s("name"), "addr", b.s("addr"),
                        "on_offline", b.i("on_offline"), "unit_idx", 0);
            }));
        });
        on("set_business_customer_status", r -> {
            Row c = r.raw.get("payload") != null ? obj(r.payload()) : null;
            String status = c != null ? c.s("status") : str(r.s("status"));
            Row link = c == null ? need("link", r.i("idx", -1)) : newestFirst("link").filter(l -> l.i("business_idx") == toInt(c.get("idx"), -1)
                    && l.i("customer_business_idx") == toInt(c.get("customer_business_idx"), -1)).findFirst().orElseThrow(() -> new Fail("err_not_found"));
            if (!Set.of("n", "y", "x", "s", "d").contains(status)) throw new Fail("err_invalid_param");
            if (status.equals("d")) table("link").remove(link.i("idx"));
            else link.put("status", status);
            Row w = get("business", link.i("business_idx"));
            if (status.equals("y")) push(-1, link.i("customer_business_idx"), 3, w.i("idx"), w, president(w.i("idx")).s("name"));
            return ok(map());
        });
        on("customer_favorite_add", r -> {
            need("link", r.i("idx", -1)).put("favorite", "y");
            return ok(map());
        });
        on("customer_favorite_remove", r -> {
            need("link", r.i("idx", -1)).put("favorite", "n");
            return ok(map());
        });
        on("get_customer_favorite_list", r -> {
            int own = r.i("business_idx", -1);
            // a favourite marks a link; its customer_idx is the link's idx
            return ok(all(newestFirst("link").filter(l -> l.s("favorite").equals("y") && (l.i("business_idx") == own || l.i("customer_business_idx") == own)),
                    l -> map("idx", l.get("idx"), "customer_idx", l.get("idx"), "business_idx", own, "created", l.get("created"))));
        });

        // business notices
        on("get_business_notice_list", r -> {
            Row b = need("business", r.i("business_idx", -1));
            Map<String, Object> out = ok(all(newestFirst("bnotice").filter(n -> n.i("business_idx") == b.i("idx")),
                    n -> pick(n, "idx", "business_idx", "subject", "content", "is_push", "created")));
            out.put("push_cnt", b.i("push_cnt"));
            return out;
        });
        on("business_notice_insert", r -> {
            Row n = obj(r.payload());
            Row b = need("business", toInt(n.get("business_idx"), -1));
            boolean push = n.s("is_push").equals("y") && b.i("push_cnt") > 0;
            Row row = add("bnotice", "business_idx", b.i("idx"), "subject", n.s("subject"), "content", n.s("content"),
                    "is_push", push ? "y" : "n", "created", now());
            if (push) {
                b.put("push_cnt", b.i("push_cnt") - 1);
                newestFirst("link").filter(l -> l.i("business_idx") == b.i("idx") && l.s("status").equals("y"))
                        .forEach(l -> push(-1, l.i("customer_business_idx"), 4, b.i("idx"), b, row.s("subject")));
            }
            return ok(map("idx", row.i("idx")));
        });
        on("business_notice_delete", r -> {
            table("bnotice").remove(r.i("idx", -1));
            return ok(map());
        });

        // BM advertising and points
        on("get_bm_top_list", r -> ok(adProducts(0).collect(Collectors.toList())));
        on("get_bm_main_list", r -> ok(map("plus_a", adProducts(1).collect(Collectors.toList()), "plus_b", adProducts(2).collect(Collectors.toList()))));
        on("get_bm_stylist_list", r -> ok(adProducts(3).collect(Collectors.toList())));
        on("get_bm_stock_list", r -> ok(adProducts(4).collect(Collectors.toList())));
        on("get_customer_product_list", r -> {
            Set<Integer> shops = newestFirst("link").filter(l -> l.i("customer_business_idx") == r.i("business_idx", -1) && l.s("status").equals("y"))
                    .map(l -> l.i("business_idx")).collect(Collectors.toSet());
            return ok(page(newestFirst("product").filter(p -> live(p) && shops.contains(p.i("business_idx")) && inCategory(p, r.i("category_idx", 0))),
                    r.i("last_idx", 0), this::item));
        });
        for (int t = 0; t < AD_TYPES.length; t++) {
            final int type = t;
            on("get_bm_" + AD_TYPES[t] + "_info", r -> {
                int own = r.i("business_idx", -1);
                String from = LocalDate.now().withDayOfMonth(1).toString(), to = LocalDate.now().plusMonths(2).withDayOfMonth(1).toString();
                List<Object> all = new ArrayList<>(), personal = new ArrayList<>();
                adDays(type).forEach((day, owners) -> {
                    if (day.compareTo(from) < 0 || day.compareTo(to) >= 0) return;
                    all.add(map("start_dt", day, "count", owners.size()));
                    if (owners.contains(own)) personal.add(map("start_dt", day, "count", 1));
                });
                return ok(map("all_max", DAY_MAX, "personal_max", PERSONAL_MAX, "current_dt", now(), "all", all, "personal", personal));
            });
            on("register_bm_" + AD_TYPES[t], r -> {
                List<Object> made = new ArrayList<>();
                for (Object x : list(r.payload())) {
                    Row e = obj(x);
                    Row b = need("business", toInt(e.get("business_idx"), -1)), p = need("product", toInt(e.get("product_idx"), -1));
                    String day = e.s("start_dt").isEmpty() ? today() : e.s("start_dt");
                    try {
                        if (LocalDate.parse(day).isBefore(LocalDate.now())) throw new Fail("err_invalid_param");
                    } catch (DateTimeParseException ex) {
                        throw new Fail("err_invalid_param");
                    }
                    if (p.i("business_idx") != b.i("idx")) throw new Fail("err_invalid_param");
                    long mine = newestFirst("ad").filter(a -> a.i("type") == type && a.s("start_dt").equals(day) && a.i("business_idx") == b.i("idx")).count();
                    Set<Integer> owners = adDays(type).getOrDefault(day, Set.of());
                    if (mine >= (type == 0 ? 2 : PERSONAL_MAX) || !owners.contains(b.i("idx")) && owners.size() >= DAY_MAX) throw new Fail("err_full");
                    int price = mine > 0 ? 0 : obj(list(building.get("price_info")).get(type)).i("value"); // a TOP pair is one slot
                    if (b.i("point") < price) throw new Fail("err_not_enough_point");
                    b.put("point", b.i("point") - price);
                    made.add(map("idx", add("ad", "type", type, "business_idx", b.i("idx"), "product_idx", p.i("idx"),
                            "start_dt", day, "price", price, "created", now()).i("idx")));
                }
                return ok(made);
            });
        }
        on("get_bm_history_list", r -> {
            Map<String, Object> out = ok(all(newestFirst("ad").filter(a -> a.i("business_idx") == r.i("business_idx", -1) && a.i("type") == r.i("type", 0)), a -> {
                Row p = get("product", a.i("product_idx"));
                return map("idx", a.get("idx"), "product_idx", a.get("product_idx"), "product_name", p.s("name"),
                        "img_thumb_path", p.s("img_thumb_path1"), "start_dt", a.get("start_dt"));
            }));
            out.put("current_day", today());
            return out;
        });
        on("req_point_charging", r -> {
            Row b = need("business", r.i("business_idx", -1));
            if (r.i("point", 0) < 1) throw new Fail("err_invalid_param");
            return ok(map("idx", add("charge", "business_idx", b.i("idx"), "point", r.i("point", 0), "account_name", str(r.s("account_name")),
                    "status", "n", "date", now()).i("idx")));
        });
        on("get_point_charging_list", r -> ok(all(newestFirst("charge").filter(c -> c.i("business_idx") == r.i("business_idx", -1)),
                c -> pick(c, "idx", "point", "status", "date"))));

        // bank accounts, push list, job offers
        on("business_account_insert", r -> {
            Row b = need("business", r.i("business_idx", -1));
            return ok(map("idx", add("account", "business_idx", b.i("idx"), "name", str(r.s("name")), "bank_name", str(r.s("bank_name")),
                    "account", str(r.s("account"))).i("idx")));
        });
        on("business_account_list", r -> ok(accounts(r.i("business_idx", -1))));
        on("business_account_delete", r -> {
            table("account").remove(r.i("idx", -1));
            return ok(map());
        });
        on("get_push_list", r -> ok(page(newestFirst("push").filter(p -> p.i("to_member") > 0 ? p.i("to_member") == r.i("member_idx", -1)
                : p.i("to_business") == r.i("business_idx", -1)), r.i("last_idx", 0),
                p -> pick(p, "idx", "type", "target_idx", "business_idx", "business_name", "name", "on_offline", "checked", "created"))));
        on("set_push_checked", r -> {
            need("push", r.i("idx", -1)).put("checked", "y");
            return ok(map());
        });
        on("get_recruit_list", r -> ok(all(newestFirst("recruit").filter(j -> r.i("last_idx", 0) <= 0 || j.i("idx") < r.i("last_idx", 0)),
                j -> map("idx", j.get("idx"), "title", j.get("title"), "business_name", j.get("business_name"), "field", j.get("field"),
                        "location", j.get("location"), "employ_type", j.get("employ_type"), "experience", j.get("experience"),
                        "end_dt", j.get("end_dt"), "created", j.get("created"), "businiess_idx", j.get("business_idx")))));
        on("get_recruit_info", r -> {
            Row j = need("recruit", r.i("idx", -1));
            Map<String, Object> m = pick(j, "idx", "business_idx", "business_name", "employ_type", "gender");
            m.putAll(pick(j, JOB_TEXT));
            return ok(m);
        });
        on("insert_recruit", r -> {
            Row src = obj(r.payload());
            Row b = need("business", toInt(src.get("business_idx"), -1));
            Row j = add("recruit", "business_idx", b.i("idx"), "business_name", b.s("name"), "employ_type", 0, "gender", "0", "created", now());
            job(j, src);
            for (String k : JOB_TEXT) j.putIfAbsent(k, "");
            return ok(map("idx", j.i("idx")));
        });
        on("update_recruit_info", r -> {
            Row src = obj(r.payload());
            job(need("recruit", toInt(src.get("idx"), -1)), src);
            return ok(map());
        });
        on("delete_recruit_info", r -> {
            need("recruit", r.i("idx", -1));
            table("recruit").remove(r.i("idx", -1));
            return ok(map());
        });

        // operator steps of the backend's staff (no app call does these)
        on("operator/approve_business", r -> ok(biz(approveBusiness(r.i("business_idx", -1)))));
        on("operator/confirm_point_charge", r -> ok(biz(confirmPointCharge(r.i("business_idx", -1)))));
        on("operator/post_service_notice", r -> {
            postServiceNotice(r.s("url"));
            return ok(map());
        });
    }
}
