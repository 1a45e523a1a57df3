/*
 * Holds one student review of a coach as shown in a list; every score and the time arrive as
 * ready-to-show strings.
 */
package com.melvevia.android.driving.entity;

public class CommentInfo {
    public int id;
    public String content;
    public String sumScores; // 综合得分
    public String coachSkillScores; // 教学技巧评分
    public String coachServiceScores; // 服务评分
    public String subjectFor;
    public String stuName; // 学员姓名
    public String stuAvatarPath; // 学员头像
    public String timeStr; // 评论时间-显示格式
}
