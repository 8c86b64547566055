/*
 * A HashMap subclass that adds only a fixed serialVersionUID for serialization.
 */
package com.selnero.bean;

import java.io.Serializable;
import java.util.HashMap;

public class MyHashMap<K, V> extends HashMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;
}
