// Stand-in for the app maker's web service (a test double, NOT the real service): the data store.
// It reads the small fictional data set in stubs/server/data/*.txt and computes from it what the
// endpoints answer (returns, rankings, portfolio values, alerts). What the app writes while the
// server runs (new users, clients, questions, shares, images, read marks) lives in memory only.
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    /** One data row: column name -> text ("-" in a file means empty). */
    static final class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;
        String s(String k) { String v = get(k); return v == null || v.equals("-") ? "" : v; }
        int i(String k) { return Integer.parseInt(s(k)); }
        double d(String k) { return Double.parseDouble(s(k)); }
        Row with(String k, Object v) { put(k, String.valueOf(v)); return this; }
    }

    /** A fund position of one client, as of a date. */
    static final class Pos {
        String code; int autoId; boolean dt;
        double shares, bought, cash, div; // shares held, money paid in, money from redemptions, cash dividends
        double value, dayPl;              // market value and the last day's profit/loss
        double profit() { return value + cash + div - bought; }
        double rate() { return bought == 0 ? 0 : profit() / bought; }
    }

    /** An alert (profit/loss of a holding or an account, dividend, manager change). */
    static final class Alert {
        String id; Row client; Pos pos; double rate, amount;
    }

    final Path dir;
    final Map<String, List<Row>> tables = new HashMap<>();
    final Map<String, TreeMap<LocalDate, Double>> navs = new HashMap<>();
    LocalDate today; // the latest NAV date: "now" for every return

    // written while the server runs
    final Set<String> readMarks = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Row> shares = new ArrayList<>();
    final List<Row> devices = new ArrayList<>();
    int nextId = 9000;

    Store(Path dir) throws IOException {
        this.dir = dir;
        try (var files = Files.list(dir)) {
            for (Path f : files.sorted().collect(Collectors.toList())) {
                String name = f.getFileName().toString();
                if (name.endsWith(".txt") && !name.equals("README.txt"))
                    tables.put(name.substring(0, name.length() - 4), read(f));
            }
        }
        // nav.txt is wide: one column per date
        for (Row r : t("nav")) {
            TreeMap<LocalDate, Double> m = new TreeMap<>();
            for (var e : r.entrySet())
                if (!e.getKey().equals("f_jysdm") && !e.getValue().equals("-"))
                    m.put(LocalDate.parse(e.getKey()), Double.parseDouble(e.getValue()));
            navs.put(r.s("f_jysdm"), m);
        }
        for (Row f : t("funds")) { // every fund starts at par on its start date
            navs.computeIfAbsent(f.s("f_jysdm"), k -> new TreeMap<>()).put(date(f.s("f_startdate")), 1.0);
            today = today == null || navs.get(f.s("f_jysdm")).lastKey().isAfter(today)
                    ? navs.get(f.s("f_jysdm")).lastKey() : today;
        }
    }

    static List<Row> read(Path f) throws IOException {
        List<Row> rows = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            if (head == null) { head = c; continue; }
            Row r = new Row();
            for (int i = 0; i < head.length; i++) r.put(head[i].trim(), i < c.length ? c[i].trim() : "");
            rows.add(r);
        }
        return rows;
    }

    List<Row> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    List<Row> where(String table, String col, String val) {
        return t(table).stream().filter(r -> r.s(col).equals(val)).collect(Collectors.toList());
    }

    Row first(String table, String col, String val) {
        return t(table).stream().filter(r -> r.s(col).equalsIgnoreCase(val)).findFirst().orElse(null);
    }

    String newId() { return String.valueOf(++nextId); }

    /** Time stamp of what the app writes: the data set's today with the clock's time of day. */
    String now() { return today + " " + java.time.LocalTime.now().withNano(0); }

    // ---- dates ------------------------------------------------------------------------------

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Parses 2015-06-30, 2015/6/30, 20150630 (with or without a time after it); null if none. */
    static LocalDate date(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.length() > 10 && s.contains(" ")) s = s.substring(0, s.indexOf(' '));
        try {
            if (s.matches("\\d{8}")) return LocalDate.parse(s, YMD);
            String[] p = s.split("[-/.]");
            if (p.length == 3) return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) { /* not a date */ }
        return null;
    }

    // ---- funds and NAV -----------------------------------------------------------------------

    Row fund(String code) {
        for (Row f : t("funds"))
            if (f.s("f_jysdm").equals(code) || (!code.isEmpty() && f.s("f_jysdm1").equals(code))) return f;
        return null;
    }

    String name(String code) { Row f = fund(code); return f == null ? code : f.s("f_name"); }

    /** Unit NAV on the date or the last one before it; null before the fund started. */
    Double nav(String code, LocalDate d) {
        var m = navs.get(code);
        var e = m == null || d == null ? null : m.floorEntry(d);
        return e == null ? null : e.getValue();
    }

    LocalDate navDate(String code) { return navs.get(code).lastKey(); }

    Double nav(String code) { return nav(code, navDate(code)); }

    Double ret(String code, LocalDate from, LocalDate to) {
        Double a = nav(code, from), b = nav(code, to);
        return a == null || b == null ? null : b / a - 1;
    }

    /** Start of a period ending today: 1d, 1m, 3m, 6m, 1y, 2y, 3y, ytd (since the last year end), all. */
    LocalDate start(String period) {
        switch (period) {
            case "1m": return today.minusMonths(1);
            case "3m": return today.minusMonths(3);
            case "6m": return today.minusMonths(6);
            case "1y": return today.minusYears(1);
            case "2y": return today.minusYears(2);
            case "3y": return today.minusYears(3);
            case "ytd": return LocalDate.of(today.getYear() - 1, 12, 31);
            default: return LocalDate.MIN;
        }
    }

    /** Return over a period as a fraction, null when the fund is younger than the period. */
    Double ret(String code, String period) {
        var m = navs.get(code);
        if (m == null) return null;
        if (period.equals("1d")) {
            LocalDate prev = m.lowerKey(m.lastKey());
            return prev == null ? null : m.lastEntry().getValue() / m.get(prev) - 1;
        }
        if (period.equals("all")) return m.lastEntry().getValue() - 1;
        return ret(code, start(period), m.lastKey());
    }

    /** {rank, count} of a fund among the funds of its type by a measure (higher is better). */
    int[] rank(String code, Function<String, Double> measure) {
        Row f = fund(code);
        Double mine = measure.apply(code);
        int count = 0, better = 0;
        for (Row o : t("funds")) {
            if (!o.s("f_type").equals(f.s("f_type"))) continue;
            Double v = measure.apply(o.s("f_jysdm"));
            if (v == null) continue;
            count++;
            if (mine != null && v > mine) better++;
        }
        return new int[] {mine == null ? 0 : better + 1, count};
    }

    /** Average of a measure over the funds of a type (null values skipped). */
    Double typeAverage(String type, Function<String, Double> measure) {
        return t("funds").stream().filter(o -> o.s("f_type").equals(type)).map(o -> measure.apply(o.s("f_jysdm")))
                .filter(Objects::nonNull).mapToDouble(Double::doubleValue).average().stream().boxed().findFirst().orElse(null);
    }

    /** Largest fall from a peak over the NAV points since a date, as a positive fraction. */
    Double drawdown(String code, LocalDate from) {
        var m = navs.get(code);
        if (m == null || nav(code, from) == null) return null;
        double peak = 0, worst = 0;
        for (double v : m.tailMap(m.floorKey(from), true).values()) {
            peak = Math.max(peak, v);
            worst = Math.max(worst, 1 - v / peak);
        }
        return worst;
    }

    /** The fund's current managers (tenures without an end), first the longest serving. */
    List<Row> managers(String code) {
        return t("manager_funds").stream().filter(r -> r.s("f_jysdm").equals(code) && r.s("EDATE").equals("--"))
                .sorted(Comparator.comparing(r -> r.s("SDATE"))).map(r -> first("managers", "F_ID", r.s("F_ID")))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** Return of a fund during a tenure (fraction). */
    Double tenureReturn(Row tenure) {
        LocalDate end = tenure.s("EDATE").equals("--") ? today : date(tenure.s("EDATE"));
        LocalDate from = date(tenure.s("SDATE"));
        String code = tenure.s("f_jysdm");
        if (nav(code, from) == null) from = navs.get(code).firstKey();
        return ret(code, from, end);
    }

    // ---- users and clients ----------------------------------------------------------------------

    /** Finds a user by numeric id, encryptId or login name ('quotes' around it are ignored). */
    Row user(String key) {
        if (key == null) return null;
        key = key.replace("'", "").replace("\"", "").trim();
        if (key.isEmpty()) return null;
        for (Row u : t("users"))
            if (u.s("UserId").equals(key) || u.s("encryptId").equalsIgnoreCase(key) || u.s("user_name").equals(key)) return u;
        return null;
    }

    Row bank(Row user) { return user == null ? null : first("banks", "bankID", user.s("bankID")); }

    List<Row> clients(Row user) { return user == null ? List.of() : where("clients", "UserId", user.s("UserId")); }

    /** Finds a client by AutoId or ACCOUNT_ID. */
    Row client(String... keys) {
        for (String k : keys)
            if (k != null && !k.isEmpty())
                for (Row c : t("clients"))
                    if (c.s("AutoId").equals(k) || c.s("ACCOUNT_ID").equalsIgnoreCase(k)) return c;
        return null;
    }

    /** Codes of the funds a client has traded (held now or earlier), in the order of holdings.txt/trades. */
    List<String> codes(Row client) {
        LinkedHashSet<String> s = new LinkedHashSet<>();
        for (Row h : where("holdings", "AutoId", client.s("AutoId"))) s.add(h.s("f_jysdm"));
        for (Row tr : where("trades", "AutoId", client.s("AutoId"))) s.add(tr.s("f_jysdm"));
        return new ArrayList<>(s);
    }

    double sharesBefore(List<Row> trades, String code, LocalDate d, boolean inclusive) {
        double shares = 0;
        for (Row tr : trades) {
            LocalDate td = date(tr.s("date"));
            if (inclusive ? td.isAfter(d) : !td.isBefore(d)) break;
            Double nav = nav(code, td);
            if (nav == null) continue;
            if (tr.s("kind").equals("赎回")) shares -= tr.s("shares").equals("*") ? shares : Math.min(shares, tr.d("shares"));
            else shares += tr.d("amount") / nav;
        }
        return shares;
    }

    /** A client's position in a fund as of a date, from trades.txt and the cash dividends. */
    Pos pos(Row client, String code, LocalDate asOf) {
        Pos p = new Pos();
        p.code = code;
        p.autoId = client.i("AutoId");
        List<Row> trades = where("trades", "AutoId", client.s("AutoId")).stream().filter(r -> r.s("f_jysdm").equals(code))
                .sorted(Comparator.comparing(r -> r.s("date"))).collect(Collectors.toList());
        for (Row tr : trades) {
            LocalDate td = date(tr.s("date"));
            Double nav = nav(code, td);
            if (td.isAfter(asOf) || nav == null) continue;
            if (tr.s("kind").equals("赎回")) {
                double s = tr.s("shares").equals("*") ? p.shares : Math.min(p.shares, tr.d("shares"));
                p.shares -= s;
                p.cash += s * nav;
            } else {
                p.shares += tr.d("amount") / nav;
                p.bought += tr.d("amount");
                p.dt |= tr.s("kind").equals("定投");
            }
        }
        for (Row dv : where("dividends", "f_jysdm", code)) {
            LocalDate d = date(dv.s("f_date"));
            if (dv.s("kind").equals("1") && !d.isAfter(asOf)) p.div += sharesBefore(trades, code, d, false) * dv.d("value");
        }
        Double nav = nav(code, asOf);
        p.value = nav == null ? 0 : p.shares * nav;
        Double day = ret(code, "1d");
        p.dayPl = day == null || !asOf.equals(today) ? 0 : p.value - p.value / (1 + day);
        return p;
    }

    List<Pos> positions(Row client, LocalDate asOf) {
        return codes(client).stream().map(c -> pos(client, c, asOf)).filter(p -> p.bought > 0).collect(Collectors.toList());
    }

    /** Account totals: {market value, profit, money paid in, last day's profit}. */
    double[] account(Row client, LocalDate asOf) {
        double[] a = new double[4];
        for (Pos p : positions(client, asOf)) { a[0] += p.value; a[1] += p.profit(); a[2] += p.bought; a[3] += p.dayPl; }
        return a;
    }

    /** Clients of a user holding a fund now. */
    int holders(Row user, String code) {
        int n = 0;
        for (Row c : clients(user)) if (pos(c, code, today).shares > 0.005) n++;
        return n;
    }

    boolean inList(String table, Row user, String code) {
        return user != null && t(table).stream().anyMatch(r -> r.s("UserId").equals(user.s("UserId")) && r.s("f_jysdm").equals(code));
    }

    // ---- alerts -----------------------------------------------------------------------------

    boolean read(Row user, String id) { return readMarks.contains(user.s("UserId") + "|" + id); }

    void markRead(Row user, String id) { readMarks.add(user.s("UserId") + "|" + id); }

    /** Profit (action 1) or loss (action 2) alerts of a user's clients: per fund or per account. */
    List<Alert> moneyAlerts(Row user, int action, boolean perAccount) {
        List<Alert> out = new ArrayList<>();
        for (Row c : clients(user)) {
            if (perAccount) {
                double[] a = account(c, today);
                if (a[2] == 0) continue;
                double rate = a[1] / a[2] * 100;
                if (action == 1 ? rate >= c.d("SyUp") : rate <= c.d("SyDown"))
                    out.add(alert("A" + c.s("AutoId"), c, null, rate, a[1]));
                continue;
            }
            for (Row h : where("holdings", "AutoId", c.s("AutoId"))) {
                Pos p = pos(c, h.s("f_jysdm"), today);
                if (p.shares < 0.005) continue;
                double rate = p.rate() * 100;
                if (action == 1 ? rate >= h.d("jjsyUp") : rate <= h.d("jjsyDown"))
                    out.add(alert("F" + c.s("AutoId") + "_" + p.code, c, p, rate, p.profit()));
            }
        }
        return out;
    }

    static Alert alert(String id, Row client, Pos pos, double rate, double amount) {
        Alert a = new Alert();
        a.id = id; a.client = client; a.pos = pos; a.rate = rate; a.amount = amount;
        return a;
    }

    /** Funds that concern a user: held by his clients, on his attention or recommendation list. */
    Predicate<String> concerns(Row user) {
        return code -> holders(user, code) > 0 || inList("attention", user, code) || inList("recommend", user, code);
    }

    /** Dividend (kind 1) and split (kind 2) events of the funds that concern a user, newest first. */
    List<Row> dividendEvents(Row user, int kind) {
        Predicate<String> mine = concerns(user);
        return t("dividends").stream().filter(r -> (kind == 0 || r.i("kind") == kind) && mine.test(r.s("f_jysdm")))
                .sorted(Comparator.comparing((Row r) -> r.s("f_date")).reversed()).collect(Collectors.toList());
    }

    /** Manager changes (a tenure that starts after the fund did: 上任; one that ended: 离任), newest first. */
    List<Row> managerChanges(Row user) {
        Predicate<String> mine = concerns(user);
        List<Row> out = new ArrayList<>();
        for (Row tn : t("manager_funds")) {
            Row f = fund(tn.s("f_jysdm")), m = first("managers", "F_ID", tn.s("F_ID"));
            if (f == null || m == null || !mine.test(f.s("f_jysdm"))) continue;
            if (!tn.s("SDATE").equals(f.s("f_startdate")))
                out.add(change(f, m, tn.s("SDATE"), "上任"));
            if (!tn.s("EDATE").equals("--"))
                out.add(change(f, m, tn.s("EDATE"), "离任"));
        }
        out.sort(Comparator.comparing((Row r) -> r.s("f_date")).reversed());
        return out;
    }

    static Row change(Row f, Row m, String date, String type) {
        return new Row().with("f_jysdm", f.s("f_jysdm")).with("f_date", date).with("f_type", type).with("f_manager", m.s("F_Name"))
                .with("id", "M" + f.s("f_jysdm") + "_" + date.replace("-", "") + "_" + (type.equals("上任") ? 1 : 0));
    }

    /** Read-mark key of a manager change, as UpdateTipFundManager.aspx names it (f_type 1 = 上任). */
    static String changeId(String code, String date, String appointed) {
        LocalDate d = date(date);
        return "M" + code + "_" + (d == null ? date : d.toString().replace("-", "")) + "_" + ("1".equals(appointed) ? 1 : 0);
    }
}
