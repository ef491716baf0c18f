/*
 * Browser side of end-user monitoring, loaded by the script the agent injects into each page
 * (RUMManager.getInjectionJS). It gives that script the two objects it calls: BrowserDetect
 * (browser, version, OS) and BOOMR (addVar, init, plugins.RT.startTimer). When the page has loaded
 * it sends one GET to the beacon URL (BeaconServlet): the page URL as u, t_done (navigation start
 * to load, ms), t_page (from startTimer('t_page') to load, ms) and every variable addVar was given
 * (server, clientId, traceId, t_backend, b_name, b_ver, code, ...).
 */
var BrowserDetect = (function () {
	var ua = navigator.userAgent;
	var browsers = [["Edge", /Edg(?:e|A|iOS)?\/([\d.]+)/], ["Opera", /OPR\/([\d.]+)/],
		["Chrome", /Chrome\/([\d.]+)/], ["Firefox", /Firefox\/([\d.]+)/],
		["Explorer", /(?:MSIE |rv:)([\d.]+)/], ["Safari", /Version\/([\d.]+).*Safari/]];
	var result = {browser: "Unknown", version: "0", OS: "Unknown"};
	for (var i = 0; i < browsers.length; i++) {
		var m = ua.match(browsers[i][1]);
		if (m) {
			result.browser = browsers[i][0];
			result.version = m[1].split(".")[0];
			break;
		}
	}
	var systems = [["Windows", /Win/], ["Mac", /Mac/], ["iPhone/iPod", /iPhone|iPod/],
		["Android", /Android/], ["Linux", /Linux/]];
	for (var j = 0; j < systems.length; j++) {
		if (systems[j][1].test(navigator.platform + " " + ua)) {
			result.OS = systems[j][0];
			break;
		}
	}
	return result;
})();

var BOOMR = (function () {
	var vars = {};
	var timers = {};
	var config = {};
	var sent = false;

	function now() {
		return new Date().getTime();
	}

	function navigationStart() {
		if (window.performance && window.performance.timing && window.performance.timing.navigationStart) {
			return window.performance.timing.navigationStart;
		}
		return timers.t_page;
	}

	function send() {
		if (sent || !config.beacon_url) {
			return;
		}
		sent = true;
		var end = now();
		var params = {u: document.location.href, t_done: end - navigationStart()};
		if (timers.t_page) {
			params.t_page = end - timers.t_page;
		}
		for (var k in vars) {
			if (vars.hasOwnProperty(k) && vars[k] !== undefined && vars[k] !== null) {
				params[k] = vars[k];
			}
		}
		var query = [];
		for (var p in params) {
			if (params.hasOwnProperty(p)) {
				query.push(encodeURIComponent(p) + "=" + encodeURIComponent(params[p]));
			}
		}
		var url = config.beacon_url + (config.beacon_url.indexOf("?") < 0 ? "?" : "&") + query.join("&");
		new Image().src = url;
	}

	return {
		addVar: function (name, value) {
			if (typeof name === "object") {
				for (var k in name) {
					if (name.hasOwnProperty(k)) {
						vars[k] = name[k];
					}
				}
			} else {
				vars[name] = value;
			}
			return this;
		},
		init: function (c) {
			config = c || {};
			if (document.readyState === "complete") {
				setTimeout(send, 0);
			} else if (window.addEventListener) {
				window.addEventListener("load", function () { setTimeout(send, 0); }, false);
			} else if (window.attachEvent) {
				window.attachEvent("onload", send);
			}
			return this;
		},
		plugins: {
			RT: {
				startTimer: function (name) {
					timers[name] = now();
					return this;
				}
			}
		}
	};
})();
