/*
 * Exercises AppLoader end to end through DemoApp.load and DemoApp.shown, with a VersionServer
 * serving a temp folder. Assertions compare the container's text, version records in VersionDao,
 * folders under EsPaths, and events the server received. State in EsManager, the database and the
 * files dir can carry over between cases, so setUp starts a fresh server and resets the server
 * URL, flags and fetcher.
 */
package dradelor.sdk.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.sunrain.toolkit.utils.ZipUtils;
import com.tencent.mtt.hippy.HippyEngineContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.db.EsDBHelper;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.example.DemoApp;
import r3.NetVersionFetcher;
import r3.VersionInfoFetcher;
import versionserver.VersionServer;

/**
 * 经由 AppLoader 的各项工作, 像示例那样接起来
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {

    /**
     * The default rpk contents; some tests leave files out to provoke a failure.
     */
    private static final String[] APP = {"index.android.js", "vendor.android.js", "package.json"};

    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;
    private VersionServer server;
    private AppLoader loader;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("rpk").toFile();
        server = new VersionServer(dir);
        // start(0) returns the port that was bound, which becomes the server URL.
        EsManager.get().setServerUrl("http://127.0.0.1:" + server.start(0));
        EsManager.get().setFlags(0);
        EsManager.get().setVersionFetcher(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * 在 dir 中做一个含给出文件的 rpk
     */
    private File rpk(String name, boolean enc, String... files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String f : files) {
                zip.putNextEntry(new ZipEntry(f));
                // package.json gets a splash msg "wait" and every script gets "1;", enough for the
                // engine to load.
                zip.write((f.endsWith(".json") ? "{\"splash\":{\"msg\":\"wait\"}}" : "1;").getBytes());
            }
        }
        byte[] data = bytes.toByteArray();
        // With enc set, each byte is flipped with the same key ArchiveHelper uses, so the default
        // decoding restores the zip.
        for (int i = 0; enc && i < data.length; i++) {
            data[i] ^= 0x5A;
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static EsData data(String pkg, String url) {
        EsData esData = new EsData();
        esData.setEsPackage(pkg);
        esData.setAppDownloadUrl(url);
        return esData;
    }

    private String load(EsData esData) throws Exception {
        FrameLayout container = new FrameLayout(app);
        loader = DemoApp.load(esData, container);
        return DemoApp.shown(container);
    }

    private String load(String pkg, String url) throws Exception {
        return load(data(pkg, url));
    }

    private int records(String pkg) {
        return EsDBHelper.get().getVersionDao().queryAll(pkg).size();
    }

    private String awaitEvent(String part) throws Exception {
        // Polls up to 50 × 100 ms, about 5 s, because events are sent in the background.
        for (int i = 0; i < 50; i++) {
            for (String event : server.events) {
                if (event.contains(part)) {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(part + " not in " + server.events);
    }

    /**
     * 服务器的应答, 改动 SDK 和 rpk 的最小版本
     */
    private static VersionInfoFetcher answer(String minSdk, String minRpkVer) {
        // Uses the real server answer and overrides only the two minimum-version fields; null
        // clears a field.
        return postData -> {
            InfoEntity info = new NetVersionFetcher().fetch(postData);
            info.esMinSdk = minSdk;
            info.esMinRpkVer = minRpkVer;
            return info;
        };
    }

    @Test
    public void loadsFileRpkAndFolderThenReopensFromCache() throws Exception {
        // First load from a file URL, version "1.0.0". The second load, after destroy and with no
        // URL, must show the same version from the cache.
        EsData esData = data("demo.file", "file://" + rpk("demo.rpk", false, APP));
        esData.setEsVersion("1.0.0");
        assertEquals("root view 1.0.0", load(esData));
        loader.destroy();
        assertEquals("root view 1.0.0", load("demo.file", null));

        File folder = new File(dir, "app");
        ZipUtils.unzipFile(rpk("app.rpk", false, APP), folder);
        // An unzipped folder is loaded in place: the test expects entryDir to be the folder itself
        // and the label 0.0.1 when no version is given.
        assertEquals("root view 0.0.1", load("demo.folder", "file://" + folder));
        assertEquals(folder, loader.getEntryDir());
        assertEquals("root view 0.0.1", load("demo.folder", null));
    }

    @Test
    public void loadsFromHostAssets() throws Exception {
        assertEquals("root view 0.0.1", load("demo.a", "assets://eslocal/demo.assets-1.0.0.rpk"));
        assertEquals("root view 0.0.1", load("demo.b", "assets://site"));
        // 服务器连不上: 已显示时不算错误
        EsManager.get().setServerUrl("http://127.0.0.1:1");
        assertEquals("root view 1.0.0", load("demo.assets", null));
        // 包名不符时不用 assets
        assertTrue(load("demo.other", null).startsWith("error -1001"));
    }

    @Test
    public void downloadsOverHttpAndShowsFromDebugServer() throws Exception {
        rpk("demo.http-1.0.0.rpk", false, APP);
        String url = EsManager.get().getServerUrl();
        // Files dropped into dir are served by name by the version server; a missing one is
        // expected to give error -2001 with 404.
        assertEquals("root view 0.0.1", load("demo.http", url + "/demo.http-1.0.0.rpk"));
        assertTrue(load("demo.gone", url + "/gone.rpk").startsWith("error -2001 404"));

        File site = new File(dir, "site");
        ZipUtils.unzipFile(rpk("site.rpk", false, APP), site);
        VersionServer debugServer = new VersionServer(site);
        debugServer.start(38989);
        try {
            // In debug mode the test expects the URL to be rewritten without its scheme and the
            // load status to end at 0.
            EsData esData = data("demo.debug", "http://127.0.0.1:38989");
            esData.setDebugMode(true);
            assertEquals("root view 0.0.1", load(esData));
            assertEquals("127.0.0.1:38989", esData.getAppDownloadUrl());
            assertEquals(0, esData.getLoadStatus());
        } finally {
            debugServer.stop();
        }
    }

    @Test
    public void unpacksEncryptedChecksMd5AndMinVersion() throws Exception {
        EsData esData = data("demo.enc", "file://" + rpk("enc.rpk", true, APP));
        esData.setUseEncrypt(true);
        assertEquals("root view 0.0.1", load(esData));

        // 接口方自己解密时不用默认解密
        File plain = rpk("plain.rpk", false, APP);
        EsManager.get().setVersionFetcher(new NetVersionFetcher() {
            @Override
            public int decrypt(File archive, File decoded) throws java.io.IOException {
                Files.copy(plain.toPath(), decoded.toPath());
                return 0;
            }
        });
        // enc2.rpk holds only "x", so the load can only succeed if the override's decoded copy is
        // used.
        esData = data("demo.enc2", "file://" + rpk("enc2.rpk", false, "x"));
        esData.setUseEncrypt(true);
        assertEquals("root view 0.0.1", load(esData));

        esData = data("demo.md5", "file://" + rpk("md5.rpk", false, APP));
        esData.setAppMd5("0123");
        // A wrong MD5 is expected to fail with -3001 and to leave no version folder.
        assertTrue(load(esData).startsWith("error -3001"));
        assertFalse(new File(EsPaths.getAppRoot(), "demo.md5/0.0.1").exists());

        esData = data("demo.min", "file://" + rpk("min.rpk", false, APP));
        // The package has no version and is labelled 0.0.1, so a minimum of 1.0.0 must keep its
        // root view from showing.
        esData.setMinEsVersion("1.0.0");
        assertFalse(load(esData).startsWith("root view"));
    }

    @Test
    public void updatesFromServerRevokesAndCleans() throws Exception {
        rpk("demo.up-1.0.0.rpk", false, APP);
        assertEquals("root view 1.0.0", load("demo.up", null));
        awaitEvent("load_success");
        rpk("demo.up-1.0.10.rpk", false, APP);
        // A newer version found on the server is downloaded but shown only on the following load;
        // 1.0.10 counts as newer than 1.0.0.
        assertEquals("root view 1.0.0", load("demo.up", null));
        assertEquals("root view 1.0.10", load("demo.up", null));

        rpk("demo.up-1.1.0.rpk", false, APP);
        assertEquals("root view 1.0.10", load("demo.up", null));
        // After 1.1.0 is downloaded, only two versions are kept, both in the database and on disk.
        assertEquals(2, records("demo.up"));
        assertEquals(2, new File(EsPaths.getAppRoot(), "demo.up").list().length);
        assertTrue(new File(EsPaths.getAppRoot(), "demo.up/1.1.0").isDirectory());

        // 服务器撤回 1.1.0: 显示 1.1.0 后立即重新加载 1.0.10, 删掉 1.1.0
        new File(dir, "demo.up-1.1.0.rpk").delete();
        assertEquals("root view 1.0.10", load("demo.up", null));
        assertFalse(new File(EsPaths.getAppRoot(), "demo.up/1.1.0").exists());
    }

    @Test
    public void appliesVersionAnswerRules() throws Exception {
        rpk("demo.assets-1.0.1.rpk", false, APP);
        EsManager.get().setVersionFetcher(answer("2", null));
        // With nothing shown yet for the package, the answer's esMinSdk "2" is expected to end in
        // error -1005.
        assertTrue(load("demo.sdk", null).startsWith("error -1005"));
        // 已显示时检查失败不算错误, 也不下载
        assertEquals("root view 1.0.0", load("demo.assets", null));
        assertEquals(1, records("demo.assets"));

        // 当前版本低于 esMinRpkVer 时立即加载新版本
        EsManager.get().setVersionFetcher(answer(null, "1.0.1"));
        // Here "demo.assets" moves from 1.0.0 to the server's 1.0.1 on the same load.
        assertEquals("root view 1.0.1", load("demo.assets", null));
    }

    @Test
    public void reportsLoadErrors() throws Exception {
        EsData esData = data("demo.vendor", "file://" + rpk("v.rpk", false, "index.android.js"));
        // Without vendor.android.js, engine init fails: error -1002, a load_error event, and no
        // version record.
        assertTrue(load(esData).startsWith("error -1002"));
        assertTrue(awaitEvent("load_error").contains("message=-1 engine init failed"));
        assertEquals(0, records("demo.vendor"));

        EsManager.get().setVersionFetcher(postData -> {
            throw new SQLException("broken");
        });
        // Any exception from the fetcher is expected to surface with code -1 and its own message.
        assertTrue(load("demo.sql", null).startsWith("error -1 broken"));
        assertEquals(0, records("demo.assets"));

    }

    @Test
    public void controlsTheLoadedApp() throws Exception {
        assertEquals("root view 0.0.1", load("demo.ctl", "file://" + rpk("ctl.rpk", false, APP)));
        assertEquals("wait", ShadowToast.getTextOfLatestToast());
        HippyEngineContext engine = loader.getEngineContext2();
        loader.onPause();
        loader.onResume();
        loader.sendEvent(engine.getEngineId(), "a", 1);
        // Wrong engine id: EngineHost.sendEvent drops it, so "event b 2" is absent below.
        loader.sendEvent(engine.getEngineId() + 1, "b", 2);
        loader.broadcastEvent("c", 3);
        boolean[] back = {false};
        assertTrue(loader.onBackPressed2(() -> back[0] = true));
        assertTrue(back[0]);
        assertEquals(new File(EsPaths.getAppRoot(), "demo.ctl/0.0.1"), loader.getAppDir());
        File appDir = loader.getRootDir();
        loader.clearCache();
        loader.destroy();
        // The engine sees the calls in this order, with destroy last; afterwards the loader no
        // longer exposes a context.
        assertEquals(List.of("pause", "resume", "event a 1", "event c 3", "back", "destroy"), engine.received);
        assertNull(loader.getEngineContext2());
        for (int i = 0; i < 50 && appDir.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(appDir.exists());

        // destroy 取消还在进行的加载
        FrameLayout container = new FrameLayout(app);
        AppLoader running = new AppLoader(data("demo.cancel", "file://" + rpk("c.rpk", false, APP)),
                new EsEngineProxy(container));
        running.load(app);
        // destroy right after load: the work already queued must not add any view once await has
        // run it.
        running.destroy();
        DemoApp.await();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void reportsJsErrorsAndPreparesSo() throws Exception {
        // With flags 4, the test expects the asset so folder to be copied under es/so.
        EsManager.get().setFlags(4);
        EsData esData = data("demo.js", "file://" + rpk("js.rpk", false, "entry/vendor.android.js"));
        assertEquals("root view 0.0.1", load(esData));
        // The rpk holds only entry/vendor.android.js; the test still expects a root view, plus
        // load status -1 and engine_js and engine_exception events naming the package.
        assertEquals(-1, esData.getLoadStatus());
        awaitEvent("engine_js");
        assertTrue(awaitEvent("engine_exception").contains("pkg=demo.js"));
        assertTrue(new File(EsPaths.getSoRoot(), "dradelor.so.hp.v1/libdemo.so").exists());
    }
}
