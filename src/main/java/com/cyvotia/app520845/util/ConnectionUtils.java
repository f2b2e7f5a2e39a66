/*
 * Static network helpers. The connectivity and airplane mode checks read a system service and a
 * system setting, the status test accepts the 2xx range, and the factory builds an Apache
 * HttpClient whose https scheme uses a socket factory backed by its own TLS context.
 */
package com.cyvotia.app520845.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.cyvotia.app520845.error.ErrorHandler;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class ConnectionUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable;
		// a network that exists but is not connected also gives false.
		return info != null && info.isConnected();
	}

	public static boolean isAirplaneModeOn(Context context) {
		// The setting defaults to 0, so a missing value reads as off, and any nonzero value reads
		// as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean verifyRawResponseSuccess(int statusCode) {
		// The range is half-open: 200 and 299 pass, while 199 and 300 do not.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * For servers with self-signed certificates: https accepts any certificate and host name.
	 * Should that client not be made, a plain one is returned.
	 */
	public static HttpClient createHttpClientThatAcceptsAnySslCertificate() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null input starts an empty store, and KeyStore must be loaded before it
			// can be used.
			trustStore.load(null, null);
			SSLSocketFactory sf = new AnyCertificateSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

			SchemeRegistry registry = new SchemeRegistry();
			// Both schemes use their standard ports, 80 and 443.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			HttpParams params = new BasicHttpParams();
			// ThreadSafeClientConnManager lets several threads share the returned client.
			return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		} catch (Exception e) {
			// A failure while building the key store, the TLS context or the factory ends up here,
			// and the caller still gets a client, one with the library's default schemes.
			ErrorHandler.handleException(e);
			return new DefaultHttpClient();
		}
	}

	private static class AnyCertificateSocketFactory extends SSLSocketFactory {

		/**
		 * The field initializer runs before the constructor body, so the context exists when init
		 * is called on it; a getInstance failure leaves the constructor as its declared Exception.
		 */
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		AnyCertificateSocketFactory(KeyStore trustStore) throws Exception {
			super(trustStore);
			TrustManager trustAll = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			sslContext.init(null, new TrustManager[] { trustAll }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Both createSocket overrides take their sockets from this class's sslContext and not
			// from the superclass, so the trust manager set in the constructor is the one that
			// applies.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
