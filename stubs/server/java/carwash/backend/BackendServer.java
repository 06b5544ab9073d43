// Stand-in for the app's car-wash backend server, which can't be had: same /car_wash/ actions and replies.
package carwash.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/** The app's /car_wash/ actions over NanoHTTPD, on in-memory data loaded from seed.json; uploaded photos go to a folder. */
public class BackendServer extends NanoHTTPD {
	static final String BASE = "/car_wash/", WASHING = "洗车中", DONE = "洗车结束", BACK = "协商退单";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")
			.withResolverStyle(ResolverStyle.STRICT);
	private static final Gson GSON = new Gson();

	/** seed.json 的结构，也就是服务器的全部数据 */
	private static class Db {
		List<Employee> employees;
		List<Reservation> reservations;
		List<Notice> notices;
		List<Assessment> assessments;
		List<Overtime> overtimes = new ArrayList<>();
	}

	private final Db db;
	private final File dir;
	private int updateVersion = 1;
	private String updateDescription = "";
	private File updateApk;

	public BackendServer(int port) {
		this(port, null);
	}

	/** @param uploadDir 上传照片的存放目录，null 时用临时目录 */
	public BackendServer(int port, File uploadDir) {
		super("127.0.0.1", port);
		try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
			db = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Db.class);
			dir = uploadDir != null ? uploadDir : Files.createTempDirectory("carwash").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String address() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** 提供给 App 的升级信息（apk 可为 null） */
	public synchronized void setUpdate(int versionCode, String description, File apk) {
		updateVersion = versionCode;
		updateDescription = description;
		updateApk = apk;
	}

	public synchronized Employee employee(String id) {
		return first(db.employees, e -> e.id.equals(id));
	}

	public synchronized Reservation reservation(String id) {
		return first(db.reservations, r -> r.id.equals(id));
	}

	public synchronized List<Notice> notices() {
		return db.notices;
	}

	public synchronized List<Assessment> assessments() {
		return db.assessments;
	}

	public synchronized List<Overtime> overtimes() {
		return db.overtimes;
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		Map<String, String> files = new HashMap<>(), headers = session.getHeaders();
		String type = headers.get("content-type");
		if (type != null && !type.contains("charset"))
			headers.put("content-type", type + "; charset=UTF-8"); // NanoHTTPD 默认按 US-ASCII 解码请求体
		try {
			session.parseBody(files);
			Map<String, String> p = new HashMap<>();
			session.getParameters().forEach((k, v) -> p.put(k, v.get(0)));
			String path = session.getUri().replaceAll("/+", "/");
			if (!path.startsWith(BASE))
				return notFound();
			return action(path.substring(BASE.length()), p, files);
		} catch (DateTimeException e) {
			return error("时间格式错误");
		} catch (IOException | ResponseException | RuntimeException e) {
			return error("参数错误");
		}
	}

	private Response action(String path, Map<String, String> p, Map<String, String> files) throws IOException {
		switch (path) {
		case "login/employeeLoginByEmployeeNumberAndPwd.action": {
			Employee e = first(db.employees, x -> x.employeeNumber.equals(p.get("employeeNumber"))
					&& x.password.equalsIgnoreCase(p.get("password")));
			if (e == null)
				return error("工号或密码错误");
			JsonObject user = GSON.toJsonTree(e).getAsJsonObject();
			for (String k : new String[] { "password", "baiduUser", "baiduChannel", "userType" })
				user.remove(k);
			return reply("user", user);
		}
		case "login/employeeUpdatePwd.action": {
			Employee e = employee(p.get("id"));
			if (e == null)
				return error("员工不存在");
			if (!e.password.equalsIgnoreCase(p.get("oldPassword")))
				return error("原密码错误");
			e.password = need(p.get("newPassword"));
			return ok();
		}
		case "login/updatePhone.action": {
			Employee e = employee(p.get("id"));
			if (e == null)
				return error("员工不存在");
			e.phone = need(p.get("phone"));
			return ok();
		}
		case "reservation/findTaskOrOrderList.action": {
			String flag = p.get("flag"), emp = p.get("employeeId");
			if (!"1".equals(flag) && !"2".equals(flag))
				return error("参数错误");
			List<Reservation> l = newest(db.reservations, r -> r.employeeId.equals(emp)
					&& ("2".equals(flag) || !DONE.equals(r.state)), r -> r.reservationTime);
			return reply("list", page(l, p.get("pageIndex"), p.get("count")));
		}
		case "reservation/findOneTaskOrOrderDetails.action": {
			Reservation r = reservation(p.get("id"));
			return r == null ? error("订单不存在") : reply("details", r);
		}
		case "reservation/waterCar.action": {
			Reservation r = reservation(p.get("orderId"));
			String flag = p.get("flag"), file = files.get("waterCarImage");
			if (r == null)
				return error("订单不存在");
			if (file == null)
				return error("请上传照片");
			if ("1".equals(flag)) {
				r.beforeWashCarPhoto = store("beforeCarWash", file, p.get("waterCarImage"));
				r.state = WASHING;
			} else if ("2".equals(flag)) {
				if (r.beforeWashCarPhoto.isEmpty())
					return error("请先上传洗车前照片");
				String end = p.get("waterTime").substring(0, 19);
				TIME.parse(end);
				r.afterWashCarPhoto = store("afterCarWash", file, p.get("waterCarImage"));
				r.waterEnd = end;
				r.state = DONE;
			} else
				return error("参数错误");
			return ok();
		}
		case "reservation/negotiationBack.action": {
			String id = p.get("id"), cause = p.get("cause");
			Reservation r = first(db.reservations, x -> x.id.equals(id) || x.orderNo.equals(id));
			if (r == null)
				return error("订单不存在");
			r.cause = need(cause);
			r.state = BACK;
			return ok();
		}
		case "reservation/extensionOrder.action": {
			Reservation r = reservation(p.get("reservevationId"));
			if (r == null)
				return error("订单不存在");
			long ms = Long.parseLong(p.get("extensionTime"));
			LocalDateTime from = r.expectedCompletionTime.isEmpty() ? LocalDateTime.now()
					: LocalDateTime.parse(r.expectedCompletionTime, TIME);
			r.expectedCompletionTime = TIME.format(from.plus(ms, ChronoUnit.MILLIS));
			return ok();
		}
		case "notice/announcementList.action":
			return reply("list", page(newest(db.notices, n -> true, n -> n.creatTime), p.get("page"), p.get("pageSize")));
		case "notice/announcementListByTime.action": {
			String last = need(p.get("lastTime"));
			return reply("list", newest(db.notices, n -> n.creatTime.compareTo(last) > 0, n -> n.creatTime));
		}
		case "reservation/getCommentList.action": {
			List<Assessment> all = newest(db.assessments, a -> a.employeeId.equals(p.get("employeeId")), a -> a.accessTime);
			return reply("userAccessList", accessList(all, page(all, p.get("page"), p.get("pageSize"))));
		}
		case "reservation/getCommlistByIdAndTime.action": {
			String emp = p.getOrDefault("employeeId", p.get("id")), last = need(p.get("lastTime"));
			List<Assessment> all = newest(db.assessments, a -> a.employeeId.equals(emp), a -> a.accessTime);
			return reply("userAccessList", accessList(all, all.stream()
					.filter(a -> a.accessTime.compareTo(last) > 0).collect(Collectors.toList())));
		}
		case "reservation/findCommentById.action": {
			Assessment a = first(db.assessments, x -> x.reservationId.equals(p.get("id")));
			return a == null ? error("该订单暂无评价") : reply("userAccess", a);
		}
		case "employee/myRanking.action":
			return employee(p.get("id")) == null ? error("员工不存在") : reply("ranking", ranking(p.get("id")));
		case "employee/application2Overtime.action": {
			if (employee(p.get("id")) == null)
				return error("员工不存在");
			TIME.parse(p.get("endTime"));
			db.overtimes.add(new Overtime(p.get("id"), p.get("endTime"), p.get("cause")));
			return ok();
		}
		case "baiduPush/addOneBaiduUser.action": {
			Employee e = employee(p.get("id"));
			if (e == null)
				return error("员工不存在");
			e.baiduUser = p.get("baiduUser");
			e.baiduChannel = p.get("baiduChannel");
			e.userType = p.get("userType");
			return ok();
		}
		case "apk/update.json": {
			JsonObject o = new JsonObject();
			o.addProperty("version", String.valueOf(updateVersion));
			o.addProperty("description", updateDescription);
			o.addProperty("apkurl", address() + BASE + "apk/" + (updateApk == null ? "" : updateApk.getName()));
			return json(o);
		}
		}
		if (updateApk != null && path.equals("apk/" + updateApk.getName()))
			return file(Files.newInputStream(updateApk.toPath()), "application/vnd.android.package-archive");
		if (path.matches("uploadImage/(beforeCarWash|afterCarWash|commentImage|employeeHeadImage|addCarImage)/[\\w-]+\\.(png|jpg|jpeg)")) {
			File f = new File(dir, path);
			InputStream in = f.isFile() ? Files.newInputStream(f.toPath()) : BackendServer.class.getResourceAsStream(path);
			if (in != null)
				return file(in, path.endsWith("png") ? "image/png" : "image/jpeg");
		}
		return notFound();
	}

	/** 各时间段（周、月、季、年）内按洗完的车数在全部员工中的名次 */
	private JsonObject ranking(String id) {
		String[] keys = { "weekNum", "monthNum", "seasonNum", "yearNum" };
		List<UnaryOperator<LocalDate>> starts = List.of(d -> d.with(DayOfWeek.MONDAY), d -> d.withDayOfMonth(1),
				d -> d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1), d -> d.withDayOfYear(1));
		JsonObject o = new JsonObject();
		for (int i = 0; i < keys.length; i++) {
			UnaryOperator<LocalDate> start = starts.get(i);
			LocalDate now = start.apply(LocalDate.now());
			Map<String, Long> counts = db.reservations.stream()
					.filter(r -> DONE.equals(r.state) && start.apply(LocalDate.parse(r.waterEnd.substring(0, 10))).equals(now))
					.collect(Collectors.groupingBy(r -> r.employeeId, Collectors.counting()));
			long mine = counts.getOrDefault(id, 0L);
			o.addProperty(keys[i], 1 + counts.values().stream().filter(c -> c > mine).count());
		}
		return o;
	}

	private static JsonObject accessList(List<Assessment> all, List<Assessment> shown) {
		long likes = all.stream().filter(Assessment::like).count();
		JsonObject o = new JsonObject();
		o.addProperty("allnum", all.size());
		o.addProperty("likenum", likes);
		o.addProperty("dislikenum", all.size() - likes);
		o.add("assess", GSON.toJsonTree(shown));
		return o;
	}

	/** 把上传的临时文件存到 uploadImage/<folder>/ 下，返回新文件名 */
	private String store(String folder, String tmp, String original) throws IOException {
		String name = UUID.randomUUID() + (original != null && original.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		File f = new File(dir, "uploadImage/" + folder + "/" + name);
		f.getParentFile().mkdirs();
		Files.copy(Paths.get(tmp), f.toPath());
		return name;
	}

	private static <T> T first(List<T> l, Predicate<T> p) {
		return l.stream().filter(p).findFirst().orElse(null);
	}

	private static <T> List<T> newest(List<T> l, Predicate<T> keep, Function<T, String> time) {
		return l.stream().filter(keep).sorted(Comparator.comparing(time).reversed()).collect(Collectors.toList());
	}

	private static <T> List<T> page(List<T> l, String index, String size) {
		int n = Integer.parseInt(size), from = Math.min(l.size(), Integer.parseInt(index) * n);
		return l.subList(from, Math.min(l.size(), from + n));
	}

	/** 必填参数：为空时抛出，结果为“参数错误” */
	private static String need(String s) {
		if (s == null || s.trim().isEmpty())
			throw new IllegalArgumentException();
		return s;
	}

	private static Response reply(String key, Object payload) {
		JsonObject o = new JsonObject();
		o.addProperty("response", key);
		if (payload != null)
			o.add(key, payload instanceof JsonElement ? (JsonElement) payload : GSON.toJsonTree(payload));
		return json(o);
	}

	private static Response ok() {
		return reply("success", null);
	}

	private static Response error(String msg) {
		return reply("error", Map.of("msg", msg));
	}

	private static Response json(JsonObject o) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toString());
	}

	private static Response file(InputStream in, String mime) throws IOException {
		try (in) {
			byte[] b = in.readAllBytes();
			return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
		}
	}

	private static Response notFound() {
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
	}

	/** 单独运行：端口取 args[0]（默认 8080）；升级信息取 -Dupdate.version/-Dupdate.description/-Dupdate.apk */
	public static void main(String[] args) throws Exception {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		String apk = System.getProperty("update.apk");
		s.setUpdate(Integer.getInteger("update.version", 1), System.getProperty("update.description", ""),
				apk == null ? null : new File(apk));
		s.start();
		System.out.println(s.address());
		Thread.currentThread().join();
	}
}
