/*
 * Abstract callback base for a province-city-district picker. Both methods have empty default
 * bodies, so subclasses override only the events they need.
 */
package com.quataro.base.lljjcoder.Interface;

import com.quataro.base.lljjcoder.bean.CityBean;
import com.quataro.base.lljjcoder.bean.DistrictBean;
import com.quataro.base.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /**
     * 返回省市区数据
     */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district){

    }

    /**
     * 取消
     */
    public void onCancel(){

    }
}
