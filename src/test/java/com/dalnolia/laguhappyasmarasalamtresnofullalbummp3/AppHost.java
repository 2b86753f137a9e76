package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric: it runs the services that the app starts,
 * as Android would, binds AudioService, mounts the external storage and gives MediaPlayer its media.
 */
final class AppHost
{
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one live instance per service class, keyed by class name, because Android keeps at
     * most one of each.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Keeps counting across settle calls, so every start gets an id of its own for stopSelf to
     * match.
     */
    private int startId;

    AppHost()
    {
        // A new app each test: the singleton of the last one goes with its receivers
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // AsyncTask work runs at once on the calling thread, so its results are in before settle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports 65000 ms with no preparation delay, so any track can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Binding AudioService returns the binder of the same instance that service() hands to
        // tests.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
            service(AudioService.class).onBind(null));
    }

    /**
     * Opens a screen as a user does and lets the work it starts finish.
     */
    <A extends Activity> A open(Class<A> type)
    {
        A activity = Robolectric.buildActivity(type).setup().get();
        // setup() only queues the service starts; settle delivers them.
        settle();
        return activity;
    }

    /**
     * Long-presses a row and picks a choice of its context menu.
     */
    static void chooseFromContextMenu(Activity activity, int row, String choice)
    {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The row is an index among the laid-out children, counted from the first visible one.
        list.getChildAt(row).performLongClick();
        // The long press shows its dialog through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
        {
            if (choice.equals(menu.getListView().getAdapter().getItem(i).toString()))
            {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Choices are matched by their exact text.
        throw new AssertionError("No " + choice + " in the context menu");
    }

    static View row(Activity activity, int row)
    {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(row);
    }

    /**
     * Records the local broadcasts of the given actions.
     */
    static List<Intent> recordBroadcasts(String... actions)
    {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
        {
            filter.addAction(action);
        }
        // A broadcast matches only if the filter holds every category it carries, and the app's
        // broadcasts add DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers on the current manager, so call this after AppHost has been constructed,
        // because the constructor replaces it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    static List<String> actions(List<Intent> broadcasts)
    {
        List<String> names = new ArrayList<>();
        for (Intent intent : broadcasts)
        {
            // Keeps the text after the last dot, so ...AudioCache.broadcast.DOWNLOADED becomes
            // DOWNLOADED.
            names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type)
    {
        // Creates the service on first use. Later calls return the same instance until settle
        // destroys it.
        return (T) services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type).create()).get();
    }

    /**
     * Hands each started service its intent, as Android does on the main thread, then waits for the
     * work that the IntentServices queued and destroys the services that stopped themselves, until
     * nothing more happens.
     */
    void settle()
    {
        // Main-thread work may start more services, so it runs first.
        shadowOf(Looper.getMainLooper()).idle();
        Map<Service, Integer> started = new LinkedHashMap<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            try
            {
                Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                service.onStartCommand(intent, 0, ++startId);
                // A later start of the same service replaces the id but keeps the service's place
                // in the order.
                started.put(service, startId);
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
        }
        for (Map.Entry<Service, Integer> entry : started.entrySet())
        {
            Service service = entry.getKey();
            if (service instanceof IntentService)
            {
                // Running the worker looper handles every intent queued so far.
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
                // An IntentService stops itself with the id of the intent it handled last, so only
                // a match with the latest start means it is done.
                if (shadowOf(service).isStoppedBySelf() && shadowOf(service).getStopSelfId() == entry.getValue())
                {
                    // Removing it means the next start creates a new instance, as Android would.
                    services.remove(service.getClass().getName()).destroy();
                }
            }
        }
        // Repeats until a pass starts no service.
        if (!started.isEmpty())
        {
            settle();
        }
    }
}
