/*
 * Sends one SOAP 1.1 request over HttpURLConnection and pulls a single result string out of the
 * reply. The request body is streamed by Android's XmlSerializer straight into the connection, and
 * the response is read with a namespace-aware pull parser. Any failure, or a reply without the
 * result element, yields null and records a reason in the static message field, which all
 * instances share. The constructor ignores its context.
 */
package com.arthisoftlib;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AISWebservice
{
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	// Why the last call returned null
	public static String message;

	public AISWebservice(Context context)
	{
	}

	// Calls a SOAP 1.1 method with one element per name/value and returns the text of <method>Result, or null
	public String KSOPWebService(String url, String namespace, String method, ArrayList<String> names, ArrayList<String> values)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// namespace is joined to method with nothing between, so it must carry its own
			// trailing separator for the action to name the method.
			connection.setRequestProperty("SOAPAction", "\"" + namespace + method + "\"");

			OutputStream output = connection.getOutputStream();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(output, "UTF-8");
			serializer.startDocument("UTF-8", null);
			serializer.setPrefix("soap", SOAP);
			serializer.startTag(SOAP, "Envelope").startTag(SOAP, "Body");
			// An empty prefix makes namespace the default one, so the method element and every
			// parameter element below it are written unprefixed in that namespace.
			serializer.setPrefix("", namespace);
			serializer.startTag(namespace, method);
			// Values are paired with names by index. A values list shorter than names throws, and
			// the catch turns that into null.
			for (int i = 0; i < names.size(); i++)
				serializer.startTag(namespace, names.get(i)).text(values.get(i)).endTag(namespace, names.get(i));
			serializer.endTag(namespace, method).endTag(SOAP, "Body").endTag(SOAP, "Envelope");
			serializer.endDocument();
			output.close();

			// HttpURLConnection throws here for an error status such as a SOAP fault's 500, so
			// faults also end in the catch.
			InputStream input = connection.getInputStream();
			try
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(input, null);
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				{
					// With namespace processing on, getName gives the local name, so the result
					// element matches whatever prefix the server uses. The first match wins.
					if (event == XmlPullParser.START_TAG && parser.getName().equals(method + "Result"))
						return parser.nextText();
				}
			}
			finally
			{
				input.close();
			}
			// A successful call returns before this line and leaves message as the previous call
			// set it, so callers must reset it to tell calls apart.
			message = "No " + method + "Result in the answer of " + url;
		}
		catch (Exception e)
		{
			message = e.toString();
		}
		return null;
	}
}
