/*
 * 页面与原生的桥接库。
 * bridge.exec(service, action, args, onResult)：调用原生服务，onResult(message) 收到服务结果json。
 * 同步action的结果由 NativeBridge.exec 直接返回；异步action的结果由原生放入回调队列，
 * 本库在有待回调时轮询 NativeBridge.poll() 取出执行，语句形如 bridge.callbackFromNative(id, {status, message, keepCallback})。
 */
(function () {
	var STATUS_NO_RESULT = 0;
	var callbacks = {};
	var pending = 0;
	var nextId = 0;
	var timer = null;

	function poll() {
		var js = window.NativeBridge.poll();
		if (js) {
			eval(js);
		}
		if (pending <= 0 && timer) {
			clearInterval(timer);
			timer = null;
		}
	}

	function Channel() {
		this.handlers = [];
	}
	Channel.prototype.subscribe = function (f) {
		this.handlers.push(f);
	};
	Channel.prototype.fire = function () {
		for (var i = 0; i < this.handlers.length; i++) {
			this.handlers[i]();
		}
	};
	var channel = {onDestroy: new Channel()};

	window.bridge = {
		exec: function (service, action, args, onResult) {
			var id = service + '.' + action + '.' + (nextId++);
			var ret = window.NativeBridge.exec(service, action, id, JSON.stringify(args || {}));
			if (ret) {
				var r = JSON.parse(ret);
				if (onResult && r.status !== STATUS_NO_RESULT) {
					onResult(r.message);
				}
				return;
			}
			callbacks[id] = onResult || function () {};
			pending++;
			if (!timer) {
				timer = setInterval(poll, 50);
			}
		},
		callbackFromNative: function (id, r) {
			var cb = callbacks[id];
			if (!cb) {
				return;
			}
			if (!r.keepCallback) {
				delete callbacks[id];
				pending--;
			}
			if (r.status !== STATUS_NO_RESULT) {
				cb(r.message);
			}
		},
		fireDocumentEvent: function (type, data) {
			var e = document.createEvent('Events');
			e.initEvent(type, false, false);
			if (data) {
				for (var k in data) {
					e[k] = data[k];
				}
			}
			document.dispatchEvent(e);
		},
		require: function (name) {
			return name === 'bridge/channel' ? channel : null;
		}
	};
})();
