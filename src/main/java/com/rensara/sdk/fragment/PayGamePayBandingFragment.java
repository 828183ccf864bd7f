/*
 * Confirmation page whose only button switches the host dialog to its "GooglePay" page through
 * NewMainDialogActivity.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.util.ResUtils;
import com.rensara.sdk.activity.NewMainDialogActivity;

public class PayGamePayBandingFragment extends BaseLoginFragment {
	private Button successButton;

	private void initListeners() {
		successButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().showPageByAction("GooglePay");
			}
		});
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		// The layout is inflated with the base class's activity; the passed inflater and container
		// are not used.
		View contentView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_pay_gamepay_banding_fragment_layout"), null);
        successButton = (Button) contentView.findViewById(ResUtils.getIdId(activity, "eg_new_pay_banding_success_btn"));
        return contentView;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is attached here, after onCreateView has found the button.
		initListeners();
	}

}
