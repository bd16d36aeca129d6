/*
 * Resets a forgotten password for the phone number passed to getInstance. It shows that number,
 * takes the new password twice, checks it locally and then calls PasswordDao.ForgetPassWord in a
 * background AsyncTask. A waiting dialog shows while the task runs. Afterwards it either toasts
 * success and finishes the host activity, or toasts the returned code as a string resource.
 * Closing the view cancels the task.
 */
package com.sydefen.babyinpalm.login.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.activity.ModifyPasswordActivity;
import com.sydefen.babyinpalm.login.dao.PasswordDao;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ForgetPsdFragment extends Fragment implements View.OnClickListener
{
	public ForgetPsdFragment()
	{
	}

	/**
	 * Static and overwritten by each getInstance call, so the view shows whichever number the
	 * latest call set before the view was built.
	 */
	private static String phoneNumber;

	private TextView forget_number;
	private EditText forget_psd, forget_again_psd;
	private Button forget_submit;

	private static ForgetPsdFragment instance;

	private WaitingDialog dialog;

	private ForgetPswAsync forgetPswAsync;

	/**
	 * Returns one shared instance for the whole process, creating it on first use. Later calls
	 * reuse it and only replace the phone number.
	 */
	public static ForgetPsdFragment getInstance(String phoneN)
	{
		if (instance == null)
		{
			instance = new ForgetPsdFragment();
		}

		phoneNumber = phoneN;

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_forgetpsd, container, false);
		initView(layout);
		return layout;
	}

	private void initView(View layout)
	{
		forget_number = (TextView) layout.findViewById(R.id.forget_number);
		forget_number.setText(phoneNumber);

		forget_psd = (EditText) layout.findViewById(R.id.forget_psd);
		forget_again_psd = (EditText) layout.findViewById(R.id.forget_again_psd);

		forget_submit = (Button) layout.findViewById(R.id.forget_submit);
		forget_submit.setOnClickListener(this);

		// 设置标题
		ModifyPasswordActivity activity = (ModifyPasswordActivity) getActivity();
		// The cast expects the host to be ModifyPasswordActivity, whose public header this
		// retitles.
		if (activity != null)
		{
			activity.mdpsd_head.setTitle("重置密码");
		}

		dialog = new WaitingDialog(getContext(), R.style.DialogStyle);
		dialog.setText(R.string.waiting);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.forget_submit:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit()
	{
		// All spaces are removed, not just those at the ends, before the 8 to 13 character check;
		// for example, "abc 12345" becomes "abc12345", which has 8 characters and passes.
		String psd = forget_psd.getText().toString().trim().replaceAll(" ", "");
		if (TextUtils.isEmpty(psd)||psd.length()<8||psd.length()> 13)
		{
			Toast.makeText(getContext(), R.string.please_write_your_modify_psd, Toast.LENGTH_SHORT).show();
			return;
		}

		String psd_again = forget_again_psd.getText().toString().trim().replaceAll(" ", "");
		if (TextUtils.isEmpty(psd_again))
		{
			Toast.makeText(getContext(), R.string.please_write_again_psd, Toast.LENGTH_SHORT).show();
			return;
		}

		if (psd.equals(psd_again))
		{
			forgetPswAsync = new ForgetPswAsync(this);
			// Each submit starts a fresh task on a new cached thread pool, passing the phone and
			// then the password, which is the order doInBackground reads them in.
			forgetPswAsync.executeOnExecutor(Executors.newCachedThreadPool(), phoneNumber, psd);
		} else
		{
			// 两次密码不相同
			ToastUtil.showToast(getContext(), R.string.psd_again_error, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (forgetPswAsync != null)
		{
			// cancel(true) interrupts the background call and makes AsyncTask skip onPostExecute,
			// so no toast or finish runs after the view is gone.
			forgetPswAsync.cancel(true);
		}
	}

	static class ForgetPswAsync extends AsyncTask<String, Integer, Integer>
	{
		private WeakReference<ForgetPsdFragment> fragmentRef;

		private ForgetPswAsync(ForgetPsdFragment fragment)
		{
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected Integer doInBackground(String... strings)
		{
			Integer code;
			if (isCancelled())
			{
				code = 0;
			} else
			{
				try
				{
					code = PasswordDao.ForgetPassWord(strings[0], strings[1]);
				} catch (IOException e)
				{
					e.printStackTrace();
					// Failures become string resource ids: network errors map to net_error and
					// malformed replies map to data_error.
					code = R.string.net_error;
				} catch (JSONException e)
				{
					e.printStackTrace();
					code = R.string.data_error;
				}
			}
			return code;
		}

		@Override
		protected void onPreExecute()
		{
			if (!isCancelled())
			{
				super.onPreExecute();

				if (fragmentRef.get().dialog != null)
				{
					fragmentRef.get().dialog.startAnimate();
					fragmentRef.get().dialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Integer code)
		{
			super.onPostExecute(code);

			if (!isCancelled())
			{
				if (fragmentRef.get().dialog != null)
				{
					fragmentRef.get().dialog.stopAnimate();
					fragmentRef.get().dialog.dismiss();
				}

				// 0 is the server's success code. Anything else, whether a getCode result or an
				// error id from doInBackground, is shown as a string resource.
				if (code == 0)
				{
					ToastUtil.showToast(fragmentRef.get().getContext(), "更改密码成功", Toast.LENGTH_SHORT);
					fragmentRef.get().getActivity().finish();
				} else
				{
					ToastUtil.showToast(fragmentRef.get().getContext(), code, Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
