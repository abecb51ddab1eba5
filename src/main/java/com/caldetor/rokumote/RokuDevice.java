/*
 * Wraps one Roku player's address and identity. Callers set the IP. probe and status send a GET to
 * the root URL. setData fetches that same root document and parses model and serial out of it with
 * RokuDataHandler. control posts keypresses or other command paths. All HTTP except setData's
 * fetch goes through one client built in the constructor, and send drains every response body
 * before returning. VALID_IP checks typed addresses and ROKU_IP_EXTRACT picks the IP out of SSDP
 * answers. Equality uses IP and serial only, so two objects that differ only in model are equal.
 */
package com.caldetor.rokumote;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Roku player on the network, driven over the External Control Protocol
 * (HTTP on port 8060).
 */
public class RokuDevice {
	/**
	 * One decimal octet from 0 to 255 with no leading zero. The alternatives cover 250–255,
	 * 200–249, 100–199 and 0–99, so "256" and "01" fail wherever the octet must end at a dot, an
	 * anchor or a colon.
	 */
	static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
	/**
	 * Four octets joined by literal dots, e.g. 192.168.1.254. It has no anchors, so each pattern
	 * built from it adds its own.
	 */
	static final String IP = OCTET + "(\\." + OCTET + "){3}";
	/** A dotted IPv4 address, as the user types it. */
	public static final Pattern VALID_IP = Pattern.compile("^" + IP + "$");
	/** The IP alone in "LOCATION USN" of an SSDP answer, only where the USN is a Roku player's. */
	public static final Pattern ROKU_IP_EXTRACT = Pattern.compile("(?<=^http://)" + IP
			+ "(?=:\\d+/?\\S*\\s+uuid:roku:ecp:)");
	static final int PORT = 8060;
	/**
	 * Returned by control when the request throws an IOException. It lies below the HTTP status
	 * range 100–599, so a caller can tell it from any status.
	 */
	static final int NO_ANSWER = 11;

	/**
	 * Null until setIp is called. status returns 0, setData returns false and control throws while
	 * it is null.
	 */
	private String ip;
	private String model;
	private String serial;
	private final HttpClient httpClient;

	/**
	 * Connect timeout is 3000 ms and read timeout is 5000 ms, so a probe of an address with no
	 * player ends as an IOException within seconds.
	 */
	public RokuDevice() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		httpClient = new DefaultHttpClient(params);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	public String getUrl() {
		return url(ip);
	}

	private static String url(String ip) {
		return "http://" + ip + ":" + PORT + "/";
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	/** Returns 1 when a Roku player answers at the given IP, 0 otherwise. */
	public int probe(String ip) {
		// Any status but 200 counts as no player, as does a refused or timed-out connection.
		// Neither the object's IP nor any other field is changed.
		try {
			return send(new HttpGet(url(ip))) == 200 ? 1 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/** Returns 1 when the current player answers, 0 otherwise. */
	public int status() {
		return ip == null ? 0 : probe(ip);
	}

	/** Reads model and serial from the player's device description; true on success. */
	public boolean setData() {
		if (ip == null) {
			return false;
		}
		RokuDataHandler handler = new RokuDataHandler();
		// The description is read with URL.openStream, not the shared client, so the constructor's
		// timeouts don't apply to it.
		try (InputStream description = new URL(getUrl()).openStream()) {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(description));
		} catch (Exception e) {
			return false;
		}
		// An element missing from the description comes through as null, and true is still
		// returned.
		model = handler.model;
		serial = handler.serial;
		return true;
	}

	/** Sends a keypress; see {@link #control(String, boolean)}. */
	public int control(String key) {
		return control(key, false);
	}

	/**
	 * Sends an ECP command: the key of a keypress, or with path true the
	 * command path as given (e.g. "launch/12"). Returns 0 on success, 11 when
	 * the player doesn't answer, the HTTP status on any other answer.
	 * Throws NullPointerException when no player's IP is set.
	 */
	public int control(String command, boolean path) {
		if (ip == null) {
			throw new NullPointerException("No Roku player's IP is set.");
		}
		try {
			int status = send(new HttpPost(getUrl() + (path ? command : "keypress/" + command)));
			// Any 2xx counts as success: 200 or 204 give 0, while 404 comes back as 404.
			return status / 100 == 2 ? 0 : status;
		} catch (IOException e) {
			return NO_ANSWER;
		}
	}

	/**
	 * Returns the status of every answer, 4xx and 5xx included. Only a failure to get an answer
	 * throws.
	 */
	private int send(HttpUriRequest request) throws IOException {
		HttpResponse response = httpClient.execute(request);
		// Consuming the entity releases the client's connection before the status is read. The one
		// shared client needs that connection free for its next request.
		EntityUtils.consumeQuietly(response.getEntity());
		return response.getStatusLine().getStatusCode();
	}

	@Override
	public boolean equals(Object other) {
		// instanceof also rejects null.
		if (!(other instanceof RokuDevice)) {
			return false;
		}
		RokuDevice that = (RokuDevice) other;
		return Objects.equals(ip, that.ip) && Objects.equals(serial, that.serial);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal devices hash alike.
		return Objects.hash(ip, serial);
	}

	/** Takes modelName and serialNumber from a player's device description. */
	public class RokuDataHandler extends DefaultHandler {
		String model;
		String serial;
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Matching is on localName, which a SAX parser fills only when namespace processing is
			// on. Otherwise it can be empty, and both fields stay null.
			if (localName.equals("modelName")) {
				model = text.toString().trim();
			} else if (localName.equals("serialNumber")) {
				serial = text.toString().trim();
			}
		}
	}
}
