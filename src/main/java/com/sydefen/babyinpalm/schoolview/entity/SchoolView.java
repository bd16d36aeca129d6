/*
 * Holds a school profile as public strings: a title, a link, and seven sections that each pair a
 * text with an image URL string. The DAO's show parser fills it and the fragment displays it.
 * toString lists every field, and hasContent reports whether any section has text or images.
 */
package com.sydefen.babyinpalm.schoolview.entity;

import java.io.Serializable;

/**
 * 学校简介的数据结构类
 */
public class SchoolView implements Serializable {

	public String title;
	public String introduction;
	public String environment;
	public String idea;
	public String resource;
	public String education;
	public String other;
	public String connect;
	public String introduction_url;
	public String environment_url;
	public String idea_url;
	public String resource_url;
	public String education_url;
	public String other_url;
	public String connect_url;

	public String link;

	@Override
	public String toString() {
		return "SchoolView{" + "connect='" + connect + '\'' + ", title='"
				+ title + '\'' + ", introduction='" + introduction + '\''
				+ ", introduction_url='" + introduction_url + '\''
				+ ", environment='" + environment + '\'' + ", environment_url='"
				+ environment_url + '\'' + ", idea='" + idea + '\''
				+ ", idea_url='" + idea_url + '\'' + ", resource='" + resource
				+ '\'' + ", resource_url='" + resource_url + '\''
				+ ", education='" + education + '\'' + ", education_url='"
				+ education_url + '\'' + ", connect_url='" + connect_url + '\''
				+ ", other='" + other + '\'' + ", other_url='" + other_url
				+ '\'' + ", link='" + link + '\'' + '}';
	}

	/**
	 * 是否有描述和图片
	 * 
	 * @return 若有，返回true
	 */
	public boolean hasContent() {
		// Only the seven section texts and their URL strings count, not title or link, so a
		// profile holding just a title returns false. For example, introduction "" with idea_url
		// "a.jpg" returns true; all fields null or "" returns false.
		if ((introduction != null && !introduction.equals(""))
				|| (introduction_url != null && !introduction_url.equals(""))
				|| (environment != null && !environment.equals(""))
				|| (environment_url != null && !environment_url.equals(""))
				|| (idea != null && !idea.equals(""))
				|| (idea_url != null && !idea_url.equals(""))
				|| (resource != null && !resource.equals(""))
				|| (resource_url != null && !resource_url.equals(""))
				|| (education != null && !education.equals(""))
				|| (education_url != null && !education_url.equals(""))
				|| (connect != null && !connect.equals(""))
				|| (connect_url != null && !connect_url.equals(""))
				|| (other != null && !other.equals(""))
				|| (other_url != null && !other_url.equals(""))) {
			return true;
		} else {
			return false;
		}
	}
}
