package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The REPORTS area's actions: stock statistics, sales detail, consumption detail, stock ledger and
 * the grouped send/receive query. Every figure is computed from the scanned codes in
 * "uploadedCodes" (what uploadIdcodeAction keeps: billNo, productId, idcode, count, fromOrganId,
 * toOrganId, operateSubType, uploadDate, and optionally batch), so a report after an upload shows
 * it. The codes of one bill, product and subtype (and batch) make one bill line of the user's
 * organ: a receive scan into the organ (subtype 25) adds to its stock, any other scan sent from it
 * takes away, and a stock check (subtype 99) sets the stock of the product to the counted quantity. Subtypes map to
 * the reports' bill types: 23, 4 and 25 give 1 (发货单), 5 gives 2 (转仓单), 26 gives 3 (退货单),
 * 99 gives 4 (盘点单). Products carry cartonWeight and unitName; a bill's warehouse is the first
 * row of "warehouses" held by the sending organ.
 */
final class ReportActions {
    static final Map<String, String> BILL_TYPES = Map.of("23", "1", "4", "1", "25", "1", "5", "2", "26", "3", "99", "4");
    static final Map<String, String> BILL_TYPE_NAMES = Map.of("1", "发货单", "2", "转仓单", "3", "退货单", "4", "盘点单");
    static final String RECEIVE = "25", CHECK = "99";

    private ReportActions() {}

    static void register() {
        route("queryInventoryListAction.do", user(ReportActions::inventory));
        route("querySalesDetailAction.do", user(ReportActions::salesDetail));
        route("queryConsumeDetailAction.do", user(ReportActions::consumeDetail));
        route("queryInventoryLedgerListAction.do", user(ReportActions::ledger));
        // The blank action is shared: the grouped query sends organId and productNo, other callers
        // go on to the blank action registered before this one.
        Action before = ACTIONS.get("");
        route("", r -> r.params.containsKey("productNo") && r.params.containsKey("organId") ? groupQuery(r)
                : before != null ? before.handle(r) : error(-1, "unknown action "));
    }

    /** One bill line of the user's organ, with its place in the organ's running stock. */
    static final class Line {
        String billNo, productId, subType, billType, batch, date, time, counterpart, warehouse;
        boolean in;
        long quantity, init, inQuantity, outQuantity, balance;
    }

    // ---- lines --------------------------------------------------------------------------------

    /** The organ's bill lines, oldest first, each with its stock before and after. */
    static List<Line> lines(String organ) {
        Map<String, Line> lines = new LinkedHashMap<>();
        for (Map<String, Object> c : store().table("uploadedCodes")) {
            String sub = s(c, "operateSubType"), from = s(c, "fromOrganId"), to = s(c, "toOrganId");
            boolean check = CHECK.equals(sub), in = RECEIVE.equals(sub) && organ.equals(to),
                    out = !check && !RECEIVE.equals(sub) && organ.equals(from);
            if (!BILL_TYPES.containsKey(sub) || !(check ? organ.equals(from) || organ.equals(to) : in || out)) continue;
            String batch = check ? "" : batch(c);
            Line l = lines.computeIfAbsent(String.join("|", s(c, "billNo"), s(c, "productId"), sub, batch), k -> {
                Line n = new Line();
                n.billNo = s(c, "billNo");
                n.productId = s(c, "productId");
                n.subType = sub;
                n.billType = BILL_TYPES.get(sub);
                n.batch = batch;
                n.time = s(c, "uploadDate");
                n.date = n.time.length() >= 10 ? n.time.substring(0, 10) : n.time;
                n.in = in;
                n.counterpart = check ? (to.isEmpty() ? from : to) : in ? from : to;
                n.warehouse = warehouse(in ? from : organ);
                return n;
            });
            l.quantity += count(c);
        }
        List<Line> out = new ArrayList<>(lines.values());
        out.sort(Comparator.comparing((Line l) -> l.time).thenComparing(l -> l.billNo));
        Map<String, Long> stock = new LinkedHashMap<>();
        for (Line l : out) {
            l.init = stock.getOrDefault(l.productId, 0L);
            if (CHECK.equals(l.subType)) {
                l.inQuantity = Math.max(l.quantity - l.init, 0);
                l.outQuantity = Math.max(l.init - l.quantity, 0);
            } else if (l.in) {
                l.inQuantity = l.quantity;
            } else {
                l.outQuantity = l.quantity;
            }
            l.balance = l.init + l.inQuantity - l.outQuantity;
            stock.put(l.productId, l.balance);
        }
        return out;
    }

    /** The units a scanned code stands for (a pallet code more than one); 1 when not given. */
    static long count(Map<String, Object> c) {
        return s(c, "count").isEmpty() ? 1 : num(c, "count");
    }

    /** The code's batch: its own, else the batch of the traced code of that idcode. */
    static String batch(Map<String, Object> c) {
        if (!s(c, "batch").isEmpty()) return s(c, "batch");
        Map<String, Object> w = store().find("wlmCodes", "idcode", s(c, "idcode"));
        return w == null ? "" : s(w, "batch");
    }

    static String warehouse(String organ) {
        Map<String, Object> w = store().find("warehouses", "organId", organ);
        return w == null ? "" : s(w, "warehouseName");
    }

    static String organName(String organId) {
        Map<String, Object> o = store().find("organs", "organId", organId);
        if (o != null) return s(o, "organName");
        Map<String, Object> u = store().find("users", "organId", organId);
        return u != null ? s(u, "organName") : organId;
    }

    /** What the counterpart signed for: the receive scans of the same bill and product into it. */
    static long received(Line l) {
        long n = 0;
        for (Map<String, Object> c : store().table("uploadedCodes"))
            if (RECEIVE.equals(s(c, "operateSubType")) && l.billNo.equals(s(c, "billNo")) && l.productId.equals(s(c, "productId"))
                    && l.counterpart.equals(s(c, "toOrganId")))
                n += count(c);
        return n;
    }

    /** Lines of the bill types (all when "") and product (all when ""), dated within start..end ("" leaves a bound open). */
    static List<Line> within(List<Line> lines, Request r, String... types) {
        String product = r.param("productId"), type = r.param("billType"), start = r.param("startDate"), end = r.param("endDate");
        return lines.stream().filter(l -> List.of(types).contains(l.billType) && (type.isEmpty() || type.equals(l.billType))
                && (product.isEmpty() || product.equals(l.productId))
                && (start.isEmpty() || l.date.compareTo(start) >= 0) && (end.isEmpty() || l.date.compareTo(end) <= 0)).toList();
    }

    /** The product columns every report row starts with. */
    static Map<String, Object> product(String productId) {
        Map<String, Object> p = store().find("products", "productId", productId);
        Map<String, Object> m = pick(p == null ? row("productId", productId) : p, "productId", "mcode", "productName", "specMode", "cartonWeight");
        m.put("unitName", p == null || s(p, "unitName").isEmpty() ? "箱" : s(p, "unitName"));
        return m;
    }

    static Map<String, Object> billRow(Line l) {
        Map<String, Object> m = product(l.productId);
        m.put("billNo", l.billNo);
        m.put("billType", l.billType);
        m.put("billTypeName", BILL_TYPE_NAMES.get(l.billType));
        m.put("organName", organName(l.counterpart));
        m.put("quantity", String.valueOf(l.quantity));
        m.put("recordDate", l.date);
        return m;
    }

    // ---- reports ------------------------------------------------------------------------------

    /** productId ("" for all): each product's stock in the user's organ after all its lines. */
    static Object inventory(Request r, User u) {
        Map<String, Long> stock = new TreeMap<>();
        for (Line l : lines(u.get("organId")))
            if (r.param("productId").isEmpty() || r.param("productId").equals(l.productId)) stock.put(l.productId, l.balance);
        List<Map<String, Object>> rows = new ArrayList<>();
        stock.forEach((id, n) -> {
            Map<String, Object> m = product(id);
            m.put("quantity", String.valueOf(n));
            rows.add(m);
        });
        return list(rows);
    }

    /** Lines sent from the user's organ (bill types 1-3) with what the receiver signed for. */
    static Object salesDetail(Request r, User u) {
        String me = u.get("organId");
        return list(within(lines(me), r, "1", "2", "3").stream().filter(l -> !l.in).map(l -> {
            Map<String, Object> m = billRow(l);
            m.put("warehouseName", l.warehouse);
            m.put("receiveQuantity", String.valueOf(received(l)));
            return m;
        }).toList());
    }

    /**
     * Goods that left the user's organ (bill types 1, 3) and stock checks (4), for the customer
     * organId ("" for all). otherQuantity is what the customer signed for, for a check the stock
     * the count replaced.
     */
    static Object consumeDetail(Request r, User u) {
        String organ = r.param("organId");
        return list(within(lines(u.get("organId")), r, "1", "3", "4").stream()
                .filter(l -> !l.in && (organ.isEmpty() || organ.equals(l.counterpart))).map(l -> {
                    Map<String, Object> m = billRow(l);
                    m.put("otherQuantity", String.valueOf(CHECK.equals(l.subType) ? l.init : received(l)));
                    return m;
                }).toList());
    }

    /** Every line of the user's organ with the product's stock before it, in, out and after. */
    static Object ledger(Request r, User u) {
        return list(within(lines(u.get("organId")), r, "1", "2", "3", "4").stream().map(l -> {
            Map<String, Object> m = billRow(l);
            m.remove("organName");
            m.put("batch", l.batch);
            m.put("initQuanity", String.valueOf(l.init));
            m.put("inQuantity", String.valueOf(l.inQuantity));
            m.put("outQuantity", String.valueOf(l.outQuantity));
            m.put("balanceQuantity", String.valueOf(l.balance));
            return m;
        }).toList());
    }

    /**
     * The grouped send/receive query (blank action; lower-case userName/password): what the user's
     * organ received from and sent to organId of the product numbered productNo (its mcode), per
     * month from start to end (yyyy-MM, either may be ""). Its screen reads every field under the
     * key "", so each row holds "" = "month  收货|发货  quantity".
     */
    static Object groupQuery(Request r) {
        synchronized (store()) {
            Map<String, Object> user = store().find("users", "loginname", r.param("userName"));
            if (user == null || r.param("password").isEmpty() || !r.param("password").equals(s(user, "password")))
                return error(-1, "用户名或密码错误");
            Map<String, Object> p = store().find("products", "mcode", r.param("productNo"));
            String start = r.param("start"), end = r.param("end");
            Map<String, Long> months = new TreeMap<>();
            for (Line l : lines(s(user, "organId"))) {
                String month = l.date.length() >= 7 ? l.date.substring(0, 7) : l.date;
                if (p == null || CHECK.equals(l.subType) || !l.productId.equals(s(p, "productId")) || !r.param("organId").equals(l.counterpart)
                        || !start.isEmpty() && month.compareTo(start) < 0 || !end.isEmpty() && month.compareTo(end) > 0)
                    continue;
                months.merge(month + "  " + (l.in ? "收货" : "发货"), l.quantity, Long::sum);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            months.forEach((k, n) -> rows.add(row("", k + "  " + n)));
            return list(rows);
        }
    }
}
