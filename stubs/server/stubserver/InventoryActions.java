package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The INVENTORY area's actions: stock-check requests, their list, the bill's product lines, the
 * confirmation of a count and the request for a recount. Stock-check bills are the rows of the
 * table {@code stockCheckApplies}, one row a bill, with these keys:
 * <ul>
 * <li>{@code billNo}: "PK" + yyyyMMdd + a 3-digit sequence;</li>
 * <li>{@code loginname}, {@code organId}, {@code organName}: the retailer who applied and the organ
 * whose stock is counted;</li>
 * <li>{@code billType}: "1" barcode check (条码盘点), "2" quantity check (数量盘点);</li>
 * <li>{@code planDate}: yyyy-MM-dd; {@code applyDate}: yyyy-MM-dd HH:mm:ss;</li>
 * <li>{@code status}: "1" awaiting the salesman's audit (待审核), "2" rejected (已驳回), "3" approved
 * and to be counted (待盘点), "4" confirmed (已完成). The salesman's audit moves "1" to "3"
 * (approve) or "2" (reject) and sets {@code auditReason} and {@code auditDate};</li>
 * <li>{@code remark}: the reason of a recount request ("" for a first request), {@code reApplyOf}:
 * the confirmed bill it repeats ("" otherwise);</li>
 * <li>{@code products}: for a barcode check, the picked products as {productId, productName,
 * specMode} ([] = every product);</li>
 * <li>{@code confirmDate}, and for a quantity check {@code lines}: the counted lines {productId,
 * batch, stockQuantity, checkQuantity}, set by the confirmation.</li>
 * </ul>
 * A barcode check's count is what the scans uploaded against the bill (subtype 99 in
 * "uploadedCodes"); a confirmed quantity check adds its lines there too (idcode "", count = the
 * counted quantity), so the reports' stock follows the count. Confirming sets the user's
 * hasStockCheck to "1". Every caller sends the Username/Password pair (see StubServer.auth).
 */
final class InventoryActions {
    static final String TABLE = "stockCheckApplies", CHECK = "99";
    static final Map<String, String> TYPES = Map.of("1", "条码盘点", "2", "数量盘点");
    static final Map<String, String> STATUSES = Map.of("1", "待审核", "2", "已驳回", "3", "待盘点", "4", "已完成");

    private InventoryActions() {}

    static void register() {
        route("queryStockCheckListAction.do", user(InventoryActions::list));
        route("queryStockCheckDetailAction.do", user(InventoryActions::detail));
        route("confirmStockCheckAction.do", user(InventoryActions::confirm));
        route("applyStockCheckAction.do", user(InventoryActions::apply));
        route("reApplyStockCheckAction.do", user(InventoryActions::reApply));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The bill of this number counted in the user's organ, or null. */
    static Map<String, Object> bill(String billNo, User u) {
        Map<String, Object> b = store().find(TABLE, "billNo", billNo);
        return b != null && u.get("organId").equals(s(b, "organId")) ? b : null;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> listOf(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    /** A new bill number for today: PK + yyyyMMdd + the next sequence of that day. */
    static String newBillNo() {
        String prefix = "PK" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 0;
        for (Map<String, Object> b : store().table(TABLE))
            if (s(b, "billNo").startsWith(prefix)) n = Math.max(n, Integer.parseInt(s(b, "billNo").substring(prefix.length())));
        return prefix + String.format("%03d", n + 1);
    }

    /** The organ's book stock of each product it has moved, from the scanned codes (see ReportActions). */
    static Map<String, Long> stock(String organ) {
        Map<String, Long> stock = new LinkedHashMap<>();
        for (ReportActions.Line l : ReportActions.lines(organ)) stock.put(l.productId, l.balance);
        return stock;
    }

    /** The lines to count: the confirmed ones, else one a product of the book stock, counted as booked. */
    static List<Map<String, Object>> lines(Map<String, Object> bill) {
        List<Map<String, Object>> out = new ArrayList<>();
        if ("4".equals(s(bill, "status")) && bill.get("lines") != null) {
            for (Map<String, Object> l : listOf(bill, "lines")) out.add(line(l, s(l, "stockQuantity"), s(l, "checkQuantity")));
            return out;
        }
        stock(s(bill, "organId")).forEach((id, n) -> out.add(line(row("productId", id, "batch", ""), String.valueOf(n), String.valueOf(n))));
        return out;
    }

    static Map<String, Object> line(Map<String, Object> l, String stock, String check) {
        Map<String, Object> p = store().find("products", "productId", s(l, "productId"));
        return row("productId", s(l, "productId"), "productName", p == null ? "" : s(p, "productName"), "mcode", p == null ? "" : s(p, "mcode"),
                "stockQuantity", stock, "checkQuantity", check, "batch", s(l, "batch"), "specMode", p == null ? "" : s(p, "specMode"));
    }

    /** The products a bill covers: picked ones (all when none) for a barcode check, the lines' for a quantity check. */
    static List<Map<String, Object>> products(Map<String, Object> bill) {
        if ("2".equals(s(bill, "billType")))
            return lines(bill).stream().map(l -> pick(l, "productName", "specMode")).toList();
        List<Map<String, Object>> picked = listOf(bill, "products");
        return (picked.isEmpty() ? store().table("products") : picked).stream().map(p -> pick(p, "productName", "specMode")).toList();
    }

    /** How much the bill counted: codes scanned against it for a barcode check, the counted total for a quantity check. */
    static long quantity(Map<String, Object> bill) {
        long n = 0;
        if ("2".equals(s(bill, "billType"))) {
            for (Map<String, Object> l : listOf(bill, "lines")) n += num(l, "checkQuantity");
            return n;
        }
        for (Map<String, Object> c : store().table("uploadedCodes"))
            if (CHECK.equals(s(c, "operateSubType")) && s(bill, "billNo").equals(s(c, "billNo"))) n += ReportActions.count(c);
        return n;
    }

    // ---- actions ------------------------------------------------------------------------------

    /** The organ's bills, newest first; status ("1".."4") filters. Type and status as labels. */
    static Object list(Request r, User u) {
        String status = r.param("status");
        List<Map<String, Object>> bills = new ArrayList<>(store().filter(TABLE,
                b -> u.get("organId").equals(s(b, "organId")) && (status.isEmpty() || status.equals(s(b, "status")))));
        bills.sort(Comparator.comparing((Map<String, Object> b) -> s(b, "applyDate")).thenComparing(b -> s(b, "billNo")).reversed());
        return HomeActions.list(bills.stream().map(b -> row("billNo", s(b, "billNo"), "planDate", s(b, "planDate"),
                "billType", TYPES.getOrDefault(s(b, "billType"), s(b, "billType")), "status", STATUSES.getOrDefault(s(b, "status"), s(b, "status")),
                "quantity", String.valueOf(quantity(b)), "details", products(b))).toList());
    }

    /** billNo: [{planDate, details: the lines to count}]. */
    static Object detail(Request r, User u) {
        Map<String, Object> b = bill(r.param("billNo"), u);
        if (b == null) return error(-1, "盘点单据不存在");
        return ok(List.of(row("planDate", s(b, "planDate"), "details", lines(b))));
    }

    /**
     * billNo of an approved bill; a quantity check sends its lines as parallel comma lists
     * productId, batch, stockQuantity, checkQuantity (each value followed by a comma).
     */
    static Object confirm(Request r, User u) {
        Map<String, Object> b = bill(r.param("billNo"), u);
        if (b == null) return error(-1, "盘点单据不存在");
        if (!"3".equals(s(b, "status"))) return error(-1, "单据" + s(b, "billNo") + "不是待盘点状态");
        if (r.params.containsKey("productId")) {
            String[] ids = r.param("productId").split(",", -1), batches = r.param("batch").split(",", -1),
                    stocks = r.param("stockQuantity").split(",", -1), checks = r.param("checkQuantity").split(",", -1);
            List<Map<String, Object>> lines = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].isEmpty()) continue;
                if (i >= checks.length || !checks[i].matches("\\d+")) return error(-1, "盘点数量错误：" + ids[i]);
                lines.add(row("productId", ids[i], "batch", i < batches.length ? batches[i] : "",
                        "stockQuantity", i < stocks.length ? stocks[i] : "0", "checkQuantity", checks[i]));
            }
            for (Map<String, Object> l : lines)
                store().insert("uploadedCodes", row("loginname", u.get("loginname"), "billNo", s(b, "billNo"), "idcode", "",
                        "productId", s(l, "productId"), "count", s(l, "checkQuantity"), "fromOrganId", u.get("organId"),
                        "toOrganId", u.get("organId"), "operateSubType", CHECK, "scanDate", "", "uploadDate", now(), "batch", s(l, "batch")));
            b.put("lines", lines);
        }
        b.put("status", "4");
        b.put("confirmDate", now());
        u.row().put("hasStockCheck", "1");
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "单据" + s(b, "billNo") + "盘点确认成功");
        return reply;
    }

    /** billType "1"/"2", planDate; a barcode check may name products by the comma lists productName and specMode. */
    static Object apply(Request r, User u) {
        String type = r.param("billType"), planDate = r.param("planDate");
        if (!TYPES.containsKey(type)) return error(-1, "请选择盘库类型");
        if (planDate.isEmpty()) return error(-1, "请选择计划盘库时间");
        List<Map<String, Object>> products = new ArrayList<>();
        if ("1".equals(type) && !r.param("productName").isEmpty()) {
            String[] names = r.param("productName").split(",", -1), specs = r.param("specMode").split(",", -1);
            for (int i = 0; i < names.length; i++) {
                if (names[i].isEmpty()) continue;
                String name = names[i], spec = i < specs.length ? specs[i] : "";
                Map<String, Object> p = store().filter("products", x -> name.equals(s(x, "productName")) && spec.equals(s(x, "specMode")))
                        .stream().findFirst().orElse(null);
                if (p == null) return error(-1, "产品不存在：" + name + " " + spec);
                products.add(pick(p, "productId", "productName", "specMode"));
            }
        }
        Map<String, Object> b = newBill(u, type, planDate, products, "", "");
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "申请成功，单据号" + s(b, "billNo"));
        return reply;
    }

    /** billNo of a confirmed bill, remark: a new request to count the same again, with that reason. */
    static Object reApply(Request r, User u) {
        Map<String, Object> old = bill(r.param("billNo"), u);
        if (old == null) return error(-1, "盘点单据不存在");
        if (!"4".equals(s(old, "status"))) return error(-1, "只有已完成的单据可以申请重盘");
        if (r.param("remark").isBlank()) return error(-1, "请输入申请重盘原因");
        Map<String, Object> b = newBill(u, s(old, "billType"), new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new ArrayList<>(listOf(old, "products")), r.param("remark").trim(), s(old, "billNo"));
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "重盘申请成功，单据号" + s(b, "billNo"));
        return reply;
    }

    static Map<String, Object> newBill(User u, String type, String planDate, List<Map<String, Object>> products, String remark, String reApplyOf) {
        Map<String, Object> b = row("billNo", newBillNo(), "loginname", u.get("loginname"), "organId", u.get("organId"),
                "organName", u.get("organName"), "billType", type, "planDate", planDate, "status", "1", "remark", remark,
                "reApplyOf", reApplyOf, "products", products, "applyDate", now(), "auditReason", "", "auditDate", "", "confirmDate", "");
        store().insert(TABLE, b);
        return b;
    }
}
