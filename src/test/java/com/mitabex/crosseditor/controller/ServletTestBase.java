package com.mitabex.crosseditor.controller;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Serves the web app once, as web.xml maps it, with a folder of its own as document root; each test gets a
 * copy of stubs/editor below that root, and the settings files are put back as the test found them.
 */
public abstract class ServletTestBase {

	private static final String[] SETTINGS = { "NamoCommand.properties", "manageInfo.properties",
			"EditorInformation.properties" };

	protected static File webRoot;
	protected static String host;
	protected static String servlet;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder(startServer());

	protected File editor;

	private final Map<Path, byte[]> settingsFound = new HashMap<>();

	private static synchronized File startServer() {
		if (webRoot == null) {
			try {
				webRoot = Files.createTempDirectory("webroot").toFile();
				webRoot.deleteOnExit();
				// the licence server's address leads to a closed port on this machine
				ServerSocket closed = new ServerSocket(0);
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
				closed.close();
				CookieHandler.setDefault(new CookieManager());

				Server server = new Server(0);
				WebAppContext context = new WebAppContext(webRoot.getPath(), "/");
				context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
				context.setParentLoaderPriority(true);
				server.setHandler(context);
				server.start();
				host = "127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
				servlet = "http://" + host + "/CrosseditorServlet";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return webRoot;
	}

	@Before
	public void setUp() throws IOException {
		for (String name : SETTINGS) {
			Path file = setting(name);
			settingsFound.put(file, Files.readAllBytes(file));
		}
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		editor = temp.newFolder("editor");
		Path from = Paths.get("stubs", "editor");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = editor.toPath().resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(to);
				} else {
					Files.copy(file, to);
				}
			}
		}
	}

	@After
	public void putSettingsBack() throws IOException {
		for (Map.Entry<Path, byte[]> found : settingsFound.entrySet()) {
			Files.write(found.getKey(), found.getValue());
		}
	}

	protected static Path setting(String name) {
		try {
			return Paths.get(ServletTestBase.class.getClassLoader().getResource(name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** posts proc and the name/value pairs as a form */
	protected static HttpURLConnection post(String proc, String... params) throws IOException {
		StringBuilder form = new StringBuilder("proc=").append(proc);
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(servlet).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}

	protected static String call(String proc, String... params) throws IOException {
		return text(post(proc, params));
	}

	protected static String text(HttpURLConnection connection) throws IOException {
		return new String(bytes(connection), StandardCharsets.UTF_8).trim();
	}

	protected static byte[] bytes(HttpURLConnection connection) throws IOException {
		assertEquals(200, connection.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		connection.getInputStream().transferTo(out);
		return out.toByteArray();
	}

	protected static byte[] get(String url) throws IOException {
		return bytes((HttpURLConnection) new URL(url).openConnection());
	}

	protected String login(String passwd) throws IOException {
		return call("EditorLogin", "m_id", "admin", "passwd", passwd, "servletPathValue", "/", "InstallPath",
				editor.getPath());
	}

	protected static byte[] withByteOrderMark(String text) {
		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		byte[] bytes = new byte[utf8.length + 3];
		bytes[0] = (byte) 0xEF;
		bytes[1] = (byte) 0xBB;
		bytes[2] = (byte) 0xBF;
		System.arraycopy(utf8, 0, bytes, 3, utf8.length);
		return bytes;
	}

	protected String read(String path) throws IOException {
		return new String(Files.readAllBytes(editor.toPath().resolve(path)), StandardCharsets.UTF_8);
	}
}
