package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The CUSTOMER area's actions: the own customer list and detail, the duplicate-name check, binding
 * an existing customer, adding and updating a customer, and the company-name lookups.
 * <p>
 * A customer's master data is one row of "customers" (organId, organName, typeId, name, idCard,
 * mobile, province/city/areas codes, address, creditCode, statusId, remark, createdBy). A user's
 * customers are the rows of "organs" it owns (the rows queryOrganAction hands the pickers, with
 * typeName "2") whose organId has a master row; usable and isRelated sit on that row ("1" when
 * absent). Adding or binding a customer writes such a row, so the pickers show it after the next
 * master-data download. Area names come from "areas" by code. The company lookup searches
 * "tycLocal" (companies the backend has verified before) or "tycRegistry" (the company registry);
 * what the registry finds is kept in "tycLocal".
 */
final class CustomerActions {
    static final Map<String, String> TYPES = Map.of("3", "零售商", "4", "合作社", "5", "大农户", "13", "政府采购", "6", "其他");
    static final Map<String, String> STATUSES = Map.of("0", "未审核", "1", "已审核通过", "2", "审核未通过", "3", "已撤销");
    /** The organs type (queryOrganAction) of a customer: the shops the user sells to. */
    static final String CUSTOMER_ORGAN_TYPE = "2";

    private CustomerActions() {}

    static void register() {
        route("queryCustomerDetailAction.do", user(CustomerActions::detail));
        route("queryExistCustomerAction.do", user(CustomerActions::exist));
        route("bindCustomerAction.do", user(CustomerActions::bind));
        route("addOrganAction.do", user(CustomerActions::add));
        route("updOrganAction.do", user(CustomerActions::update));
        route("queryLocalTycCustomerAction.do", user((r, u) -> list(companies("tycLocal", r.param("keyword")))));
        route("queryRemoteTycCustomerAction.do", user(CustomerActions::remoteCompanies));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The user's organs row of this organ, or null. */
    static Map<String, Object> link(User u, String organId) {
        return store().filter("organs", o -> u.get("loginname").equals(s(o, "owner")) && organId.equals(s(o, "organId")))
                .stream().findFirst().orElse(null);
    }

    /** "1" unless the row says otherwise. */
    static String flag(Map<String, Object> row, String key) {
        return s(row, key).isEmpty() ? "1" : s(row, key);
    }

    static String areaName(String code) {
        Map<String, Object> a = code.isEmpty() ? null : store().find("areas", "areaId", code);
        return a == null ? "" : s(a, "areaName");
    }

    /** The master row with its type, status and area names. */
    static Map<String, Object> named(Map<String, Object> c) {
        Map<String, Object> m = pick(c, "organId", "organName", "typeId", "name", "idCard", "mobile", "province", "city",
                "areas", "address", "creditCode", "statusId", "remark");
        m.put("typeName", TYPES.getOrDefault(s(c, "typeId"), ""));
        m.put("statusName", STATUSES.getOrDefault(s(c, "statusId"), ""));
        m.put("provinceName", areaName(s(c, "province")));
        m.put("cityName", areaName(s(c, "city")));
        m.put("areasName", areaName(s(c, "areas")));
        return m;
    }

    /** "" when the three codes name a province, one of its cities and one of that city's areas. */
    static String checkArea(String province, String city, String area) {
        Map<String, Object> p = store().find("areas", "areaId", province), c = store().find("areas", "areaId", city),
                a = store().find("areas", "areaId", area);
        boolean ok = p != null && c != null && a != null && province.equals(s(c, "parentId")) && city.equals(s(a, "parentId"));
        return ok ? "" : "省市区信息错误";
    }

    /** Copies the master row's name, mobile and area onto every organs row of the organ. */
    static void syncOrgans(Map<String, Object> c) {
        Map<String, Object> m = named(c);
        String areaInfo = String.join(" ", s(m, "provinceName"), s(m, "cityName"), s(m, "areasName")).trim();
        for (Map<String, Object> o : store().filter("organs", o -> s(o, "organId").equals(s(c, "organId")))) {
            o.put("organName", s(c, "organName"));
            o.put("organMobile", s(c, "mobile"));
            o.put("areaInfo", areaInfo);
        }
    }

    /** Makes the organ one of the user's customers: an organs row as queryOrganAction serves it. */
    static void linkTo(User u, Map<String, Object> c) {
        store().insert("organs", row("organId", s(c, "organId"), "organName", s(c, "organName"),
                "organCode", "C" + s(c, "organId").replaceAll("\\D", ""), "organMobile", s(c, "mobile"), "areaInfo", "",
                "typeName", CUSTOMER_ORGAN_TYPE, "owner", u.get("loginname"), "usable", "1", "isRelated", "1"));
        syncOrgans(c);
    }

    /** The next free organ id, "O" and one more than the highest number in use. */
    static String nextOrganId() {
        long max = 0;
        for (String t : List.of("organs", "customers"))
            for (Map<String, Object> o : store().table(t)) {
                String digits = s(o, "organId").replaceAll("\\D", "");
                if (!digits.isEmpty()) max = Math.max(max, Long.parseLong(digits));
            }
        return "O" + (max + 1);
    }

    // ---- customers ----------------------------------------------------------------------------

    /**
     * With organId: that customer of the user as one object with the organs it deals with
     * (details: the organs of the users it is linked to). Without: the user's customers, filtered
     * by status, isRelated and usable (each "" for all).
     */
    static Object detail(Request r, User u) {
        String organId = r.param("organId");
        if (!organId.isEmpty()) {
            Map<String, Object> c = store().find("customers", "organId", organId);
            if (c == null || link(u, organId) == null) return error(-2, "没有数据");
            Map<String, Object> m = named(c);
            List<Map<String, Object>> details = new ArrayList<>();
            for (Map<String, Object> o : store().filter("organs", o -> organId.equals(s(o, "organId")))) {
                Map<String, Object> owner = store().find("users", "loginname", s(o, "owner"));
                if (owner != null)
                    details.add(row("oppOrganId", s(owner, "organId"), "oppOrganName", s(owner, "organName"), "oppOaddr", s(owner, "address")));
            }
            m.put("details", details);
            return ok(m);
        }
        String status = r.param("status"), related = r.param("isRelated"), usable = r.param("usable");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : store().filter("organs", o -> u.get("loginname").equals(s(o, "owner")))) {
            Map<String, Object> c = store().find("customers", "organId", s(o, "organId"));
            if (c == null || !status.isEmpty() && !status.equals(s(c, "statusId"))
                    || !related.isEmpty() && !related.equals(flag(o, "isRelated")) || !usable.isEmpty() && !usable.equals(flag(o, "usable")))
                continue;
            Map<String, Object> m = named(c);
            m.put("usable", flag(o, "usable"));
            m.put("isRelated", flag(o, "isRelated"));
            out.add(m);
        }
        return list(out);
    }

    /** Customers in the system, not yet the user's, whose name contains organName or is contained in it. */
    static Object exist(Request r, User u) {
        String name = r.param("organName").trim();
        if (name.isEmpty()) return error(-1, "单位名称不能为空");
        return ok(store().filter("customers", c -> (s(c, "organName").contains(name) || name.contains(s(c, "organName")))
                && link(u, s(c, "organId")) == null).stream()
                .map(c -> pick(named(c), "organId", "organName", "name", "mobile", "provinceName", "cityName", "areasName")).toList());
    }

    static Object bind(Request r, User u) {
        Map<String, Object> c = store().find("customers", "organId", r.param("organId"));
        if (c == null) return error(-1, "客户不存在");
        if (link(u, s(c, "organId")) != null) return error(-1, "该客户已关联");
        linkTo(u, c);
        Map<String, Object> reply = ok(row("organId", s(c, "organId")));
        reply.put("returnMsg", "关联成功");
        return reply;
    }

    /** A new customer of the user, awaiting review (status "0"). */
    static Object add(Request r, User u) {
        String name = r.param("organName").trim(), type = r.param("organType");
        if (name.isEmpty()) return error(-1, "单位名称不能为空");
        if (!TYPES.containsKey(type)) return error(-1, "客户类型错误");
        String area = checkArea(r.param("province"), r.param("city"), r.param("area"));
        if (!area.isEmpty()) return error(-1, area);
        boolean own = store().filter("customers", c -> name.equals(s(c, "organName")) && link(u, s(c, "organId")) != null).size() > 0;
        if (own) return error(-3, "该客户已存在");
        Map<String, Object> c = row("organId", nextOrganId(), "organName", name, "typeId", type, "name", r.param("name"),
                "idCard", r.param("idCard"), "mobile", r.param("mobile"), "province", r.param("province"), "city", r.param("city"),
                "areas", r.param("area"), "address", r.param("address"), "creditCode", r.param("creditCode"),
                "statusId", "0", "remark", "", "createdBy", u.get("loginname"), "createdAt", now());
        store().insert("customers", c);
        linkTo(u, c);
        Map<String, Object> reply = ok(row("organId", s(c, "organId")));
        reply.put("returnMsg", "客户" + name + "已创建，编号" + s(c, "organId") + "，等待审核");
        return reply;
    }

    /**
     * Changes the user's customer: the master data sent (an absent or empty field is kept; type as
     * organType or typeId) and the user's own usable and isRelated switches.
     */
    static Object update(Request r, User u) {
        Map<String, Object> c = store().find("customers", "organId", r.param("organId"));
        Map<String, Object> o = c == null ? null : link(u, s(c, "organId"));
        if (o == null) return error(-1, "客户不存在");
        String type = r.param("organType").isEmpty() ? r.param("typeId") : r.param("organType");
        if (!type.isEmpty() && !TYPES.containsKey(type)) return error(-1, "客户类型错误");
        if (!r.param("province").isEmpty()) {
            String area = checkArea(r.param("province"), r.param("city"), r.param("area"));
            if (!area.isEmpty()) return error(-1, area);
            c.put("province", r.param("province"));
            c.put("city", r.param("city"));
            c.put("areas", r.param("area"));
        }
        if (!type.isEmpty()) c.put("typeId", type);
        for (String key : List.of("organName", "name", "mobile", "address"))
            if (!r.param(key).trim().isEmpty()) c.put(key, r.param(key).trim());
        for (String key : List.of("usable", "isRelated"))
            if (!r.param(key).isEmpty()) o.put(key, r.param(key));
        syncOrgans(c);
        Map<String, Object> reply = ok(row("organId", s(c, "organId")));
        reply.put("returnMsg", "修改成功");
        return reply;
    }

    // ---- company lookup -------------------------------------------------------------------------

    static List<Map<String, Object>> companies(String table, String keyword) {
        String k = keyword.trim();
        return k.isEmpty() ? List.of() : rows(table, c -> s(c, "companyName").contains(k), "companyName", "creditCode");
    }

    /** The registry's matches, kept in the local table for later lookups. */
    static Object remoteCompanies(Request r, User u) {
        List<Map<String, Object>> found = companies("tycRegistry", r.param("keyword"));
        for (Map<String, Object> c : found)
            if (store().find("tycLocal", "creditCode", s(c, "creditCode")) == null)
                store().insert("tycLocal", new LinkedHashMap<>(c));
        return list(found);
    }
}
