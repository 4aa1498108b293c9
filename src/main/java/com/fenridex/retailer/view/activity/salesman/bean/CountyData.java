package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of api/scp/city and api/scp/county (Gson): code 200 when data holds the places.
 */
public class CountyData {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A city or county; select is the picker's tick (not in the reply).
     */
    public static class DataBean {
        private String id;
        private String name;
        private boolean select;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
