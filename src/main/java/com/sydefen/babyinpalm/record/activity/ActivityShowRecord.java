/*
 * Shows a student's or teacher's record list, chosen by the type extra, in a RhyLayout with
 * pull-to-refresh and load-more. Listener callbacks post numbered messages to the handler after a
 * one-second delay, and the handler starts one of three AsyncTasks. ShowMoreDataAsync fetches the
 * first or an older page, RefreshDataAsync fetches records newer than the top one, and
 * LocalDataAsync reads the local database. Each task calls GetRecordDao on a background thread,
 * then on the main thread reads the static GetRecordDao.dataList and merges it into mList, which
 * the adapter displays. A server code of -1 triggers one re-login with the stored phone and
 * password, followed by one retry.
 */
package com.sydefen.babyinpalm.record.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.activity.ChildInfoActivity;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.sydefen.babyinpalm.record.adapter.RecordItemAdapter;
import com.sydefen.babyinpalm.record.dao.GetRecordDao;
import com.sydefen.babyinpalm.record.entity.RecordData;
import com.sydefen.babyinpalm.record.listener.ImageClickListener;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ActivityShowRecord extends BaseActivity implements View.OnClickListener, RhyLayout.RhyListener {

	private static final String TAG = "ActivityShowRecord";
	/**
	 * Result value for a task that succeeded; every error result is a string resource id shown as
	 * a toast.
	 */
	private static int SUCCESS = 0;
	private RhyLayout mRecyclerView = null;//列表
	private RecordItemAdapter mAdapter = null;//适配器
	public List<RecordData> mList = new ArrayList<>();//数据源
	private WaitingDialog dialog = null;//等待框
	private WarningDialog warningDialog = null;//警告框
	private UsualHeaderLayout headerLayout = null;
	private TextView numText = null;//最新动态
	private int url2 = 0;
	private boolean noMoreData = true;
	/**
	 * Endpoint set by getUrl from personType; it is not saved in the bundle because onCreate
	 * rebuilds it from the saved type.
	 */
	private String url;
	private int personType = -1;//type: 0 学生申请记录，1 老师申请记录
	private String personId = "";//个人ID  老师 or 学生
	private String personName = "";//个人姓名
	private String organization_id = "";
	private String classname = "";
	/**
	 * Runs on the main thread, so each case may touch views and start tasks; RhyLayout callbacks,
	 * RefreshDataAsync (message 6, two seconds after the banner) and LocalDataAsync (message 4)
	 * post the codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://初始化
					initData();
					break;
				case 1://下拉刷新
					refreshData();
					break;
				case 2://加载更多
					showMoreData();
					break;
				case 3://显示本地数据库数据
					localData();
					break;
				case 4://没有更多了
					mRecyclerView.setLoadMore(false);
					mRecyclerView.noMore("--没有更多了--");
					break;
				case 5://刷新
					mRecyclerView.setRefresh(true);
					refreshData();
					break;
				case 6://消除新消息数
					numText.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * At most one task of each kind is kept here so onPause can cancel it; starting a new task
	 * replaces the reference.
	 */
	private RefreshDataAsync refreshDataAsync = null;
	private ShowMoreDataAsync showMoreDataAsync = null;
	private LocalDataAsync localDataAsync = null;

	/**
	 * A running local load is cancelled before a new one starts, so two database reads never
	 * prepend to mList together.
	 */
	private void localData() {
		if (localDataAsync != null) {
			localDataAsync.cancel(true);
			localDataAsync = null;
		}
		localDataAsync = new LocalDataAsync(this);
		localDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), System.currentTimeMillis());
	}

	@Override
	public boolean TouchEven(MotionEvent ev) {
		return false;
	}

	/**
	 * personType must be set before getUrl, and initView must run before mRecyclerView is used;
	 * the first load is started by calling onRefresh directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_listview);
		if (savedInstanceState != null) {
			personType = savedInstanceState.getInt("personType");
			personId = savedInstanceState.getString("personId", "");
			personName = savedInstanceState.getString("personName", "");
			getUrl(personType);
			organization_id = savedInstanceState.getString("organization_id", "");
			classname = savedInstanceState.getString("classname", "");
		} else {
			personType = getIntent().getIntExtra("type", -1);
			personId = getIntent().getStringExtra("person_id");
			personName = getIntent().getStringExtra("person_name");
			getUrl(personType);
			organization_id = getIntent().getStringExtra("organization_id");
			classname = getIntent().getStringExtra("classname");
		}
		initView();
		mRecyclerView.setRefresh(true);
		mRecyclerView.onRefresh();
	}

	/**
	 * Loads the first page, using the current time as the cursor.
	 */
	private void initData() {
		showMoreDataAsync = null;
		showMoreDataAsync = new ShowMoreDataAsync(this, true);
		showMoreDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, System.currentTimeMillis());
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_u:
				onBackPressed();
				break;
		}
	}

	/**
	 * Opens the screen matching the user's role, passing type, organization_id and classname, then
	 * lets super finish this activity.
	 */
	@Override
	public void onBackPressed() {
		// Only a role equal to the 家长 string goes to ChildInfoActivity; every other role goes to
		// the analysis screen.
		if (LoginDao.user.getRole().equals("家长")) {
			Intent intent = new Intent(this, ChildInfoActivity.class);
			intent.putExtra("type", personType);
			intent.putExtra("organization_id", organization_id);
			intent.putExtra("classname", classname);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ActivityShowDetailRecordAnalyse.class);
			intent.putExtra("type", personType);
			intent.putExtra("organization_id", organization_id);
			intent.putExtra("classname", classname);
			startActivity(intent);
		}
		super.onBackPressed();
	}


	@Override
	public void onRefresh() {
		// Message 1 reaches refreshData after one second.
		handler.sendEmptyMessageDelayed(1, 1000);//刷新
	}

	@Override
	public void onLoadMore() {
		// Message 4 is posted only when noMoreData is false; message 2 is posted on every
		// load-more either way.
		if (!noMoreData) {
			handler.sendEmptyMessageDelayed(4, 1000);//没有更多
		}
		handler.sendEmptyMessageDelayed(2, 1000);//加载更多
	}

	/**
	 * 下拉刷新，更新数据
	 */
	private void refreshData() {
		// An empty list has no top record to compare against, so it gets a full first-page load
		// from the current time.
		if (mList.isEmpty()) {
			showMoreDataAsync = null;
			showMoreDataAsync = new ShowMoreDataAsync(this, true);
			showMoreDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, System.currentTimeMillis());
		} else {
			refreshDataAsync = null;
			refreshDataAsync = new RefreshDataAsync(this);
			// mList.get(0) holds the newest record, because newer results are prepended, so its
			// origin time is the cursor for newer data.
			refreshDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, mList.get(0).getOriginTime());
		}
	}

	/**
	 * 加载老数据
	 */
	private void showMoreData() {
		try {
			showMoreDataAsync = null;
			// The last item is the oldest shown record, so its origin time marks where the older
			// page begins.
			showMoreDataAsync = new ShowMoreDataAsync(this, false);
			showMoreDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), url, mList.get
					(mList.size() - 1).getOriginTime());
		} catch (ArrayIndexOutOfBoundsException e) {
			//列表为空时不加载
		}
	}

	/**
	 * Any type other than 0 or 1 leaves url unchanged.
	 */
	private void getUrl(int type) {
		switch (type) {
			case 0://学生申请记录
				StringBuffer buffer = new StringBuffer();
				buffer.append("http://203.0.113.10/yunschool");
				buffer.append("/app/student/record/get");
				url = buffer.toString();
				break;
			case 1://老师申请记录
				buffer = new StringBuffer();
				buffer.append("http://203.0.113.10/yunschool");
				buffer.append("/app/teacher/record/get");
				url = buffer.toString();
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved fields are the ones onCreate reads back; url is derived again from personType.
		if (outState != null) {
			outState.putInt("personType", personType);
			outState.putString("personId", personId);
			outState.putString("personName", personName);
			outState.putString("organization_id", organization_id);
			outState.putString("classname", classname);
		}
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
		headerLayout.getEdit2View().setVisibility(View.GONE);
		headerLayout.getBackView().setOnClickListener(this);
		numText = (TextView) findViewById(R.id.numText);
		switch (personType) {//标题
			case 0:
				headerLayout.setTitle(R.string.stu_record);
				break;
			case 1:
				headerLayout.setTitle(R.string.tea_record);
				break;
		}
		mRecyclerView = (RhyLayout) findViewById(R.id.recyclerView);
		mRecyclerView.setRhyListener(this);
		mRecyclerView.noDivider();
		// A tap builds a one-item image list from the record at that position and opens it at
		// index 0 with deleting turned off.
		mAdapter = new RecordItemAdapter(this, mList, new ImageClickListener() {
			@Override
			public void imageClick(int position) {
				Intent intent = new Intent(ActivityShowRecord.this, ActivityImageList.class);
				Bundle bundle = new Bundle();
				List<ImageListData> imageListDatas = new ArrayList<ImageListData>();
				ImageListData imageListData = new ImageListData();
				imageListData.setUrl_scale(mList.get(position).getUrl_scale());
				imageListData.setUrl(mList.get(position).getUrl());
				imageListDatas.add(imageListData);
				bundle.putSerializable("imageList", (Serializable) imageListDatas);
				bundle.putBoolean("delete", false);
				bundle.putInt("position", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * A cancelled AsyncTask skips onPostExecute, so these tasks cannot change the list after the
	 * screen pauses; the local task is not cancelled here.
	 */
	@Override
	protected void onPause() {
		if (showMoreDataAsync != null && !showMoreDataAsync.isCancelled()) {
			showMoreDataAsync.cancel(true);
			showMoreDataAsync = null;
		}
		if (refreshDataAsync != null && !refreshDataAsync.isCancelled()) {
			refreshDataAsync.cancel(true);
			refreshDataAsync = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (warningDialog != null && warningDialog.isShowing()) {
			warningDialog.dismiss();
			warningDialog = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog.stopAnimate();
			dialog = null;
		}
		// Empties the data source shared with the adapter.
		mList.clear();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 加载记录数据
	 */
	private static class ShowMoreDataAsync extends AsyncTask<Object, Integer, Integer> {

		/**
		 * Weak reference, so a running task does not keep a closed activity alive.
		 */
		private WeakReference<ActivityShowRecord> weakReference;
		private long time;
		/**
		 * true for a first load, false for load-more; it is passed on to GetRecordDao.getOldData.
		 */
		private boolean init;

		public ShowMoreDataAsync(ActivityShowRecord activity, boolean init) {
			weakReference = new WeakReference<ActivityShowRecord>(activity);
			this.init = init;
		}

		@Override
		protected Integer doInBackground(Object... objects) {
			// Arguments are the url and then a boxed long time cursor, as given by the callers'
			// executeOnExecutor calls.
			String url = (String) objects[0];
			time = (long) objects[1];
			try {
				int code = GetRecordDao.getOldData(url, time, weakReference.get()
						.personType, init, weakReference.get().personId, weakReference
						.get().personName);
				switch (code) {
					case 0:
						return SUCCESS;
					case -1:
						// Code -1 means the session failed, so the stored phone and password are
						// used to log in once before a single retry.
						int loginCode = LoginDao.login(LoginDao.user.getPhone(), LoginDao
								.user.getPassword());
						switch (loginCode) {
							case 0:
								code = GetRecordDao.getOldData(url, time, weakReference
										.get().personType, init, weakReference.get().personId,
										weakReference.get().personName);
								switch (code) {
									case 0:
										return SUCCESS;
									case -1:
										return R.string.account_exception;
									case -2:
										return R.string.server_error;
								}
								// A retry code other than 0, -1 or -2 is reported as a login
								// error.
								return R.string.login_error;
							case -1:
								return R.string.login_error;
							case -2:
								return R.string.server_error;
						}
					// A login code other than 0, -1 or -2 matches no inner case and falls through
					// here, returning server_error.
					case -2:
						return R.string.server_error;
					case -3:
						return R.string.time_no_set;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return R.string.net_error;
			} catch (JSONException e) {
				return R.string.data_error;
			}
			// Any other GetRecordDao code ends here and returns SUCCESS, so no
			// toast is shown. Error results are string resource ids, which are never 0.
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			if (!isCancelled()) {
				if (integer != SUCCESS) {
					ToastUtil.showToast(weakReference.get(), integer, Toast.LENGTH_SHORT);
				}
				// A batch of fewer than 10 is treated as the last page. For example, 7 rows turns
				// off load-more, shows the no-more footer and appends the 7 rows to the end; 10
				// rows keeps load-more on.
				if (GetRecordDao.dataList.size() < 10) {
					if (weakReference.get() != null) {
						weakReference.get().mRecyclerView.setLoadMore(false);
						weakReference.get().mRecyclerView.noMore("--没有更多了--");
						weakReference.get().mList.addAll(GetRecordDao.dataList);
						weakReference.get().mAdapter.notifyDataSetChanged();
					}
				} else {
					if (weakReference.get() != null) {
						weakReference.get().mRecyclerView.setLoadMore(true);
						weakReference.get().mRecyclerView.hasMore();
						weakReference.get().mList.addAll(GetRecordDao.dataList);
						weakReference.get().mAdapter.notifyDataSetChanged();
					}
				}
				// The empty view appears only when mList is still empty after the append.
				if (weakReference.get().mList.size() == 0) {
					weakReference.get().mRecyclerView.setEmptyView("没有记录哦!");
				}
				weakReference.get().mRecyclerView.setRefresh(false);
			}
		}
	}


	/**
	 * 刷新新动态
	 */
	private static class RefreshDataAsync extends AsyncTask<Object, Integer, Integer> {

		private WeakReference<ActivityShowRecord> weakReference;

		public RefreshDataAsync(ActivityShowRecord activity) {
			weakReference = new WeakReference<ActivityShowRecord>(activity);
		}

		@Override
		protected Integer doInBackground(Object... objects) {
			String url = (String) objects[0];
			long time = (long) objects[1];
			try {
				// getNewData takes personName before personId, the reverse of getOldData's
				// argument order.
				int code = GetRecordDao.getNewData(url, time, weakReference.get()
						.personType, weakReference.get().personName, weakReference.get()
						.personId);
				switch (code) {
					case 0:
						return SUCCESS;
					case -1:
						int loginCode = LoginDao.login(LoginDao.user.getPhone(), LoginDao
								.user.getPassword());
						switch (loginCode) {
							case 0:
								code = GetRecordDao.getNewData(url, time, weakReference
										.get().personType, weakReference.get().personName,
										weakReference.get().personId);
								switch (code) {
									case 0:
										return SUCCESS;
									case -1:
										return R.string.account_exception;
									case -2:
										return R.string.server_error;
								}
								return R.string.login_error;
							case -1:
								return R.string.login_error;
							case -2:
								return R.string.server_error;
						}
					case -2:
						return R.string.server_error;
					case -3:
						return R.string.time_no_set;
				}
			} catch (IOException e) {
				return R.string.net_error;
			} catch (JSONException e) {
				e.printStackTrace();
				return R.string.data_error;
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (integer != SUCCESS) {
				ToastUtil.showToast(weakReference.get(), integer, Toast.LENGTH_SHORT);
			}
			// Exactly 10 newer rows replace the whole list instead of being prepended. The banner
			// shows newerNum and is hidden by message 6 after two seconds, and load-more is turned
			// back on.
			if (GetRecordDao.dataList.size() == 10) {
				if (weakReference.get() != null) {
					weakReference.get().numText.setText("发现有 " + GetRecordDao.newerNum + " " +
							"条动态");
					weakReference.get().numText.setVisibility(View.VISIBLE);
					weakReference.get().handler.sendEmptyMessageDelayed(6, 2000);
					weakReference.get().mList.clear();
					weakReference.get().mList.addAll(GetRecordDao.dataList);
					weakReference.get().mRecyclerView.setBackgroundResource(0);
					weakReference.get().mAdapter.notifyDataSetChanged();
					weakReference.get().mRecyclerView.hasMore();
					weakReference.get().mRecyclerView.setLoadMore(true);
				}
			} else if (integer == SUCCESS) {
				// Fewer newer records go on top of the shown ones.
				weakReference.get().mList.addAll(0, GetRecordDao.dataList);
				weakReference.get().mAdapter.notifyDataSetChanged();
			} else {
				// Only failed results reach this branch; load-more is turned off and the no-more
				// footer is shown.
				weakReference.get().mRecyclerView.setLoadMore(false);
				weakReference.get().mRecyclerView.noMore("--没有更多了--");
			}
			// An empty string clears any empty-view text left from an earlier load.
			if (weakReference.get().mList.size() == 0) {
				weakReference.get().mRecyclerView.setEmptyView("没有可显示的内容");
			} else {
				weakReference.get().mRecyclerView.setEmptyView("");
			}
			weakReference.get().mRecyclerView.setRefresh(false);
		}
	}

	/**
	 * Loads records from the local database through GetRecordDao.getDataFromDb, with the boxed
	 * time as the only argument.
	 */
	private static class LocalDataAsync extends AsyncTask<Object, Void, Void> {

		private WeakReference<ActivityShowRecord> weakReference;

		public LocalDataAsync(ActivityShowRecord activity) {
			weakReference = new WeakReference<ActivityShowRecord>(activity);
		}

		@Override
		protected Void doInBackground(Object... objects) {
			long time = (long) objects[0];
			// Passes true as the init flag, and personId before personName.
			GetRecordDao.getDataFromDb(weakReference.get().personType, time, true,
					weakReference.get().personId, weakReference.get().personName);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Database rows are prepended, so they appear above any records already in mList.
			if (GetRecordDao.dataList.size() != 0) {
				if (weakReference.get() != null) {
					weakReference.get().mList.addAll(0, GetRecordDao.dataList);
					weakReference.get().mRecyclerView.setBackgroundResource(0);
					weakReference.get().mAdapter.notifyDataSetChanged();
				}
			}
			// Fewer than 10 local rows posts message 4, which turns off load-more and shows the
			// no-more footer.
			if (GetRecordDao.dataList.size() < 10) {
				weakReference.get().handler.sendEmptyMessage(4);
			}
			if (weakReference.get() != null) {
				weakReference.get().mRecyclerView.setRefresh(false);
			}
		}
	}
}
