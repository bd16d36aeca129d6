/*
 * Changes the logged-in user's password. It takes the old and new passwords, checks them locally,
 * then calls PasswordDao.ModifyPassword in a background AsyncTask that shows a waiting dialog
 * while it runs. On code 0 it toasts success and finishes the host activity; any other result is
 * toasted as a string resource. Closing the view cancels the task.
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
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.dao.PasswordDao;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ModifyPswFragment extends Fragment implements View.OnClickListener
{
	public ModifyPswFragment()
	{
	}

	private static ModifyPswFragment instance;

	private EditText modify_old, modify_new;
	private Button modify_submit;

	private WaitingDialog dialog;

	private ModifyPswAsync modifyPswAsync;

	/**
	 * Returns one shared instance for the whole process, created on the first call.
	 */
	public static ModifyPswFragment getInstance()
	{

		if (instance == null)
		{
			instance = new ModifyPswFragment();
		}

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_modifypsd, container, false);
		initView(layout);
		return layout;
	}

	private void initView(View layout)
	{
		modify_old = (EditText) layout.findViewById(R.id.modify_old);
		modify_new = (EditText) layout.findViewById(R.id.modify_new);
		modify_submit = (Button) layout.findViewById(R.id.modify_submit);
		modify_submit.setOnClickListener(this);

		dialog = new WaitingDialog(getContext(), R.style.DialogStyle);
		dialog.setText(R.string.waiting);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.modify_submit:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit()
	{
		// The old password is only trimmed and checked for emptiness; PasswordDao decides whether
		// it is right by comparing it against the cached user.
		String old_psd = modify_old.getText().toString().trim();
		if (TextUtils.isEmpty(old_psd))
		{
			ToastUtil.showToast(getContext(), R.string.please_write_your_psd, Toast.LENGTH_SHORT);
			return;
		}

		// Unlike the reset screen, inner spaces are kept here. The trimmed length must be 8 to 13
		// inclusive, so "abcdefg" (7 characters) is rejected and "abcdefgh" (8) passes.
		String new_psd = modify_new.getText().toString().trim();
		if (TextUtils.isEmpty(new_psd)||new_psd.length()<8||new_psd.length()> 13)
		{
			ToastUtil.showToast(getContext(), R.string.please_write_your_modify_psd, Toast.LENGTH_SHORT);
			return;
		}

		modifyPswAsync = new ModifyPswAsync(this);
		// Passes the old password first and the new one second, the order doInBackground reads
		// them in.
		modifyPswAsync.executeOnExecutor(Executors.newCachedThreadPool(), old_psd, new_psd);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (modifyPswAsync != null)
		{
			// Cancelling makes AsyncTask skip onPostExecute, so a result that arrives after the
			// view is gone is not shown and does not finish the activity.
			modifyPswAsync.cancel(true);
		}
	}

	static class ModifyPswAsync extends AsyncTask<String, Integer, Integer>
	{
		private String newPassword;

		private WeakReference<ModifyPswFragment> fragmentRef;

		private ModifyPswAsync(ModifyPswFragment fragment)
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
				newPassword = strings[1];

				try
				{
					// Can return R.string.old_password_nosure with no network call when the old
					// password does not match the cached one.
					code = PasswordDao.ModifyPassword(strings[0], newPassword);
				} catch (IOException e)
				{
					e.printStackTrace();
					// An IOException becomes net_error and a JSONException becomes data_error;
					// onPostExecute shows both as string resource ids.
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

				// 0 means the change succeeded, and PasswordDao has already updated the cached
				// user's passwords.
				if (code == 0)
				{
					ToastUtil.showToast(fragmentRef.get().getContext(), R.string.modify_psd_success, Toast.LENGTH_SHORT);
					fragmentRef.get().getActivity().finish();
				} else
				{
					ToastUtil.showToast(fragmentRef.get().getContext(), code, Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
