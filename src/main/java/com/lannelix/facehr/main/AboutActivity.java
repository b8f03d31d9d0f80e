/*
 * About screen: shows the installed package's versionName in tv_version, and the return button
 * closes the screen.
 */
package com.lannelix.facehr.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;

/**
 * 关于: 显示软件版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		try {
			tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager cannot find this app's own package, the message is shown in a
			// dialog and the text view keeps its layout text.
			showError(e.getMessage());
		}

		Button btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
