package stubserver;

import static stubserver.HomeActions.list;
import static stubserver.HomeActions.pick;
import static stubserver.HomeActions.row;
import static stubserver.HomeActions.s;
import static stubserver.HomeActions.user;
import static stubserver.SalesmanActions.REBATE_STATES;
import static stubserver.SalesmanActions.ids;
import static stubserver.SalesmanActions.okMsg;
import static stubserver.SalesmanActions.within;
import static stubserver.StubServer.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The REBATE area's actions, for the retailer (Username/Password form pair).
 *
 * <p>Rebate statements are the rows of "rebateChecks" (described in SalesmanActions), of the
 * user's organ: the reconciliation tab (checkStatusId "2") lists those to confirm or appeal
 * (status 1, or 3 once an appeal was answered), the history tab ("1") those appealed, answered or
 * confirmed (2, 3, 4); both within startDate..endDate of checkDate. The statement picker ("3")
 * lists the confirmed statements (4) that no live rebate request uses yet, paged by pageNo (from
 * 0) and pageSize when pageNo is sent.
 *
 * <p>Rebate requests are the rows of "rebates" (the vouchers queryRebateDetailAction.do reads):
 * {applyId, loginname, rebateId (the statement's id), rebateCode, money, rebateDate, statusId "1"
 * under review / "2" paid, to be confirmed / "3" confirmed / "0" rejected, status, bdName,
 * bdWName, bdOrganId, warehouseId, rebateType, rebatePolicy, remark, details[{rebateType,
 * rebateTypeId 1 credit / 2 cash / 3 goods payment, billNo, money, status, statusId "1" under
 * review / "3" paid / "4" confirmed}], confirmMsg, picUrls}.
 */
final class RebateActions {
    static final Map<String, String> REQUEST_STATES = Map.of("0", "已驳回", "1", "审核中", "2", "待确认", "3", "已确认");
    static final Map<String, String> TYPE_NAMES = Map.of("1", "授信", "2", "现金", "3", "货款");
    static final String[] CHECK_KEYS = {"id", "rebateCode", "rebateCondition", "target", "achievement", "checkStatus",
            "checkStatusId", "bdName", "quarter", "money", "bdWName", "inOrOut", "mark", "rebatePolicy", "remark", "rebateRate",
            "productQualified", "otherQualified", "appraisalConsume", "contractApproveMsg", "fieldName", "fieldValue"};
    static final String[] REQUEST_KEYS = {"applyId", "rebateId", "money", "rebateDate", "status", "statusId", "rebateCode",
            "bdName", "bdWName", "rebateType", "rebateTypeId", "rebatePolicy", "remark", "details"};

    private RebateActions() {}

    static void register() {
        route("queryRebateCheckListAction.do", user(RebateActions::checks));
        route("confirmRebateCheckAction.do", user(RebateActions::confirmChecks));
        route("appealRebateCheckAction.do", user(RebateActions::appealCheck));
        route("applyRebateAction.do", user(RebateActions::apply));
        route("queryRebateListAction.do", user(RebateActions::requests));
        route("confirmRebateAction.do", user(RebateActions::confirmRequest));
    }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static Predicate<Map<String, Object>> organ(User u) { return c -> u.get("organId").equals(s(c, "organId")); }

    static Predicate<Map<String, Object>> mine(User u) { return x -> u.get("loginname").equals(s(x, "loginname")); }

    /** True when a request that is not rejected was made from the statement. */
    static boolean applied(Map<String, Object> check) {
        return !store().filter("rebates", x -> s(check, "id").equals(s(x, "rebateId")) && !"0".equals(s(x, "statusId"))).isEmpty();
    }

    /** The user's statements for the tab or picker named by checkStatusId. */
    static Object checks(Request r, User u) {
        String mode = r.param("checkStatusId"), from = r.param("startDate"), to = r.param("endDate");
        Predicate<Map<String, Object>> p = switch (mode) {
            case "2" -> c -> Set.of("1", "3").contains(s(c, "checkStatusId")) && within(s(c, "checkDate"), from, to);
            case "1" -> c -> Set.of("2", "3", "4").contains(s(c, "checkStatusId")) && within(s(c, "checkDate"), from, to);
            case "3" -> c -> "4".equals(s(c, "checkStatusId")) && !applied(c);
            default -> null;
        };
        if (p == null) return error(-1, "checkStatusId参数错误");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store().filter("rebateChecks", organ(u).and(p))) {
            Map<String, Object> x = pick(c, CHECK_KEYS);
            x.put("checkStatus", REBATE_STATES.getOrDefault(s(c, "checkStatusId"), s(c, "checkStatus")));
            out.add(x);
        }
        if (!r.param("pageNo").isEmpty()) {
            int size = Math.max(1, Integer.parseInt(r.param("pageSize").isEmpty() ? "10" : r.param("pageSize")));
            int start = Math.min(Integer.parseInt(r.param("pageNo")) * size, out.size());
            out = out.subList(start, Math.min(start + size, out.size()));
        }
        return list(out);
    }

    /** The user's statement with this id that waits for the user (status 1 or 3), or null. */
    static Map<String, Object> open(User u, String id) {
        Map<String, Object> c = store().find("rebateChecks", "id", id);
        return c != null && organ(u).test(c) && Set.of("1", "3").contains(s(c, "checkStatusId")) ? c : null;
    }

    /** Confirms every statement of the comma list id (all must wait for the user): status 4. */
    static Object confirmChecks(Request r, User u) {
        Set<String> all = ids(r.param("id"));
        if (all.isEmpty()) return error(-1, "请选择对账单");
        for (String id : all) if (open(u, id) == null) return error(-1, "对账单" + id + "不可确认");
        for (String id : all) {
            Map<String, Object> c = open(u, id);
            c.put("checkStatusId", "4");
            c.put("checkStatus", REBATE_STATES.get("4"));
            c.put("confirmDate", HomeActions.now());
        }
        return okMsg("", "已确认");
    }

    /** Appeals one statement with the user's reason (remark): status 2. */
    static Object appealCheck(Request r, User u) {
        Map<String, Object> c = open(u, r.param("id"));
        if (c == null) return error(-1, "对账单不可申诉");
        if (r.param("remark").trim().isEmpty()) return error(-1, "请输入申诉内容");
        c.put("checkStatusId", "2");
        c.put("checkStatus", REBATE_STATES.get("2"));
        c.put("remark", r.param("remark").trim());
        return okMsg("", "已申诉");
    }

    static BigDecimal amount(String text) {
        return text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }

    /** The name the user saw for deduct type id (the login's rebatePolicies), else its own label. */
    static String typeName(String id) {
        Map<String, Object> p = store().find("rebatePolicies", "id", id);
        return p != null ? s(p, "name") : TYPE_NAMES.get(id);
    }

    /**
     * A rebate request for the confirmed statement applyId, split into credit (type 1), cash (2)
     * and goodsPayment (3), which must add up to the statement's money.
     */
    static Object apply(Request r, User u) {
        Map<String, Object> c = store().find("rebateChecks", "id", r.param("applyId"));
        if (c == null || !organ(u).test(c) || !"4".equals(s(c, "checkStatusId"))) return error(-1, "返利对账单不可申请");
        if (applied(c)) return error(-1, "该对账单已申请返利");
        Map<String, BigDecimal> parts = new LinkedHashMap<>();
        try {
            parts.put("1", amount(r.param("credit")));
            parts.put("2", amount(r.param("cash")));
            parts.put("3", amount(r.param("goodsPayment")));
        } catch (NumberFormatException e) {
            return error(-1, "金额格式错误");
        }
        BigDecimal total = parts.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        if (total.compareTo(new BigDecimal(s(c, "money"))) != 0) return error(-1, "申请金额与返利金额不相等");
        List<Map<String, Object>> details = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : parts.entrySet()) {
            if (e.getValue().signum() == 0) continue;
            names.add(typeName(e.getKey()));
            details.add(row("rebateType", typeName(e.getKey()), "rebateTypeId", e.getKey(), "billNo", "",
                    "money", e.getValue().stripTrailingZeros().toPlainString(), "status", "待审核", "statusId", "1"));
        }
        String applyId = String.format("RA%s%03d", today().replace("-", ""), store().table("rebates").size() + 1);
        store().insert("rebates", row("applyId", applyId, "loginname", u.get("loginname"), "rebateId", s(c, "id"),
                "rebateCode", s(c, "rebateCode"), "money", total.stripTrailingZeros().toPlainString(), "rebateDate", today(),
                "statusId", "1", "status", REQUEST_STATES.get("1"), "bdName", s(c, "bdName"), "bdWName", s(c, "bdWName"),
                "bdOrganId", s(c, "bdOrganId"), "warehouseId", s(c, "warehouseId"), "rebateType", String.join("/", names),
                "rebatePolicy", s(c, "rebatePolicy"), "remark", "", "details", details, "confirmMsg", "", "picUrls", List.of()));
        return okMsg("", "申请成功");
    }

    /**
     * The user's rebate requests: statusId "1" the history filtered by rebateDate range, deduct
     * type (a detail of that type), upstream BD organ and its warehouse; "2" those paid and
     * waiting for the user's confirmation.
     */
    static Object requests(Request r, User u) {
        String mode = r.param("statusId"), type = r.param("type"), organId = r.param("organId"), wh = r.param("warehouseId");
        Predicate<Map<String, Object>> p = switch (mode) {
            case "1" -> x -> within(s(x, "rebateDate"), r.param("startDate"), r.param("endDate"))
                    && (type.isEmpty() || details(x).stream().anyMatch(d -> type.equals(s(d, "rebateTypeId"))))
                    && (organId.isEmpty() || organId.equals(s(x, "bdOrganId")))
                    && (wh.isEmpty() || wh.equals(s(x, "warehouseId")));
            case "2" -> x -> "2".equals(s(x, "statusId"));
            default -> null;
        };
        if (p == null) return error(-1, "statusId参数错误");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : store().filter("rebates", mine(u).and(x -> x.containsKey("statusId")).and(p))) {
            out.add(pick(x, REQUEST_KEYS));
        }
        return list(out);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> details(Map<String, Object> x) {
        Object d = x.get("details");
        return d instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
    }

    /** Confirms that a paid request (statusId 2) was received: it and its paid details become confirmed. */
    static Object confirmRequest(Request r, User u) {
        Map<String, Object> x = store().find("rebates", "applyId", r.param("applyId"));
        if (x == null || !mine(u).test(x)) return error(-1, "申请不存在");
        if (!"2".equals(s(x, "statusId"))) return error(-1, "该申请不在待确认状态");
        x.put("statusId", "3");
        x.put("status", REQUEST_STATES.get("3"));
        for (Map<String, Object> d : details(x)) {
            if ("3".equals(s(d, "statusId"))) {
                d.put("statusId", "4");
                d.put("status", "已确认");
            }
        }
        x.put("confirmMsg", String.format("返利%s元已于%s确认到账", s(x, "money"), today()));
        return okMsg("", "已确认到账");
    }
}
