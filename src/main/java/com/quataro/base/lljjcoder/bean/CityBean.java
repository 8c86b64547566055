package com.quataro.base.lljjcoder.bean;

/**
 * A city of the city data; shown and joined by its name.
 */
public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
