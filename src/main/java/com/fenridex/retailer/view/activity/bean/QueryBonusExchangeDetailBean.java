package com.fenridex.retailer.view.activity.bean;

import java.util.List;

/**
 * One row of queryBonusExchangeDetailAction.do / queryRebateDetailAction.do: the confirmation text
 * and the voucher image addresses.
 */
public class QueryBonusExchangeDetailBean {
    private String confirmMsg;
    private List<String> picUrls;

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }
}
