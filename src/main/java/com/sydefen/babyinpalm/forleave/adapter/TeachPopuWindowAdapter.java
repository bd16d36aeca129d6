/*
 * Provides a dropdown adapter over the static teacher-contact list in GetConnectorDao and starts
 * loading that list as soon as the adapter is built. The load runs as an AsyncTask on a new cached
 * thread pool. It shows a loading text in the label, fetches the list, and on a rejected token
 * logs in again and retries once. On success it refreshes the list and shows the first contact's
 * name. On failure it shows a toast from a string resource id and opens the login screen for login
 * or account errors.
 */
package com.sydefen.babyinpalm.forleave.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.talk.dao.GetConnectorDao;
import com.sydefen.babyinpalm.talk.entity.ConnectData;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class TeachPopuWindowAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context context;
	private TextView tv;
	
	/**
	 * getCount stays at zero until the background fetch fills the shared list and onPostExecute
	 * calls notifyDataSetChanged.
	 */
	public TeachPopuWindowAdapter(Context context,TextView tv) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tv = tv;
		GetConnectsAsync gc = new GetConnectsAsync();
		gc.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public int getCount() {
		return GetConnectorDao.datas!=null?GetConnectorDao.datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return GetConnectorDao.datas!=null?GetConnectorDao.datas.get(position):null;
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
		// Reads the shared list live, like getCount, so rows reflect the latest fetch.
		ConnectData data = GetConnectorDao.datas.get(position);
		hold.name.setText(data.getName());
		
		return resource;
	}
	
	private  class ViewHold{
		private TextView name;
		public ViewHold(View v){
			name = (TextView) v.findViewById(R.id.name);
		}
	}
	
	class GetConnectsAsync extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays as the label text until onPostExecute replaces it with a name or leaves it on
			// failure.
			tv.setText("获取中");
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				StringBuffer sb = new StringBuffer();
				sb.append("http://203.0.113.10/yunschool");
				sb.append("/app/teacher/get");
				int result = GetConnectorDao.getData(sb.toString(),0);
				if (result == 0) {
					return 0;
				} else if (result == -1) {
					// token失效重新请求AUTHKEY
					result = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
					// A login result of 0 or 1 counts as success and allows exactly one retry;
					// there is no further retry after that.
					if (result == 0 || result == 1) {
						// 请求AUTHKEY成功重新请求
						result = GetConnectorDao.getData(sb.toString(),0);
						if (result == 0) {
							return 0;
						} else if (result == -1) {
							//代表被踢掉了
							return R.string.account_exception;
						} else if (result == -2) {
							return R.string.server_error;
						}
					} else if (result == -1) {
						return R.string.login_error;
					} else if (result == -2) {
						return R.string.server_error;
					}
				} else if (result == -2) {
					return R.string.server_error;
				}
			} catch (IOException e) {
				return R.string.net_error;
			} catch (JSONException e) {
				return R.string.data_error;
			}
			// Any result code not matched above falls through to here and is treated as success.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				notifyDataSetChanged();
				if (GetConnectorDao.datas.size()>0) {
					ConnectData data = GetConnectorDao.datas.get(0);
					tv.setText(data.getName());
				}
			} else {
				// Any non-zero result is a string resource id, which the toast resolves to text.
				ToastUtil.showToast(context, result, Toast.LENGTH_SHORT);
				if(result == R.string.login_error||result == R.string.account_exception){
					Intent intent = new Intent(context,ActivityLogin.class);
					context.startActivity(intent);
				}
			}
		}

	}
}
