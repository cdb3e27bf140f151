/*
 * Lets the user type a price or tick a self-price box, then returns the choice to the calling
 * screen. The starting text comes from the "price" extra, which is read before injection and
 * placed in the field by selfPrice. Ticking the box disables the field. On the right status-bar
 * action, a ticked box returns self=true. Otherwise, text longer than 7 characters shows an error
 * and keeps the screen open. Non-empty text of up to 7 characters is returned as "price". Empty
 * text closes the screen without setting a result.
 */
package com.pelvelio.coolstart.myspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.StatusBar;

/**
 * 发布价格-设置定价
 * 
 */
public class PriceSetActivity extends CoolBaseActivity {

	@ViewById(R.id.price)
	private EditText price;

	@ViewById(R.id.self_price)
	private CheckBox selfPrice;

	@ViewById(R.id.announcement_price_statusbar)
	private StatusBar statusBar;

	/**
	 * Price passed in by the caller. It may be null, in which case the field starts empty.
	 */
	private String priceNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_announcement_set_price);
		priceNum = getIntent().getStringExtra("price");
		ViewUtils.inject(this);
	}
	
	@AfterCreate
	private void setBackListener() {
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});

		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {

			@Override
			public boolean goRight(View view) {
				Intent intent = new Intent();
				if (selfPrice.isChecked()) {
					intent.putExtra("self", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// The limit counts characters, not value, so "12345678" is refused while
					// "1234567" is accepted.
					if (price.getText().toString().length() > 7)
						Toast.makeText(getApplicationContext(),
								R.string.price_error, Toast.LENGTH_SHORT)
								.show();
					else {
						// When the text is empty no result is set, so the caller gets the
						// activity's default result without a "price" extra.
						if (price.getText().toString().length() > 0) {
							intent.putExtra("price", price.getText().toString());
							setResult(Activity.RESULT_OK, intent);
						}
						finish();
					}
				}
				return false;
			}
		});
	}
	
	@AfterCreate
	private void selfPrice() {
		price.setText(priceNum);
		selfPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean flag) {
				// The field is disabled only while the box is ticked. Its text is kept, but it is
				// not returned in that case.
				if (flag) {
					price.setEnabled(false);
				} else {
					price.setEnabled(true);
				}
			}
		});
	}
}
