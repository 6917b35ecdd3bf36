/*
 * Starts App and Main under Robolectric, with StubServer answering network calls. Checks the App
 * singleton, the WeMedia plugin and the main and current activity. Then it waits for the magic
 * view container to turn visible and prints the visible view tree. Media info is fixed first so
 * the shadow media player can prepare any source.
 */
package com.sinyee.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.app.R;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.wemedia.PluginWeMedia;
import com.jalnoren.plugins.pao.BasePao;
import com.jalnoren.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: App and Main come up under Robolectric with the stub server; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void mainStartsAndShowsTheMagicView() throws Exception {
        // Every source reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertSame(App.get(), RuntimeEnvironment.getApplication());
        assertTrue(BasePao.getPlugin("WeMedia") instanceof PluginWeMedia);
        // setup() runs create, start, resume and makes the activity visible.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertSame(main, App.get().mainActivity);
        // getLocalClassName strips only the app package prefix, so the full name means Main lies
        // outside it.
        assertEquals("com.sinyee.jalnoren.Main", App.get().curActivity.getLocalClassName());
        assertNotNull(main.findViewById(R.id.little_friends_svga_image_view));
        View container = main.findViewById(R.id.little_friends_container);
        // the SVGA file loads on a worker and the first play waits out the init time
        for (int i = 0; i < 40 && container.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(PluginMagicView.initMagicViewTime > 0);
        StringBuilder screen = new StringBuilder("Screen of " + main.getLocalClassName() + ":\n");
        // Starts at android.R.id.content, so only the app's own layout is printed, not the window
        // decor.
        describe(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ", screen);
        System.out.println(screen);
    }

    /**
     * Walks depth first, adding two spaces of indent per level. A view that is not VISIBLE is
     * skipped along with its whole subtree. Ids are printed by resource entry name, and TextView
     * text is quoted.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
