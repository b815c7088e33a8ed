// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package registry here serves:
// a small working SOAP 1.1 client with just the members ProtocolPedia calls.
package org.ksoap2;

/**
 * A SOAP 1.1 envelope: what is sent (bodyOut) and what came back (bodyIn).
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
