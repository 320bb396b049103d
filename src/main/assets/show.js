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
