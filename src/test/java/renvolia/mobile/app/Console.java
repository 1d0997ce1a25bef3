package renvolia.mobile.app;

import android.os.Process;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's console (README): the stand-in server and the app under Robolectric, and the host's part read
 * from standard input. Not part of the test run: surefire's default includes leave it out, README names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    static final String HELP = "show | tap TEXT | type LABEL = TEXT | back | menu [ITEM] | shot [FILE.png] | wait [MS] | help | quit\n";

    @Test
    public void run() throws Exception {
        // the process's own streams: surefire captures System.out, and the console must be typed into and piped
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FileDescriptor.in)));
        AppHarness h = AppHarness.start();
        out.println("stand-in server " + AppHarness.server.getBaseUrl() + "; commands: " + HELP);
        h.waitFor(() -> !(h.top() instanceof ADDActivity), 60000);
        show(h, out);
        while (true) {
            out.print("> ");
            String line = in.readLine();
            if (line == null)
                return;
            String cmd = line.trim(), arg = "";
            int sp = cmd.indexOf(' ');
            if (sp > 0) {
                arg = cmd.substring(sp + 1).trim();
                cmd = cmd.substring(0, sp);
            }
            try {
                switch (cmd) {
                    case "":
                        continue;
                    case "show":
                        break;
                    case "tap":
                        if (h.find(arg, Button.class) != null)
                            h.tapButton(arg);
                        else
                            h.tap(arg);
                        break;
                    case "type":
                        int eq = arg.indexOf('=');
                        if (eq < 0)
                            throw new IllegalArgumentException("type LABEL = TEXT");
                        h.type(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
                        break;
                    case "back":
                        h.back();
                        break;
                    case "menu":
                        if (!arg.isEmpty()) {
                            h.tapMenuItem(arg);
                            break;
                        }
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
                if (ShadowProcess.wasKilled(Process.myPid())) {
                    out.println("[the app ended]");
                    return;
                }
            } catch (AssertionError | RuntimeException e) {
                out.println(e.getMessage());
            }
        }
    }

    /** Lets the app finish what the last command started, then prints the screen once (a toast only when new). */
    static void show(AppHarness h, PrintStream out) {
        String last = "";
        long end = System.currentTimeMillis() + 15000, stable = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 800) {
            h.settle(100);
            String now = h.describe();
            if (!now.equals(last)) {
                last = now;
                stable = System.currentTimeMillis();
            }
        }
        out.print(last);
        ShadowToast.reset();
    }
}
