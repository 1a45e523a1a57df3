/*
 * One subject's row in a student's progress list; it starts as not started, with status code -1
 * and an empty pass time.
 */
package com.melvevia.android.driving.entity;

public class LearningProgressInfo {

	public int id;
	public int subjectId;
	public String subjectName;
	public String subjectPassTimeStr; // 科目结业时间
	public int statusCode = -1;		// 科目训练状态码
	public String buttonText;
	public String subjectStatus = "未开始"; // 科目训练状态

	public LearningProgressInfo(int subjectId){
		this.subjectId = subjectId;
		String subTitle = "科目";
		// The number comes first: subjectId 2 gives "2科目".
		this.subjectName = subjectId + subTitle;
		this.subjectPassTimeStr = "";
	}
}
