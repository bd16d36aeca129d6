/*
 * Binds leave-request records into a RecyclerView, one card per record, and hands user actions
 * back to the caller through a listener interface. Each bind fills the text fields, attaches a
 * fresh image grid adapter, and sets the status button's background, enabled state and click
 * handler from the record's status and the logged-in user's role. A tap on a grid image is turned
 * into a list of full and scaled URL pairs, which goes to the listener together with the tapped
 * image's index.
 */
package com.sydefen.babyinpalm.forleave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.adapter.WebImageAdapter;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageData;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.forleave.entity.ForLeaveRecord;

import java.util.ArrayList;
import java.util.List;

public class ForleaveRecordAdapter extends RecyclerView.Adapter{
	
	private List<ForLeaveRecord> records;
	private Context context;
	private LayoutInflater inflater;
	private ForleaveRecordListener forlistener;
	
	/**
	 * setOnClick receives the status view, row position and record;
	 * setImageDataToActivityImageList receives the URL list, the tapped image's index within the
	 * grid and the tapped view.
	 */
	public interface ForleaveRecordListener{
		void setOnClick(View v,int position,ForLeaveRecord forleaveRecord);
		void setImageDataToActivityImageList(List<ImageListData> list,int position,View v);
	}
	
	public ForleaveRecordAdapter(Context context,List<ForLeaveRecord> records,ForleaveRecordListener forlistener) {
		this.records = records;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.forlistener = forlistener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.adapter_forleaverecord, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final ForLeaveRecord record = records.get(position);
		ViewHolder holder = (ViewHolder) viewHolder;
		// The dot string resource joins two values; here the creator's name and phone, and on the
		// next line class and student name.
		holder.fr_create_name.setText(context.getString(R.string.dot,record.getCreateName(),record.getCreatePhone()));
		holder.fr_class_name.setText(context.getString(R.string.dot,record.getClassName(),record.getStudentName()));
		// A span end of 6 covers the four label characters plus the following space and colon, so
		// the colon is black as well.
		SpannableStringBuilder style = new SpannableStringBuilder("请假原因 : "+record.getContent());
		// the "请假原因" label is drawn in black
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.fr_content.setText(style);
		// The creation time is kept as a string and parsed to a long here; a non-numeric value
		// throws NumberFormatException.
		holder.fr_create_time.setText(FormatSendMessageTime.FormatTime(Long.valueOf(record.getCreateTime())));
		holder.fr_day.setText(record.getDay()+"天");
		holder.fr_start_name.setText(record.getStartTime());
		holder.fr_end_name.setText(record.getEndTime());
		holder.fr_review_name.setText(record.getReviewName());
		holder.fr_type.setText(record.getTypes());
		// Only a null image list hides the grid; an empty but non-null list still shows it with an
		// empty adapter.
		if (record.getDatas() == null) {
			holder.fr_image.setVisibility(View.GONE);
		} else {
			holder.fr_image.setVisibility(View.VISIBLE);
			WebImageAdapter adapter = new WebImageAdapter(context, record.getDatas());
			holder.fr_image.setAdapter(adapter);
		}
		holder.status.setText(record.getStatus());
		// The default background is set on every bind because rows are recycled; without it a
		// green background from an earlier record would stay.
		holder.status.setBackgroundResource(R.drawable.forleave_review_selector);
		// Branches are checked in order: approved for a parent turns green, approved for anyone
		// else is disabled, pending for a non-parent is enabled and clickable, and every other
		// case is enabled with no handler.
		if (record.getStatus().equals("已审核")&&LoginDao.user.getRole().equals("家长")) {
			holder.status.setBackgroundResource(R.drawable.rectangle_solide_green);
		}else if (record.getStatus().equals("已审核")) {
			holder.status.setEnabled(false);
		}else if(record.getStatus().equals("审核")&&!LoginDao.user.getRole().equals("家长")){
			holder.status.setEnabled(true);
			holder.status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Forwards the position and record captured at bind time, not the holder's
					// current adapter position.
					forlistener.setOnClick(v,position,record);
				}
			});
		}else {
			holder.status.setEnabled(true);
			// a reused row drops the approval of the record it showed before
			holder.status.setOnClickListener(null);
		}
		
		// A new listener replaces the previous one on each bind; the inner position parameter is
		// the image's index in the grid and shadows the row position.
		holder.fr_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WebImageAdapter adapter = (WebImageAdapter) parent.getAdapter();
				// Reads the image data from the grid adapter's own list, so the URLs match
				// whatever that grid is showing.
				if (adapter.getCount() > 0) {
					List<ImageListData> list = new ArrayList<>();
					List<ImageData> data = adapter.mDataList;
					if (data != null) {
						for (ImageData temp : data) {
							final String oldurl = temp.getUrl();
							final String scaleurl = temp.getUrl_scale();
							ImageListData imageListData = new ImageListData();
							imageListData.setUrl_scale(scaleurl);
							imageListData.setUrl(oldurl);
							list.add(imageListData);
						}
					}
					// Called only when the grid has at least one image; an adapter whose data list
					// is null still sends an empty list.
					forlistener.setImageDataToActivityImageList(list, position, view);
				}
			}
		});
		
	}

	@Override
	public int getItemCount() {
		return records==null?0:records.size();
	}
	
	/**
	 * Looks up every child view once per inflated row, so binds only set values.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		private TextView fr_create_name;

		private TextView fr_class_name;

		private TextView fr_day;

		private TextView fr_start_name;

		private TextView fr_end_name;

		private TextView fr_content;

		private GridView fr_image;

		private TextView status;

		private TextView fr_review_name;

		private TextView fr_create_time;
		// 请假类型
		private TextView fr_type;

		public ViewHolder(View itemView) {
			super(itemView);
			fr_create_name = (TextView) itemView.findViewById(R.id.fr_create_name);
			fr_class_name = (TextView) itemView.findViewById(R.id.fr_class_name);
			fr_day = (TextView) itemView.findViewById(R.id.fr_day);
			fr_start_name = (TextView) itemView.findViewById(R.id.fr_start_name);
			fr_end_name = (TextView) itemView.findViewById(R.id.fr_end_name);
			fr_content = (TextView) itemView.findViewById(R.id.fr_content);
			fr_image = (GridView) itemView.findViewById(R.id.fr_image);
			status = (TextView) itemView.findViewById(R.id.status);
			fr_review_name = (TextView) itemView.findViewById(R.id.fr_review_name);
			fr_create_time = (TextView) itemView.findViewById(R.id.fr_create_time);
			fr_type = (TextView) itemView.findViewById(R.id.fr_type);
		}
	}
}
