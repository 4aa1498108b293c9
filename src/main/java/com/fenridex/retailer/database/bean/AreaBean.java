/*
 * Holds one province/city/county row as plain strings, with a code and a name at each of the three
 * levels, and only getters and setters with no checks, so any field may be null.
 */
package com.fenridex.retailer.database.bean;

/**
 * 省市区一行（T_country_area）。一个区县一行，带所属的市和省。
 */
public class AreaBean {
    private String provinceCode;
    private String provinceName;
    /**
     * The setters do not keep a code and its name in step, so callers set both of a pair
     * themselves.
     */
    private String cityCode;
    private String cityName;
    // country = 区县
    private String countryCode;
    private String countryName;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
