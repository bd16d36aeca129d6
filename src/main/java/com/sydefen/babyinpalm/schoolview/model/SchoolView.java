/*
 * Serializable holder for a school's showcase page: a title, a link, and seven sections
 * (introduction, environment, idea, resource, education, connect, other), each with a text and a
 * url string. EditSchoolViewUtil fills the fields from the server's name/content/url list, and
 * hasContent tells whether anything beyond title and link was set.
 */
package com.sydefen.babyinpalm.schoolview.model;

import java.io.Serializable;

/**
 * 学校展示信息类
 * 
 */
public class SchoolView implements Serializable
{
	/**
	 * 位置地图联系
	 */
	public String connect;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 幼儿园简介
	 */
	public String introduction;
	/**
	 * 幼儿园简介内容对应的url地址
	 */
	public String introduction_url;
	/**
	 * 校园环境
	 */
    public String environment;
    /**
     * 校园环境内容对应的url地址
     */
    public String environment_url;
    /**
     * 办学理念
     */
	public String idea;
	/**
	 * 办学理念内容对应的url地址
	 */
	public String idea_url;
	/**
	 * 师资力量
	 */
	public String resource;
	/**
	 * 师资力量内容对应的url地址
	 */
	public String resource_url;
	/**
	 * 特色教育
	 */
	public String education;
	/**
	 * 特色教育内容对应的url地址
	 */
	public String education_url;
	/**
	 * 位置地图联系内容对应的url地址
	 */
	public String connect_url;
	/**
	 * 其他
	 */
	public String other;
	/**
	 * 其他内容对应的url地址
	 */
	public String other_url;
	/**
	 * 存储学校链接
	 */
	public String link;
	
	
	/**
	 * Prints all sixteen fields, with null ones shown as the text null inside the quotes.
	 */
	@Override
	public String toString()
	{
		return "SchoolView{" +
				"connect='" + connect + '\'' +
				", title='" + title + '\'' +
				", introduction='" + introduction + '\'' +
				", introduction_url='" + introduction_url + '\'' +
				", environment='" + environment + '\'' +
				", environment_url='" + environment_url + '\'' +
				", idea='" + idea + '\'' +
				", idea_url='" + idea_url + '\'' +
				", resource='" + resource + '\'' +
				", resource_url='" + resource_url + '\'' +
				", education='" + education + '\'' +
				", education_url='" + education_url + '\'' +
				", connect_url='" + connect_url + '\'' +
				", other='" + other + '\'' +
				", other_url='" + other_url + '\'' +
				", link='" + link + '\'' +
				'}';
	}

	/**
	 * 判断除标题和链接外的各部分是否有内容
	 * @return 有返回true,否则返回false
	 */
	public boolean hasContent(){
		// Checks the fourteen section fields. A field counts only if it is non-null and not the
		// empty string, so a single space counts as content, while a view whose only values are
		// title and link returns false.
		if ((introduction != null && !introduction.equals( "" )) || (introduction_url != null && !introduction_url.equals( "" )) || (environment != null && !environment.equals( "" )) || (environment_url != null && !environment_url.equals( "" )) || (idea != null && !idea.equals( "" )) || (idea_url != null && !idea_url.equals( "" )) || (resource != null && !resource.equals( "" )) || (resource_url != null && !resource_url.equals( "" )) || (education != null && !education.equals( "" )) || (education_url != null && !education_url.equals( "" )) || (connect != null && !connect.equals( "" )) || (connect_url != null && !connect_url.equals( "" )) || (other != null && !other.equals( "" )) || (other_url != null && !other_url.equals( "" ))) {
			return true;
		}
		return false;
	}
}
