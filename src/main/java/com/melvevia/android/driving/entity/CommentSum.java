/*
 * Review summary: overall score, total count, percentages keyed by star level, and a changed flag.
 */
package com.melvevia.android.driving.entity;

import java.util.HashMap;

public class CommentSum {
    public String synthesisScore; // 综合评分
    public int synthesisNum; // 评论总数
    public HashMap<String, Integer> starPercentMap; // 星级百分比
    public boolean isChanged = false; // 评论汇总信息是否发生变化
}
