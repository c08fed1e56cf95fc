/*
 * Second passcode-entry screen that checks a newly typed code against the one passed in under the
 * "passcode" extra and reports the outcome as an activity result. Digit buttons show labels from
 * StringUtils2.randomArr, and pressing one copies that label into the next of six EditText slots.
 * inputCount indexes the last filled slot. checkPassword runs when the sixth digit lands or when
 * confirm is pressed. It returns RESULT_OK with the code, result code 1 on mismatch, or
 * RESULT_CANCELED on back. A static counter finishes any extra instance opened while one is alive.
 */
package ak.im.ui.activity.settings;

import ak.im.ui.activity.OldActivity;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.List;

public class DoublePasscodeActivity extends OldActivity implements View.OnClickListener {
	
	/**
	 * Time of the last accepted confirm press; presses within 2000 ms of it are ignored.
	 */
	private long lastClickTime;
	private EditText[] etcodes = null;
	private Button num0, num1, num2, num3, num4, num5, num6, num7, num8, num9;
	private List<String> randomNumbers;
	private Intent intent;
	private String passwordNum = null;
	private Context context;
	/**
	 * Index of the last filled slot. -1 means empty and 5 means all six slots are filled.
	 */
	private int inputCount = -1;
	private String title = null;
	private static int sEdtextId[] = { ViewIds.edittext1, ViewIds.edittext2, ViewIds.edittext3, ViewIds.edittext4, ViewIds.edittext5,
			ViewIds.edittext6 };

	/**
	 * Counts live instances. It is raised in onCreate and lowered in onDestroy, so an extra
	 * instance that finishes early still balances the count.
	 */
	private static int instanceCount = 0;
	
	/**
	 * Joins the non-empty slots in order. Fewer than 4 digits only shows a toast and keeps the
	 * screen open. For example, entering 1, 2, 3, 4 and pressing confirm builds "1234", which is
	 * then compared with passwordNum.
	 */
	private void checkPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sEdtextId.length; i++) {
			if (!"".equals(etcodes[i].getText().toString()))
				sb.append(etcodes[i].getText().toString());
		}
		String newPasswordNum = sb.toString();
		if (newPasswordNum.length()<4){
			getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.passcode_too_short));
			return;
		}else if (!newPasswordNum.equals(passwordNum)){
			//两次密码输入不一致，返回
			Intent intent = new Intent();
			// Result code 1 tells the caller that the two entries differ; no code is returned in
			// this case.
			setResult(1,intent);
			finish();
		}else{
			//两次密码输入一致
			Intent intent = new Intent();
			intent.putExtra("passcode",newPasswordNum);
			setResult(Activity.RESULT_OK,intent);
			finish();

		}
	}

	/**
	 * True once inputCount reaches 5, i.e. all six slots are filled, so further digit presses are
	 * ignored.
	 */
	private boolean isInputFull() {
		return sEdtextId.length <= (inputCount + 1);
	}

	@Override
	public void onBackPressed() {
		// The cancelled result is set after super.onBackPressed, which may already have started
		// finishing the activity.
		super.onBackPressed();
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED,intent);
		Log.i(DoublePasscodeActivity.class.getSimpleName(),"passcode input cancel");
		finish();
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		long interval = System.currentTimeMillis() - lastClickTime;
		if (id == ViewIds.confirm ) {
			// Debounce: a second confirm within 2 seconds of an accepted one is dropped.
			if (interval>2000L){
				checkPassword();
				lastClickTime =System.currentTimeMillis();
			}else{
				return;
			}
		}
		else if (id == ViewIds.num0) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				// The digit written is the button's current label, not the number in its id.
				etcodes[inputCount].setText(num0.getText());

				// Filling the sixth slot submits automatically, without waiting for confirm.
				if(inputCount == 5){
					checkPassword();
				}
			}
			else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num1) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num1.getText());

				if(inputCount == 5){
					checkPassword();
				}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num2) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num2.getText());
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num3) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num3.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num4) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num4.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num5) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num5.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num6) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num6.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num7) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num7.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num8) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num8.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.num9) {
			if (isInputFull()){
				return;
			}
			inputCount++;
			if (inputCount <= 5) {
				etcodes[inputCount].setText(num9.getText());
			
			if(inputCount == 5){
				checkPassword();
			}
			} else {
				inputCount = 5;
			}
		} 
		else if (id == ViewIds.backnum) {
			// Backspace clears the last filled slot and steps back; it does nothing when no digit
			// has been entered.
			if (inputCount >= 0) {
				etcodes[inputCount].setText("");
				inputCount--;
			}
		} 
	}

	/**
	 * Button i shows element i of the list, so the list must hold at least 10 entries.
	 */
	private void setNumberLabels() {
		num0.setText(randomNumbers.get(0));
		num1.setText(randomNumbers.get(1));
		num2.setText(randomNumbers.get(2));
		num3.setText(randomNumbers.get(3));
		num4.setText(randomNumbers.get(4));
		num5.setText(randomNumbers.get(5));
		num6.setText(randomNumbers.get(6));
		num7.setText(randomNumbers.get(7));
		num8.setText(randomNumbers.get(8));
		num9.setText(randomNumbers.get(9));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		intent =getIntent();
		randomNumbers = StringUtils2.randomArr();

		passwordNum = intent.getStringExtra("passcode");
		// title has no other assignment in this class, so the default double-entry prompt is
		// always used.
		if (title==null||"".equals(title)){
			title = LocalizedStringUtil.getString(context,StringIds.please_input_passcode_double);
		}
		setContentView(LayoutRes2.passcode_input);
		// only one instance may be shown at a time
		instanceCount++;
		// A second live instance finishes before wiring any views, leaving the first one in
		// control.
		if (instanceCount > 1) {
			finish();
			return;
		}
		((TextView) findViewById(ViewIds.text2)).setText(title);
		findViewById(ViewIds.confirm).setOnClickListener(this);
		findViewById(ViewIds.backnum).setOnClickListener(this);
		etcodes = new EditText[sEdtextId.length];
		for (int i = 0; i < sEdtextId.length; i++) {
			etcodes[i] = (EditText) findViewById(sEdtextId[i]);
		}

		num0 = (Button) findViewById(ViewIds.num0);
		num0.setOnClickListener(this);
		num1 = (Button) findViewById(ViewIds.num1);
		num1.setOnClickListener(this);
		num2 = (Button) findViewById(ViewIds.num2);
		num2.setOnClickListener(this);
		num3 = (Button) findViewById(ViewIds.num3);
		num3.setOnClickListener(this);
		num4 = (Button) findViewById(ViewIds.num4);
		num4.setOnClickListener(this);
		num5 = (Button) findViewById(ViewIds.num5);
		num5.setOnClickListener(this);
		num6 = (Button) findViewById(ViewIds.num6);
		num6.setOnClickListener(this);
		num7 = (Button) findViewById(ViewIds.num7);
		num7.setOnClickListener(this);
		num8 = (Button) findViewById(ViewIds.num8);
		num8.setOnClickListener(this);
		num9 = (Button) findViewById(ViewIds.num9);
		num9.setOnClickListener(this);
		setNumberLabels();
	}

	@Override
	protected void onDestroy() {
		instanceCount--;
		super.onDestroy();
	}
}
