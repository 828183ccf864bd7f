/*
 * Turns the server's JSON replies into ApiResult, LoginInfo, DataHolder and ParamHolder values,
 * and some parsers also write shared state: AccountApi.egPointBalance, PayManager's orderParams
 * and PrefsHelper's online config. Most parsers first check for the "Disconnet" literal that
 * HttpUtil returns on exceptions, then read the top-level "code" string through
 * EgUtil.parseIntOrFallback with -1 as the fallback. Only on an accepted code do they read the
 * nested "result" object (or "data" for pay orders). Error signalling differs by type: ApiResult
 * uses setError or resetError, while the holder types use -200 for a disconnect and -1 for a parse
 * failure.
 */
package com.rensara.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.AccountApi.ApiResult;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.model.DataHolder;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;

public class JsonParser {

	private static String tag = "EGParserJson";

	/**
	 * Null input calls setError, and "Disconnet" calls resetError. Empty or malformed JSON throws
	 * and ends in setError. With code 0 and no "result", the ApiResult is returned with only the
	 * code set. A non-zero code puts "reason" into message, and a missing "reason" ends in
	 * setError.
	 */
	public static ApiResult parseResult(String json) {
		ApiResult ret = new ApiResult();
		if (json == null) {
			ret.setError();
			return ret;
		} else if ("Disconnet".equals(json)) {
			ret.resetError();
			return ret;
		}

		try {
			JSONObject object = new JSONObject(json);
			String codeStr = object.getString("code");
			ret.code = EgUtil.parseIntOrFallback(codeStr, -1);
			if (ret.code == 0) {
				if (!object.has("result"))
					return ret;

				JSONObject result = object.getJSONObject("result");
				// Besides becoming the message, egPoint is stored globally in AccountApi, and
				// price is stored in PayManager's orderParams under "server_price".
				if (result.has("egPoint")) {
					String egPoint = result.getString("egPoint");
					ret.message = egPoint;
					AccountApi.egPointBalance = egPoint;
				}
				if (result.has("price")) {
					String serverPrice = result.getString("price");
					ret.message = serverPrice;
					PayManager.getInstance().orderParams.put("server_price", serverPrice);
				}
				// The checks run in a fixed order and each one overwrites message, so the last key
				// present wins. A result holding both "price" and "url" ends with the url as
				// message, though the price is still saved to orderParams.
				if (result.has("times")) {
					ret.message = result.getString("times");
				}
				if (result.has("url")) {
					ret.message = result.getString("url");
				}
				if (result.has("third_pay")) {
					ret.message = result.getString("third_pay");
				}
			} else {
				ret.message = object.getString("reason");
			}
		} catch (Exception e) {
			ret.setError();
			return ret;
		}

		return ret;
	}

	/**
	 * Builds a two-element JSON array whose first element is the ads array held by advInfo and
	 * whose second is an array of the map's keys. The map's values are ignored, so a map {"7": x}
	 * gives [[...ads...], ["7"]].
	 */
	public static String buildAdvJson(DataHolder advInfo,
			Map<String, String> map) {
		JSONArray jsonForm = new JSONArray();
		jsonForm.put(advInfo.getJsonArray());
		EgUtil.log(tag, "advInfo.getJsonArray()..." + advInfo.getJsonArray());

		JSONArray jsonList = new JSONArray();
		for (String key : map.keySet())
			jsonList.put(key);
		jsonForm.put(jsonList);
		EgUtil.log(tag, "jsonForm..." + jsonForm.toString());
		return jsonForm.toString();
	}

	/**
	 * Returns nothing and only writes prefs: a non-empty "key" is saved under "googleKey" in the
	 * online config. A non-numeric code makes Integer.valueOf throw, and the catch logs the
	 * failure the same way as a non-zero code.
	 */
	public static void parseGoogleKey(String json, Activity activity) {
		String key = "";
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if (Integer.valueOf(code) == 0) {
				JSONObject result = object.getJSONObject("result");
				key = result.getString("key");
				if (!TextUtils.isEmpty(key))
					PrefsHelper.setOlCfg(activity, "googleKey", key);

			} else {
				EgUtil.log(tag, "google key get fail");
			}

		} catch (Exception e) {
			e.printStackTrace();
			EgUtil.log(tag, "google key get fail");
		}
	}

	/**
	 * Reads from "data" rather than "result". When "url" is present it becomes the message and
	 * "orderId" is stored under "paypal_or_stripe_orderid". A url without an orderId throws and
	 * ends in setError.
	 */
	public static ApiResult parsePayOrder(String json) {
		ApiResult ret = new ApiResult();
		if (json == null) {
			ret.setError();
			return ret;
		} else if ("Disconnet".equals(json)) {
			ret.resetError();
			return ret;
		}

		try {
			JSONObject object = new JSONObject(json);
			String codeStr = object.getString("code");
			ret.code = EgUtil.parseIntOrFallback(codeStr, -1);
			
			// codes 0, 1 and 2 are all accepted
			if (ret.code == 0 || ret.code == 1 || ret.code == 2) {
				if (object.has("data")) {
					JSONObject data = object.getJSONObject("data");
					if (data.has("url")) {
						ret.message = data.getString("url");
						PayManager.getInstance().orderParams.put("paypal_or_stripe_orderid", data.getString("orderId"));
					}
				}
			} else {
				// The raw code string is kept, so a code of "5" gives the message "server error
				// 5".
				ret.message = "server error " + codeStr;
			}
		} catch (Exception e) {
			ret.setError();
			return ret;
		}

		return ret;
	}

	/**
	 * json holds the server reply. A missing "result" or "paramInfoList" throws, and the
	 * catch returns without writing anything.
	 */
	public static void parseConfigParams(String json, Activity activity) {
		int code = -1;
		try {
			JSONObject object = new JSONObject(json);
			code = object.getInt("code");
			if (code != 0) {
				EgUtil.log(tag, "parseCfg code " + code);
				return;
			}

			JSONObject result = object.getJSONObject("result");
			JSONArray paramInfoList = result.getJSONArray("paramInfoList");
			// An empty list sets "thirdpay" to "no", which is the same default getThirdPay
			// returns.
			if (paramInfoList != null && paramInfoList.length() > 0) {
				for (int i = 0, len = paramInfoList.length(); i < len; i++) {
					JSONObject obj = paramInfoList.getJSONObject(i);
					String key = obj.getString("paramKey");
					String value = obj.getString("paramValue");
					// Each value is URL-decoded before its length is checked, and pairs with an
					// empty key or empty decoded value are skipped. A missing field or a decoding
					// failure throws out of the loop, so pairs saved earlier stay saved.
					value = java.net.URLDecoder.decode(value, "UTF-8");

					if (key == null || value == null || key.length() <= 0 || value.length() <= 0)
						continue;
					PrefsHelper.setOlCfg(activity, key, value);
				}
			} else {
				EgUtil.log(tag, "parseCfg pairs null");
				PrefsHelper.setOlCfg(activity, "thirdpay", "no");
			}

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Same null and "Disconnet" handling as parseResult. When present, orderId, review and
	 * android_id are written to message in that order, so the last one present wins. The price is
	 * saved under "goods_price" only when an orderId is present.
	 */
	public static ApiResult parseOrderResult(String json) {
		ApiResult ret = new ApiResult();
		if (json == null) {
			ret.setError();
			return ret;
		} else if ("Disconnet".equals(json)) {
			ret.resetError();
			return ret;
		}

		try {
			JSONObject object = new JSONObject(json);
			String codeStr = object.getString("code");
			ret.code = EgUtil.parseIntOrFallback(codeStr, -1);
			if (ret.code == 0) {
				if (!object.has("result"))
					return ret;

				JSONObject result = object.getJSONObject("result");

				if (result.has("orderId")) {
					ret.message = result.getString("orderId");
					if (result.has("price"))
						PayManager.getInstance().orderParams.put("goods_price", result.getString("price"));
				}

				if (result.has("review")) {
					ret.message = result.getString("review");
				}

				if (result.has("android_id")) {
					ret.message = result.getString("android_id");
				}
			} else {
				ret.message = object.getString("reason");
			}
		} catch (Exception e) {
			ret.setError();
			return ret;
		}

		return ret;
	}

	/**
	 * A non-zero or non-numeric code shows a toast with the text ErrorCodeMapper gives for that
	 * code. Malformed JSON only prints the stack trace and returns false, with no toast.
	 */
	public static boolean checkResponse(String json, Activity activity) {
		if ("".equals(json) || TextUtils.isEmpty(json))
			return false;

		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code"); 
			EgUtil.log(tag, "code-----------" + code);
			int errCode = EgUtil.parseIntOrFallback(code, -1);
			if (errCode == 0)
				return true;

			String msg = ErrorCodeMapper.getErrorMessage(activity, errCode);
			UiUtil.showToast(activity, msg);
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * code is -200 for "Disconnet", the server code otherwise (-1 if not numeric), and -1
	 * after reset on any parse failure.
	 */
	public static LoginInfo parseUserInfo(String json) {
		LoginInfo userInfo = new LoginInfo();
		userInfo.reset();
		if ("Disconnet".equals(json)) {
			userInfo.code = -200;
			return userInfo;
		}

		try {
			JSONObject object = new JSONObject(json);
			userInfo.code = EgUtil.parseIntOrFallback(object.getString("code"), -1);
			if (userInfo.code != 0)
				return userInfo;

			// A missing result, userinfo or any of the required fields throws, which resets the
			// LoginInfo and sets the code to -1. Only "username" is optional.
			JSONObject res = object.getJSONObject("result");
			JSONObject jsonObject = res.getJSONObject("userinfo");
			String bindEmail = jsonObject.getString("isBindEmail");
			String egAccountBound = jsonObject.getString("isBindEgAccount");
			String registEvent = jsonObject.getString("isRegistEvent");
			String visitor = jsonObject.getString("isVisitor");

			String shortUid = jsonObject.getString("shortUid");
			String uid = jsonObject.getString("uid");
			String username = null;
			if (jsonObject.has("username")) {
				username = jsonObject.getString("username");
			}

			String accessToken = jsonObject.getString("accessToken");
			// Fields are filled only when shortUid is non-empty. Otherwise the reset values stay
			// with code 0.
			if (shortUid != null && shortUid.length() > 0) {
				userInfo.userName = TextUtils.isEmpty(username) ? null : username;
				userInfo.uid = uid;
				userInfo.shortUid = shortUid;
				userInfo.token = accessToken;
				// Each flag is true only for the exact string "1", so "0", "true" or "yes" all
				// give false.
				userInfo.emailBound = (bindEmail != null && bindEmail.contentEquals("1") ? true : false);
				userInfo.egAccountBound = (egAccountBound != null && egAccountBound.contentEquals("1") ? true : false);
				userInfo.newlyRegistered = (registEvent != null && registEvent.contentEquals("1") ? true : false);
				userInfo.visitor = (visitor != null && visitor.contentEquals("1") ? true : false);
			}
		} catch (Exception e) {
			userInfo.reset();
			userInfo.code = -1;
		}

		return userInfo;
	}

	/**
	 * Null input gives state -1 and "Disconnet" gives -200. The state is set from "code" before
	 * "result" is read, so a non-zero code without "result" still ends in the catch with state -1.
	 * Ad ids are collected in array order, and only JSONException is caught.
	 */
	public static DataHolder parseAdList(String json) {
		DataHolder advInfo = new DataHolder();
		List<String> adList = new ArrayList<String>();
		advInfo.clearJsonArray();
		if (json == null) {
			advInfo.setState(-1);
			return advInfo;
		}

		if ("Disconnet".equals(json)) {
			advInfo.setState(-200);
			return advInfo;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			String str = jsonObject.getString("code");
			advInfo.setState(EgUtil.parseIntOrFallback(str, -1));

			JSONObject result = jsonObject.getJSONObject("result");
			JSONArray jsonArray = result.getJSONArray("ads");
			advInfo.setJsonArray(jsonArray);
			for (int i = 0; i < jsonArray.length(); i++)
				adList.add(jsonArray.getJSONObject(i).getString("id"));

			advInfo.setStringList(adList);
		} catch (JSONException e) {
			e.printStackTrace();
			advInfo.clearJsonArray();
			advInfo.setState(-1);
			return advInfo;
		}
		return advInfo;
	}

	/**
	 * Null or "" gives type -1, "Disconnet" gives -200, and a non-zero code returns with the map
	 * left empty. On code 0, each bind_info entry is copied as a string into the holder's own map.
	 * A missing "result" leaves the map empty with type 0.
	 */
	public static ParamHolder parseBindInfo(String json) {
		ParamHolder bundle = new ParamHolder();
		Map<String, String> map = bundle.getParams();
		if (json == null || "".equals(json)) {
			bundle.setType(-1);
			return bundle;
		}
		if ("Disconnet".equals(json)) {
			bundle.setType(-200);
			return bundle;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			String str = jsonObject.getString("code");
			int type = EgUtil.parseIntOrFallback(str, -1);
			bundle.setType(type);
			if (type != 0)
				return bundle;

			if (jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				JSONObject bindInfo = result.getJSONObject("bind_info");
				if (bindInfo != null) {
					Iterator<String> iterator = bindInfo.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, bindInfo.getString(key));
					}
					bundle.setParams(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.setType(-1);
		}
		return bundle;
	}

}
