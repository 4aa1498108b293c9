package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ACCOUNT area's actions: password and mobile changes (with a verification code), the privacy
 * agreement, registration, message read marks, the upload log with its failure files, and the APK
 * update check with the package it offers. Logged-in callers send the Username/Password pair;
 * registration, the failure file and the package are fetched without it.
 * Tables: users (privacyAgreed "0"/"1"), identifyCodes, uploadLogs, appVersions.
 */
final class AccountActions {
    static final String MOBILE = "^1[3-9]\\d{9}$";
    private static final Random RANDOM = new Random();

    private AccountActions() {}

    static void register() {
        route("updPasswordAction.do", user(AccountActions::changePassword));
        route("getIdentifyCodeAction.do", user(AccountActions::sendCode));
        route("updMobileAction.do", user(AccountActions::changeMobile));
        route("agreePrivacyStatementAction.do", user(AccountActions::agreePrivacy));
        route("registerNewUser.do", AccountActions::registerUser);
        route("dealReadOrganAfficheAction.do", user((r, u) -> ok(Map.of("count", markRead(u, r.param("id"))))));
        route("queryIdcodeUploadLog.do", user(AccountActions::uploadLog));
        route("downloadLogFile.jsp", AccountActions::failFile);
        route("checkVersionAction.do", AccountActions::checkVersion);
        route("downloadApkAction.do", AccountActions::apk);
        route("agreement.html", r -> "<html><body><h3>隐私声明</h3><p>示例公司仅为提供本应用的服务收集和使用您的个人信息。</p></body></html>");
    }

    static Map<String, Object> okMsg(Object data, String msg) {
        Map<String, Object> reply = ok(data);
        reply.put("returnMsg", msg);
        return reply;
    }

    // ---- password, mobile, privacy ---------------------------------------------------------------

    /** Password is the old one (checked by user()), newPassword the new: at least 8 chars, not the old. */
    static Object changePassword(Request r, User u) {
        String pw = r.param("newPassword");
        if (pw.length() < 8) return error(-1, "新密码不能少于8位");
        if (pw.equals(u.get("password"))) return error(-1, "新密码不能与旧密码相同");
        u.row().put("password", pw);
        return okMsg("", "密码修改成功，请重新登录");
    }

    static boolean mobileTaken(String mobile, User except) {
        return !store().filter("users", x -> mobile.equals(s(x, "mobile")) && x != except.row()).isEmpty();
    }

    /** Issues a 6-digit code for the new mobile (the SMS is the identifyCodes row); a later one replaces it. */
    static Object sendCode(Request r, User u) {
        String mobile = r.param("mobile");
        if (!mobile.matches(MOBILE)) return error(-1, "手机号格式不正确");
        if (mobileTaken(mobile, u)) return error(-1, "该手机号已被其他账号使用");
        store().table("identifyCodes").removeIf(c -> u.get("loginname").equals(s(c, "loginname")));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store().insert("identifyCodes", row("loginname", u.get("loginname"), "mobile", mobile, "code", code, "issuedAt", now()));
        return okMsg("", "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
    }

    /** Mobile must be the user's number; code must be the one issued for newMobile (used once). */
    static Object changeMobile(Request r, User u) {
        String mobile = r.param("newMobile");
        if (!r.param("Mobile").equals(u.get("mobile"))) return error(-1, "原手机号不正确");
        Map<String, Object> code = store().find("identifyCodes", "loginname", u.get("loginname"));
        if (code == null || !mobile.equals(s(code, "mobile")) || !r.param("code").equals(s(code, "code")))
            return error(-1, "验证码错误");
        if (mobileTaken(mobile, u)) return error(-1, "该手机号已被其他账号使用");
        store().table("identifyCodes").remove(code);
        u.row().put("mobile", mobile);
        return okMsg("", "手机号修改成功");
    }

    static Object agreePrivacy(Request r, User u) {
        u.row().put("privacyAgreed", "1");
        u.row().put("privacyAgreedAt", now());
        return okMsg("", "已同意隐私声明");
    }

    // ---- registration -------------------------------------------------------------------------

    /**
     * userType "3" (BKD) or "4" (BKR); the mobile becomes the login name. The new user has not
     * agreed to the privacy statement yet. The region (province, city, areas) is kept as userArea.
     */
    static Object registerUser(Request r) {
        synchronized (store()) {
            String mobile = r.param("mobile"), type = r.param("userType");
            if (!type.equals("3") && !type.equals("4")) return error(-1, "客户类型不正确");
            if (!mobile.matches(MOBILE)) return error(-1, "手机号格式不正确");
            if (r.param("name").isEmpty() || r.param("organName").isEmpty() || r.param("password").isEmpty())
                return error(-1, "注册信息不完整");
            if (store().find("users", "loginname", mobile) != null || !store().filter("users", x -> mobile.equals(s(x, "mobile"))).isEmpty())
                return error(-1, "该手机号已注册");
            int n = store().table("users").size() + 1;
            String area = String.join(" ", List.of(r.param("province"), r.param("city"), r.param("areas"))).trim();
            store().insert("users", row("loginname", mobile, "password", r.param("password"), "userId", "U" + (5000 + n),
                    "userName", r.param("name"), "mobile", mobile, "address", "", "province", r.param("province"),
                    "organId", "O" + (5000 + n), "organName", r.param("organName"), "userType", type, "userArea", area,
                    "needUpdPwd", "0", "hasStockCheck", "1", "needAnswer", "0", "sales", "0", "saleType", "1",
                    "accessToken", "token-" + mobile, "imgurl", "", "privacyAgreed", "0", "registeredAt", now()));
            return okMsg("", "注册成功，请使用手机号登录");
        }
    }

    // ---- upload log ---------------------------------------------------------------------------

    /**
     * The user's upload log rows whose uploadDate day lies in fromDate..toDate (yyyy-MM-dd), of
     * billSort when given, newest first. Rows: {logId, organName, billSort, billSortName, statusId,
     * statusName, uploadDate, successNumber, failNumber, billNo, failFile, details:[{productId,
     * productName, specMode, mcode, cartonWeight}]}; the failure text is the row's failContent.
     */
    static Object uploadLog(Request r, User u) {
        String from = r.param("fromDate"), to = r.param("toDate"), sort = r.param("billSort");
        List<Map<String, Object>> rows = store().filter("uploadLogs", l -> u.get("loginname").equals(s(l, "loginname"))
                && (sort.isEmpty() || sort.equals(s(l, "billSort")))
                && day(l).compareTo(from) >= 0 && (to.isEmpty() || day(l).compareTo(to) <= 0));
        return list(sorted(rows, "uploadDate", true).stream().map(l -> pick(l, "logId", "organName", "billSort", "billSortName",
                "statusId", "statusName", "uploadDate", "successNumber", "failNumber", "billNo", "failFile", "details")).toList());
    }

    static String day(Map<String, Object> log) {
        String d = s(log, "uploadDate");
        return d.length() > 10 ? d.substring(0, 10) : d;
    }

    /** downloadLogFile.jsp?filename=<failFile>: the failure text as plain text, "" for an unknown file. */
    static Object failFile(Request r) {
        Map<String, Object> log = store().find("uploadLogs", "failFile", r.param("filename"));
        return log == null || r.param("filename").isEmpty() ? "" : s(log, "failContent");
    }

    // ---- update check -------------------------------------------------------------------------

    /**
     * appName/appType/appVersion: a newer appVersions row gives returnCode 0 with downloadUrl and
     * its note; the newest version gives returnCode 0 and an empty downloadUrl.
     */
    static Object checkVersion(Request r) {
        Map<String, Object> v = store().filter("appVersions", a -> r.param("appName").equals(s(a, "appName"))
                && r.param("appType").equals(s(a, "appType"))).stream().findFirst().orElse(null);
        if (v == null) return error(-1, "未找到应用 " + r.param("appName"));
        if (compareVersions(s(v, "version"), r.param("appVersion")) <= 0) {
            Map<String, Object> reply = okMsg("", "当前已是最新版本");
            reply.put("downloadUrl", "");
            return reply;
        }
        Map<String, Object> reply = okMsg(row("version", s(v, "version")), "新版本 " + s(v, "version") + "：" + s(v, "note"));
        reply.put("downloadUrl", s(v, "downloadUrl"));
        return reply;
    }

    /** downloadApkAction.do?appName=..: the newest package of that app (its "package" text). */
    static Object apk(Request r) {
        Map<String, Object> v = store().find("appVersions", "appName", r.param("appName"));
        return v == null ? "" : s(v, "package");
    }

    /** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    static int part(String[] parts, int i) {
        try { return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }
}
