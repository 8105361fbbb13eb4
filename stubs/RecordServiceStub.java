/*
 * Stand-in for the record service and its sign-in service, which can't be had here. It keeps
 * records in memory per app and object and answers, on localhost, the calls that the samplers and
 * the two programs make. The sign-in part is a plain stand-in: any non-blank user gets a new token,
 * and tokens are not checked.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordServiceStub {

	private static final Pattern ROUTE = Pattern.compile("/cspdemo/([^/]+)/services/1\\.0/(bo/query|bo/dml|appext)/([^/]+)(?:/([^/]+))?");
	private static final Map<String, String> EO_OBJECTS = new HashMap<String, String>();
	private static final Map<String, String> LINK_FIELDS = new HashMap<String, String>();
	static {
		EO_OBJECTS.put("CustomerEOOperation", "CustomerForCutomerApp");
		EO_OBJECTS.put("VoucherEOOperation", "Voucher");
		LINK_FIELDS.put("TestparentBO", "testparentEO");
		LINK_FIELDS.put("Voucher", "voucher");
	}

	private final Map<String, Map<Long, JSONObject>> tables = new HashMap<String, Map<Long, JSONObject>>();
	private final Map<String, String> tokenOrgs = new HashMap<String, String>();
	private long nextId = 100001;

	public static void main(String[] args) throws IOException {
		start(8080);
		System.out.println("Record service stub listening on http://localhost:8080");
	}

	/** Starts a stub with no records on localhost at the given port. */
	public static HttpServer start(int port) throws IOException {
		final RecordServiceStub stub = new RecordServiceStub();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	private static class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					query(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()));
		} catch (Exception e) {
			reply = error(400, e.toString());
		}
		byte[] bytes = JSON.toJSONString(reply.body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		if (reply.status == 204) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	private Reply route(String method, String path, Map<String, String> query, String body) {
		if ("POST".equals(method) && "/cia/token".equals(path)) {
			if (isBlank(query.get("username")) || isBlank(query.get("password"))) {
				return error(401, "username and password are required");
			}
			JSONObject token = new JSONObject();
			token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			return new Reply(200, token);
		}
		if ("POST".equals(method) && "/cia/tokenOrgRel".equals(path)) {
			tokenOrgs.put(query.get("token"), query.get("orgId"));
			return new Reply(200, new JSONObject(new HashMap<String, Object>(query)));
		}
		Matcher m = ROUTE.matcher(path);
		if (!m.matches()) {
			return error(404, "no such path");
		}
		String app = m.group(1), kind = m.group(2), object = m.group(3), tail = m.group(4);
		if ("bo/query".equals(kind) && "GET".equals(method)) {
			Map<Long, JSONObject> table = table(app, object);
			if (tail == null) {
				return new Reply(200, new JSONArray(new ArrayList<Object>(table.values())));
			}
			if ("$count".equals(tail)) {
				JSONObject count = new JSONObject();
				count.put("count", table.size());
				return new Reply(200, count);
			}
		} else if ("bo/dml".equals(kind)) {
			if ("POST".equals(method) && tail == null) {
				return new Reply(200, add(app, object, JSON.parseObject(body)));
			}
			if ("PUT".equals(method) && tail != null) {
				return alter(app, object, tail, JSON.parseObject(body));
			}
			if ("DELETE".equals(method) && tail != null) {
				return table(app, object).remove(toId(tail)) != null ? new Reply(204, null) : error(404, "no such record");
			}
		} else if ("appext".equals(kind) && EO_OBJECTS.containsKey(object)) {
			String target = EO_OBJECTS.get(object);
			if ("POST".equals(method) && "testInsert".equals(tail)) {
				JSONObject params = params(JSON.parseObject(body).getString("params"));
				return params == null ? error(400, "params is required") : new Reply(200, add(app, target, params));
			}
			if ("PUT".equals(method) && "testUpdate".equals(tail)) {
				JSONObject params = params(JSON.parseObject(body).getString("params"));
				return params == null ? error(400, "params is required") : alter(app, target, params.get("id"), params);
			}
			if ("DELETE".equals(method) && "testDelete".equals(tail)) {
				JSONObject params = params(query.get("params"));
				return params == null ? error(400, "params is required")
						: new Reply(200, table(app, target).remove(toId(params.get("id"))) != null);
			}
		}
		return error(404, "no such path");
	}

	/** Stores the record under a new id, and each row of its childBORowSets as a linked child. */
	private JSONObject add(String app, String object, JSONObject record) {
		JSONObject rowSets = (JSONObject) record.remove("childBORowSets");
		long id = nextId++;
		record.put("id", id);
		table(app, object).put(id, record);
		if (rowSets != null) {
			for (String child : rowSets.keySet()) {
				for (Object row : rowSets.getJSONArray(child)) {
					((JSONObject) row).put(linkField(object), id);
					add(app, child, (JSONObject) row);
				}
			}
		}
		return record;
	}

	/** Merges the fields into the record; childBORowSets {Child:{insertRows|updateRows:[rows]}}. */
	private Reply alter(String app, String object, Object id, JSONObject fields) {
		JSONObject record = table(app, object).get(toId(id));
		if (record == null) {
			return error(404, "no such record");
		}
		JSONObject rowSets = (JSONObject) fields.remove("childBORowSets");
		if (rowSets != null) {
			for (String child : rowSets.keySet()) {
				for (String oper : rowSets.getJSONObject(child).keySet()) {
					if (!"insertRows".equals(oper) && !"updateRows".equals(oper)) {
						return error(400, "unknown operation " + oper);
					}
				}
			}
		}
		fields.remove("id");
		record.putAll(fields);
		if (rowSets != null) {
			for (String child : rowSets.keySet()) {
				JSONObject opers = rowSets.getJSONObject(child);
				for (String oper : opers.keySet()) {
					for (Object row : opers.getJSONArray(oper)) {
						JSONObject fieldsOfRow = (JSONObject) row;
						if ("insertRows".equals(oper)) {
							fieldsOfRow.put(linkField(object), record.get("id"));
							add(app, child, fieldsOfRow);
						} else {
							JSONObject childRecord = table(app, child).get(toId(fieldsOfRow.remove("id")));
							if (childRecord == null) {
								return error(404, "no such " + child + " record");
							}
							childRecord.putAll(fieldsOfRow);
						}
					}
				}
			}
		}
		return new Reply(200, record);
	}

	private Map<Long, JSONObject> table(String app, String object) {
		String key = app + "/" + object;
		if (!tables.containsKey(key)) {
			tables.put(key, new LinkedHashMap<Long, JSONObject>());
		}
		return tables.get(key);
	}

	private static String linkField(String parentObject) {
		return LINK_FIELDS.containsKey(parentObject) ? LINK_FIELDS.get(parentObject) : parentObject;
	}

	/** Ids come as numbers or as text; anything else names no record. */
	private static Long toId(Object id) {
		try {
			return Long.valueOf(String.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JSONObject params(String text) {
		return text == null ? null : JSON.parseObject(text);
	}

	private static Reply error(int status, String message) {
		JSONObject body = new JSONObject();
		body.put("error", message);
		return new Reply(status, body);
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return query;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			data.write(buffer, 0, n);
		}
		return new String(data.toByteArray(), StandardCharsets.UTF_8);
	}
}
