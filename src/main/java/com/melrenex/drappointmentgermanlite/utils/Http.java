package com.melrenex.drappointmentgermanlite.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET.
 */
public class Http {

	/**
	 * Returns the body of the reply to a GET of the url; lines are joined with '\n'.
	 */
	public String read(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
			return body.toString();
		} finally {
			con.disconnect();
		}
	}
}
