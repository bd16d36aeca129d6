/*
 * Loads and shows a school-view page. One second after creation, a background task fetches it; the
 * page then shows a web page for a stored link, a fragment with the stored content, or a
 * placeholder image. The activity keeps the current SchoolView. The task fills it from the
 * EditSchoolViewDao singleton, and results from the link and content editors replace or update it.
 * Every path picks the visible view with the same priority: non-empty link, then content, then
 * placeholder. Users whose role matches one role value get an edit button that opens a popup for
 * choosing which editor to launch.
 */
package com.sydefen.babyinpalm.schoolview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseFragmentActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.schoolview.dao.EditSchoolViewDao;
import com.sydefen.babyinpalm.schoolview.entity.SchoolView;
import com.sydefen.babyinpalm.schoolview.fragment.SchoolViewFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ActivitySchoolViewScan extends BaseFragmentActivity implements
		View.OnClickListener {
	private UsualHeaderLayout headerLayout;
	private ImageView schoolViewNoneImageView;
	private View contentView;
	/**
	 * Created once on the first edit click and reused afterwards; the popup buttons that dismiss
	 * it exist only after that creation.
	 */
	private PopupWindow popupWindow;
	private ImageView checkHasLinkBtn;
	private ImageView checkNoLinkBtn;
	private Handler handler;
	/**
	 * Null means no school view has been set or fetched yet; each display branch treats it like an
	 * empty view and shows the placeholder.
	 */
	private SchoolView schoolView;
	/**
	 * Drives both the checked icon in the popup and which editor the OK button opens: true opens
	 * the link editor, false the content editor.
	 */
	private boolean chooseHasLink;
	private WebView webView;
	private TextView sureBtn;
	private TextView cancelBtn;
	/**
	 * Taken from the layout in initView; hideFragment and showFragment both need it non-null.
	 */
	private SchoolViewFragment fragment;
	private FragmentManager manager;
	/**
	 * Shown by refreshPage and dismissed by the task or onDestroy; onDestroy nulls it so a late
	 * task result can tell the dialog is gone.
	 */
	private WaitingDialog wDialog;

	// 意图常量
	private static final int EDIT_LINK = 0;
	/**
	 * Request codes used by onActivityResult to tell which editor returned.
	 */
	private static final int EDIT_PART = 1;

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.school_view_layout);

		// Restores the popup choice under the key "hasLink"; on a fresh start it defaults to the
		// content editor.
		if (savedInstanceState != null) {
			chooseHasLink = savedInstanceState.getBoolean("hasLink");
		} else {
			chooseHasLink = false;
		}

		initView();
		// Must exist before refreshPage, which posts the fetch on this handler.
		handler = new Handler();
		refreshPage();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * The dialog is shown at once and covers the one-second delay before the task starts; the
	 * task's onPostExecute stops it.
	 */
	private void refreshPage() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each run creates a new cached thread pool for this single task.
				new GetSchoolViewAsyncTask(ActivitySchoolViewScan.this)
						.executeOnExecutor(Executors.newCachedThreadPool());
			}

		}, 1000);

		wDialog = new WaitingDialog(this, R.style.DialogStyle);
		wDialog.setText(R.string.waiting);
		wDialog.show();
		wDialog.startAnimate();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (wDialog != null) {
			if (wDialog.isShowing()) {
				wDialog.stopAnimate();
				wDialog.dismiss();
			}
			wDialog = null;
		}
		// Nulling the handler does not cancel a fetch already posted; the task reaches the
		// activity only through its weak reference.
		popupWindow = null;
		handler = null;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
		headerLayout.setTitle(R.string.school_view);
		headerLayout.getEdit2View().setVisibility(View.GONE);
		// Requires LoginDao.user to be set; only this role gets a visible, clickable edit button.
		if (LoginDao.user.getRole().equals("园长")) {
			headerLayout.getEditView().setVisibility(View.VISIBLE);
			headerLayout.getEditView().setOnClickListener(this);
		}
		headerLayout.getBackView().setOnClickListener(this);
		schoolViewNoneImageView = (ImageView) findViewById(R.id.school_view_none);
		contentView = findViewById(R.id.scan_window);
		webView = (WebView) findViewById(R.id.webview);
		// Keeps link navigation inside this WebView by loading the URL itself and returning true;
		// on a load error the web view is hidden.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webView.setVisibility(View.GONE);
			}

		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		try {
			// The tag holds the resource id as a string, the same key passed to the image loader,
			// so the loader can match it against the view.
			schoolViewNoneImageView.setTag(String.valueOf(R.mipmap.school_view)); // 保存此域的Tag以备调用是与此比较
			BabyInPalmApplication.getImageLoader().loadLocalImage(
					String.valueOf(R.mipmap.school_view), R.mipmap.school_view,
					this, schoolViewNoneImageView);
		} catch (IOException e) {
			e.printStackTrace();
		}
		manager = getSupportFragmentManager();
		fragment = (SchoolViewFragment) manager
				.findFragmentById(R.id.school_view_scan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.has_link_btn:
			// The two icons act as a radio pair; clicking the option already selected changes
			// nothing.
			if (!chooseHasLink) {
				checkHasLinkBtn.setImageDrawable(getResources().getDrawable(
						R.mipmap.check_on));
				checkNoLinkBtn.setImageDrawable(getResources().getDrawable(
						R.mipmap.check_off));
				chooseHasLink = true;
			}
			break;
		case R.id.no_link_btn:

			if (chooseHasLink) {
				checkHasLinkBtn.setImageDrawable(getResources().getDrawable(
						R.mipmap.check_off));
				checkNoLinkBtn.setImageDrawable(getResources().getDrawable(
						R.mipmap.check_on));
				chooseHasLink = false;
			}
			break;
		case R.id.ok_btn:
			if (chooseHasLink) { // 编辑链接
				Intent intent = new Intent(this,
						ActivityEditSchoolLink.class);
				// The link editor always gets a "url" extra, set to the empty string when there is
				// no view or no link.
				if (schoolView != null && schoolView.link != null
						&& !schoolView.link.equals("")) {
					intent.putExtra("url", schoolView.link);
				} else {
					intent.putExtra("url", "");
				}
				startActivityForResult(intent, EDIT_LINK);
			} else {
				Intent intent = new Intent(this,
						ActivitySchoolViewEdit.class);
				Bundle bundle = new Bundle();
				// The content editor receives the current view serialized, which may be null if
				// nothing was fetched.
				bundle.putSerializable("school_view", schoolView);
				intent.putExtras(bundle);
				startActivityForResult(intent, EDIT_PART);
			}
			hidePopupWindow();
			break;
		case R.id.cancel_btn:
			hidePopupWindow();
			break;
		case R.id.back_u:
			onBackPressed();
			break;
		case R.id.edit_u:
			// The popup is built on first use and then positioned in the centre of the content
			// area.
			initPopupWindow();
			showPopupWindow();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling an editor leaves the page as it
		// was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case EDIT_LINK:
				// With RESULT_OK the returned intent is read without a null check.
				String newLink = data.getStringExtra("link");
				// 如果编辑链接不为空
				if (newLink != null && !newLink.equals("")) {
					// A new link with no existing view creates an empty SchoolView just to hold
					// it.
					if (schoolView == null)
						schoolView = new SchoolView();
					schoolView.link = newLink;
					hideFragment();
					schoolViewNoneImageView.setVisibility(View.GONE);
					webView.loadUrl(schoolView.link);
					webView.setVisibility(View.VISIBLE);
				} else {
					// 未设置过且没有填写新链接，显示无内容
					if (schoolView == null) {
						hideFragment();
						webView.setVisibility(View.GONE);
						schoolViewNoneImageView.setVisibility(View.VISIBLE);
					} else { // 编辑了链接，但是填写空值
						schoolView.link = ""; // 覆盖原值
						// 判断是否拥有内容
						if (schoolView.hasContent()) {
							webView.setVisibility(View.GONE);
							schoolViewNoneImageView.setVisibility(View.GONE);
							fragment.setSchoolView(schoolView);
							showFragment();
						} else { // 什么都没有
							hideFragment();
							webView.setVisibility(View.GONE);
							schoolViewNoneImageView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case EDIT_PART:
				// The returned object replaces the whole current view; null means nothing is set
				// and leads to the placeholder.
				SchoolView tempSchoolView = (SchoolView) data
						.getSerializableExtra("final_school_view");
				LogUtil.e(TAG, "tempScholView:" + tempSchoolView);
				schoolView = tempSchoolView;
				// 如果已设置
				if (schoolView != null) {
					// 有链接
					if (schoolView.link != null
							&& !schoolView.link.equals("")) {
						schoolViewNoneImageView.setVisibility(View.GONE);
						hideFragment();
						webView.loadUrl(schoolView.link);
						webView.setVisibility(View.VISIBLE);
					} else { // 没有链接
						// 查看是否有内容
						if (schoolView.hasContent()) {
							LogUtil.e(TAG, "has refresh fragment");
							LogUtil.e(TAG, schoolView.toString());
							schoolViewNoneImageView.setVisibility(View.GONE);
							webView.setVisibility(View.GONE);
							// 如果有内容，刷新内容
							fragment.setSchoolView(schoolView);
							showFragment();
						} else {
							hideFragment();
							webView.setVisibility(View.GONE);
							schoolViewNoneImageView.setVisibility(View.VISIBLE);
						}
					}
				} else { // 没有设置过
					hideFragment();
					webView.setVisibility(View.GONE);
					schoolViewNoneImageView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	private void hidePopupWindow() {
		// Called only from popup buttons, so popupWindow has been created by then.
		popupWindow.dismiss();
	};

	private void showPopupWindow() {
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	private void initPopupWindow() {
		// A fresh view is inflated on every call, but it is used only when the popup is first
		// created; later calls discard it.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.school_link_choose, null);
		if (popupWindow == null) {
			// Full-screen and focusable, so the popup takes input while it is shown.
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			checkHasLinkBtn = (ImageView) contentView
					.findViewById(R.id.has_link_btn);
			checkNoLinkBtn = (ImageView) contentView
					.findViewById(R.id.no_link_btn);
			sureBtn = (TextView) contentView.findViewById(R.id.ok_btn);
			cancelBtn = (TextView) contentView.findViewById(R.id.cancel_btn);
			checkNoLinkBtn.setOnClickListener(this);
			checkHasLinkBtn.setOnClickListener(this);
			sureBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);

			popupWindow.setTouchable(true);
			// Returning false lets every touch go on to the popup's own handling.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gray_bg));
		}
	}

	private void hideFragment() {
		// Uses commitAllowingStateLoss so this can run from onActivityResult or the task callback
		// after the state may have been saved.
		manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
	}

	private void showFragment() {
		// 显示Fragment
		manager.beginTransaction().show(fragment).commitAllowingStateLoss();
	}

	/***********************************************
	 * Inner Class
	 ***********************************************/

	/**
	 * 获取园风园貌
	 * 
	 */
	static class GetSchoolViewAsyncTask extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * A weak reference, so a finished task does not keep the activity alive; onPostExecute
		 * does nothing if it has been collected.
		 */
		private WeakReference<Activity> weakR;

		/**
		 * 构造方法
		 * 
		 * @param activity
		 *            活动实例
		 */
		public GetSchoolViewAsyncTask(Activity activity) {
			super();
			this.weakR = new WeakReference<Activity>(activity);
		}

		/**
		 * 第一层判断
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// Returns 0 on success or a string resource id to show in a toast.
			try {
				// 查询园风园貌
				switch (EditSchoolViewDao.getInstance().showSchoolView()) {
				case 0: // 查询成功
					return 0;
				case -1: // 可能登录过期，需要自动重新登录并试图重连
					// Re-logs in with the stored phone and password, then retries the query once.
					// Example: first query -1, login 0, retry -2 gives server_error.
					int loginCode = LoginDao.login(LoginDao.user.getPhone(),
							LoginDao.user.getPassword());
					if (loginCode == 0) {
						// 自动登录成功后再次试图查询园风园貌
						switch (EditSchoolViewDao.getInstance()
								.showSchoolView()) {
						case 0: // 查询成功
							return 0;
						case -1: // 账号异常
							return R.string.account_exception;
						case -2: // 服务器错误
							return R.string.server_error;
						default:
							break;
						}
						// Reached when the retry returns a code other than 0, -1 or -2.
						return R.string.login_error;
					} else if (loginCode == -2) { // 服务器错误
						return R.string.server_error;
					} else if (loginCode == -1) { // 登录失败
						return R.string.login_error;
					} else { // 其他可能情况
						return R.string.server_error;
					}
				case -2: // 服务器错误
					return R.string.server_error;
				default:
					// Codes outside 0, -1 and -2 from the first query are treated as success.
					return 0;
				}
			} catch (IOException e) { // 网路异常
				return R.string.net_error;
			} catch (JSONException e) { // 数据异常
				e.printStackTrace();
				return R.string.data_error;
			}
		}

		/**
		 * 处理结果
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skipped when the activity has been collected; otherwise the activity view is taken
			// from the DAO singleton that the query filled.
			if (weakR.get() != null) {
				ActivitySchoolViewScan act = (ActivitySchoolViewScan) weakR
						.get();
				if (result == 0) {
					act.schoolView = EditSchoolViewDao.getInstance().schoolView;
					if (EditSchoolViewDao.getInstance().schoolView == null) {
						act.hideFragment();
						act.webView.setVisibility(View.GONE);
						act.schoolViewNoneImageView.setVisibility(View.VISIBLE);
					} else {
						// 存在园风园貌
						if (EditSchoolViewDao.getInstance().schoolView.link != null
								&& !EditSchoolViewDao.getInstance().schoolView.link
										.equals("")&& !EditSchoolViewDao.getInstance().schoolView.link
										.equals("null")) {
							// The link counts only if it is non-null, non-empty and not the text
							// "null"; otherwise the content or placeholder path is taken.
							act.schoolViewNoneImageView.setVisibility(View.GONE);
							act.hideFragment();
							act.webView.loadUrl(EditSchoolViewDao
									.getInstance().schoolView.link);
							act.webView.setVisibility(View.VISIBLE);
						} else {
							if (EditSchoolViewDao.getInstance().schoolView
									.hasContent()) {
								act.schoolViewNoneImageView.setVisibility(View.GONE);
								act.webView.setVisibility(View.GONE);
								act.fragment.setSchoolView(act.schoolView);
								act.showFragment();
							} else {
								act.hideFragment();
								act.webView.setVisibility(View.GONE);
								act.schoolViewNoneImageView.setVisibility(View.VISIBLE);
							}
						}
					}
				} else { // 获取失败
					// Any non-zero result is a string resource id; the placeholder is shown, and
					// the fragment and web view are left as they were.
					ToastUtil.showToast(weakR.get(), result, Toast.LENGTH_SHORT);
					act.schoolViewNoneImageView.setVisibility(View.VISIBLE);
				}
				// 活动销毁后对话框已被置空
				if (act.wDialog != null) {
					act.wDialog.stopAnimate();
					act.wDialog.dismiss();
				}
			}
		}
	}
}
