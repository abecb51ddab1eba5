// Stand-in for a Roku player (stubs/player), JDK only: serves the External Control Protocol over HTTP
// on port 8060 of the player end of stubs/lan (10.77.0.2) and answers SSDP searches for roku:ecp.
// Prints one line for each keypress and launch it receives.
// Usage (inside stubs/lan): java stubs/player/RokuPlayer.java MODEL SERIAL [CHANNEL_ID=NAME ...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

public class RokuPlayer {
	static final String HOST = "10.77.0.2";
	static final int PORT = 8060;

	public static void main(String[] args) throws IOException {
		String model = args[0];
		String serial = args[1];
		// Only modelName and serialNumber are given, while a real player's description also lists
		// fields such as friendlyName and manufacturer.
		String description = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "  <device>\n"
				+ "    <modelName>" + escape(model) + "</modelName>\n"
				+ "    <serialNumber>" + escape(serial) + "</serialNumber>\n"
				+ "  </device>\n"
				+ "</root>\n";
		StringBuilder apps = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
		for (int i = 2; i < args.length; i++) {
			String[] channel = args[i].split("=", 2);
			// Each app element carries only an id, while a real player's list also gives type and
			// version attributes.
			apps.append("\t<app id=\"").append(escape(channel[0])).append("\">")
					.append(escape(channel[1])).append("</app>\n");
		}
		apps.append("</apps>\n");

		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/", exchange -> {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			if (method.equals("GET") && path.equals("/")) {
				answer(exchange, 200, description);
			} else if (method.equals("GET") && path.equals("/query/apps")) {
				answer(exchange, 200, apps.toString());
			} else if (method.equals("POST") && path.matches("/(keypress|launch)/[^/]+")) {
				System.out.println(method + " " + path);
				answer(exchange, 200, "");
			} else {
				answer(exchange, 404, "");
			}
		});
		server.start();
		System.out.println("Roku player " + model + " (" + serial + ") listening on " + HOST + ":" + PORT);
		answerSearches(serial);
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Answers each SSDP M-SEARCH for roku:ecp with a unicast reply naming this player. */
	static void answerSearches(String serial) throws IOException {
		InetAddress group = InetAddress.getByName("239.255.255.250");
		try (MulticastSocket socket = new MulticastSocket(1900)) {
			socket.joinGroup(new InetSocketAddress(group, 1900),
					NetworkInterface.getByInetAddress(InetAddress.getByName(HOST)));
			byte[] reply = ("HTTP/1.1 200 OK\r\n"
					+ "Cache-Control: max-age=3600\r\n"
					+ "ST: roku:ecp\r\n"
					+ "USN: uuid:roku:ecp:" + serial + "\r\n"
					+ "EXT:\r\n"
					+ "LOCATION: http://" + HOST + ":" + PORT + "/\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
			byte[] buffer = new byte[2048];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				if (request.startsWith("M-SEARCH") && request.matches("(?is).*\r\nST:\\s*roku:ecp\\s*\r\n.*")) {
					socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			}
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
