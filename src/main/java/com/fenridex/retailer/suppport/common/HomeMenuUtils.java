/*
 * Builds the floor-tagged list that the home screen is drawn from, and the flat list of common
 * plus other menu entries used for editing. Both getHomeBeans and getEditHomeBeans pick a
 * sales-user menu set or a default set, based on whether MyApp.getUser_2().getSales() is "1". Each
 * menu getter returns a per-login menu saved as JSON in MyApp.shared when the "menuChange" value
 * is 3; otherwise it builds a built-in default list. Results live in static lists that are cleared
 * and refilled on each call, so callers receive shared lists, not fresh copies.
 */
package com.fenridex.retailer.suppport.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.BannerData;
import com.fenridex.retailer.view.activity.bean.HomeBean;
import com.fenridex.retailer.view.activity.bean.HomeMenuBean;
import com.fenridex.retailer.view.activity.bean.NoticeData;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuUtils {
    /**
     * getHomeBeans clears and returns this same instance on every call, so a list a caller got
     * earlier changes when getHomeBeans runs again.
     */
    private static List<HomeBean> homeBeans = new ArrayList<>();
    /**
     * Filled only by getEditHomeBeans, with the common entries followed by the other entries.
     */
    private static List<HomeMenuBean> editHomeBeans = new ArrayList<>();
    /**
     * Floor 6 of homeBeans holds this very list, so when getEditHomeBeans clears and refills it,
     * what floor 6 shows changes too.
     */
    private static List<HomeMenuBean> commonHomeBeans = new ArrayList<>();
    /**
     * Floor 8 of homeBeans holds this very list, so getEditHomeBeans refilling it also changes
     * floor 8.
     */
    private static List<HomeMenuBean> otherHomeBeans = new ArrayList<>();


    /**
     * Adds floors in the order 1, 2, 4, 5, 6, 7, 8. Floors 1 and 2 appear only for non-null,
     * non-empty banner and notice lists, floor 4 only for non-sales users, and floors 5 to 8 on
     * every call. For example, a sales user with no banners and two notices gets floors 2, 5, 6,
     * 7, 8.
     */
    public static List<HomeBean> getHomeBeans(List<BannerData.ReturnDataBean> bannerList, List<NoticeData.ReturnDataBean> noticeList) {
        // Without this clear, floors from the previous call would be repeated.
        homeBeans.clear();
        //1.轮播
        if (null != bannerList && bannerList.size() > 0){
            HomeBean homeBean1 = new HomeBean<List<BannerData.ReturnDataBean>>();
            homeBean1.setFloor(1);
            homeBean1.setT(bannerList);
            homeBeans.add(homeBean1);
        }

        //2.公告
        if (null != noticeList && noticeList.size() > 0){
            HomeBean homeBean2 = new HomeBean<List<NoticeData.ReturnDataBean>>();
            homeBean2.setFloor(2);
            homeBean2.setT(noticeList);
            homeBeans.add(homeBean2);
        }

        //4.产品扫码
        if (MyApp.getUser_2() == null || TextUtils.isEmpty(MyApp.getUser_2().getSales()) || !"1".equals(MyApp.getUser_2().getSales())){
            // Four fixed scan actions; each one passes its title string id again as the second
            // text id.
            List<HomeMenuBean> scanList = new ArrayList<>();
            scanList.add(new HomeMenuBean(R.drawable.home_menu_item_receive_confirm, R.string.str_menu_item_receive_confirm, R.string.str_menu_item_receive_confirm));
            scanList.add(new HomeMenuBean(R.drawable.home_menu_item_send,R.string.str_menu_item_send,R.string.str_menu_item_send));
            scanList.add(new HomeMenuBean(R.drawable.home_menu_item_return, R.string.str_menu_item_return, R.string.str_menu_item_return));
            scanList.add(new HomeMenuBean(R.drawable.home_menu_item_transfer,R.string.str_menu_item_transfer,R.string.str_menu_item_transfer));
            HomeBean homeBean4 = new HomeBean<List<HomeMenuBean>>();
            homeBean4.setFloor(4);
            homeBean4.setT(scanList);
            homeBeans.add(homeBean4);
        }

        //5.常用模块标题
        HomeBean homeBean5 = new HomeBean<HomeMenuBean>();
        homeBean5.setFloor(5);
        // Floor 5 is a section header, so it carries a single HomeMenuBean rather than a list.
        homeBean5.setT(new HomeMenuBean(R.drawable.icon_menu_add,R.string.str_menu_item_common_use,R.string.str_menu_item_common_use_content));
        homeBeans.add(homeBean5);

        //6.常用模块
        HomeBean homeBean6 = new HomeBean<List<HomeMenuBean>>();
        homeBean6.setFloor(6);
        // The list is static, so without this clear it would keep entries from earlier calls.
        commonHomeBeans.clear();
        // A sales user is a non-null user whose sales value equals "1".
        if (null != MyApp.getUser_2() && !TextUtils.isEmpty(MyApp.getUser_2().getSales()) && "1".equals(MyApp.getUser_2().getSales())){
            commonHomeBeans.addAll(getSalesMenuList());
        }else {
            commonHomeBeans.addAll(getScpMenuList());
        }
        homeBean6.setT(commonHomeBeans);
        homeBeans.add(homeBean6);

        //7.其他模块标题
        HomeBean homeBean7 = new HomeBean<HomeMenuBean>();
        homeBean7.setFloor(7);
        homeBean7.setT(new HomeMenuBean(R.drawable.icon_menu_add,R.string.str_menu_item_other_use,R.string.str_menu_item_other_use_content));
        homeBeans.add(homeBean7);

        //8.其他模块
        HomeBean homeBean8 = new HomeBean<List<HomeMenuBean>>();
        homeBean8.setFloor(8);
        otherHomeBeans.clear();
        if (null != MyApp.getUser_2() && !TextUtils.isEmpty(MyApp.getUser_2().getSales()) && "1".equals(MyApp.getUser_2().getSales())){
            otherHomeBeans.addAll(getOtherSalesMenuList());
        }else {
            otherHomeBeans.addAll(getOtherScpMenuList());
        }
        homeBean8.setT(otherHomeBeans);
        homeBeans.add(homeBean8);

        return homeBeans;
    }

    /**
     * pr商务经理
     * @return
     */
    private static List<HomeMenuBean> getPRMenuList(){
        List<HomeMenuBean> prList = new ArrayList<>();
        prList.add(new HomeMenuBean(R.drawable.home_menu_item_business_manage, R.string.str_menu_item_business_manage, R.string.str_menu_item_business_manage_content));
        prList.add(new HomeMenuBean(R.drawable.home_menu_item_partner,R.string.str_menu_item_partner,R.string.str_menu_item_partner_content));
        return prList;
    }

    /**
     * 销售员
     * @return
     */
    private static List<HomeMenuBean> getSalesMenuList(){
        // The saved layout is keyed by login name plus "common". getScpMenuList reads the same
        // key, so both user kinds share one saved common list per login.
        String saveMenu = MyApp.shared.getValueByKey(MyApp.getLoginName() + "common");
        String menuChange = MyApp.shared.getValueByKey("menuChange");
        // A missing menuChange is treated as 0, which selects the defaults.
        if (TextUtils.isEmpty(menuChange)){
            menuChange = "0";
        }
        // The saved JSON is used only when it is present and menuChange parses to exactly 3. For
        // example, saved JSON with menuChange "2" still returns the eight defaults below.
        if (!TextUtils.isEmpty(saveMenu) && 3 == Integer.parseInt(menuChange)){
            // The count and order come from the saved JSON, so they can differ from the defaults.
            return JSON.parseArray(saveMenu,HomeMenuBean.class);
        }else {
            List<HomeMenuBean> menuList = new ArrayList<>();
            // Default common entries pass true as the fourth argument, while the sales defaults
            // for the other section pass false.
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_inventory_audit, R.string.str_menu_item_inventory_audit, R.string.str_menu_item_inventory_audit_content,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_rebate_appeal, R.string.str_menu_item_rebate_appeal, R.string.str_menu_item_rebate_appeal_content,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_incentive_activity, R.string.str_menu_item_activity_approve, R.string.str_menu_item_activity_approve_content,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_data_manage, R.string.str_menu_item_data_manage, R.string.str_menu_item_data_manage,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_source, R.string.str_menu_source, R.string.str_menu_source_content,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_complaint, R.string.str_menu_item_complaint, R.string.str_menu_item_complaint_content,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_transfer_audit, R.string.str_menu_item_transfer_audit, R.string.str_menu_item_transfer_audit_content,true));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_customer_manage_sales, R.string.str_menu_item_customer_manage, R.string.str_menu_item_creat_customer_content,true));
            return menuList;
        }

    }


    /**
     * 获取 其他模块 销售员版本
     * @return
     */
    private static List<HomeMenuBean> getOtherSalesMenuList(){
        // Same gate as getSalesMenuList, but it reads the key with the "other" suffix.
        String saveMenu = MyApp.shared.getValueByKey(MyApp.getLoginName() + "other");
        String menuChange = MyApp.shared.getValueByKey("menuChange");
        if (TextUtils.isEmpty(menuChange)){
            menuChange = "0";
        }
        if (!TextUtils.isEmpty(saveMenu) && 3 == Integer.parseInt(menuChange)){
            return JSON.parseArray(saveMenu,HomeMenuBean.class);
        }else {
            List<HomeMenuBean> menuList = new ArrayList<>();
            // Rebate info is left out when saleType is "3" or "4", which gives two defaults
            // instead of three. getUser_2() is used here without a null test; both callers reach
            // this only after a sales test that requires a non-null user.
            if (!"3".equals(MyApp.getUser_2().getSaleType()) && !"4".equals(MyApp.getUser_2().getSaleType())){
                menuList.add(new HomeMenuBean(R.drawable.home_menu_item_rebate_info, R.string.str_menu_item_rebate_info, R.string.str_menu_item_rebate_info_content,false));
            }
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_sales_manage, R.string.str_menu_item_sales_manage, R.string.str_menu_item_sales_manage_content,false));
            menuList.add(new HomeMenuBean(R.drawable.home_menu_item_partner, R.string.str_menu_item_partner, R.string.str_menu_item_partner_content,false));
            return menuList;
        }
    }

    /**
     * 获取常用模块 大客户
     * @return
     */
    private static List<HomeMenuBean> getScpMenuList(){
        // Reads the same per-login "common" key as the sales version; the caller's sales test
        // decides which default set appears.
        String saveMenu = MyApp.shared.getValueByKey(MyApp.getLoginName() + "common");
        String menuChange = MyApp.shared.getValueByKey("menuChange");
        if (TextUtils.isEmpty(menuChange)){
            menuChange = "0";
        }
        if (!TextUtils.isEmpty(saveMenu) && 3 == Integer.parseInt(menuChange)){
            return JSON.parseArray(saveMenu,HomeMenuBean.class);
        }else {
            List<HomeMenuBean> scpList = new ArrayList<>();
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_upload_log, R.string.str_menu_item_upload_log, R.string.str_menu_item_upload_log_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_bill_confirm, R.string.str_menu_item_bill_confirm, R.string.str_menu_item_bill_confirm_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_upload_batch, R.string.str_menu_upload_batch, R.string.str_menu_upload_batch_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_creat_customer, R.string.str_menu_item_creat_customer, R.string.str_menu_item_creat_customer_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_integral, R.string.str_menu_item_integral, R.string.str_menu_item_integral_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_rebate, R.string.str_menu_item_rebate, R.string.str_menu_item_rebate_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_source, R.string.str_menu_source, R.string.str_menu_source_content, true));
            scpList.add(new HomeMenuBean(R.drawable.home_menu_item_inventory, R.string.str_menu_item_inventory, R.string.str_menu_item_inventory_content, true));
            return scpList;
        }
    }

    /**
     * 获取其他模块 大客户
     * @return
     */
    private static List<HomeMenuBean> getOtherScpMenuList(){
        String saveMenu = MyApp.shared.getValueByKey(MyApp.getLoginName() + "other");
        String menuChange = MyApp.shared.getValueByKey("menuChange");
        if (TextUtils.isEmpty(menuChange)){
            menuChange = "0";
        }
        if (!TextUtils.isEmpty(saveMenu) && 3 == Integer.parseInt(menuChange)){
            return JSON.parseArray(saveMenu,HomeMenuBean.class);
        }else {
            // These four defaults use the three-argument constructor, unlike the sales defaults
            // for the other section.
            List<HomeMenuBean> otherList2 = new ArrayList<>();
            otherList2.add(new HomeMenuBean(R.drawable.home_menu_item_complaint, R.string.str_menu_item_complaint, R.string.str_menu_item_complaint_content));
            otherList2.add(new HomeMenuBean(R.drawable.home_menu_item_download,R.string.str_menu_item_download,R.string.str_menu_item_download_content));
            otherList2.add(new HomeMenuBean(R.drawable.home_menu_item_questionnaire,R.string.str_menu_item_questionnaire,R.string.str_menu_item_questionnaire_content));
            otherList2.add(new HomeMenuBean(R.drawable.home_menu_item_data_manage, R.string.str_menu_item_data_manage,R.string.str_menu_item_data_manage));
            return otherList2;
        }

    }

    /**
     * 编辑模块包括常用模块和其他模块
     * @return
     */
    public static List<HomeMenuBean> getEditHomeBeans(){
        editHomeBeans.clear();
        commonHomeBeans.clear();
        otherHomeBeans.clear();

        if (MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().getSales()) && "1".equals(MyApp.getUser_2().getSales())){
            commonHomeBeans.addAll(getSalesMenuList());
            otherHomeBeans.addAll(getOtherSalesMenuList());
        }else {
            commonHomeBeans.addAll(getScpMenuList());
            otherHomeBeans.addAll(getOtherScpMenuList());
        }
        // Common entries go first, so the first commonHomeBeans.size() positions form the common
        // section.
        editHomeBeans.addAll(commonHomeBeans);
        editHomeBeans.addAll(otherHomeBeans);

        return editHomeBeans;
    }

}
