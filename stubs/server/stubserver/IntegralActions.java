package stubserver;

import static stubserver.HomeActions.list;
import static stubserver.HomeActions.now;
import static stubserver.HomeActions.num;
import static stubserver.HomeActions.pick;
import static stubserver.HomeActions.row;
import static stubserver.HomeActions.s;
import static stubserver.HomeActions.sorted;
import static stubserver.HomeActions.user;
import static stubserver.ScanActions.organName;
import static stubserver.StubServer.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The INTEGRAL area's actions. Points: the balance ("points", HomeActions.points), its movements
 * ("pointDetails": modeId 1 gained / 2 spent) and the exchange standard ("bonusCriteria", per
 * product). Exchange applications ("deductions"): an application freezes its points (usable to
 * unusable) and waits for review (statusId 1); a rejected one (2) gave them back; a cash one the
 * backend paid (3) waits for the user's confirmation, which spends the frozen points (4).
 * Yearly bonus: the user's year ("bonusYears": target, appraisal, rebate confirmed), the points
 * earned per customer and product ("bonusDetails"), customer targets ("bonusTargets") and their
 * rebate confirmations ("bonusConfirms"). Rebate vouchers are read from "rebates".
 */
final class IntegralActions {
    static final Map<String, String> STATUS = Map.of("1", "待审核", "2", "已驳回", "3", "待确认", "4", "已确认");
    /** Cash value of one point (元). */
    static final BigDecimal YUAN_PER_POINT = new BigDecimal("0.1");

    private IntegralActions() {}

    static void register() {
        route("queryUserPointDetailAction.do", user(IntegralActions::pointDetails));
        route("querySBonusCriteriaAction.do", user(IntegralActions::criteria));
        route("applyPointPaymentDeductionAction.do", user(IntegralActions::apply));
        route("queryPointPaymentDeductionListAction.do", user(IntegralActions::deductions));
        route("confirmPointPaymentDeductionAction.do", user(IntegralActions::confirm));
        route("queryBonusExchangeDetailAction.do", user(IntegralActions::voucher));
        route("queryRebateDetailAction.do", user(IntegralActions::rebateVoucher));
        route("queryBonusAction.do", user(IntegralActions::bonus));
        route("dealbackproiftAction.do", user(IntegralActions::confirmYearRebate));
        route("queryBonusConfirmAction.do", user(IntegralActions::bonusConfirms));
        route("updBonusConfirmAction.do", user(IntegralActions::confirmCustomerRebate));
        route("queryBonusTargetAction.do", user(IntegralActions::targets));
        route("queryBonusTargetDetailAction.do", user(IntegralActions::targetDetails));
        route("queryBonusDetailAction.do", user(IntegralActions::bonusDetails));
    }

    static Predicate<Map<String, Object>> mine(User u) { return row -> u.get("loginname").equals(s(row, "loginname")); }

    /** The date (yyyy-MM-dd...) lies within the optional bounds, compared by day. */
    static boolean between(String date, String from, String to) {
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** The user's "points" row (HomeActions.points makes it on first use). */
    static Map<String, Object> balance(User u) {
        HomeActions.points(null, u);
        return store().find("points", "loginname", u.get("loginname"));
    }

    static void addPoints(User u, String key, long delta) {
        Map<String, Object> p = balance(u);
        p.put(key, num(p, key) + delta);
    }

    static void movement(User u, String modeId, long point, String reason, String status, String applyId) {
        store().insert("pointDetails", row("loginname", u.get("loginname"), "pointChangeDate", now(), "point", point,
                "modeId", modeId, "pointChangeReasonLabel", reason, "status", status, "applyId", applyId));
    }

    // ---- points -------------------------------------------------------------------------------

    /** The user's movements, newest first: startDate/endDate and mode (1/2) filter, pageSize/pageNo (from 1) page. */
    static Object pointDetails(Request r, User u) {
        String mode = r.param("mode");
        List<Map<String, Object>> all = sorted(store().filter("pointDetails", mine(u).and(d -> between(s(d, "pointChangeDate"),
                r.param("startDate"), r.param("endDate")) && (mode.isEmpty() || mode.equals(s(d, "modeId"))))), "pointChangeDate", true)
                .stream().map(d -> {
                    Map<String, Object> m = pick(d, "pointChangeDate", "point", "pointChangeReasonLabel", "status");
                    m.put("point", s(d, "point"));
                    m.put("mode", "1".equals(s(d, "modeId")) ? "获得" : "消耗");
                    return m;
                }).toList();
        if (!r.param("pageSize").isEmpty()) {
            int size = HomeActions.intParam(r, "pageSize", 10), from = Math.min((HomeActions.intParam(r, "pageNo", 1) - 1) * size, all.size());
            all = all.subList(from, Math.min(from + size, all.size()));
        }
        return ok(all);
    }

    /** The exchange standard of each product in the catalogue. */
    static Object criteria(Request r, User u) {
        return list(store().table("bonusCriteria").stream().map(c -> {
            Map<String, Object> p = store().find("products", "productId", s(c, "productId"));
            Map<String, Object> m = pick(c, "cartonSpecMode", "packQuantity", "scanPoint", "gradePoint", "exchangePoint");
            m.put("productCode", s(c, "productId"));
            m.put("productName", p == null ? "" : s(p, "productName"));
            m.put("materialCode", p == null ? "" : s(p, "mcode"));
            m.put("specMode", p == null ? "" : s(p, "specMode"));
            return m;
        }).toList());
    }

    // ---- exchange applications -----------------------------------------------------------------

    /** A new application of type, point, upstream BD organId (one of the user's type-1 organs) and its warehouseId. */
    static Object apply(Request r, User u) {
        String type = r.param("type"), organId = r.param("organId"), warehouseId = r.param("warehouseId");
        if (store().find("deductTypes", "id", type) == null) return error(-1, "兑换类型不存在");
        Map<String, Object> organ = store().find("organs", "organId", organId);
        if (organ == null || !u.get("loginname").equals(s(organ, "owner")) || !"1".equals(s(organ, "typeName")))
            return error(-1, "上游BD不存在");
        Map<String, Object> wh = store().find("warehouses", "warehouseId", warehouseId);
        if (wh == null || !organId.equals(s(wh, "organId"))) return error(-1, "仓库不属于该上游BD");
        long point;
        try {
            point = new BigDecimal(r.param("point")).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return error(-1, "兑换积分须为正整数");
        }
        if (point <= 0) return error(-1, "兑换积分须为正整数");
        if (point > num(balance(u), "usablePoint")) return error(-1, "可用积分不足");

        String day = now().substring(0, 10).replace("-", "");
        String applyId = "JF" + day + String.format("%03d", store().filter("deductions", d -> s(d, "applyId").startsWith("JF" + day)).size() + 1);
        store().insert("deductions", row("applyId", applyId, "loginname", u.get("loginname"), "typeId", type, "organId", organId,
                "warehouseId", warehouseId, "point", point, "money", money(point), "billNo", "", "statusId", "1", "remark", "",
                "applyDate", now(), "picUrls", new ArrayList<>()));
        addPoints(u, "usablePoint", -point);
        addPoints(u, "unusablePoint", point);
        movement(u, "2", point, "积分兑换 " + applyId, "冻结中", applyId);
        Map<String, Object> reply = ok(row("applyId", applyId));
        reply.put("returnMsg", "申请已提交");
        return reply;
    }

    static String money(long point) {
        return YUAN_PER_POINT.multiply(BigDecimal.valueOf(point)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * statusId 2 lists the paid cash applications (waiting for or given the user's confirmation);
     * any other value all of them. startDate/endDate (apply date), type, organId and warehouseId filter.
     */
    static Object deductions(Request r, User u) {
        String type = r.param("type"), organId = r.param("organId"), wh = r.param("warehouseId");
        boolean toConfirm = "2".equals(r.param("statusId"));
        return list(sorted(store().filter("deductions", mine(u).and(d -> between(s(d, "applyDate"), r.param("startDate"), r.param("endDate"))
                && (type.isEmpty() || type.equals(s(d, "typeId"))) && (organId.isEmpty() || organId.equals(s(d, "organId")))
                && (wh.isEmpty() || wh.equals(s(d, "warehouseId")))
                && (!toConfirm || "2".equals(s(d, "typeId")) && ("3".equals(s(d, "statusId")) || "4".equals(s(d, "statusId")))))),
                "applyDate", true).stream().map(IntegralActions::deductionRow).toList());
    }

    static Map<String, Object> deductionRow(Map<String, Object> d) {
        Map<String, Object> m = pick(d, "applyId", "applyDate", "typeId", "organId", "warehouseId", "money", "billNo", "statusId", "remark");
        m.put("point", s(d, "point"));
        Map<String, Object> type = store().find("deductTypes", "id", s(d, "typeId"));
        m.put("type", type == null ? "" : s(type, "name"));
        m.put("organName", organName(s(d, "organId")));
        Map<String, Object> wh = store().find("warehouses", "warehouseId", s(d, "warehouseId"));
        m.put("warehouseName", wh == null ? "" : s(wh, "warehouseName"));
        m.put("status", STATUS.getOrDefault(s(d, "statusId"), ""));
        return m;
    }

    static Map<String, Object> deduction(Request r, User u) {
        Map<String, Object> d = store().find("deductions", "applyId", r.param("applyId"));
        return d != null && mine(u).test(d) ? d : null;
    }

    /** The user confirms receiving a paid cash application: its frozen points are spent. */
    static Object confirm(Request r, User u) {
        Map<String, Object> d = deduction(r, u);
        if (d == null) return error(-1, "申请不存在");
        if (!"2".equals(s(d, "typeId")) || !"3".equals(s(d, "statusId"))) return error(-1, "该申请不是待确认状态");
        d.put("statusId", "4");
        d.put("confirmDate", now());
        addPoints(u, "unusablePoint", -num(d, "point"));
        store().filter("pointDetails", mine(u).and(p -> s(d, "applyId").equals(s(p, "applyId")))).forEach(p -> p.put("status", "已兑换"));
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "确认成功");
        return reply;
    }

    /** [{confirmMsg, picUrls}] of the user's application: its payment and confirmation state and the vouchers. */
    static Object voucher(Request r, User u) {
        Map<String, Object> d = deduction(r, u);
        if (d == null) return error(-1, "申请不存在");
        String msg = switch (s(d, "statusId")) {
            case "3" -> String.format("已于%s支付%s元，请确认收款", s(d, "payDate"), s(d, "money"));
            case "4" -> String.format("已于%s支付%s元，已于%s确认收款", s(d, "payDate"), s(d, "money"), s(d, "confirmDate"));
            default -> STATUS.getOrDefault(s(d, "statusId"), "");
        };
        return ok(List.of(row("confirmMsg", msg, "picUrls", d.getOrDefault("picUrls", List.of()))));
    }

    static Object rebateVoucher(Request r, User u) {
        Map<String, Object> d = store().find("rebates", "applyId", r.param("applyId"));
        if (d == null || !mine(u).test(d)) return error(-1, "申请不存在");
        return ok(List.of(pick(d, "confirmMsg", "picUrls")));
    }

    // ---- yearly bonus ---------------------------------------------------------------------------

    static List<Map<String, Object>> earned(User u, String datePrefix, String organId) {
        return store().filter("bonusDetails", mine(u).and(b -> s(b, "makeDate").startsWith(datePrefix)
                && (organId.isEmpty() || organId.equals(s(b, "organId")))));
    }

    static long sum(List<Map<String, Object>> rows) { return rows.stream().mapToLong(b -> num(b, "bonusPoint")).sum(); }

    static Map<String, Object> year(Request r, User u) {
        return store().filter("bonusYears", mine(u).and(y -> r.param("year").equals(s(y, "year")))).stream().findFirst().orElse(null);
    }

    /** The actual points: the year's earned points times the appraisal percentage, rounded. */
    static long actual(User u, Map<String, Object> y) {
        String appraise = s(y, "appraise").replace("%", "");
        BigDecimal rate = appraise.isEmpty() ? BigDecimal.ZERO : new BigDecimal(appraise).movePointLeft(2);
        return rate.multiply(BigDecimal.valueOf(sum(earned(u, s(y, "year"), "")))).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** The user's year: {organName, bonusTarget, bonusPoint (earned that year), appraise, actualPoint, backprofit}. */
    static Object bonus(Request r, User u) {
        Map<String, Object> y = year(r, u);
        if (y == null) return error(-2, "没有数据");
        return ok(row("organName", u.get("organName"), "bonusTarget", s(y, "bonusTarget"), "bonusPoint", String.valueOf(sum(earned(u, s(y, "year"), ""))),
                "appraise", s(y, "appraise"), "actualPoint", String.valueOf(actual(u, y)), "backprofit", s(y, "backprofit")));
    }

    /** Confirms the year's rebate once: its actual points become usable. */
    static Object confirmYearRebate(Request r, User u) {
        Map<String, Object> y = year(r, u);
        if (y == null) return error(-1, "该年度没有积分");
        if ("1".equals(s(y, "confirmed"))) return error(-1, "该年度返利已确认");
        long points = actual(u, y);
        if (points <= 0) return error(-1, "系统评价未完成，不能确认返利");
        y.put("confirmed", "1");
        addPoints(u, "usablePoint", points);
        movement(u, "1", points, s(y, "year") + "年度返利", "已生效", "");
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "返利确认成功");
        return reply;
    }

    /** The customers' rebates of a year: reached when their earned points meet the target; rebate = points times rate. */
    static Object bonusConfirms(Request r, User u) {
        String organId = r.param("organId");
        return list(store().filter("bonusConfirms", mine(u).and(c -> r.param("year").equals(s(c, "year"))
                && (organId.isEmpty() || organId.equals(s(c, "organId"))))).stream().map(c -> {
            long cur = sum(earned(u, s(c, "year"), s(c, "organId")));
            BigDecimal rate = new BigDecimal(s(c, "rebateRate").replace("%", "")).movePointLeft(2);
            Map<String, Object> m = pick(c, "organId", "isSupported", "isConfirmed", "rebateRate", "targetPoint");
            m.put("organName", organName(s(c, "organId")));
            m.put("curPoint", String.valueOf(cur));
            m.put("isReached", cur >= num(c, "targetPoint") ? "1" : "0");
            m.put("rebate", rate.multiply(BigDecimal.valueOf(cur)).setScale(2, RoundingMode.HALF_UP).toPlainString());
            return m;
        }).toList());
    }

    static Object confirmCustomerRebate(Request r, User u) {
        Map<String, Object> c = store().filter("bonusConfirms", mine(u).and(b -> r.param("year").equals(s(b, "year"))
                && r.param("organId").equals(s(b, "organId")))).stream().findFirst().orElse(null);
        if (c == null) return error(-1, "没有该客户的返利");
        if (sum(earned(u, s(c, "year"), s(c, "organId"))) < num(c, "targetPoint")) return error(-1, "未达标，不能确认返利");
        c.put("isConfirmed", r.param("isConfirmed"));
        Map<String, Object> reply = ok("");
        reply.put("returnMsg", "确认成功");
        return reply;
    }

    /** Customer targets of a year and type, with the points each customer earned that year. */
    static Object targets(Request r, User u) {
        String organId = r.param("organId"), type = r.param("type");
        return list(store().filter("bonusTargets", mine(u).and(t -> r.param("year").equals(s(t, "year"))
                && (type.isEmpty() || type.equals(s(t, "type"))) && (organId.isEmpty() || organId.equals(s(t, "organId"))))).stream().map(t -> {
            Map<String, Object> m = pick(t, "organId", "year", "ammount", "bonuspoint");
            m.put("organName", organName(s(t, "organId")));
            m.put("curBonusPoint", String.valueOf(sum(earned(u, s(t, "year"), s(t, "organId")))));
            return m;
        }).toList());
    }

    /** Per customer (of organ type "type" when given) the points earned in the year, summed per product. */
    static Object targetDetails(Request r, User u) {
        String type = r.param("type");
        Map<String, List<Map<String, Object>>> byOrgan = new LinkedHashMap<>();
        for (Map<String, Object> b : earned(u, r.param("year"), r.param("organId"))) {
            Map<String, Object> organ = store().find("organs", "organId", s(b, "organId"));
            if (type.isEmpty() || organ != null && type.equals(s(organ, "typeName")))
                byOrgan.computeIfAbsent(s(b, "organId"), k -> new ArrayList<>()).add(b);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        byOrgan.forEach((organId, rows) -> {
            Map<String, Map<String, Object>> byProduct = new LinkedHashMap<>();
            for (Map<String, Object> b : rows) {
                Map<String, Object> d = byProduct.computeIfAbsent(s(b, "productId"), id -> product(id, 0, 0));
                d.put("amount", String.valueOf(num(d, "amount") + num(b, "amount")));
                d.put("bonusPoint", String.valueOf(num(d, "bonusPoint") + num(b, "bonusPoint")));
            }
            out.add(row("organName", organName(organId), "year", r.param("year"), "curBonusPoint", String.valueOf(sum(rows)),
                    "details", new ArrayList<>(byProduct.values())));
        });
        return list(out);
    }

    static Map<String, Object> product(String productId, long amount, long point) {
        Map<String, Object> p = store().find("products", "productId", productId);
        return row("productName", p == null ? productId : s(p, "productName"), "spec", p == null ? "" : s(p, "specMode"),
                "amount", String.valueOf(amount), "bonusPoint", String.valueOf(point));
    }

    /** The points earned in a month (fromDate yyyy-MM), one row per delivery. */
    static Object bonusDetails(Request r, User u) {
        return list(earned(u, r.param("fromDate"), r.param("organId")).stream().map(b -> {
            Map<String, Object> m = product(s(b, "productId"), num(b, "amount"), num(b, "bonusPoint"));
            m.put("organName", organName(s(b, "organId")));
            m.put("bonusType", s(b, "bonusType"));
            m.put("makeDate", s(b, "makeDate"));
            return m;
        }).toList());
    }
}
