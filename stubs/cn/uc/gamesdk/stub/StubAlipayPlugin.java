/*
 * Stand-in for the payment plug-in app (a separate app the SDK finds by its package and binds to):
 * a plain stand-in, not the real plug-in. Under Robolectric, install() registers its package with the
 * package manager and its pay service for binding, as the installed app would be found and bound.
 * Billing can't be had here: it answers every order unpaid.
 */
package cn.uc.gamesdk.stub;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import cn.uc.gamesdk.alipay.MspHelper;
import cn.uc.gamesdk.alipay.MspPayer;

public class StubAlipayPlugin extends Service {
	/** The orders it was handed. */
	public static final List<String> received = new CopyOnWriteArrayList<String>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String order = msg.getData().getString(MspPayer.KEY_ORDER_INFO);
			received.add(String.valueOf(order));
			Message reply = Message.obtain();
			reply.getData().putString(MspPayer.KEY_RESULT, "resultStatus={4000};memo={stand-in plug-in: billing cannot be had, not paid};result={"
					+ order + "&success=\"false\"}");
			try {
				msg.replyTo.send(reply);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/** Installs the plug-in app on the Robolectric device: its package, and its service for binding. */
	public static void install(Application app) {
		received.clear();
		PackageInfo info = new PackageInfo();
		info.packageName = MspHelper.PLUGIN_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = MspHelper.PLUGIN_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName(MspHelper.PLUGIN_PACKAGE, StubAlipayPlugin.class.getName());
		Intent intent = new Intent(MspPayer.ACTION_PAY).setPackage(MspHelper.PLUGIN_PACKAGE);
		IBinder binder = Robolectric.buildService(StubAlipayPlugin.class, intent).create().get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
	}
}
