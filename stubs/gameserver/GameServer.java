// Stand-in for the game's server; the server is not rebuilt. It answers /1sdk/CheckLogin.php on a
// loopback port: SUCCESS when uin is one of the accounts it was started with and sess is not
// empty, else FAIL. Alone: java stubs/gameserver/GameServer.java PORT ACCOUNT...
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	public static HttpServer start(int port, String... accounts) throws IOException {
		final List<String> known = Arrays.asList(accounts);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/1sdk/CheckLogin.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			String sess = query.get("sess");
			boolean success = known.contains(query.get("uin")) && sess != null && !sess.isEmpty();
			byte[] body = (success ? "SUCCESS" : "FAIL").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("game server at http://127.0.0.1:" + server.getAddress().getPort() + "/1sdk/");
	}
}
