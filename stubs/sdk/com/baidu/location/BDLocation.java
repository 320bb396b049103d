/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * a location fix holding the address parts the app reads. Written from the app's calls only.
 */
package com.baidu.location;

public class BDLocation {

    private String province;
    private String city;
    private String district;

    public BDLocation() {
    }

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
