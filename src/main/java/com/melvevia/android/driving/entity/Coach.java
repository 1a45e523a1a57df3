/*
 * Holds a coach's profile, car and rating fields on top of the MelveviaUser login fields; it is
 * Serializable, so a whole Coach can be passed between Android components.
 */
package com.melvevia.android.driving.entity;

import java.io.Serializable;

public class Coach extends MelveviaUser implements Serializable {
    public int id;
    public String name;
    public String sex; // 性别
    public String avatarPath; // 头像
    public String trainPlace; // 训练场地
    public String coachCardId; // 教练卡号
    public String introduce; // 教练简介
    public int comemtAmount; // 评论数量
    public float serviceScores; // 服务评分
    public float skillScores; // 教学技巧评分
    /**
     * Kept as text, unlike the two float sub-scores above it.
     */
    public String sumScores; // 总评分
    public String serviceTel; // 服务电话
    public String sessionId;

    /**
     * 车型
     */
    public String carType;
    /**
     * 教练车牌号
     */
    public String carNo;
    /**
     * 品牌
     */
    public String carBrand;
    /**
     * 资历
     */
    public String junior;
    /**
     * 驾校
     */
    public String schoolBelong;
}
