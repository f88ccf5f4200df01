package com.milelia.musicplayer.streamplayer.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part, not app code: Robolectric records the activities an app starts but starts none. This
 * plays the device's activity manager for the app: it launches what the app starts on top of a back
 * stack (reusing a singleTask activity already in it), pauses and stops what it covers, takes
 * finished activities off and hands their results to the activity that asked, reports the app's
 * task to ActivityManager.getAppTasks, and runs the main looper while background work (network,
 * database) comes back.
 */
public final class Device {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;
        /** Where the activity stands: resumed, paused (partly covered) or stopped. */
        int state = RESUMED;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private static final int RESUMED = 0;
    private static final int PAUSED = 1;
    private static final int STOPPED = 2;

    private final List<Entry> stack = new ArrayList<>();
    private boolean atHome;

    /**
     * Launches the app as the launcher does and runs it until it settles. When the app's task is
     * already there (sent to the background by Home), the launcher brings it back to the front.
     */
    public Activity launch() {
        if (atHome && !stack.isEmpty()) {
            atHome = false;
            resume(stack.get(stack.size() - 1));
            settle();
            return top();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(launcher);
    }

    /** Presses Home: the launcher covers the app, whose top activity pauses and stops. */
    public void home() {
        goHome();
        settle();
    }

    /** True while the launcher covers the app (after Home or a home intent the app sent). */
    public boolean atHome() {
        return atHome;
    }

    private void goHome() {
        if (!atHome && !stack.isEmpty()) {
            atHome = true;
            stop(stack.get(stack.size() - 1));
        }
    }

    public Activity launch(Intent intent) {
        start(intent, -1, null);
        settle();
        return top();
    }

    /** The activity on top of the back stack, or null when none is left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Taps the visible view with this id name in the top activity, or in a dialog shown over it
     * (the newest first), then lets the app settle.
     */
    public void tap(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && id != 0 && view == null; i--) {
            view = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), id) : null;
        }
        view = view != null || id == 0 ? view : find(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new IllegalArgumentException("no visible view with id " + idName + " on " + activity.getClass().getSimpleName());
        }
        tap(view);
    }

    /** Taps this shown view (a row's button, found by the caller), then lets the app settle. */
    public void tap(View view) {
        shadowOf(view).checkedPerformClick();
        settle();
    }

    /** Taps the visible text as a finger would: the nearest clickable view holding it gets the click. */
    public void tapText(String text) {
        tapText(top().getWindow().getDecorView(), text);
    }

    /** The same for text shown under root: a list, or one page of several. */
    public void tapText(View root, String text) {
        for (View view : Views.visible(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                tap(view);
                return;
            }
        }
        throw new IllegalArgumentException("no visible text \"" + text + "\" on " + top().getClass().getSimpleName());
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    private static View find(View root, int id) {
        for (View view : Views.visible(root)) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    /** Runs the main looper and follows started and finished activities until nothing moves for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline) {
            // The looper's clock moves with the real one, so delayed work (timers, polls) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawFrame();
            if (follow() || fetching()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static final Pattern PICASSO_IDLE = Pattern.compile("Picasso-(Dispatcher|Stats|refQueue|Idle)");

    /**
     * Whether a request to a server or an image load is under way, as a person waits for a screen
     * to fill: OkHttp names a thread after the URL it calls, Picasso after the image it loads.
     */
    private static boolean fetching() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http")
                    || name.startsWith("Picasso-") && !PICASSO_IDLE.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the top window when something in it asked to be redrawn, as the screen's next frame
     * does: scroll and slide animations (a drawer opening, a list flinging) advance only while
     * their views are drawn.
     */
    private void drawFrame() {
        Activity top = top();
        if (top != null && !atHome && top.getWindow() != null) {
            View decor = top.getWindow().getDecorView();
            if (decor.isDirty() && decor.getWidth() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            if (started.intent.hasCategory(Intent.CATEGORY_HOME)) {
                goHome();
            } else {
                start(started.intent, started.requestCode, top());
            }
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(entry);
                moved = true;
            }
        }
        publishTask();
        return moved;
    }

    /** The app's task as ActivityManager.getAppTasks reports it: its first and its top activity. */
    private void publishTask() {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.AppTask> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.AppTask task = ShadowAppTask.newInstance();
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.baseIntent = stack.get(0).intent;
            info.baseActivity = stack.get(0).intent.getComponent();
            info.topActivity = top().getComponentName();
            ((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(tasks);
    }

    private void start(Intent intent, int requestCode, Activity caller) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null) {
            System.out.println("[device] no activity for " + intent);
            return;
        }
        Class<? extends Activity> activityClass;
        ActivityInfo info;
        try {
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (Exception e) {
            System.out.println("[device] cannot start " + component.getClassName());
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // The whole task is closed, top first.
            while (!stack.isEmpty()) {
                close(stack.remove(stack.size() - 1));
            }
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.controller.get().getClass() == activityClass) {
                    // Everything above the reused singleTask activity is closed.
                    while (stack.size() - 1 > i) {
                        close(stack.remove(stack.size() - 1));
                    }
                    pause(entry);
                    entry.controller.newIntent(intent);
                    resume(entry);
                    return;
                }
            }
        }
        Entry covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null) {
            pause(covered);
        }
        intent.setComponent(component);
        Entry entry = new Entry(Robolectric.buildActivity(activityClass, intent), intent, requestCode, caller);
        stack.add(entry);
        entry.controller.setup();
        shown(entry, true);
        if (covered != null && !covered.controller.get().isFinishing()) {
            stop(covered);
        }
    }

    private void finish(Entry entry) {
        boolean wasTop = top() == entry.controller.get();
        stack.remove(entry);
        Activity finished = entry.controller.get();
        close(entry);
        if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isFinishing()) {
            ShadowActivity shadow = shadowOf(finished);
            shadowOf(entry.caller).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !atHome) {
            resume(stack.get(stack.size() - 1));
        }
    }

    private static void close(Entry entry) {
        if (!entry.controller.get().isDestroyed()) {
            stop(entry);
            entry.controller.destroy();
        }
    }

    // Each lifecycle step runs once, as on a device: a paused activity is not paused again.
    private static void pause(Entry entry) {
        if (entry.state == RESUMED) {
            entry.controller.pause();
            entry.state = PAUSED;
        }
    }

    private static void stop(Entry entry) {
        pause(entry);
        if (entry.state == PAUSED) {
            entry.controller.stop();
            entry.state = STOPPED;
            shown(entry, false);
        }
    }

    private static void resume(Entry entry) {
        if (entry.state == STOPPED) {
            entry.controller.restart();
        }
        if (entry.state != RESUMED) {
            entry.controller.resume().postResume();
            entry.state = RESUMED;
            shown(entry, true);
        }
    }

    /** The window's app visibility and focus, which Robolectric's window session never gives. */
    private static void shown(Entry entry, boolean visible) {
        ViewRootImpl root = entry.controller.get().getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            root.dispatchAppVisibility(visible);
            entry.controller.windowFocusChanged(visible);
        }
    }
}
