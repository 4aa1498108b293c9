package stubserver;

import static stubserver.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The HOME area's actions: master data (organs, products, areas), banners, notices ("affiches"),
 * questionnaires, points, head image upload and the mall auto-login url. All read and write the
 * in-memory store; every caller sends the Username/Password pair (see StubServer.auth).
 */
final class HomeActions {
    /** How many newest notices the home ticker gets (queryMode 2). */
    static final int TICKER = 3;
    /** The organ types of queryOrganAction: code (organs.typeName) to the name it serves. */
    static final Map<String, String> ORGAN_TYPES = Map.of("1", "批发商", "2", "零售店", "3", "酒店");
    static final String IMG_BASE = "https://retail.example/RTCI/upload/head/", MALL = "https://mall.example/autoLogin?ticket=";

    private HomeActions() {}

    /** An action that runs only for a user whose Username/Password pair is right. */
    interface UserAction { Object handle(Request r, User u) throws Exception; }

    static void register() {
        route("queryOrganAction.do", user(HomeActions::organs));
        route("queryProductAction.do", user((r, u) -> list(rows("products", p -> !"0".equals(s(p, "status")),
                "productId", "mcode", "productName", "specMode", "cartonCountInPallet"))));
        route("queryCountryAreaAction.do", user((r, u) -> areas()));
        route("queryBannerAction.do", user((r, u) -> list(sorted(rows("banners", b -> visible(b, u) && !"0".equals(s(b, "enabled")),
                "id", "title", "picUrl", "contentUrl", "sort"), "sort", false))));
        route("queryOrganAfficheAction.do", user(HomeActions::notices));
        route("queryNotReadOrganAfficheAction.do", user((r, u) -> ok(Map.of("count", unread(u, "").size()))));
        route("updAfficeToReadAction.do", user((r, u) -> ok(Map.of("count", markRead(u, r.param("id"))))));
        route("addQuestionnaireLogAction.do", user(HomeActions::answer));
        // QuestionnaireActivity/HomeActivity Gson-parse every reply into an object-typed returnData: no "" there.
        route("queryListQuestionnaireAction.do", r -> bare(user(HomeActions::questionnaires).handle(r)));
        route("queryUserPointAction.do", user(HomeActions::points));
        route("uploadUserImgAction.do", user(HomeActions::uploadHead));
        route("autoLoginUrl", HomeActions::mallLogin);
    }

    // ---- helpers ------------------------------------------------------------------------------

    static Action user(UserAction a) {
        return r -> {
            synchronized (store()) {
                User u = auth(r);
                return u == null ? error(-1, "用户名或密码错误") : a.handle(r, u);
            }
        };
    }

    /** The value as text, "" when absent; whole numbers without ".0". */
    static String s(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v);
    }

    static long num(Map<String, Object> row, String key) {
        try { return (long) Double.parseDouble(s(row, key)); } catch (NumberFormatException e) { return 0; }
    }

    static int intParam(Request r, String name, int dflt) {
        try { int v = Integer.parseInt(r.param(name).trim()); return v > 0 ? v : dflt; } catch (NumberFormatException e) { return dflt; }
    }

    /** Copy of the row with just these keys ("" for absent ones). */
    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.getOrDefault(k, ""));
        return m;
    }

    static List<Map<String, Object>> rows(String table, Predicate<Map<String, Object>> p, String... keys) {
        return store().filter(table, p).stream().map(row -> pick(row, keys)).toList();
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key, boolean desc) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        Comparator<Map<String, Object>> c = Comparator.comparing((Map<String, Object> m) -> num(m, key)).thenComparing(m -> s(m, key));
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    /** A list reply, or -2 "没有数据" when it is empty (the backend's convention). */
    static Map<String, Object> list(List<?> rows) { return rows.isEmpty() ? error(-2, "没有数据") : ok(rows); }

    /** The reply without an empty returnData, for callers that Gson-parse returnData into an object. */
    static Object bare(Object reply) {
        if (reply instanceof Map<?, ?> m && "".equals(m.get("returnData"))) m.remove("returnData");
        return reply;
    }

    /** Rows aimed at everyone or at this user: organId "" or the user's organ, sales "" or the user's sales flag. */
    static boolean visible(Map<String, Object> row, User u) {
        return (s(row, "organId").isEmpty() || s(row, "organId").equals(u.get("organId")))
                && (s(row, "sales").isEmpty() || s(row, "sales").equals(u.get("sales")));
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- master data --------------------------------------------------------------------------

    /** Organs owned by the user, of the given type ("1" wholesaler, "2" shop, "3" hotel; all when absent). */
    static Object organs(Request r, User u) {
        String type = r.param("type");
        return list(store().filter("organs", o -> u.get("loginname").equals(s(o, "owner")) && (type.isEmpty() || type.equals(s(o, "typeName"))))
                .stream().map(o -> {
                    Map<String, Object> m = pick(o, "organId", "organName", "organCode", "organMobile", "areaInfo", "typeName", "organOaddr", "isKeyRetailer");
                    if (s(m, "organOaddr").isEmpty()) m.put("organOaddr", s(o, "areaInfo"));
                    m.put("typeName", ORGAN_TYPES.getOrDefault(s(o, "typeName"), ""));
                    return m;
                }).toList());
    }

    /** returnData is a JSON string {"province":[..],"city":[..],"area":[..]} of {areaId, areaName, parentId}. */
    static Object areas() {
        Map<String, Object> tree = new LinkedHashMap<>();
        for (String level : List.of("province", "city", "area"))
            tree.put(level, rows("areas", a -> level.equals(s(a, "level")), "areaId", "areaName", "parentId"));
        return store().table("areas").isEmpty() ? error(-2, "没有数据") : ok(GSON.toJson(tree));
    }

    // ---- notices ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static List<Object> readBy(Map<String, Object> n) {
        return (List<Object>) n.computeIfAbsent("readBy", k -> new ArrayList<>());
    }

    static boolean isRead(Map<String, Object> n, User u) { return readBy(n).contains(u.get("loginname")); }

    /** The user's notices, newest first; param type filters; queryMode 2 (home ticker) keeps the newest TICKER. */
    static Object notices(Request r, User u) {
        String type = r.param("type");
        List<Map<String, Object>> out = sorted(store().filter("affiches", n -> visible(n, u) && (type.isEmpty() || type.equals(s(n, "type")))), "publishDate", true)
                .stream().map(n -> { Map<String, Object> m = pick(n, "id", "type", "title", "content", "publishDate"); m.put("isRead", isRead(n, u) ? "1" : "0"); return m; }).toList();
        return list("2".equals(r.param("queryMode")) ? out.subList(0, Math.min(TICKER, out.size())) : out);
    }

    static List<Map<String, Object>> unread(User u, String id) {
        return store().filter("affiches", n -> visible(n, u) && !isRead(n, u) && (id.isEmpty() || id.equals(s(n, "id"))));
    }

    /** Marks the user's unread notices (or just the one with this id) read; returns how many changed. */
    static int markRead(User u, String id) {
        List<Map<String, Object>> todo = unread(u, id);
        todo.forEach(n -> readBy(n).add(u.get("loginname")));
        return todo.size();
    }

    // ---- questionnaires -----------------------------------------------------------------------

    /** Records a yes/no answer (answer "1"/"0"); an optional qid marks that questionnaire answered. */
    static Object answer(Request r, User u) {
        String answer = r.param("answer"), qid = r.param("qid");
        if (!answer.equals("0") && !answer.equals("1")) return error(-1, "answer参数错误");
        Map<String, Object> q = qid.isEmpty() ? null : store().find("questionnaires", "id", qid);
        if (!qid.isEmpty() && (q == null || !visible(q, u))) return error(-1, "问卷不存在");
        store().insert("questionnaireLogs", row("loginname", u.get("loginname"), "qid", qid, "answer", answer, "answeredAt", System.currentTimeMillis()));
        u.row().put("needAnswer", "0");
        return ok("");
    }

    /** The user's questionnaires: isAnswered "0"/"1" filters (all when absent), currentPage/pageSize page them. */
    static Object questionnaires(Request r, User u) {
        String want = r.param("isAnswered");
        List<Map<String, Object>> all = store().filter("questionnaires", q -> visible(q, u)).stream().map(q -> {
            Map<String, Object> log = store().filter("questionnaireLogs", l -> s(l, "qid").equals(s(q, "id")) && s(l, "loginname").equals(u.get("loginname")))
                    .stream().findFirst().orElse(null);
            Map<String, Object> m = pick(q, "id", "name", "url", "forceis");
            m.put("answeredIs", log == null ? "未答" : "已答");
            m.put("answeredDate", log == null ? "" : s(log, "answeredAt"));
            return m;
        }).filter(m -> want.isEmpty() || want.equals("1") == "已答".equals(m.get("answeredIs"))).toList();
        int size = intParam(r, "pageSize", 10), from = Math.min((intParam(r, "currentPage", 1) - 1) * size, all.size());
        return ok(row("data", all.subList(from, Math.min(from + size, all.size())), "total", all.size()));
    }

    // ---- points, head image, mall ---------------------------------------------------------------

    /** {totalPoint = usable + unusable, usablePoint, unusablePoint, thisYearPoint}, all whole-number strings. */
    static Object points(Request r, User u) {
        Map<String, Object> p = store().find("points", "loginname", u.get("loginname"));
        if (p == null) store().insert("points", p = row("loginname", u.get("loginname"), "usablePoint", 0, "unusablePoint", 0, "thisYearPoint", 0));
        long usable = num(p, "usablePoint"), unusable = num(p, "unusablePoint");
        return ok(row("totalPoint", String.valueOf(usable + unusable), "usablePoint", String.valueOf(usable),
                "unusablePoint", String.valueOf(unusable), "thisYearPoint", String.valueOf(num(p, "thisYearPoint"))));
    }

    /** Multipart file field "idcodefile": stores name/size, sets the user's imgurl; returnData {imgurl}. */
    static Object uploadHead(Request r, User u) {
        byte[] bytes = r.files.get("idcodefile");
        if (bytes == null || bytes.length == 0) return error(-1, "请选择头像图片");
        String name = r.fileNames.getOrDefault("idcodefile", ""), dot = name.lastIndexOf('.') < 0 ? ".jpg" : name.substring(name.lastIndexOf('.'));
        String url = IMG_BASE + u.get("loginname") + "_" + System.currentTimeMillis() + dot.toLowerCase();
        store().insert("headImages", row("loginname", u.get("loginname"), "fileName", name, "size", bytes.length, "imgurl", url, "uploadDate", now()));
        u.row().put("imgurl", url);
        Map<String, Object> reply = ok(row("imgurl", url));
        reply.put("returnMsg", "头像修改成功");
        return reply;
    }

    /** api/jdmall/autoLoginUrl: {code:"200", message, data:<one-time mall login url>}; a bad pair gives code "-1". */
    static Object mallLogin(Request r) {
        synchronized (store()) {
            User u = auth(r);
            if (u == null) return row("code", "-1", "message", "用户名或密码错误", "data", "");
            String ticket = UUID.randomUUID().toString().replace("-", "");
            store().insert("mallTickets", row("ticket", ticket, "loginname", u.get("loginname"), "issuedAt", now()));
            return row("code", "200", "message", "成功", "data", MALL + ticket);
        }
    }
}
