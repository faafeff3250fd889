/*
 * Loads a packaged script app for one package into a Hippy engine and shows its root view, then
 * asks the server for a newer version and renders that as well when it must. load() chains Bolts
 * continuations in a fixed order: so preparation, then the first version found from an explicit
 * URL, the version database or bundled assets, then engine creation and render, a UI-thread view
 * callback, the version request, download and decode, a reload decision, a second render, and
 * finally cleanup of old versions. The steps share state through fields, chiefly currentApp (the
 * version on screen), appDir, engineHost and packageJson. Each step receives the previous step's
 * result, and a null result means nothing to do downstream. Any exception skips the remaining
 * steps and goes to onLoadFinished.
 */
package dradelor.sdk.core.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import c4.ArchiveHelper;
import c4.ExceptionHandlerImpl;
import c4.ExecutorHolder;
import c4.HttpRequestHelper;
import c4.NetUtils;

import com.sunrain.toolkit.bolts.tasks.CancellationTokenSource;
import com.sunrain.toolkit.bolts.tasks.Continuation;
import com.sunrain.toolkit.bolts.tasks.Task;
import com.sunrain.toolkit.bolts.tasks.TaskCompletionSource;
import com.sunrain.toolkit.utils.EncryptUtils;
import com.sunrain.toolkit.utils.FileIOUtils;
import com.sunrain.toolkit.utils.FileUtils;
import com.sunrain.toolkit.utils.Utils;
import com.sunrain.toolkit.utils.ZipUtils;
import com.sunrain.toolkit.utils.log.L;
import com.sunrain.toolkit.utils.net.HttpRequest;
import com.sunrain.toolkit.utils.thread.Executors;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.common.HippyJsException;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.db.EsDBHelper;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.module.EsNativeModule;
import dradelor.sdk.support.EsEmptyCallback;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.PromiseHolder;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;

import i4.ResIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.zip.ZipFile;

import m3.EventBuilder;

import o3.AppVersion;

import org.json.JSONObject;

import q3.EngineFactory;
import q3.EngineHost;

import r3.DebugVersionFetcher;
import r3.NetVersionFetcher;
import r3.VersionInfoFetcher;

public class AppLoader {

    /**
     * Created anew by each load() call; destroyEngine() cancels it, which keeps pipeline steps
     * that have not started yet from running.
     */
    private CancellationTokenSource cancelSource;
    /**
     * Per-package root under the release or debug app root, set by initEnvironment(); each
     * version's files are resolved beneath it by AppVersion.initFiles.
     */
    private File appDir;

    /**
     * Wraps the live engine; it is null until the first render and is replaced on each successful
     * render, after the previous host is destroyed.
     */
    private EngineHost engineHost;
    /**
     * Source of remote version info and of custom archive decryption; the constructor falls back
     * to a debug or network fetcher when EsManager supplies none.
     */
    private VersionInfoFetcher infoFetcher;
    private EsData esData;
    private LoadListener loadListener;
    private Context context;
    /**
     * Parsed package.json of the last version passed to renderEngine; it is an empty map when the
     * file is absent or unreadable.
     */
    private EsMap packageJson;

    /**
     * Version whose engine was last built; several steps compare against it to skip repeated work,
     * and clearFields() resets it to null.
     */
    private AppVersion currentApp;
    /**
     * 当前正在加载的版本
     */
    private String pkgVersion;
    /**
     * 是否使用动态的so文件
     */
    private boolean dynamicSo;

    /**
     * 检查网络连接，没网络时抛出异常
     */
    private static Void checkConnection(Task t) {
        if (!NetUtils.isNetworkAvailable()) {
            throw new EsException(-1000, "连接服务器失败,请检查网络");
        }
        return null;
    }

    /**
     * 检查网络连接
     */
    private final Continuation<Void, Void> checkNetworkStep = AppLoader::checkConnection;

    /**
     * 设置引擎
     */
    private void setupEngine(HippyEngine hippyEngine) {
        // Wires a new engine into the shared image loader, exception handler and registries; it is
        // called directly for normal engines and passed as a callback for the debug engine.
        HippyEngineContext engineContext = hippyEngine.getEngineContext();

        {
            HippyImageLoader imgAdapter = engineContext.getGlobalConfigs().getImageLoaderAdapter();
            if (imgAdapter instanceof ImageLoaderImpl) {
                ((ImageLoaderImpl) imgAdapter).setEngineId(engineContext.getEngineId());
            }
        }
        {
            HippyExceptionHandlerAdapter exceptionHandler = engineContext.getGlobalConfigs().getExceptionHandler();
            if (exceptionHandler instanceof ExceptionHandlerImpl) {
                ((ExceptionHandlerImpl) exceptionHandler).setEsPackage(esData.getEsPackage());
            }
        }

        // The listener must be an EsEngineProxy here, otherwise this cast throws
        // ClassCastException and the render fails.
        EngineRegistry.get().bindEngine((EsEngineProxy) loadListener, engineContext);
        ContextRegistry.get().register(engineContext);
    }

    /**
     * 准备so库
     */
    private final Continuation<Void, Void> prepareSoStep = this::prepareSo;

    /**
     * 加载指定路径或本地
     */
    private final Continuation<Void, AppVersion> specialLoadStep = this::loadSpecial;

    /**
     * 从cache加载
     */
    private final Continuation<AppVersion, AppVersion> cacheLoadStep = this::loadFromCache;

    /**
     * 从assets加载
     */
    private final Continuation<AppVersion, AppVersion> assetsLoadStep = this::loadFromAssets;

    /**
     * 引擎渲染
     */
    private final Continuation<AppVersion, HippyRootView> renderStep = this::renderEngine;

    /**
     * 渲染完后回调UI
     */
    private final Continuation<HippyRootView, View> viewReadyStep = this::onViewReady;

    /**
     * 请求版本
     */
    private final Continuation<View, InfoEntity> versionRequestStep = this::requestVersionInfo;

    /**
     * 从信息构建实体
     */
    private final Continuation<InfoEntity, AppVersion> infoBuildStep = this::buildFromInfo;

    /**
     * 检查重新加载
     */
    private final Continuation<AppVersion, AppVersion> reloadCheckStep = this::checkReload;

    /**
     * 删除之前的老版本
     */
    private final Continuation<View, Void> cleanStep = this::cleanOldVersions;

    /**
     * @param esData   具体参数
     * @param listener 触发加载回调
     */
    public AppLoader(EsData esData, LoadListener listener) {
        this.esData = esData;
        this.pkgVersion = esData.getEsVersion();
        this.loadListener = listener;
        // Flag value 4 of the manager flags, tested through NetUtils.isFlagSet, decides whether
        // prepareSo fetches native libraries before anything else runs.
        this.dynamicSo = NetUtils.isFlagSet(EsManager.get().getFlags(), 4);
        L.logIF("dynamic so " + dynamicSo);
        // Must run before any step, since every AppVersion resolves its files against appDir.
        initEnvironment();

        // 信息接口方
        infoFetcher = EsManager.get().getVersionFetcher();
        if (null == infoFetcher) {
            infoFetcher = esData.isDebugEnv() ? new DebugVersionFetcher() : new NetVersionFetcher();
        }
    }

    /**
     * 该方法内尝试解析包再返回
     */
    private AppVersion buildFromInfo(Task<InfoEntity> t) throws IOException {
        // A null info means requestVersionInfo skipped the network, so the rest of the chain sees
        // no new version.
        InfoEntity info = t.getResult();
        if (null == info) {
            return null;
        }

        // 检查数据有效性
        {
            if (TextUtils.isEmpty(info.esUrl)) {
                throw new EsException(-2000, "info url is NULL");
            }
            if (TextUtils.isEmpty(info.esPackage)) {
                throw new EsException(-2000, "info pkg is NULL");
            }
            if (TextUtils.isEmpty(info.esVersion)) {
                throw new EsException(-2000, "info ver is NULL");
            }
        }

        AppVersion appInfo = new AppVersion();
        appInfo.entryDir = null;
        // The package comes from the loader's own data; info.esPackage is only checked for being
        // non-empty.
        appInfo.pkg = esData.getEsPackage();
        appInfo.url = info.esUrl;
        appInfo.version = info.esVersion;
        appInfo.encrypted = info.es_enc;
        // For example, version 1.2.3 becomes 1002003, and a missing esMinRpkVer becomes 0, so no
        // minimum applies.
        appInfo.versionCode = parseVersionCode(appInfo.version);
        appInfo.md5 = info.esMd5;
        appInfo.refresh = info.refresh;
        appInfo.minVersionCode = parseVersionCode(info.esMinRpkVer);
        appInfo.initFiles(appDir);

        // Stored before decodeArchive, which reads this flag to choose between decrypting and
        // using the archive as it is.
        esData.setUseEncrypt(appInfo.encrypted);
        //  先插入
        EsDBHelper.get().getVersionDao().save(appInfo);
        L.logIF("ver:" + info.esVersion);
        L.logIF("force:" + info.refresh);
        // A zero-length archive would pass the existence check and then fail to unzip, so it is
        // removed and fetched again.
        if (appInfo.archive.exists() && 0 == appInfo.archive.length()) {
            L.logIF("force del file");
            FileUtils.delete(appInfo.archive);
        }
        if (!appInfo.archive.exists()) {
            download(appInfo.url, appInfo.archive);
        } else {
            if (L.DEBUG) {
                L.logD("skip download");
            }
        }
        // Fills appInfo's entry directory, from which renderEngine reads package.json and
        // vendor.android.js.
        decodeArchive(appInfo);
        L.logIF("load from network");
        return appInfo;
    }

    /**
     * 删除之前的老版本,只保留最新版本和当前版本
     */
    private Void cleanOldVersions(Task t) {
        // The private esapp directory is removed on every cleanup, whatever the version records
        // say.
        File esappDir = Utils.getApp().getDir("esapp", Context.MODE_PRIVATE);
        //  删除esapp目录
        if (esappDir.exists()) {
            FileUtils.delete(esappDir);
        }
        // Removal happens only when more than two records exist: the record at index 0 and the one
        // equal to currentApp are kept, and every other record loses its files and its row. With
        // exactly two records nothing is deleted.
        List<AppVersion> results = EsDBHelper.get().getVersionDao().queryAll(esData.getEsPackage());
        if (results != null) {
            final int size = results.size();
            //  超过两个版本时清理
            if (size > 2) {
                //  删除老文件
                for (int i = 1; i < size; i++) {
                    AppVersion ver = results.get(i);
                    if (!ver.equals(currentApp)) {
                        // Records read from the database may lack a resolved dir, so it is rebuilt
                        // as appDir/<version> before deletion.
                        if (ver.dir == null) {
                            ver.dir = new File(appDir, ver.version);
                        }
                        FileUtils.delete(ver.dir);
                        L.logIF("del old ver:" + ver.version);
                        //  删除DB记录
                        EsDBHelper.get().getVersionDao().delete(ver);
                    }
                }
            }
        }
        printDbRecords();
        return null;
    }

    /**
     * 检查重新加载
     */
    private AppVersion checkReload(Task<AppVersion> t) {
        // Decides whether the freshly built network version replaces what is on screen; returning
        // null makes the second render step do nothing, while cleanup still runs.
        AppVersion networkVer = t.getResult();
        if (null != networkVer) {
            if (null == currentApp) {
                L.logIF("reload first");
            } else if (networkVer.refresh && !networkVer.equals(currentApp)) {
                // 检查是否有强制刷新
                L.logIF("reload force");
            } else if (currentApp.versionCode < networkVer.minVersionCode) {
                // 当前加载版本<最小可运行版本,则重新加载当前获得版本,确保可运行
                L.logIF("reload min app cur: " + currentApp.version + ", " + networkVer.version);
            } else {
                L.logIF("load next time");
                return null;
            }
            // Returned when nothing was shown yet, when the server forces a refresh to a different
            // version, or when the shown version's code is below the server's minimum; for
            // example, shown 1.0.0 (1000000) against a minimum of 1.0.2 (1000002) triggers a
            // reload.
            return networkVer;
        }
        return null;
    }

    /**
     * assets中rpk所在目录
     */
    private String getAssetsFilePath() {
        return "eslocal";
    }


    private void copyAssets(AppVersion info) throws IOException {
        String path = info.url;
        if (info.url.startsWith("assets://")) {
            path = info.url.substring("assets://".length());
        }
        FileUtils.copy(context.getAssets().open(path), new FileOutputStream(info.archive));
        L.logIF("copy assets");
    }

    /**
     * 由uri解析rpk
     */
    private void decodeArchive(AppVersion info) throws IOException {
        // An existing entry directory means this version was unpacked before, so the whole decode
        // is skipped.
        if (!info.entryDir.exists()) {
            if (esData.isUseEncrypt()) {
                int decryptResult = infoFetcher.decrypt(info.archive, info.decoded);
                // A result of 1 from the fetcher makes the loader discard any partial output and
                // decrypt with ArchiveHelper instead.
                if (1 == decryptResult) {
                    L.logIF("use default decode");
                    FileUtils.delete(info.decoded);
                    ArchiveHelper.decrypt(info.archive, info.decoded);
                }
                if (L.DEBUG) {
                    L.logD("decrypt");
                }
            } else {
                // Unencrypted archives are verified and unzipped in place, which is why the later
                // cleanup compares archive and decoded by reference.
                info.decoded = info.archive;
            }
            if (!TextUtils.isEmpty(info.md5)) {
                // The MD5 covers the decrypted bytes; on a mismatch the whole version directory is
                // removed so the next load starts over.
                if (!info.md5.equalsIgnoreCase(EncryptUtils.encryptMD5File2String(info.decoded))) {
                    L.logEF("md5 mismatch");
                    FileUtils.delete(info.dir);
                    throw new EsException(-3001, "md5 mismatch");
                } else {
                    if (L.DEBUG) {
                        L.logD("md5 match");
                    }
                }
            }
            File saveDir = info.dir;
            {
                ZipFile zipFile;
                try {
                    zipFile = new ZipFile(info.decoded);
                } catch (Exception ex) {
                    // A file that is not a readable zip is deleted before the exception is
                    // rethrown, so a retry decrypts or copies it again.
                    FileUtils.delete(info.decoded);
                    throw ex;
                }
                // Archives with index.android.js at their root are unpacked straight into
                // entryDir; others are unpacked into the version directory as they are.
                if (null != zipFile.getEntry("index.android.js")) {
                    saveDir = info.entryDir;
                }
                zipFile.close();
            }
            ZipUtils.unzipFile(info.decoded, saveDir);
            if (L.DEBUG) {
                L.logD("decode");
            }
            if (info.archive != info.decoded) {
                FileUtils.delete(info.decoded);
            }
            FileUtils.delete(info.archive);
        } else {
            L.logIF("skip decode");
        }
    }

    private HippyRootView createRootView(AppVersion appInfo) {
        // The listener reports script exceptions as engine_js events, tagged with the package when
        // esData is set, and records the module load status on esData.
        return engineHost.createRootView(context, appInfo, esData, packageJson, new HippyEngine.ModuleListener() {
            @Override
            public boolean onJsException(HippyJsException exception) {
                L.logWF("render view exception: " + (null == exception ? "" : (exception.getMessage() + " " + exception.getStack())));
                assert null != exception;
                if (null != esData) {
                    new EventBuilder().message(exception.getMessage() + "\n" + exception.getStack())
                            .type("engine_js").pkg(esData.getEsPackage()).send();
                } else {
                    new EventBuilder().message(exception.getMessage() + "\n" + exception.getStack())
                            .type("engine_js").send();
                }
                return false;
            }

            @Override
            public void onLoadCompleted(HippyEngine.ModuleLoadStatus statusCode, String msg, HippyRootView rootView) {
                if (L.DEBUG) {
                    L.logD("render view statusCode: " + statusCode + ", msg: " + msg);
                }
                // esData may have been cleared by destroy() before this callback arrives, hence
                // the null check and the swallowed errors.
                try {
                    if (null != esData) {
                        esData.setLoadStatus(statusCode.value());
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    private Void prepareSo(Task t) throws InterruptedException {
        // Without the dynamic flag no libraries are fetched and the step passes straight through.
        if (!dynamicSo) {
            return null;
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        EsProxy.get().getSoManager().prepareSoFiles("dradelor.so.hp.v1", false, new SoPrepareCallback(this, source));
        // Blocks the worker thread until SoPrepareCallback completes the source; the outcome is
        // not read, so an error from the so manager does not stop the chain.
        source.getTask().waitForCompletion();
        return null;
    }

    /**
     * 加载指定路径或本地
     */
    private AppVersion loadSpecial(Task t) throws IOException {
        // A second load() on the same loader reuses the version already shown instead of resolving
        // a new one.
        if (null != currentApp) {
            if (L.DEBUG) {
                L.logD("return current loaded:" + currentApp.version);
            }
            return currentApp;
        }
        if (!TextUtils.isEmpty(esData.getAppDownloadUrl())) {
            L.logIF("load from special");
            AppVersion info = new AppVersion();
            info.pkg = esData.getEsPackage();
            info.url = esData.getAppDownloadUrl();
            // Without an explicit version the package is labelled 0.0.1, which gives code 1.
            info.version = TextUtils.isEmpty(esData.getEsVersion()) ? "0.0.1" : esData.getEsVersion();
            info.versionCode = parseVersionCode(info.version);
            info.md5 = esData.getAppMd5();
            info.encrypted = esData.isUseEncrypt();
            info.special = true;
            info.initFiles(appDir);
            if (info.url.startsWith("http://")) {
                // 特殊处理端口38989的地址
                if (info.url.endsWith(":38989")) {
                    // For such addresses the scheme is stripped and the address is stored back on
                    // esData, with no download or decode; the version returns with the directories
                    // set by initFiles.
                    info.url = info.url.substring("http://".length());
                    esData.setAppDownloadUrl(info.url);
                    return info;
                }
                // The archive only lives until decodeArchive unpacks it, so finding it here means
                // a download finished but was not unpacked.
                if (!info.archive.exists()) {
                    download(info.url, info.archive);
                } else {
                    if (L.DEBUG) {
                        L.logD("skip download");
                    }
                }
                decodeArchive(info);
                return info;
            } else if (info.url.startsWith("assets://")) {
                if (info.url.endsWith(".rpk")) {
                    if (!info.archive.exists()) {
                        copyAssets(info);
                    } else {
                        if (L.DEBUG) {
                            L.logD("skip copy");
                        }
                    }
                    decodeArchive(info);
                } else {
                    // An assets URL that is not an rpk names an unpacked directory, which is used
                    // directly as the entry directory.
                    info.entryDir = new File(info.url.substring("assets://".length()));
                }
                return info;
            } else if (info.url.startsWith("file://")) {
                if (info.url.endsWith(".rpk")) {
                    // The local rpk itself becomes the archive, so nothing is copied before
                    // decoding.
                    info.archive = new File(info.url.substring("file://".length()));
                    decodeArchive(info);
                } else {
                    info.entryDir = new File(info.url.substring("file://".length()));
                }
                return info;
            }
            // Other schemes return the version as initialized, without download or decode.
            return info;
        }
        return null;
    }

    private void loadPackageJson(AppVersion info) {
        // packageJson is reset on every call so one version's settings never carry into the next
        // render; showSplash runs even when the file is absent.
        File packageJson = new File(info.entryDir, "package.json");
        this.packageJson = new EsMap();
        if (packageJson.exists()) {
            try {
                this.packageJson.pushJSONObject(new JSONObject(FileIOUtils.readFile2String(packageJson)));
            } catch (Throwable t) {
                L.logEF("read package.json err: " + t.getMessage());
            }
            if (L.DEBUG) {
                L.logD("packageJson file:" + packageJson.getAbsolutePath());
                L.logD("packageJson:" + this.packageJson.toString());
            }
        }
        showSplash();
    }

    private AppVersion loadFromCache(Task<AppVersion> t) {
        // A version found by an earlier step passes through untouched; this step only runs its
        // lookup when nothing was found yet.
        if (t.getResult() != null) {
            return t.getResult();
        }
        AppVersion info;
        // An explicit version asks for that exact record. Otherwise a record still flagged as
        // checking wins, and its flag is cleared and saved so it is picked this way only once; the
        // latest record is the last fallback.
        if (!TextUtils.isEmpty(pkgVersion)) {
            L.logIF("check from cache:" + pkgVersion);
            info = EsDBHelper.get().getVersionDao().query(esData.getEsPackage(), pkgVersion);
        } else {
            L.logIF("check from checking");
            info = EsDBHelper.get().getVersionDao().queryChecking(esData.getEsPackage());
            if (info == null) {
                L.logIF("check from cache");
                info = EsDBHelper.get().getVersionDao().queryLatest(esData.getEsPackage());
            } else {
                //  update
                info.checking = false;
                EsDBHelper.get().getVersionDao().save(info);
            }
        }
        L.logIF("CACHE: " + info);
        // AppVersion.isAvailable decides whether the record's files under appDir can be used; when
        // it says no, the assets step gets its turn.
        if (AppVersion.isAvailable(appDir, info)) {
            L.logIF("find ver:" + info.version);
            return info;
        }
        return null;
    }

    private AppVersion loadFromAssets(Task<AppVersion> t) throws IOException {
        if (t.getResult() != null) {
            return t.getResult();
        }
        L.logIF("check from assets");
        // Only the first entry of the eslocal asset folder is considered.
        String[] assetNames = context.getAssets().list(getAssetsFilePath());
        int size = assetNames.length;
        if (size <= 0) {
            return null;
        }
        String f = assetNames[0].trim();
        f = f.replace(".rpk", "");
        if (L.DEBUG) {
            L.logD("assets:" + f);
        }
        // The name is read as package-version with optional extra parts; for example,
        // com.demo-1.0.2-enc.rpk gives package com.demo and version 1.0.2, and because the name
        // contains enc, encryption is switched on.
        String[] arr = f.split("-");
        if (arr.length <= 1) {
            L.logIF("no assets");
            return null;
        }
        String pkg = arr[0];
        if (!Objects.equals(pkg, esData.getEsPackage())) {
            L.logIF("pkg mismatch");
            return null;
        }
        if (L.DEBUG) {
            L.logD("pkg:" + pkg);
        }
        String ver = arr[1];
        // When a specific version was requested, a bundled archive of another version is ignored.
        if (!TextUtils.isEmpty(pkgVersion) && !Objects.equals(ver, pkgVersion)) {
            if (L.DEBUG) {
                L.logD("assets ver not match");
            }
            return null;
        }
        String filePath = getAssetsFilePath() + "/" + assetNames[0];
        AppVersion info = new AppVersion();
        info.pkg = esData.getEsPackage();
        info.url = filePath;
        info.version = ver;
        info.versionCode = parseVersionCode(ver);
        info.initFiles(appDir);
        esData.setUseEncrypt(f.contains("enc"));
        if (L.DEBUG) {
            L.logD("version:" + ver);
        }
        if (L.DEBUG) {
            L.logD("enc:" + esData.isUseEncrypt());
        }
        if (!info.archive.exists()) {
            copyAssets(info);
        } else {
            if (L.DEBUG) {
                L.logD("skip copy");
            }
        }
        decodeArchive(info);
        L.logIF("load from assets");
        return info;
    }

    private HippyRootView renderEngine(Task<AppVersion> t) {
        AppVersion appInfo = t.getResult();
        // A null version means no earlier step found anything, or checkReload declined, so no view
        // is built.
        if (appInfo != null) {
            // 读取package.json
            loadPackageJson(appInfo);

            if (L.DEBUG) {
                L.logD("load info:" + appInfo);
            }
            // The null result flows on as an empty view, which requestVersionInfo treats as a
            // first load, so its errors are not swallowed.
            if (appInfo.equals(currentApp)) {
                L.logIF("current display is " + appInfo.version);
                return null;
            }
            // Versions below esData's minimum are skipped without an error, leaving the pipeline
            // with no view.
            if (!isVersionSupported(appInfo)) {
                return null;
            }
            L.logIF("version supported");
            // Only one engine lives at a time; the old host is destroyed before the replacement is
            // made.
            if (null != engineHost) {
                engineHost.destroy();
                if (L.DEBUG) {
                    L.logD("destroy last instance");
                }
            }
            if (L.DEBUG) {
                L.logD("mk engine start");
            }
            try {
                if (esData.isDebugMode()) {
                    engineHost = EngineFactory.get().createDebugEngine(esData.getAppDownloadUrl(), this::setupEngine);
                } else {
                    // Engine type 2 is used in the debug environment and type 1 otherwise; both
                    // start from vendor.android.js in the entry directory.
                    int engineType = esData.isDebugEnv() ? 2 : 1;
                    File jsFile = new File(appInfo.entryDir, "vendor.android.js");
                    engineHost = EngineFactory.get().createEngine(engineType, jsFile, packageJson);
                    setupEngine(engineHost.getEngine());
                }
                L.logIF("mk engine success");
                // Set as soon as the engine exists, before the root view is built.
                currentApp = appInfo;
                HippyRootView rootView = createRootView(appInfo);
                L.logIF("mk view success");
                // esData is synced to the rendered version so that later requests and callers see
                // its URL, version and encryption flag.
                esData.setUseEncrypt(appInfo.encrypted);
                esData.setEsVersion(appInfo.version);
                esData.setAppDownloadUrl(appInfo.url);
                // 检查完成数据刷新状态
                appInfo.checking = false;
                // The first load time is written only once, while the last load time is refreshed
                // on every render.
                long now = System.currentTimeMillis();
                appInfo.setLastLoadTime(now);
                if (appInfo.getFirstLoadTime() <= 0) {
                    appInfo.setFirstLoadTime(now);
                }
                EsDBHelper.get().getVersionDao().save(appInfo);
                if (L.DEBUG) {
                    L.logD("insert to db: " + appInfo);
                }
                // The version string is stored on the view under a resource id, so holders of the
                // view can tell which version it shows.
                rootView.setTag(ResIds.es_rooview_version, appInfo.version);
                return rootView;
            } catch (EsException ex) {
                // Only an EsException removes the version's files and record, so that version is
                // fetched afresh next time; other exceptions propagate without deletion.
                L.logEF("mk engine error: " + ex.getMessage());
                //  删除文件
                FileUtils.delete(appInfo.dir);
                //  删除DB记录
                EsDBHelper.get().getVersionDao().delete(appInfo);
                L.logIF("delete error ver: " + appInfo.version);
                throw ex;
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread and returns the view unchanged, so requestVersionInfo can tell whether
     * the first stage showed anything.
     */
    private View onViewReady(Task<HippyRootView> t) {
        HippyRootView rootView = t.getResult();
        if (rootView != null) {
            ((DradeLor) DradeLor.get()).notifyLoadSuccess(esData);
            if (null != loadListener) {
                loadListener.onViewCreated(rootView);
            }
        }
        return rootView;
    }

    private InfoEntity requestVersionInfo(Task<View> t) throws Exception {
        // The network is skipped in debug mode, for versions loaded from an explicit URL, and when
        // the requested version is already on screen; a null result also makes buildFromInfo
        // return null.
        if (null != esData && esData.isDebugMode()) {
            L.logIF("skip with debug model");
            return null;
        }
        if (null != currentApp && currentApp.special) {
            // 特殊模式不走网络
            L.logIF("skip special");
            return null;
        }
        if (null != currentApp && !TextUtils.isEmpty(pkgVersion) && Objects.equals(currentApp.version, pkgVersion)) {
            L.logIF("already " + pkgVersion);
            return null;
        }
        // first is true when the preceding view step produced no view. Failures then end the load
        // with an error; otherwise they are printed and ignored, because a working view is already
        // shown.
        boolean first = (null == t.getResult());
        InfoEntity info = null;
        try {
            L.logIF("req new version");
            Map<String, String> postData = new HashMap<>(2);
            postData.put("es_package", esData.getEsPackage());
            postData.put("es_package_ver", pkgVersion);
            if (currentApp != null && !TextUtils.isEmpty(currentApp.version)) {
                postData.put("current_load_ver", currentApp.version);
            }
            info = infoFetcher.fetch(postData);
            {
                // 检查esMinSdk
                String minSdkVer = info.esMinSdk;
                if (!TextUtils.isEmpty(minSdkVer)) {
                    // esMinSdk is compared as a float with the SDK version code; for example, 2.5
                    // against 2.3 throws an EsException carrying both values, and a non-numeric
                    // value throws NumberFormatException.
                    float minVerF = Float.parseFloat(minSdkVer);
                    double curVer = EsProxy.get().getDradeLorVersionCode();
                    if (minVerF > curVer) {
                        final String msg = "require sdk version not support(" + minVerF + ">" + curVer + ")";
                        EsMap extra = PromiseHolder.create().put("sdkVer", curVer).put("sdkRequire", minVerF).getData();
                        throw new EsException(-1005, msg, extra);
                    }
                }
            }
            //  检查回退版本
            if (currentApp != null) {
                //  检查版本号是否正常
                int remoteVercode = parseVersionCode(info.esVersion);
                // A remote version older than the one shown counts as a rollback: for example,
                // shown 1.0.1 (1000001) against remote 1.0.0 (1000000).
                if (remoteVercode < currentApp.versionCode) {
                    //  远端版本<当前加载版本
                    //  比如加载的是1.0.1,但是远端的是1.0.0
                    L.logWF("revoke ver:" + currentApp.versionCode + ", force reload:" + remoteVercode);
                    // Forcing refresh makes checkReload accept the older version, since it differs
                    // from currentApp; the shown version's record and files are removed as well.
                    info.refresh = true;
                    //  删除当前加载的版本
                    AppVersion deletedVer = EsDBHelper.get().getVersionDao().query(currentApp.pkg, currentApp.version);
                    if (null != deletedVer) {
                        L.logIF("rm db");
                        EsDBHelper.get().getVersionDao().delete(deletedVer);
                        deletedVer.initFiles(appDir);
                        L.logIF("rm file");
                        FileUtils.delete(deletedVer.dir);
                    }
                }
            }
        } catch (Exception ex) {
            if (!first) {
                ex.printStackTrace();
                return null;
            } else {
                throw ex;
            }
        }
        return info;
    }

    /**
     * 初始化运行环境
     */
    private void initEnvironment() {
        if (L.DEBUG) {
            L.logD("initEnvironment start");
        }
        String pkg = esData.getEsPackage();
        File rootDir;
        // The debug environment uses a separate root, so debug packages never share directories
        // with release ones.
        if (esData.isDebugEnv()) {
            rootDir = EsPaths.getDebugAppRoot();
        } else {
            rootDir = EsPaths.getAppRoot();
        }
        appDir = new File(rootDir, pkg);
        FileUtils.createOrExistsDir(appDir);
        if (L.DEBUG) {
            L.logD("app dir: " + appDir);
        }
        if (L.DEBUG) {
            L.logD("initEnvironment end");
        }
    }

    /**
     * 解析版本号
     */
    private int parseVersionCode(String version) {
        // Null or empty gives 0. Each dot-separated part takes three decimal digits: 1.2.3 becomes
        // 1*1000000 + 2*1000 + 3 = 1002003. A non-numeric part throws NumberFormatException.
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        // 每段占三位, 段的位数不同也能比较
        int code = 0;
        for (String part : version.split("\\.")) {
            code = code * 1000 + Integer.parseInt(part);
        }
        return code;
    }

    /**
     * 检查版本是否满足最小版本要求
     */
    private boolean isVersionSupported(AppVersion appInfo) {
        // Without a configured minimum every version is accepted; otherwise the code must reach
        // the minimum's code, so 1.2.0 (1002000) passes a minimum of 1.1.9 (1001009).
        if (TextUtils.isEmpty(esData.getMinEsVersion())) {
            return true;
        }
        int target = parseVersionCode(esData.getMinEsVersion());
        int cur = appInfo.versionCode;
        L.logIF("check version min:" + target + ", target:" + cur);
        if (cur < target) {
            return false;
        }
        return true;
    }

    public void destroy() {
        if (L.DEBUG) {
            L.logD("destroy");
        }
        destroyEngine();
    }

    public File getAppDir() {
        return null == currentApp ? null : currentApp.dir;
    }

    public File getRootDir() {
        // Parent of the shown version's directory; null before any version has been rendered.
        return null == currentApp ? null : currentApp.dir.getParentFile();
    }

    public File getEntryDir() {
        return null == currentApp ? null : currentApp.entryDir;
    }

    public HippyEngineContext getEngineContext2() {
        // Null before the first successful render and after destroy().
        return null == engineHost ? null : engineHost.getEngine().getEngineContext();
    }

    public EsData getEsData() {
        return esData;
    }

    public LoadListener getLoadListener() {
        return loadListener;
    }

    public EsMap getPackageJson() {
        return packageJson;
    }

    public void onPause() {
        if (null != engineHost) {
            engineHost.getEngine().onEnginePause();
        }
    }

    public void onResume() {
        if (null != engineHost) {
            engineHost.getEngine().onEngineResume();
        }
    }

    /**
     * Deletes the whole package directory under the release root on a background executor; the
     * debug root is not touched, and errors are only printed.
     */
    public void clearCache() {
        if (null == esData) {
            return;
        }
        String pkg = esData.getEsPackage();
        final File appDir = new File(EsPaths.getAppRoot(), pkg);
        Executors.get().execute(() -> deleteQuietly(appDir));
    }

    /**
     * Delivery errors are printed and swallowed, so callers never see them; nothing is sent before
     * an engine exists.
     */
    public void sendEvent(int engineId, String eventName, Object params) {
        try {
            if (null != engineHost) {
                engineHost.sendEvent(engineId, eventName, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void broadcastEvent(String eventName, Object params) {
        try {
            if (null != engineHost) {
                engineHost.broadcastEvent(eventName, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void destroyEngine() {
        // Cancelling first keeps pending steps from running against fields that clearFields() is
        // about to null.
        if (null != cancelSource) {
            cancelSource.cancel();
        }
        if (null != engineHost) {
            // Fields are cleared only when an engine existed; a loader destroyed before any render
            // keeps its data.
            engineHost.destroy();
            clearFields();
        }
    }

    private void clearFields() {
        esData = null;
        appDir = null;
        engineHost = null;
        context = null;
        currentApp = null;
        loadListener = null;
        cancelSource = null;
    }

    /**
     * @param ctx 加载过程的上下文
     */
    public void load(Context ctx) {
        if (L.DEBUG) {
            L.logD("load start");
        }
        // load() may be called again; each call makes a new cancellation source, and loadSpecial
        // then returns currentApp if one is shown.
        this.context = ctx;
        cancelSource = new CancellationTokenSource();
        // 工作线程
        Executor workThread = ExecutorHolder.worker;
        // Steps that deliver views to the listener run on the UI thread; downloads, decoding,
        // database work and engine creation run on the worker executor.
        Executor uiThread = Task.UI_THREAD_EXECUTOR;

        // Each onSuccess step runs only if the previous one succeeded; the final continueWith runs
        // for success and failure alike, unless the token has been cancelled.
        Task.forResult(null)
                .onSuccess(prepareSoStep, workThread, cancelSource.getToken())
                .onSuccess(specialLoadStep, workThread, cancelSource.getToken())
                .onSuccess(cacheLoadStep, workThread, cancelSource.getToken())
                .onSuccess(assetsLoadStep, workThread, cancelSource.getToken())
                .onSuccess(renderStep, workThread, cancelSource.getToken())
                .onSuccess(viewReadyStep, uiThread, cancelSource.getToken())
                .onSuccess(versionRequestStep, workThread, cancelSource.getToken())
                .onSuccess(infoBuildStep, workThread, cancelSource.getToken())
                .onSuccess(reloadCheckStep, workThread, cancelSource.getToken())
                .onSuccess(renderStep, workThread, cancelSource.getToken())
                .onSuccess(viewReadyStep, uiThread, cancelSource.getToken())
                .onSuccess(cleanStep, workThread, cancelSource.getToken())
                .continueWith(this::onLoadFinished, uiThread, cancelSource.getToken());

    }

    /**
     * Success needs no action here, because onViewReady has already notified DradeLor and the
     * listener.
     */
    private Void onLoadFinished(Task task) {
        if (task.isCancelled()) {
            L.logWF("load cancel");
        } else if (task.isFaulted()) {
            Exception error = task.getError();
            error.printStackTrace();
            // A SQL failure resets the database helper before the error is reported.
            if (error instanceof SQLException) {
                EsDBHelper.get().reset();
            }
            EsException ex;
            // Other errors are wrapped with their message kept: HTTP request failures get code
            // -1001, anything else -1.
            if (error instanceof EsException) {
                ex = ((EsException) error);
            } else if (error instanceof HttpRequest.HttpRequestException) {
                ex = new EsException(-1001, error.getMessage());
            } else {
                ex = new EsException(-1, error.getMessage());
            }
            // A non-zero reason code is reported to DradeLor in place of the main code; the
            // listener receives the whole exception.
            int code = ex.getCode();
            int reasonCode = ex.getReasonCode();
            ((DradeLor) DradeLor.get()).notifyLoadError(esData, reasonCode != 0 ? reasonCode : code, ex.getMessage());
            if (null != loadListener) {
                loadListener.onLoadError(ex);
            }
        }
        L.logIF("load end");
        return null;
    }

    private void printDbRecords() {
        if (L.DEBUG) {
            List<AppVersion> all = EsDBHelper.get().getVersionDao().queryAll(esData.getEsPackage());
            // Lists every stored version of the package, in debug builds only.
            if (all != null && all.size() > 0) {
                L.logIF("----------------------------DB----------------------------");
                for (AppVersion version : all) {
                    L.logDF("PKG:" + version.pkg + " VER:" + version.version + " VER_CODE:" + version.versionCode + " CK:"
                            + version.checking);
                }
                L.logIF("----------------------------DB----------------------------");
            }
        }
    }

    /**
     * 显示启动页面
     */
    private void showSplash() {
        try {
            // A splash map in package.json switches the native loading view to its msg text, or to
            // an empty string when msg is absent; any failure is printed and ignored.
            EsMap splash = packageJson.getMap("splash");
            if (splash != null) {
                String msg = splash.getString("msg");
                EsNativeModule.toSuspendLoadingView(null == msg ? "" : msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean onBackPressed2(EsEmptyCallback callback) {
        // True only when an engine exists and it handles the back press; the callback is handed to
        // the engine.
        if (null != engineHost && engineHost.getEngine().onBackPressed(callback::onCallback)) {
            return true;
        }
        return false;
    }

    private static void deleteQuietly(File file) {
        try {
            FileUtils.delete(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download(String url, File target) {
        L.logIF("download...");
        HttpRequest httpRequest = HttpRequestHelper.prepare(HttpRequest.get(url));
        int responseCode = httpRequest.code();
        // Only HTTP 200 is accepted; any other status throws with the code and message, and
        // nothing is written.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream is = httpRequest.buffer();
            if (FileIOUtils.writeFileFromIS(target, is)) {
                if (L.DEBUG) {
                    L.logD("download success");
                }
            } else {
                // A failed write removes the partial file, so the existence checks do not mistake
                // it for a finished download.
                try {
                    FileUtils.delete(target);
                } catch (Exception ignore) {
                }
                throw new EsException(-2001, "save archive failed");
            }
        } else {
            L.logIF("" + url);
            throw new EsException(-2001, responseCode + " " + httpRequest.message());
        }
    }
}
