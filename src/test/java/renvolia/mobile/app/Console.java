/*
 * Runs the app under Robolectric as an interactive session: commands come one per line from the
 * process's standard input and are applied through AppHarness. Each screen-changing command is
 * followed by show, which lets the app settle, passes new outgoing intents to handOn and prints
 * the screen. The static sent counts how far handOn has read h.external. The session ends at end
 * of input, on quit or exit, or once the process is marked killed.
 */
package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's console (README): the stand-in server and the app under Robolectric, and the host's part read
 * from standard input. Not part of the test run: surefire's default includes leave it out, README names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    /**
     * Printed at start, on help and after an unknown command; each word here is a case of run's
     * switch.
     */
    static final String HELP = "show | tap TEXT | hold TEXT | type LABEL = TEXT | type #N = TEXT | pick LABEL = OPTION | back"
            + " | menu [ITEM] | shot [FILE.png] | wait [MS] | help | quit\n";
    /** How many of the harness's intents for other apps the console has handled. */
    static int sent;

    @Test
    public void run() throws Exception {
        // the process's own streams: surefire captures System.out, and the console must be typed into and piped
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FileDescriptor.in)));
        AppHarness h = AppHarness.start();
        // as on a device with the barcode scanner and a PDF viewer installed
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(scanner);
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        pm.addActivityIfNotPresent(viewer);
        // With this filter a VIEW intent of type application/pdf resolves to the viewer; handOn
        // still prints it, since the viewer's package is not the app's.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        pm.addIntentFilterForActivity(viewer, pdf);
        out.println("stand-in server " + AppHarness.server.getBaseUrl() + "; commands: " + HELP);
        // Waits up to 60 s until the top activity is no longer an ADDActivity before the first
        // screen is shown.
        h.waitFor(() -> !(h.top() instanceof ADDActivity), 60000);
        show(h, out);
        while (true) {
            out.print("> ");
            // null means end of input, e.g. a piped script ran out, and ends the session like
            // quit.
            String line = in.readLine();
            if (line == null)
                return;
            String cmd = line.trim(), arg = "";
            // Splits at the first space only: "type Name: = Sam" gives cmd "type" and arg "Name: =
            // Sam".
            int sp = cmd.indexOf(' ');
            if (sp > 0) {
                arg = cmd.substring(sp + 1).trim();
                cmd = cmd.substring(0, sp);
            }
            try {
                switch (cmd) {
                    case "":
                        continue;
                    // Commands that break are redrawn by show after the switch; those that
                    // continue are not.
                    case "show":
                        break;
                    case "tap":
                        View v = h.find(arg, View.class);
                        // A button text goes to tapButton. Otherwise a view with its own click
                        // listener gets tap; if not, tapLink is tried first and tap is the
                        // fallback when it finds no link, since && binds tighter than ||.
                        if (h.find(arg, Button.class) != null)
                            h.tapButton(arg);
                        else if (v != null && v.hasOnClickListeners() || !h.tapLink(arg))
                            h.tap(arg);
                        break;
                    case "hold":
                        h.longPress(arg);
                        break;
                    case "type":
                    case "pick":
                        // The first '=' splits label from value, so a value may contain '=';
                        // without one, the exception is printed by the catch and the session goes
                        // on.
                        int eq = arg.indexOf('=');
                        if (eq < 0)
                            throw new IllegalArgumentException(cmd + " LABEL = TEXT");
                        if (cmd.equals("type"))
                            h.type(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
                        else
                            h.pick(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
                        break;
                    case "back":
                        h.back();
                        break;
                    case "menu":
                        if (!arg.isEmpty()) {
                            h.tapMenuItem(arg);
                            break;
                        }
                        // Without an item name, the top activity fills a fresh RoboMenu and its
                        // titles are listed.
                        RoboMenu m = new RoboMenu(h.top());
                        h.top().onCreateOptionsMenu(m);
                        out.println(m.size() == 0 ? "(no menu)" : "[menu]");
                        for (int i = 0; i < m.size(); i++)
                            out.println("  " + m.getItem(i).getTitle());
                        continue;
                    case "shot":
                        File f = new File(arg.isEmpty() ? "screen.png" : arg);
                        h.screenshot(f);
                        out.println("saved " + f.getAbsolutePath());
                        continue;
                    case "wait":
                        // A non-number makes parseLong throw, which the catch prints.
                        h.settle(arg.isEmpty() ? 2000 : Long.parseLong(arg));
                        break;
                    case "help":
                        out.print(HELP);
                        continue;
                    case "quit":
                    case "exit":
                        return;
                    default:
                        out.println("unknown command; " + HELP);
                        continue;
                }
                show(h, out);
                // Back on the home screen marks the process killed in the Robolectric shadow,
                // after which the session stops.
                if (ShadowProcess.wasKilled(Process.myPid())) {
                    out.println("[the app ended]");
                    return;
                }
            } catch (AssertionError | RuntimeException e) {
                // Catching AssertionError too keeps a failed harness check from ending the
                // session.
                out.println(e.getMessage());
            }
        }
    }

    /** Lets the app finish what the last command started, then prints the screen once (a toast only when new). */
    static void show(AppHarness h, PrintStream out) throws ReflectiveOperationException {
        String last = "";
        // Polls about every 100 ms and prints once the description has held for 800 ms, or at 15
        // s. For example, changes seen at 100, 400 and 700 ms give a print at about 1500 ms.
        long end = System.currentTimeMillis() + 15000, stable = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 800) {
            h.settle(100);
            // handOn runs inside the polling so an answered intent can still change the screen
            // before it counts as settled.
            handOn(h, out);
            String now = h.describe();
            if (!now.equals(last)) {
                last = now;
                stable = System.currentTimeMillis();
            }
        }
        out.print(last);
        ShadowToast.reset();
    }

    /** Intents the app sent since the last call: one that the manifest resolves to this app's own activity (the
     *  scanner stand-in) is answered by it, as a device does; any other is printed, for another app. */
    static void handOn(AppHarness h, PrintStream out) throws ReflectiveOperationException {
        // Only intents printed for another app advance sent; after an in-app answer the same index
        // of h.external is read again.
        while (sent < h.external.size()) {
            Intent i = WebJobs.inner(h.external.get(sent));
            ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
            if (r != null && r.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                h.answerWith(h.external.get(sent), Class.forName(r.activityInfo.name).asSubclass(Activity.class));
                continue;
            }
            sent++;
            StringBuilder s = new StringBuilder("[to another app] ").append(i.getAction());
            if (i.getDataString() != null)
                s.append(' ').append(i.getDataString());
            if (i.getType() != null)
                s.append(' ').append(i.getType());
            if (i.hasExtra(Intent.EXTRA_EMAIL))
                s.append(" to: ").append(String.join(", ", i.getStringArrayExtra(Intent.EXTRA_EMAIL)));
            if (i.hasExtra(Intent.EXTRA_SUBJECT))
                s.append(" subject: ").append(i.getStringExtra(Intent.EXTRA_SUBJECT));
            if (i.hasExtra(Intent.EXTRA_TEXT))
                s.append(" text: ").append(String.valueOf(i.getCharSequenceExtra(Intent.EXTRA_TEXT)).trim().split("\n", 2)[0]);
            out.println(s);
        }
    }
}
