/*
 * Hosts one of two password screens in a single container, chosen by the integer "type" extra of
 * the starting intent. A value of 1 adds SendCodeFragment, 2 adds ModifyPswFragment, and any other
 * value adds nothing and leaves the header title unset. onCreate must call initView before
 * initFragment, because initView finds the header and opens the fragment transaction that
 * initFragment commits.
 */
package com.sydefen.babyinpalm.login.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.login.fragment.ModifyPswFragment;
import com.sydefen.babyinpalm.login.fragment.SendCodeFragment;

public class ModifyPasswordActivity extends BaseActivity
{
	private SendCodeFragment sendCodeFragment;
	private ModifyPswFragment modifyPswFragment;

	private FragmentTransaction transaction;

	/**
	 * Holds the intent's type extra; it stays -1 when the extra is absent, which falls to the
	 * default branch.
	 */
	private int type = -1;

	/**
	 * Public so that hosted fragments can retitle the header through the activity.
	 */
	public UsualHeaderLayout mdpsd_head;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypsd);
		initView();
		initFragment(savedInstanceState);
	}

	private void initFragment(Bundle savedInstanceState)
	{
		type = getIntent().getIntExtra("type", -1);
		switch (type)
		{
			case 1:
				if (sendCodeFragment == null)
				{
					sendCodeFragment = SendCodeFragment.getInstance();
				}
				// A recreated screen gets its fragments back from the fragment manager
				if (savedInstanceState == null)
				{
					transaction.add(R.id.mdpsd_layout, sendCodeFragment, "SendCodeFragment").show(sendCodeFragment);

					transaction.commit();
				}
				mdpsd_head.setTitle("手机验证");
				break;
			case 2:
				if (modifyPswFragment == null)
				{
					modifyPswFragment = ModifyPswFragment.getInstance();
				}
				if (savedInstanceState == null)
				{
					transaction.add(R.id.mdpsd_layout, modifyPswFragment, "modifyPswFragment").show(modifyPswFragment);

					transaction.commit();
				}
				mdpsd_head.setTitle("更改密码");
				break;
			default:
				break;
		}
	}

	private void initView()
	{
		mdpsd_head = (UsualHeaderLayout) findViewById(R.id.mdpsd_head);
		mdpsd_head.getBackView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		mdpsd_head.getEdit2View().setVisibility(View.GONE);

		// Begun on every create but committed only when a fragment is added. The slide animations
		// apply to that add.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
	}
}
