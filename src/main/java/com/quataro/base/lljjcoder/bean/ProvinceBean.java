package com.quataro.base.lljjcoder.bean;

import java.util.ArrayList;

/**
 * A province of the city data, with its cities; shown and joined by its name.
 */
public class ProvinceBean {
    private final String name;
    private final ArrayList<CityBean> cityList = new ArrayList<>();

    public ProvinceBean(String name) {
        this.name = name;
    }

    public ArrayList<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
