/*
 * Registration page. It validates the trimmed username and password, requires the agreement toggle
 * not to be "no", hashes the password and calls AccountApi.register. registerCallback then logs in
 * with the same username and hash and, on success, finishes the activity and calls
 * saveAccountAndLogin with the plain password. The username, password and hash fields carry the
 * input across these two asynchronous calls. Header tabs switch between the "Login" and "Reg"
 * pages and start out styled with the register tab selected, and the back button returns to
 * "Loginentry".
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.ResultCallbacks.LoginCallback;
import com.rensara.sdk.center.LoginManager;

@SuppressLint("DefaultLocale")
public class RegisterNewFragment extends BaseLoginFragment {

    private View contentView;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button registerButton;
    private String username;
    private String password;
    /**
     * Set by doRegister and read by registerCallback for the login that follows registration.
     */
    private String encryptedPassword;
    private Activity hostActivity;
    private ImageButton agreementCheckBox;
    private Button termsButton;
    private ImageButton backButton;
    private AccountApi.ResultCallback registerCallback = new AccountApi.ResultCallback() {
		
		@Override
		public void onResult(int code, AccountApi.ApiResult result) {
			// Registration alone doesn't close the page; the activity finishes only when the
			// follow-up login also returns 0.
			if (code == 0) {
				AccountApi.getInstance().login(username,  encryptedPassword, new LoginCallback() {

					@Override
					public void onLoginResult(int code, LoginInfo loginInfo) {
						UiUtil.dismissProgress(activity);
						if(code == 0){
							// The activity is asked to finish before saveAccountAndLogin is
							// called; finish doesn't stop this method from carrying on.
							activity.finish();
							saveAccountAndLogin(username,password,code,loginInfo);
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
	@SuppressLint("NewApi")
	private void initListeners() {
		// Auto-login is turned off when the page is set up and again in doRegister.
		LoginManager.getInstance().setAutoLogin( false);
		final Drawable selectedDrawable = ResUtils.getDrawable(activity, "eg_new_reg_fuwu_selected_gb");
		final Drawable unselectedDrawable = ResUtils.getDrawable(activity, "eg_new_reg_fuwu_unselected_gb");
		agreementCheckBox.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			
    			// Any tag other than "yes", including null, flips to "yes" with the selected
    			// background; "yes" flips to "no".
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
    			Log.i("LoginRegNewFragment","LoginRegNewFragment----> open DisclaimersNewActivity.class");
    			Intent intent = new Intent(activity,
    					DisclaimersNewActivity.class);
    			activity.startActivity(intent);
    		}
    	});
    	
    		
    	registerButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			
    			
    			doRegister();
    		}
    	});
    	backButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				 NewMainDialogActivity.getInstance().showPageByAction("Loginentry");
    		}
    	});
    }

	private void doRegister() {
		LoginManager.getInstance().setAutoLogin( false);
		// Both fields are trimmed; the trimmed password is what gets hashed and later passed to
		// saveAccountAndLogin.
		username = usernameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		String error = EgUtil.validateAccountCredentials(activity, username, password);
		if (error != null) {
		    UiUtil.showToast(activity, error);
			return;
		}
		// Only the exact tag "no" stops registration; an untouched toggle with a null tag lets it
		// proceed.
		if("no".equals(agreementCheckBox.getTag())){
			UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_user_reg_not_checked_hint"));
			return;
		}
		
		// The progress shown here is dismissed in registerCallback on every outcome.
		UiUtil.showLoginLoading(activity);
		encryptedPassword = EgUtil.md5(password);
		AccountApi.getInstance().register(username,
				encryptedPassword, registerCallback);
	}
    	 
    /**
     * 初始化顶部按钮
     */
	@SuppressLint("NewApi")
	private void initHeaderTabs() {
    	 	LinearLayout left_btn = (LinearLayout) findViewByName("eg_new_fragment_header_left_btn");
			ImageView left_image = (ImageView) findViewByName("eg_new_fragment_header_left_image");
			final
			TextView left_tv = (TextView) findViewByName("eg_new_fragment_header_left_tv");
			final
			LinearLayout right_btn =  (LinearLayout) findViewByName("eg_new_fragment_header_right_btn");
			ImageView right_image = (ImageView) findViewByName("eg_new_fragment_header_right_image");
			final
			TextView right_tv = (TextView) findViewByName("eg_new_fragment_header_right_tv");
			final
			Drawable unselectedDrawable = ResUtils.getDrawable(activity, "eg_new_login_unselected_logo");
    		final
			Drawable selectedDrawable = ResUtils.getDrawable(activity, "eg_new_login_selected_logo");
    		final
			int selectedColor = ResUtils.getColor(activity, "eg_color_title_main_white");
    		final
			int unselectedColor = ResUtils.getColor(activity, "eg_color_title_login_bule");
    		final
			Drawable white_bg = ResUtils.getDrawable(activity, "eg_new_login_header_selected");
			// Each tab restyles both tabs and then asks the host dialog for its page, with the
			// same handlers as the login page.
			left_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					left_btn.setBackground(white_bg);
					left_image.setBackground(selectedDrawable);
					left_tv.setTextColor(selectedColor);
					right_btn.setBackground(null);
					right_image.setBackground(unselectedDrawable);
					right_tv.setTextColor(unselectedColor);
			        NewMainDialogActivity.getInstance().showPageByAction("Login");
				}
			});
			right_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					right_btn.setBackground(white_bg);
					right_image.setBackground(selectedDrawable);
					right_tv.setTextColor(selectedColor);
					left_btn.setBackground(null);
					left_image.setBackground(unselectedDrawable);
					left_tv.setTextColor(unselectedColor);
					NewMainDialogActivity.getInstance().showPageByAction("Reg");
				}
			});
			// show the register tab as selected without switching pages
			right_btn.setBackground(white_bg);
			right_image.setBackground(selectedDrawable);
			right_tv.setTextColor(selectedColor);
			left_btn.setBackground(null);
			left_image.setBackground(unselectedDrawable);
			left_tv.setTextColor(unselectedColor);
			
    	
    	
    }
    
    private View findViewByName(String idStr){
    	// Needs contentView assigned in onCreateView, since ids are resolved by name and looked up
    	// inside it.
    	return contentView.findViewById(ResUtils.getIdId(hostActivity, idStr));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	hostActivity = getActivity();
    	contentView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_account_reg_fragment_layout"), null);
        registerButton = (Button) findViewByName("eg_reg_btn_register");
        termsButton = (Button) findViewByName("eg_reg_btn_service_text");
        agreementCheckBox = (ImageButton) findViewByName("eg_reg_btn_service_image");
        usernameInput = (EditText) findViewByName("eg_reg_et_input_username");
        passwordInput = (EditText) findViewByName("eg_reg_et_input_pwd");
        backButton = (ImageButton) findViewByName("eg_new_reg_back_btn");
        return contentView;
    }

  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Listeners and tabs are set up before the superclass call; the styling at the end of
    	// initHeaderTabs gives the register tab its selected look when the page opens.
    	initListeners();
    	initHeaderTabs();
    	super.onActivityCreated(savedInstanceState);
    	setBackButtonBackground(backButton);
    }

}
