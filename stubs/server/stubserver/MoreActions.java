package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MORE area's actions: the monthly receive/send summaries with their drill-down and product
 * names, the key-retailer annual targets and their template page, the support evaluation, the
 * customer master data, and the code trace. Callers send the Username/Password pair, except the
 * template page, which the app posts with blank credentials.
 * <p>
 * The summaries are computed from the scanned codes in "uploadedCodes": for the user's organ a
 * receive scan into it (subtype 25) is received from the sender, a return scan out of it (26) is a
 * negative receive from the organ it goes back to; a sales, transfer or exchange scan out of it
 * (23, 5, 4) is sent to the receiver, a return scan into it (26) a negative send. Tables:
 * sbonusTargets (owner, organId, year, productId, amount), customerSupports (owner, organId, year,
 * isSupported "1"/"2"; a customer without a row is "3", not rated). The support points count one
 * point a unit: targetPoint is the sum of the customer's target amounts of the year, curPoint what
 * the user's organ sent it in that year.
 */
final class MoreActions {
    static final Set<String> SENDS = Set.of("23", "5", "4");
    static final String RECEIVE = "25", RETURN = "26";
    /** The customer types the apps offer (typeId, typeName). */
    static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();

    static {
        TYPE_NAMES.put("3", "零售商");
        TYPE_NAMES.put("4", "合作社");
        TYPE_NAMES.put("5", "大农户");
        TYPE_NAMES.put("13", "政府采购");
        TYPE_NAMES.put("6", "其他");
    }

    private MoreActions() {}

    static void register() {
        route("queryRecAndDisSumAction.do", user(MoreActions::summary));
        route("queryRecAndDisSumDetailAction.do", user(MoreActions::summaryDetail));
        route("queryRecAndDisSumProductDetailAction.do", user(MoreActions::summaryDetail));
        route("queryProductNameAction.do", user((r, u) -> list(rows("products", p -> !"0".equals(s(p, "status")),
                "productId", "productName"))));
        route("querySBobusTargetYearAction.do", user(MoreActions::targetYear));
        route("querySBobusTargetProductAction.do", user(MoreActions::targetProducts));
        route("addOrUpdSBobusTargetAction.do", user(MoreActions::saveTargets));
        route("downloadBonusFile.jsp", MoreActions::templatePage);
        route("queryCustomerSupportAction.do", user(MoreActions::supports));
        route("updCustomerSupportAction.do", user(MoreActions::saveSupports));
        route("queryCustomerAction.do", user(MoreActions::customers));
        // CustomerMsgActivity asks for one customer (organId); the customer list of CUSTOMER asks without
        Action customerList = ACTIONS.get("queryCustomerDetailAction.do"), updOrgan = ACTIONS.get("updOrganAction.do");
        route("queryCustomerDetailAction.do", r -> r.param("organId").isEmpty() ? customerList.handle(r) : user(MoreActions::customerDetail).handle(r));
        route("updOrganAction.do", r -> r.params.containsKey("usable") ? updOrgan.handle(r) : user(MoreActions::updateOrgan).handle(r));
        route("queryCodeTraceAction.do", user(MoreActions::codeTrace));
    }

    // ---- monthly summaries --------------------------------------------------------------------

    /** One counted move of the user's organ: type "1" received, "2" sent; a return counts negative. */
    record Move(String type, String category, String organId, String month, String productId, String billNo, long quantity) {}

    static List<Move> moves(String me) {
        List<Move> out = new ArrayList<>();
        for (Map<String, Object> c : store().table("uploadedCodes")) {
            String sub = s(c, "operateSubType"), from = s(c, "fromOrganId"), to = s(c, "toOrganId"), date = s(c, "uploadDate");
            String month = date.length() >= 7 ? date.substring(0, 7) : date;
            long n = ReportActions.count(c);
            if (RECEIVE.equals(sub) && me.equals(to)) out.add(new Move("1", "收货", from, month, s(c, "productId"), s(c, "billNo"), n));
            else if (RETURN.equals(sub) && me.equals(from)) out.add(new Move("1", "退回", to, month, s(c, "productId"), s(c, "billNo"), -n));
            else if (SENDS.contains(sub) && me.equals(from)) out.add(new Move("2", "发货", to, month, s(c, "productId"), s(c, "billNo"), n));
            else if (RETURN.equals(sub) && me.equals(to)) out.add(new Move("2", "退回", from, month, s(c, "productId"), s(c, "billNo"), -n));
        }
        out.sort(Comparator.comparing(Move::month).thenComparing(m -> ReportActions.organName(m.organId())));
        return out;
    }

    static Map<String, Object> product(String productId) {
        Map<String, Object> p = store().find("products", "productId", productId);
        return p == null ? row("productId", productId, "productName", productId, "specMode", "") : p;
    }

    /**
     * type, fromDate..toDate (yyyy-MM, "" leaves a bound open), organId and productName or productId
     * ("" = all). With productId (the flat screen) one row per organ, month, product and category;
     * otherwise one row per organ and month with its product lines.
     */
    static Object summary(Request r, User u) {
        String type = r.param("type"), from = r.param("fromDate"), to = r.param("toDate"), organ = r.param("organId"),
                name = r.param("productName"), productId = r.param("productId");
        if (!type.equals("1") && !type.equals("2")) return error(-1, "type参数错误");
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) return error(-1, "截止日期要大于开始日期");
        List<Move> moves = moves(u.get("organId")).stream().filter(m -> m.type().equals(type)
                && (from.isEmpty() || m.month().compareTo(from) >= 0) && (to.isEmpty() || m.month().compareTo(to) <= 0)
                && (organ.isEmpty() || organ.equals(m.organId()))
                && (name.isEmpty() || name.equals(s(product(m.productId()), "productName")))
                && (productId.isEmpty() || productId.equals(m.productId()))).toList();
        if (r.params.containsKey("productId")) {
            Map<String, Map<String, Object>> flat = new LinkedHashMap<>();
            for (Move m : moves) {
                Map<String, Object> p = product(m.productId());
                Map<String, Object> line = flat.computeIfAbsent(String.join("|", m.organId(), m.month(), m.productId(), m.category()),
                        k -> row("category", m.category(), "organName", ReportActions.organName(m.organId()), "productName", s(p, "productName"),
                                "quantity", 0L, "spec", s(p, "specMode"), "yearMonth", m.month()));
                line.put("quantity", (Long) line.get("quantity") + m.quantity());
            }
            flat.values().forEach(line -> line.put("quantity", String.valueOf(line.get("quantity"))));
            return list(new ArrayList<>(flat.values()));
        }
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Move m : moves) {
            Map<String, Object> g = groups.computeIfAbsent(m.organId() + "|" + m.month(), k -> row("organId", m.organId(),
                    "organName", ReportActions.organName(m.organId()), "yearMonth", m.month(), "detail", new LinkedHashMap<String, Long>()));
            @SuppressWarnings("unchecked") Map<String, Long> detail = (Map<String, Long>) g.get("detail");
            detail.merge(s(product(m.productId()), "productName"), m.quantity(), Long::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : groups.values()) {
            @SuppressWarnings("unchecked") Map<String, Long> detail = (Map<String, Long>) g.get("detail");
            List<Map<String, Object>> lines = new ArrayList<>();
            detail.forEach((product, quantity) -> lines.add(row("productName", product, "quantity", String.valueOf(quantity))));
            g.put("detail", lines);
            out.add(g);
        }
        return list(out);
    }

    /**
     * type, yearMonth, organId, productName: {totalQuantity, detail} with one line per spec; with
     * spec as well (the spec's own detail) one line per bill of that spec.
     */
    static Object summaryDetail(Request r, User u) {
        String type = r.param("type"), month = r.param("yearMonth"), organ = r.param("organId"), name = r.param("productName"), spec = r.param("spec");
        boolean perBill = r.params.containsKey("spec");
        Map<String, Map<String, Object>> lines = new LinkedHashMap<>();
        long total = 0;
        for (Move m : moves(u.get("organId"))) {
            Map<String, Object> p = product(m.productId());
            if (!m.type().equals(type) || !m.month().equals(month) || !(organ.isEmpty() || organ.equals(m.organId()))
                    || !name.equals(s(p, "productName")) || perBill && !spec.equals(s(p, "specMode"))) continue;
            Map<String, Object> line = lines.computeIfAbsent(perBill ? m.billNo() + "|" + m.category() : s(p, "specMode"),
                    k -> row("productName", s(p, "productName"), "spec", s(p, "specMode"), "quantity", 0L));
            line.put("quantity", (Long) line.get("quantity") + m.quantity());
            total += m.quantity();
        }
        if (lines.isEmpty()) return error(-2, "没有数据");
        lines.values().forEach(line -> line.put("quantity", String.valueOf(line.get("quantity"))));
        return ok(row("totalQuantity", String.valueOf(total), "detail", new ArrayList<>(lines.values())));
    }

    // ---- annual targets -----------------------------------------------------------------------

    static Map<String, Object> ownOrgan(User u, String organId) {
        Map<String, Object> o = store().find("organs", "organId", organId);
        return o != null && u.get("loginname").equals(s(o, "owner")) ? o : null;
    }

    static boolean isYear(String year) { return year.matches("\\d{4}"); }

    static List<Map<String, Object>> targets(User u, String organId, String year) {
        return store().filter("sbonusTargets", t -> u.get("loginname").equals(s(t, "owner"))
                && (organId.isEmpty() || organId.equals(s(t, "organId"))) && year.equals(s(t, "year")));
    }

    /** {year}: the newest year the user has targets for, "" when none. */
    static Object targetYear(Request r, User u) {
        String year = store().filter("sbonusTargets", t -> u.get("loginname").equals(s(t, "owner"))).stream()
                .map(t -> s(t, "year")).max(String::compareTo).orElse("");
        return ok(row("year", year));
    }

    /** organId, year: every product with the customer's target amount of the year ("0" when unset). */
    static Object targetProducts(Request r, User u) {
        String organId = r.param("organId"), year = r.param("year");
        if (ownOrgan(u, organId) == null) return error(-1, "请选择客户");
        if (!isYear(year)) return error(-1, "请选择年份");
        List<Map<String, Object>> set = targets(u, organId, year);
        return list(store().filter("products", p -> !"0".equals(s(p, "status"))).stream().map(p -> {
            Map<String, Object> t = set.stream().filter(x -> s(x, "productId").equals(s(p, "productId"))).findFirst().orElse(null);
            return row("productName", s(p, "productName"), "spec", s(p, "specMode"), "amount", t == null ? "0" : s(t, "amount"),
                    "countUnit", s(p, "unitName").isEmpty() ? "箱" : s(p, "unitName"));
        }).toList());
    }

    /** A number as text, whole numbers without ".0". */
    static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The entries of a comma-led list (",A,B"); "" gives none. */
    static List<String> entries(String joined) {
        return joined.isEmpty() ? List.of() : List.of((joined.startsWith(",") ? joined.substring(1) : joined).split(",", -1));
    }

    /** organId, year and the comma-led productName, spec, amount lists: sets each product's target. */
    static Object saveTargets(Request r, User u) {
        String organId = r.param("organId"), year = r.param("year");
        if (ownOrgan(u, organId) == null) return error(-1, "请选择客户");
        if (!isYear(year)) return error(-1, "请选择年份");
        List<String> names = entries(r.param("productName")), specs = entries(r.param("spec")), amounts = entries(r.param("amount"));
        if (names.isEmpty()) return error(-1, "请选择产品");
        if (names.size() != specs.size() || names.size() != amounts.size()) return error(-1, "产品、规格与数量不对应");
        List<Object[]> todo = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i), spec = specs.get(i);
            Map<String, Object> p = store().filter("products", x -> name.equals(s(x, "productName")) && spec.equals(s(x, "specMode")))
                    .stream().findFirst().orElse(null);
            if (p == null) return error(-1, "产品不存在：" + name + " " + spec);
            double amount;
            try { amount = Double.parseDouble(amounts.get(i)); } catch (NumberFormatException e) { amount = -1; }
            if (amount < 0) return error(-1, "目标数量不正确：" + amounts.get(i));
            todo.add(new Object[] {s(p, "productId"), amount});
        }
        List<Map<String, Object>> set = targets(u, organId, year);
        for (Object[] t : todo) {
            Map<String, Object> target = set.stream().filter(x -> s(x, "productId").equals(t[0])).findFirst().orElse(null);
            if (target == null) store().insert("sbonusTargets", target = row("owner", u.get("loginname"), "organId", organId, "year", year, "productId", t[0]));
            target.put("amount", t[1]);
        }
        return ok("");
    }

    /**
     * The target template page. The app posts it with blank credentials, so it is served to anyone:
     * the page links the template, and ?file=target-template.csv is the template itself, one line
     * for each product.
     */
    static Object templatePage(Request r) {
        synchronized (store()) {
            if (r.param("file").isEmpty())
                return "<html><head><title>目标设置模板</title></head><body><h3>目标设置模板</h3>"
                        + "<a href=\"downloadBonusFile.jsp?file=target-template.csv\">target-template.csv</a></body></html>";
            if (!"target-template.csv".equals(r.param("file"))) return "";
            StringBuilder csv = new StringBuilder("客户编码,年份,产品名称,规格,目标数量\n");
            for (Map<String, Object> p : store().filter("products", p -> !"0".equals(s(p, "status"))))
                csv.append(",,").append(s(p, "productName")).append(',').append(s(p, "specMode")).append(",\n");
            return csv.toString();
        }
    }

    // ---- support evaluation -------------------------------------------------------------------

    /** year, organId ("" = all): the customers with targets in the year, their points and rating. */
    static Object supports(Request r, User u) {
        String year = r.param("year"), organId = r.param("organId");
        if (!isYear(year)) return error(-1, "请选择年份");
        Set<String> organs = new LinkedHashSet<>();
        targets(u, organId, year).forEach(t -> organs.add(s(t, "organId")));
        List<Move> sent = moves(u.get("organId")).stream().filter(m -> m.type().equals("2") && m.month().startsWith(year + "-")).toList();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : organs) {
            List<Map<String, Object>> set = targets(u, id, year);
            double target = set.stream().mapToDouble(t -> Double.parseDouble(s(t, "amount"))).sum();
            long cur = sent.stream().filter(m -> m.organId().equals(id)
                    && set.stream().anyMatch(t -> s(t, "productId").equals(m.productId()))).mapToLong(Move::quantity).sum();
            Map<String, Object> rating = store().filter("customerSupports", x -> u.get("loginname").equals(s(x, "owner"))
                    && id.equals(s(x, "organId")) && year.equals(s(x, "year"))).stream().findFirst().orElse(null);
            out.add(row("organId", id, "organName", ReportActions.organName(id), "targetPoint", number(target),
                    "curPoint", String.valueOf(cur), "completeRate", String.format("%.2f%%", target > 0 ? cur * 100 / target : 0),
                    "isSupported", rating == null ? "3" : s(rating, "isSupported")));
        }
        return list(out);
    }

    /** year and the comma-led organId and isSupported ("1" yes, "2" no) lists: rates each customer. */
    static Object saveSupports(Request r, User u) {
        String year = r.param("year");
        List<String> organs = entries(r.param("organId")), ratings = entries(r.param("isSupported"));
        if (!isYear(year)) return error(-1, "请选择年份");
        if (organs.isEmpty() || organs.size() != ratings.size()) return error(-1, "客户与评价不对应");
        for (int i = 0; i < organs.size(); i++) {
            if (ownOrgan(u, organs.get(i)) == null) return error(-1, "客户不存在：" + organs.get(i));
            if (!ratings.get(i).equals("1") && !ratings.get(i).equals("2")) return error(-1, "您有客户未评价，请评价后重新提交");
        }
        for (int i = 0; i < organs.size(); i++) {
            String id = organs.get(i);
            Map<String, Object> rating = store().filter("customerSupports", x -> u.get("loginname").equals(s(x, "owner"))
                    && id.equals(s(x, "organId")) && year.equals(s(x, "year"))).stream().findFirst().orElse(null);
            if (rating == null) store().insert("customerSupports", rating = row("owner", u.get("loginname"), "organId", id, "year", year));
            rating.put("isSupported", ratings.get(i));
        }
        return ok("");
    }

    // ---- customer master data -----------------------------------------------------------------

    static String address(Map<String, Object> o) {
        return s(o, "organOaddr").isEmpty() ? s(o, "areaInfo") : s(o, "organOaddr");
    }

    /** The user's customers: organId, organName, organOaddr. */
    static Object customers(Request r, User u) {
        return list(store().filter("organs", o -> u.get("loginname").equals(s(o, "owner"))).stream()
                .map(o -> row("organId", s(o, "organId"), "organName", s(o, "organName"), "organOaddr", address(o))).toList());
    }

    /** The customer's type: its organType, else 零售商 for a shop and 其他 for the rest. */
    static String typeId(Map<String, Object> o) {
        return !s(o, "organType").isEmpty() ? s(o, "organType") : "2".equals(s(o, "typeName")) ? "3" : "6";
    }

    /** The area's code for its name ("" when unknown). */
    static String areaId(String name) {
        Map<String, Object> a = name.isEmpty() ? null : store().find("areas", "areaName", name);
        return a == null ? "" : s(a, "areaId");
    }

    /**
     * organId: the customer's data; the region comes from its areaInfo ("province city area"), the
     * address is the street address; details are the organs it traded with (uploaded scans).
     */
    static Object customerDetail(Request r, User u) {
        Map<String, Object> o = ownOrgan(u, r.param("organId"));
        if (o == null) return error(-1, "客户不存在");
        String id = s(o, "organId");
        String[] region = (s(o, "areaInfo") + "  ").split(" ", -1);
        Map<String, Object> d = row("organId", id, "organName", s(o, "organName"), "typeId", typeId(o), "typeName", TYPE_NAMES.get(typeId(o)),
                "name", s(o, "name"), "idCard", s(o, "idCard"), "mobile", s(o, "organMobile"), "address", s(o, "organOaddr"),
                "province", areaId(region[0]), "provinceName", region[0], "city", areaId(region[1]), "cityName", region[1],
                "areas", areaId(region[2]), "areasName", region[2],
                "usable", s(o, "usable").isEmpty() ? "1" : s(o, "usable"), "isRelated", s(o, "isRelated").isEmpty() ? "1" : s(o, "isRelated"));
        Set<String> others = new LinkedHashSet<>();
        for (Map<String, Object> c : store().table("uploadedCodes")) {
            if (id.equals(s(c, "fromOrganId")) && !id.equals(s(c, "toOrganId"))) others.add(s(c, "toOrganId"));
            if (id.equals(s(c, "toOrganId")) && !id.equals(s(c, "fromOrganId"))) others.add(s(c, "fromOrganId"));
        }
        List<Map<String, Object>> details = new ArrayList<>();
        for (String other : others) {
            Map<String, Object> x = store().find("organs", "organId", other);
            Map<String, Object> user = x == null ? store().find("users", "organId", other) : null;
            details.add(row("oppOrganId", other, "oppOrganName", ReportActions.organName(other),
                    "oppOaddr", x != null ? address(x) : user != null ? s(user, "address") : ""));
        }
        d.put("details", details);
        return ok(d);
    }

    /** An area given by code or by name, as its name. */
    static String areaName(String value) {
        Map<String, Object> a = store().find("areas", "areaId", value);
        return a == null ? value : s(a, "areaName");
    }

    /**
     * organId with organName, name, mobile, address (street), the region as province/city/area
     * (codes or names; left as it was when absent) and the type as typeId or organType; idCard,
     * usable and isRelated when sent.
     */
    static Object updateOrgan(Request r, User u) {
        Map<String, Object> o = ownOrgan(u, r.param("organId"));
        if (o == null) return error(-1, "客户不存在");
        String organName = r.param("organName").trim(), mobile = r.param("mobile").trim();
        String type = r.params.containsKey("typeId") ? r.param("typeId") : r.param("organType");
        if (organName.isEmpty()) return error(-1, "请输入单位名称");
        if (!mobile.isEmpty() && !mobile.matches(AccountActions.MOBILE)) return error(-1, "手机号码格式不正确");
        if (!type.isEmpty() && !TYPE_NAMES.containsKey(type)) return error(-1, "客户类型不正确");
        o.put("organName", organName);
        o.put("organMobile", mobile);
        o.put("name", r.param("name").trim());
        o.put("organOaddr", r.param("address").trim());
        if (!type.isEmpty()) o.put("organType", type);
        if (r.params.containsKey("province")) {
            String region = String.join(" ", areaName(r.param("province")), areaName(r.param("city")), areaName(r.param("area"))).trim();
            o.put("areaInfo", region);
        }
        for (String key : List.of("idCard", "usable", "isRelated"))
            if (r.params.containsKey(key)) o.put(key, r.param(key));
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "修改成功");
        return reply;
    }

    // ---- code trace ---------------------------------------------------------------------------

    /**
     * idcode: status 2 for an unknown code; 4 (no permission) when the code never passed through
     * the user's organ; 3 with the code's data when it has no moves; 1 with its data and moves, a
     * move that was a return scan (subtype 26) typed "7".
     */
    static Object codeTrace(Request r, User u) {
        String idcode = r.param("idcode").trim();
        Map<String, Object> w = ScanActions.code(idcode);
        if (w == null) return ok(row("status", "2", "idcode", idcode));
        List<Map<String, Object>> moves = new ArrayList<>(rows("wlmTrace", t -> s(t, "idcode").equals(s(w, "idcode")), "from", "to", "moveDate"));
        moves.sort(Comparator.comparing(m -> s(m, "moveDate")));
        String me = ReportActions.organName(u.get("organId"));
        boolean mine = u.get("organId").equals(s(w, "holder")) || moves.stream().anyMatch(m -> me.equals(s(m, "from")) || me.equals(s(m, "to")));
        if (!mine) return ok(row("status", "4", "idcode", s(w, "idcode")));
        Map<String, Object> p = product(s(w, "productId"));
        Map<String, Object> info = row("productName", s(p, "productName"), "spec", s(p, "specMode"), "produceDate", s(w, "produceDate"),
                "packDate", s(w, "packageDate"), "cartonCode", s(w, "boxIdcode"), "batch", s(w, "batch"));
        if (moves.isEmpty()) return ok(row("status", "3", "idcode", s(w, "idcode"), "traceInfo", info));
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Map<String, Object> m : moves) {
            boolean back = !store().filter("uploadedCodes", c -> s(c, "idcode").equals(s(w, "idcode")) && RETURN.equals(s(c, "operateSubType"))
                    && s(c, "uploadDate").equals(s(m, "moveDate"))).isEmpty();
            detail.add(row("inOrganName", s(m, "to"), "inDate", s(m, "moveDate"), "inBonusPoint", "",
                    "outOrganName", s(m, "from"), "outDate", s(m, "moveDate"), "outBonusPoint", "", "type", back ? "7" : "1"));
        }
        info.put("traceDetail", detail);
        return ok(row("status", "1", "idcode", s(w, "idcode"), "traceInfo", info));
    }
}
