package stubserver;

import static stubserver.HomeActions.bare;
import static stubserver.HomeActions.now;
import static stubserver.HomeActions.row;
import static stubserver.HomeActions.s;
import static stubserver.HomeActions.user;
import static stubserver.StubServer.*;

import com.google.gson.reflect.TypeToken;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SCAN area's actions: warehouse check of a code, upload of scanned-code files, code trace,
 * the trace permission request, carton info for complaints and the unfinished blank-named trace
 * action. Codes live in "wlmCodes" (20-character idcode, product, dates, carton, holder organ) with
 * their moves in "wlmTrace"; every uploaded code line is kept in "uploadedCodes" (billNo,
 * productId, idcode, count, from/to organ, subtype), so bill and trace queries see the uploads.
 */
final class ScanActions {
    private ScanActions() {}

    static void register() {
        // CollectorNoBillActivity Gson-parses returnData into an object: no "" there.
        route("checkCodeWarehouseAction.do", r -> bare(user(ScanActions::checkWarehouse).handle(r)));
        route("uploadIdcodeAction.do", user(ScanActions::upload));
        route("queryWlmIdcodeAction.do", user(ScanActions::trace));
        route("applyWlmIdcodeAction.do", user(ScanActions::applyTrace));
        route("info", user(ScanActions::cartonInfo));
        route("", ScanActions::blankTrace);
    }

    // ---- codes --------------------------------------------------------------------------------

    /** The stored code for a scanned text: a 58-character QR code carries the idcode in its last 20. */
    static Map<String, Object> code(String text) {
        String c = text.trim();
        String id = c.length() == 58 ? c.substring(38) : c;
        for (Map<String, Object> w : store().table("wlmCodes"))
            if (id.equals(s(w, "idcode")) || c.equals(s(w, "boxIdcode")) || c.equals(s(w, "covertCode")) || c.equals(s(w, "primaryCode")))
                return w;
        return null;
    }

    static String organName(String organId) {
        if (organId.isEmpty()) return "";
        Map<String, Object> o = store().find("organs", "organId", organId);
        if (o != null) return s(o, "organName");
        Map<String, Object> u = store().find("users", "organId", organId);
        return u != null ? s(u, "organName") : organId;
    }

    /** returnData {isInWarehouse}: "1" when the code is held by the user's organ, "0" otherwise. */
    static Object checkWarehouse(Request r, User u) {
        Map<String, Object> w = code(r.param("queryCode"));
        if (w == null) return error(-2, "条码不存在");
        return ok(row("isInWarehouse", u.get("organId").equals(s(w, "holder")) ? "1" : "0"));
    }

    // ---- upload -------------------------------------------------------------------------------

    /**
     * Multipart file "idcodefile": one {"k":"v",...} line per code in one of the app's three line
     * formats (idcode or barCode, productId or lCode). Receiving (subtype 25) moves the codes from
     * the bill's sender to the user's organ, stock checks (99) move nothing, the others send them from the user's organ to
     * the line's toOrganId or the organId param. A code already uploaded for the same bill and
     * subtype refuses the whole file.
     */
    static Object upload(Request r, User u) {
        byte[] file = r.files.get("idcodefile");
        if (file == null) return error(-1, "没有上传文件");
        String subType = r.param("operateSubType"), me = u.get("organId");
        List<Map<String, Object>> lines = new ArrayList<>();
        int n = 0;
        for (String text : new String(file, StandardCharsets.UTF_8).split("\r\n")) {
            n++;
            if (text.isBlank()) continue;
            Map<String, Object> line;
            try {
                line = GSON.fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
            } catch (RuntimeException e) {
                return error(-1, "文件格式错误，第" + n + "行");
            }
            String idcode = first(line, "idcode", "barCode"), billNo = first(line, "billNo").isEmpty() ? r.param("billNo") : first(line, "billNo");
            if (idcode.isEmpty()) return error(-1, "文件格式错误，第" + n + "行");
            for (Map<String, Object> done : store().table("uploadedCodes"))
                if (idcode.equals(s(done, "idcode")) && subType.equals(s(done, "operateSubType")) && billNo.equals(s(done, "billNo")))
                    return error(-1, "条码已上传：" + idcode);
            String to = first(line, "toOrganId").isEmpty() ? r.param("organId") : first(line, "toOrganId");
            String from = first(line, "fromOrganId").isEmpty() ? me : first(line, "fromOrganId");
            if ("25".equals(subType)) {
                Map<String, Object> bill = store().find("bills", "billNo", billNo);
                from = first(line, "fromOrganId").isEmpty() && bill != null ? s(bill, "fromOrgId") : first(line, "fromOrganId");
                to = me;
            }
            lines.add(row("loginname", u.get("loginname"), "billNo", billNo, "idcode", idcode, "productId", first(line, "productId", "lCode"),
                    "count", first(line, "count").isEmpty() ? "1" : first(line, "count"), "fromOrganId", from, "toOrganId", to,
                    "operateSubType", subType, "scanDate", first(line, "scanDate", "scannerDate"), "uploadDate", now()));
        }
        for (Map<String, Object> line : lines) {
            store().insert("uploadedCodes", line);
            if ("99".equals(subType)) continue;
            Map<String, Object> w = code(s(line, "idcode"));
            if (w == null) store().insert("wlmCodes", w = row("idcode", s(line, "idcode"), "productId", s(line, "productId")));
            w.put("holder", s(line, "toOrganId"));
            store().insert("wlmTrace", row("idcode", s(w, "idcode"), "from", organName(s(line, "fromOrganId")),
                    "to", organName(s(line, "toOrganId")), "moveDate", s(line, "uploadDate")));
        }
        store().insert("uploads", row("loginname", u.get("loginname"), "fileName", r.fileNames.get("idcodefile"), "operateSubType", subType,
                "billNo", r.param("billNo"), "organId", r.param("organId"), "productId", r.param("productId"), "quantity", r.param("quantity"),
                "codes", lines.size(), "uploadDate", now()));
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "上传成功，共" + lines.size() + "条条码");
        return reply;
    }

    /** The first non-empty value among the keys, "" when none. */
    static String first(Map<String, Object> line, String... keys) {
        for (String k : keys) if (!s(line, k).isEmpty() && !"null".equals(s(line, k))) return s(line, k);
        return "";
    }

    // ---- trace --------------------------------------------------------------------------------

    static List<Map<String, Object>> moves(Map<String, Object> w) {
        return HomeActions.rows("wlmTrace", t -> s(t, "idcode").equals(s(w, "idcode")), "from", "to", "moveDate");
    }

    /**
     * WlmIdcode: the code's product, dates, carton, batch and moves, oldest first; -2 for an
     * unknown code.
     */
    static Object trace(Request r, User u) {
        Map<String, Object> w = code(r.param("WlmIdcode"));
        if (w == null) return error(-2, "未查询到该码的物流信息");
        Map<String, Object> p = store().find("products", "productId", s(w, "productId"));
        Map<String, Object> data = HomeActions.pick(w, "covertCode", "primaryCode", "boxIdcode", "produceDate", "packageDate", "batch");
        data.put("pName", p == null ? "" : s(p, "productName"));
        data.put("wlmTrace", moves(w));
        return ok(data);
    }

    /** Records the user's request for trace permission. */
    static Object applyTrace(Request r, User u) {
        store().insert("wlmApplies", row("loginname", u.get("loginname"), "applyDate", now()));
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "权限申请已提交");
        return reply;
    }

    /**
     * qr/complaint/carton/info, cartonCode: the carton's product; packQuantity is the number after
     * "*" in the product's specMode (the smallest packages in a carton).
     */
    static Object cartonInfo(Request r, User u) {
        if (!r.path.endsWith("/qr/complaint/carton/info")) return error(-1, "unknown action " + r.path);
        Map<String, Object> w = code(r.param("cartonCode"));
        Map<String, Object> p = w == null ? null : store().find("products", "productId", s(w, "productId"));
        if (p == null) return error(-1, "未找到该箱码的产品");
        String spec = s(p, "specMode");
        return ok(row("cartonCode", s(w, "boxIdcode").isEmpty() ? s(w, "idcode") : s(w, "boxIdcode"), "productId", s(p, "productId"),
                "specMode", spec, "productName", s(p, "productName"), "packQuantity", spec.substring(spec.lastIndexOf('*') + 1)));
    }

    /**
     * The blank-named action (LogisticsResultActivity, userName/password/code in lower case). Its
     * screen reads every field under the key "", so returnData holds the moves under "", each move
     * as "" = "to organ  date".
     */
    static Object blankTrace(Request r) {
        synchronized (store()) {
            Map<String, Object> user = store().find("users", "loginname", r.param("userName"));
            if (user == null || r.param("password").isEmpty() || !r.param("password").equals(s(user, "password")))
                return error(-1, "用户名或密码错误");
            Map<String, Object> w = code(r.param("code"));
            if (w == null) return error(-2, "未查询到该码的物流信息");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : moves(w)) rows.add(row("", s(m, "to") + "  " + s(m, "moveDate")));
            return ok(row("", rows));
        }
    }
}
