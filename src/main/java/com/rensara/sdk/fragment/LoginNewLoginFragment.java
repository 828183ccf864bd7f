/*
 * Account login page that fills in the most recent PayHistory entry, lets the user pick another
 * saved entry from a drop-down list, and sends AccountApi.login with either that entry's stored
 * hash or a hash built from the typed password. The username field's tag carries the chosen entry.
 * Any edit of the username clears both the tag and the password, so a pick is only reused while
 * the field still shows it. selectedAccount holds the entry across the asynchronous login, and
 * loginCallback saves it to PayHistory on success. Views are bound in onCreateView, listeners in
 * onActivityCreated, and onResume refills the form.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.ResultCallbacks.LoginCallback;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.PayHistory;

import java.util.List;

@SuppressLint("NewApi")
public class LoginNewLoginFragment extends BaseLoginFragment {
    
    private EditText usernameInput;// username
    private EditText passwordInput;// pwd
    private Button loginButton;
    private Button forgetPasswordButton;// forget password btn
    private View contentView;
    private Activity hostActivity;
    /**
     * Time in milliseconds of the last login click that was accepted; rejected clicks leave it
     * unchanged.
     */
    private long lastClickTime;
    private LinearLayout accountListContainer;
    private RelativeLayout accountListButton;
    private ImageButton backButton;
    /**
     * Entry being logged in. performLogin sets it before the request, loginCallback reads it again
     * for the retry and the history update, and it is reset to null after success.
     */
    private PayHistory.PayHistoryEntry selectedAccount;
    /**
     * Created anew on each list-button click; the adapter's rows dismiss it after a pick or when
     * the last entry is removed.
     */
    private PopupWindow accountPopup;
    
    /**
     * Handles every login result for this page, including the retry it issues itself; only code 0
     * finishes the activity.
     */
    private LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onLoginResult(int code, LoginInfo loginInfo) {
			EgUtil.log("LoginNewLoginFragment", "loginInUI:code="+code);
			if(code == 0){
				UiUtil.dismissProgress(activity);
				LoginManager.getInstance().setLoginMode( 0);
				LoginManager.getInstance().setAutoLogin( true);
				// This is the only place in this page that adds to PayHistory, so an entry is
				// stored only after the server accepted its hash.
				if(selectedAccount != null)
					PayHistory.getInstance().add(selectedAccount);
				selectedAccount = null;
				// The activity is asked to finish before notifyLoginDone is sent, so listeners
				// hear of the login after the dialog has begun closing.
				activity.finish();
				LoginManager.getInstance().notifyLoginDone(code, loginInfo);
		         
			}else if(code == 2022){
				LoginManager.getInstance().setLoginMode(0);
		          AccountApi.getInstance().login(selectedAccount.username, selectedAccount.passwordHash, loginCallback);
			}else{
				// Any other failure turns auto-login off and ends with the message ErrorCodeMapper
				// gives for the code.
				LoginManager.getInstance().setAutoLogin(false);
				UiUtil.dismissProgress(activity);
				
				final PayHistory.PayHistoryEntry first = PayHistory.getInstance().getFirst();
				if(code == 2007){
					
					// For code 2007, the first history entry loses its saved credentials only when
					// it belongs to the account just tried; other entries are left alone.
					if(first != null && selectedAccount != null && selectedAccount.username.equals(first.username))
						PayHistory.getInstance().clearFirstCredentials();
					// The password field is cleared on the UI thread, since an EditText may only
					// be changed there.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							passwordInput.setText(null);
							
						}
					});
					
				}
				UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
			}
			
		}
	};
    /**
     * 登录 
     */
    private void performLogin() {

        // Both fields are trimmed, so surrounding spaces never reach validation or hashing.
        final String username = usernameInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString().trim();
        // 登录之前检查用户名和密码的输入合法性
       // 密码为 ****** 并且 用户名不变  即判定为直接输入用户名登录 如果密码为******
        if("********".equals(pwd) && usernameInput.getTag() != null){
            selectedAccount=(PayHistory.PayHistoryEntry) usernameInput.getTag();
            EgUtil.log("LoginNewLoginFragment", "item_login "+selectedAccount);
        }else{
        	 String verificationResult = EgUtil.validateUsername(hostActivity, username, pwd);
             if(verificationResult!=null){
                 UiUtil.showToast(hostActivity, verificationResult);
                 return;
             }
             // A new entry is built from the typed text. For username "amy" and password "secret",
             // passwordHash is md5("secret") and credentialHash is md5("secretamy"), with the
             // password first.
             selectedAccount = new PayHistory.PayHistoryEntry();
             selectedAccount.username = username;
             selectedAccount.passwordHash = EgUtil.md5(pwd);
             selectedAccount.credentialHash = EgUtil.md5(pwd + username);
             selectedAccount.type = "0";
        }
         
        // The loading indicator appears only after validation passes, so a rejected form leaves no
        // progress to dismiss.
        UiUtil.showLoginLoading(hostActivity);  
        // 登录
        AccountApi.getInstance().login(selectedAccount.username, selectedAccount.passwordHash, loginCallback);
    }
    /**
     * 将上次登录成功的账号填到输入栏
     */
    private void fillLastAccount() {
    	final PayHistory.PayHistoryEntry firstAccount = PayHistory.getInstance().getFirst();
        if (firstAccount != null) {
        	if (!TextUtils.isEmpty(firstAccount.username)) {
	            // The username is set first because the text watcher clears the password and tag
	            // on every username change; setting them afterwards keeps them.
	            usernameInput.setText(firstAccount.username);
				final
	            String displayPassword;
	            // The mask is shown only when a hash is stored; otherwise the password field is
	            // left empty so the user must type one.
	            if(!TextUtils.isEmpty(firstAccount.passwordHash))
	            	displayPassword = "********";
	            else
	            	displayPassword = null;
	            passwordInput.setText(displayPassword);
	            
	            // The tag lets performLogin reuse this entry's hash while the mask is left
	            // unchanged.
	            usernameInput.setTag(firstAccount);
        	}
        }
    }

    private void initListeners() {
    	
    	EgUtil.log("LoginNewLoginFragment", "LoginNewLoginFragment--------->initListeners");
    	// Auto-login is switched off whenever this page sets up its listeners; in this page only a
    	// successful login turns it back on.
    	LoginManager.getInstance().setAutoLogin( false);
    	
    	backButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			NewMainDialogActivity.getInstance().showPageByAction("Loginentry");
    		}
    	});
    	forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Log.i("LoginNewLoginFragment","LoginNewLoginFragment----> forget password btn");
				NewMainDialogActivity.getInstance().showPageByAction("Email");
    		}
    	});
    
    	loginButton.setOnClickListener(new View.OnClickListener() {
    
    		@Override
    		public void onClick(View v) {
				// Clicks within a second of the last accepted one are dropped, which keeps a
				// double tap from sending two login requests.
				if (isClickTooFrequent()) {
					return;
				}
				EgUtil.log("LoginNewLoginFragment", "eg login");
    			performLogin();
    		}
    	});
    
    	
    	usernameInput.addTextChangedListener(new TextWatcher() {
    		
    		
    
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			// Any change to the username, including a setText from code, blanks the password
    			// and drops the picked entry, so the mask can't be reused for a different name.
    			passwordInput.setText("");
    			usernameInput.setTag(null);// 用来记录当前用户所选择的账号，每次变化都清空
    		}
    
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    		}
    
    		@Override
    		public void afterTextChanged(Editable s) {
    		}
    	});
    
    	accountListButton.setOnClickListener(new View.OnClickListener() {
    
    		@Override
    		public void onClick(View v) {
				// A fresh list and popup are built on every click, so the list shows PayHistory's
				// entries as they are at that moment.
				ListView listView = new ListView(activity);
				listView.setBackgroundResource(ResUtils.getDrawableId(activity,"eg_new_account_list_unselected"));
				listView.setVerticalScrollBarEnabled(false);// 滚动条不显示
				listView.setAdapter(new AccountListAdapter(PayHistory.getInstance().entries));
				// The popup is as wide as the container and 3.5 container heights tall. Each row
				// is sized to the container in getView, so a 40 px container gives a 140 px popup
				// showing three and a half rows.
				accountPopup = new PopupWindow(listView, accountListContainer
						.getWidth(), (int) (accountListContainer.getHeight() * 3.5));
    
				accountPopup.setOutsideTouchable(true);
				accountPopup.setBackgroundDrawable(new BitmapDrawable());// 设为空才能在外部点击后消失
    			// Focusable so the popup takes touch and key focus while it is shown.
    			accountPopup.setFocusable(true);
    			 accountPopup.showAsDropDown(accountListContainer, 0, 0);
    		}
    	});
    }
    
    /**
     * Returns false and records the time when more than 1000 ms have passed since the last
     * accepted click. With lastClickTime at 5000, a click at 5600 is rejected (600 ms) and one at
     * 6100 is accepted (1100 ms). The first click always passes because lastClickTime starts at 0.
     */
    private boolean isClickTooFrequent() {
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastClickTime > 1000) {
			lastClickTime = nowTime;
			return false;
		}
		return true;
	}

    
	/**
	 * Adapter over the list given to it, held by reference, so removing a row edits PayHistory's
	 * entries list itself.
	 */
	class AccountListAdapter extends BaseAdapter {
		private List<PayHistory.PayHistoryEntry> accounts = null;
		
		
		public AccountListAdapter(List<PayHistory.PayHistoryEntry> accounts) {
			this.accounts = accounts;
		}

		public PayHistory.PayHistoryEntry getAccount(int position) {
			return accounts.get(position);
		}
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return getAccount(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			// Rows are inflated once and reused; the ViewHolder kept in the view's tag saves
			// repeated id lookups.
			ViewHolder vc = null;
			if (contentView == null) {
				vc = new ViewHolder();
				
				contentView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_login_list_app_item"), null);
				LinearLayout bannerAccount_ll =   (LinearLayout) contentView.findViewById(ResUtils.getIdId(activity, "eg_new_login_list_account_ll"));
				// Each row takes the container's width and height, which is what the popup's
				// height in initListeners is based on.
				bannerAccount_ll.setLayoutParams(new LinearLayout.LayoutParams(accountListContainer.getWidth(),accountListContainer.getHeight()));
				vc.accountText = (TextView) contentView.findViewById(ResUtils.getIdId(activity, "eg_new_login_list_account_tv"));
				vc.closeButton = (RelativeLayout) contentView.findViewById(ResUtils.getIdId(activity, "eg_new_login_list_close_ib"));
				contentView.setTag(vc);
			} else
				vc = (ViewHolder) contentView.getTag();
			final
			PayHistory.PayHistoryEntry account = getAccount(position);
			vc.accountText.setText(account.username);
			vc.accountText.setTag(account);
			// Listeners are rebound on every call so a reused row acts on the entry now shown at
			// this position.
			vc.accountText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The username is set before the tag, because setting the text fires the
					// watcher that clears the tag and password.
					usernameInput.setText(account.username);
	            	usernameInput.setTag(account);
					String displayPassword;
					if(!TextUtils.isEmpty(account.passwordHash))
						displayPassword = "********";
					else
						displayPassword = null;
					passwordInput.setText(displayPassword);
	            	PayHistory.getInstance().moveToTop(position);
	            	accountPopup.dismiss();// 关闭账号列表
				}
			});
			// The close button removes the row from the list and refreshes; the popup closes once
			// the list is empty.
			vc.closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					accounts.remove(position);
					notifyDataSetChanged();
					if(accounts.size() == 0)
						accountPopup.dismiss();
					
				}
			});	
			return contentView;
		}
		class ViewHolder {
			TextView accountText;
			RelativeLayout closeButton;
			
		}
	}
	    /**
     * 初始化顶部按钮
     */
    @SuppressLint("NewApi")
	private void initHeaderTabs() {
    	 	// Lookups go through findViewByName, which needs contentView; onActivityCreated calls
    	 	// this only after onCreateView has inflated it.
    	 	LinearLayout left_btn = (LinearLayout) findViewByName("eg_new_fragment_header_left_btn");
			ImageView left_image = (ImageView) findViewByName("eg_new_fragment_header_left_image");
			final
			TextView left_tv = (TextView) findViewByName("eg_new_fragment_header_left_tv");
			final
			LinearLayout right_btn =  (LinearLayout) findViewByName("eg_new_fragment_header_right_btn");
			final ImageView right_image = (ImageView) findViewByName("eg_new_fragment_header_right_image");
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
			// The left tab styles itself as selected and the right as unselected, then asks the
			// host dialog for the "Login" page; the right tab mirrors this for "Reg".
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
    	
    	
    }
    /**
     * Resolves the id by resource name through ResUtils and looks it up in contentView, so it
     * works only after onCreateView has assigned contentView.
     */
    private View findViewByName(String idStr){
    	return contentView.findViewById(ResUtils.getIdId(hostActivity, idStr));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	hostActivity = getActivity();
    	contentView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_account_login_fragment_layout"), null);
    	 usernameInput = (EditText) findViewByName("eg_new_account_login_username");// username
    	
         passwordInput = (EditText) findViewByName("eg_new_account_login_pwd");// pwd
         passwordInput.setTypeface(Typeface.DEFAULT);// 密码样式，防止变形
         passwordInput.setTransformationMethod(new PasswordTransformationMethod());
         loginButton = (Button) findViewByName("eg_new_account_login_eglogin");
         
         forgetPasswordButton = (Button) findViewByName("eg_new_account_login_forgetpwd");// forget password btn
         accountListContainer = (LinearLayout) findViewByName("eg_new_login_list_ll");
         accountListButton =  (RelativeLayout) findViewByName("eg_new_egaccount_list_image_btn");
         
         backButton =  (ImageButton) findViewByName("eg_new_login_eg_back_btn");
    	return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Listeners and header tabs are wired before the superclass call, then the base class sets
    	// the back button's background.
    	initListeners();
    	initHeaderTabs();
    	super.onActivityCreated(savedInstanceState);
    	setBackButtonBackground(backButton);
    }
    
    @Override
    public void onResume() {
    	// 填充上次登陆过的账号
    	fillLastAccount();
    	// The form is refilled on every resume, by which time the text watcher from initListeners
    	// is already attached.
    	super.onResume();
    }

}
