// Stand-in server: the data in memory, as JSON objects in named lists, seeded from every
// *.json file of the data folder (each an object whose keys name lists).
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();

	synchronized void load(File dataDir) throws IOException {
		lists.clear();
		File[] files = dataDir.listFiles();
		if (files == null) {
			throw new IOException("no data folder " + dataDir.getAbsolutePath());
		}
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
					list(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
				}
			}
		}
	}

	/** The named list, made empty the first time it is asked for. */
	public synchronized JsonArray list(String name) {
		JsonArray list = lists.get(name);
		if (list == null) {
			list = new JsonArray();
			lists.put(name, list);
		}
		return list;
	}

	/** The objects of a list whose field has the given value (compared as text). */
	public List<JsonObject> where(String name, String field, Object value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : list(name)) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(field) && !object.get(field).isJsonNull()
					&& object.get(field).getAsString().equals(String.valueOf(value))) {
				found.add(object);
			}
		}
		return found;
	}

	public JsonObject first(String name, String field, Object value) {
		List<JsonObject> found = where(name, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first entry whose two fields have these values. */
	public JsonObject first(String name, String field, Object value, String field2, Object value2) {
		for (JsonObject object : where(name, field, value)) {
			if (object.has(field2) && object.get(field2).getAsString().equals(String.valueOf(value2))) {
				return object;
			}
		}
		return null;
	}

	public void remove(String name, JsonObject object) {
		list(name).remove(object);
	}

	/** One more than the largest value of the field in the list. */
	public long nextId(String name, String field) {
		long max = 0;
		for (JsonElement element : list(name)) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(field) && !object.get(field).isJsonNull()) {
				max = Math.max(max, object.get(field).getAsLong());
			}
		}
		return max + 1;
	}

	public JsonObject member(long uid) {
		return first("members", "uid", uid);
	}
}
