/*
 * Serializable holder of a version update's description text.
 */
package com.quataro.base.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateBean implements Serializable {

	public String description;
}
