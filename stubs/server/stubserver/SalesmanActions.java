package stubserver;

import static stubserver.HomeActions.bare;
import static stubserver.HomeActions.list;
import static stubserver.HomeActions.now;
import static stubserver.HomeActions.num;
import static stubserver.HomeActions.row;
import static stubserver.HomeActions.s;
import static stubserver.StubServer.*;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The SALESMAN area's actions: incentive-activity audits, the salesman's customers (SCP new
 * customers, BZT retailers and large farmers, the SCP query) with their audit, verification and
 * pickers, service (visit) records, and the audits of transfer requests, stock-check requests and
 * rebate appeals. Every caller is a salesman (users.sales "1"); the form pairs Username/Password
 * and username/password are both taken (the screens send one or the other), and the region
 * pickers send the user's accessToken as a header.
 *
 * <p>Tables the salesman owns (rows keyed by "salesman" = the salesman's loginname):
 * incentiveActivities {participateId, salesman, customerCode, customerName, name, region, startTime,
 * endTime, participateTime, auditStatusId 1 pending / 2 approved / 3 rejected, auditStatusName,
 * auditMsg, msg, images[], videos[{coverImgUrl}], videoPlayerUrls[]};
 * scpEndUsers (source 0) {organId, salesman, organCode, organName, organType, organTypeName, name,
 * mobile, statusId 0 pending / 1 passed / 2 rejected, statusName, provinceName, cityName, areaName,
 * address, remark, creditCode, isValidated, regionId, regionName, areaId, cityId, countyId,
 * parents[organ names]};
 * bztCustomers (source 1) {customerId, orgId, salesman, customerName, customerType,
 * customerTypeName, contact, mobile, auditStatus 1 pending / 2 passed / 3 rejected, usableStatus
 * 1 usable / 2 closed, provinceName, cityName, countyName, address, startCoopYear (yyyy-MM), crops
 * (names), cropId (codes), principalCode, principalName, tier, imageUri, poaUri, idCardUri,
 * idCardBackUri, poaStatus, annualPurchasingTarget, remark, creditCode, isValidated, regionId,
 * regionName, areaId, cityId, countyId, sources[names], targets[{brandName, target}]};
 * scpRetailers (source 2) {code, salesman, name, customerType (label), customerTypeCode, contact,
 * mobileNo, province, city, county, address, creditCode, region, status, regionId, areaId, cityId,
 * countyId}; salesRegions {level region/area/city/county, id, name, parentId};
 * customerParams {kind crop/customerType/tier, code, name}; principals {code, name, regionId};
 * dicts {type, id, name}; visitLogs {id, loginname, orgId, orgName, contact, fromTime, toTime,
 * visitCount, commTypeId, commTypeName, visitLog, imgIds[], statusName, createDate};
 * visitLogFiles {fileId, loginname, fileName, size, uploadDate}; salesmanOrgans {salesman,
 * organId}: the retailers' organs a salesman looks after.
 *
 * <p>Tables shared with the retailer's side, read and changed here (the salesman sees the rows of
 * his organs, by salesmanOrgans):
 * <ul>
 * <li>stockCheckApplies (INVENTORY writes them): {billNo, loginname, organId, organName, billType
 * "1" 条码盘点 / "2" 数量盘点 (a label is kept as it is), planDate, status "1" waiting for the
 * salesman's audit / "2" rejected / "3" approved, to be counted / "4" done, remark (the recount
 * reason), productName and specMode (comma lists of the products to count)}. The audit sets status
 * 3 or 2, auditReason, auditor, auditDate.</li>
 * <li>transferApplies (RETURN_TRANSFER's applyTransferAction.do writes them): {billNo, loginname,
 * fromOrganId, fromOrgan, fromWarehouse, toOrganId, toOrgan, toWarehouse, type (label), status "1"
 * waiting for audit / "2" approved / "3" rejected, reason, details[{productId, quantity}]}; product
 * name, spec and unit come from "products". The audit sets status, statusName, auditReason,
 * auditor, auditDate.</li>
 * <li>rebateChecks (REBATE's rebate reconciliation reads and writes them): the RebateCheckListBean
 * keys {id, rebateCode, rebateCondition, target, achievement, checkStatus, checkStatusId, bdName,
 * quarter, money, bdWName, inOrOut, mark, rebatePolicy, remark, rebateRate, productQualified,
 * otherQualified, appraisalConsume, fieldName, fieldValue} plus organId and checkDate (yyyy-MM-dd);
 * checkStatusId "1" to confirm / "2" appealed (remark = the appeal) / "3" appeal answered (remark =
 * the answer, appealRemark = the appeal) / "4" confirmed. Answering sets 3, appealRemark, remark,
 * handler, handleDate.</li>
 * </ul>
 */
final class SalesmanActions {
    static final Map<String, String> AUDIT_NAMES = Map.of("1", "待审核", "2", "审核通过", "3", "审核驳回");
    static final Map<String, String> END_USER_NAMES = Map.of("0", "审核中", "1", "审核通过", "2", "审核未通过");
    static final Map<String, String> STOCK_CHECK_TYPES = Map.of("1", "条码盘点", "2", "数量盘点");
    static final Map<String, String> STOCK_CHECK_STATES = Map.of("1", "待审核", "2", "已驳回", "3", "待盘点", "4", "已完成");
    static final Map<String, String> TRANSFER_STATES = Map.of("1", "待审核", "2", "审核通过", "3", "审核拒绝");
    static final Map<String, String> REBATE_STATES = Map.of("1", "待确认", "2", "已申诉", "3", "申诉已处理", "4", "已确认");

    private SalesmanActions() {}

    /** An action for a logged-in salesman. */
    interface SalesAction { Object handle(Request r, User u) throws Exception; }

    static void register() {
        route("listActivity", salesman(SalesmanActions::listActivity));
        route("activityDetail", salesman(SalesmanActions::activityDetail));
        route("auditActivity", salesman(SalesmanActions::auditActivity));

        route("queryRetailerAction.do", salesman(SalesmanActions::scpQuery));
        route("queryEndUserAction.do", salesman(SalesmanActions::endUsers));
        route("queryBztCustomer", salesman(SalesmanActions::bztCustomers));
        route("updBztCustomer", salesman(SalesmanActions::updateStartYear));
        route("queryParentOrganAction.do", salesman(SalesmanActions::parentOrgans));
        route("auditEndUserAction.do", salesman(SalesmanActions::auditEndUser));
        route("auditBztCustomer", salesman(SalesmanActions::auditBzt));
        route("queryBztCustomerDetail", salesman(SalesmanActions::bztDetail));
        route("identifyCustomerAction.do", salesman(SalesmanActions::identifyEndUser));
        route("identifyCustomer", salesman(SalesmanActions::identifyBzt));
        byPath("param", "/customer/param", salesman(SalesmanActions::params));
        route("querySsPr", salesman(SalesmanActions::principals));
        byPath("region", "/rtci/region", salesman((r, u) -> list(places("region", null))));
        byPath("area", "/rtci/area", salesman((r, u) -> list(places("area", ids(r.param("regionId"))))));
        byPath("city", "/scp/city", token((r, u) -> places("city", ids(r.param("areaId")))));
        byPath("county", "/scp/county", token((r, u) -> places("county", ids(r.param("cityId")))));

        byPath("dict", "/rtci/dict", salesman(SalesmanActions::dict));
        route("uploadVisitLogFile", salesman(SalesmanActions::uploadVisitFile));
        byPath("add", "/visitlog/add", salesman(SalesmanActions::addVisitLog));
        byPath("list", "/visitlog/list", salesman(SalesmanActions::visitLogs));
        route("queryCustomerCondition", salesman(SalesmanActions::visitCustomers));

        route("queryStockMoveToAuditAction.do", salesman(SalesmanActions::transfersToAudit));
        route("auditStockMoveAction.do", salesman(SalesmanActions::auditTransfer));
        route("queryStockCheckToAuditAction.do", salesman(SalesmanActions::stockChecksToAudit));
        route("auditStockCheckAction.do", salesman(SalesmanActions::auditStockCheck));

        route("queryAppealedRebateCheckListAction.do", salesman(SalesmanActions::appealedRebates));
        route("confirmAppealedRebateCheckAction.do", salesman(SalesmanActions::answerAppeal));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * Runs the action for a salesman named by Username/Password or username/password. Replies the
     * screens Gson-parse into typed returnData get no "" returnData on errors.
     */
    static Action salesman(SalesAction a) {
        return r -> {
            synchronized (store()) {
                User u = auth(r);
                if (u == null) u = lower(r);
                if (u == null) return bare(error(-1, "用户名或密码错误"));
                if (!"1".equals(u.get("sales"))) return bare(error(-1, "非业务员账号，无权操作"));
                return bare(a.handle(r, u));
            }
        };
    }

    /** The user of the lower-case pair username/password, or null. */
    static User lower(Request r) {
        String name = r.param("username"), pw = r.param("password");
        if (name.isEmpty() || pw.isEmpty()) return null;
        Map<String, Object> row = store().find("users", "loginname", name);
        return row != null && pw.equals(String.valueOf(row.get("password"))) ? new User(row) : null;
    }

    /** The SCP region pickers: the user of the accessToken header; {code 200, data} or {code 401, message}. */
    static Action token(SalesAction a) {
        return r -> {
            synchronized (store()) {
                String t = r.headers.getOrDefault("accesstoken", "");
                Map<String, Object> row = t.isEmpty() ? null : store().find("users", "accessToken", t);
                if (row == null) return row("code", 401, "message", "accessToken无效");
                return row("code", 200, "message", "成功", "data", a.handle(r, new User(row)));
            }
        };
    }

    /**
     * Serves the path under a last segment other areas share (add, list, param ...); other paths
     * go to the action registered under that name before.
     */
    static void byPath(String name, String path, Action action) {
        Action other = ACTIONS.get(name);
        route(name, r -> r.path.endsWith(path) ? action.handle(r)
                : other != null ? other.handle(r) : error(-1, "unknown action " + r.path));
    }

    static Map<String, Object> okMsg(Object data, String msg) {
        Map<String, Object> reply = ok(data);
        reply.put("returnMsg", msg);
        return reply;
    }

    /** A comma list as a set of its non-blank entries. */
    static Set<String> ids(String csv) {
        return Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toSet());
    }

    /** True when the filter is blank or the row's value is one of its comma-listed values. */
    static boolean in(String csv, Map<String, Object> row, String key) {
        return csv.isEmpty() || ids(csv).contains(s(row, key));
    }

    /** True when the keyword is blank or one of the keys' values contains it. */
    static boolean matches(String keyword, Map<String, Object> row, String... keys) {
        if (keyword.isEmpty()) return true;
        for (String k : keys) if (s(row, k).contains(keyword)) return true;
        return false;
    }

    /** The day part (yyyy-MM-dd) of a date or date-time text. */
    static String day(String text) { return text.length() >= 10 ? text.substring(0, 10) : text; }

    /** True when the day lies in from..to (either end may be blank). */
    static boolean within(String day, String from, String to) {
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** One page (pageNo from 1, pageSize) of the rows. */
    static <T> List<T> page(Request r, List<T> rows) {
        int size = HomeActions.intParam(r, "pageSize", 100), no = HomeActions.intParam(r, "pageNo", 1);
        int from = Math.min((no - 1) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    static List<Map<String, Object>> mine(String table, User u, Predicate<Map<String, Object>> p) {
        return store().filter(table, x -> u.get("loginname").equals(s(x, "salesman")) && p.test(x));
    }

    static Map<String, Object> mineOne(String table, String key, String value, User u) {
        List<Map<String, Object>> rows = mine(table, u, x -> value.equals(s(x, key)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The organs (organId) of the retailers the salesman looks after. */
    static Set<String> organs(User u) {
        return store().filter("salesmanOrgans", x -> u.get("loginname").equals(s(x, "salesman"))).stream()
                .map(x -> s(x, "organId")).collect(Collectors.toSet());
    }

    static String organName(Map<String, Object> row, String nameKey, String idKey) {
        if (!s(row, nameKey).isEmpty()) return s(row, nameKey);
        return ScanActions.organName(s(row, idKey));
    }

    @SuppressWarnings("unchecked")
    static List<Object> listOf(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    static List<Map<String, Object>> pickAll(List<Map<String, Object>> rows, String... keys) {
        return rows.stream().map(x -> HomeActions.pick(x, keys)).collect(Collectors.toList());
    }

    // ---- incentive activities ------------------------------------------------------------------

    /** statusId a comma list of audit states; participateTime's day within startDate..endDate; newest first. */
    static Object listActivity(Request r, User u) {
        String status = r.param("statusId"), from = r.param("startDate"), to = r.param("endDate");
        if (status.isEmpty()) return error(-1, "statusId不能为空");
        List<Map<String, Object>> rows = mine("incentiveActivities", u, a -> in(status, a, "auditStatusId")
                && within(day(s(a, "participateTime")), from, to));
        rows.sort(Comparator.comparing((Map<String, Object> a) -> s(a, "participateTime")).reversed());
        return list(pickAll(rows, "participateId", "customerCode", "customerName", "name", "region", "startTime", "endTime",
                "participateTime", "auditStatusId", "auditStatusName"));
    }

    static Object activityDetail(Request r, User u) {
        Map<String, Object> a = mineOne("incentiveActivities", "participateId", r.param("participateId"), u);
        if (a == null) return error(-1, "活动不存在");
        return ok(HomeActions.pick(a, "participateId", "name", "participateTime", "msg", "images", "videos", "videoPlayerUrls"));
    }

    /** auditResult 2 approves, 3 rejects (auditMsg needed); only a pending participation. */
    static Object auditActivity(Request r, User u) {
        Map<String, Object> a = mineOne("incentiveActivities", "participateId", r.param("participateId"), u);
        String result = r.param("auditResult");
        if (a == null) return error(-1, "活动不存在");
        if (!"1".equals(s(a, "auditStatusId"))) return error(-1, "该活动已审核");
        if (!result.equals("2") && !result.equals("3")) return error(-1, "auditResult参数错误");
        if (result.equals("3") && r.param("auditMsg").trim().isEmpty()) return error(-1, "驳回须填写备注");
        a.put("auditStatusId", result);
        a.put("auditStatusName", AUDIT_NAMES.get(result));
        a.put("auditMsg", r.param("auditMsg"));
        a.put("auditDate", now());
        return okMsg("", "审核成功");
    }

    // ---- customer lists -----------------------------------------------------------------------

    /** Source 2: keyword on code/name/contact; region, area, city, county and type (codes) lists. */
    static Object scpQuery(Request r, User u) {
        List<Map<String, Object>> rows = mine("scpRetailers", u, x -> matches(r.param("keyword"), x, "code", "name", "contact")
                && places(r, x) && in(r.param("customerType"), x, "customerTypeCode"));
        return list(pickAll(page(r, rows), "code", "name", "customerType", "contact", "mobileNo", "province", "city", "county",
                "address", "creditCode", "region", "status"));
    }

    /** The region, area, city and county filters of the customer lists. */
    static boolean places(Request r, Map<String, Object> x) {
        return in(r.param("regionId"), x, "regionId") && in(r.param("areaId"), x, "areaId")
                && in(r.param("cityId"), x, "cityId") && in(r.param("countyId"), x, "countyId");
    }

    /** Source 0: statusId 0/1/2 (required), keyword on code/name/contact, places, type codes (organType). */
    static Object endUsers(Request r, User u) {
        String status = r.param("statusId");
        if (!END_USER_NAMES.containsKey(status)) return error(-1, "statusId参数错误");
        List<Map<String, Object>> rows = mine("scpEndUsers", u, x -> status.equals(s(x, "statusId"))
                && matches(r.param("keyword"), x, "organCode", "organName", "name") && places(r, x)
                && in(r.param("customerType"), x, "organType"));
        return list(pickAll(page(r, rows), "organId", "organCode", "organName", "organType", "organTypeName", "name", "mobile",
                "statusId", "statusName", "provinceName", "cityName", "areaName", "address", "remark", "creditCode",
                "regionName", "isValidated"));
    }

    /**
     * Source 1: statusId 1/2/3 (audit state, required), keyword on id/name/contact, places, type
     * codes, tier names, the start month within coopStartTime..coopEndTime, any of the crop codes,
     * the yearly target within annualTargetFrom..To, usableStatus. coopDuration is worked out from
     * the start month as the app does (whole years to today).
     */
    static Object bztCustomers(Request r, User u) {
        String status = r.param("statusId"), crops = r.param("crops");
        if (!AUDIT_NAMES.containsKey(status)) return error(-1, "statusId参数错误");
        String from = r.param("coopStartTime"), to = r.param("coopEndTime");
        List<Map<String, Object>> rows = mine("bztCustomers", u, x -> status.equals(s(x, "auditStatus"))
                && matches(r.param("keyword"), x, "customerId", "customerName", "contact") && places(r, x)
                && in(r.param("customerType"), x, "customerType") && in(r.param("tier"), x, "tier")
                && (from.isEmpty() && to.isEmpty() || !s(x, "startCoopYear").isEmpty() && within(s(x, "startCoopYear"), from, to))
                && (crops.isEmpty() || ids(s(x, "cropId")).stream().anyMatch(ids(crops)::contains))
                && inRange(num(x, "annualPurchasingTarget"), r.param("annualTargetFrom"), r.param("annualTargetTo"))
                && (r.param("usableStatus").isEmpty() || r.param("usableStatus").equals(s(x, "usableStatus"))));
        List<Map<String, Object>> out = pickAll(page(r, rows), "customerId", "customerName", "customerType", "customerTypeName",
                "contact", "mobile", "auditStatus", "usableStatus", "provinceName", "cityName", "countyName", "address",
                "startCoopYear", "crops", "cropId", "principalName", "imageUri", "poaUri", "idCardUri", "idCardBackUri",
                "poaStatus", "annualPurchasingTarget", "remark", "creditCode", "regionName", "isValidated");
        for (Map<String, Object> x : out) {
            x.put("auditStatusName", AUDIT_NAMES.get(s(x, "auditStatus")));
            x.put("coopDuration", years(s(x, "startCoopYear")));
        }
        return list(out);
    }

    static boolean inRange(long value, String from, String to) {
        try {
            return (from.isEmpty() || value >= Double.parseDouble(from)) && (to.isEmpty() || value <= Double.parseDouble(to));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whole years from the first of the month (yyyy-MM) to today; "" without a month. */
    static String years(String month) {
        try {
            LocalDate start = YearMonth.parse(month).atDay(1), today = LocalDate.now();
            int y = today.getYear() - start.getYear();
            if (today.getDayOfYear() < start.getDayOfYear()) y--;
            return String.valueOf(y);
        } catch (DateTimeParseException e) {
            return "";
        }
    }

    /** A month yyyy-MM not after this month, or null. */
    static YearMonth month(String text) {
        try {
            YearMonth m = YearMonth.parse(text);
            return m.isAfter(YearMonth.now()) ? null : m;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Sets a BZT customer's cooperation start month (yyyy-MM, not in the future). */
    static Object updateStartYear(Request r, User u) {
        Map<String, Object> c = mineOne("bztCustomers", "customerId", r.param("customerId"), u);
        if (c == null) return error(-1, "客户不存在");
        if (month(r.param("startCoopYear")) == null) return error(-1, "合作起始时间格式不正确");
        c.put("startCoopYear", r.param("startCoopYear"));
        return okMsg("", "修改成功");
    }

    // ---- customer audit -----------------------------------------------------------------------

    /** The organs above a new SCP customer: [{organname}]. */
    static Object parentOrgans(Request r, User u) {
        Map<String, Object> o = mineOne("scpEndUsers", "organId", r.param("organId"), u);
        if (o == null) return error(-1, "客户不存在");
        return ok(listOf(o, "parents").stream().map(p -> row("organname", String.valueOf(p))).collect(Collectors.toList()));
    }

    /** auditResult 1 passes, 2 rejects (remark needed); only a pending customer (statusId 0). */
    static Object auditEndUser(Request r, User u) {
        Map<String, Object> o = mineOne("scpEndUsers", "organId", r.param("organId"), u);
        String result = r.param("auditResult");
        if (o == null) return error(-1, "客户不存在");
        if (!"0".equals(s(o, "statusId"))) return error(-1, "该客户已审核");
        if (!result.equals("1") && !result.equals("2")) return error(-1, "auditResult参数错误");
        if (result.equals("2") && r.param("remark").trim().isEmpty()) return error(-1, "请输入审核意见");
        o.put("statusId", result);
        o.put("statusName", END_USER_NAMES.get(result));
        o.put("remark", r.param("remark"));
        o.put("auditDate", now());
        return okMsg("", "审核成功");
    }

    /**
     * With optType 2 the audit of a pending customer: auditResult 2 passes (with the picked crops
     * cropId, start month and principalCode), 3 rejects (remark needed). Without it the usable
     * state (usableStatus 1 usable / 2 closed) of a passed customer.
     */
    static Object auditBzt(Request r, User u) {
        Map<String, Object> c = mineOne("bztCustomers", "customerId", r.param("customerId"), u);
        String result = r.param("auditResult"), usable = r.param("usableStatus");
        if (c == null) return error(-1, "客户不存在");
        if (!usable.equals("1") && !usable.equals("2")) return error(-1, "usableStatus参数错误");
        if (!"2".equals(r.param("optType"))) {
            if (!"2".equals(s(c, "auditStatus"))) return error(-1, "客户未审核通过");
            c.put("usableStatus", usable);
            return okMsg("", "修改成功");
        }
        if (!"1".equals(s(c, "auditStatus"))) return error(-1, "该客户已审核");
        if (!result.equals("2") && !result.equals("3")) return error(-1, "auditResult参数错误");
        if (result.equals("3") && r.param("remark").trim().isEmpty()) return error(-1, "请输入审核意见");
        if (!r.param("cropId").isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String code : r.param("cropId").split(",")) {
                Map<String, Object> crop = store().filter("customerParams", p -> "crop".equals(s(p, "kind")) && code.equals(s(p, "code")))
                        .stream().findFirst().orElse(null);
                if (crop == null) return error(-1, "作物不存在");
                names.add(s(crop, "name"));
            }
            c.put("cropId", r.param("cropId"));
            c.put("crops", String.join(",", names));
        }
        if (!r.param("startCoopYear").isEmpty()) {
            if (month(r.param("startCoopYear")) == null) return error(-1, "合作起始时间格式不正确");
            c.put("startCoopYear", r.param("startCoopYear"));
        }
        if (!r.param("principalCode").isEmpty()) {
            Map<String, Object> p = store().find("principals", "code", r.param("principalCode"));
            if (p == null) return error(-1, "负责人不存在");
            c.put("principalCode", s(p, "code"));
            c.put("principalName", s(p, "name"));
        }
        c.put("auditStatus", result);
        c.put("usableStatus", usable);
        c.put("remark", r.param("remark"));
        c.put("auditDate", now());
        return okMsg("", "审核成功");
    }

    /** {sources:[{name}], targets:[{brandName, target}], region}. */
    static Object bztDetail(Request r, User u) {
        Map<String, Object> c = mineOne("bztCustomers", "customerId", r.param("customerId"), u);
        if (c == null) return error(-1, "客户不存在");
        return ok(row("sources", listOf(c, "sources").stream().map(n -> row("name", String.valueOf(n))).collect(Collectors.toList()),
                "targets", listOf(c, "targets"), "region", s(c, "regionName")));
    }

    /** An 18-character unified social credit code. */
    static boolean creditCode(String code) { return code.matches("[0-9A-Z]{18}"); }

    static Object identifyEndUser(Request r, User u) {
        Map<String, Object> o = mineOne("scpEndUsers", "organId", r.param("organId"), u);
        if (o == null) return error(-1, "客户不存在");
        return identify(o, r.param("creditCode"));
    }

    static Object identifyBzt(Request r, User u) {
        Map<String, Object> c = mineOne("bztCustomers", "customerId", r.param("customerId"), u);
        if (c == null) return error(-1, "客户不存在");
        return identify(c, r.param("creditCode"));
    }

    /** Keeps the verified credit code and marks the customer verified (isValidated "1"). */
    static Object identify(Map<String, Object> customer, String code) {
        if (!creditCode(code)) return error(-1, "统一社会信用代码格式不正确");
        customer.put("creditCode", code);
        customer.put("isValidated", "1");
        return okMsg("", "验证成功");
    }

    /** {crops:[{code, name}], customerType:[{code, name}], tier:[{name}]}. */
    static Object params(Request r, User u) {
        return ok(row("crops", param("crop", "code", "name"), "customerType", param("customerType", "code", "name"),
                "tier", param("tier", "name")));
    }

    static List<Map<String, Object>> param(String kind, String... keys) {
        return HomeActions.rows("customerParams", p -> kind.equals(s(p, "kind")), keys);
    }

    /** The principals of the customer's region: [{code, name}]. */
    static Object principals(Request r, User u) {
        Map<String, Object> c = mineOne("bztCustomers", "customerId", r.param("customerId"), u);
        if (c == null) return error(-1, "客户不存在");
        return list(HomeActions.rows("principals", p -> s(c, "regionId").equals(s(p, "regionId")), "code", "name"));
    }

    /** The places of a level, under one of the parents (all of the level when parents is null): [{id, name}]. */
    static List<Map<String, Object>> places(String level, Collection<String> parents) {
        return HomeActions.rows("salesRegions", p -> level.equals(s(p, "level")) && (parents == null || parents.contains(s(p, "parentId"))),
                "id", "name");
    }

    // ---- service records ----------------------------------------------------------------------

    /** {commType:[{id, name}]} of the dictionary type. */
    static Object dict(Request r, User u) {
        return ok(row("commType", HomeActions.rows("dicts", d -> r.param("type").equals(s(d, "type")), "id", "name")));
    }

    /** Multipart "file": keeps it and answers its id in returnMsg. */
    static Object uploadVisitFile(Request r, User u) {
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) return error(-1, "请选择图片");
        String id = String.format("VF%04d", store().table("visitLogFiles").size() + 1);
        store().insert("visitLogFiles", row("fileId", id, "loginname", u.get("loginname"),
                "fileName", r.fileNames.getOrDefault("file", ""), "size", bytes.length, "uploadDate", now()));
        return okMsg("", id);
    }

    /**
     * A visit to one of the salesman's customers (orgId): fromTime..toTime (yyyy-MM-dd, not
     * reversed), a positive visitCount, a type of dict 1, the text, and the ids of photos this user
     * uploaded (imgIds, comma list).
     */
    static Object addVisitLog(Request r, User u) {
        Map<String, Object> c = mineOne("bztCustomers", "orgId", r.param("orgId"), u);
        if (c == null) return error(-1, "客户不存在");
        String from = r.param("fromTime"), to = r.param("toTime");
        if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}")) return error(-1, "日期格式不正确");
        if (from.compareTo(to) > 0) return error(-1, "开始时间不能晚于结束时间");
        if (!r.param("visitCount").matches("[1-9]\\d*")) return error(-1, "拜访次数须为正整数");
        Map<String, Object> type = store().filter("dicts", d -> "1".equals(s(d, "type")) && r.param("commTypeId").equals(s(d, "id")))
                .stream().findFirst().orElse(null);
        if (type == null) return error(-1, "记录类型不存在");
        if (r.param("visitLog").trim().isEmpty()) return error(-1, "请输入服务内容");
        List<String> imgs = new ArrayList<>(ids(r.param("imgIds")));
        for (String id : imgs)
            if (store().filter("visitLogFiles", f -> id.equals(s(f, "fileId")) && u.get("loginname").equals(s(f, "loginname"))).isEmpty())
                return error(-1, "图片不存在");
        String id = String.format("V%04d", store().table("visitLogs").size() + 1);
        store().insert("visitLogs", row("id", id, "loginname", u.get("loginname"), "orgId", s(c, "orgId"),
                "orgName", s(c, "customerName"), "contact", s(c, "contact"), "fromTime", from, "toTime", to,
                "visitCount", r.param("visitCount"), "commTypeId", s(type, "id"), "commTypeName", s(type, "name"),
                "visitLog", r.param("visitLog"), "imgIds", imgs, "statusName", "已提交", "createDate", now()));
        return okMsg("", "提交成功");
    }

    /** The user's visits meeting fromTime..toTime, keyword on customer/contact/text; newest first, paged. */
    static Object visitLogs(Request r, User u) {
        String from = r.param("fromTime"), to = r.param("toTime");
        List<Map<String, Object>> rows = store().filter("visitLogs", v -> u.get("loginname").equals(s(v, "loginname"))
                && (to.isEmpty() || s(v, "fromTime").compareTo(to) <= 0) && (from.isEmpty() || s(v, "toTime").compareTo(from) >= 0)
                && matches(r.param("keyword"), v, "orgName", "contact", "visitLog"));
        rows.sort(Comparator.comparing((Map<String, Object> v) -> s(v, "fromTime")).thenComparing(v -> s(v, "id")).reversed());
        return list(pickAll(page(r, rows), "id", "statusName", "orgName", "contact", "fromTime", "toTime", "visitCount", "visitLog"));
    }

    /** The salesman's passed BZT customers, keyword on id/name; paged. */
    static Object visitCustomers(Request r, User u) {
        List<Map<String, Object>> rows = mine("bztCustomers", u, c -> "2".equals(s(c, "auditStatus"))
                && matches(r.param("keyword"), c, "customerId", "customerName"));
        return list(pickAll(page(r, rows), "customerId", "customerName", "customerTypeName", "contact", "mobile", "provinceName",
                "cityName", "countyName", "address", "orgId"));
    }

    // ---- transfer and stock-check audits ------------------------------------------------------

    /** Pending transfer requests from the salesman's organs (billNo filters when given), with their lines. */
    static Object transfersToAudit(Request r, User u) {
        Set<String> organs = organs(u);
        String billNo = r.param("billNo");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : store().filter("transferApplies", t -> "1".equals(s(t, "status"))
                && organs.contains(s(t, "fromOrganId")) && (billNo.isEmpty() || billNo.equals(s(t, "billNo"))))) {
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Object o : listOf(t, "details")) {
                @SuppressWarnings("unchecked") Map<String, Object> d = (Map<String, Object>) o;
                Map<String, Object> p = store().find("products", "productId", s(d, "productId"));
                lines.add(row("productId", s(d, "productId"), "productName", p == null ? "" : s(p, "productName"),
                        "quantity", s(d, "quantity"), "spec", p == null ? "" : s(p, "specMode"), "unitName", p == null ? "" : s(p, "unitName")));
            }
            out.add(row("billNo", s(t, "billNo"), "fromOrgan", organName(t, "fromOrgan", "fromOrganId"), "fromWarehouse", s(t, "fromWarehouse"),
                    "status", TRANSFER_STATES.get("1"), "toOrgan", organName(t, "toOrgan", "toOrganId"), "toWarehouse", s(t, "toWarehouse"),
                    "type", s(t, "type"), "reason", s(t, "reason"), "proDetails", lines));
        }
        return list(out);
    }

    /** isApprove 1 approves, 2 rejects (reason needed); only a pending request of the salesman's organs. */
    static Object auditTransfer(Request r, User u) {
        Map<String, Object> t = store().find("transferApplies", "billNo", r.param("billNo"));
        String approve = r.param("isApprove");
        if (t == null || !organs(u).contains(s(t, "fromOrganId"))) return error(-1, "单据不存在");
        if (!"1".equals(s(t, "status"))) return error(-1, "该单据已审核");
        if (!approve.equals("1") && !approve.equals("2")) return error(-1, "isApprove参数错误");
        if (approve.equals("2") && r.param("reason").trim().isEmpty()) return error(-1, "请填写拒绝原因");
        String status = approve.equals("1") ? "2" : "3";
        t.put("status", status);
        t.put("statusName", TRANSFER_STATES.get(status));
        t.put("auditReason", r.param("reason"));
        t.put("auditor", u.get("loginname"));
        t.put("auditDate", now());
        // the request's bill (ReturnTransferActions): approved, it becomes a bill to scan
        Map<String, Object> bill = store().find("bills", "billNo", r.param("billNo"));
        if (bill != null) {
            bill.put("isConfirm", approve.equals("1") ? "0" : "1");
            bill.put("billStatus", approve.equals("1") ? "待发货" : "已驳回");
        }
        return okMsg("", approve.equals("1") ? "审核通过" : "已拒绝");
    }

    /**
     * The salesman's organs' stock-check requests waiting for audit (status 1; billNo filters when
     * given, isConfirm "0" asks for unconfirmed ones, which all of these are), with the products
     * to count as lines (quantity is left to the count).
     */
    static Object stockChecksToAudit(Request r, User u) {
        Set<String> organs = organs(u);
        String billNo = r.param("billNo");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store().filter("stockCheckApplies", c -> "1".equals(s(c, "status"))
                && organs.contains(s(c, "organId")) && (billNo.isEmpty() || billNo.equals(s(c, "billNo"))))) {
            String[] names = s(c, "productName").split(","), specs = s(c, "specMode").split(",");
            List<Map<String, Object>> lines = new ArrayList<>();
            for (int i = 0; i < names.length; i++)
                if (!names[i].trim().isEmpty())
                    lines.add(row("productName", names[i].trim(), "spec", i < specs.length ? specs[i].trim() : "", "quantity", ""));
            out.add(row("billNo", s(c, "billNo"), "organName", organName(c, "organName", "organId"),
                    "billType", STOCK_CHECK_TYPES.getOrDefault(s(c, "billType"), s(c, "billType")), "planDate", s(c, "planDate"),
                    "remark", s(c, "remark"), "billStatus", STOCK_CHECK_STATES.get("1"), "proDetails", lines));
        }
        return list(out);
    }

    /** isApprove 1 approves (status 3, to be counted), 2 rejects (status 2, reason needed). */
    static Object auditStockCheck(Request r, User u) {
        Map<String, Object> c = store().find("stockCheckApplies", "billNo", r.param("billNo"));
        String approve = r.param("isApprove");
        if (c == null || !organs(u).contains(s(c, "organId"))) return error(-1, "单据不存在");
        if (!"1".equals(s(c, "status"))) return error(-1, "该单据已审核");
        if (!approve.equals("1") && !approve.equals("2")) return error(-1, "isApprove参数错误");
        if (approve.equals("2") && r.param("reason").trim().isEmpty()) return error(-1, "请填写拒绝原因");
        c.put("status", approve.equals("1") ? "3" : "2");
        c.put("auditReason", r.param("reason"));
        c.put("auditor", u.get("loginname"));
        c.put("auditDate", now());
        return okMsg("", approve.equals("1") ? "审核通过" : "已驳回");
    }

    // ---- rebate appeals -----------------------------------------------------------------------

    /**
     * The salesman's organs' rebate statements checked within startDate..endDate: checkStatusId
     * "2" the appeals to answer, "1" the appeals answered.
     */
    static Object appealedRebates(Request r, User u) {
        Set<String> organs = organs(u);
        String mode = r.param("checkStatusId"), from = r.param("startDate"), to = r.param("endDate");
        if (!mode.equals("1") && !mode.equals("2")) return error(-1, "checkStatusId参数错误");
        List<Map<String, Object>> rows = store().filter("rebateChecks", c -> organs.contains(s(c, "organId"))
                && within(s(c, "checkDate"), from, to)
                && (mode.equals("2") ? "2".equals(s(c, "checkStatusId")) : !"2".equals(s(c, "checkStatusId")) && !s(c, "appealRemark").isEmpty()));
        List<Map<String, Object>> out = pickAll(rows, "id", "rebateCode", "rebateCondition", "target", "achievement", "checkStatus",
                "checkStatusId", "bdName", "quarter", "money", "bdWName", "inOrOut", "mark", "rebatePolicy", "remark", "rebateRate",
                "productQualified", "otherQualified", "appraisalConsume", "fieldName", "fieldValue");
        for (Map<String, Object> x : out) x.put("checkStatus", REBATE_STATES.getOrDefault(s(x, "checkStatusId"), s(x, "checkStatus")));
        return list(out);
    }

    /**
     * Answers an appealed statement (id) with remark: status 3, the appeal kept as appealRemark.
     * Without a remark it confirms each appealed statement of the comma list id: status 4.
     */
    static Object answerAppeal(Request r, User u) {
        if (r.param("remark").isEmpty()) {
            Set<String> all = ids(r.param("id"));
            if (all.isEmpty()) return error(-1, "请选择对账单");
            for (String id : all) {
                Map<String, Object> c = store().find("rebateChecks", "id", id);
                if (c == null || !organs(u).contains(s(c, "organId"))) return error(-1, "返利单不存在");
                if (!"2".equals(s(c, "checkStatusId"))) return error(-1, "该返利单不在申诉中");
            }
            for (String id : all) {
                Map<String, Object> c = store().find("rebateChecks", "id", id);
                c.put("checkStatusId", "4");
                c.put("checkStatus", REBATE_STATES.get("4"));
                c.put("handler", u.get("loginname"));
                c.put("handleDate", now());
            }
            return okMsg("", "已确认");
        }
        Map<String, Object> c = store().find("rebateChecks", "id", r.param("id"));
        if (c == null || !organs(u).contains(s(c, "organId"))) return error(-1, "返利单不存在");
        if (!"2".equals(s(c, "checkStatusId"))) return error(-1, "该返利单不在申诉中");
        if (r.param("remark").trim().isEmpty()) return error(-1, "请输入处理意见");
        c.put("appealRemark", s(c, "remark"));
        c.put("remark", r.param("remark"));
        c.put("checkStatusId", "3");
        c.put("checkStatus", REBATE_STATES.get("3"));
        c.put("handler", u.get("loginname"));
        c.put("handleDate", now());
        return okMsg("", "已处理");
    }
}
