package stubs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a person's eyes: turns what a screen shows into lines of text, one line for the
 * visible controls of each container: texts, [buttons], [x]/[ ] checkboxes, [image buttons],
 * {background} for views whose background came from a drawable, and the text of a WebView's page.
 */
public final class ScreenPrinter {

    private ScreenPrinter() {
    }

    public static List<String> lines(View root) {
        List<String> out = new ArrayList<>();
        walk(root, out);
        return out;
    }

    public static List<String> lines(Dialog dialog) {
        return lines(dialog.getWindow().getDecorView());
    }

    private static void walk(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            out.add("list " + name(view) + ": " + list.getAdapter().getCount() + " rows");
            for (int i = 0; i < list.getChildCount(); i++) {
                walk(list.getChildAt(i), out);
            }
            return;
        }
        if (view instanceof WebView) {
            out.add("page " + shadowOf((WebView) view).getLastLoadedUrl() + ": " + page(view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = covered(group); i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup || child instanceof WebView) {
                    flush(row, out);
                    walk(child, out);
                } else if (child.getVisibility() == View.VISIBLE) {
                    String token = token(child);
                    if (!token.isEmpty()) {
                        row.append(row.length() == 0 ? "" : "  ").append(token);
                    }
                }
            }
            flush(row, out);
        } else {
            String token = token(view);
            if (!token.isEmpty()) {
                out.add(token);
            }
        }
    }

    /** In a frame, a later child with a background that fills the frame hides the ones before it. */
    private static int covered(ViewGroup group) {
        if (!(group instanceof FrameLayout)) {
            return 0;
        }
        for (int i = group.getChildCount() - 1; i > 0; i--) {
            View child = group.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (child.getVisibility() == View.VISIBLE && child.getBackground() != null
                    && lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                return i;
            }
        }
        return 0;
    }

    private static void flush(StringBuilder row, List<String> out) {
        if (row.length() > 0) {
            out.add(row.toString());
            row.setLength(0);
        }
    }

    private static String token(View v) {
        String bg = background(v);
        String suffix = (v.isEnabled() ? "" : " (disabled)") + (bg.isEmpty() ? "" : " {" + bg + "}");
        if (v instanceof ImageButton) {
            Drawable d = ((ImageButton) v).getDrawable();
            String src = d == null ? "" : resourceName(v, shadowOf(d).getCreatedFromResId());
            return "[" + (name(v).isEmpty() ? src : name(v)) + "]" + suffix;
        }
        if (v instanceof ImageView) {
            return "(image " + resourceName(v, shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()) + ")";
        }
        if (v instanceof SurfaceView) {
            return "(video " + v.getLayoutParams().width + "x" + v.getLayoutParams().height + ")";
        }
        if (v instanceof CheckBox) {
            CheckBox box = (CheckBox) v;
            return (box.isChecked() ? "[x] " : "[ ] ") + box.getText() + suffix;
        }
        if (v instanceof EditText) {
            return "[edit: " + ((EditText) v).getText() + "]" + suffix;
        }
        if (v instanceof android.widget.Button) {
            return "[" + ((TextView) v).getText() + "]" + suffix;
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            return text.isEmpty() ? (bg.isEmpty() ? "" : "(" + bg + ")") : text + suffix;
        }
        return "";
    }

    private static String background(View v) {
        Drawable d = v.getBackground();
        if (d == null) {
            return "";
        }
        return resourceName(v, shadowOf(d).getCreatedFromResId());
    }

    /** The name of one of the app's own resources, or "" for the framework's. */
    private static String resourceName(View v, int res) {
        try {
            Resources r = v.getResources();
            return res > 0 && r.getResourcePackageName(res).equals(v.getContext().getPackageName()) ? r.getResourceEntryName(res) : "";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private static String name(View v) {
        try {
            return v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** The visible text of an asset page, without its markup. */
    private static String page(View view) {
        String url = shadowOf((WebView) view).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        if (url == null || !url.startsWith(prefix)) {
            return "";
        }
        try (InputStream in = view.getContext().getAssets().open(url.substring(prefix.length()))) {
            String html = new String(in.readAllBytes(), "UTF-8");
            html = html.replaceAll("(?s)<head>.*</head>", "");
            return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
        } catch (Exception e) {
            return "(" + e + ")";
        }
    }
}
