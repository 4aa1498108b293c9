package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import com.google.gson.reflect.TypeToken;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The COMPLAINT area's actions: photo upload, filing a complaint, the complaint list and detail,
 * and the SCP organisations a salesman looks after. Every caller sends the Username/Password pair.
 * Tables: complaintImages (imageId, owner, fileType, name, url), complaints (the filed form with
 * its products and image ids, status, remark), responsibleCustomers (salesman, organId).
 * A user sees the complaints he filed and those naming him or his organ as the SCP.
 */
final class ComplaintActions {
    static final String IMG_BASE = "https://retail-service.example/RTCI/upload/complaint/";
    static final Map<String, String> SOURCES = Map.of("1", "零售商", "2", "电商", "3", "倒货人", "4", "农户");

    private ComplaintActions() {}

    static void register() {
        byPath("list", "/qr/complaint/list", user(ComplaintActions::list));
        byPath("detail", "/qr/complaint/detail", user(ComplaintActions::detail));
        // ComplaintAddActivity Gson-parses these two replies into an object: no "" returnData there.
        byPath("add", "/qr/complaint/add", r -> bare(user(ComplaintActions::add).handle(r)));
        route("upload-image", r -> bare(user(ComplaintActions::uploadImage).handle(r)));
        route("queryResponsibleCustomerAction.do", user(ComplaintActions::responsibleCustomers));
    }

    /**
     * Serves the path under a last segment other areas share (list, detail, add); other paths go to
     * the action registered under that name before.
     */
    static void byPath(String name, String path, Action action) {
        Action other = ACTIONS.get(name);
        route(name, r -> r.path.endsWith(path) ? action.handle(r)
                : other != null ? other.handle(r) : error(-1, "unknown action " + r.path));
    }

    // ---- photos -------------------------------------------------------------------------------

    /** Multipart file "file" with fileType 1 seller, 2 voucher, 3 whole goods, 4 product; returnData {imageId}. */
    static Object uploadImage(Request r, User u) {
        String type = r.param("fileType");
        if (!SOURCES.containsKey(type)) return error(-1, "fileType参数错误");
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) return error(-1, "请选择图片");
        String name = r.fileNames.getOrDefault("file", ""), dot = name.lastIndexOf('.') < 0 ? ".jpg" : name.substring(name.lastIndexOf('.'));
        String imageId = String.format("IMG%04d", store().table("complaintImages").size() + 1);
        store().insert("complaintImages", row("imageId", imageId, "loginname", u.get("loginname"), "fileType", type, "fileName", name,
                "size", bytes.length, "url", IMG_BASE + imageId + dot.toLowerCase(), "uploadDate", now()));
        return ok(row("imageId", imageId));
    }

    static List<String> strings(Object list) {
        List<String> out = new ArrayList<>();
        if (list instanceof List<?> l) for (Object o : l) out.add(o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(o));
        return out;
    }

    /** The urls of the images, in order. */
    static List<String> urls(Object ids) {
        List<String> out = new ArrayList<>();
        for (String id : strings(ids)) {
            Map<String, Object> img = store().find("complaintImages", "imageId", id);
            if (img != null) out.add(s(img, "url"));
        }
        return out;
    }

    /** The first id that is not a photo this user uploaded, or null. */
    static String foreignImage(Object ids, User u) {
        for (String id : strings(ids)) {
            Map<String, Object> img = store().find("complaintImages", "imageId", id);
            if (img == null || !u.get("loginname").equals(s(img, "loginname"))) return id;
        }
        return null;
    }

    // ---- complaints ---------------------------------------------------------------------------

    /**
     * complaintInfo: the form as JSON (ComplaintInfo). Needs a date, a source 1-4, an SCP, at least
     * one product with its photos, and photo ids the user uploaded. Stored as 未处理; returnData {id}.
     */
    @SuppressWarnings("unchecked")
    static Object add(Request r, User u) {
        Map<String, Object> info;
        try {
            info = GSON.fromJson(r.param("complaintInfo"), new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            return error(-1, "complaintInfo格式错误");
        }
        if (info == null) return error(-1, "complaintInfo格式错误");
        if (s(info, "discoverDate").isEmpty()) return error(-1, "请选择发现日期");
        if (!SOURCES.containsKey(s(info, "sourceOfGoods"))) return error(-1, "请选择货物来源");
        if (s(info, "scpId").isEmpty()) return error(-1, "请选择SCP机构");
        List<Map<String, Object>> products = info.get("products") instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
        if (products.isEmpty()) return error(-1, "请选择产品");
        for (Map<String, Object> p : products)
            if (strings(p.get("imageIds")).isEmpty()) return error(-1, "请上传产品照片：" + s(p, "productName"));
        List<Object> groups = new ArrayList<>(List.of(info.getOrDefault("sellerInfoImgIds", List.of()),
                info.getOrDefault("txVoucherImgIds", List.of()), info.getOrDefault("wholeGoodsImgIds", List.of())));
        for (Map<String, Object> p : products) groups.add(p.get("imageIds"));
        for (Object ids : groups) {
            String bad = foreignImage(ids, u);
            if (bad != null) return error(-1, "图片不存在：" + bad);
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String id = String.format("TS%s%03d", day, store().filter("complaints", c -> s(c, "id").startsWith("TS" + day)).size() + 1);
        Map<String, Object> c = new java.util.LinkedHashMap<>(info);
        c.put("id", id);
        c.put("loginname", u.get("loginname"));
        c.put("status", "未处理");
        c.put("remark", "");
        c.put("complaintDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        store().insert("complaints", c);
        Map<String, Object> reply = ok(row("id", id));
        reply.put("returnMsg", "投诉提交成功");
        return reply;
    }

    static boolean visible(Map<String, Object> c, User u) {
        return u.get("loginname").equals(s(c, "loginname")) || s(c, "scpId").equals(u.get("userId")) || s(c, "scpId").equals(u.get("organId"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> products(Map<String, Object> c) {
        return c.get("products") instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
    }

    /** The user's complaints, newest first: {id, products [{productName, specMode}], totalQuantity, status, sourceOfGoodsName, complaintDate}. */
    static Object list(Request r, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : store().filter("complaints", c -> visible(c, u))) {
            double total = 0;
            List<Map<String, Object>> ps = new ArrayList<>();
            for (Map<String, Object> p : products(c)) {
                ps.add(pick(p, "productName", "specMode"));
                try { total += Double.parseDouble(s(p, "packQuantity")); } catch (NumberFormatException e) { /* no quantity */ }
            }
            Map<String, Object> m = pick(c, "id", "status", "complaintDate");
            m.put("products", ps);
            m.put("totalQuantity", total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total));
            m.put("sourceOfGoodsName", SOURCES.getOrDefault(s(c, "sourceOfGoods"), ""));
            rows.add(m);
        }
        rows.sort((a, b) -> (s(b, "complaintDate") + s(b, "id")).compareTo(s(a, "complaintDate") + s(a, "id")));
        return HomeActions.list(rows);
    }

    /** id: the complaint as filed, its images as urls, with the handler's status and remark. */
    static Object detail(Request r, User u) {
        Map<String, Object> c = store().find("complaints", "id", r.param("id"));
        if (c == null || !visible(c, u)) return error(-1, "投诉不存在");
        Map<String, Object> m = pick(c, "remark", "discoverDate", "isGoodsReceived", "sourceOfGoods", "sellerContact", "sellerShopName",
                "sellerPhoneNumber", "sellerAddress", "scpName", "scpPhoneNumber", "replacement", "description", "accountNumber", "status");
        m.put("sourceOfGoodsName", SOURCES.getOrDefault(s(c, "sourceOfGoods"), ""));
        m.put("sellerInfoImgUrls", urls(c.get("sellerInfoImgIds")));
        m.put("txVoucherImgUrls", urls(c.get("txVoucherImgIds")));
        m.put("wholeGoodsImgUrls", urls(c.get("wholeGoodsImgIds")));
        List<Map<String, Object>> ps = new ArrayList<>();
        for (Map<String, Object> p : products(c)) {
            Map<String, Object> pm = pick(p, "productId", "productName", "specMode", "cartonCode", "packQuantity");
            pm.put("imageUrls", urls(p.get("imageIds")));
            ps.add(pm);
        }
        m.put("products", ps);
        return ok(m);
    }

    // ---- SCP organisations --------------------------------------------------------------------

    /** The organs the salesman looks after: [{organName, phoneNumber, organId}]. */
    static Object responsibleCustomers(Request r, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rc : store().filter("responsibleCustomers", rc -> u.get("loginname").equals(s(rc, "salesman")))) {
            String organId = s(rc, "organId");
            Map<String, Object> organ = store().find("organs", "organId", organId), user = store().find("users", "organId", organId);
            String phone = organ != null ? s(organ, "organMobile") : user != null ? s(user, "mobile") : "";
            rows.add(row("organName", ScanActions.organName(organId), "phoneNumber", phone, "organId", organId));
        }
        return HomeActions.list(rows);
    }
}
