/*
 * Holds one process-wide OkHttpClient with a disk cache and sets its TLS socket factory from X.509
 * server certificate streams and an optional client keystore. initSslContext builds trust managers
 * from the certificates and key managers from the keystore. It wraps the trust managers in
 * CertificateTrustManager and installs the resulting SSLContext's socket factory on the shared
 * client. CertificateTrustManager checks each server chain with the platform's default trust
 * manager first and turns to the custom one only when that throws. Every chain that gets past
 * these checks is recorded on the singleton, along with each certificate's SHA-1 fingerprint.
 * setCertificates2 applies the same certificates to this client and to OkHttpClientManager's.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.os.Build;

import com.melvitix.network.okhttp.core.OkHttpClientManager;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertificateManager {
	/**
	 * Created on the first getInstance call; later calls return it whatever Context they pass.
	 */
	private static CertificateManager instance = null;
	private OkHttpClient okHttpClient;
	/**
	 * Filled by CertificateTrustManager.checkServerTrusted with each distinct certificate seen in
	 * an accepted chain.
	 */
	private List<X509Certificate> trustedCertificates;
	/**
	 * Holds the uppercase hex SHA-1 of each certificate in trustedCertificates, without
	 * duplicates.
	 */
	private List<String> trustedCertificateHashes;
	/**
	 * createKeyManagers loads a BKS keystore for any value other than "PKCS12", so this default
	 * selects BKS.
	 */
	private String keystoreType = "bkc";

	private CertificateManager(Context context) {
		trustedCertificates = new ArrayList<X509Certificate>();
		trustedCertificateHashes = new ArrayList<String>();
		okHttpClient = new OkHttpClient();
		
		// Picasso http请求支持
		File cacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		// The maximum size is given in bytes, so Integer.MAX_VALUE allows about 2 GB of cached
		// responses.
		okHttpClient.setCache(new Cache(cacheDir, Integer.MAX_VALUE));
	}
	
	public static CertificateManager getInstance(Context context) {
		// The outer test skips locking once the instance exists. The inner test stops two threads
		// that both saw null from building two instances.
		if (instance == null) {
			synchronized (CertificateManager.class) {
				if (instance == null) {
					instance = new CertificateManager(context);
				}
			}
		}
		return instance;
	}
	
	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	/**
	 * Appends byteToHex for each byte in order, so {0x1F, (byte)0xA0} gives "1FA0" and an empty
	 * array gives "". The loop ends only through the length test.
	 */
	public String bytesToHex(byte[] bytes) {
		String str = "";
		for (int i = 0;; i++) {
			if (i >= bytes.length)
				return str;
			str = str + byteToHex(bytes[i]);
		}
	}

	private String byteToHex(byte b) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// In b >>> 4 the shift binds before &, and the byte is sign-extended to int first, so the
		// mask keeps just the high nibble. For b = (byte)0xA0, the int 0xFFFFFFA0 shifts to
		// 0x0FFFFFFA; masking gives 0xA, so 'A', and the low nibble gives '0'.
		return new String(new char[] { hexDigits[(0xF & b >>> 4)],
				hexDigits[(b & 0xF)] });
	}	
	
	/**
	 * Returns the first X509TrustManager in the array, or null when the array is null or holds
	 * none.
	 */
	private X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
		if (trustManagers != null) {
			int i = trustManagers.length;
			for (int j = 0; j < i; j++) {
				TrustManager trustManager = trustManagers[j];
				if ((trustManager instanceof X509TrustManager))
					return (X509TrustManager) trustManager;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * pwd unlocks the keystore and pwd2 recovers its private keys. The result is null unless the
	 * stream and both passwords are non-null and loading succeeds. Every exception is printed and
	 * swallowed, so the SSL context is then built with null key managers.
	 */
	private KeyManager[] createKeyManagers(InputStream keytoreInput, String pwd, String pwd2) {
		KeyManager[] keyManagers = null;
		if (keytoreInput != null && pwd != null && pwd2 != null) {
			try {
	            KeyStore clientKeyStore;
	            if ("PKCS12".equals(keystoreType)) {
	                clientKeyStore = KeyStore.getInstance("PKCS12");
	            }else {
	                clientKeyStore = KeyStore.getInstance("BKS");
	            }
	            clientKeyStore.load(keytoreInput, pwd.toCharArray());
	            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()); 
	            keyManagerFactory.init(clientKeyStore, pwd2.toCharArray());
	            keyManagers = keyManagerFactory.getKeyManagers();
			} catch(KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return keyManagers;
	}
	
	/**
	 * Each stream is read as an X.509 certificate into an empty in-memory keystore, and each
	 * stream is closed after reading. Null or empty input, or any exception, gives null, which
	 * initSslContext treats as having no custom certificates.
	 */
	private TrustManager[] createTrustManagers(InputStream... serverCerts) {
		TrustManager[] trustManagers = null;
		if (serverCerts != null && serverCerts.length > 0) {
			try {
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// A keystore must be loaded before entries can be set; load(null) makes an empty
				// one.
				caKeyStore.load(null);
				int index = 0;
				for (InputStream is : serverCerts) {
					// The counter gives each certificate its own alias, "0", "1" and so on;
					// reusing an alias would replace the earlier entry.
					caKeyStore.setCertificateEntry(Integer.toString(index++), 
							certificateFactory.generateCertificate(is));
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				
				TrustManagerFactory tmf;
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(caKeyStore);
				trustManagers = tmf.getTrustManagers();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return trustManagers;
	}
	
	/**
	 * The client certificate stream is null, so createKeyManagers returns null and the context
	 * carries no client key managers.
	 */
	public void setCertificates2(InputStream... certificates) {
		initSslContext(certificates, null, "", "");
		OkHttpClientManager.getInstance().setCertificates(certificates, null, "", "");
	}
	
	/**
	 * When trust managers are null, the CertificateTrustManager is built with no custom manager,
	 * so only the platform's defaults check the server. Any exception caught below leaves the
	 * client's previous socket factory in place.
	 */
	public void initSslContext(InputStream[] serverCerts, InputStream clientCert, String keystorePwd, String certPwd) {
		try {
			TrustManager[] trustManagers = createTrustManagers(serverCerts);
			KeyManager[] keyManagers = createKeyManagers(clientCert, keystorePwd, certPwd);
			
			SSLContext sslContext = null;
			// API level 20 and below get a "TLS" context; higher levels take the other branch.
			if (Build.VERSION.SDK_INT <= 20) {
				sslContext = SSLContext.getInstance("TLS");
				if (trustManagers != null) {
					sslContext.init(keyManagers, new TrustManager[] { 
							new CertificateTrustManager(findX509TrustManager(trustManagers)) }, 
							new SecureRandom());
				} else { 
					sslContext.init(keyManagers, new TrustManager[] { 
							new CertificateTrustManager() }, 
							new SecureRandom());
				}
			} else {
				sslContext = SSLContext.getInstance("SSL");
				if (trustManagers != null) {
					sslContext.init(keyManagers, new TrustManager[] { 
							new CertificateTrustManager(findX509TrustManager(trustManagers)) }, 
							new SecureRandom());
				} else {
					sslContext.init(keyManagers, new TrustManager[] { 
							new CertificateTrustManager() }, 
							new SecureRandom());
				}
				String[] protocols = new String[] {"TLSv1", "TLSv1.1", "TLSv1.2"};
				sslContext.createSSLEngine().setEnabledProtocols(protocols);
			}
			
			okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-static inner class, so it can add to the enclosing instance's lists and call its
	 * bytesToHex and findX509TrustManager.
	 */
	private class CertificateTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager customTrustManager;

        public CertificateTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    		trustManagerFactory.init((KeyStore)null);
    		// init((KeyStore) null) loads the platform's default trust store.
    		this.systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
        }

        public CertificateTrustManager(X509TrustManager trustManager)
                throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    		trustManagerFactory.init((KeyStore)null);
    		this.systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.customTrustManager = trustManager;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // 系统校验失败时改用自定义证书校验
            try {
                if (systemTrustManager != null) {
                    systemTrustManager.checkServerTrusted(chain, authType);
                }
            } catch (CertificateException e) {
				// Without a custom trust manager, the system failure is rethrown to the handshake.
				// With one, its verdict decides, and any exception it throws propagates the same
				// way.
				if (customTrustManager == null)
					throw e;
				customTrustManager.checkServerTrusted(chain, authType);
            }
            
            // 记录证书及其SHA1指纹
            for (int i = 0; i < chain.length; i++) {
                if (!trustedCertificates.contains(chain[i])) {
                	trustedCertificates.add(chain[i]);
                }
                             
                X509Certificate x509certificate = chain[i];
                try {
                	// If SHA-1 is unavailable, the catch skips the fingerprint, but the
                	// certificate itself has already been added above.
                	MessageDigest messagedigest = MessageDigest.getInstance("sha1");
                	byte digest[] = messagedigest.digest(x509certificate.getEncoded());
                	String sha1 = bytesToHex(digest);
                	if (!trustedCertificateHashes.contains(sha1.toUpperCase())) {
                		trustedCertificateHashes.add(sha1.toUpperCase());
                	}
                } catch (NoSuchAlgorithmException e) {
                }
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
