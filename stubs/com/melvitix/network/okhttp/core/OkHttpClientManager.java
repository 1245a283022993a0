// Stand-in for the maker's network library (not served): holder of the one shared OkHttp client (address setting, cookies, TLS).
package com.melvitix.network.okhttp.core;

import android.util.Log;

import com.melvitix.network.okhttp.OkLog;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Owns THE shared OkHttp client of the app: Network and the project's HttpClient send every
 * request through getOkHttpClient().
 *
 * THE ADDRESS SETTING lives here and only here: an interceptor reads the Java system property
 * "iap.hosts", a comma-separated list of from=to pairs, each side a host or host:port, e.g.
 * "203.0.113.10=127.0.0.1,203.0.113.20:6080=127.0.0.1:16080", and sends a request whose URL host
 * (or host:port) equals a "from" to the matching "to" instead; scheme, path and query stay as they
 * are, and so does the port unless "to" names one. The
 * property is read on every request; when it is absent nothing is rewritten.
 *
 * Cookies: after addTransInterceptCookies(code), the cookies that responses set (Set-Cookie) to
 * requests carrying the header "TransCode: code" are kept (by name, newest wins) and sent as a
 * Cookie header on every later request that has no Cookie header of its own.
 */
public class OkHttpClientManager {
	private static OkHttpClientManager instance;

	private final OkHttpClient client = new OkHttpClient();
	private final Set<String> transCodes = new HashSet<String>();
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	private final Interceptor hostInterceptor = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			String hosts = System.getProperty("iap.hosts");
			if (hosts != null) {
				String host = request.httpUrl().host();
				String hostPort = host + ":" + request.httpUrl().port();
				for (String pair : hosts.split(",")) {
					int eq = pair.indexOf('=');
					String from = eq > 0 ? pair.substring(0, eq).trim() : "";
					if (from.equals(host) || from.equals(hostPort)) {
						String[] to = pair.substring(eq + 1).trim().split(":");
						HttpUrl.Builder builder = request.httpUrl().newBuilder().host(to[0]);
						HttpUrl url = (to.length > 1 ? builder.port(Integer.parseInt(to[1])) : builder).build();
						OkLog.d("address " + request.httpUrl() + " -> " + url);
						request = request.newBuilder().url(url).build();
						break;
					}
				}
			}
			return chain.proceed(request);
		}
	};

	private final Interceptor cookieInterceptor = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			synchronized (cookies) {
				if (request.header("Cookie") == null && !cookies.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> e : cookies.entrySet()) {
						if (sb.length() > 0) {
							sb.append("; ");
						}
						sb.append(e.getKey()).append('=').append(e.getValue());
					}
					request = request.newBuilder().header("Cookie", sb.toString()).build();
				}
			}
			OkLog.d("--> " + request.method() + " " + request.httpUrl());
			Response response = chain.proceed(request);
			OkLog.d("<-- " + response.code() + " " + request.httpUrl());
			String transCode = request.header("TransCode");
			boolean keep;
			synchronized (transCodes) {
				keep = transCode != null && transCodes.contains(transCode);
			}
			if (keep) {
				List<String> setCookies = response.headers("Set-Cookie");
				synchronized (cookies) {
					for (String setCookie : setCookies) {
						String pair = setCookie.split(";", 2)[0];
						int eq = pair.indexOf('=');
						if (eq > 0) {
							cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
						}
					}
				}
			}
			return response;
		}
	};

	private OkHttpClientManager() {
		client.interceptors().add(hostInterceptor);
		client.interceptors().add(cookieInterceptor);
	}

	public static synchronized OkHttpClientManager getInstance() {
		if (instance == null) {
			instance = new OkHttpClientManager();
		}
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/** Keep the cookies set in answer to requests of this trans code and send them on later requests. */
	public void addTransInterceptCookies(String transCode) {
		synchronized (transCodes) {
			transCodes.add(transCode);
		}
	}

	/**
	 * Trusts exactly the given X.509 certificates and, with a client keystore, presents its key.
	 * No certificates and no client keystore: the platform's default trust is kept. On a bad
	 * certificate or keystore the error is logged and the client is left as it was.
	 */
	public void setCertificates(InputStream[] certificates, InputStream clientCert, String keystorePwd, String certPwd) {
		if ((certificates == null || certificates.length == 0) && clientCert == null) {
			return;
		}
		try {
			TrustManager[] trustManagers = null;
			if (certificates != null && certificates.length > 0) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				for (int i = 0; i < certificates.length; i++) {
					trustStore.setCertificateEntry("ca" + i, factory.generateCertificate(certificates[i]));
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trustStore);
				trustManagers = tmf.getTrustManagers();
			}
			KeyManager[] keyManagers = null;
			if (clientCert != null) {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(clientCert, keystorePwd.toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, certPwd.toCharArray());
				keyManagers = kmf.getKeyManagers();
			}
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagers, trustManagers, null);
			client.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (GeneralSecurityException e) {
			Log.w("OkHttp", "setCertificates failed", e);
		} catch (IOException e) {
			Log.w("OkHttp", "setCertificates failed", e);
		}
	}
}
