package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric: it runs the services that the app starts,
 * as Android would, binds AudioService, mounts the external storage and gives MediaPlayer its media.
 */
final class AppHost
{
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    AppHost()
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
            service(AudioService.class).onBind(null));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type)
    {
        return (T) services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type).create()).get();
    }

    /**
     * Hands each started service its intent, waits for the work that an IntentService does with it
     * and destroys the services that stopped themselves, until nothing more happens.
     */
    void settle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            try
            {
                Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                int id = ++startId;
                service.onStartCommand(intent, 0, id);
                if (service instanceof IntentService)
                {
                    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
                    if (shadowOf(service).isStoppedBySelf() && shadowOf(service).getStopSelfId() == id)
                    {
                        services.remove(service.getClass().getName()).destroy();
                    }
                }
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
