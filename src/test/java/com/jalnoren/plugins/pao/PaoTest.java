/*
 * Checks that GameCenterPao and InterstitialForLYPao pass each call to the plugin registered under
 * a name in BasePao. Once that name is unregistered, getters give null or false and nothing is
 * logged. Return values are compared directly. Void calls are checked through the lines the stub
 * plugin logs, which ShadowLog keeps per tag and log() joins. Both tests share the static GAME
 * instance and the BasePao registry.
 */
package com.jalnoren.plugins.pao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.plugin.gamecenter.GameCenterForLY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PaoTest {

    private static final GameCenterPao GAME = GameCenterPao.INSTANCE;

    /**
     * Joins every message logged under the tag, one per line, so tests can search it for
     * substrings. Returns "" when nothing was logged, which the no-plugin test compares against.
     */
    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void gameCenterPaoReachesRegisteredPlugin() throws Exception {
        // Reads the same goods.json the stub plugin reads, relative to the working directory, so
        // the Pao must hand back the file content unchanged.
        String goods = new String(Files.readAllBytes(Paths.get("stubs/com/jalnoren/plugin/gamecenter/goods.json")),
                StandardCharsets.UTF_8);
        assertEquals(goods, GAME.getGoodsData());
        assertEquals("LY", GAME.getPlatformID());
        assertFalse(GAME.isLogin());
        ((GameCenterForLY) BasePao.getPlugin("GameCenterForLY")).setLogin(true);
        // The login flag was set on the instance BasePao holds, so a true result shows the Pao
        // reads through to that same registered object.
        assertTrue(GAME.isLogin());

        GAME.launch("ly_goods_01");
        GAME.checkPay("ly_goods_02");
        GAME.postGoodsList();
        String log = log("GameCenterForLY");
        assertTrue(log.contains("launch ly_goods_01"));
        // The stub plugin has no billing and always logs paid=false.
        assertTrue(log.contains("checkPay ly_goods_02 paid=false"));
        assertTrue(log.contains("postGoodsList " + goods));
    }

    @Test
    public void gameCenterPaoWithoutPlugin() {
        // With the plugin gone, every getter must give null or false and the void calls must log
        // nothing under the plugin's tag.
        BasePao.unregister("GameCenterForLY");
        assertNull(GAME.getGoodsData());
        assertNull(GAME.getPlatformID());
        assertFalse(GAME.isLogin());
        GAME.launch("ly_goods_01");
        GAME.checkPay("ly_goods_01");
        GAME.postGoodsList();
        assertEquals("", log("GameCenterForLY"));
    }

    @Test
    public void nativePao() {
        // Returns true while InterstitialForLY is registered and false after it is removed.
        assertTrue(InterstitialForLYPao.INSTANCE.showNative());
        assertTrue(log("InterstitialForLY").contains("showNative"));
        BasePao.unregister("InterstitialForLY");
        assertFalse(InterstitialForLYPao.INSTANCE.showNative());
    }
}
