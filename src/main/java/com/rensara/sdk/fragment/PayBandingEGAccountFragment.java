/*
 * Bind-or-register form shown during payment. The bind button validates the account and password,
 * requires the agreement toggle not to be "no", hashes the password and sends
 * AccountApi.bindingRegister. On success bindCallback logs in with the same account and hash.
 * After that login succeeds it calls saveAccountAndLogin with the plain password and passes result
 * 4 to PaymentFlow with the stored third-party pay setting. The account, password and hash fields
 * carry the click's input to that asynchronous callback, and the close button hands control to
 * BindManager.onGooglePayCheck.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.ResultCallbacks.LoginCallback;
import com.rensara.sdk.paymentflow.PaymentFlow;

@SuppressLint("NewApi")
public class PayBandingEGAccountFragment extends BaseLoginFragment {

	private View rootView;
	private String account;
	private String password;
	/**
	 * Hash from the latest bind click, reused for the follow-up login so it matches what was sent
	 * to bindingRegister.
	 */
	private String encryptedPassword;
	private Button bindButton;
	private Button termsButton;
	private ImageView agreementCheckBox;
	private EditText passwordInput;
	private EditText accountInput;
	private Activity hostActivity ;
	private ImageButton closeButton;
	private AccountApi.ResultCallback bindCallback = new AccountApi.ResultCallback() {
		
		@Override
		public void onResult(int code, AccountApi.ApiResult result) {
			// Only a successful bind triggers the login; every failure path dismisses the progress
			// and shows ErrorCodeMapper's message for the code.
			if (code == 0) {
				AccountApi.getInstance().login(account,  encryptedPassword, new LoginCallback() {

					@Override
					public void onLoginResult(int code, LoginInfo loginInfo) {
						UiUtil.dismissProgress(activity);
						if(code == 0){
							// The plain password is passed here, not the hash, and PaymentFlow
							// hears of the result only after the login has succeeded.
							saveAccountAndLogin(account,password,code,loginInfo);
							PaymentFlow.handleResult(PrefsHelper.getThirdPay(activity), 4);
						}else{
						    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
						}
					}
				});
			} else {
				UiUtil.dismissProgress(activity);
			    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
			}
		}
	};
	
	
	private void initListeners() {
		
		EgUtil.log("PayBandingEGAccountFragment", "initListeners...");
		bindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Input is taken exactly as typed, with no trimming.
				password = passwordInput.getText().toString();
				account = accountInput.getText().toString();
				
			    String res = EgUtil.validateAccountCredentials(activity, account,password);
			    if (res != null) {
			        UiUtil.showToast(activity, res);
			        return;
			    }
				// Only a tag of exactly "no" blocks the request. A null tag passes, and the toggle
				// below turns null into "yes" on its first click.
				if("no".equals(agreementCheckBox.getTag())){
					UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_user_reg_not_checked_hint"));
					return;
				}
				// The hash is stored in a field before the request so bindCallback can log in with
				// it.
				encryptedPassword = EgUtil.md5(password);
				UiUtil.showLoginLoading(activity);
				AccountApi.getInstance().bindingRegister(account,
						encryptedPassword, bindCallback);
			}
		});
		final Drawable selectedDrawable = ResUtils.getDrawable(activity, "eg_new_reg_fuwu_selected_gb");
		final Drawable unselectedDrawable = ResUtils.getDrawable(activity, "eg_new_reg_fuwu_unselected_gb");
		agreementCheckBox.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			if("yes".equals(agreementCheckBox.getTag())){
    				agreementCheckBox.setTag("no");
    				agreementCheckBox.setBackground(unselectedDrawable);
    			}else{
    				agreementCheckBox.setTag("yes");
    				agreementCheckBox.setBackground(selectedDrawable);
    			}
    		}
    	});
    	
    	termsButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(activity,
    					DisclaimersNewActivity.class);
    			activity.startActivity(intent);
    		}
    	});
    	
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing passes the host activity to BindManager.onGooglePayCheck rather than
				// switching pages through NewMainDialogActivity.
				BindManager.getInstance().onGooglePayCheck(hostActivity);
			}
		});
	}

	private View findViewByName(String idStr) {
		return rootView.findViewById(ResUtils.getIdId(hostActivity, idStr));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_pay_reg_or_banding_fragment_layout"), null);
		hostActivity = getActivity();
		bindButton = (Button) findViewByName("eg_new_pay_reg_or_banding_btn");
		termsButton = (Button) findViewByName("eg_new_pay_reg_banding_service_btn");
		agreementCheckBox = (ImageView) findViewByName("eg_new_pay_reg_banding_select_ib");
		passwordInput = (EditText) findViewByName("eg_new_pay_reg_banding_input_pwd_et");
		accountInput = (EditText) findViewByName("eg_new_pay_reg_banding_account_et");
		closeButton = (ImageButton) findViewByName("eg_new_pay_reg_bind_close_btn");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super runs first here, then listeners are attached to the views found in onCreateView.
		super.onActivityCreated(savedInstanceState);
		initListeners();
	}

}
