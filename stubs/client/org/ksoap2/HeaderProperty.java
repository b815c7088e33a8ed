// Stand-in for the ksoap2 SOAP client library (org.ksoap2): see SoapEnvelope.
package org.ksoap2;

/**
 * An extra HTTP header sent with a call, such as a session cookie.
 */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
