/*
 * Sends one order to the payment plug-in over a bound service and relays the reply. pay binds with
 * BIND_AUTO_CREATE, and the connection then sends a Message carrying the order string and a reply
 * Messenger. The reply unbinds and is forwarded to the caller's Handler. Each call makes its own
 * connection, which lasts until that reply arrives or the send fails.
 */
package cn.uc.gamesdk.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * 调用支付宝安全支付插件支付：绑定插件的支付服务，以Messenger发送订单（data中的"orderInfo"），
 * 插件回复的Message的data中"result"为支付结果串，转发给调用方的Handler（what为调用方给定的值，obj为结果串）
 */
public class MspPayer {
	public static final String ACTION_PAY = "com.alipay.android.app.IAlixPay";
	public static final String KEY_ORDER_INFO = "orderInfo";
	public static final String KEY_RESULT = "result";

	/**
	 * @return 已开始绑定插件的支付服务
	 */
	public boolean pay(final String orderInfo, final Handler callback,
			final int what, Activity activity) {
		// Binding and unbinding both go through the application context, so they use the same
		// context and do not depend on the Activity's lifetime.
		final Context ctx = activity.getApplicationContext();
		Intent intent = new Intent(ACTION_PAY);
		intent.setPackage(MspHelper.PLUGIN_PACKAGE);
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Inside the Handler subclass below, this means the Handler, so the connection is
				// captured here for the unbind.
				final ServiceConnection me = this;
				Message msg = Message.obtain();
				msg.getData().putString(KEY_ORDER_INFO, orderInfo);
				// A Handler on the main looper, so the reply is processed on the main thread.
				msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message reply) {
						ctx.unbindService(me);
						callback.sendMessage(callback.obtainMessage(what,
								reply.getData().getString(KEY_RESULT)));
					}
				});
				try {
					new Messenger(service).send(msg);
				} catch (RemoteException e) {
					// No reply can come after a failed send, so the binding is released and the
					// caller's Handler receives nothing.
					ctx.unbindService(this);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// Returns false when the service cannot be bound, for example when the plug-in is not
		// installed; the callback then never fires.
		return ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
}
