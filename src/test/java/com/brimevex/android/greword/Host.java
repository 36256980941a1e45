package com.brimevex.android.greword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brimevex.android.greword.Utils.CacheHelper;
import com.brimevex.android.greword.Utils.FirebaseMethods;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.services.Config_App;
import com.brimevex.android.greword.services.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Does the host's part for the app under Robolectric: turns the main looper, and creates the
 * activities and services that the app starts. Everything else is the app's own code.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowApplication shadowApp() {
        return shadowOf(app());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the main looper until the condition holds, for work on the app's own threads. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Draws the activity's window for a second of frames, which runs its views' animations. */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    public static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T created = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return created;
    }

    /** The next activity the app started, created and shown; fails if it is not of that class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> activity) {
        Intent intent = nextActivityIntent();
        if (intent == null || !intent.getComponent().getClassName().equals(activity.getName())) {
            throw new AssertionError("expected " + activity.getSimpleName() + " to start, got " + intent);
        }
        return launch(activity, intent);
    }

    public static Intent nextActivityIntent() {
        return shadowApp().getNextStartedActivity();
    }

    /** Runs the next started service's command, as the system would. */
    public static <T extends Service> T startNextService(Class<T> service) {
        Intent intent = shadowApp().getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(service.getName())) {
            throw new AssertionError("expected " + service.getSimpleName() + " to start, got " + intent);
        }
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        idle();
        return controller.get();
    }

    /**
     * Creates MyService ahead of the app's bindService, so that the binding hands on its binder,
     * and tells the media player of the stand-in storage's sounds, which no device decodes here.
     */
    public static ServiceController<MyService> prepareMyService() {
        for (File sound : new File("stubs/storage/sound/1").listFiles()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(sound.getAbsoluteFile())),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        shadowApp().setComponentNameAndServiceForBindService(
                new ComponentName(app(), MyService.class), controller.get().onBind(null));
        return controller;
    }

    /** From MainActivity: opens level 1, taps the box, and plays it as the host would. */
    public static BoxActivity playBox(MainActivity main, int box) {
        ServiceController<MyService> service = prepareMyService();
        BoxActivity boxes = openLevel(main);
        boxButton(boxes, box).performClick();
        startCommand(service.get());
        return boxes;
    }

    /** From MainActivity: taps level 1 and shows its boxes. */
    public static BoxActivity openLevel(MainActivity main) {
        ((GridView) main.findViewById(R.id.gv)).getChildAt(0).performClick();
        return next(BoxActivity.class);
    }

    /**
     * Waits for the app's setservice (startService, then bindService) and runs MyService's start
     * command. Robolectric lists the bind among the started services too, so that record is
     * dropped.
     */
    public static void deliverStart(MyService service) {
        idleUntil(() -> shadowApp().peekNextStartedService() != null);
        service.onStartCommand(shadowApp().getNextStartedService(), 0, 1);
        shadowApp().getNextStartedService();
    }

    /** Runs MyService's start command, then waits until the new media plays. */
    public static void startCommand(MyService service) {
        String before = ((ServiceHandler) app()).media_url;
        deliverStart(service);
        idleUntil(() -> service.getplayingstate() && !((ServiceHandler) app()).media_url.equals(before));
    }

    public static Button boxButton(BoxActivity boxes, int box) {
        return (Button) ((ListView) boxes.findViewById(R.id.boxlist)).getChildAt(box - 1);
    }

    /** A new account, signed in, with its record at users/<uid> written by the app's own code. */
    public static String signUp(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        new FirebaseMethods(app()).addNewUser(uid, email, "Ada", 5550100L, false);
        idle();
        return uid;
    }

    /** Starts the app as the launcher does, signed in, through Config_App to MainActivity. */
    public static MainActivity startSignedIn() {
        launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN));
        startNextService(Config_App.class);
        idleUntil(() -> shadowApp().peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    /** The value at a path of the database, as the app would read it. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Host.idle();
        return value[0];
    }

    /** Nobody signed in, and no box text in the process's memory cache, as at a fresh start. */
    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        new CacheHelper(app()).deleteTextFromCache();
        idle();
    }
}
