package misadex.ira.music;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/**
 * Shared steps of the tests: start the app, wait for its threads, find views.
 */
class Tests {

    static LaunchActivity start() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, while the app's threads work.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * The first shown view of this type under root that passes the test, or null.
     */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView text(View root, String text) {
        return find(root, TextView.class, view -> text.contentEquals(view.getText()));
    }

    static RecyclerView list(View root) {
        return find(root, RecyclerView.class, view -> true);
    }

    /**
     * Taps the list row with this text, scrolled to the end of the list when it is further down.
     */
    static void tap(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            RecyclerView list = list(root);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            view = text(root, text);
        }
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        if (view == null) {
            fail("no row " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
