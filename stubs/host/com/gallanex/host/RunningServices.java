// Stand-in for the system's record of running services, which Robolectric lacks: a service runs
// from its onCreate until it stops itself or is destroyed, and ActivityManager.getRunningServices
// lists the running ones, as on a device.
package com.gallanex.host;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RunningServices {
    private static final Set<Service> RUNNING = ConcurrentHashMap.newKeySet();

    private RunningServices() {
    }

    /** A new start of the app is a new process: no service of an earlier start runs. */
    static void clear() {
        RUNNING.clear();
    }

    @Implements(Service.class)
    public static class OfService extends ShadowService {
        @RealObject
        private Service service;

        @Implementation
        protected void onCreate() {
            RUNNING.add(service);
        }

        @Override
        @Implementation
        protected void onDestroy() {
            RUNNING.remove(service);
            super.onDestroy();
        }

        @Override
        @Implementation
        protected void stopSelf() {
            RUNNING.remove(service);
            super.stopSelf();
        }
    }

    @Implements(ActivityManager.class)
    public static class OfActivityManager extends ShadowActivityManager {
        @Override
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
            for (Service service : RUNNING) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(service, service.getClass());
                // Every created service is reported as started, with only its component set,
                // including services that are only bound, whereas the platform reports started
                // false for those and also fills pid, process and client counts.
                info.started = true;
                services.add(info);
            }
            return services.subList(0, Math.min(maxNum, services.size()));
        }
    }
}
