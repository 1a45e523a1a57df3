/*
 * A training package; attrs maps each category name to its item list.
 */
package com.melvevia.android.driving.entity;

import java.util.HashMap;

public class Package {
	
	public int id;
	public String name;
	public String description;//套餐描述
	public String totalPrice;// 套餐总价格
	public HashMap<String, String[]> attrs;//套餐子项：分类名称 -> 子项列表
}
