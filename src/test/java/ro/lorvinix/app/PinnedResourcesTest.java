/*
 * Checks that fixed numeric resource IDs still resolve to the expected layout, string and xml
 * entries, and that SDK id and styleable constants keep their values. Inflating the layout by its
 * number must also yield a SeekBar and a view from the pull-to-refresh library, so a change that
 * shifts generated IDs fails here.
 */
package ro.lorvinix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers the first commit's code states keep naming the resources it means. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void fragmentLiteralsNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getResourceName returns the full package:type/entry form, so both the package and the
        // resource type are pinned as well as the entry.
        assertEquals("ro.lorvinix.app:layout/fragment_notification_settings", res.getResourceName(2130903090));
        assertEquals("ro.lorvinix.app:string/crash_toast_text", res.getResourceName(0x7f090053));
        assertEquals("ro.lorvinix.app:xml/global_tracker", res.getResourceName(0x7f050000));
        assertEquals(0x7f070031, de.norsalin.neoreadersdk.R.id.aspect);
        // A styleable constant is the attribute's index within the view's attribute array, not a
        // resource ID.
        assertEquals(14, de.norsalin.neoreadersdk.R.styleable.ViewfinderView_aztec);

        // Inflated with no parent, only to look views up by ID.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2130903090, null);
        assertTrue(root.findViewById(2131165392) instanceof SeekBar);
        // The library's own R id must resolve within the app's inflated layout.
        assertTrue(root.findViewById(com.handmark.pulltorefresh.library.R.id.disabled) != null);
    }
}
