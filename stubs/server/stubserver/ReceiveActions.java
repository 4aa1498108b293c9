package stubserver;

import static stubserver.HomeActions.list;
import static stubserver.HomeActions.now;
import static stubserver.HomeActions.row;
import static stubserver.HomeActions.s;
import static stubserver.HomeActions.user;
import static stubserver.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The RECEIVE area's actions: the bills sent to the user's organ (pending and received), signing
 * for them, the received codes of a bill line and their deletion, and the sender's confirmation of
 * its own bills. Bills live in "bills" (billNo, billType 1 send / 2 transfer, fromOrgId, toOrgId,
 * isChildNeedScan, deliveryType, isComplete, isConfirm, details [{productId, takeQuantity, scanPoint
 * per unit}]; a bill seeded without billDate gets the date ageDays before today on loading). Quantities are
 * counted from "uploadedCodes" as SCAN's upload keeps them: the sender's scans of a bill line are
 * what went out, the receive scans (subtype 25) into the receiver what came in. Signing by count
 * and confirming write count-only lines there, so the reports see them too.
 */
final class ReceiveActions {
    static final String RECEIVE = "25";

    private ReceiveActions() {}

    static void register() {
        route("queryBillReceiveAction.do", user(ReceiveActions::receiveBills));
        route("completeBillReceiveAction.do", user(ReceiveActions::complete));
        route("queryBillReceiveIdcodeAction.do", user(ReceiveActions::codes));
        route("delBillReceiveIdcodeAction.do", user(ReceiveActions::deleteCodes));
        route("confirmBillAction.do", user(ReceiveActions::confirm));
        // BillConfirmActivity lists through SEND's action; this serves it until SEND's comes in.
        ACTIONS.putIfAbsent("queryBillListAction.do", user(ReceiveActions::sentBills));
    }

    // ---- bills --------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> details(Map<String, Object> bill) {
        Object d = bill.get("details");
        return d instanceof List ? (List<Map<String, Object>>) d : new ArrayList<>();
    }

    /** Dates each bill seeded with ageDays instead of a billDate, so every reader of "bills" sees a billDate. */
    static void dateBills(Store store) {
        for (Map<String, Object> b : store.table("bills"))
            if (s(b, "billDate").isEmpty()) b.put("billDate", date(b));
    }

    static String date(Map<String, Object> bill) {
        if (!s(bill, "billDate").isEmpty()) return s(bill, "billDate");
        return new SimpleDateFormat("yyyy-MM-dd 09:00:00").format(new Date(System.currentTimeMillis() - HomeActions.num(bill, "ageDays") * 86_400_000L));
    }

    /** Units of the bill line in uploadedCodes: received into the receiver, or sent by the sender. */
    static long units(Map<String, Object> bill, String productId, boolean received) {
        long n = 0;
        for (Map<String, Object> c : store().table("uploadedCodes"))
            if (s(c, "billNo").equals(s(bill, "billNo")) && s(c, "productId").equals(productId) && RECEIVE.equals(s(c, "operateSubType")) == received
                    && (received ? s(c, "toOrganId").equals(s(bill, "toOrgId")) : s(c, "fromOrganId").equals(s(bill, "fromOrgId"))))
                n += ReportActions.count(c);
        return n;
    }

    /** The bill as the list screens parse it; sjtotal is what was received, or for the sender what it scanned. */
    static Map<String, Object> reply(Map<String, Object> b, boolean received) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> d : details(b)) {
            String id = s(d, "productId");
            Map<String, Object> m = ReportActions.product(id);
            m.remove("unitName");
            m.put("isChildNeedScan", s(b, "isChildNeedScan"));
            m.put("takeQuantity", s(d, "takeQuantity"));
            m.put("sjtotal", String.valueOf(units(b, id, received)));
            m.put("outCodeQuantity", String.valueOf(units(b, id, false)));
            lines.add(m);
        }
        return row("billNo", s(b, "billNo"), "billDate", date(b), "fromOrgId", s(b, "fromOrgId"), "toOrgId", s(b, "toOrgId"),
                "fromOrgName", ScanActions.organName(s(b, "fromOrgId")), "toOrgName", ScanActions.organName(s(b, "toOrgId")),
                "isChildNeedScan", s(b, "isChildNeedScan"), "deliveryType", s(b, "deliveryType"), "details", lines);
    }

    /** Bills passing the params that name a bill field ("" or absent leaves it open), newest first. */
    static List<Map<String, Object>> bills(Request r, Predicate<Map<String, Object>> mine, String... filters) {
        String start = r.param("startDate"), end = r.param("endDate");
        List<Map<String, Object>> out = new ArrayList<>(store().filter("bills", b -> {
            for (int i = 0; i < filters.length; i += 2)
                if (!r.param(filters[i]).isEmpty() && !r.param(filters[i]).equals(s(b, filters[i + 1]))) return false;
            String day = date(b).substring(0, 10);
            return mine.test(b) && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
        }));
        out.sort(Comparator.comparing(ReceiveActions::date).reversed());
        return out;
    }

    /** Bills sent to the user's organ: fromOrganId, startDate/endDate, isComplete ("0" pending when absent). */
    static Object receiveBills(Request r, User u) {
        String complete = r.param("isComplete").isEmpty() ? "0" : r.param("isComplete");
        return list(bills(r, b -> s(b, "toOrgId").equals(u.get("organId")) && complete.equals(s(b, "isComplete")),
                "fromOrganId", "fromOrgId", "isConfirm", "isConfirm", "billType", "billType")
                .stream().map(b -> reply(b, true)).toList());
    }

    /** Bills of the user's organ (either side), by fromOrganId, toOrganId, isConfirm and billType. */
    static Object sentBills(Request r, User u) {
        String me = u.get("organId");
        return list(bills(r, b -> me.equals(s(b, "fromOrgId")) || me.equals(s(b, "toOrgId")),
                "fromOrganId", "fromOrgId", "toOrganId", "toOrgId", "isConfirm", "isConfirm", "billType", "billType")
                .stream().map(b -> reply(b, false)).toList());
    }

    /** The bill numbered billNo on the given side of the user's organ, or null. */
    static Map<String, Object> bill(Request r, User u, String side) {
        Map<String, Object> b = store().find("bills", "billNo", r.param("billNo"));
        return b != null && u.get("organId").equals(s(b, side)) ? b : null;
    }

    /** Pairs the comma lists productId and quantity ("A,B," / "5,3,"); null when a quantity is no whole number. */
    static List<String[]> pairs(Request r) {
        String[] ids = r.param("productId").split(","), qty = r.param("quantity").split(",");
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].isBlank()) continue;
            String q = i < qty.length ? qty[i].trim() : "";
            if (!q.matches("-?\\d+")) return null;
            out.add(new String[]{ids[i].trim(), q});
        }
        return out;
    }

    /** A count-only line in uploadedCodes, as the upload keeps a pallet of count units. */
    static void line(User u, Map<String, Object> b, String productId, long count, String subType, String from, String to) {
        store().insert("uploadedCodes", row("loginname", u.get("loginname"), "billNo", s(b, "billNo"), "idcode", "", "productId", productId,
                "count", String.valueOf(count), "fromOrganId", from, "toOrganId", to, "operateSubType", subType, "scanDate", "", "uploadDate", now()));
    }

    // ---- receiving ----------------------------------------------------------------------------

    /**
     * Signs for a bill sent to the user's organ. With productId/quantity (by count) each line is
     * received as that many units; without them (by code count) the receive scans already
     * uploaded stand. The bill moves to the received ones.
     */
    static Object complete(Request r, User u) {
        Map<String, Object> b = bill(r, u, "toOrgId");
        if (b == null) return error(-1, "单据不存在");
        if ("1".equals(s(b, "isComplete"))) return error(-1, "该单据已签收");
        List<String[]> pairs = pairs(r);
        if (pairs == null) return error(-1, "数量格式错误");
        for (String[] p : pairs)
            if (Long.parseLong(p[1]) > 0) line(u, b, p[0], Long.parseLong(p[1]), RECEIVE, s(b, "fromOrgId"), s(b, "toOrgId"));
        b.put("isComplete", "1");
        b.put("completeDate", now());
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "签收成功");
        return reply;
    }

    /** The received codes of the bill line (billNo, productId): {total points, idcodes:[{idcode}]}. */
    static Object codes(Request r, User u) {
        Map<String, Object> b = bill(r, u, "toOrgId");
        if (b == null) return error(-1, "单据不存在");
        List<Map<String, Object>> codes = received(b, r.param("productId"));
        long point = details(b).stream().filter(d -> s(d, "productId").equals(r.param("productId"))).mapToLong(d -> HomeActions.num(d, "scanPoint")).sum();
        return ok(row("total", String.valueOf(units(b, r.param("productId"), true) * point), "idcodes",
                codes.stream().map(c -> row("idcode", s(c, "idcode"))).toList()));
    }

    static List<Map<String, Object>> received(Map<String, Object> b, String productId) {
        return store().filter("uploadedCodes", c -> RECEIVE.equals(s(c, "operateSubType")) && s(c, "billNo").equals(s(b, "billNo"))
                && s(c, "toOrganId").equals(s(b, "toOrgId")) && !s(c, "idcode").isEmpty() && (productId.isEmpty() || s(c, "productId").equals(productId)));
    }

    /** Takes the codes idcodes (comma list) off a bill not yet signed for; each goes back to the sender. */
    static Object deleteCodes(Request r, User u) {
        Map<String, Object> b = bill(r, u, "toOrgId");
        if (b == null) return error(-1, "单据不存在");
        if ("1".equals(s(b, "isComplete"))) return error(-1, "单据已签收，不能删除条码");
        List<String> ids = List.of(r.param("idcodes").split(","));
        List<Map<String, Object>> gone = received(b, "").stream().filter(c -> ids.contains(s(c, "idcode"))).toList();
        if (gone.isEmpty()) return error(-1, "条码不存在");
        store().table("uploadedCodes").removeAll(gone);
        for (Map<String, Object> c : gone) {
            Map<String, Object> w = ScanActions.code(s(c, "idcode"));
            if (w != null) w.put("holder", s(c, "fromOrganId"));
        }
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "删除成功，共" + gone.size() + "条条码");
        return reply;
    }

    // ---- confirming ---------------------------------------------------------------------------

    /**
     * The sender confirms its bill with a quantity per line (productId/quantity); a quantity other
     * than what was scanned adds the difference as a count-only line of the bill's subtype.
     */
    static Object confirm(Request r, User u) {
        Map<String, Object> b = bill(r, u, "fromOrgId");
        if (b == null) return error(-1, "单据不存在");
        if ("1".equals(s(b, "isConfirm"))) return error(-1, "该单据已确认");
        List<String[]> pairs = pairs(r);
        if (pairs == null) return error(-1, "数量格式错误");
        for (String[] p : pairs) {
            long diff = Long.parseLong(p[1]) - units(b, p[0], false);
            if (diff != 0) line(u, b, p[0], diff, "2".equals(s(b, "billType")) ? "5" : "23", s(b, "fromOrgId"), s(b, "toOrgId"));
        }
        b.put("isConfirm", "1");
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "确认成功");
        return reply;
    }
}
