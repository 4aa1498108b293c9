/*
 * Refreshes one user's locally stored organisations, areas and, optionally, products from the
 * server, then sends a single result to a Handler. downloadData clears the user's organisations,
 * then fetches organisation types 1, 2 and 3, the province, city and district tree, and the
 * products in turn, and merges their error texts into one message. Each save method posts the
 * stored login, password and IMEI. It treats returnCode -2 as success with nothing to write and
 * any other negative code as an error.
 */
package com.fenridex.retailer.suppport.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.AreaBean;
import com.fenridex.retailer.database.bean.CountryData;
import com.fenridex.retailer.database.service.AreaService;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.database.service.ProductService;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDataRunnable implements Runnable {

    /**
     * Reset in finally, so an exception does not leave the instance blocked.
     */
    private boolean isThreadRunning = false;
    private Context context = null;
    private Handler handler = null;

    /**
     * Defaults to true; setting it to false skips saveProduct and leaves the stored products
     * untouched.
     */
    private boolean isDownloadProduct = true;
    private String userName;

    public DownloadDataRunnable(Context context, Handler handler, String userName) {
        this.context = context;
        this.handler = handler;
        this.userName = userName;
    }

    public void setDownloadProduct(boolean downloadProduct) {
        isDownloadProduct = downloadProduct;
    }

    @Override
    public void run() {
        if (!isThreadRunning) {
            isThreadRunning = true;
            downloadData();
        }
    }

    private void downloadData() {
        try {
            // 先删除该用户的组织机构信息，再从服务器重新拉取
            OrganService.delete(context, userName);
            String result = context.getResources().getString(R.string.toast_downloadDataSuccess);
            // Each step returns null on success or an error text, and later steps still run when
            // an earlier one returns an error.
            String result1 = saveOrgan("1");
            String result2 = saveOrgan("2");
            String result3 = saveOrgan("3");
            String countryAreaMsg = saveCountryArea();
            String resultProduct = "";
            if (isDownloadProduct) {
                resultProduct = saveProduct();
            }
            // 错误信息逐级传递，后面步骤的错误优先
            if (!StringHelper.isNullOrEmpty(resultProduct)) {
                // For example, if type 2 fails with no server response and every later step
                // succeeds, result3, countryAreaMsg and resultProduct stay empty and result2 keeps
                // its text. That text is then copied into result1 and then into result. If the
                // products fail as well, the product message wins instead.
                countryAreaMsg = resultProduct;
            }
            if (!StringHelper.isNullOrEmpty(countryAreaMsg)) {
                result3 = countryAreaMsg;
            }
            if (!StringHelper.isNullOrEmpty(result3)) {
                result2 = result3;
            }
            if (!StringHelper.isNullOrEmpty(result2)) {
                result1 = result2;
            }
            if (!StringHelper.isNullOrEmpty(result1)) {
                result = result1;
            }
            // what is 0 both on success and when a step reports an error, so the receiver can tell
            // them apart only by the text.
            handler.sendMessage(Message.obtain(handler, 0, result));
        } catch (Exception ex) {
            String result = context.getResources().getString(R.string.toast_downloadDataFailed);
            handler.sendMessage(Message.obtain(handler, -9, result));
        } finally {
            isThreadRunning = false;
        }
    }

    private String saveOrgan(String organType) {
        String targetUrl = MyApp.getFullUrl("queryOrganAction.do");
        List<NameValuePair> pairsOfData = new ArrayList<NameValuePair>();
        pairsOfData.add(new BasicNameValuePair("Username", MyApp.getLoginName()));
        pairsOfData.add(new BasicNameValuePair("Password", MyApp.getSharedPassword()));
        pairsOfData.add(new BasicNameValuePair("IMEI_number", MyApp.getIMEI()));
        // The type picks which organisation level the request covers, and it is also passed to
        // OrganService.insert with the rows.
        pairsOfData.add(new BasicNameValuePair("type", organType));

        String jsonString = CloudHelper.getStringDataOfCloudByPost(targetUrl, pairsOfData, "UTF-8");
        if (StringHelper.isNullOrEmpty(jsonString)) {
            return "下载机构信息失败，服务器无响应";
        }
        JSONObject json = JSONHelper.getJSONObject(jsonString);
        int code = JSONHelper.getInt(json, "returnCode");
        String message = JSONHelper.getString(json, "returnMsg");

        // Success with nothing stored: because of the earlier delete, this type is left empty
        // locally.
        if (code == -2) {
            return null;
        } else if (code < 0) {
            return "下载机构信息失败，" + message;
        }

        JSONArray jarrayDataOfCloud = JSONHelper.getJSONArray(json, "returnData");

        OrganService.insert(context, jarrayDataOfCloud, organType, userName);
        return null;
    }

    private String saveProduct() {
        String targetUrl = MyApp.getFullUrl("queryProductAction.do");
        List<NameValuePair> pairsOfData = new ArrayList<NameValuePair>();
        pairsOfData.add(new BasicNameValuePair("Username", MyApp.getLoginName()));
        pairsOfData.add(new BasicNameValuePair("Password", MyApp.getSharedPassword()));
        pairsOfData.add(new BasicNameValuePair("IMEI_number", MyApp.getIMEI()));
        // Products are deleted before the request, so an empty reply or an error code leaves this
        // user with no products stored.
        ProductService.delete(context, userName);
        String jsonString = CloudHelper.getStringDataOfCloudByPost(targetUrl, pairsOfData, "UTF-8");
        if (StringHelper.isNullOrEmpty(jsonString)) {
            return "下载产品信息失败，服务器无响应";
        }
        JSONObject json = JSONHelper.getJSONObject(jsonString);
        int code = JSONHelper.getInt(json, "returnCode");
        String message = JSONHelper.getString(json, "returnMsg");

        if (code == -2) {
            return null;
        } else if (code < 0) {
            return "下载产品信息失败，" + message;

        }
        JSONArray jarrayDataOfCloud = JSONHelper.getJSONArray(json, "returnData");

        ProductService.insert(context, jarrayDataOfCloud, userName);
        return null;
    }

    private String saveCountryArea() {
        String targetUrl = MyApp.getFullUrl("queryCountryAreaAction.do");
        List<NameValuePair> pairsOfData = new ArrayList<NameValuePair>();
        pairsOfData.add(new BasicNameValuePair("Username", MyApp.getLoginName()));
        pairsOfData.add(new BasicNameValuePair("Password", MyApp.getSharedPassword()));
        pairsOfData.add(new BasicNameValuePair("IMEI_number", MyApp.getIMEI()));
        String jsonString = CloudHelper.getStringDataOfCloudByPost(targetUrl, pairsOfData, "UTF-8");
        if (StringHelper.isNullOrEmpty(jsonString)) {
            return "下载省市区信息失败，服务器无响应";
        }
        JSONObject json = JSONHelper.getJSONObject(jsonString);
        int code = JSONHelper.getInt(json, "returnCode");
        String message = JSONHelper.getString(json, "returnMsg");

        if (code == -2) {
            return null;
        } else if (code < 0) {
            return "下载省市区信息失败，" + message;

        }
        // returnData is read as a string and parsed by Gson into area, city and province lists
        // that are linked by parent ids.
        String retrunData = JSONHelper.getString(json, "returnData");

        CountryData countryData = new Gson().fromJson(retrunData, CountryData.class);
        List<AreaBean> list = new ArrayList<>();
        // Each district is joined to its city by parentId, and each city to its province the same
        // way. A district is kept only when both links resolve, so a district whose parent city is
        // missing from the city list is dropped. The work is about districts × (cities +
        // provinces) comparisons.
        for (CountryData.AreaBean bean : countryData.getArea()) {
            AreaBean areaBean = new AreaBean();
            areaBean.setCountryCode(bean.getAreaId());
            areaBean.setCountryName(bean.getAreaName());
            String cityId = bean.getParentId();
            for (CountryData.AreaBean cityData : countryData.getCity()) {
                if (cityData.getAreaId().equals(cityId)) {
                    areaBean.setCityCode(cityData.getAreaId());
                    areaBean.setCityName(cityData.getAreaName());
                    String provinceId = cityData.getParentId();
                    for (CountryData.AreaBean provinceData : countryData.getProvince()) {
                        if (provinceData.getAreaId().equals(provinceId)) {
                            areaBean.setProvinceCode(provinceData.getAreaId());
                            areaBean.setProvinceName(provinceData.getAreaName());
                            list.add(areaBean);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Old areas are removed only after the reply has been parsed and the list built, so a
        // failed request keeps the previous areas.
        AreaService.delete(context, userName);
        AreaService.insert(context, list, userName);
        return null;
    }
}
