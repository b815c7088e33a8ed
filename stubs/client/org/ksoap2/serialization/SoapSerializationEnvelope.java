// Stand-in for the ksoap2 SOAP client library (org.ksoap2): see SoapEnvelope.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SoapObject request as SOAP 1.1 with xsi types, and reads the answer back: xsd:int gives
 * an Integer, other text a String, a SOAP-ENC array a Vector, any other element with children a
 * SoapObject (or the KvmSerializable class mapped to its xsi:type), a Fault a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Setting dotNet changes nothing in this stub. In ksoap2, dotNet changes how the request's
	 * child elements are namespaced.
	 */
	public boolean dotNet;
	private final Hashtable<String, Class<?>> mappings = new Hashtable<String, Class<?>>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/**
	 * The namespace is ignored here, so a mapping is found by its type's local name alone. ksoap2
	 * keys mappings by namespace and name together.
	 */
	public void addMapping(String namespace, String name, Class<?> clazz) {
		mappings.put(name, clazz);
	}

	/**
	 * The first value inside the answer's response element; a Fault is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject response = (SoapObject) bodyIn;
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	public String write() throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringWriter out = new StringWriter();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out);
		xml.startDocument("UTF-8", null);
		xml.setPrefix("SOAP-ENV", ENV);
		xml.setPrefix("SOAP-ENC", ENC);
		xml.setPrefix("xsd", XSD);
		xml.setPrefix("xsi", XSI);
		xml.setPrefix("ns1", request.getNamespace());
		xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
		xml.startTag(request.getNamespace(), request.getName());
		writeProperties(xml, request);
		xml.endTag(request.getNamespace(), request.getName());
		xml.endTag(ENV, "Body").endTag(ENV, "Envelope").endDocument();
		return out.toString();
	}

	private void writeProperties(XmlSerializer xml, SoapObject object) throws IOException {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			PropertyInfo info = object.getPropertyInfo(i);
			writeValue(xml, info.name, info.value);
		}
	}

	private void writeValue(XmlSerializer xml, String name, Object value) throws IOException {
		xml.startTag("", name);
		if (value == null) {
			xml.attribute(XSI, "nil", "true");
		} else if (value instanceof SoapObject) {
			writeProperties(xml, (SoapObject) value);
		} else if (value instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) value;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				kvm.getPropertyInfo(i, null, info);
				writeValue(xml, info.name, kvm.getProperty(i));
			}
		} else {
			xml.attribute(XSI, "type", value instanceof Integer ? "xsd:int" : "xsd:string");
			xml.text(value.toString());
		}
		xml.endTag("", name);
	}

	/**
	 * Reads an answer into bodyIn: the response element as a SoapObject, or a SoapFault.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (!(parser.nextTag() == XmlPullParser.START_TAG && parser.getName().equals("Body")))
			;
		parser.nextTag();
		Object body = readValue(parser);
		if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
			SoapObject fault = (SoapObject) body;
			bodyIn = new SoapFault(String.valueOf(find(fault, "faultstring")));
		} else {
			bodyIn = body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
		}
	}

	private static Object find(SoapObject object, String name) {
		for (int i = 0; i < object.getPropertyCount(); i++)
			if (object.getPropertyInfo(i).name.equals(name))
				return object.getProperty(i);
		return null;
	}

	/** Reads the element the parser stands on, leaving it on that element's end tag. */
	private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = parser.getName();
		String type = parser.getAttributeValue(XSI, "type");
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		Vector<Object> array = (type != null && type.endsWith(":Array")) || parser.getAttributeValue(ENC, "arrayType") != null
				? new Vector<Object>() : null;
		SoapObject struct = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of the answer");
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				String child = parser.getName();
				Object value = readValue(parser);
				if (array != null)
					array.add(value);
				else
					struct = (struct == null ? new SoapObject(parser.getNamespace(), name) : struct).addProperty(child, value);
			}
		}
		if (nil)
			return null;
		if (array != null)
			return array;
		if (struct != null)
			return mapped(struct, type);
		if (type != null && (type.endsWith(":int") || type.endsWith(":integer")))
			return Integer.valueOf(text.toString().trim());
		return text.toString();
	}

	private Object mapped(SoapObject struct, String type) {
		Class<?> clazz = type == null ? null : mappings.get(type.substring(type.indexOf(':') + 1));
		if (clazz == null)
			return struct;
		try {
			KvmSerializable object = (KvmSerializable) clazz.newInstance();
			for (int i = 0; i < struct.getPropertyCount() && i < object.getPropertyCount(); i++)
				object.setProperty(i, struct.getProperty(i));
			return object;
		} catch (Exception e) {
			return struct;
		}
	}
}
