/*
 * Shows the raw text of a scanned QR code that is not a web link, read from the "scan_result"
 * extra. The top bar's left button closes the screen; the right button and main() do nothing.
 */
package com.norvetra.activity.home;

import android.os.Bundle;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class QRCodeResultActivity extends BaseActivity {
	public String qrcodeResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_result);
		
		TopBar mTopBar =(TopBar) findViewById(R.id.top_bar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
				
		qrcodeResult = getIntent().getStringExtra("scan_result");
		
		TextView textView = (TextView) findViewById(R.id.txtResult);
		
		// A missing extra is null here, and setText(null) leaves the view empty.
		textView.setText(qrcodeResult);
	}

	@Override
	protected void main() {

	}

}
