package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The SEND area's actions: the bill list (shared with the receive, return and transfer screens),
 * rejecting a bill, and a bill's scanned box codes, listed and deleted. Bills live in "bills"
 * (billNo, billDate, billType, billSort, fromOrgId, toOrgId, isConfirm, billStatus,
 * isChildNeedScan, details [{productId, takeQuantity, scanPoint}], as ReceiveActions describes); a
 * bill line's scanned count and codes are the sender's codes uploaded for that bill and product
 * ("uploadedCodes", filled by uploadIdcodeAction; the receiver's receive scans are not counted), so
 * a scan shows in the lists once it is uploaded.
 */
final class SendActions {
    private SendActions() {}

    static void register() {
        route("queryBillListAction.do", user(SendActions::bills));
        route("cancelBillAction.do", user(SendActions::cancel));
        route("queryBillIdcodeAction.do", user(SendActions::codes));
        route("delBillIdcodeAction.do", user(SendActions::deleteCodes));
    }

    /** The bill if the user's organ sends or receives it, else null. */
    static Map<String, Object> bill(String billNo, User u) {
        Map<String, Object> b = store().find("bills", "billNo", billNo);
        return b != null && (u.get("organId").equals(s(b, "fromOrgId")) || u.get("organId").equals(s(b, "toOrgId"))) ? b : null;
    }

    /** The sender's codes uploaded for the bill and product (all products when productId is ""). */
    static List<Map<String, Object>> uploaded(Map<String, Object> b, String productId) {
        return store().filter("uploadedCodes", c -> s(b, "billNo").equals(s(c, "billNo")) && s(b, "fromOrgId").equals(s(c, "fromOrganId"))
                && !ReceiveActions.RECEIVE.equals(s(c, "operateSubType")) && (productId.isEmpty() || productId.equals(s(c, "productId"))));
    }

    static long scanned(Map<String, Object> b, String productId) {
        return uploaded(b, productId).stream().mapToLong(c -> num(c, "count")).sum();
    }

    /** The param matches when it is absent or equals the row's value. */
    static boolean match(Request r, String param, Map<String, Object> row, String key) {
        return r.param(param).isEmpty() || r.param(param).equals(s(row, key));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> details(Map<String, Object> b) {
        Object d = b.get("details");
        return d instanceof List<?> ? (List<Map<String, Object>>) d : List.of();
    }

    /**
     * The user's bills, newest first, filtered by whichever params are sent: isConfirm, billType,
     * billSort, fromOrganId, toOrganId, organId (the other party), startDate/endDate (billDate's
     * day, inclusive). Each line carries its product and sjtotal, the count scanned so far.
     */
    static Object bills(Request r, User u) {
        String other = r.param("organId"), start = r.param("startDate"), end = r.param("endDate");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : sorted(store().filter("bills", b -> bill(s(b, "billNo"), u) != null), "billDate", true)) {
            String day = s(b, "billDate").length() < 10 ? s(b, "billDate") : s(b, "billDate").substring(0, 10);
            if (!match(r, "isConfirm", b, "isConfirm") || !match(r, "billType", b, "billType") || !match(r, "billSort", b, "billSort")
                    || !match(r, "fromOrganId", b, "fromOrgId") || !match(r, "toOrganId", b, "toOrgId")
                    || !other.isEmpty() && !other.equals(s(b, "fromOrgId")) && !other.equals(s(b, "toOrgId"))
                    || !start.isEmpty() && day.compareTo(start) < 0 || !end.isEmpty() && day.compareTo(end) > 0) continue;
            Map<String, Object> m = pick(b, "billNo", "billDate", "billType", "billSort", "fromOrgId", "toOrgId", "isChildNeedScan", "billStatus");
            m.put("fromOrgName", ScanActions.organName(s(b, "fromOrgId")));
            m.put("toOrgName", ScanActions.organName(s(b, "toOrgId")));
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> d : details(b)) {
                Map<String, Object> p = store().find("products", "productId", s(d, "productId"));
                Map<String, Object> line = row("productId", s(d, "productId"), "productName", p == null ? "" : s(p, "productName"),
                        "specMode", p == null ? "" : s(p, "specMode"), "mcode", p == null ? "" : s(p, "mcode"),
                        "cartonWeight", p == null ? "" : s(p, "cartonWeight"), "isChildNeedScan", s(b, "isChildNeedScan"),
                        "takeQuantity", s(d, "takeQuantity"), "sjtotal", String.valueOf(scanned(b, s(d, "productId"))));
                lines.add(line);
            }
            m.put("details", lines);
            out.add(m);
        }
        return list(out);
    }

    /** Rejects a pending bill: it becomes processed with the status 已驳回. */
    static Object cancel(Request r, User u) {
        Map<String, Object> b = bill(r.param("billNo"), u);
        if (b == null) return error(-1, "单据不存在");
        if (!"0".equals(s(b, "isConfirm"))) return error(-1, "单据已处理");
        b.put("isConfirm", "1");
        b.put("billStatus", "已驳回");
        b.put("cancelledBy", u.get("loginname"));
        b.put("cancelDate", now());
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "单据已驳回");
        return reply;
    }

    /**
     * returnData [{total, idcodes:[{idcode}]}]: the codes uploaded for the bill and product, and
     * their points, the scanned count times the line's scanPoint; -2 when there are none.
     */
    static Object codes(Request r, User u) {
        Map<String, Object> b = bill(r.param("billNo"), u);
        if (b == null) return error(-1, "单据不存在");
        List<Map<String, Object>> codes = uploaded(b, r.param("productId"));
        if (codes.isEmpty()) return error(-2, "没有条码");
        long point = details(b).stream().filter(d -> s(d, "productId").equals(r.param("productId"))).mapToLong(d -> num(d, "scanPoint")).sum();
        return ok(List.of(row("total", String.valueOf(scanned(b, r.param("productId")) * point),
                "idcodes", codes.stream().map(c -> pick(c, "idcode")).toList())));
    }

    /**
     * Takes the codes (idcodes "A,B") off the bill: their upload is undone, so each goes back to
     * its sender and leaves the bill's scanned count. An unknown code refuses the whole request.
     */
    static Object deleteCodes(Request r, User u) {
        Map<String, Object> b = bill(r.param("billNo"), u);
        if (b == null) return error(-1, "单据不存在");
        List<String> ids = Arrays.stream(r.param("idcodes").split(",")).map(String::trim).filter(id -> !id.isEmpty()).toList();
        if (ids.isEmpty()) return error(-1, "请选择要删除的条码");
        for (String id : ids)
            if (uploaded(b, "").stream().noneMatch(c -> id.equals(s(c, "idcode")))) return error(-1, "条码不存在：" + id);
        for (Map<String, Object> c : uploaded(b, "")) {
            if (!ids.contains(s(c, "idcode"))) continue;
            store().table("uploadedCodes").remove(c);
            Map<String, Object> w = store().find("wlmCodes", "idcode", s(c, "idcode"));
            if (w != null) w.put("holder", s(c, "fromOrganId"));
            store().table("wlmTrace").removeIf(t -> s(t, "idcode").equals(s(c, "idcode")) && s(t, "moveDate").equals(s(c, "uploadDate")));
        }
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "删除成功，共" + ids.size() + "条条码");
        return reply;
    }
}
