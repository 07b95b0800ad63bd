/*
 * Runs a blocking HTTP GET or multipart POST on a background thread and reports the outcome to a
 * Handler as a Message. Its data bundle carries "finished" (1 or -1), optional "error" text, the
 * body as "Stream" and the requested "URL". Each constructor makes sure a random per-install
 * identifier and its hash exist in the "UID" preferences, and setHeaders sends them with app and
 * device details. The request constructor starts its thread immediately. openURL checks the
 * cancelled flag before opening the connection, before connecting for POST and after reading, and
 * returns null when the flag is set.
 */
package com.sydato.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Supplies an asynchronous call to a URL. The request starts on creation;
 * when it is done the finished handler receives a message whose data
 * holds the result.
 */
@Deprecated
public class ServiceRequest {

	private Thread mThread;
	private boolean cancelled = false;
	private String UID, UIDHash;
	private Context context;
	private Message message;

	public ServiceRequest(Context context) {
		// The identifier is created only on first use. The UUID string and its hashCode as decimal
		// text are committed together, then both are read back, so every later instance gets the
		// same pair.
		SharedPreferences settings = context.getSharedPreferences("UID", 0);
		if (!settings.contains("UID")) {
			SharedPreferences.Editor editor = settings.edit();
			UUID id = UUID.randomUUID();

			editor.putString("UIDhash", "" + id.hashCode());
			editor.putString("UID", id.toString()).commit();
		}
		UID = settings.getString("UID", null);
		UIDHash = settings.getString("UIDhash", null);

		this.context = context;
	}

	/**
	 * @param httpMethod
	 *            GET or POST
	 * @param id
	 *            ID for this request
	 */
	public ServiceRequest(final String url, final Bundle params,
			final Context context, final String httpMethod, final String id,
			final Handler finishedHander) {
		// Allows absolute and relative requests.
		final String host;

		// Any url starting with "http" is used as given. Otherwise it is treated as a path, so
		// "/guides/x/version/" becomes the configured API host plus
		// "/service/v2/guides/x/version/".
		if (url.startsWith("http")) {
			host = url;
		} else {
			host = Settings.getAPIHost(context) + "/service/v2" + url;
		}
		SharedPreferences settings = context.getSharedPreferences("UID",
				Context.MODE_PRIVATE);
		if (!settings.contains("UID")) {
			SharedPreferences.Editor editor = settings.edit();
			UUID uuid = UUID.randomUUID();

			editor.putString("UIDhash", "" + uuid.hashCode());
			editor.putString("UID", uuid.toString()).commit();
		}
		UID = settings.getString("UID", null);
		UIDHash = settings.getString("UIDhash", null);

		this.context = context;
		// message is assigned on the worker thread, so getMessage returns null until run has
		// started.
		mThread = new Thread() {
			@Override
			public void run() {
				message = new Message();
				Bundle bundle = new Bundle();
				try {
					if (!cancelled) {
						String result = openURL(host, params, httpMethod);
						// openURL returns null when cancelled or when it cannot connect, and both
						// cases are reported as finished -1 with the no-connection text.
						if (result != null) {
						    bundle.putInt("finished", 1);
						} else {
						    bundle.putInt("finished", -1);
						    bundle.putString("error", "Error no internet connection found.");
						}
						bundle.putString("Stream", result);
						bundle.putString("URL", host);
					} else {
						// If cancel ran before the thread started, only finished -1 is set, with
						// no error text and no URL.
						bundle.putInt("finished", -1);
					}
				} catch (MalformedURLException e) {
					bundle.putInt("finished", -1);
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					bundle.putInt("finished", -1);
					e.printStackTrace();
				} catch (IOException e) {
					bundle.putInt("finished", -1);
					bundle.putString("error", "Error no internet connection available.");
					e.printStackTrace();
				} catch (NullPointerException e) {
					bundle.putInt("finished", -1);
					e.printStackTrace();
				}
				message.setData(bundle);
				// Without a handler the result is still kept in message, where getMessage can read
				// it.
				if (finishedHander != null) {
					finishedHander.sendMessage(message);
				}
			}
		};
		mThread.start();
	}

	public Message getMessage() {
		return message;
	}

	/**
	 * Only sets the flag that openURL checks at fixed points; it does not interrupt a connection
	 * that is already reading a response.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Joins URL-encoded key=value pairs with "&" in the order keySet returns them, so {a:"1 2",
	 * b:"x"} gives "a=1+2&b=x". A null bundle yields an empty string.
	 */
	public static String encodeUrl(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		String output;
		if (bundle == null) {
			output = "";
		} else {
			boolean first = true;

			for (String key : bundle.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key) + "="
						+ URLEncoder.encode(bundle.getString(key)));
			}
			output = sb.toString();
		}
		return output;
	}

	/**
	 * Builds the text part of a multipart body. Each entry that is not a byte array becomes a
	 * Content-Disposition header, a blank line and its string value, followed by a boundary line.
	 * The caller writes the opening boundary itself.
	 */
	public static String encodePostBody(Bundle bundle, String boundary) {
		StringBuilder sb = new StringBuilder();
		String output;
		if (bundle == null) {
			output = "";
		} else {
			String key;

			for (Iterator<String> keys = bundle.keySet().iterator(); keys
					.hasNext();) {
				key = keys.next();
				// Binary parameters are written separately
				if (bundle.getByteArray(key) == null) {
					sb.append("Content-Disposition: form-data; name=\"" + key
							+ "\"\r\n\r\n" + bundle.getString(key));
					sb.append("\r\n" + "--" + boundary + "\r\n");
				}
			}
			output = sb.toString();
		}

		return output;
	}

	/**
	 * The User-Agent holds a product token with versionName, "_" and the gb_version resource, then
	 * model, Android release and default locale in parentheses. NameNotFoundException is thrown
	 * when the app's own package info cannot be read.
	 */
	public HttpURLConnection setHeaders(HttpURLConnection conn)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;

		pi = pm.getPackageInfo(context.getPackageName(), 0);
		String guidebookVersion = "Guidebook/"
				+ pi.versionName
				+ "_"
				+ context.getResources().getInteger(R.integer.gb_version)
				+ " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE
				+ "; " + Locale.getDefault().toString() + ")";

		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Accept-Language", "en-us");
		conn.setRequestProperty("User-Agent", guidebookVersion);
		conn.setRequestProperty("X-GB-UID", UID);
		conn.setRequestProperty("X-GB-SUID", UIDHash);
		conn.setRequestProperty("Connection", "close");
    conn.setRequestProperty("x-gb-appid", context.getString(R.string.app_id));
		conn.setRequestProperty("GBVersionCode", String.valueOf(context.getResources().getInteger(R.integer.gb_version)));
		return conn;
	}

	/*
	 * Network functions
	 */

	public String openURL(String url, Bundle urlParameters, String method)
			throws MalformedURLException, IOException, PackageManager.NameNotFoundException {
		// Only GET appends a query string, and an empty bundle adds no "?". POST sends its
		// parameters in the body. Any other method string leaves the connection's default GET with
		// no parameters.
		if (method.equals("GET")) {
			String query = encodeUrl(urlParameters);
			url += (query != null && !query.isEmpty() ? "?" + query : "");
		}

		final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		String response = null;
		if (cancelled) {
			return null;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn = setHeaders(conn);

		if (method.equals("POST")) {
			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}

			String key;
			Bundle dataparams = new Bundle();
			// Byte-array entries are copied into dataparams so they can be written as file parts
			// after the text fields, which encodePostBody skips.
			for (Iterator<String> keys = urlParameters.keySet().iterator(); keys
					.hasNext();) {
				key = keys.next();

				// Collect binary parameters for the multipart section
				if (urlParameters.getByteArray(key) != null) {
					dataparams.putByteArray(key,
							urlParameters.getByteArray(key));
				}
			}

			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + BOUNDARY);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			if (cancelled) {
				return null;
			}
			conn.connect();

			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			// Body layout: an opening boundary, the text fields each followed by a boundary, one
			// more boundary line, then each binary part followed by its own boundary.
			os.write(("--" + BOUNDARY + "\r\n").getBytes());
			os.write((encodePostBody(urlParameters, BOUNDARY)).getBytes());
			os.write(("\r\n" + "--" + BOUNDARY + "\r\n").getBytes());

			// Write multipart data (image)
			if (!dataparams.isEmpty()) {
				for (Iterator<String> keys = dataparams.keySet().iterator(); keys
						.hasNext();) {
					key = keys.next();

					// Every binary part gets the fixed filename "file" and content type image/jpg,
					// whatever its bytes are.
					os.write(("Content-Disposition: form-data; name=\"" + key
							+ "\"; filename=\"file" + "\"\r\n").getBytes());
					os.write(("Content-Type: image/jpg" + "\r\n" + "\r\n")
							.getBytes());
					os.write(dataparams.getByteArray(key));
					os.write(("\r\n" + "--" + BOUNDARY + "\r\n").getBytes());
				}
			}
			os.flush();
		}

		response = "";
		try {
		    // Only HTTP 200 reads the body. Any other status leaves response as "", which run
		    // reports as finished 1 with an empty Stream.
		    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d("Guidebook", "Reading response from http request");
                response = read(conn.getInputStream());
            }
		} catch (final ConnectException e) {
		    Log.e("Guidebook", "Cound not connect to guidebook");
            return null;
		}

		conn.disconnect();
		// A cancel that arrives while the response is being read still discards the body and
		// returns null.
		if (cancelled) {
			return null;
		}

		return response;
	}

	/**
	 * Reads UTF-8 line by line and joins the lines without separators, so a body of "{",
	 * "\"a\":1", "}" on three lines becomes "{\"a\":1}".
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				"UTF-8"));

		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {
			sb.append(line);
		}
		reader.close();
		in.close();
		return sb.toString();
	}
}
