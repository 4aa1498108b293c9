/*
 * Hosts a two-tab screen that swaps ReceiveFragment and SendFragment inside R.id.content. Each
 * tab's fragment is created and added with a tag the first time it is selected. After that,
 * switching tabs only hides and shows the fragments, so their loaded data and filters survive. On
 * recreation the fragments are found again by tag.
 */
package com.fenridex.retailer.view.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenridex.retailer.R;

public class ReceivingSendQuery2Activity extends FragmentActivity implements
View.OnClickListener {
	private Button btnBack;

	private TextView tv_receive, tv_send;

	private LinearLayout ll_receive, ll_send;

	/**
	 * Each fragment is kept in a field so the tabs can hide and show it instead of creating a new
	 * one each time.
	 */
	private ReceiveFragment rfragment;

	private SendFragment sfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiving_send_q);
		tv_receive = (TextView) findViewById(R.id.tv_receive);
		tv_send = (TextView) findViewById(R.id.tv_send);
		ll_receive = (LinearLayout) findViewById(R.id.ll_receive);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		btnBack = (Button) findViewById(R.id.btnBack);
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// After a restore the fragment manager already holds the tagged fragments. Finding them
		// here stops setTabSelection from adding a second copy.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			rfragment = (ReceiveFragment) fm.findFragmentByTag("receive");
			sfragment = (SendFragment) fm.findFragmentByTag("send");
		}
		// The screen always opens on the receive tab.
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_receive:
			ll_receive.setVisibility(View.VISIBLE);
			ll_send.setVisibility(View.GONE);
			setTabSelection(0);
			break;
		case R.id.tv_send:
			ll_receive.setVisibility(View.GONE);
			ll_send.setVisibility(View.VISIBLE);
			setTabSelection(1);
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Every existing fragment is hidden first, then the chosen one is shown, or created and added
	 * on first use. All of this runs in a single committed transaction.
	 */
	private void setTabSelection(int index) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (rfragment == null) {
				rfragment = new ReceiveFragment();
				transaction.add(R.id.content, rfragment, "receive");
			} else {
				transaction.show(rfragment);
			}
			break;
		case 1:
			if (sfragment == null) {
				sfragment = new SendFragment();
				transaction.add(R.id.content, sfragment, "send");
			} else {
				transaction.show(sfragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (rfragment != null) {
			transaction.hide(rfragment);
		}
		if (sfragment != null) {
			transaction.hide(sfragment);
		}
	}

}
