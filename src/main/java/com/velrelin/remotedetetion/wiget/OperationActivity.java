/*
 * Base activity that wraps each subclass layout in a shared frame with a title bar made of a back
 * icon, a title, a right text and a right icon. onCreate installs the frame and wires the clicks
 * before the base onCreate, so the overridden setContentView adds the subclass layout into the
 * "parent" FrameLayout instead of replacing the frame. The back icon finishes by default; both
 * right views call setOnRightClick, which does nothing unless overridden.
 */
package com.velrelin.remotedetetion.wiget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseActivity;

public abstract class OperationActivity extends BaseActivity {
	public final String TAG = getClass().getName();
	private FrameLayout parent;
	public ImageView iv_back_op;
	public TextView tv_title_op;
	public TextView tv_right_op;
	public ImageView iv_right_op;
	public RelativeLayout titleRela;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls super directly because the override below needs parent, which this layout creates.
		super.setContentView(R.layout.activity_operation);
		findViews();
		setViewListener();
		// Comes last so setContentView or setTitle called from it finds parent and the title views
		// set.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// With a null root, the layout's own layout_ attributes are dropped and parent's defaults
		// apply.
		View view = inflater.inflate(layoutResID, null);
		parent.addView(view);
	}

	@Override
	protected void initView() {

	}

	private void findViews() {
		parent = (FrameLayout) findViewById(R.id.parent);
		iv_back_op = (ImageView) findViewById(R.id.iv_back_op);
		tv_title_op = (TextView) findViewById(R.id.tv_title_op);
		tv_right_op = (TextView) findViewById(R.id.tv_right_op);
		iv_right_op = (ImageView) findViewById(R.id.iv_right_op);

		iv_back_op.setVisibility(View.VISIBLE);
		titleRela = (RelativeLayout) findViewById(R.id.include_top);
	}
	private void setViewListener() {
		iv_back_op.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOnLeftClick();
			}
		});

		tv_right_op.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOnRightClick();

			}
		});

		iv_right_op.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOnRightClick();

			}
		});
	}
	@Override
	protected void initData() {

	}

	@Override
	protected void getSavedInstanceData(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title_op.setText(title);
	}

	protected void setRightText(CharSequence rightText) {
		tv_right_op.setVisibility(View.VISIBLE);
		tv_right_op.setText(rightText);
	}
	protected void setRightImage(CharSequence rightText) {
		iv_right_op.setVisibility(View.VISIBLE);
	}
	protected void setOnRightClick() {

	}

	protected void setOnLeftClick() {
		finish();
	}
}
