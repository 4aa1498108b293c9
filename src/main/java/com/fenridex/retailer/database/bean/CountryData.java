/*
 * Mirrors the area query's JSON as three lists of the nested AreaBean, one per level, which Gson
 * fills through reflection. The class has only getters, so a list stays null when the response
 * lacks its key. The nested AreaBean has the same simple name as database.bean.AreaBean, so code
 * that uses both must qualify one of them.
 */
package com.fenridex.retailer.database.bean;

import java.util.List;

/**
 * queryCountryAreaAction.do 返回的省/市/区数据（Gson 解析）：
 * {"province":[AreaBean], "city":[AreaBean], "area":[AreaBean]}。
 */
public class CountryData {
    private List<AreaBean> province;
    private List<AreaBean> city;
    private List<AreaBean> area;

    public List<AreaBean> getProvince() {
        return province;
    }

    public List<AreaBean> getCity() {
        return city;
    }

    public List<AreaBean> getArea() {
        return area;
    }

    /**
     * 一个地区节点 {"areaId","areaName","parentId"}；也用作地区选择器的选项，显示 areaName。
     */
    public static class AreaBean {
        private String areaId;
        private String areaName;
        private String parentId;

        /** Gson 用 */
        public AreaBean() {
        }

        /**
         * Builds a node without parentId, which stays null.
         */
        public AreaBean(String areaId, String areaName) {
            this.areaId = areaId;
            this.areaName = areaName;
        }

        public String getAreaId() {
            return areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getParentId() {
            return parentId;
        }

        /** 选择器显示的文字 */
        public String getPickerViewText() {
            // Gives the picker the same text as toString.
            return areaName;
        }

        @Override
        public String toString() {
            // Adapters that show items through toString, such as ArrayAdapter, display the area
            // name.
            return areaName;
        }
    }
}
