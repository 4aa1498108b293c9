package com.fenridex.retailer.view.activity.entity;

/**
 * Reply of queryWarehouseAction.do: the warehouses of an organ, each row a ReturnDataBean.
 */
public class WarehouseBean {

    public static class ReturnDataBean {
        private String warehouseCode;
        private String warehouseId;
        private String warehouseName;

        public String getWarehouseCode() {
            return warehouseCode;
        }

        public String getWarehouseId() {
            return warehouseId;
        }

        public String getWarehouseName() {
            return warehouseName;
        }
    }
}
