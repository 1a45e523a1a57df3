/*
 * A student as seen by a coach: contact details, chosen package, payment state, and lists of stage
 * payments and subject progress.
 */
package com.melvevia.android.driving.entity;

import java.util.ArrayList;

public class Student {
	public int id;
	public String name;
	public String sex;
	public int age;
	public String mobile;
	public String avatarPath; // 头像地址
	public String packageFee; // 套餐价格
	public String packageName; // 套餐名称
	public int packageId; // 套餐ID
	public String payStatus; // 缴款状态名称
	public String payFee; // 待缴款金额
	public String subject; // 当前科目
	public ArrayList<PayInfo> payInfos; // 当前学员的缴费信息列表
	public ArrayList<LearningProgressInfo> subjectProgress; // 学员科目学习进度列表
}
