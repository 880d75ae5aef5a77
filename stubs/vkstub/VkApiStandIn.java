/*
 * Stand-in for the VK API server (api.vk.com), which can't be had here. A small HTTP server on
 * 127.0.0.1 at a free port, with in-memory state loaded at start from a JSON data file
 * (stubs/vk-data.json, or the file that the system property vkstub.data names). It answers, in the
 * JSON of API 5.21, the methods that the app and the VK SDK send, serves the photo files and takes
 * the photo upload. vkstub.https.Handler sends the SDK's https://api.vk.com requests here, to the
 * port that start() puts in the system property vkstub.port.
 */
package vkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class VkApiStandIn {
	private static final int[] SIZES = {75, 130, 604, 807, 1280, 2560};

	private final HttpServer server;
	private final String base;
	private final Map<String, JSONObject> usersByToken = new HashMap<>();
	private final Map<Long, JSONObject> usersById = new HashMap<>();
	private final JSONObject group;
	/** topic id -> comments; a comment's "attachments" holds "photo<owner>_<id>" names */
	private final Map<String, List<JSONObject>> comments = new HashMap<>();
	/** "photo<owner>_<id>" -> photo with its "file" */
	private final Map<String, JSONObject> photos = new HashMap<>();
	/** file name -> image bytes: the data's files and the uploaded ones */
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private long lastCommentId;
	private long lastPhotoId;

	public static VkApiStandIn start() throws IOException {
		VkApiStandIn standIn = new VkApiStandIn(System.getProperty("vkstub.data", "stubs/vk-data.json"));
		System.setProperty("vkstub.port", Integer.toString(standIn.server.getAddress().getPort()));
		return standIn;
	}

	private VkApiStandIn(String dataFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		File dir = new File(dataFile).getAbsoluteFile().getParentFile();
		JSONObject data = (JSONObject) JSONValue.parse(new FileReader(dataFile, StandardCharsets.UTF_8));
		for (Object o : (JSONArray) data.get("users")) {
			JSONObject user = (JSONObject) o;
			usersByToken.put((String) user.get("token"), user);
			usersById.put((Long) user.get("id"), user);
			readFile(dir, (String) user.get("photo"));
		}
		group = (JSONObject) data.get("group");
		readFile(dir, (String) group.get("photo"));
		for (Object o : (JSONArray) data.get("photos")) {
			JSONObject photo = (JSONObject) o;
			readFile(dir, (String) photo.get("file"));
			addPhoto(photo);
		}
		JSONObject topics = (JSONObject) data.get("comments");
		for (Object topicId : topics.keySet()) {
			List<JSONObject> list = new ArrayList<>((JSONArray) topics.get(topicId));
			for (JSONObject comment : list) {
				lastCommentId = Math.max(lastCommentId, (Long) comment.get("id"));
			}
			comments.put((String) topicId, list);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void readFile(File dir, String name) throws IOException {
		files.put(name, Files.readAllBytes(new File(dir, name).toPath()));
	}

	/** Keeps the photo, with the size of its image read once. */
	private void addPhoto(JSONObject photo) {
		BufferedImage image = image(files.get(photo.get("file")));
		photo.put("width", image.getWidth());
		photo.put("height", image.getHeight());
		lastPhotoId = Math.max(lastPhotoId, (Long) photo.get("id"));
		photos.put("photo" + photo.get("owner_id") + "_" + photo.get("id"), photo);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			// Every "/file/" URL returns the stored bytes unchanged under image/png, ignoring the
			// "?size=" query and the real image format, while VK serves a separate image for each
			// size.
			if (path.startsWith("/file/") && files.containsKey(path.substring(6))) {
				reply = files.get(path.substring(6));
				type = "image/png";
			} else if (path.equals("/upload")) {
				reply = upload(body, exchange.getRequestHeaders().getFirst("Content-Type")).toJSONString()
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/method/")) {
				Map<String, String> params = new HashMap<>();
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
				reply = method(path.substring(8), params).toJSONString().getBytes(StandardCharsets.UTF_8);
			} else {
				reply = new byte[0];
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(reply.length > 0 ? 200 : 404, reply.length > 0 ? reply.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private JSONObject method(String name, Map<String, String> params) {
		JSONObject user = usersByToken.get(params.get("access_token"));
		if (user == null) {
			return error(5, "User authorization failed: invalid access_token.", name);
		}
		long userId = (Long) user.get("id");
		List<JSONObject> topic = comments.get(params.get("topic_id"));
		JSONObject comment = null;
		if (name.startsWith("board.")) {
			if (topic == null || !group.get("id").toString().equals(params.get("group_id"))) {
				return error(100, "One of the parameters specified was missing or invalid: topic_id is undefined", name);
			}
			for (JSONObject c : topic) {
				if (c.get("id").toString().equals(params.get("comment_id"))) {
					comment = c;
				}
			}
			if (comment == null && (name.equals("board.editComment") || name.equals("board.deleteComment"))) {
				return error(100, "One of the parameters specified was missing or invalid: comment_id is undefined", name);
			}
			if (comment != null && (Long) comment.get("from_id") != userId) {
				return error(15, "Access denied: you can change only your own comments", name);
			}
			if (params.containsKey("attachments") && attachments(params.get("attachments")) == null) {
				return error(100, "One of the parameters specified was missing or invalid: attachments are invalid", name);
			}
		}
		switch (name) {
			// Only checks the token and answers 1; nothing is recorded.
			case "stats.trackVisitor":
				return ok(1);
			case "board.deleteComment":
				topic.remove(comment);
				return ok(1);
			case "board.getComments":
				return ok(getComments(topic, params));
			case "board.addComment":
				comment = new JSONObject();
				comment.put("id", ++lastCommentId);
				comment.put("from_id", userId);
				comment.put("date", System.currentTimeMillis() / 1000);
				topic.add(comment);
				// falls through to take the text and attachments
			case "board.editComment":
				comment.put("text", params.getOrDefault("text", ""));
				comment.put("attachments", attachments(params.getOrDefault("attachments", "")));
				return ok(name.equals("board.addComment") ? comment.get("id") : 1);
			case "photos.getAll":
				return ok(getAll(params.getOrDefault("owner_id", Long.toString(userId)), params));
			case "photos.getWallUploadServer":
				JSONObject server = new JSONObject();
				server.put("upload_url", base + "/upload");
				server.put("album_id", -14);
				server.put("user_id", userId);
				return ok(server);
			case "photos.saveWallPhoto":
				return saveWallPhoto(userId, params);
			default:
				return error(3, "Unknown method passed", name);
		}
	}

	/** The photo names of a comma-separated "photo<owner>_<id>" list, or null if one is unknown. */
	private JSONArray attachments(String list) {
		JSONArray names = new JSONArray();
		for (String name : list.split(",")) {
			if (name.isEmpty()) {
				continue;
			}
			if (!photos.containsKey(name)) {
				return null;
			}
			names.add(name);
		}
		return names;
	}

	private JSONObject getComments(List<JSONObject> topic, Map<String, String> params) {
		int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
		int count = Math.min(100, Integer.parseInt(params.getOrDefault("count", "20")));
		JSONArray items = new JSONArray();
		JSONArray profiles = new JSONArray();
		JSONArray groups = new JSONArray();
		for (JSONObject comment : topic.subList(Math.min(offset, topic.size()), Math.min(offset + count, topic.size()))) {
			JSONObject item = new JSONObject();
			item.put("id", comment.get("id"));
			item.put("from_id", comment.get("from_id"));
			item.put("date", comment.get("date"));
			item.put("text", comment.get("text"));
			JSONArray attachments = new JSONArray();
			for (Object photoName : (JSONArray) comment.get("attachments")) {
				JSONObject attachment = new JSONObject();
				attachment.put("type", "photo");
				attachment.put("photo", photoJson(photos.get(photoName)));
				attachments.add(attachment);
			}
			if (!attachments.isEmpty()) {
				item.put("attachments", attachments);
			}
			items.add(item);
			JSONObject author = usersById.get(comment.get("from_id"));
			if (author != null && !profiles.contains(profileJson(author))) {
				profiles.add(profileJson(author));
			}
		}
		groups.add(profileJson(group));
		JSONObject result = new JSONObject();
		result.put("count", topic.size());
		result.put("items", items);
		if ("1".equals(params.get("extended"))) {
			result.put("profiles", profiles);
			result.put("groups", groups);
		}
		return result;
	}

	/** A user's or the group's fields as VK gives them with extended=1. */
	private JSONObject profileJson(JSONObject owner) {
		JSONObject profile = new JSONObject(owner);
		profile.remove("token");
		profile.remove("photo");
		profile.put("photo_50", base + "/file/" + owner.get("photo"));
		profile.put("photo_100", base + "/file/" + owner.get("photo"));
		return profile;
	}

	private JSONObject photoJson(JSONObject photo) {
		JSONObject json = new JSONObject();
		json.put("id", photo.get("id"));
		json.put("owner_id", photo.get("owner_id"));
		json.put("album_id", -14);
		json.put("width", photo.get("width"));
		json.put("height", photo.get("height"));
		for (int size : SIZES) {
			if (size <= 604 || size <= Math.max((Integer) photo.get("width"), (Integer) photo.get("height"))) {
				json.put("photo_" + size, base + "/file/" + photo.get("file") + "?size=" + size);
			}
		}
		return json;
	}

	private static BufferedImage image(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	private JSONObject getAll(String ownerId, Map<String, String> params) {
		int count = Math.min(200, Integer.parseInt(params.getOrDefault("count", "20")));
		JSONArray items = new JSONArray();
		// Unlike VK, this ignores offset and the album parameters, and it walks ids downward from
		// the newest, so the newest photos come first.
		for (long id = lastPhotoId; id > 0 && items.size() < count; id--) {
			JSONObject photo = photos.get("photo" + ownerId + "_" + id);
			if (photo != null) {
				items.add(photoJson(photo));
			}
		}
		JSONObject result = new JSONObject();
		// Here count is the number of items returned, while VK gives the owner's total number of
		// photos.
		result.put("count", items.size());
		result.put("items", items);
		return result;
	}

	/** Keeps the first file of a multipart upload until photos.saveWallPhoto asks for it. */
	private JSONObject upload(byte[] body, String contentType) {
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		int part = raw.indexOf("filename=");
		JSONObject result = new JSONObject();
		if (part < 0) {
			result.put("error", "no file");
			return result;
		}
		int start = raw.indexOf("\r\n\r\n", part) + 4;
		byte[] bytes = Arrays.copyOfRange(body, start, raw.indexOf(boundary, start));
		if (image(bytes) == null) {
			result.put("error", "not an image");
			return result;
		}
		String key = "upload" + (uploads.size() + files.size()) + ".jpg";
		uploads.put(key, bytes);
		result.put("server", 1);
		result.put("photo", key);
		result.put("hash", Integer.toHexString(Arrays.hashCode(bytes)));
		return result;
	}

	private JSONObject saveWallPhoto(long userId, Map<String, String> params) {
		byte[] bytes = uploads.get(params.get("photo"));
		if (bytes == null || !Integer.toHexString(Arrays.hashCode(bytes)).equals(params.get("hash"))) {
			return error(100, "One of the parameters specified was missing or invalid: photo is undefined", "photos.saveWallPhoto");
		}
		String file = params.get("photo");
		files.put(file, uploads.remove(file));
		JSONObject photo = new JSONObject();
		photo.put("id", lastPhotoId + 1);
		photo.put("owner_id", userId);
		photo.put("file", file);
		addPhoto(photo);
		JSONArray saved = new JSONArray();
		saved.add(photoJson(photo));
		return ok(saved);
	}

	private static JSONObject ok(Object response) {
		JSONObject result = new JSONObject();
		result.put("response", response);
		return result;
	}

	private static JSONObject error(int code, String message, String method) {
		JSONObject param = new JSONObject();
		param.put("key", "method");
		param.put("value", method);
		JSONArray params = new JSONArray();
		params.add(param);
		JSONObject error = new JSONObject();
		error.put("error_code", code);
		error.put("error_msg", message);
		error.put("request_params", params);
		JSONObject result = new JSONObject();
		result.put("error", error);
		return result;
	}
}
