/*
 * Feeds a dropdown list from the static student list in GetChildDao, reading that list afresh on
 * every call instead of keeping a copy, so rows always match what the list holds at that moment.
 * The constructor also writes the first student's name into the given label as the default choice.
 * Rows reuse views already inflated through a holder kept in each view's tag.
 */
package com.sydefen.babyinpalm.forleave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.dao.GetChildDao;
import com.sydefen.babyinpalm.childinfo.entity.Student;

public class ChildPopupWindowAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;

	/**
	 * Only presets the label when at least one student is loaded; otherwise the label's text is
	 * left as it was.
	 */
	public ChildPopupWindowAdapter(Context context,TextView tv) {
		inflater = LayoutInflater.from(context);
		if (GetChildDao.students!=null&&GetChildDao.students.size()>0) {
			Student s = GetChildDao.students.get(0);
			tv.setText(s.getName());
		}
	}

	@Override
	public int getCount() {
		// Reports zero rows while the shared list is still null, so the dropdown shows empty
		// rather than failing.
		return GetChildDao.students!=null?GetChildDao.students.size():0;
	}

	@Override
	public Object getItem(int position) {
		return GetChildDao.students!=null?GetChildDao.students.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View resource, ViewGroup parent) {
		ViewHold hold = null;
		if (resource==null) {
			resource = inflater.inflate(R.layout.adapter_classtop, null);
			hold = new ViewHold(resource);
			resource.setTag(hold);
		}else {
			hold = (ViewHold) resource.getTag();
		}
		// Reads the shared list directly, so the position is only valid if the list has not shrunk
		// since getCount was answered.
		Student data = GetChildDao.students.get(position);
		hold.name.setText(data.getName());		
		return resource;
	}
	
	private  class ViewHold{
		private TextView name;
		public ViewHold(View v){
			name = (TextView) v.findViewById(R.id.name);
		}
	}
}
