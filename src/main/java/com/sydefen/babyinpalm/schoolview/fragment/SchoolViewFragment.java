/*
 * Displays one school's profile. onCreateView inflates the layout and looks up the title view and
 * seven section containers, and setSchoolView then fills them from a SchoolView. A section whose
 * text is null is hidden; otherwise initObjectView shows it with a subtitle, the text, and up to
 * six images taken from a ";"-separated URL string. setSchoolView works only between onCreateView
 * and onDestroyView, since the view fields are null outside that window.
 */
package com.sydefen.babyinpalm.schoolview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.schoolview.entity.SchoolView;

/**
 * 学校简介Fragment
 */
public class SchoolViewFragment extends Fragment {
	/** 该学校名称 */
	private TextView titleView;
	/** 该学校各个项目，包括简介，校园环境，办学理念，师资力量，特色教育，其他,位置地图联系 */
	private View introductionView;
	/**
	 * Each section container must hold views with ids sub_title, sub_content and img1 to img6,
	 * which initObjectView looks up inside it.
	 */
	private View environmentView;
	private View ideaView;
	private View resourceView;
	private View educationView;
	private View otherView;
	private View connectView;
	

	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View layoutView = inflater.inflate(R.layout.school_view_fragment, container, false);
		initView(layoutView);
		return layoutView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// References to the destroyed views are dropped here, so a later setSchoolView call throws
		// NullPointerException.
		titleView = null;
		connectView = null;
		otherView = null;
		educationView = null;
		resourceView = null;
		ideaView = null;
		environmentView = null;
		introductionView = null;
	}

	private void initView(View layoutView){
		titleView = (TextView)layoutView.findViewById(R.id.title);
		introductionView = layoutView.findViewById(R.id.introduction_part);
		environmentView = layoutView.findViewById(R.id.environment_part);
		ideaView = layoutView.findViewById(R.id.idea_part);
		resourceView = layoutView.findViewById(R.id.resource_part);
		educationView = layoutView.findViewById(R.id.education_part);
		otherView = layoutView.findViewById(R.id.other_part);
		connectView = layoutView.findViewById(R.id.connect_part);

	}
	
	/**
	 * 设置该学校详情界面
	 * @param schoolView	该学校详情信息
	 */
	public void setSchoolView(SchoolView schoolView){
		// The heading comes from the logged-in user's school name, not from schoolView.title.
		titleView.setText(LoginDao.user.getSchool().getName());
		// Only null hides a section; an empty string still shows it, with its subtitle and empty
		// text.
		if (schoolView.introduction == null) {
			introductionView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.introduction, schoolView.introduction_url, introductionView, "幼儿园简介");
		}
		if (schoolView.environment == null) {
			environmentView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.environment, schoolView.environment_url, environmentView, "校园环境");
		}
		if (schoolView.idea == null) {
			ideaView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.idea, schoolView.idea_url, ideaView, "办学理念");
		}
		if (schoolView.resource == null) {
			resourceView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.resource, schoolView.resource_url, resourceView, "师资力量");
		}
		if (schoolView.education == null) {
			educationView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.education, schoolView.education_url, educationView, "特色教育");
		}
		if (schoolView.other == null) {
			otherView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.other, schoolView.other_url, otherView, "其他");
		}
		if (schoolView.connect == null) {
			connectView.setVisibility(View.GONE);
		} else {
			initObjectView(schoolView.connect, schoolView.connect_url, connectView, "位置地图联系");
		}
	}
	
	/**
	 * 对于学校简介界面的每一部分进行内容的添加
	 * @param content	该部分的描述内容
	 * @param urlString	该部分的图片链接（如果有多张，以”;“分隔）
	 * @param partView	该部分的父view
	 * @param subTitle	该部分的标题
	 */
	private void initObjectView(String content, String urlString, View partView, String subTitle) {
		String[] urls = null;
		
		// Made visible explicitly because an earlier setSchoolView call may have set this
		// container to GONE.
		partView.setVisibility(View.VISIBLE);

		// All six images are hidden first so that images from an earlier call do not remain when
		// the new string lists fewer.
		ImageView img1 = (ImageView) partView.findViewById(R.id.img1);
		img1.setVisibility(View.GONE);
		ImageView img2 = (ImageView) partView.findViewById(R.id.img2);
		img2.setVisibility(View.GONE);
		ImageView img3 = (ImageView) partView.findViewById(R.id.img3);
		img3.setVisibility(View.GONE);
		ImageView img4 = (ImageView) partView.findViewById(R.id.img4);
		img4.setVisibility(View.GONE);
		ImageView img5 = (ImageView) partView.findViewById(R.id.img5);
		img5.setVisibility(View.GONE);
		ImageView img6 = (ImageView) partView.findViewById(R.id.img6);
		img6.setVisibility(View.GONE);

		TextView tx_t = (TextView) partView
				.findViewById(R.id.sub_title);
		tx_t.setText(subTitle);

		TextView tx = (TextView) partView
				.findViewById(R.id.sub_content);
		tx.setText(content);

		// A null, empty or "null" string leaves the text alone on screen with every image hidden.
		if (urlString == null || urlString.equals("")	|| urlString.equals("null")) {
		} else {// 有图
			// Positions are kept: "a.jpg;null;c.jpg" shows a.jpg in img1, leaves img2 hidden and
			// shows c.jpg in img3. Entries after the sixth are ignored, and a trailing ";" adds no
			// entry because split drops trailing empty strings.
			urls = urlString.split(";");
			for (int i = 0; i < urls.length; i++) {
				String urlS = urls[i];
				if (!urlS.equals("null")) {
					if (i == 0) {
						img1.setTag(urlS);
						BabyInPalmApplication.getImageLoader().loadNetworkImage(img1, urlS);
						img1.setVisibility(View.VISIBLE);
						img1.requestLayout();
					} else if (i == 1) {
						img2.setTag(urlS);
						BabyInPalmApplication.getImageLoader().loadNetworkImage(img2, urlS);
						img2.setVisibility(View.VISIBLE);
						img2.requestLayout();
					} else if (i == 2) {
						img3.setTag(urlS);
						BabyInPalmApplication.getImageLoader().loadNetworkImage(img3, urlS);
						img3.setVisibility(View.VISIBLE);
						img3.requestLayout();
					} else if (i == 3) {
						img4.setTag(urlS);
						BabyInPalmApplication.getImageLoader().loadNetworkImage(img4, urlS);
						img4.setVisibility(View.VISIBLE);
						img4.requestLayout();
					} else if (i == 4) {
						img5.setTag(urlS);
						BabyInPalmApplication.getImageLoader().loadNetworkImage(img5, urlS);
						img5.setVisibility(View.VISIBLE);
						img5.requestLayout();
					} else if (i == 5) {
						img6.setTag(urlS);
						BabyInPalmApplication.getImageLoader().loadNetworkImage(img6, urlS);
						img6.setVisibility(View.VISIBLE);
						img6.requestLayout();
					}
				}
			}
		}	
	}
}
