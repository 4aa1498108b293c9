/*
 * Loads a province, city and area hierarchy once, in a static initializer, from the "areas.txt"
 * asset. It exposes the hierarchy two ways: jagged arrays indexed [province][city][area], and
 * name-to-id and id-to-name maps. At every level, index 0 of the arrays holds a placeholder entry
 * with id "0", so real items sit at their list position plus one. toString joins the names for
 * three ids and stops at the first level whose name is not found.
 */
package com.fenridex.retailer.suppport.common;

import com.fenridex.retailer.MyApp;
import com.lorritra.library.utility.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressData {
    /**
     * Name-to-id maps. When a name occurs twice at the same level, the id of the last record read
     * wins, because put overwrites.
     */
    private static Map<String, String> provinceIdMap = new HashMap<String, String>();
    private static Map<String, String> cityIdMap = new HashMap<String, String>();
    private static Map<String, String> areaIdMap = new HashMap<String, String>();
    /**
     * Id-to-name maps, keyed by the id string exactly as trimmed from the file.
     */
    private static Map<String, String> provinceNameMap = new HashMap<String, String>();
    private static Map<String, String> cityNameMap = new HashMap<String, String>();
    private static Map<String, String> areaNameMap = new HashMap<String, String>();

    /**
     * ProvinceIds[i] and Provinces[i] describe the same province, so the two arrays always have
     * equal length.
     */
    private static String[] ProvinceIds;
    public static String[] Provinces;

    /**
     * CityIds[p][c] and Cities[p][c] describe city c of the province at index p in Provinces.
     */
    private static String[][] CityIds;
    public static String[][] Cities;

    /**
     * AreaIds[p][c][a] and Areas[p][c][a] use the same layout one level deeper.
     */
    private static String[][][] AreaIds;
    public static String[][][] Areas;

    static {
        List<Map<String, String>> provinceItems = new ArrayList<Map<String, String>>();
        // Groups child records by their parentId, in file order. Cities and areas both land here,
        // because the file does not mark the level.
        Map<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String, String>>>();
        BufferedReader reader = null;

        try {
            // Runs on first use of the class, so MyApp.myApp must already be set by then.
            InputStream inputStream = MyApp.myApp.getAssets().open("areas.txt");
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
            String line;
            // The file must consist of records of exactly three lines each: id, name, then parent
            // id.
            while ((line = reader.readLine()) != null) {
                String id = line.trim();
                line = reader.readLine();
                String name = line.trim();
                line = reader.readLine();
                String parentId = line.trim();
                Map<String, String> item = new HashMap<String, String>();
                item.put("id", id);
                item.put("name", name);
                item.put("parentId", parentId);
                // An empty parent id or "0" marks a province. Every other record is filed under
                // its parent's id.
                if (StringHelper.isNullOrEmpty(parentId) || "0".equals(parentId)) {
                    provinceItems.add(item);
                } else {
                    List<Map<String, String>> subItemList = map.get(parentId);
                    if (subItemList == null) {
                        subItemList = new ArrayList<Map<String, String>>();
                        map.put(parentId, subItemList);
                    }
                    subItemList.add(item);
                }
            }
        } catch (IOException e) {
            // On a read error, loading stops, and the arrays are still built from the records read
            // so far.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The extra slot holds the placeholder. For example, 34 provinces in the file give size
        // 35.
        int size = provinceItems.size() + 1;
        ProvinceIds = new String[size];
        Provinces = new String[size];
        CityIds = new String[size][];
        Cities = new String[size][];
        AreaIds = new String[size][][];
        Areas = new String[size][][];

        //全部
        ProvinceIds[0] = "0";
        // The placeholder province gets one placeholder city, which has one placeholder area. This
        // keeps every [p][c] pair non-empty.
        Provinces[0] = "不限";
        CityIds[0] = new String[]{"0"};
        Cities[0] = new String[]{"不限"};
        AreaIds[0] = new String[1][];
        Areas[0] = new String[1][];
        AreaIds[0][0] = new String[]{"0"};
        Areas[0][0] = new String[]{"不限"};

        for (int index = 0; index < size - 1; index++) {
            Map<String, String> provinceItem = provinceItems.get(index);
            String id = provinceItem.get("id");
            String name = provinceItem.get("name");
            provinceIdMap.put(name, id);
            provinceNameMap.put(id, name);
            ProvinceIds[index + 1] = id;
            Provinces[index + 1] = name;
            // A province with no children still gets one-element arrays holding just the
            // placeholder.
            List<Map<String, String>> cityItems = map.get(id);
            int citySize = (cityItems != null ? cityItems.size() : 0) + 1;
            CityIds[index + 1] = new String[citySize];
            Cities[index + 1] = new String[citySize];
            AreaIds[index + 1] = new String[citySize][];
            Areas[index + 1] = new String[citySize][];
            CityIds[index + 1][0] = "0";
            Cities[index + 1][0] = "不限";
            AreaIds[index + 1][0] = new String[]{"0"};
            Areas[index + 1][0] = new String[]{"不限"};
            // When cityItems is null, citySize is 1. The loop body then never runs, so the null
            // list is never read.
            for (int cityIndex = 0; cityIndex < citySize - 1; cityIndex++) {
                Map<String, String> cityItem = cityItems.get(cityIndex);
                String cityId = cityItem.get("id");
                String cityName = cityItem.get("name");
                cityIdMap.put(cityName, cityId);
                cityNameMap.put(cityId, cityName);
                CityIds[index + 1][cityIndex + 1] = cityId;
                Cities[index + 1][cityIndex + 1] = cityName;
                // Only records reached through a province and then a city are placed. Records
                // whose parent id matches neither level never reach the arrays or the maps.
                List<Map<String, String>> areaItems = map.get(cityId);
                int areaSize = (areaItems != null ? areaItems.size() : 0) + 1;
                AreaIds[index + 1][cityIndex + 1] = new String[areaSize];
                Areas[index + 1][cityIndex + 1] = new String[areaSize];
                AreaIds[index + 1][cityIndex + 1][0] = "0";
                Areas[index + 1][cityIndex + 1][0] = "不限";
                for (int areaIndex = 0; areaIndex < areaSize - 1; areaIndex++) {
                    Map<String, String> areaItem = areaItems.get(areaIndex);
                    String areaId = areaItem.get("id");
                    String areaName = areaItem.get("name");
                    areaIdMap.put(areaName, areaId);
                    areaNameMap.put(areaId, areaName);
                    AreaIds[index + 1][cityIndex + 1][areaIndex + 1] = areaId;
                    Areas[index + 1][cityIndex + 1][areaIndex + 1] = areaName;
                }
            }
        }
    }

    public static String getProvinceId(String name) {
        return provinceIdMap.get(name);
    }

    public static String getCityId(String name) {
        return cityIdMap.get(name);
    }

    public static String getAreaId(String name) {
        return areaIdMap.get(name);
    }

    /**
     * The int is turned into a string, so an id stored with leading zeros cannot be matched. Id 0
     * finds nothing, because placeholders are never put in the maps.
     */
    public static String getProvinceName(int id) {
        return provinceNameMap.get(String.valueOf(id));
    }

    public static String getCityName(int id) {
        return cityNameMap.get(String.valueOf(id));
    }

    public static String getAreaName(int id) {
        return areaNameMap.get(String.valueOf(id));
    }

    /**
     * An unknown province gives "" even when the city is known. With sep "-", a known province and
     * city plus an unknown area give "province-city". A null sep joins the names directly.
     */
    public static String toString(int provinceId, int cityId, int areaId, String sep) {
        String name = getProvinceName(provinceId);
        if (StringHelper.isNullOrEmpty(name)) return "";
        String cityName = getCityName(cityId);
        if (StringHelper.isNullOrEmpty(cityName)) return name;
        if (sep == null) sep = "";
        name += sep + cityName;
        String areaName = getAreaName(areaId);
        if (StringHelper.isNullOrEmpty(areaName)) return name;
        name += sep + areaName;
        return name;
    }
}
