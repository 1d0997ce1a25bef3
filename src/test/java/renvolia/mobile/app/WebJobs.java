package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** View look-ups shared by the web, link, download, banner and notification job tests. */
class WebJobs {
    /** The first shown view of cls on the screen in front. */
    static <T extends View> T first(AppHarness h, Class<T> cls) {
        List<View> all = new ArrayList<>();
        AppHarness.flatten(h.top().getWindow().getDecorView(), all);
        for (View v : all)
            if (cls.isInstance(v))
                return cls.cast(v);
        return null;
    }

    /** The header image: first child of the header, the first row of the screen's root panel. */
    static ImageView headerImage(Activity a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** The intent a chooser wraps, or the intent itself. */
    static Intent inner(Intent i) {
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }
}
