package stubserver;

import static stubserver.HomeActions.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The RETURN_TRANSFER area's actions: the warehouse picker and a transfer request. A request is
 * kept in "transferApplies" (the salesman audits it, see SalesmanActions) and as a transfer-out
 * bill in "bills" (billType "2", from the user's organ, billStatus 待审核, isConfirm "2": not yet a
 * bill to scan), which the transfer list shows; approving it makes that bill pending (isConfirm
 * "0"), rejecting it processed. Return and transfer-out bills themselves are SEND's bill list.
 */
final class ReturnTransferActions {
    private ReturnTransferActions() {}

    static void register() {
        route("queryWarehouseAction.do", user(ReturnTransferActions::warehouses));
        route("applyTransferAction.do", user(ReturnTransferActions::apply));
    }

    /** The warehouses of organId when that organ is of the given type (organs.typeName); -2 when none. */
    static Object warehouses(Request r, User u) {
        Map<String, Object> organ = store().find("organs", "organId", r.param("organId"));
        if (organ == null || !s(organ, "typeName").equals(r.param("type"))) return error(-2, "没有仓库");
        return list(rows("warehouses", w -> r.param("organId").equals(s(w, "organId")), "warehouseId", "warehouseCode", "warehouseName"));
    }

    /**
     * A transfer from the user's organ to organId's warehouseId: productId "P1,P2," and quantity
     * "5,3," pair up by position; every product must exist and every quantity be a whole number
     * above 0.
     */
    static Object apply(Request r, User u) {
        Map<String, Object> wh = store().find("warehouses", "warehouseId", r.param("warehouseId"));
        if (wh == null || !s(wh, "organId").equals(r.param("organId"))) return error(-1, "请选择仓库");
        String[] ids = r.param("productId").split(","), counts = r.param("quantity").split(",");
        if (r.param("productId").isBlank() || ids.length != counts.length) return error(-1, "产品与数量不符");
        List<Map<String, Object>> applyLines = new ArrayList<>(), billLines = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (store().find("products", "productId", ids[i].trim()) == null) return error(-1, "产品不存在：" + ids[i]);
            long n;
            try { n = Long.parseLong(counts[i].trim()); } catch (NumberFormatException e) { n = 0; }
            if (n <= 0) return error(-1, "数量必须大于0");
            applyLines.add(row("productId", ids[i].trim(), "quantity", String.valueOf(n)));
            billLines.add(row("productId", ids[i].trim(), "takeQuantity", String.valueOf(n), "scanPoint", "0"));
        }
        String from = u.get("organId"), to = r.param("organId"), date = now();
        String billNo = "DB" + date.replaceAll("\\D", "") + String.format("%03d", store().table("transferApplies").size() + 1);
        store().insert("transferApplies", row("billNo", billNo, "loginname", u.get("loginname"), "fromOrganId", from,
                "fromOrgan", ScanActions.organName(from), "fromWarehouse", "", "toOrganId", to, "toOrgan", ScanActions.organName(to),
                "toWarehouse", s(wh, "warehouseName"), "toWarehouseId", s(wh, "warehouseId"), "type", "调货申请", "status", "1",
                "reason", "", "applyDate", date, "details", applyLines));
        store().insert("bills", row("billNo", billNo, "billDate", date, "billType", "2", "billSort", "", "fromOrgId", from,
                "toOrgId", to, "isConfirm", "2", "billStatus", "待审核", "isChildNeedScan", "0", "details", billLines));
        return SalesmanActions.okMsg("", "申请成功");
    }
}
