/*
 * Runs one JDK HttpServer whose only context, "/", sends each request to handle. handle picks a
 * responder by path prefix or suffix and runs it while holding the class lock, so the static state
 * is touched by one request at a time. JSON calls go through call, which switches on
 * "ClassName/MethodName" and sends any "Payments/" method to payment; the JSON responders build
 * their envelope with reply. Patients are keyed by client ID and lower-cased email, and cards and
 * plans add the UserPass to that key; nextId feeds patient IDs, transaction numbers and client
 * tokens alike. start runs reset before binding, so the data file is loaded first; a null result
 * from a responder becomes a 404, and a thrown exception becomes a 500 whose Message is the
 * exception text.
 */
package practiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the practice's server: an in-process HTTP server on 127.0.0.1:18080 answering
 * every request the app makes. The app posts a form field jsonData holding {ClassName, MethodName,
 * Param} to /json/..., and each reply is {IsSuccess, Message, Data}; images, form packages, PDFs,
 * uploads, tracking and the Braintree calls have paths of their own (see handle). The practices'
 * content is loaded from stubs/server/data/practices.json (directory overridable with the property
 * practiceserver.data); patients, points, the email outbox, uploads, tracking, form submissions,
 * emergency requests (Emails/SendEmergency, as EmergencyService sends them) and the payments
 * log live in memory. Payments are declined unless setApprove(true) was called.
 */
public class PracticeServer {
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final Charset LATIN1 = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;
	static final long HOURS_48 = 48L * 3600 * 1000;

	/** Reply key of each practice list, followed by the name of its version. */
	static final String[] LISTS = {"ClientInfo", "client", "ContactList", "contact", "FacebookList", "facebook",
		"FeedbackList", "feedback", "LocationList", "location", "EducationList", "education", "LinkList", "link",
		"DoctorList", "doctor", "SpecialList", "special", "SocialList", "social", "MenuList", "menu", "FormList", "form",
		"ContentList", "content", "EmailList", "email", "PainTypeList", "pain_type", "TreatmentList", "treatment",
		"NoteTypeList", "note_type", "TreatmentNoteList", "treatment_note", "QuickFillList", "quickfill",
		"PushSpecialList", "push_special"};

	/** A kept request with its bytes (an uploaded file or a photo). */
	public static final class Kept {
		public final JSONObject info;
		public final byte[] data;

		Kept(JSONObject info, byte[] data) {
			this.info = info;
			this.data = data;
		}
	}

	static File dataDir = new File(System.getProperty("practiceserver.data", "stubs/server/data"));
	private static HttpServer server;
	private static boolean approve;
	private static int nextId;
	private static JSONObject practices;
	private static final Map<String, JSONObject> patients = new LinkedHashMap<>();
	private static final Map<String, JSONObject> cards = new HashMap<>(), plans = new HashMap<>();
	private static final List<JSONObject> outbox = new ArrayList<>(), tracking = new ArrayList<>(),
		payments = new ArrayList<>(), forms = new ArrayList<>();
	private static final List<Kept> uploads = new ArrayList<>(), emergencies = new ArrayList<>();

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("practiceserver listening on " + BASE + "/");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once per class loader; later calls do nothing. If the port is already held
	 * (a copy started by another class loader, e.g. another Robolectric sandbox), that one keeps
	 * serving and keeps the state.
	 */
	public static synchronized void start() {
		if (server != null) return;
		try {
			reset();
			final HttpServer s;
			try {
				s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				System.err.println("practiceserver: port " + PORT + " already in use; the server there is used");
				return;
			}
			s.createContext("/", PracticeServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "practiceserver");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("practiceserver did not start", e);
		}
	}

	/** Reloads the practice data and forgets everything kept so far; payments go back to declined. */
	public static synchronized void reset() {
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("practiceserver data not loaded", e);
		}
		approve = false;
		nextId = 1000;
		patients.clear();
		cards.clear();
		plans.clear();
		outbox.clear();
		tracking.clear();
		payments.clear();
		forms.clear();
		uploads.clear();
		emergencies.clear();
	}

	static void load() throws Exception {
		practices = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "practices.json").toPath()), UTF8));
		for (JSONObject c : allClients()) {
			c.getJSONObject("ClientInfo").put("LogoUrl", BASE + "/images");
			for (int i = 0; i < LISTS.length; i += 2) {
				JSONArray a = c.optJSONArray(LISTS[i]);
				for (int j = 0; a != null && j < a.length(); j++) {
					JSONObject o = a.getJSONObject(j);
					if (o.has("ImageName")) o.put("ImageUrl", BASE + "/images");
					if (o.has("Package")) o.put("PackageUrl", BASE + "/forms/packages");
				}
			}
		}
	}

	public static synchronized void setApprove(boolean on) {
		approve = on;
	}

	public static synchronized List<JSONObject> outbox() {
		return new ArrayList<>(outbox);
	}

	public static synchronized List<JSONObject> tracking() {
		return new ArrayList<>(tracking);
	}

	public static synchronized List<JSONObject> payments() {
		return new ArrayList<>(payments);
	}

	public static synchronized List<JSONObject> formSubmissions() {
		return new ArrayList<>(forms);
	}

	public static synchronized List<Kept> uploads() {
		return new ArrayList<>(uploads);
	}

	public static synchronized List<Kept> emergencyRequests() {
		return new ArrayList<>(emergencies);
	}

	/** The live record of a patient (PatientID, ClientID, Email, names, Points...), or null. */
	public static synchronized JSONObject patient(int clientId, String email) {
		return patients.get(clientId + "|" + email.toLowerCase());
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			synchronized (PracticeServer.class) {
				if (path.startsWith("/images/")) {
					out = png(path);
					type = "image/png";
				} else if (path.startsWith("/forms/packages/")) {
					out = zip(path.substring(16));
					type = "application/zip";
				} else if (path.equals("/forms/pdf")) {
					out = pdf(new JSONObject(form(body, LATIN1).get("jsonData")));
					type = "application/pdf";
				} else if (path.startsWith("/forms/upload/")) {
					out = upload(path.substring(14), ctype, body);
					type = "text/plain";
				} else if (path.endsWith("/braintree/client_token")) {
					out = token(form(String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(LATIN1), UTF8));
					type = "text/plain";
				} else if (path.endsWith("/braintree/nonce")) {
					out = nonce(form(body, UTF8)).toString().getBytes(UTF8);
				} else if (path.endsWith("/track")) {
					JSONObject t = new JSONObject(form(body, LATIN1).get("jsonData"));
					tracking.add(t.put("Time", System.currentTimeMillis()));
					out = reply(true, "", null).toString().getBytes(UTF8);
				} else if (path.startsWith("/json/")) {
					out = call(new JSONObject(form(body, LATIN1).get("jsonData"))).toString().getBytes(UTF8);
				} else {
					out = null;
				}
			}
			if (out == null) {
				code = 404;
				out = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = ("{\"IsSuccess\":false,\"Message\":" + JSONObject.quote(String.valueOf(e)) + ",\"Data\":null}").getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Map<String, String> form(byte[] body, Charset cs) throws Exception {
		Map<String, String> m = new HashMap<>();
		for (String pair : new String(body, LATIN1).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), cs.name()), URLDecoder.decode(pair.substring(i + 1), cs.name()));
		}
		return m;
	}

	static JSONObject reply(boolean ok, String message, Object data) throws Exception {
		JSONObject r = new JSONObject();
		r.put("IsSuccess", ok);
		r.put("Message", message);
		r.put("Data", data == null ? JSONObject.NULL : data);
		return r;
	}

	static JSONObject call(JSONObject p) throws Exception {
		String m = p.optString("ClassName") + "/" + p.optString("MethodName");
		JSONObject a = p.optJSONObject("Param");
		if (a == null) a = new JSONObject();
		switch (m) {
			case "Clients/GetInformation": return information(a);
			case "Emails/SendEmail": return sendEmail(a);
			case "Emails/SendEmergency": return emergency(a);
			case "Rewards/getPoints": return getPoints(a);
			case "Rewards/getCatalog": {
				JSONObject c = client(a.optInt("client_id"), a.optString("practice_key"));
				return c == null ? reply(false, "Dentist not found.", null) : reply(true, "", c.optJSONArray("RewardCatalog"));
			}
			case "Rewards/awardPoints": return awardPoints(a);
			case "Rewards/redeemPoints": return redeemPoints(a);
			case "Catalog/getCatalog": {
				JSONObject c = client(a.optInt("client_id"), "");
				return c == null ? reply(false, "Dentist not found.", null) : reply(true, "", c.optJSONArray("SponsorCatalog"));
			}
		}
		if (m.startsWith("Payments/")) return payment(p.optString("MethodName"), a);
		return reply(false, "Unknown method " + m, null);
	}

	// ---- practices and patients ----

	static List<JSONObject> allClients() throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (Iterator<String> k = practices.keys(); k.hasNext(); ) {
			JSONArray a = practices.getJSONArray(k.next());
			for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		}
		return l;
	}

	/** The clients sharing a practice key, or null for an unknown key. */
	static JSONArray clients(String key) throws Exception {
		for (Iterator<String> k = practices.keys(); k.hasNext(); ) {
			String name = k.next();
			if (name.equalsIgnoreCase(key.trim())) return practices.getJSONArray(name);
		}
		return null;
	}

	static int id(JSONObject client) throws Exception {
		return client.getJSONObject("ClientInfo").getInt("ClientID");
	}

	/** The client with this ID, else the first client of the key. */
	static JSONObject client(int clientId, String key) throws Exception {
		for (JSONObject c : allClients()) if (id(c) == clientId) return c;
		JSONArray cs = clients(key);
		return cs == null || cs.length() == 0 ? null : cs.getJSONObject(0);
	}

	/** Finds the patient of this client by email; a new one gets the signup points. */
	static JSONObject patient(JSONObject c, String email, boolean create) throws Exception {
		String k = id(c) + "|" + email.toLowerCase();
		JSONObject p = patients.get(k);
		if (p == null && create) {
			p = new JSONObject();
			p.put("PatientID", ++nextId);
			p.put("ClientID", id(c));
			p.put("Email", email);
			p.put("Points", c.optInt("RewardsEnabled") == 1 ? c.getJSONObject("Rules").optInt("SignupPoints") : 0);
			p.put("Awards", new JSONObject());
			p.put("Redeemed", new JSONArray());
			patients.put(k, p);
		}
		return p;
	}

	static JSONObject information(JSONObject a) throws Exception {
		JSONArray cs = clients(a.optString("Key"));
		if (cs == null) return reply(false, "Dentist not found.", null);
		JSONObject user = a.optJSONObject("User");
		if (user == null) user = new JSONObject();
		// The client asked for, else the one this patient belongs to, else the only one.
		JSONObject c = null;
		int want = a.optInt("ClientID");
		for (JSONObject p : patients.values())
			if (want == 0 && p.getInt("PatientID") == user.optInt("PatientID")) want = p.getInt("ClientID");
		for (int i = 0; i < cs.length(); i++)
			if (id(cs.getJSONObject(i)) == want) c = cs.getJSONObject(i);
		if (c == null && cs.length() == 1) c = cs.getJSONObject(0);
		if (c == null) {
			JSONArray select = new JSONArray();
			for (int i = 0; i < cs.length(); i++) select.put(cs.getJSONObject(i).getJSONObject("ClientInfo"));
			return reply(true, "select", select);
		}
		JSONObject p = patient(c, user.optString("Email"), true);
		for (String f : new String[] {"FirstName", "LastName", "Phone", "DeviceToken", "Quickfill", "Specials"})
			if (user.has(f)) p.put(f, user.get(f));
		// A list goes out when its version differs from the app's (an empty Versions asks for all); a
		// version names its client, so a change of client sends everything. Missing lists go out empty.
		JSONObject d = new JSONObject(), have = a.optJSONObject("Versions"), versions = new JSONObject();
		JSONObject own = c.has("Versions") ? c.getJSONObject("Versions") : new JSONObject();
		for (int i = 0; i < LISTS.length; i += 2) {
			String v = LISTS[i + 1];
			versions.put(v, id(c) + "." + own.optString(v, "1"));
			if (have == null || have.length() == 0 || have.has(v) && !have.optString(v).equals(versions.getString(v)))
				d.put(LISTS[i], c.has(LISTS[i]) ? c.get(LISTS[i]) : new JSONArray());
		}
		d.put("Versions", versions);
		d.put("PatientID", p.getInt("PatientID"));
		d.put("Rewards", p.getInt("Points"));
		d.put("RewardsEnabled", c.optInt("RewardsEnabled"));
		return reply(true, "Success", d);
	}

	static JSONObject sendEmail(JSONObject a) throws Exception {
		JSONObject e = new JSONObject(a.toString()).put("Time", System.currentTimeMillis());
		outbox.add(e);
		System.out.println("[practiceserver] email to " + a.optString("ToEmail") + " <" + a.optString("Subject") + ">\n" + a.optString("Data"));
		JSONArray cs = clients(a.optString("Key"));
		List<JSONObject> candidates = new ArrayList<>();
		for (int i = 0; cs != null && i < cs.length(); i++) candidates.add(cs.getJSONObject(i));
		if (candidates.isEmpty()) candidates = allClients();
		int points = 0, balance = 0;
		for (JSONObject c : candidates) {
			JSONObject p = patient(c, a.optString("FromEmail"), false);
			if (p == null) continue;
			JSONObject rules = c.getJSONObject("Rules");
			if (c.optInt("RewardsEnabled") == 1) {
				if (a.optInt("EmailType", 2) == 0) points = rules.optInt("ReferralPoints");
				else if (a.optString("Subject").equals(rules.optString("AppointmentSubject"))) points = rules.optInt("AppointmentPoints");
			}
			balance = p.getInt("Points") + points;
			p.put("Points", balance);
			break;
		}
		e.put("PointsAwarded", points);
		return reply(true, "Email sent.", new JSONObject().put("PointsAwarded", points).put("PointBalance", balance));
	}

	/** Emergency / photo-consult request: kept with the decoded photo (null when none was sent). */
	static JSONObject emergency(JSONObject a) throws Exception {
		JSONObject info = new JSONObject(a.toString());
		String photo = info.optString("Photo", null);
		info.remove("Photo");
		byte[] data = photo == null ? null : Base64.getMimeDecoder().decode(photo);
		emergencies.add(new Kept(info.put("PhotoSize", data == null ? 0 : data.length).put("Time", System.currentTimeMillis()), data));
		System.out.println("[practiceserver] " + a.optString("Subject") + " from " + a.optString("FromEmail") + " to "
			+ a.optString("ToEmail") + "\n" + a.optString("Data"));
		return reply(true, "Request received.", null);
	}

	static JSONObject getPoints(JSONObject a) throws Exception {
		JSONObject c = client(a.optInt("client_id"), a.optString("practice_key"));
		if (c == null) return reply(false, "Dentist not found.", null);
		JSONObject p = patient(c, a.optString("email"), true);
		p.put("FirstName", a.optString("first_name")).put("LastName", a.optString("last_name")).put("Phone", a.optString("phone"));
		return reply(true, "", p.getInt("Points"));
	}

	static JSONObject awardPoints(JSONObject a) throws Exception {
		JSONObject p = null;
		for (JSONObject q : patients.values())
			if (p == null && q.getString("Email").equalsIgnoreCase(a.optString("userEmail"))) p = q;
		int points = a.optInt("points");
		if (p == null) return reply(false, "Patient not found.", null);
		if (points <= 0) return reply(false, "This code is not valid.", null);
		JSONObject awards = p.getJSONObject("Awards");
		String promo = String.valueOf(a.optInt("promo_id"));
		long now = System.currentTimeMillis();
		if (now - awards.optLong(promo) < HOURS_48)
			return reply(false, "Points for this code can only be awarded once in 48 hours.", null);
		awards.put(promo, now);
		p.put("Points", p.getInt("Points") + points);
		return reply(true, "Points awarded.", p.getInt("Points"));
	}

	static JSONObject redeemPoints(JSONObject a) throws Exception {
		JSONObject c = client(a.optInt("client_id"), a.optString("practice_key"));
		JSONObject p = c == null ? null : patient(c, a.optString("email"), false);
		if (p == null) return reply(false, "Patient not found.", null);
		JSONArray catalog = c.optJSONArray("RewardCatalog");
		for (int i = 0; catalog != null && i < catalog.length(); i++) {
			JSONObject item = catalog.getJSONObject(i);
			if (item.getInt("catalog_id") != a.optInt("catalog_id")) continue;
			if (p.getInt("Points") < item.getInt("points")) return reply(false, "Not enough points.", p.getInt("Points"));
			p.put("Points", p.getInt("Points") - item.getInt("points"));
			p.getJSONArray("Redeemed").put(new JSONObject(item.toString()).put("Time", System.currentTimeMillis()));
			return reply(true, "Reward redeemed.", p.getInt("Points"));
		}
		return reply(false, "Reward not found.", null);
	}

	// ---- payments (billing service stand-in) ----

	static JSONObject payment(String method, JSONObject a) throws Exception {
		String k = a.optInt("ClientID") + "|" + a.optString("Email").toLowerCase() + "|" + a.optString("UserPass");
		JSONObject card = cards.get(k), plan = plans.get(k), r;
		switch (method) {
			case "ProcessPayment":
				r = charge(a, k, card);
				break;
			case "SaveCardInfo": {
				String why = check(a.optString("CardNumber"), a.optString("ExpDate"), "1");
				if (why != null) {
					r = declined(why);
					break;
				}
				JSONObject c = new JSONObject();
				for (String f : new String[] {"CardNumber", "ExpDate", "FirstName", "LastName", "Address", "Zip", "Phone", "Email"})
					c.put(f, a.optString(f));
				cards.put(k, c);
				r = reply(true, "SUCCESS:Card saved", "1");
				break;
			}
			case "GetCardInfo":
				if (card == null) {
					r = reply(false, "No card on file.", null);
					break;
				}
				String n = card.getString("CardNumber");
				r = reply(true, "", new JSONObject().put("CardNumber", n.replaceAll("\\d(?=\\d{4})", "X"))
					.put("CardExp", card.getString("ExpDate")).put("FirstName", card.getString("FirstName"))
					.put("LastName", card.getString("LastName")).put("Address", card.getString("Address"))
					.put("Zip", card.getString("Zip")).put("Phone", card.getString("Phone")));
				break;
			case "GetPlanInfo":
				r = plan == null ? reply(false, "No payment plan on file.", null) : reply(true, "", plan);
				break;
			case "VerifyExistingPin":
				r = card == null && plan == null ? reply(false, "No account matches this PIN.", null)
					: reply(true, "", new JSONObject().put("quickPay", card == null ? 0 : 1).put("planPay", plan == null ? 0 : 1));
				break;
			case "ResetInfo":
				cards.remove(k);
				plans.remove(k);
				int hadCard = card == null ? 0 : 1, hadPlan = plan == null ? 0 : 1;
				r = reply(true, "", new JSONObject().put("PaymentExists", hadCard).put("PlanExists", hadPlan)
					.put("PaymentDeleted", hadCard).put("PlanDeleted", hadPlan));
				break;
			case "CancelPlan":
				if (plans.remove(k) == null) r = reply(false, "No payment plan on file.", "0");
				else r = reply(true, "Payment plan canceled.", "1");
				break;
			default:
				r = reply(false, "Unknown method Payments/" + method, null);
		}
		payments.add(new JSONObject().put("Method", method).put("Param", new JSONObject(a.toString()))
			.put("Reply", r).put("Time", System.currentTimeMillis()));
		return r;
	}

	/** ProcessPayment: single (has CardCode), plan (has Months) or quick (the saved card). */
	static JSONObject charge(JSONObject a, String k, JSONObject card) throws Exception {
		boolean plan = a.has("Months"), quick = !plan && !a.has("CardCode");
		String number = a.optString("CardNumber"), exp = a.optString("ExpDate"), amount = a.optString("Amount");
		if (quick) {
			if (card == null) return declined("No card on file.");
			number = card.getString("CardNumber");
			exp = card.getString("ExpDate");
		}
		String why = check(number, exp, amount);
		if (why == null && plan && a.optInt("Months") < 1) why = "Invalid number of months.";
		if (why != null) return declined(why);
		String txn = "T" + ++nextId;
		if (plan) {
			SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
			Calendar end = Calendar.getInstance();
			end.add(Calendar.MONTH, a.optInt("Months") - 1);
			JSONObject first = new JSONObject().put("Amount", amount).put("PaymentNumber", 1).put("Success", "1")
				.put("TransactionTime", new SimpleDateFormat("MM/dd/yyyy h:mm a").format(new Date()));
			plans.put(k, new JSONObject().put("Status", "Active").put("StartDate", day.format(new Date()))
				.put("EndDate", day.format(end.getTime())).put("Payments", a.optInt("Months")).put("Amount", amount)
				.put("History", new JSONArray().put(first)));
		}
		return reply(true, "SUCCESS:Approved", txn);
	}

	static JSONObject declined(String why) throws Exception {
		return reply(false, "DECLINED:" + why, "").put("ResponseText", why);
	}

	/** Null when the card, expiry (MM/YY, MM/YYYY or YY-MM) and amount pass and approval is on. */
	static String check(String number, String exp, String amount) throws Exception {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (d < 0 || d > 9) return "Invalid card number.";
			sum += i % 2 == 0 ? d : d * 2 - (d > 4 ? 9 : 0);
		}
		if (number.length() < 12 || number.length() > 19 || sum % 10 != 0) return "Invalid card number.";
		String[] p = exp.split(exp.contains("/") ? "/" : "-");
		try {
			int month = Integer.parseInt(p[exp.contains("/") ? 0 : 1].trim()), year = Integer.parseInt(p[exp.contains("/") ? 1 : 0].trim());
			if (year < 100) year += 2000;
			Calendar now = Calendar.getInstance();
			if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
				return "The card has expired.";
		} catch (RuntimeException e) {
			return "Invalid expiration date.";
		}
		try {
			if (!(Double.parseDouble(amount) > 0)) return "Invalid amount.";
		} catch (NumberFormatException e) {
			return "Invalid amount.";
		}
		return approve ? null : "This transaction has been declined.";
	}

	static byte[] token(Map<String, String> q) throws Exception {
		String t = Base64.getEncoder().encodeToString(("client_id=" + q.get("client_id") + "&n=" + ++nextId).getBytes(UTF8));
		payments.add(new JSONObject().put("Method", "braintree/client_token").put("Param", new JSONObject(q))
			.put("Reply", t).put("Time", System.currentTimeMillis()));
		return t.getBytes(UTF8);
	}

	static JSONObject nonce(Map<String, String> f) throws Exception {
		String why = f.getOrDefault("payment_method_nonce", "").isEmpty() ? "Missing payment method." : null;
		if (why == null) why = check("4111111111111111", "12/99", f.getOrDefault("amount", ""));
		JSONObject r = why == null
			? new JSONObject().put("meta", new JSONObject().put("code", 200))
				.put("transaction", new JSONObject().put("id", "T" + ++nextId).put("amount", f.get("amount")))
			: new JSONObject().put("meta", new JSONObject().put("code", 402).put("message", why));
		payments.add(new JSONObject().put("Method", "braintree/nonce").put("Param", new JSONObject(f))
			.put("Reply", r).put("Time", System.currentTimeMillis()));
		return r;
	}

	// ---- files ----

	/** A 16x16 PNG of one colour, picked from the requested name. */
	static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(name.hashCode() & 0xffffff);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** "<pkg>/<pkg>.zip" or "common.zip", zipped from data/forms/<pkg>/ as "<pkg>/..." file entries. */
	static byte[] zip(String rest) throws Exception {
		String[] p = rest.split("/");
		String pkg = p.length == 2 && p[1].equals(p[0] + ".zip") ? p[0] : rest.equals("common.zip") ? "common" : null;
		File dir = new File(dataDir, "forms/" + pkg);
		if (pkg == null || pkg.startsWith(".") || !dir.isDirectory()) return null;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			addFiles(z, dir, pkg + "/");
		}
		return b.toByteArray();
	}

	static void addFiles(ZipOutputStream z, File dir, String prefix) throws Exception {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addFiles(z, f, prefix + f.getName() + "/");
				continue;
			}
			z.putNextEntry(new ZipEntry(prefix + f.getName()));
			z.write(Files.readAllBytes(f.toPath()));
			z.closeEntry();
		}
	}

	/** Renders the submitted form's sections, one "name: value" line per field. */
	static byte[] pdf(JSONObject packet) throws Exception {
		JSONObject form = packet.getJSONObject("Param").getJSONObject("Form");
		forms.add(new JSONObject(form.toString()).put("Time", System.currentTimeMillis()));
		List<String> lines = new ArrayList<>(Arrays.asList("Form: " + form.optString("FormName"), ""));
		JSONArray sections = form.optJSONArray("Sections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			lines.add("Section " + (i + 1));
			JSONObject s = sections.optJSONObject(i);
			for (Iterator<String> k = s == null ? new ArrayList<String>().iterator() : s.keys(); k.hasNext(); ) {
				String key = k.next();
				lines.add("    " + key + ": " + s.opt(key));
			}
			lines.add("");
		}
		try (PDDocument doc = new PDDocument()) {
			PDPageContentStream cs = null;
			float y = 0;
			for (String line : lines) {
				if (cs == null || y < 50) {
					if (cs != null) {
						cs.endText();
						cs.close();
					}
					PDPage page = new PDPage();
					doc.addPage(page);
					cs = new PDPageContentStream(doc, page);
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 11);
					cs.newLineAtOffset(50, 740);
					y = 740;
				}
				String l = line.replaceAll("[^\\x20-\\x7e]", "?");
				cs.showText(l.length() > 100 ? l.substring(0, 100) : l);
				cs.newLineAtOffset(0, -15);
				y -= 15;
			}
			cs.endText();
			cs.close();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			doc.save(b);
			return b.toByteArray();
		}
	}

	/** Keeps each multipart part (field name, filename, bytes); answers "1". */
	static byte[] upload(String clientId, String ctype, byte[] body) throws Exception {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
		if (!bm.find()) return null;
		byte[] sep = ("--" + bm.group(1)).getBytes(LATIN1);
		for (int i = indexOf(body, sep, 0); i >= 0; ) {
			int start = i + sep.length, next = indexOf(body, sep, start), head = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (next < 0 || head < 0 || head > next) break;
			String h = new String(body, start, head - start, LATIN1);
			JSONObject info = new JSONObject().put("ClientID", clientId).put("Name", attr(h, "name"))
				.put("FileName", attr(h, "filename")).put("Time", System.currentTimeMillis());
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			uploads.add(new Kept(info.put("Size", data.length), data));
			i = next;
		}
		return "1".getBytes(UTF8);
	}

	static String attr(String head, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : "";
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
