// 页面端的桥: WVJBWebViewClient 在页面加载完成时注入 (协议见 com.elvilio.jsbridge.WVJBWebView)
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};          // 页面注册的处理器
    var responseCallbacks = {}; // 等待原生回答的回调
    var uniqueId = 1;
    var lastSeq = 0;            // 已处理的原生消息的最大序号

    // 每条消息一个隐藏 iframe, 消息在地址里, 原生在 shouldOverrideUrlLoading 中读取
    function send(message) {
        var iframe = document.createElement('iframe');
        iframe.style.display = 'none';
        iframe.src = 'wvjbscheme://__wvjb_message__/' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(iframe);
        setTimeout(function () {
            document.documentElement.removeChild(iframe);
        }, 1000);
    }

    function callHandler(handlerName, data, responseCallback) {
        var message = { handlerName: handlerName, data: data };
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        send(message);
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    // 原生调用: 处理新消息 (重发的按 seq 跳过), 返回已处理的最大 seq 给原生确认
    function _handleMessagesFromNative(messages) {
        for (var i = 0; i < messages.length; i++) {
            var message = messages[i];
            if (message.seq <= lastSeq) {
                continue;
            }
            lastSeq = message.seq;
            try {
                if (message.responseId) {
                    var callback = responseCallbacks[message.responseId];
                    delete responseCallbacks[message.responseId];
                    if (callback) {
                        callback(message.responseData);
                    }
                } else if (handlers[message.handlerName]) {
                    handlers[message.handlerName](message.data, function () {});
                }
            } catch (e) {
                console.error(e);
            }
        }
        return lastSeq;
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessagesFromNative: _handleMessagesFromNative
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
