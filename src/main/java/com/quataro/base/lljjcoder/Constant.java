/*
 * Shared constant naming the JSON file that holds region data.
 */
package com.quataro.base.lljjcoder;

public class Constant {

    //存在json文件里面的地区数据
    public static final String CITY_DATA = "china_city_data.json";
}
