/*
 * Mutable holder of the key store and trust store locations and passwords, filled through its
 * setters and read back through its getters.
 */
package ch.SWITCH.amaais.common.ssl;

/**
 * Locations (as URLs) and passwords of the key store and trust store used for client-certificate
 * HTTPS.
 */
public class SSLKeysManagement {

	/**
	 * Holds URL text such as a file: URL; SendEvents passes in the same keyStore value that it
	 * opens with new URL.
	 */
	private String keyStorePath;
	private String keyStorePassword;
	private String trustStorePath;
	private String trustStorePassword;

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public void setTrustStorePath(String trustStorePath) {
		this.trustStorePath = trustStorePath;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}
}
