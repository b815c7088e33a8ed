// Stand-in for the ksoap2 SOAP client library (org.ksoap2): see SoapEnvelope.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object that is written and read property by property, by index.
 */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
