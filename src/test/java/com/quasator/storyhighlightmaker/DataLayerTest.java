package com.quasator.storyhighlightmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.entity.StickerConfig;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.StickerDownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

/** The shared data layer: the shipped configuration, and downloads from the CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    @Rule
    public final Isolation isolation = new Isolation();

    public final List<DownloadEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(DownloadEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.start(18080);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalServer.stop();
    }

    @Test
    public void configurationLoadsIntoTheBeans() {
        List<HomeTemplateList> lists = ConfigManager.getInstance().getHomeTemplateList();
        assertFalse(lists.isEmpty());
        HomeStoryCover cover = lists.get(1).templates.get(0);
        assertEquals(lists.get(1).name, cover.category);
        assertEquals(1, cover.type);
        assertFalse(ConfigManager.getInstance().getTemplateCommonTagConfigs().isEmpty());
        Template logo = ConfigManager.getInstance().getTemplateJson("logo1.json");
        assertNotNull(logo);
        assertFalse(logo.textElements.isEmpty() && logo.stickerElements.isEmpty());
    }

    @Test
    public void aMissingCoverDownloadsAndItsSuccessEventArrives() throws Exception {
        String name = "listcover_" + ConfigManager.getInstance().getHomeTemplateList().get(1).templates.get(0).name;
        assertEquals(DownloadState.FAIL, ResManager.getInstance().imageState(name));
        ResManager.getInstance().downloadListcover(new ListcoverDownloadConfig("listcover_webp/", name, 1));
        ListcoverDownloadEvent event = await(ListcoverDownloadEvent.class);
        assertEquals(DownloadState.SUCCESS, ((ListcoverDownloadConfig) event.target).downloadState);
        assertTrue(ResManager.getInstance().picPath(name).length() > 0);
        assertEquals(DownloadState.SUCCESS, ResManager.getInstance().imageState(name));
    }

    @Test
    public void aDownloadWithTheServerStoppedEndsInFail() throws Exception {
        LocalServer.stop();
        Sticker sticker = null;
        for (Sticker s : ConfigManager.getInstance().getStickerByGroup("Business")) {
            if (ResManager.getInstance().stickerState(s.name, s.group) == DownloadState.FAIL) sticker = s;
        }
        assertNotNull(sticker);
        StickerConfig config = new StickerConfig(sticker);
        ResManager.getInstance().downloadSticker(config);
        StickerDownloadEvent event = await(StickerDownloadEvent.class);
        assertEquals(DownloadState.FAIL, ((StickerConfig) event.target).downloadState);
        assertFalse(ResManager.getInstance().stickerPath(sticker.name).exists());
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (DownloadEvent e : events) {
                if (type.isInstance(e) && ((com.quasator.storyhighlightmaker.download.DownloadTarget) e.target).downloadState != DownloadState.ING) {
                    return type.cast(e);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
