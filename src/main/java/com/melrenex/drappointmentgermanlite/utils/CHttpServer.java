package com.melrenex.drappointmentgermanlite.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one request to the app server and hands the reply text to the callback. The argument is
 * the JSON envelope {REQUEST_TYPE, REQUIRED_ITEM, SERVER_URL}; the body posted is
 * REQUEST_TYPE + "=" + REQUIRED_ITEM, raw, not URL-encoded.
 */
public class CHttpServer extends AsyncTask<String, Void, String> {

	private IAsyncTaskServerConnection<String> callback;

	public CHttpServer(Context context, IAsyncTaskServerConnection<String> asyncTaskCallback) {
		callback = asyncTaskCallback;
	}

	/**
	 * Returns the reply body, or "" on any failure, so callers can use it without a null check.
	 */
	@Override
	protected String doInBackground(String... params) {
		String responseString = "";
		try {
			JSONObject envelope = new JSONObject(params[0]);
			URL serverUrl = new URL(envelope.getString("SERVER_URL"));
			// REQUIRED_ITEM is "N/A" or a JSONArray; getString gives the array's JSON text.
			String request = envelope.getString("REQUEST_TYPE") + "=" + envelope.getString("REQUIRED_ITEM");
			byte[] requestBytes = request.getBytes("UTF-8");
			HttpURLConnection con = (HttpURLConnection) serverUrl.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			HttpURLConnection.setFollowRedirects(true);
			con.setRequestProperty("Content-length", String.valueOf(requestBytes.length));
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)");
			DataOutputStream output = new DataOutputStream(con.getOutputStream());
			output.write(requestBytes);
			output.close();
			InputStream inputStream = con.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			responseString = stringBuffer.toString();
			bufferedReader.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		// A cancelled task never reaches the callback.
		if (!isCancelled()) {
			callback.onTaskComplete(result);
		}
	}
}
