package com.quataro.base.lljjcoder.bean;

/**
 * A district, the third level of OnCityItemClickListener.onSelected. The picker chooses a province
 * and a city only, so it hands on no district (null).
 */
public class DistrictBean {
}
