package com.gm.mpvi.services.helpers;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import com.gm.mpvi.utils.ResourceUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fluent factory for the Apache HttpClient used by the service calls. The client is a
 * DefaultHttpClient over a ThreadSafeClientConnManager with the given connection and socket
 * timeouts, "http" on the HTTP port and "https" on the HTTPS port. After pinCertificates the https
 * scheme only trusts the certificates of the given key store (certificate pinning); without it the
 * platform's default trust applies.
 */
public class HttpClientBuilder {

	/** Key store types tried in turn when loading a pinned key store. */
	private static final String[] KEY_STORE_TYPES = { "BKS", KeyStore.getDefaultType(), "PKCS12", "JKS" };

	private int connectionTimeout = 0;
	private int socketTimeout = 0;
	private int httpPort = 80;
	private int httpsPort = 443;
	private CookieStore cookieStore;
	private SSLSocketFactory sslSocketFactory;

	public HttpClientBuilder() {
	}

	/**
	 * Sets the time allowed to establish a connection.
	 * 
	 * @param connectionTimeout
	 *            the timeout in milliseconds; 0 means no timeout
	 * @return this builder
	 */
	public HttpClientBuilder setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		return this;
	}

	/**
	 * Sets the time allowed between two packets while reading.
	 * 
	 * @param socketTimeout
	 *            the timeout in milliseconds; 0 means no timeout
	 * @return this builder
	 */
	public HttpClientBuilder setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	/**
	 * Sets the default port of the "http" scheme (80 unless set).
	 * 
	 * @param httpPort
	 *            the port
	 * @return this builder
	 */
	public HttpClientBuilder setHttpPort(int httpPort) {
		this.httpPort = httpPort;
		return this;
	}

	/**
	 * Sets the default port of the "https" scheme (443 unless set).
	 * 
	 * @param httpsPort
	 *            the port
	 * @return this builder
	 */
	public HttpClientBuilder setHttpsPort(int httpsPort) {
		this.httpsPort = httpsPort;
		return this;
	}

	/**
	 * Sets the cookie store of the client. Without one the client keeps its own default store.
	 * 
	 * @param cookieStore
	 *            the cookie store
	 * @return this builder
	 */
	public HttpClientBuilder setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/**
	 * Pins the https scheme to the certificates of a key store kept as a raw resource. The key
	 * store is loaded as BKS when that type is available, and otherwise (or when the file is not a
	 * BKS store) as the platform's default type, PKCS12 or JKS, so that stores made with keytool
	 * load too.
	 * 
	 * @param resources
	 *            the resources that hold the key store
	 * @param rawKeystoreResId
	 *            the raw resource id of the key store; 0 (a host with no pinned store) keeps the
	 *            platform's trust
	 * @param password
	 *            the key store password
	 * @return this builder
	 * @throws IOException
	 *             when the resource cannot be read or is not a key store of any known type
	 * @throws CertificateException
	 *             when a certificate of the key store cannot be loaded
	 * @throws NoSuchAlgorithmException
	 *             when the key store's integrity algorithm is not available
	 * @throws KeyStoreException
	 *             when no key store type is available or the trust store cannot be used
	 */
	public HttpClientBuilder pinCertificates(Resources resources, int rawKeystoreResId, char[] password)
			throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException {
		if (rawKeystoreResId == 0) {
			return this;
		}
		KeyStore trustStore = loadKeyStore(ResourceUtil.readRaw(resources, rawKeystoreResId), password);
		try {
			sslSocketFactory = new SSLSocketFactory(trustStore);
		} catch (KeyManagementException e) {
			throw new KeyStoreException("Cannot initialise TLS with the pinned key store", e);
		} catch (UnrecoverableKeyException e) {
			throw new KeyStoreException("Cannot initialise TLS with the pinned key store", e);
		}
		return this;
	}

	/**
	 * Builds a new client with the settings made so far.
	 * 
	 * @return the client
	 */
	public HttpClient build() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
		registry.register(new Scheme("https", sslSocketFactory != null ? sslSocketFactory : SSLSocketFactory
				.getSocketFactory(), httpsPort));

		DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		if (cookieStore != null) {
			client.setCookieStore(cookieStore);
		}
		return client;
	}

	/**
	 * Loads the key store bytes with the first type that is available and accepts them. The
	 * exception of the last failed attempt is thrown when no type accepts them.
	 */
	private static KeyStore loadKeyStore(byte[] data, char[] password) throws IOException, CertificateException,
			NoSuchAlgorithmException, KeyStoreException {
		Set<String> types = new LinkedHashSet<String>();
		for (String type : KEY_STORE_TYPES) {
			types.add(type.toUpperCase(Locale.US));
		}

		Exception lastFailure = null;
		for (String type : types) {
			KeyStore keyStore;
			try {
				keyStore = KeyStore.getInstance(type);
			} catch (KeyStoreException e) {
				// this type is not available here
				continue;
			}
			try {
				keyStore.load(new ByteArrayInputStream(data), password);
				return keyStore;
			} catch (IOException e) {
				lastFailure = e;
			} catch (CertificateException e) {
				lastFailure = e;
			} catch (NoSuchAlgorithmException e) {
				lastFailure = e;
			}
		}

		if (lastFailure instanceof IOException) {
			throw (IOException) lastFailure;
		}
		if (lastFailure instanceof CertificateException) {
			throw (CertificateException) lastFailure;
		}
		if (lastFailure instanceof NoSuchAlgorithmException) {
			throw (NoSuchAlgorithmException) lastFailure;
		}
		throw new KeyStoreException("No key store type available");
	}
}
