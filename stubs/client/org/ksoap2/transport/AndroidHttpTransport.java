// Stand-in for the ksoap2 SOAP client library (org.ksoap2): see SoapEnvelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts an envelope to the service URL with its SOAPAction and reads the answer into it. An HTTP
 * error answer is read too, since a SOAP Fault comes with status 500.
 */
public class AndroidHttpTransport {
	protected String url;
	public boolean debug;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	public List<?> call(String soapAction, SoapEnvelope envelope, List<?> headers)
			throws IOException, XmlPullParserException {
		byte[] request = createRequestData(envelope);
		ServiceConnection connection = getServiceConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		if (headers != null)
			for (Object header : headers)
				connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
		connection.connect();
		OutputStream out = connection.openOutputStream();
		out.write(request);
		out.close();
		InputStream in;
		try {
			in = connection.openInputStream();
		} catch (IOException e) {
			in = connection.getErrorStream();
			if (in == null)
				throw e;
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			answer.write(buffer, 0, n);
		in.close();
		connection.disconnect();
		((SoapSerializationEnvelope) envelope).parse(new ByteArrayInputStream(answer.toByteArray()));
		// This stub always gives null, while ksoap2 answers this overload with the response's HTTP
		// headers. The debug flag is ignored too, so no request or response dump is kept.
		return null;
	}

	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
		return ((SoapSerializationEnvelope) envelope).write().getBytes("UTF-8");
	}

	protected ServiceConnection getServiceConnection() throws IOException {
		return new AndroidServiceConnection(url);
	}
}
