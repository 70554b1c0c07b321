package com.valnoto.guangzhougov.helper;

import android.util.Base64;

import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the answer handed to the page as appCallWebFunction('...'): a JSON object with the page's
 * request, the answer type, status, code, message and data, Base64-encoded so that it holds no
 * quote, backslash or line break.
 */
public class RequestEncoder {

	public static final String SUCCESS_STATUS = "success";
	public static final String ERROR_STATUS = "error";

	public static String encodeRequest(String requestJson, HashMap data, String type, String status,
			String code, String message) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("request", requestJson == null ? "" : requestJson);
		answer.put("type", type);
		answer.put("status", status);
		answer.put("code", code == null ? "" : code);
		answer.put("message", message == null ? "" : message);
		answer.put("data", data == null ? new JSONObject() : new JSONObject((Map) data));
		return Base64.encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static HashMap toParamMap(FaceIdentityResp2 resp) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cert_str", resp.getCert_str());
		map.put("error_msg", resp.getError_msg());
		map.put("log_id", resp.getLog_id());
		map.put("msg", resp.getMsg());
		map.put("resultCode", resp.getResultCode());
		map.put("ret_code", resp.getRet_code());
		return map;
	}
}
