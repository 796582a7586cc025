// Stand-in for the games service (www.games-service.example), which can't be had here: a small HTTP
// server over catalogue.tsv beside it, answering the SOAP methods GetAllServices and
// GetAllPackageDetailByPackageID, the images (a plain PNG of one colour per game) and the web pages
// that it hands out, each Url pointing back at the host and port that the request came to.
// Run from the project's folder: java stubs/games/GamesService.java <port>
package games;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class GamesService
{
	static final String CATALOGUE = "stubs/games/catalogue.tsv";
	private static final Pattern PACKAGE_ID = Pattern.compile("<(?:\\w+:)?PackageID[^>]*>([^<]*)<");

	// Each game: package, English name, OrderBy, banner rotates
	private final List<String[]> games = new ArrayList<String[]>();
	private HttpServer server;

	public static void main(String[] args) throws IOException
	{
		System.out.println("Games service at " + start(Integer.parseInt(args[0])).url());
	}

	public static GamesService start(int port) throws IOException
	{
		GamesService service = new GamesService();
		for (String line : Files.readAllLines(Paths.get(CATALOGUE)))
			if (!line.isEmpty() && !line.startsWith("#"))
				service.games.add(line.split("\t"));
		service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		service.server.createContext("/", service::handle);
		service.server.start();
		return service;
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/GamesService.asmx";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String[] path = exchange.getRequestURI().getPath().split("/");
		int game = path.length == 4 ? find(path[3].replace(".png", "")) : -1;
		if (path.length == 2 && path[1].endsWith(".asmx"))
			soap(exchange, base);
		else if (game >= 0 && path[1].equals("image"))
			send(exchange, 200, "image/png", png(game, path[2].equals("banner")));
		else if (game >= 0 && path[1].equals("page"))
			send(exchange, 200, "text/html", page(game, path[2], base).getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private void soap(HttpExchange exchange, String base) throws IOException
	{
		String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
		String namespace = action.substring(0, action.lastIndexOf('/') + 1);
		String method = action.substring(namespace.length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder json = new StringBuilder("[");
		if (method.equals("GetAllServices"))
		{
			for (String[] g : games)
				json.append(json.length() > 1 ? "," : "").append("{\"PackageName\":\"").append(g[0])
						.append("\",\"NameInEnglish\":\"").append(g[1]).append("\",\"OrderBy\":").append(g[2])
						.append(",\"IsBannerRotate\":").append(g[3])
						.append(",\"LogoImage\":\"").append(base).append("/image/logo/").append(g[0]).append(".png\"")
						.append(",\"BannerImage\":\"").append(base).append("/image/banner/").append(g[0]).append(".png\"}");
		}
		else if (method.equals("GetAllPackageDetailByPackageID"))
		{
			Matcher id = PACKAGE_ID.matcher(body);
			if (id.find() && find(id.group(1)) >= 0)
			{
				String pkg = id.group(1);
				json.append("{\"DisplayType\":1,\"Url\":\"").append(base).append("/page/main/").append(pkg).append("\"},")
						.append("{\"DisplayType\":2,\"Url\":\"").append(base).append("/page/more/").append(pkg).append("\"},")
						.append("{\"DisplayType\":0,\"Url\":\"").append(base).append("/image/0/").append(pkg).append(".png\"},")
						.append("{\"DisplayType\":-1,\"Url\":\"").append(base).append("/image/-1/").append(pkg).append(".png\"}");
			}
		}
		else
		{
			send(exchange, 500, "text/plain", ("No method " + method).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String result = json.append("]").toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + result
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	private int find(String pkg)
	{
		for (int i = 0; i < games.size(); i++)
			if (games.get(i)[0].equals(pkg))
				return i;
		return -1;
	}

	// One solid colour per game, its hue set by its place in the catalogue
	private byte[] png(int game, boolean banner) throws IOException
	{
		int width = banner ? 440 : 96, height = 96;
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Color.HSBtoRGB((float) game / games.size(), 0.8f, 0.9f));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// The main or more page of a game: a link to each other game and a close link
	private String page(int game, String kind, String base)
	{
		StringBuilder html = new StringBuilder("<html><body><h1>" + games.get(game)[1] + " (" + kind + ")</h1>");
		for (String[] g : games)
			if (g != games.get(game))
				html.append("<p><a href=\"").append(base).append("/go?RedirectURL=").append(g[0]).append("\">")
						.append(g[1]).append("</a></p>");
		return html.append("<p><a href=\"").append(base).append("/go?IsCancel=1\">Close</a></p></body></html>").toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
