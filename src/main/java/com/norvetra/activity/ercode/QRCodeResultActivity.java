/*
 * Shows the text of a scan result: the activity reads the "scan_result" string extra from its
 * launching intent, keeps it in qrcodeResult and puts it in a TextView, while the top bar's left
 * button closes the screen.
 */
package com.norvetra.activity.ercode;

import android.os.Bundle;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class QRCodeResultActivity  extends BaseActivity {
	
	public String qrcodeResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_result);
		
		//初始化topbar
		TopBar mTopBar = (TopBar)findViewById(R.id.top_bar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		//获取扫码结果
		qrcodeResult = getIntent().getStringExtra("scan_result");
		//填充数据
		TextView txtResult = (TextView) findViewById(R.id.txtResult);
		// If the extra is absent, qrcodeResult is null and the view shows no text.
		txtResult.setText(qrcodeResult);
	}
	
	@Override
	protected void main() {
		
	}

}
