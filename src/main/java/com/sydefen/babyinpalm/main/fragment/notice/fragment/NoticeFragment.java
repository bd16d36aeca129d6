/*
 * Shows the notice tab as a single shared fragment whose layout is inflated once and then reused.
 * Its rows open the system notice screen, or ActivityDataList with type 2. The class row label
 * depends on the role of LoginDao.user. initView sets the class_notice_send text for any role
 * other than 家长. setUserVisibleHint sets the label either way each time the tab becomes visible
 * after its views exist.
 */
package com.sydefen.babyinpalm.main.fragment.notice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.main.fragment.notice.activity.SystemNoticeActivity;

public class NoticeFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "NoticeFragment";
    private LinearLayout message_bord;
    private LinearLayout system_notice;
    private LinearLayout school_notice;
    private TextView class_text;
    private View view = null;
    /**
     * Created on the first getInstance call and returned by every later call, so fields such as
     * view and class_text persist between uses of the tab.
     */
    private static NoticeFragment instance = null;

    public static NoticeFragment getInstance() {
        if (instance == null) {
            instance = new NoticeFragment();
        }
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first inflated view is cached, so later calls return the same view tree; initView
        // still runs each time, finding the children again and reattaching the listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notice, container, false);
        }
        initView(view);
        return view;
    }
    private void initView(View view) {
        message_bord = (LinearLayout) view.findViewById(R.id.message_bord);
        system_notice = (LinearLayout) view.findViewById(R.id.system_notice);
        school_notice = (LinearLayout) view.findViewById(R.id.school_notice);
        system_notice.setOnClickListener(this);
        school_notice.setOnClickListener(this);
        class_text = (TextView) view.findViewById(R.id.class_text);
        // For role 家长 the text is left as the layout set it; only other roles get the send variant
        // here.
        if (!LoginDao.user.getRole().equals("家长"))
            class_text.setText(R.string.class_notice_send);

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // class_text stays null until onCreateView has run, because the visibility hint can
            // arrive before the view exists.
            if (class_text != null){
                if (!LoginDao.user.getRole().equals("家长"))
                    class_text.setText(R.string.class_notice_send);
                else
                class_text.setText(R.string.class_notice);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_notice:
                Intent intent = new Intent(getContext(), SystemNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.school_notice:
                Intent intent2 = new Intent(getContext(), ActivityDataList.class);
                // Passes the int extra "type" with value 2 to ActivityDataList.
                intent2.putExtra("type",2);
                startActivity(intent2);
                break;
            default:
                break;

        }
    }
}
