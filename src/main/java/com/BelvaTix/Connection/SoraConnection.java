/*
 * Builds HTTP connections through one shared OkHttp client, reached with GetInstance. Get and Post
 * both open a connection with a 15-second connect timeout, a 15-second read timeout and a fixed
 * User-Agent. Get only configures the connection, so the request goes out when the caller reads
 * the response. Post sends its form body before it returns.
 */
package com.BelvaTix.Connection;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class SoraConnection {
	/**
	 * Both timeouts are in milliseconds, so 15000 means 15 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;

	private static SoraConnection Instance;

	/**
	 * Lazily creates one instance on the first call, and every later call returns that same
	 * instance.
	 */
	public static SoraConnection GetInstance() {
		if (Instance == null) {
			Instance = new SoraConnection();
		}
		return Instance;
	}

	private OkHttpClient OKClient = new OkHttpClient();

	/**
	 * The returned connection has not been connected yet, so the caller starts the request by
	 * calling connect or by reading the response code or stream.
	 */
	public HttpURLConnection Get(URL mURL) throws ProtocolException,
			MalformedURLException {
		HttpURLConnection Connection = this.OKClient.open(mURL);
		Connection.setRequestMethod("GET");
		Connection.setReadTimeout(READ_TIMEOUT);
		Connection.setConnectTimeout(CONNECT_TIMEOUT);
		Connection.setRequestProperty("User-Agent",
				"SoraConnection - (http://www.maker.example)");

		return Connection;
	}

	/**
	 * setDoOutput(true) must come before getOutputStream. Each map entry is written as key=value&
	 * in the map's iteration order, so {a=1, b=2} sends "a=1&b=2&".
	 */
	public HttpURLConnection Post(URL mURL, Map<String, String> ParaMap)
			throws IOException {
		HttpURLConnection Connection = this.OKClient.open(mURL);
		Connection.setDoOutput(true);
		Connection.setRequestMethod("POST");
		Connection.setReadTimeout(READ_TIMEOUT);
		Connection.setConnectTimeout(CONNECT_TIMEOUT);
		Connection.setRequestProperty("User-Agent",
				"SoraConnection - (http://www.maker.example)");

		for (Map.Entry<String, String> Entry : ParaMap.entrySet()) {
			String ParamString = Entry.getKey() + "=" + Entry.getValue() + "&";

			Connection.getOutputStream().write(ParamString.getBytes());
		}
		// The body is flushed and closed before the connection is returned, so the caller only
		// reads the response.
		Connection.getOutputStream().flush();
		Connection.getOutputStream().close();

		return Connection;
	}
}
