// Shows each call the app makes into a page: the function name and its arguments.
function show(name, args) {
  var p = document.createElement('p');
  p.textContent = name + '(' + Array.prototype.join.call(args, ', ') + ')';
  document.getElementById('out').appendChild(p);
}
