/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * a location fix holding the address parts the app reads. Written from the app's calls only.
 */
package com.baidu.location;

public class BDLocation {

    private final String province;
    private final String city;
    private final String district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
