// Stand-in for the Picasa Web Albums data API (the service is gone): a small HTTP server on 127.0.0.1
// (JDK only) serving a folder laid out as root/USER/ALBUM/image files in the JSON shapes the app reads.
package picasastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Endpoints, below baseUrl():
 * <ul>
 * <li>data/feed/api/user/USER?kind=album&alt=json: the user's albums (folders holding images)</li>
 * <li>data/feed/api/user/USER?kind=photo&alt=json: all the user's photos</li>
 * <li>data/feed/api/user/USER/albumid/ALBUM?alt=json: one album's photos</li>
 * <li>data/entry/api/user/USER/albumid/ALBUM/photoid/PHOTO?alt=json: one photo, {"entry": {...}}</li>
 * <li>image/USER/FOLDER/FILE: the image bytes</li>
 * </ul>
 * ALBUM is the album id, a CRC32 of the folder's name in decimal (the name is the album's title);
 * the photo id is a CRC32 of "FOLDER/FILE" in decimal. Anything unknown gets 404.
 */
public class PicasaServer {

	private final File root;
	private final HttpServer server;
	private final String baseUrl;

	private PicasaServer(File root, HttpServer server) {
		this.root = root;
		this.server = server;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Binds a free port on 127.0.0.1 and starts serving root.
	 */
	public static PicasaServer start(File root) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		final PicasaServer picasa = new PicasaServer(root, http);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					picasa.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
		return picasa;
	}

	/**
	 * The address the app's Picasa base-address setting takes, ending in "/".
	 */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// getPath() is already percent-decoded.
		String[] s = exchange.getRequestURI().getPath().substring(1).split("/");
		String query = exchange.getRequestURI().getQuery();

		if (s.length >= 5 && s[0].equals("data") && s[2].equals("api") && s[3].equals("user")) {
			File user = child(root, s[4]);
			if (user != null && s[1].equals("feed") && s.length == 5) {
				if (query != null && Arrays.asList(query.split("&")).contains("kind=photo")) {
					List<String> entries = new ArrayList<String>();
					for (File album : albums(user)) {
						for (File image : images(album)) {
							entries.add(photoEntry(user, album, image));
						}
					}
					sendJson(exchange, feed(entries));
				} else {
					List<String> entries = new ArrayList<String>();
					for (File album : albums(user)) {
						entries.add(albumEntry(user, album));
					}
					sendJson(exchange, feed(entries));
				}
				return;
			}
			File album = (user != null && s.length >= 7 && s[5].equals("albumid")) ? albumById(user, s[6]) : null;
			if (album != null && s[1].equals("feed") && s.length == 7) {
				List<String> entries = new ArrayList<String>();
				for (File image : images(album)) {
					entries.add(photoEntry(user, album, image));
				}
				sendJson(exchange, feed(entries));
				return;
			}
			if (album != null && s[1].equals("entry") && s.length == 9 && s[7].equals("photoid")) {
				for (File image : images(album)) {
					if (photoId(album, image).equals(s[8])) {
						sendJson(exchange, "{\"entry\":" + photoEntry(user, album, image) + "}");
						return;
					}
				}
			}
		} else if (s.length == 4 && s[0].equals("image")) {
			File user = child(root, s[1]);
			File album = user != null ? child(user, s[2]) : null;
			File image = album != null ? child(album, s[3]) : null;
			ImageInfo info = image != null ? ImageInfo.read(image) : null;
			if (info != null) {
				send(exchange, info.mimeType, Files.readAllBytes(image.toPath()));
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ---- folder layout ----

	/**
	 * The entry of dir with exactly this name, or null. Looking names up in the listing keeps
	 * "..", "." and paths out.
	 */
	private static File child(File dir, String name) {
		for (File f : sorted(dir)) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	private static File albumById(File user, String id) {
		for (File album : albums(user)) {
			if (crc(album.getName()).equals(id)) {
				return album;
			}
		}
		return null;
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/**
	 * An album is a folder of the user holding at least one image.
	 */
	private static List<File> albums(File user) {
		List<File> albums = new ArrayList<File>();
		for (File f : sorted(user)) {
			if (f.isDirectory() && !images(f).isEmpty()) {
				albums.add(f);
			}
		}
		return albums;
	}

	private static List<File> images(File album) {
		List<File> images = new ArrayList<File>();
		for (File f : sorted(album)) {
			if (f.isFile() && ImageInfo.read(f) != null) {
				images.add(f);
			}
		}
		return images;
	}

	/**
	 * Size and type read from an image file's header.
	 */
	private static class ImageInfo {
		int width;
		int height;
		String mimeType;

		/**
		 * Null when ImageIO cannot read the file.
		 */
		static ImageInfo read(File file) {
			try {
				ImageInputStream in = ImageIO.createImageInputStream(file);
				if (in == null) {
					return null;
				}
				try {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (!readers.hasNext()) {
						return null;
					}
					ImageReader reader = readers.next();
					try {
						reader.setInput(in);
						ImageInfo info = new ImageInfo();
						info.width = reader.getWidth(0);
						info.height = reader.getHeight(0);
						info.mimeType = reader.getOriginatingProvider().getMIMETypes()[0];
						return info;
					} finally {
						reader.dispose();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}

	private static String photoId(File album, File image) {
		return crc(album.getName() + "/" + image.getName());
	}

	private static String crc(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		return Long.toString(crc.getValue());
	}

	// ---- JSON ----

	private static String feed(List<String> entries) {
		return "{\"feed\":{\"entry\":[" + String.join(",", entries) + "]}}";
	}

	private String albumEntry(File user, File album) {
		List<File> images = images(album);
		return "{\"gphoto$id\":" + t(crc(album.getName()))
				+ ",\"title\":" + t(album.getName())
				+ ",\"gphoto$numphotos\":{\"$t\":" + images.size() + "}"
				+ ",\"media$group\":{\"media$thumbnail\":[{\"url\":"
				+ q(imageUrl(user, album, images.get(0))) + "}]}}";
	}

	private String photoEntry(File user, File album, File image) {
		ImageInfo info = ImageInfo.read(image);
		String id = photoId(album, image);
		String entryUrl = baseUrl + "data/entry/api/user/" + enc(user.getName()) + "/albumid/"
				+ crc(album.getName()) + "/photoid/" + id + "?alt=json";
		return "{\"id\":" + t(entryUrl)
				+ ",\"title\":" + t(image.getName())
				+ ",\"gphoto$id\":" + t(id)
				+ ",\"media$group\":{\"media$content\":[{\"url\":" + q(imageUrl(user, album, image))
				+ ",\"width\":" + info.width + ",\"height\":" + info.height + "}]}}";
	}

	private String imageUrl(File user, File album, File image) {
		return baseUrl + "image/" + enc(user.getName()) + "/" + enc(album.getName()) + "/"
				+ enc(image.getName());
	}

	/**
	 * {"$t": "value"}, the feed's text node.
	 */
	private static String t(String value) {
		return "{\"$t\":" + q(value) + "}";
	}

	/**
	 * A JSON string literal.
	 */
	private static String q(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : value.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Percent-encodes one path segment (UTF-8), leaving the unreserved characters.
	 */
	private static String enc(String segment) {
		StringBuilder sb = new StringBuilder();
		for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
			char ch = (char) (b & 0xFF);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| ch == '-' || ch == '.' || ch == '_' || ch == '~') {
				sb.append(ch);
			} else {
				sb.append(String.format("%%%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}
}
