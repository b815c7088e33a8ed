// Stand-in for the ksoap2 SOAP client library (org.ksoap2): see SoapEnvelope.
package org.ksoap2.serialization;

/**
 * Name, type and value of one property of a SoapObject or KvmSerializable.
 */
public class PropertyInfo {
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;

	public String name;
	public Object type;
	public Object value;
}
