package com.sydefen.babyinpalm.schoolview.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 添加和编辑学校简介的数据结构类
 */
public class SchoolViewPart implements Serializable {
	/** 项目名称 */
	public String name;
	/** 项目内容 */
	public String content;
	/** 图片链接地址 */
	public List<String> urls;
	/** 该项目是否在最终显示中可见*/
	public boolean visible = false;
	/** 该项目于整个项目的位置 */
	public int index;
}
