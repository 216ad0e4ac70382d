package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the online translator, which can't be had here: a small HTTP server on loopback
 * that answers Functions.translateText's request (GET /translate?sl=..&tl=..&q=..) with a plain
 * UTF-8 body: the text marked with the target language, "[vi] text". It translates nothing.
 */
public class TranslatorStandIn implements HttpHandler {

	private final HttpServer server;
	public final AtomicInteger requests = new AtomicInteger();

	public TranslatorStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/translate", this);
		server.start();
	}

	/** The address to put in Constant.TRANSLATE_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		requests.incrementAndGet();
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		byte[] body = ("[" + query.get("tl") + "] " + query.get("q")).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		System.out.println(new TranslatorStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8765).url());
	}
}
