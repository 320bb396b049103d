// Stand-in for the app maker's web service (a test double, NOT the real service): the JSON and text
// answers, and the e-mails (kept in an outbox, never sent). Each route is named by the file name of the
// request path (lower case), whatever the host and directory; the answers are computed from the Store
// in the shapes the app's callers parse.
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import stub.server.Store.Alert;
import stub.server.Store.Pos;
import stub.server.Store.Row;
import stub.server.StubServer.Handler;
import stub.server.StubServer.Req;
import stub.server.StubServer.Resp;

final class Api {

    final Store s;
    final Map<String, Handler> routes = new LinkedHashMap<>();

    /** Tabs of the same-company list (GetTxFundByJysdm f_type 0..6). */
    static final String[] TYPES = {"", "股票型", "混合型", "债券型", "指数型", "货币型", "QDII"};

    Api(Store store) {
        s = store;
        accountsAndLogin();
        fundLists();
        rankings();
        fundDetails();
        clients();
        mails();
        alerts();
        contentAndSharing();
        toolsFeeds();
    }

    void on(String name, Handler h) { routes.put(name, h); }

    // ---- login, users -------------------------------------------------------------------------

    void accountsAndLogin() {
        on("userlogin.aspx", r -> {
            Row u = s.t("users").stream().filter(x -> x.s("user_name").equals(r.p("user_name")) && x.s("user_pwd").equals(r.p("user_pwd")))
                    .findFirst().orElse(null);
            if (u == null) return Resp.text(""); // the app shows 用户名或密码错误
            Row b = s.bank(u);
            return data(obj("UserId", u.s("UserId"), "user_name", u.s("user_name"), "encryptId", u.s("encryptId"),
                    "bankName", b == null ? "" : b.s("bankName"), "bankID", u.s("bankID"), "Account_Id", u.s("Account_Id"),
                    "GameUserName", u.s("GameUserName"), "GameUrl", u.s("GameUrl"), "EnterImgUrl", u.s("EnterImgUrl")));
        });
        on("reguserbywxorqq.aspx", r -> {
            String openid = r.p("openid"), ftype = r.p("ftype").toLowerCase(Locale.ROOT);
            if (openid.isEmpty()) return Resp.text("");
            Row u = s.t("users").stream().filter(x -> x.s("openid").equals(openid) && x.s("ftype").equalsIgnoreCase(ftype))
                    .findFirst().orElse(null);
            if (u == null) { // a new openid gets a new login name; the password is the one the app then sends
                String hash = UUID.nameUUIDFromBytes((ftype + ":" + openid).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                int id = s.t("users").stream().mapToInt(x -> x.i("UserId")).max().orElse(0) + 1;
                u = new Row().with("UserId", id).with("user_name", (ftype.isEmpty() ? "qq" : ftype) + "_" + hash.substring(0, 8))
                        .with("user_pwd", ftype.equals("wx") ? "123456" : "THIRD_PARTY_PASSWORD")
                        .with("encryptId", hash.substring(8, 24).toUpperCase(Locale.ROOT)).with("bankID", "").with("Account_Id", "")
                        .with("GameUserName", "").with("GameUrl", "").with("EnterImgUrl", "").with("openid", openid).with("ftype", ftype);
                s.t("users").add(u);
            }
            return data(obj("loginname", u.s("user_name"), "UserId", u.s("UserId")));
        });
        on("getusertjname.aspx", r -> {
            Row b = s.bank(user(r));
            return data(obj("title", b == null ? "网点推荐" : b.s("title")));
        });
        on("getpushinfo.aspx", r -> {
            Row u = user(r);
            if (u == null) return data(obj("f1", "0", "f2", "0", "f4", "0", "f5", "0", "f6", "0", "f100", "0"));
            int[] c = counts(u);
            long answered = s.where("questions", "UserId", u.s("UserId")).stream().filter(q -> !q.s("answer").isEmpty()).count();
            long messages = s.t("messages").stream().filter(m -> m.s("UserId").equals("0") || m.s("UserId").equals(u.s("UserId"))).count();
            return data(obj("f1", "" + c[0], "f2", "" + c[1], "f4", "" + c[2], "f5", "" + c[3], "f6", "" + answered, "f100", "" + messages));
        });
        on("get_accountcounts.ashx", r -> {
            Row u = user(r);
            int[] c = u == null ? new int[4] : counts(u);
            return data(obj("ZsyCount", c[0], "FsyCount", c[1], "FhCfCount", c[2], "ManaCount", c[3]));
        });
    }

    /** Unread alerts of a user: {profit, loss, dividend/split, manager change}. */
    int[] counts(Row u) {
        int[] c = new int[4];
        for (int action = 1; action <= 2; action++)
            for (boolean acc : new boolean[] {false, true})
                for (Alert a : s.moneyAlerts(u, action, acc)) if (!s.read(u, a.id)) c[action - 1]++;
        for (Row d : s.dividendEvents(u, 0)) if (!s.read(u, "D" + d.s("id"))) c[2]++;
        for (Row m : s.managerChanges(u)) if (!s.read(u, m.s("id"))) c[3]++;
        return c;
    }

    // ---- attention, recommendations, new funds ---------------------------------------------------

    /** The columns the home-page fund lists share. */
    Map<String, Object> fundRow(Row u, String code) {
        return obj("f_date", s.navDate(code).toString(), "F_0003", n4(s.nav(code)), "f_name", s.name(code), "f_jysdm", code,
                "counts", "" + (u == null ? 0 : s.holders(u, code)), "gz", s.inList("attention", u, code) ? "1" : "0",
                "tj", s.inList("recommend", u, code) ? "1" : "0", "f_0030", type(code));
    }

    void fundLists() {
        on("getusertjfund.aspx", r -> { // my recommendations; percents
            Row u = user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row t : u == null ? List.<Row>of() : s.where("recommend", "UserId", u.s("UserId"))) {
                String code = t.s("f_jysdm");
                Map<String, Object> m = fundRow(u, code);
                m.put("TjTime", t.s("TjTime"));
                m.put("f_0002", pct(s.ret(code, "1d")));
                m.put("syl", pct(s.ret(code, Store.date(t.s("TjTime")), s.today)));
                rows.add(m);
            }
            sort(rows, "1".equals(r.p("orderBy")) ? "syl" : "f_0002", !"asc".equalsIgnoreCase(r.p("orderSx")));
            return rows.isEmpty() ? Resp.text("NODATA") : data(rows);
        });
        on("fund_attention.ashx", r -> { // my attention list; fractions
            Row u = user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row a : u == null ? List.<Row>of() : s.where("attention", "UserId", u.s("UserId"))) {
                String code2 = a.s("f_jysdm");
                Map<String, Object> m = fundRow(u, code2);
                m.put("date1", a.s("date"));
                m.put("F_0002", frac(s.ret(code2, "1d")));
                m.put("syl", frac(s.ret(code2, Store.date(a.s("date")), s.today)));
                rows.add(m);
            }
            sort(rows, "1".equals(r.p("orderBy")) ? "syl" : "F_0002", !"asc".equalsIgnoreCase(r.p("orderSx")));
            return rows.isEmpty() ? Resp.text("NODATA") : data(rows);
        });
        on("get_bacnk_recommend_list.ashx", r -> { // the branch's recommendations; percents
            Row u = user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row t : u == null ? List.<Row>of() : s.where("bank_recommend", "bankID", u.s("bankID"))) {
                String code = t.s("f_jysdm");
                Map<String, Object> m = fundRow(u, code);
                m.put("tjDate", t.s("tjDate"));
                m.put("f_0002", pct(s.ret(code, "1d")));
                m.put("syl", pct(s.ret(code, Store.date(t.s("tjDate")), s.today)));
                rows.add(m);
            }
            rows.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("tjDate")).reversed());
            rows = page(rows, r.i("pageNum", 1), r.i("pageSize", 5));
            return rows.isEmpty() ? Resp.text("NODATA") : data(rows);
        });
        on("getnewfund.aspx", r -> {
            Row u = user(r);
            List<Row> all = s.t("newfunds").stream().filter(f -> match(r.p("f_type"), f.s("f_type")) && match(r.p("f_bank"), f.s("f_bank"))
                    && match(r.p("f_com", "f_company"), f.s("f_company")) && f.s("f_jysdm").startsWith(r.p("f_jysdm")))
                    .sorted(Comparator.comparing((Row f) -> f.i("f_tjxj")).thenComparing(f -> f.s("f_startdate")))
                    .collect(Collectors.toList());
            if (!"asc".equalsIgnoreCase(r.p("orderSx"))) Collections.reverse(all);
            int size = r.i("pageSize", 20), pageNum = r.i("pageNum", 1);
            List<Map<String, Object>> rows = new ArrayList<>();
            int n = (pageNum - 1) * size;
            for (Row f : page(all, pageNum, size))
                rows.add(obj("ROWSTAT", "" + (++n), "f_name", f.s("f_name"), "f_jysdm", f.s("f_jysdm"), "f_type", f.s("f_type"),
                        "f_bank", f.s("f_bank"), "f_mana", f.s("f_company"), "F_manager", f.s("F_manager"),
                        "f_startdate", f.s("f_startdate"), "f_enddate", f.s("f_enddate"), "f_tjxj", f.i("f_tjxj"),
                        "gz", s.inList("attention", u, f.s("f_jysdm")) ? "1" : "0"));
            return Resp.json(obj("pageInfo", obj("totalRows", all.size()), "data", rows));
        });
        on("getnewfunddet.aspx", r -> {
            Row f = s.first("newfunds", "f_jysdm", r.p("f_jysdm"));
            if (f == null) return data();
            Row c = s.first("companies", "f_company", f.s("f_company"));
            return data(obj("F_name", f.s("f_name"), "F_jysdm", f.s("f_jysdm"), "f_type", f.s("f_type"), "F_company", f.s("f_company"),
                    "F_bank", f.s("f_bank"), "f_startdate", f.s("f_startdate"), "f_enddate", f.s("f_enddate"),
                    "F_manager", f.s("F_manager"), "F_tzz", f.s("F_tzz"), "f_tjxj", f.s("f_tjxj"), "F_jz", f.s("F_jz"),
                    "F_0018", c == null ? "" : c.s("tel"), "F_tzld", f.s("F_tzld"), "dpgy", f.s("dpgy")));
        });
        on("get_newfunddetrate.ashx", r -> data(s.where("newfund_rates", "f_jysdm", r.p("F_Jysdm")).stream()
                .map(x -> obj("F_OTYPE", x.s("F_OTYPE"), "F_0001", x.s("F_0001"), "F_0002", x.s("F_0002"))).collect(Collectors.toList())));
    }

    // ---- rankings --------------------------------------------------------------------------

    static final String[][] NAV_COLUMNS = { // period, value key, rank key, count key (NewNav.aspx orderJz 0..5)
            {"1d", "f_0002", "f_0029", "f_0038"}, {"1m", "yzd", "f_ypm", "f_yjjzl"}, {"3m", "jzd", "f_jpm", "f_jjjzl"},
            {"1y", "jynzd", "f_ynpm", "f_ynjjzl"}, {"2y", "jlnzd", "f_lnpm", "f_lnjjzl"}, {"3y", "jsnzd", "f_snpm", "f_snjjzl"}};

    void rankings() {
        on("newnav.aspx", r -> { // income ranking; fractions, ranks within the fund type
            Row u = user(r);
            LocalDate from = Store.date(r.p("sDate")), to = Store.date(r.p("eDate"));
            LocalDate end = to == null || to.isAfter(s.today) ? s.today : to;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row f : filtered(r)) {
                String code = f.s("f_jysdm");
                Map<String, Object> m = obj("FNAME", f.s("f_name"), "fjysdm", code, "dwzj", n4(s.nav(code)), "F_DATE", s.navDate(code).toString(),
                        "counts", "" + (u == null ? 0 : s.holders(u, code)), "tj", s.inList("recommend", u, code) ? "1" : "0",
                        "gz", s.inList("attention", u, code) ? "1" : "0", "f_type", f.s("f_type"), "f_0030", f.s("f_type"));
                for (String[] c : NAV_COLUMNS) {
                    Function<String, Double> measure = c[0].equals("1d") && from != null ? x -> s.ret(x, from, end) : x -> s.ret(x, c[0]);
                    int[] rank = s.rank(code, measure);
                    Double v = measure.apply(code);
                    m.put(c[1], frac(v));
                    m.put(c[2], v == null ? "--" : "" + rank[0]);
                    m.put(c[3], "" + rank[1]);
                }
                rows.add(m);
            }
            int col = Math.max(0, Math.min(5, r.i("orderJz", 0)));
            sort(rows, NAV_COLUMNS[col][1], !"asc".equalsIgnoreCase(r.p("orderSx")));
            rows = page(rows, r.i("pageNum", 1), r.i("pageSize", 30));
            return rows.isEmpty() ? Resp.text("") : data(rows);
        });
        on("get_regularinvest.ashx", r -> { // regular-investment ranking: 1000 yuan each period since f_sdate
            Row u = user(r);
            LocalDate from = Store.date(r.p("f_sdate"));
            if (from == null) from = LocalDate.of(2006, 1, 1);
            String pl = r.p("f_pl");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row f : filtered(r)) {
                String code = f.s("f_jysdm");
                int n = 0;
                double shares = 0;
                LocalDate first = null;
                for (LocalDate d = from; !d.isAfter(s.today); d = pl.equals("1") ? d.plusWeeks(1) : pl.equals("2") ? d.plusWeeks(2) : d.plusMonths(1)) {
                    Double nav = s.nav(code, d);
                    if (nav == null) continue;
                    shares += 1000 / nav;
                    n++;
                    if (first == null) first = d;
                }
                Double syl = n == 0 ? null : shares * s.nav(code) / (1000.0 * n) - 1;
                String counts = "" + (u == null ? 0 : s.holders(u, code));
                rows.add(obj("f_name", f.s("f_name"), "f_jysdm", code, "f_num", "" + n, "syl", n == 0 ? "--" : pct(syl),
                        "counts", counts, "tj", s.inList("recommend", u, code) ? "1" : "0", "gz", s.inList("attention", u, code) ? "1" : "0",
                        "F_0003", n4(s.nav(code)), "f_date", s.navDate(code).toString(), "f_slrq", first == null ? "" : first.toString(),
                        "f_syl", n == 0 ? "--" : pct(syl), "account_num", counts));
            }
            sort(rows, "syl", !"asc".equalsIgnoreCase(r.p("orderSx")));
            rows = page(rows, r.i("pageNum", 1), r.i("pageSize", 30));
            return rows.isEmpty() ? Resp.text("") : data(rows);
        });
        on("get_dttjfund.ashx", r -> { // regular-investment picks (Funds_CycleFund_Tj): f_type 0 = the house pool 67, 1 = the user's branch
            Row u = user(r);
            List<Row[]> picks = new ArrayList<>(); // {fund, start}
            if ("1".equals(r.p("f_type"))) {
                if (u != null)
                    for (Row t : s.where("bank_recommend", "bankID", u.s("bankID")))
                        picks.add(new Row[] {s.fund(t.s("f_jysdm")), new Row().with("d", t.s("tjDate"))});
            } else
                for (Row p : s.where("pools", "classid", "67"))
                    picks.add(new Row[] {s.fund(p.s("fcode")), new Row().with("d", p.s("startdate"))});
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row[] pk : picks) {
                if (pk[0] == null) continue;
                String code = pk[0].s("f_jysdm");
                int n = 0; // 1000 yuan on the start day and then every month
                double shares = 0;
                for (LocalDate d = Store.date(pk[1].s("d")); !d.isAfter(s.today); d = d.plusMonths(1)) {
                    Double nav = s.nav(code, d);
                    if (nav == null) continue;
                    shares += 1000 / nav;
                    n++;
                }
                Double syl = n == 0 ? null : shares * s.nav(code) / (1000.0 * n) - 1;
                rows.add(obj("f_name", pk[0].s("f_name"), "f_jysdm", code, "F_0003", n4(s.nav(code)), "f_date", s.navDate(code).toString(),
                        "f_slrq", pk[1].s("d"), "f_num", "" + n, "f_syl", pct(syl),
                        "account_num", "" + (u == null ? 0 : s.holders(u, code))));
            }
            sort(rows, "f_syl", true); // best first; the list shows the percent with its sign
            rows.forEach(m -> m.computeIfPresent("f_syl", (k, v) -> "--".equals(v) ? v : v + "%"));
            return rows.isEmpty() ? Resp.text("") : data(rows);
        });
        on("gettxfundbyjysdm.aspx", r -> { // funds of the same company, by type tab
            Row f = s.fund(r.p("f_jysdm"));
            int tab = r.i("f_type", 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row o : f == null ? List.<Row>of() : s.where("funds", "f_company", f.s("f_company"))) {
                if (tab > 0 && tab < TYPES.length && !o.s("f_type").equals(TYPES[tab])) continue;
                String code = o.s("f_jysdm");
                int[] rank = s.rank(code, x -> s.ret(x, "1d"));
                rows.add(obj("F_COMPANY", o.s("f_company"), "F_JYSDM", code, "F_NAME", o.s("f_name"), "F_0003", n4(s.nav(code)),
                        "F_DATE", s.navDate(code).toString(), "F_0002", frac(s.ret(code, "1d")), "F_0028", "" + rank[0], "F_0037", "" + rank[1],
                        "F_TYPE", o.s("f_type")));
            }
            sort(rows, "F_0002", !"asc".equalsIgnoreCase(r.p("orderSx")));
            return rows.isEmpty() ? Resp.text("") : data(rows);
        });
        on("themeclass.ashx", r -> {
            String action = r.p("action").toLowerCase(Locale.ROOT), id = r.p("f_classID");
            if (action.equals("band")) { // funds of a theme; percents
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Row tf : s.where("theme_funds", "f_classID", id)) {
                    String code = tf.s("f_jysdm");
                    rows.add(obj("F_NAME", s.name(code), "f_jysdm", code, "f_0030", type(code), "f_0004", pct(s.ret(code, "ytd")),
                            "f_0009", pct(s.ret(code, "3m"))));
                }
                sort(rows, "3".equals(r.p("ziDuan")) ? "f_0004" : "f_0009", !"asc".equalsIgnoreCase(r.p("orderBy")));
                rows = page(rows, r.i("page", 1), r.i("pageSize", 30));
                return rows.isEmpty() ? Resp.text("") : data(rows);
            }
            // qy with f_classID=0: the categories; qy/isAll with a category: its themes
            String parent = id.isEmpty() ? "0" : id;
            return data(s.where("themes", "parent", parent).stream().map(t -> obj("f_name", t.s("f_name"), "f_classID", t.s("f_classID"),
                    "f_isShow", t.s("flag"), "f_hot", t.s("flag"))).collect(Collectors.toList()));
        });
        on("getfundpool.aspx", r -> data(s.where("pools", "classid", r.p("classid")).stream()
                .map(p -> obj("f_0010", p.s("f_0010"), "fcode", p.s("fcode"), "fname", s.name(p.s("fcode")), "pool_name", p.s("pool_name")))
                .collect(Collectors.toList())));
        on("get_zhlist.ashx", r -> { // equal-weight portfolio returns, whole percents
            List<Row> pool = s.where("pools", "classid", r.p("class_id"));
            if (pool.isEmpty()) return data();
            Function<Function<String, Double>, Integer> avg = m -> (int) Math.round(100 * pool.stream().map(p -> m.apply(p.s("fcode")))
                    .filter(Objects::nonNull).mapToDouble(Double::doubleValue).average().orElse(0));
            LocalDate start = Store.date(pool.get(0).s("startdate"));
            return data(obj("yysy", avg.apply(c -> s.ret(c, "1m")), "yjsy", avg.apply(c -> s.ret(c, "3m")),
                    "bnsy", avg.apply(c -> s.ret(c, "6m")), "clyl", avg.apply(c -> s.ret(c, start, s.today)),
                    "pool_name", pool.get(0).s("pool_name")));
        });
    }

    /** Funds passing the f_type / f_bank (or f_tgjg) / f_com filters of a ranking request. */
    List<Row> filtered(Req r) {
        return s.t("funds").stream().filter(f -> match(r.p("f_type"), f.s("f_type")) && match(r.p("f_bank", "f_tgjg"), f.s("f_bank"))
                && match(r.p("f_com"), f.s("f_company")) && f.s("f_jysdm").startsWith(r.p("f_jysdm")))
                .collect(Collectors.toList());
    }

    // ---- one fund, managers --------------------------------------------------------------------

    void fundDetails() {
        on("getresultbymana.aspx", r -> { // manager search: the word in the name or the pinyin initials
            String w = r.p("word").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> rows = s.t("managers").stream()
                    .filter(m -> m.s("F_Name").contains(w) || m.s("f_pysx").toLowerCase(Locale.ROOT).contains(w))
                    .map(m -> obj("F_ID", m.s("F_ID"), "F_Name", m.s("F_Name"), "f_pysx", m.s("f_pysx"),
                            "f_company", s.t("manager_funds").stream().filter(t -> t.s("F_ID").equals(m.s("F_ID")) && t.s("EDATE").equals("--"))
                                    .map(t -> s.fund(t.s("f_jysdm")).s("f_company")).findFirst().orElse("")))
                    .collect(Collectors.toList());
            rows = page(rows, r.i("pageNum", 1), r.i("pageSize", 15));
            return rows.isEmpty() ? Resp.text("") : data(rows);
        });
        on("funddetails.aspx", r -> {
            Row f = s.fund(r.p("f_jysdm"));
            if (f == null) return data();
            String code = f.s("f_jysdm"), type = f.s("f_type");
            double years = Math.max(0.1, (s.today.toEpochDay() - Store.date(f.s("f_startdate")).toEpochDay()) / 365.25);
            Double all = s.ret(code, "all");
            Double dd = s.drawdown(code, s.start("1y"));
            double div = s.where("dividends", "f_jysdm", code).stream().filter(d -> d.s("kind").equals("1")).mapToDouble(d -> d.d("value")).sum();
            Function<String, String> rk = p -> { int[] k = s.rank(code, x -> s.ret(x, p)); return k[0] == 0 ? "--" : k[0] + "/" + k[1]; };
            Function<String, String> avg = p -> pct(s.typeAverage(type, x -> s.ret(x, p)));
            Double y1 = s.ret(code, "1y"), t1 = s.typeAverage(type, x -> s.ret(x, "1y"));
            return data(obj("F_0006", f.s("F_0006"), "F_NAME", f.s("f_name"), "F_TYPE1", type, "F_JJFG", f.s("f_style"), "F_JYSDM", code,
                    "f_date", s.navDate(code).toString(), "rzd", pct(s.ret(code, "1d")), "f_nhsy", pct(Math.pow(1 + all, 1 / years) - 1),
                    "ljzd", frac(all), "ljfh", n4(div), "f_yjdz", y1 == null || t1 == null ? "--" : pct(y1 - t1), "f_cap", f.s("f_cap"),
                    "F_SGZT", f.s("F_SGZT"), "f_ynks", pct(dd == null ? null : -dd), "F_TGJG", f.s("f_bank"),
                    "F_MANA", s.managers(code).stream().map(m -> m.s("F_Name")).collect(Collectors.joining(",")),
                    "f_tlks", pct(typeDrawdown(type) == null ? null : -typeDrawdown(type)), "jyy", pct(s.ret(code, "1m")), "jyj", pct(s.ret(code, "3m")), "jbn", pct(s.ret(code, "6m")),
                    "ljsy", pct(all), "tlxjyy", avg.apply("1m"), "tlxjyj", avg.apply("3m"), "tlxjbn", avg.apply("6m"), "tlxsyl", avg.apply("all"),
                    "jyypm", rk.apply("1m"), "jyjpm", rk.apply("3m"), "jbnpm", rk.apply("6m"), "f_0003", n4(s.nav(code)),
                    "F_COMPANY", f.s("f_company"), "f_benchmark", f.s("f_benchmark")));
        });
        on("getfundscore.aspx", r -> {
            Row f = s.fund(r.p("f_jysdm"));
            if (f == null) return data();
            String code = f.s("f_jysdm");
            Row c = s.first("companies", "f_company", f.s("f_company"));
            String[] score = new String[3];
            String[] periods = {"1m", "3m", "1y"};
            for (int i = 0; i < 3; i++) {
                String p = periods[i];
                int[] k = s.rank(code, x -> s.ret(x, p));
                score[i] = k[0] == 0 ? "" : "" + Math.round(100.0 * (k[1] - k[0] + 1) / k[1]);
            }
            int[] k = s.rank(code, x -> s.ret(x, "1y"));
            List<Row> mgr = s.managers(code);
            String m = mgr.isEmpty() ? "" : mgr.get(0).s("F_Name") + "，从业" + mgr.get(0).s("f_tznx") + "，" + mgr.get(0).s("f_czfg") + "风格";
            return data(obj("jdt1", score[0], "jdt2", score[1], "jdt3", score[2],
                    "f_0008", k[0] == 0 ? "成立不满一年，暂无年度排名。" : "近一年收益" + pct(s.ret(code, "1y")) + "%，同类" + k[1] + "只基金中排名第" + k[0] + "。",
                    "f_0009", "基金经理" + m + "。", "f_0010", (c == null ? f.s("f_company") : c.s("full_name")) + "，基金规模" + f.s("f_cap") + "亿元。",
                    "tel", c == null ? "" : c.s("tel"), "addr", c == null ? "" : c.s("addr"), "phone", c == null ? "" : c.s("phone"),
                    "emai", c == null ? "" : c.s("emai")));
        });
        on("get_fun_manage_all.aspx", r -> {
            String code = r.p("f_jysdm");
            List<Row> ms = s.managers(code);
            if (ms.isEmpty()) ms = s.where("manager_funds", "f_jysdm", code).stream().map(t -> s.first("managers", "F_ID", t.s("F_ID")))
                    .collect(Collectors.toList());
            return data(ms.stream().map(m -> obj("F_ID", m.s("F_ID"), "F_Name", m.s("F_Name"))).collect(Collectors.toList()));
        });
        on("get_fun_manage_intro.aspx", r -> {
            Row m = s.first("managers", "F_ID", r.p("f_id"));
            if (m == null) return data();
            List<Row> ten = s.where("manager_funds", "F_ID", m.s("F_ID"));
            double ann = 0, excess = 0;
            for (Row t : ten) {
                double[] a = annual(t);
                ann += a[0];
                excess += a[1];
            }
            return data(obj("f_name", m.s("F_Name"), "f_tznx", m.s("f_tznx"), "f_xgfg", m.s("f_xgfg"), "f_czfg", m.s("f_czfg"),
                    "f_glsl", "" + ten.stream().filter(t -> t.s("EDATE").equals("--")).count(),
                    "f_nhhb", pct(ten.isEmpty() ? null : ann / ten.size()), "f_nhce", pct(ten.isEmpty() ? null : excess / ten.size()),
                    "f_jl", m.s("f_jl")));
        });
        on("get_fun_manage_history.aspx", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row t : s.where("manager_funds", "F_ID", r.p("f_id"))) {
                String code = t.s("f_jysdm");
                Double ret = s.tenureReturn(t), avg = typeTenureReturn(t);
                rows.add(obj("FNAME", s.name(code), "FJYSDM", code, "FTYPE", type(code), "ljsy", pct(ret),
                        "cesy", ret == null || avg == null ? "--" : pct(ret - avg), "SDATE", t.s("SDATE"), "EDATE", t.s("EDATE")));
            }
            rows.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("SDATE")).reversed());
            return data(rows);
        });
    }

    Double typeDrawdown(String type) { return s.typeAverage(type, x -> s.drawdown(x, s.start("1y"))); }

    /** Average return of the tenure's fund type over the tenure's dates. */
    Double typeTenureReturn(Row t) {
        LocalDate end = t.s("EDATE").equals("--") ? s.today : Store.date(t.s("EDATE")), from = Store.date(t.s("SDATE"));
        return s.typeAverage(type(t.s("f_jysdm")), x -> s.ret(x, s.nav(x, from) == null ? s.navs.get(x).firstKey() : from, end));
    }

    /** {annualised return, annualised excess over the type} of a tenure. */
    double[] annual(Row t) {
        LocalDate end = t.s("EDATE").equals("--") ? s.today : Store.date(t.s("EDATE"));
        double years = Math.max(0.25, (end.toEpochDay() - Store.date(t.s("SDATE")).toEpochDay()) / 365.25);
        Double r = s.tenureReturn(t), a = typeTenureReturn(t);
        double ra = r == null ? 0 : years < 1 ? r : Math.pow(1 + r, 1 / years) - 1, aa = a == null ? 0 : years < 1 ? a : Math.pow(1 + a, 1 / years) - 1;
        return new double[] {ra, ra - aa};
    }

    // ---- clients (账户) ------------------------------------------------------------------------

    void clients() {
        on("getaccindexpie.aspx", r -> {
            int total = 0, up = 0, down = 0, empty = 0;
            for (Row c : s.clients(user(r))) {
                double[] a = s.account(c, s.today);
                total++;
                if (a[0] < 0.01) empty++;
                else if (a[1] >= 0) up++;
                else down++;
            }
            return data(obj("totalCount", total, "zsy", up, "fsy", down, "kc", empty));
        });
        on("get_account_new.aspx", r -> {
            List<Map<String, Object>> rows = accountList(r);
            return rows.isEmpty() ? Resp.text("") : data(rows);
        });
        on("addaccount.aspx", r -> { // type 1 add, 2 change, 3 delete
            Row u = user(r);
            String type = r.p("type");
            Row c = s.client(r.p("cid"));
            if (c != null && u != null && !c.s("UserId").equals(u.s("UserId"))) c = null;
            if (type.equals("3")) {
                if (c == null) return Resp.text("fail");
                String id = c.s("AutoId");
                s.t("clients").remove(c);
                s.t("holdings").removeIf(h -> h.s("AutoId").equals(id));
                s.t("trades").removeIf(t -> t.s("AutoId").equals(id));
                return Resp.text("OK");
            }
            if (type.equals("1")) {
                if (u == null || r.p("name").isEmpty()) return Resp.text("fail");
                int id = s.t("clients").stream().mapToInt(x -> x.i("AutoId")).max().orElse(1000) + 1;
                c = new Row().with("AutoId", id).with("UserId", u.s("UserId")).with("ACCOUNT_ID", "A" + (id + 9000)).with("CUST_NAME", "")
                        .with("c_type", "个人客户").with("c_ftype", "稳健型").with("c_sex", "").with("SyUp", "20").with("SyDown", "-10");
                s.t("clients").add(c);
            }
            if (c == null) return Resp.text("fail");
            String[][] fields = {{"name", "CUST_NAME"}, {"t1", "c_type"}, {"fg", "c_ftype"}, {"sex", "c_sex"}, {"accsyup", "SyUp"}, {"accsydown", "SyDown"}};
            for (String[] f : fields) if (!r.p(f[0]).isEmpty()) c.with(f[1], r.p(f[0]));
            return Resp.text("OK");
        });
        on("getclientuserinfo.aspx", r -> {
            Row c = s.client(r.p("cid"), r.p("aid"));
            if (c == null) return Resp.text("");
            double[] a = s.account(c, s.today);
            long unread = s.where("reports", "ACCOUNT_ID", c.s("ACCOUNT_ID")).stream().filter(x -> x.s("isNew").equals("0")).count();
            return data(obj("c_name", c.s("CUST_NAME"), "c_type", c.s("c_type"), "c_ftype", c.s("c_ftype"), "c_sex", c.s("c_sex"),
                    "zzc", n2(a[0]), "zsy", n2(a[1]), "zsyl", n2(rate(a)),
                    "rsyl", n2(a[0] - a[3] <= 0 ? 0 : a[3] / (a[0] - a[3]) * 100), "zdnum", (int) unread,
                    "AutoId", c.s("AutoId"), "ACCOUNT_ID", c.s("ACCOUNT_ID")));
        });
        on("getaccountsychart.aspx", r -> { // [[yield %, epoch ms], ...]; f_type 2 = 3 months, 3 = 6 months, 5 = 1 year, 4 = all
            Row c = s.client(r.p("accID"));
            List<Object> points = new ArrayList<>();
            if (c == null) return Resp.json(points);
            String ft = r.p("f_type");
            LocalDate from = s.start(ft.equals("3") ? "6m" : ft.equals("5") ? "1y" : ft.equals("4") ? "all" : "3m");
            TreeSet<LocalDate> dates = new TreeSet<>();
            for (String code : s.codes(c)) if (s.navs.containsKey(code)) dates.addAll(s.navs.get(code).keySet());
            for (Row t : s.where("trades", "AutoId", c.s("AutoId"))) dates.add(Store.date(t.s("date")));
            for (LocalDate d : dates.subSet(from, true, s.today, true)) {
                double[] a = s.account(c, d);
                if (a[2] > 0)
                    points.add(List.of(n2(a[1] / a[2] * 100), "" + d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            }
            return Resp.json(points);
        });
        on("getaccountfund.aspx", r -> {
            Row c = s.client(r.p("accID"));
            if (c == null) return Resp.text("");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Pos p : s.positions(c, s.today)) {
                Row h = s.where("holdings", "AutoId", c.s("AutoId")).stream().filter(x -> x.s("f_jysdm").equals(p.code)).findFirst().orElse(null);
                rows.add(obj("f_name", s.name(p.code), "f_jysdm", p.code, "fe", n2(p.shares), "f_nav", n4(s.nav(p.code)),
                        "f_date", s.navDate(p.code).toString(), "r_syl", frac(s.ret(p.code, "1d")), "TOTAL_FEN_HONG", n2(p.div),
                        "sz", n2(p.value), "z_yk", n2(p.profit()), "z_syl", frac(p.rate()), "r_yk", n2(p.dayPl), "isDt", p.dt ? 1 : 0,
                        "jjsyUp", h == null ? "20" : h.s("jjsyUp"), "jjsyDown", h == null ? "-10" : h.s("jjsyDown"), "f_0030", type(p.code)));
            }
            return data(rows);
        });
        on("delaccfund.aspx", r -> {
            Row c = s.client(r.p("cid"), r.p("accid"));
            String code = r.p("f_jysdm");
            if (c == null) return Resp.text("fail");
            String id = c.s("AutoId");
            boolean gone = s.t("trades").removeIf(t -> t.s("AutoId").equals(id) && t.s("f_jysdm").equals(code));
            gone |= s.t("holdings").removeIf(h -> h.s("AutoId").equals(id) && h.s("f_jysdm").equals(code));
            return Resp.text(gone ? "ok" : "fail");
        });
        on("getaccountzdinfo.aspx", r -> { // health-check reports of an account
            if (r.p("action").equals("1")) {
                Row rep = s.first("reports", "infoId", r.p("advID"));
                if (rep != null) rep.with("isNew", "1");
                return Resp.text(rep == null ? "fail" : "OK");
            }
            Row c = s.client(r.p("accid"));
            String acc = c == null ? "?" : c.s("ACCOUNT_ID");
            List<Row> reps = s.where("reports", "ACCOUNT_ID", acc);
            int[] unread = new int[3];
            for (Row x : reps) if (x.s("isNew").equals("0") && x.i("f_type") < 3) unread[x.i("f_type")]++;
            List<Map<String, Object>> rows = reps.stream().filter(x -> x.s("f_type").equals(r.p("f_type").isEmpty() ? "0" : r.p("f_type")))
                    .sorted(Comparator.comparing((Row x) -> x.s("f_date")).reversed())
                    .map(x -> obj("title", x.s("title"), "f_date", x.s("f_date"), "infoId", x.s("infoId"), "isNew", x.i("isNew"), "content", x.s("content")))
                    .collect(Collectors.toList());
            List<Map<String, Object>> applies = s.where("report_applies", "ACCOUNT_ID", acc).stream()
                    .sorted(Comparator.comparing((Row x) -> x.s("f_date")).reversed())
                    .map(x -> obj("f_date", x.s("f_date"), "finalLine", x.s("finalLine"))).collect(Collectors.toList());
            return Resp.json(obj("data1", List.of(obj("zczd", unread[0], "yhjy", unread[1], "yhpg", unread[2])),
                    "data", page(rows, r.i("pageNum", 1), r.i("pageSize", 30)), "data2", applies));
        });
        on("insertnewreport.aspx", r -> {
            Row c = s.client(r.p("aid"), r.p("cid"));
            if (c == null) return Resp.text("fail");
            s.t("report_applies").add(new Row().with("ACCOUNT_ID", c.s("ACCOUNT_ID")).with("f_date", s.today)
                    .with("finalLine", "预计" + s.today.plusDays(5) + "前完成优化方案"));
            return Resp.text("ok");
        });
    }

    /** The user's clients as Get_Account_new lists them: name, yield and market-value filters, order, rank, page. */
    List<Map<String, Object>> accountList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row c : s.clients(user(r))) {
            if (!c.s("CUST_NAME").contains(r.p("cname"))) continue;
            double[] a = s.account(c, s.today);
            double rate = rate(a);
            if (!within(rate, r.p("syls"), r.p("syle")) || !within(a[0], r.p("szs"), r.p("sze"))) continue;
            rows.add(obj("pm", 0, "CUST_NAME", c.s("CUST_NAME"), "zsyl", n2(rate), "zyk", n2(a[1]), "sz", n2(a[0]),
                    "AutoId", c.s("AutoId"), "ACCOUNT_ID", c.s("ACCOUNT_ID"), "SyUp", c.s("SyUp"), "SyDown", c.s("SyDown")));
        }
        sort(rows, "1".equals(r.p("orderBy")) ? "sz" : "zyk", !"asc".equalsIgnoreCase(r.p("orderSx")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("pm", i + 1);
        return page(rows, r.i("pageNum", 1), r.i("pageSize", 10));
    }

    // ---- e-mails: kept in an outbox, nothing leaves the machine ----------------------------------

    void mails() {
        on("sendemail.html", r -> { // type 1: a report (SuggestDetails, zhid = its infoId); type 2: the client list (AccountList)
            Row u = user(r);
            if (r.p("type").equals("2")) {
                StringBuilder b = new StringBuilder();
                for (Map<String, Object> m : accountList(r))
                    b.append(m.get("pm")).append(". ").append(m.get("CUST_NAME")).append("（").append(m.get("ACCOUNT_ID")).append("）：收益率 ")
                            .append(m.get("zsyl")).append("%，盈亏 ").append(m.get("zyk")).append(" 元，市值 ").append(m.get("sz")).append(" 元\n");
                return mail(u, "客户列表", b.toString());
            }
            Row rep = s.first("reports", "infoId", r.p("zhid")), c = rep == null ? null : s.client(rep.s("ACCOUNT_ID"));
            return c == null ? mail(u, "", "") : mail(u, c.s("CUST_NAME") + "的" + rep.s("title"), rep.s("f_date") + "\n" + rep.s("content") + "\n");
        });
        on("sendreporttoemail.aspx", r -> { // PublicWebView 59 (健诊): the report of the accounts in cid
            StringBuilder b = new StringBuilder(), names = new StringBuilder();
            for (String id : r.p("cid").split(",")) {
                Row c = s.client(id);
                if (c == null) continue;
                names.append(names.length() == 0 ? "" : "、").append(c.s("CUST_NAME"));
                double[] a = s.account(c, s.today);
                b.append(c.s("CUST_NAME")).append("（").append(c.s("ACCOUNT_ID")).append("）").append(s.today).append("：总资产 ").append(n2(a[0]))
                        .append(" 元，总盈亏 ").append(n2(a[1])).append(" 元，收益率 ").append(n2(rate(a))).append("%\n");
                for (Pos p : s.positions(c, s.today))
                    b.append("  ").append(s.name(p.code)).append("(").append(p.code).append(")：市值 ").append(n2(p.value))
                            .append(" 元，盈亏 ").append(n2(p.profit())).append(" 元\n");
            }
            return mail(user(r), names + "的健诊报表", b.toString());
        });
    }

    /** Puts an e-mail to the user's address in the outbox (one file under the build directory) and answers a page saying so. */
    Resp mail(Row u, String subject, String body) throws IOException {
        String to = u == null ? "" : u.s("email"), said;
        if (to.isEmpty() || body.isEmpty()) said = "邮件未发送：" + (to.isEmpty() ? "没有收件人的邮箱" : "没有可发送的内容");
        else {
            Path outbox = Files.createDirectories(Paths.get(System.getProperty("build.dir", "target"), "outbox"));
            Files.writeString(Files.createTempFile(outbox, "mail-", ".txt"), "To: " + to + "\nSubject: " + subject + "\n\n" + body);
            said = "《" + subject + "》已发送至 " + u.s("GameUserName") + "（" + to + "）";
        }
        return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的邮箱</title></head><body><p>" + StubServer.esc(said)
                + "</p></body></html>");
    }

    // ---- alerts ----------------------------------------------------------------------------

    void alerts() {
        on("gettomakemoney.aspx", r -> { // 赚钱啦 (action 1) / 亏损了 (action 2); readid marks one read
            Row u = user(r);
            if (!r.p("readid").isEmpty()) {
                if (u == null) return Resp.text("fail");
                s.markRead(u, r.p("readid"));
                return Resp.text("OK");
            }
            if (u == null) return Resp.text("NoRecord");
            int action = r.i("action", 1);
            boolean perAccount = r.p("ftype").equals("1");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Alert a : s.moneyAlerts(u, action, perAccount)) {
                boolean read = s.read(u, a.id);
                if (!readTypeOk(r, read)) continue;
                Row c = a.client;
                if (perAccount) {
                    double[] acc = s.account(c, s.today);
                    rows.add(obj("CUST_NAME", c.s("CUST_NAME"), "ACCOUNT_ID", c.s("ACCOUNT_ID"), "AutoId", c.s("AutoId"), "id", a.id,
                            "f_readstatus", read ? 1 : 0, "zyk", n2(acc[1]), "zsyl", n2(a.rate), "sz", n2(acc[0])));
                } else {
                    String code = a.pos.code;
                    rows.add(obj("CUST_NAME", c.s("CUST_NAME"), "account_id", c.s("ACCOUNT_ID"), "autoid", c.s("AutoId"), "id", a.id,
                            "f_readstatus", read ? 1 : 0, "f_jysdm", code, "f_name", s.name(code), "f_0030", type(code),
                            "gz", s.inList("attention", u, code) ? 1 : 0, "tj", s.inList("recommend", u, code) ? 1 : 0,
                            "Amount", n2(a.amount), "f_sy", n2(a.rate)));
                }
            }
            sort(rows, perAccount ? "zsyl" : "f_sy", !"asc".equalsIgnoreCase(r.p("orderSx")) == (action == 1));
            rows = page(rows, r.i("pageNum", 1), r.i("pageSize", 30));
            return rows.isEmpty() ? Resp.text("NoRecord") : data(rows);
        });
        on("get_fhinfo.ashx", r -> { // 分钱啦: f_type 1 dividends, 2 splits, 0 both
            Row u = user(r);
            if (u == null) return Resp.text("NoRecord");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row d : s.dividendEvents(u, r.i("f_type", 0))) {
                String id = "D" + d.s("id"), code = d.s("f_jysdm");
                boolean read = s.read(u, id);
                if (readTypeOk(r, read))
                    rows.add(obj("id", id, "counts", s.holders(u, code), "f_name", s.name(code), "f_jysdm", code, "f_0002", d.s("value"),
                            "f_date", d.s("f_date"), "f_0030", type(code), "f_readstatus", read ? 1 : 0, "kind", d.s("kind")));
            }
            rows = page(rows, r.i("pagenum", 1), r.i("pageSize", 30));
            return rows.isEmpty() ? Resp.text("NoRecord") : data(rows);
        });
        on("get_changemanager.ashx", r -> { // 换人啦: f_type 1 = only funds my clients hold
            Row u = user(r);
            if (u == null) return Resp.text("NoRecord");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row m : s.managerChanges(u)) {
                String code = m.s("f_jysdm");
                int holders = s.holders(u, code);
                boolean read = s.read(u, m.s("id"));
                if ((r.p("f_type").equals("1") && holders == 0) || !readTypeOk(r, read)) continue;
                rows.add(obj("id", m.s("id"), "f_date", m.s("f_date"), "f_jysdm", code, "f_name", s.name(code), "f_type", m.s("f_type"),
                        "f_manager", m.s("f_manager"), "counts", holders, "f_readstatus", read ? 1 : 0, "f_0030", type(code)));
            }
            rows = page(rows, r.i("pagenum", 1), r.i("pageSize", 30));
            return rows.isEmpty() ? Resp.text("NoRecord") : data(rows);
        });
        on("updatetipfundmanager.aspx", r -> {
            Row u = user(r);
            if (u == null) return Resp.text("fail");
            s.markRead(u, Store.changeId(r.p("f_jysdm"), r.p("f_date"), r.p("f_type")));
            return Resp.text("success");
        });
        on("getfundsbynotouch.aspx", r -> { // 有风险: held funds that fell over the last month
            Row u = user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Row f : s.t("funds")) {
                String code = f.s("f_jysdm");
                Double m1 = s.ret(code, "1m");
                int holders = u == null ? 0 : s.holders(u, code);
                if (holders > 0 && m1 != null && m1 < 0)
                    rows.add(obj("fname", f.s("f_name"), "fcode", code, "F_0003", pct(m1), "F_0002", pct(s.ret(code, "6m")), "counts", holders));
            }
            sort(rows, "F_0003", false);
            return data(page(rows, r.i("pageNum", 1), r.i("pageSize", 30)));
        });
    }

    static boolean readTypeOk(Req r, boolean read) {
        String t = r.p("readType");
        return t.isEmpty() || t.equals(read ? "1" : "0");
    }

    // ---- articles, questions, sharing --------------------------------------------------------

    void contentAndSharing() {
        on("get_article.aspx", r -> articles(r, r.p("class_id").trim()));
        on("ds_articleop.aspx", r -> { // class_id is a class name here
            Row t = s.first("article_types", "class_name", r.p("class_id").trim());
            return articles(r, t == null ? r.p("class_id").trim() : t.s("id"));
        });
        on("getarticletypename.aspx", r -> data(s.t("article_types").stream()
                .map(t -> obj("class_name", t.s("class_name"), "id", t.i("id"))).collect(Collectors.toList())));
        on("get_question_list.ashx", r -> {
            Row u = user(r);
            String type = r.p("typeid");
            List<Map<String, Object>> rows = u == null ? List.of() : s.where("questions", "UserId", u.s("UserId")).stream()
                    .filter(q -> type.isEmpty() || type.equals("0") || q.s("type").equals(type))
                    .sorted(Comparator.comparing((Row q) -> q.s("time")).reversed())
                    .map(q -> obj("id", q.s("id"), "t_Question_Type", q.i("type"), "t_Question_Time", q.s("time"),
                            "t_Question_Content", q.s("content"), "t_HandleContent", q.s("answer")))
                    .collect(Collectors.toList());
            rows = page(rows, r.i("pageNum", 1), r.i("pageSize", 15));
            return rows.isEmpty() ? Resp.text("N") : data(rows);
        });
        on("send_question.ashx", r -> {
            Row u = user(r);
            String text = r.p("Questrion");
            if (u == null || text.isBlank()) return Resp.text("0");
            String type = r.p("Question_Type").matches("[1-4]") ? r.p("Question_Type") : "1";
            s.t("questions").add(new Row().with("id", s.newId()).with("UserId", u.s("UserId")).with("type", type)
                    .with("time", s.now())
                    .with("content", text.trim()).with("answer", "").with("tzstyle", r.p("tzstyle")));
            return Resp.text("1");
        });
        on("sharehistory.aspx", r -> {
            Row u = user(r);
            if (r.p("action").equals("1")) {
                Row sh = new Row().with("ResId", s.newId()).with("userid", u == null ? r.p("userid") : u.s("UserId"))
                        .with("f_url", r.p("f_url")).with("f_content", r.p("f_content")).with("f_date", s.now());
                s.shares.add(sh);
                return data(obj("ResId", sh.s("ResId")));
            }
            List<Map<String, Object>> rows = s.shares.stream().filter(x -> u != null && x.s("userid").equals(u.s("UserId")))
                    .map(x -> obj("ResId", x.s("ResId"), "f_content", x.s("f_content"), "f_url", x.s("f_url"), "f_date", x.s("f_date")))
                    .collect(Collectors.toList());
            return data(page(rows, r.i("pagenum", 1), r.i("pagesize", 30)));
        });
        on("getshareimgbyid.aspx", r -> data(images(user(r))));
        on("uploadshareimage.aspx", r -> {
            Row u = user(r);
            byte[] img = r.files.get("shareImg");
            if (u == null || img == null || img.length == 0) return Resp.text("fail");
            String name = "img_" + s.newId(), ext = r.fileNames.getOrDefault("shareImg", "").toLowerCase(Locale.ROOT).endsWith(".jpg") ? ".jpg" : ".png";
            String url = "ShareImg/user/" + u.s("UserId") + "/" + name + ext;
            s.uploads.put(StubServer.key("/" + url), img);
            s.t("share_images").add(new Row().with("owner", "user:" + u.s("UserId")).with("imgName", name).with("imgUrl", url));
            return data(images(u));
        });
        on("deleteshareimg.aspx", r -> {
            Row u = user(r);
            String name = r.p("imgName");
            List<Row> mine = s.t("share_images").stream().filter(x -> u != null && x.s("owner").equals("user:" + u.s("UserId"))
                    && x.s("imgName").equals(name)).collect(Collectors.toList());
            for (Row x : mine) s.uploads.remove(StubServer.key("/" + x.s("imgUrl")));
            boolean gone = s.t("share_images").removeAll(mine);
            return Resp.text(gone ? "OK" : "fail");
        });
    }

    Resp articles(Req r, String classId) {
        List<Row> all = s.t("articles").stream().filter(a -> classId.isEmpty() || classId.equals("0") || a.s("class_id").equals(classId))
                .sorted(Comparator.comparing((Row a) -> a.s("PostDate")).thenComparing(a -> a.s("ID")).reversed()).collect(Collectors.toList());
        List<Map<String, Object>> rows = page(all, r.i("pageNum", 1), r.i("pageSize", 10)).stream()
                .map(a -> obj("ID", a.s("ID"), "Image", a.s("Image"), "Title", a.s("Title"), "Summary", a.s("Summary"), "PostDate", a.s("PostDate"),
                        "ToUrl", a.s("ToUrl"), "class_id", a.s("class_id")))
                .collect(Collectors.toList());
        return Resp.json(obj("data", rows, "totalCount", rows.size())); // the callers read it as the rows of this page
    }

    /** Share icons a user may pick: the default, his branch's, his own uploads (newest last). */
    List<Map<String, Object>> images(Row u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row x : s.t("share_images"))
            if (x.s("owner").equals("all") || (u != null && (x.s("owner").equals("bank:" + u.s("bankID")) || x.s("owner").equals("user:" + u.s("UserId")))))
                out.add(obj("imgName", x.s("imgName"), "imgUrl", x.s("imgUrl")));
        return out;
    }

    // ---- feeds behind the lead's util.Tools, and the version file ---------------------------------

    void toolsFeeds() {
        on("getfundlist.aspx", r -> { // Tools.addData: funds above maxID
            int max = r.i("maxID", 0);
            return data(s.t("funds").stream().filter(f -> f.i("ID") > max).sorted(Comparator.comparing((Row f) -> f.i("ID")))
                    .map(f -> obj("f_jysdm", f.s("f_jysdm"), "f_name", f.s("f_name"), "f_pyjc", f.s("f_pyjc"), "ID", f.i("ID"), "f_jysdm1", f.s("f_jysdm1")))
                    .collect(Collectors.toList()));
        });
        on("getmarketindex.aspx", r -> { // Tools.doHttpGet: name,level,change,percent;...
            Map<String, List<Row>> byName = new LinkedHashMap<>();
            for (Row x : s.t("indices")) byName.computeIfAbsent(x.s("name"), k -> new ArrayList<>()).add(x);
            List<String> out = new ArrayList<>();
            for (var e : byName.entrySet()) {
                List<Row> rows = e.getValue();
                rows.sort(Comparator.comparing(x -> x.s("date")));
                double last = rows.get(rows.size() - 1).d("close"), prev = rows.size() > 1 ? rows.get(rows.size() - 2).d("close") : last;
                out.add(e.getKey() + "," + n2(last) + "," + n2(last - prev) + "," + n2((last - prev) / prev * 100));
            }
            return Resp.text(String.join(";", out));
        });
        on("postdeviceinfo.aspx", r -> { // Tools.postData
            Row d = new Row();
            for (String k : new String[] {"user_id", "cid", "province", "city", "district", "version"}) d.with(k, r.p(k));
            s.devices.add(d.with("time", s.now()));
            return Resp.text("OK");
        });
        on("version.js", r -> Resp.json(List.of(obj("verCode", Integer.parseInt(s.first("app", "key", "verCode").s("value")),
                "verName", s.first("app", "key", "verName").s("value")))));
    }

    // ---- helpers ---------------------------------------------------------------------------

    Row user(Req r) { return s.user(r.p("userid", "user_id", "uid")); }

    /** A client's yield in percent from Store.account's figures (profit over the amount bought). */
    static double rate(double[] a) { return a[2] == 0 ? 0 : a[1] / a[2] * 100; }

    String type(String code) { Row f = s.fund(code); return f == null ? "" : f.s("f_type"); }

    static Resp data(Object... rows) { return Resp.json(obj("data", Arrays.asList(rows))); }

    static Resp data(List<?> rows) { return Resp.json(obj("data", rows)); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A list filter: empty, 全部 or 不限 takes all; else any of the comma/space separated names. */
    static boolean match(String filter, String value) {
        if (filter == null || filter.isBlank()) return true;
        for (String t : filter.split("[,;|、，\\s]+"))
            if (t.equals("全部") || t.equals("不限") || (!t.isEmpty() && (value.contains(t) || (!value.isEmpty() && t.contains(value)))))
                return true;
        return false;
    }

    static boolean within(double v, String lo, String hi) {
        Double a = num(lo), b = num(hi);
        return (a == null || v >= a) && (b == null || v <= b);
    }

    static Double num(Object o) {
        try { return Double.parseDouble(String.valueOf(o).trim()); } catch (RuntimeException e) { return null; }
    }

    /** Sorts rows by a numeric column; values that are not numbers ("--") always go last. */
    static void sort(List<Map<String, Object>> rows, String key, boolean desc) {
        rows.sort((a, b) -> {
            Double x = num(a.get(key)), y = num(b.get(key));
            if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
            return desc ? Double.compare(y, x) : Double.compare(x, y);
        });
    }

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int from = Math.max(0, (Math.max(1, pageNum) - 1) * Math.max(1, pageSize));
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, pageSize))));
    }

    static String fmt(String f, double v) {
        String s = String.format(Locale.ROOT, f, v);
        return s.matches("-0\\.0*") ? s.substring(1) : s;
    }

    static String n2(double v) { return fmt("%.2f", v); }

    static String n4(Double v) { return v == null ? "" : fmt("%.4f", v); }

    /** A fraction as a percent with two decimals ("5.23"), or "--". */
    static String pct(Double f) { return f == null || f.isNaN() ? "--" : fmt("%.2f", f * 100); }

    /** A fraction with six decimals ("0.052300"), or "--". */
    static String frac(Double f) { return f == null || f.isNaN() ? "--" : fmt("%.6f", f); }
}
