/*
 * Tells whether each resource file is present, downloading or absent, and fetches missing files in
 * the background. Every resource is a folder constant plus a name; file() turns it into a File,
 * and download turns it into a URL, so the state and download methods agree on one file. A batch
 * marks its files in the loading set and runs on a small thread pool, where fetch takes the files
 * one at a time. The set is cleared when the batch ends, whatever the outcome.
 */
package com.quasator.storyhighlightmaker.manager;

import android.util.Log;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.Font;
import com.quasator.storyhighlightmaker.bean.entity.BgConfig;
import com.quasator.storyhighlightmaker.bean.entity.MaterailConfig;
import com.quasator.storyhighlightmaker.bean.entity.StickerConfig;
import com.quasator.storyhighlightmaker.download.BrandKitConfig;
import com.quasator.storyhighlightmaker.download.CustomImageConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.DownloadTarget;
import com.quasator.storyhighlightmaker.download.DownloadTask;
import com.quasator.storyhighlightmaker.download.ImageConfig;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.download.LogoDownloadConfig;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Where each kind of resource lives and the downloads from the CDN. A resource is on the device
 * when it ships in assets (&lt;folder&gt;/&lt;name&gt;) or was downloaded into the app's files
 * (files/res/&lt;folder&gt;/&lt;name&gt;); the CDN serves it at the same &lt;folder&gt;/&lt;name&gt;
 * under R.string.cdn_base_url. A download runs one DownloadTask per file on one target, so the
 * target's event reports its progress, its SUCCESS (file in place) or its FAIL.
 */
public class ResManager {
    private static ResManager instance;

    /**
     * The same double-checked creation as ConfigManager, so the HTTP client and the thread pool
     * below exist only once.
     */
    public static ResManager getInstance() {
        if (instance == null) {
            synchronized (ResManager.class) {
                if (instance == null) {
                    instance = new ResManager();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "ResManager";

    /**
     * Each folder ends in "/" so that folder + name forms a path directly: STICKER + "star.png" is
     * "sticker/star.png" for the asset, the CDN and files/res alike.
     */
    private static final String PIC = "listcover_webp/";
    private static final String STICKER = "sticker/";
    private static final String MATERAIL = "materail/";
    private static final String BG = "background/";
    private static final String FONT = "font/";
    private static final String BRAND_KIT_PLACEHOLDER = "brandkit/placeholder/";
    private static final String LOGO = "logo/";
    private static final String GROUP = "group/";
    private static final String THUMBNAIL = "thumbnail/";
    private static final String TTF = ".ttf";

    /**
     * One client serves every call, so OkHttp can reuse its pooled connections.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most three batches download at once, each on its own thread, while the files inside a
     * batch still go one by one. Daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    // Paths of the files being downloaded now: their state is ING.
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());

    /**
     * file(STICKER, "star.png") gives filesDir/res/sticker/star.png.
     */
    private File file(String folder, String name) {
        return new File(MyApplication.appContext.getFilesDir(), "res/" + folder + name);
    }

    public File picPath(String filename) {
        return file(PIC, filename);
    }

    public File stickerPath(String name) {
        return file(STICKER, name);
    }

    public File materailPath(String name) {
        return file(MATERAIL, name);
    }

    public File bgPath(String name) {
        return file(BG, name);
    }

    /**
     * Fonts are named without their extension: the file is &lt;name&gt;.ttf.
     */
    public File fontPath(String name) {
        // fontPath("Lobster") gives res/font/Lobster.ttf, the same file that fontState checks and
        // downloadFont writes.
        return file(FONT, name + TTF);
    }

    public File brandKitPlaceHolderPath(String name) {
        return file(BRAND_KIT_PLACEHOLDER, name);
    }

    public File logoPath(String name) {
        return file(LOGO, name);
    }

    public File thumbnailPath(String filename, int type) {
        return file(thumbnailFolder(type), filename);
    }

    /**
     * Type 1..5 of ThumbnailDownloadConfig: sticker, font, background, material or group covers.
     */
    private String thumbnailFolder(int type) {
        // THUMB_BG gives "background/thumbnail/". Any type other than the four named cases, type 5
        // among them, falls to the group covers' folder.
        switch (type) {
            case ThumbnailDownloadConfig.THUMB_STICKER:
                return STICKER + THUMBNAIL;
            case ThumbnailDownloadConfig.THUMB_FONT:
                return FONT + THUMBNAIL;
            case ThumbnailDownloadConfig.THUMB_BG:
                return BG + THUMBNAIL;
            case ThumbnailDownloadConfig.THUMB_MATERIAL:
                return MATERAIL + THUMBNAIL;
            default:
                return GROUP + THUMBNAIL;
        }
    }

    /**
     * List covers are only ever loaded from the downloaded file.
     */
    public DownloadState imageState(String filename) {
        return state(PIC, filename, false);
    }

    public DownloadState stickerState(String name, String group) {
        return state(STICKER, name, true);
    }

    public DownloadState materailState(String name) {
        return state(MATERAIL, name, true);
    }

    public DownloadState bgState(String name) {
        return state(BG, name, true);
    }

    public DownloadState fontState(String name) {
        // Adds .ttf as fontPath does, so it checks the file that downloadFont writes.
        return state(FONT, name + TTF, true);
    }

    public DownloadState brandKitPlaceHolderState(String name) {
        return state(BRAND_KIT_PLACEHOLDER, name, true);
    }

    public DownloadState logoState(String name) {
        return state(LOGO, name, true);
    }

    public DownloadState thumbnailState(String filename, int type) {
        return state(thumbnailFolder(type), filename, true);
    }

    /**
     * SUCCESS when the file is on the device, ING while it downloads, otherwise FAIL (not there
     * yet, or its download failed).
     */
    private DownloadState state(String folder, String name, boolean inAssets) {
        // fetch writes to a temp file and renames it only at the end, so a partial download never
        // makes exists() true. A sticker shipped in assets/sticker/ is SUCCESS without any
        // download.
        File file = file(folder, name);
        if (file.exists() || (inAssets && inAssets(folder + name))) {
            return DownloadState.SUCCESS;
        }
        // A path stays in loading only until its batch ends, so afterwards a file that failed or
        // was never fetched reads FAIL.
        return loading.contains(file.getPath()) ? DownloadState.ING : DownloadState.FAIL;
    }

    private boolean inAssets(String path) {
        // Opening the stream is the whole test, and try-with-resources closes it at once.
        try (InputStream in = MyApplication.appContext.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called on every bind of a missing cover: a cover that is already downloading is not asked
     * for again.
     */
    public void downloadListcover(ListcoverDownloadConfig config) {
        // ING means the path is in loading. Once that batch ends, a cover that is still missing
        // can be requested again.
        if (imageState(config.filename) == DownloadState.ING) {
            return;
        }
        List<String> paths = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // The URL path is config.domain plus the file name rather than the PIC folder, while the
        // file still lands in the PIC folder.
        paths.add(config.domain + config.filename);
        files.add(picPath(config.filename));
        download(config, paths, files);
    }

    public void downloadLogo(LogoDownloadConfig config) {
        download(config, LOGO, config.filename);
    }

    public void downloadThumbnail(ThumbnailDownloadConfig config) {
        download(config, thumbnailFolder(config.type), config.filename);
    }

    public void downloadSticker(StickerConfig config) {
        download(config, STICKER, config.filename);
    }

    public void downloadMaterail(MaterailConfig config) {
        download(config, MATERAIL, config.filename);
    }

    public void downloadBg(BgConfig config) {
        download(config, BG, config.filename);
    }

    public void downloadFont(Font font) {
        download(font, FONT, font.fontName + TTF);
    }

    public void downloadImage(ImageConfig config) {
        // Gathers the background, stickers, materials and fonts of a template; brand-kit
        // placeholders are passed as null here and taken only for the custom and brand-kit
        // configs.
        downloadAll(config, config.bgName, config.stickerNames, config.materailNames, config.fontNames, null);
    }

    public void downloadCustomImage(CustomImageConfig config) {
        downloadAll(config, config.bgName, config.stickerNames, config.materailNames, config.fontNames, config.brandKitNames);
    }

    public void downloadBrandKitImage(BrandKitConfig config) {
        downloadAll(config, config.bgName, config.stickerNames, config.materailNames, config.fontNames, config.brandKitNames);
    }

    /**
     * A one-file batch in which the same folder + name gives both the URL path and the local file.
     */
    private void download(DownloadTarget target, String folder, String name) {
        List<String> paths = new ArrayList<>();
        List<File> files = new ArrayList<>();
        paths.add(folder + name);
        files.add(file(folder, name));
        download(target, paths, files);
    }

    /**
     * All the files one template needs, on one target: it reaches 100 (SUCCESS) when the last is
     * in place.
     */
    private void downloadAll(DownloadTarget target, String bgName, List<String> stickerNames, List<String> materailNames,
                             List<String> fontNames, List<String> brandKitNames) {
        List<String> paths = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // paths and files grow together, so entry i of one belongs with entry i of the other, and
        // download relies on that pairing.
        if (bgName != null) {
            paths.add(BG + bgName);
            files.add(bgPath(bgName));
        }
        add(paths, files, STICKER, stickerNames);
        add(paths, files, MATERAIL, materailNames);
        if (fontNames != null) {
            for (String name : fontNames) {
                // Fonts add ".ttf" to the URL path and, through fontPath, to the file.
                paths.add(FONT + name + TTF);
                files.add(fontPath(name));
            }
        }
        add(paths, files, BRAND_KIT_PLACEHOLDER, brandKitNames);
        download(target, paths, files);
    }

    private void add(List<String> paths, List<File> files, String folder, List<String> names) {
        // A null list means there are no files of that kind.
        if (names == null) return;
        for (String name : names) {
            paths.add(folder + name);
            files.add(file(folder, name));
        }
    }

    /**
     * Fetches the files one after another in the background; the first failure ends the target
     * in FAIL.
     */
    private void download(DownloadTarget target, List<String> paths, List<File> files) {
        // The state and the loading entries are set on the caller's thread before the work is
        // queued, so a state query right after this call already sees ING while the pool is busy.
        target.downloadState = DownloadState.ING;
        for (File file : files) {
            loading.add(file.getPath());
        }
        String baseUrl = MyApplication.appContext.getString(R.string.cdn_base_url);
        executor.execute(() -> {
            try {
                for (int i = 0; i < files.size(); i++) {
                    DownloadTask task = new DownloadTask(baseUrl + paths.get(i), files.get(i), target);
                    // count and index give the task its place in the batch, so the third of five
                    // files has index 2 and count 5.
                    task.setCount(files.size());
                    task.setIndex(i);
                    if (!fetch(task)) {
                        // A failed file ends the batch: later files are not fetched, and fetch has
                        // already reported the failure to its task.
                        return;
                    }
                }
            } finally {
                // Runs on success, failure and early return alike, so no path is left marked ING.
                for (File file : files) {
                    loading.remove(file.getPath());
                }
            }
        });
    }

    private boolean fetch(DownloadTask task) {
        File tmp = null;
        // try-with-resources closes the response, which releases its connection.
        try (Response response = client.newCall(new Request.Builder().url(task.url).build()).execute()) {
            if (!response.isSuccessful()) {
                task.fail("HTTP " + response.code() + " " + task.url);
                return false;
            }
            ResponseBody body = response.body();
            // The length goes to the task before any bytes do, as the base for its progress.
            task.init(body.contentLength());
            task.file.getParentFile().mkdirs();
            // The temp file sits in the target's own folder, so renameTo moves it within one
            // directory. Until then the real path does not exist and state() keeps reporting ING.
            tmp = File.createTempFile("download", ".tmp", task.file.getParentFile());
            // The last chunk is counted only once the file is in place, so that 100 (and SUCCESS)
            // comes with the file.
            long pending = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // Each chunk is reported one read late: with chunks of 8192, 8192 and 100
                    // bytes, the loop reports 8192 twice and holds the 100 back for after the
                    // rename.
                    if (pending > 0) {
                        task.updateProgress(pending);
                    }
                    pending = read;
                }
            }
            // A failed rename fails the task, naming the target file, and ends the batch.
            if (!tmp.renameTo(task.file)) {
                task.fail("cannot write " + task.file);
                return false;
            }
            task.updateProgress(pending);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "fetch: " + task.url, e);
            task.fail(e.toString());
            return false;
        } finally {
            // After a good rename the temp file is gone and delete does nothing; after any failure
            // it removes the partial file.
            if (tmp != null) {
                tmp.delete();
            }
        }
    }
}
