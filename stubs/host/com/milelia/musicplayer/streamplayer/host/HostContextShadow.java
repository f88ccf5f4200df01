package com.milelia.musicplayer.streamplayer.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part, not app code: Robolectric records started and bound services but runs none, and binds
 * with a null binder. Here, as on a device, the first start or bind of an app service creates it,
 * a start reaches its onStartCommand, and a bind hands the connection the service's own binder.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl {
    private static final Map<String, Service> services = new HashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();
    private static int startId;

    /** A new process has no services: called when the application starts. */
    public static void reset() {
        services.clear();
        binders.clear();
    }

    /** The running service of this class, or null. */
    public static <T extends Service> T running(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass.getName()));
    }

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        ComponentName name = super.startService(intent);
        final Service service = create(intent);
        if (service != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    service.onStartCommand(intent, 0, ++startId);
                }
            });
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = create(intent);
        if (service != null) {
            String name = service.getClass().getName();
            if (!binders.containsKey(name)) {
                binders.put(name, service.onBind(intent));
            }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), binders.get(name));
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        Service service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
        if (service != null) {
            binders.remove(service.getClass().getName());
            service.onDestroy();
        }
        return super.stopService(intent);
    }

    private static Service create(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> serviceClass = Class.forName(component.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(serviceClass, intent).create().get();
            } catch (ClassNotFoundException | ClassCastException e) {
                return null;
            }
            services.put(component.getClassName(), service);
        }
        return service;
    }
}
