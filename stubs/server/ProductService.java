/*
 * Stands in for the product part of the app's server (no published counterpart is used):
 * www.server.example /qrnotes/srv/EANQuery.do (a product by its EAN code, asked by
 * ProductResultActivity), /qrnotes/srv/BarCodeQuery.do (a code query, asked by HandInputActivity)
 * and /qrnotes/srv/EANCorrect.do (a product correction, sent by UpdateProductActivity). Answers are
 * JSON with State, computed from the request and a product table that is read at each start from
 * the tab-separated file products.tsv beside this file (-Dappserver.products to point elsewhere);
 * corrections change the table in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductService {

	/** The columns of products.tsv, in order. */
	static final int CODE = 0, FIRM = 1, LOCATION = 2, NAME = 3, BRAND = 4, SPEC = 5, CATEGORY = 6, TYPE = 7,
			AREA = 8, COLUMNS = 9;

	private static final Map<String, String[]> products = new HashMap<String, String[]>();
	/** How many submissions each code has had; also numbers the submissions. */
	private static final Map<String, Integer> submissions = new HashMap<String, Integer>();
	private static int lastSubmitId;

	interface Answer {
		JSONObject answer(JSONObject message) throws JSONException;
	}

	static void register(HttpServer server) throws IOException {
		synchronized (products) {
			products.clear();
			submissions.clear();
			lastSubmitId = 0;
			for (String line : Files.readAllLines(Paths.get(System.getProperty("appserver.products",
					"stubs/server/products.tsv")), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.trim().isEmpty())
					continue;
				String[] row = Arrays.copyOf(line.split("\t", -1), COLUMNS);
				for (int i = 0; i < COLUMNS; i++)
					row[i] = row[i] == null ? "" : row[i];
				products.put(row[CODE], row);
			}
		}
		post(server, "/qrnotes/srv/EANQuery.do", ProductService::eanQuery);
		post(server, "/qrnotes/srv/BarCodeQuery.do", ProductService::codeQuery);
		post(server, "/qrnotes/srv/EANCorrect.do", ProductService::correct);
	}

	private static void post(HttpServer server, String path, final Answer answer) {
		server.createContext(path, (HttpExchange exchange) -> {
			try {
				JSONObject reply;
				synchronized (products) {
					reply = answer.answer(AppServer.readMessage(exchange));
				}
				AppServer.reply(exchange, reply);
			} catch (JSONException e) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
			}
		});
	}

	private static JSONObject state(int state) throws JSONException {
		return new JSONObject().put("State", state);
	}

	/** 1 with firm, firm location, name, brand and specification; 2 no such product; 0 no code. */
	static JSONObject eanQuery(JSONObject m) throws JSONException {
		String code = m.optString("EANCode").trim();
		if (code.isEmpty())
			return state(0);
		String[] row = products.get(code);
		if (row == null)
			return state(2);
		return state(1).put("FirmName", row[FIRM]).put("FirmLocation", row[LOCATION]).put("ItemName", row[NAME])
				.put("BrandName", row[BRAND]).put("Specification", row[SPEC]);
	}

	/**
	 * 1 with a new submission: SubmitId, SubmitType (the code's type), Category, ProductName,
	 * AreaFlag ("0" the Position lies in the code's sales area, "1" outside it, "" when either is
	 * unknown) and InitState ("1" the code's first submission, "2" a repeated one); 2 no such code;
	 * 0 no code.
	 */
	static JSONObject codeQuery(JSONObject m) throws JSONException {
		String code = m.optString("BarCode").trim();
		if (code.isEmpty())
			return state(0);
		String[] row = products.get(code);
		if (row == null)
			return state(2);
		String position = m.optString("Position");
		String area = row[AREA].isEmpty() || position.isEmpty() ? "" : position.contains(row[AREA]) ? "0" : "1";
		int count = submissions.containsKey(code) ? submissions.get(code) + 1 : 1;
		submissions.put(code, count);
		return state(1).put("SubmitId", String.valueOf(++lastSubmitId)).put("SubmitType", row[TYPE])
				.put("Category", row[CATEGORY]).put("ProductName", row[NAME]).put("AreaFlag", area)
				.put("InitState", count == 1 ? "1" : "2");
	}

	/**
	 * 1 after storing the firm, firm location, name, brand and specification under the code (a new
	 * row when the code was unknown); 2 no code or no product name.
	 */
	static JSONObject correct(JSONObject m) throws JSONException {
		String code = m.optString("EANCode").trim();
		if (code.isEmpty() || m.optString("ItemName").trim().isEmpty())
			return state(2);
		String[] row = products.get(code);
		if (row == null) {
			row = new String[COLUMNS];
			Arrays.fill(row, "");
			row[CODE] = code;
			products.put(code, row);
		}
		row[FIRM] = m.optString("FirmName").trim();
		row[LOCATION] = m.optString("FirmLocation").trim();
		row[NAME] = m.optString("ItemName").trim();
		row[BRAND] = m.optString("BrandName").trim();
		row[SPEC] = m.optString("Specification").trim();
		return state(1);
	}
}
