// Stand-in for the ksoap2 SOAP client library (org.ksoap2): see SoapEnvelope.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault answered by the service; getResponse throws it.
 */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
