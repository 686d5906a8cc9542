/*
 * Checks that PluginCallTask, when built with a trailing integer, picks its target by that number
 * and passes the other four arguments in the order that target records them. Each target exposes
 * its last call's arguments in a static field, or call strings in a list, which the test compares
 * after run(). Tasks built from four objects and no number reach the MIDI and settings targets.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.winlator.*;
import com.winlator.box86_64.Box86_64EditPresetDialog;
import com.winlator.contentdialog.VKD3DConfigDialog;
import com.winlator.core.*;
import com.winlator.midi.MidiManager;
import com.winlator.xenvironment.*;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EmulatorCallsTest {
    @Test
    public void kindsHandTheirSlotsInOrder() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(a);
        Spinner s1 = new Spinner(a), s2 = new Spinner(a);
        File f1 = new File("one"), f2 = new File("two");
        List<Object> called = new ArrayList<>();
        // Records, in order, every value a settings target hands to the callback.
        Callback<Object> cb = called::add;
        Box86_64EditPresetDialog dialog = new Box86_64EditPresetDialog();
        // Kind 0 passes the four arguments through unchanged in order.
        new PluginCallTask(dialog, edit, "preset", a, 0).run();
        assertArrayEquals(new Object[]{dialog, edit, "preset", a}, Box86_64EditPresetDialog.lastCall);
        DownloadProgressDialog progress = new DownloadProgressDialog(a);
        ImageFs fs = ImageFs.find(a);
        new PluginCallTask(f1, a, progress, fs, 2).run();
        assertArrayEquals(new Object[]{f1, a, progress, fs}, ImageFsInstaller.lastCall);
        InputControlsFragment frag = new InputControlsFragment();
        String[] names = {"n"};
        new PluginCallTask(frag, s1, names, called, 3).run();
        assertArrayEquals(new Object[]{frag, s1, names, called}, InputControlsFragment.lastCall);
        MainActivity main = new MainActivity();
        new PluginCallTask(frag, main, "profile", s1, 4).run();
        // Kind 4 reaches the same class as kind 3 but reorders the arguments: spinner first, then
        // fragment, activity and name.
        assertArrayEquals(new Object[]{s1, frag, main, "profile"}, InputControlsFragment.lastCall);
        Uri uri = Uri.parse("content://font");
        new PluginCallTask(a, uri, f1, null).run();
        assertArrayEquals(new Object[]{a, uri, f1, null}, MidiManager.lastCall);
        ContainerConfig config = new ContainerConfig("wine");
        // Both settings calls log a string built from their arguments and hand a value to the
        // callback: the config here, the name in the next call.
        new PluginCallTask(config, "name6", a, cb).run();
        new PluginCallTask("C:\\g.exe", a, "name7", cb).run();
        assertTrue(SettingsFragment.calls.containsAll(List.of("h name6", "w name7 C:\\g.exe")));
        assertEquals(List.of(config, "name7"), called);
        KeyValueSet kv = new KeyValueSet();
        View view = new View(a);
        // Kind 8 passes the key-value set, both spinners and the view in order.
        new PluginCallTask(kv, s1, s2, view, 8).run();
        assertArrayEquals(new Object[]{kv, s1, s2, view}, VKD3DConfigDialog.lastCall);
        XServerDisplayActivity display = new XServerDisplayActivity();
        // Kind 99 moves the integer 7 to the end, after the two files.
        new PluginCallTask(display, 7, f1, f2, 99).run();
        assertArrayEquals(new Object[]{display, f1, f2, 7}, XServerDisplayActivity.lastCall);
    }
}
