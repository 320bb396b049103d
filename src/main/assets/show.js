// What the pages share: the request to the web service, a row of a list, and show.
// Each page keeps the functions the app calls into it; they fill the page from the web service, and
// its buttons call back into the app through openFundListner (Interface.CallJavascript).

// Shows each call the app makes into a page: the function name and its arguments.
function show(name, args) {
  var p = document.createElement('p');
  p.textContent = name + '(' + Array.prototype.join.call(args, ', ') + ')';
  document.getElementById('out').appendChild(p);
}

// GETs url and hands the text of the answer to done; a failed request is the app's LoadError.
function request(url, done) {
  var x = new XMLHttpRequest();
  x.onreadystatechange = function () {
    if (x.readyState != 4) return;
    if (x.status == 200) done(x.responseText);
    else if (window.openFundListner) openFundListner.LoadError();
  };
  x.open('GET', url, true);
  x.send();
}

// The rows of an answer {data:[...]}; none for an empty or a text answer (NODATA, NoRecord, ...).
function rows(text) {
  try {
    var o = JSON.parse(text);
    return o && o.data ? o.data : [];
  } catch (e) {
    return [];
  }
}

// Adds a row to the list with that id: its texts, then a button for each [label, action].
function row(id, texts, buttons) {
  var p = document.createElement('p');
  p.appendChild(document.createTextNode(texts.join('  ')));
  for (var i = 0; buttons && i < buttons.length; i++) p.appendChild(button(buttons[i][0], buttons[i][1]));
  document.getElementById(id).appendChild(p);
  return p;
}

function button(label, action) {
  var b = document.createElement('button');
  b.textContent = label;
  b.onclick = action;
  return b;
}

// Empties the element with that id, or puts a text in it.
function put(id, text) {
  document.getElementById(id).textContent = text || '';
}

// The value of the input with that id.
function val(id) {
  return document.getElementById(id).value;
}

// Fills the list with that id from the answer of url: each(item) for each row of it, or the empty text.
function list(id, url, empty, each) {
  request(url, function (text) {
    put(id);
    var d = rows(text);
    if (d.length == 0) put(id, empty || '暂无数据');
    d.forEach(each);
  });
}

// A fund row's buttons: its page, and the user's clients who hold it when there are any.
function fundButtons(code, name, uid, counts) {
  var b = [['详情', function () { openFundListner.openFund(code, name, ''); }]];
  if ('' + counts != '0') b.push(['持有客户', function () { openFundListner.acc_kh(code, uid); }]);
  return b;
}

// Shows the values a page was given, each after its label.
function given(id, labels, values) {
  put(id);
  for (var i = 0; i < labels.length; i++) row(id, [labels[i] + ' ' + values[i]]);
}

// Two decimals, as the app's Tools.formatData; a value that is no number stays as it is.
function n2(v) {
  return isNaN(parseFloat(v)) ? v : parseFloat(v).toFixed(2);
}

// A fraction as a percent with two decimals; "--" stays.
function pct(v) {
  return v == '--' ? v : n2(v * 100) + '%';
}

// 赚钱啦 (action 1) and 亏损了 (action 2) as the app lists them: by fund, or by client (总收益), unread or read.
// share(f) shares a fund's row; zh names the client view's share (Tzh, Hzh).
function moneyAlerts(uid, action, share, zh) {
  var acc = val('view') == '2';
  list('list', 'http://wap2.fundservice.example/WebService/JsonData/GetTomakemoney.aspx?user_id=' + uid + '&action=' + action + (acc
      ? '&pageNum=1&pageSize=30&ftype=1&maxID=0&readType=' + val('readType')
      : '&readType=' + val('readType') + '&pageNum=1&pageSize=30&maxID=0') + '&orderSx=desc', '', function (f) {
    if (acc) row('list', [f.CUST_NAME, '总收益 ' + n2(f.zyk), '收益率 ' + n2(f.zsyl) + '%', '市值 ' + n2(f.sz)], [
      ['客户详情', function () { openFundListner.openGetAccSyFund(f.ACCOUNT_ID, f.AutoId, f.CUST_NAME); }],
      ['分享', function () { openFundListner.openFundTomakemoneyShareZH(f.CUST_NAME, n2(f.zyk), n2(f.zsyl), zh); }]]);
    else row('list', [f.CUST_NAME, f.f_name, f.f_jysdm + (f.gz == 1 ? ' 已关注' : '') + (f.tj == 1 ? ' 已推荐' : ''),
        '收益 ' + f.Amount, '收益率 ' + f.f_sy + '%'], [
      ['详情', function () { openFundListner.openFund(f.f_jysdm, f.f_name, ''); }],
      ['客户详情', function () { openFundListner.openGetAccSyFund(f.account_id, f.autoid, f.CUST_NAME); }],
      ['分享', function () { share(f); }]]);
  });
}

// A health-check report of a client's account (AccountZczd, AccountYhjy, AccountYhxg): type 1 资产诊断,
// 2 优化建议, 3 优化评估 (f_type one less); zhid is the report's infoId.
function report(type, uid, zhid, aid) {
  request('http://wap2.fundservice.example/WebService/jsondata/GetAccountZdInfo.aspx?userid=' + uid + '&accid=' + aid
      + '&f_type=' + (type - 1) + '&action=0&pageSize=30&pageNum=1', function (text) {
    put('report');
    var d = rows(text).filter(function (r) { return r.infoId == zhid; });
    if (d.length == 0) return put('report', '暂无数据');
    put('head', d[0].title);
    row('report', ['(' + d[0].f_date + ')']);
    row('report', [d[0].content]);
  });
}

// The market indices (大盘行情) as the home screen shows them: the first n, or all without n.
function indices(n) {
  request('http://wap2.fundsite.example/WebService/JsonData/GetMarketIndex.aspx', function (text) {
    put('list');
    var d = text ? text.split(';').slice(0, n) : [];
    if (d.length == 0) put('list', '暂无数据');
    d.forEach(function (r) {
      var a = r.split(',');
      row('list', [a[0], '点位 ' + num(a[1]), '涨跌 ' + num(a[2]) + ' (' + num(a[3]) + '%)']);
    });
  });
}

// As the home screen shows an index value: rounded to two places, "" as 0.00.
function num(v) {
  if (!v) return '0.00';
  var s = String(Math.round(Number(v) * 100) / 100);
  return s.indexOf('.') < 0 ? s + '.0' : s;
}

// A client's holding of one fund (GetAccountFund), as CustomerFundDetails shows it, into 'fund'; then done().
function holding(accid, code, fe, done) {
  request('http://wap2.fundsite.example/WebService/JsonData/GetAccountFund.aspx?accID=' + accid, function (text) {
    put('fund');
    var d = rows(text).filter(function (f) { return f.f_jysdm == code; });
    if (d.length == 0) row('fund', [code, '持有份额 ' + n2(fe), '暂无数据']);
    d.forEach(function (f) {
      row('fund', [f.f_name, f.f_jysdm, '持有份额 ' + n2(f.fe)]);
      row('fund', ['净值 ' + f.f_nav + '/' + f.f_date.replace(/\//g, '-').substring(0, 10), '日收益率 ' + pct(f.r_syl)]);
      row('fund', ['市值 ' + n2(f.sz) + '元', '总盈亏 ' + n2(f.z_yk) + '元', '总收益率 ' + pct(f.z_syl), '日盈亏 ' + n2(f.r_yk) + '元']);
      if (f.TOTAL_FEN_HONG != '0.00') row('fund', ['分红：' + n2(f.TOTAL_FEN_HONG) + '元']);
    });
    if (done) done();
  });
}

// An alert line in percent (收益预警), "--" when there is none.
function line(v) {
  return v == null || v === '' || v == 'null' ? '--' : v + '%';
}

// A recommended fund's NAV and percents as the home page's lists show them (six characters; 暂无数据).
function nav(v) {
  return v == '' ? '--' : v.substring(0, 6);
}

function percent(v) {
  return v == '' ? '暂无数据' : v + '%';
}
