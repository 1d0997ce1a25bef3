package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import renvolia.mobile.framework.ConstantString;
import standin.StandInServer;

/**
 * Plays the host's part for the app under Robolectric: starts the stand-in server, points the app at it, launches
 * the splash activity, creates the activities the app starts, finishes and resumes them, and reads, taps and types
 * on the screen in front.
 */
public class AppHarness {
    public static StandInServer server;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (browser, mail, video, chooser), in the order the app sent them. */
    public final List<Intent> external = new ArrayList<>();
    /** Activities started by answerWith, each with the activity that asked and its request. */
    final Map<Activity, Object[]> resultTo = new HashMap<>();

    public static AppHarness start() throws Exception {
        // The app keeps its state in statics: one start per JVM, and surefire gives each test class its own JVM.
        if (server != null)
            throw new IllegalStateException("the app starts once per test class");
        server = StandInServer.start(0);
        // Pages and the Config URL setting's default both follow STR_URL.
        ConstantString.STR_URL = server.getBaseUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHarness h = new AppHarness();
        h.launch(new Intent(RuntimeEnvironment.getApplication(), ADDActivity.class));
        return h;
    }

    /** Signs in as the seeded demo user and waits for home. */
    public static AppHarness startSignedIn() throws Exception {
        AppHarness h = start();
        h.signIn();
        return h;
    }

    /** From the first screen, signs in as the seeded demo user and waits for home. */
    public void signIn() {
        waitForText("Sign in");
        tap("Sign in");
        // The first screen has "Password:" too: wait for the sign-in screen's own button.
        waitForText("Login");
        type("E-mail:", "demo@example.com");
        type("Password:", "demo");
        tapButton("Login");
        waitFor(() -> top() instanceof ADDHomeScreenActivity, 20000);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    void launch(Intent intent) {
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i)
                        destroy(stack.remove(stack.size() - 1));
                    break;
                }
            }
        }
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause().stop();
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent);
        stack.add(c);
        c.create();
        if (!c.get().isFinishing())
            c.start().postCreate(null).resume().visible();
    }

    static void destroy(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already paused or stopped
            c.destroy();
        }
    }

    /** Runs what is queued on the main thread and does the host's part once. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
                launch(next);
            else
                external.add(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean popped = false;
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Object[] to = resultTo.remove(done.get());
            if (to != null)
                shadowOf((Activity) to[0]).receiveResult((Intent) to[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            destroy(done);
            popped = true;
        }
        if (popped && !stack.isEmpty())
            stack.get(stack.size() - 1).restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            pump();
            if (cond.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; screen:\n" + describe());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public View waitForText(String text) {
        waitFor(() -> find(text, View.class) != null, 20000);
        return find(text, View.class);
    }

    /** Pumps for a while so that background requests can finish. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    List<View> roots() {
        List<View> r = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.getWindow() != null)
            r.add(d.getWindow().getDecorView());
        else if (top() != null)
            r.add(top().getWindow().getDecorView());
        return r;
    }

    /** The first shown view of the given class whose text, hint or content description equals text. */
    public <T extends View> T find(String text, Class<T> cls) {
        for (View root : roots()) {
            T v = find(root, text, cls);
            if (v != null)
                return v;
        }
        return null;
    }

    static <T extends View> T find(View v, String text, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (cls.isInstance(v) && text.equals(label(v)))
            return cls.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), text, cls);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    static String label(View v) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText() != null && t.getText().length() > 0)
                return t.getText().toString();
            if (t.getHint() != null)
                return t.getHint().toString();
        }
        if (v.getContentDescription() != null)
            return v.getContentDescription().toString();
        if (!(v instanceof ImageView) || !(v.isClickable() || v.hasOnClickListeners()))
            return null;
        // an image control with no text: its tag (the header's SYNC and NOTIFY), its id's name, else the banner
        if (v.getTag() instanceof String)
            return (String) v.getTag();
        return v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "banner";
    }

    /** Taps the view showing text: the view itself, or the nearest clickable parent or list row. */
    public void tap(String text) {
        View v = find(text, View.class);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" on screen:\n" + describe());
        click(v);
    }

    /** Taps the link in the field showing text, as LinkMovementMethod does; false when it shows none. */
    public boolean tapLink(String text) {
        TextView t = find(text, TextView.class);
        URLSpan[] spans = t != null && t.getText() instanceof Spanned
                ? ((Spanned) t.getText()).getSpans(0, t.getText().length(), URLSpan.class) : new URLSpan[0];
        if (spans.length == 0)
            return false;
        spans[0].onClick(t);
        pump();
        return true;
    }

    public void tapButton(String text) {
        Button b = find(text, Button.class);
        if (b == null)
            throw new AssertionError("no button \"" + text + "\" on screen:\n" + describe());
        click(b);
    }

    public void click(View v) {
        View c = v;
        while (c != null) {
            // A row or grid item with its own click listener takes the tap itself, as on a device.
            if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                pump();
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                pump();
                return;
            }
            c = c.getParent() instanceof View ? (View) c.getParent() : null;
        }
        v.performClick();
        pump();
    }

    /** Types into the field whose hint or label equals label, or the field right after that label. */
    public void type(String label, String text) {
        boolean numbered = label.matches("#\\d+");
        EditText e = numbered ? field(Integer.parseInt(label.substring(1))) : find(label, EditText.class);
        if (e == null && !numbered) {
            View l = find(label, View.class);
            e = l == null ? null : next(l, EditText.class);
        }
        if (e == null)
            throw new AssertionError("no field \"" + label + "\" on screen:\n" + describe());
        e.requestFocus();
        e.setText(text);
        pump();
    }

    /** The n-th field (from 1) on the screen in front, as describe numbers them. */
    EditText field(int n) {
        List<View> all = new ArrayList<>();
        for (View r : roots())
            flatten(r, all);
        all.removeIf(v -> !(v instanceof EditText));
        return n > 0 && n <= all.size() ? (EditText) all.get(n - 1) : null;
    }

    /** Selects option in the drop-down after label. */
    public void pick(String label, String option) {
        View l = find(label, View.class);
        Spinner s = l == null ? null : next(l, Spinner.class);
        if (s == null)
            throw new AssertionError("no drop-down \"" + label + "\" on screen:\n" + describe());
        for (int i = 0; i < s.getCount(); i++) {
            if (option.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                pump();
                return;
            }
        }
        throw new AssertionError("no option \"" + option + "\" in \"" + label + "\"");
    }

    /** The first view of cls that comes after v in the screen's view order. */
    <T extends View> T next(View v, Class<T> cls) {
        List<View> all = new ArrayList<>();
        for (View r : roots())
            flatten(r, all);
        for (int i = all.indexOf(v) + 1; i > 0 && i < all.size(); i++)
            if (cls.isInstance(all.get(i)))
                return cls.cast(all.get(i));
        return null;
    }

    static void flatten(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                flatten(((ViewGroup) v).getChildAt(i), out);
    }

    /** The list row or grid item that shows text, or null. */
    public View row(String text) {
        View v = find(text, View.class);
        while (v != null && !(v.getParent() instanceof AdapterView))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** Long-presses the list row showing text: its context menu opens as a dialog (then tap an item). */
    public void longPress(String text) {
        View v = row(text);
        if (v == null)
            throw new AssertionError("no row \"" + text + "\" on screen:\n" + describe());
        ((ViewGroup) v.getParent()).showContextMenuForChild(v);
        pump();
    }

    /** Presses the menu key and selects the options menu item titled title. */
    public void tapMenuItem(String title) {
        RoboMenu m = new RoboMenu(top());
        top().onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++) {
            if (title.equals(String.valueOf(m.getItem(i).getTitle()))) {
                top().onOptionsItemSelected(m.getItem(i));
                pump();
                return;
            }
        }
        throw new AssertionError("no menu item \"" + title + "\" in " + m.size() + " items");
    }

    /** Saves the screen in front, with any dialog over it, as a PNG (real pixels under Robolectric's native graphics). */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (OutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Answers request (an intent in external that the screen in front sent for a result) with the app's own activity
     *  cls, as the host would with the app that handles it: when cls finishes, its result goes back to the sender. */
    public void answerWith(Intent request, Class<? extends Activity> cls) {
        Activity sender = top();
        external.remove(request);
        launch(new Intent(request).setClass(RuntimeEnvironment.getApplication(), cls));
        resultTo.put(top(), new Object[]{sender, request});
        pump();
    }

    /** The back key, as a device gives it: to the dialog that is showing, else to the screen in front. */
    public void back() {
        Dialog d = dialog();
        Window.Callback a = d != null ? d : top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump();
    }

    /** The shown texts and controls of the screen in front, one per line, then any dialog and toast. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("[").append(a == null ? "no screen" : a.getClass().getSimpleName()).append("]\n");
        if (a != null)
            describe(a.getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("[dialog]\n");
            describe(d.getWindow().getDecorView(), sb);
        }
        if (toast() != null)
            sb.append("[toast] ").append(toast()).append('\n');
        return sb.toString();
    }

    static void describe(View v, StringBuilder sb) {
        List<View> all = new ArrayList<>();
        flatten(v, all);
        int fields = 0;
        for (View x : all) {
            String l = label(x);
            if (x instanceof EditText)
                sb.append("  field #").append(++fields).append(": ").append(l == null ? "" : l).append('\n');
            else if (x instanceof Spinner)
                sb.append("  choice: ").append(Objects.toString(((Spinner) x).getSelectedItem(), "(none)")).append('\n');
            else if (x instanceof WebView)
                sb.append("  ").append(page((WebView) x)).append('\n');
            else if (x instanceof CompoundButton)
                sb.append("  ").append(((CompoundButton) x).isChecked() ? "[x] " : "[ ] ").append(l).append('\n');
            else if (x instanceof Button)
                sb.append("  button: ").append(l).append('\n');
            else if (x instanceof TextView && l != null)
                sb.append("  ").append(l).append('\n');
            else if (x instanceof ImageView && l != null)
                sb.append("  image: ").append(l).append('\n');
        }
    }

    /** What a web view loaded: its URL, or the text of its HTML with the tags taken out. */
    static String page(WebView w) {
        ShadowWebView s = shadowOf(w);
        if (s.getLastLoadedUrl() != null && !s.getLastLoadedUrl().isEmpty())
            return "page: " + s.getLastLoadedUrl();
        String html = s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().data
                : s.getLastLoadData() != null ? s.getLastLoadData().data : "";
        return "page text: " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }
}
