/*
 * Helpers that configure Fresco and load images into SimpleDraweeView widgets, plus disk-cache
 * lookups. init must run first, because load falls back to the screenWidth it stores. getDefault
 * builds the pipeline config, which plugs in the shared FrescoCacheKeyFactory. The url, file and
 * resource overloads each turn their source into a Uri and funnel into load. load decides the
 * resize target and whether to rotate, prefetches to disk, then binds a controller to the view.
 * getFileFromDiskCache and isCached rebuild the encoded key with the same factory instance, so
 * they find what the pipeline stored.
 */
package com.obsavio.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.FileMgr;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * Fresco工具类
 */
public class FrescoUtil {

    private static final String PHOTO_FRESCO = "frescocache";

    /**
     * Fallback decode width in pixels, set by init; it stays 0 until init runs.
     */
    public static int screenWidth;

    /**
     * 初始化  屏幕宽度等 参数
     *
     * @param context
     */
    public static void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Example: a 1080 px wide display with 15 dp converting to 45 px gives screenWidth 1035.
        screenWidth = display.getWidth() - AppInfoMgr.get().convertDip2Px(15); // 留出一些边距
    }

    /**
     * 返回Fresco的默认配置
     *
     * @param context
     * @param cacheSize 单位MB
     * @return
     */
    public static ImagePipelineConfig getDefault(Context context, final int cacheSize) {
        // Makes sure the cache directory exists before the disk cache config points at it.
        File file = new File(FileMgr.getDiskCacheDir(context, PHOTO_FRESCO));
        if (!file.exists()) {
            file.mkdirs();
        }

        DiskCacheConfig.Builder build = DiskCacheConfig.newBuilder(context);

        // MB to bytes, done in int arithmetic: 100 gives 104857600. cacheSize must stay below
        // 2048, or the product overflows before it reaches the builder.
        build.setMaxCacheSize(cacheSize * 1024 * 1024);

        build.setBaseDirectoryName(PHOTO_FRESCO);
        build.setBaseDirectoryPath(new File(FileMgr.getDiskCacheDir(context, "")));
        DiskCacheConfig cacheConfig = build.build();
        ImageCacheStatsTracker imageCacheStatsTracker = new MyImageCacheStatsTracker();
        OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
        // Images are fetched through the app's shared OkHttp client and keyed by
        // FrescoCacheKeyFactory. Downsampling is on, and RGB_565 stores 2 bytes per pixel instead
        // of 4, with no alpha channel.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient)
                .setMainDiskCacheConfig(cacheConfig).setImageCacheStatsTracker(imageCacheStatsTracker)
                .setCacheKeyFactory(FrescoCacheKeyFactory.getInstance())
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build();
        return config;
    }

    /**
     * Stats tracker whose callbacks all do nothing; it satisfies the config's tracker slot without
     * recording anything.
     */
    public static class MyImageCacheStatsTracker implements ImageCacheStatsTracker {
        @Override
        public void onBitmapCachePut() {
        }

        @Override
        public void onBitmapCacheHit(CacheKey cacheKey) {
        }

        @Override
        public void onBitmapCacheMiss() {
        }

        @Override
        public void onMemoryCachePut() {
        }

        @Override
        public void onMemoryCacheHit(CacheKey cacheKey) {
        }

        @Override
        public void onMemoryCacheMiss() {
        }

        @Override
        public void onStagingAreaHit(CacheKey cacheKey) {
        }

        @Override
        public void onStagingAreaMiss() {
        }

        @Override
        public void onDiskCacheHit() {
        }

        @Override
        public void onDiskCacheMiss() {
        }

        @Override
        public void onDiskCacheGetFail() {

        }

        @Override
        public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> bitmapMemoryCache) {
        }

        @Override
        public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> encodedMemoryCache) {
        }
    }

    /**
     * 加载网络图片
     * 不带图片大小
     *
     * @param url             图片地址
     * @param degree          角度，有值则旋转图片
     * @param simpleDraweeView 图片控件
     */
    public static void loadUrl(final String url, final int degree, final SimpleDraweeView simpleDraweeView) {
        // Width and height of 0 tell load to measure the view for the target size.
        loadUrl(url, degree, simpleDraweeView, 0, 0, new BaseControllerListener());
    }

    /**
     * 加载本地图片文件
     * 不带图片大小
     *
     * @param filePath
     * @param degree
     * @param simpleDraweeView
     */
    public static void loadFile(final String filePath, final int degree, final SimpleDraweeView simpleDraweeView) {
        // Goes through the path overload below, which marks the source as a file, so degree is
        // ignored and EXIF auto-rotation applies.
        loadFile(filePath, degree, simpleDraweeView, 0, 0, new BaseControllerListener());
    }

    /**
     * 加载网络图片
     *
     * @param url             图片地址
     * @param degree          角度，有值则旋转图片
     * @param simpleDraweeView 图片控件
     * @param width           图像最终宽度
     * @param height          图像最终高度
     */
    public static void loadUrl(final String url, final int degree, final SimpleDraweeView simpleDraweeView,
                               final int width, final int height, final BaseControllerListener listener) {
        // Network source: isFile is false, so a degree other than 0 or -1 rotates through
        // RotateProcessor.
        load(Uri.parse(url), degree, simpleDraweeView, width, height, listener, false);
    }

    /**
     * 加载本地图片文件
     *
     * @param filePath         图片地址
     * @param degree          角度，本地文件不旋转
     * @param simpleDraweeView 图片控件
     * @param width           图像最终宽度
     * @param height          图像最终高度
     */
    public static void loadFile(final String filePath, final int degree, final SimpleDraweeView simpleDraweeView,
                               final int width, final int height, final BaseControllerListener listener) {
        // isFile true forces the non-rotating branch in load, whatever degree is passed.
        load(getFileUri(filePath), degree, simpleDraweeView, width, height, listener, true);
    }

    public static void loadFile(final File file, final int degree, final SimpleDraweeView simpleDraweeView,
                                final int width, final int height, final BaseControllerListener listener) {
        // Unlike the path overload, this passes isFile false, so a degree other than 0 or -1 does
        // rotate the image.
        load(getFileUri(file), degree, simpleDraweeView, width, height, listener, false);
    }

    /**
     * 加载资源图片
     * 不带图片大小
     *
     * @param resourceId       图片资源ID
     * @param degree
     * @param simpleDraweeView 图片控件
     */
    public static void loadRes(final int resourceId, final int degree, final SimpleDraweeView simpleDraweeView) {
        loadRes(resourceId, degree, simpleDraweeView, 0, 0, new BaseControllerListener());
    }

    /**
     * 加载资源图片
     *
     * @param resourceId       图片资源ID
     * @param degree
     * @param simpleDraweeView 图片控件
     * @param width            图像最终宽度
     * @param height           图像最终高度
     */
    public static void loadRes(final int resourceId, final int degree, final SimpleDraweeView simpleDraweeView,
                               final int width, final int height, final BaseControllerListener listener) {
        // Resource images pass isFile false as well, so the degree rule is the same as for URLs.
        load(getResUri(resourceId), degree, simpleDraweeView, width, height, listener, false);
    }

    /**
     * 加载图片
     *
     * @param uri         图片地址
     * @param degree			角度，0和-1无效
     * @param simpleDraweeView 图片控件
     * @param width           图像最终宽度
     * @param height          图像最终高度
     */
    public static void load(Uri uri, final int degree, @NonNull SimpleDraweeView simpleDraweeView,
                            int width, int height, @Nullable final BaseControllerListener listener, final boolean isFile) {
        // Both sizes 0 means the caller gave no size: the view is measured instead. If the
        // measured width is under 5 px, as with an unlaid-out or wrap_content view, screenWidth is
        // used.
        if ((width == 0) && (height == 0)) {
            measureView(simpleDraweeView);
            height = simpleDraweeView.getMeasuredHeight();
            width = simpleDraweeView.getMeasuredWidth();
            if (width < 5) {
                width = screenWidth;
            }
        }

        ResizeOptions resizeOptions = null;
        // Resizing needs both sides positive. For example, a measured height of 0 leaves
        // resizeOptions null, and the full image is decoded, still subject to downsampling.
        if (width > 0 && height > 0) {
            resizeOptions = new ResizeOptions(width, height);
        }
        ImageRequest request;
        // Files, degree 0 and degree -1 rely on Fresco's EXIF auto-rotation. Any other degree
        // skips auto-rotation and rotates by that exact angle in a postprocessor.
        if (isFile || degree == 0 || degree == -1) {
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions)
                    .setProgressiveRenderingEnabled(true)
                    .setAutoRotateEnabled(true)
                    .build();
        } else { // 图片旋转
            // The url passed here becomes part of the postprocessor's cache key, together with the
            // degree.
            final RotateProcessor rotateProcessor = new RotateProcessor(degree, uri.toString());
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions)
                    .setProgressiveRenderingEnabled(true)
                    .setPostprocessor(rotateProcessor)
                    .build();
        }

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Starts a separate fetch that stores the encoded image in the disk cache, which
        // getFileFromDiskCache and isCached then read.
        imagePipeline.prefetchToDiskCache(request, null);

        // Passing the view's current controller lets the builder reuse it. Animated images start
        // playing as soon as they load.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(
                request).setControllerListener(listener).
                setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Only positive layout sizes are measured EXACTLY. match_parent and wrap_content, which are
     * negative, become UNSPECIFIED, letting the view report its content size. With no layout
     * params, nothing is measured and the measured sizes keep whatever they were.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            int widthMeasureSpec;
            if (0 < params.width) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            int heightMeasureSpec;
            if (0 < params.height) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 获取本地图片URI
     *
     * @param file 本地文件
     * @return Uri
     */
    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * 获取本地图片URI
     *
     * @param filePath 本地文件路径
     * @return Uri
     */
    public static Uri getFileUri(String filePath) {
        return getFileUri(new File(filePath));
    }

    /**
     * 获取本地图片URI
     *
     * @param resourceId 图片资源ID
     * @return Uri
     */
    public static Uri getResUri(int resourceId) {

        // Builds Fresco's res scheme URI, with the numeric resource id as the last path segment.
        return Uri.parse("res://xxyy/" + resourceId);
    }

    /**
     * 暂停图片加载
     */
    public static void pause() {
        Fresco.getImagePipeline().pause();
    }

    /**
     * 恢复图片加载
     */
    public static void resume() {
        Fresco.getImagePipeline().resume();
    }

    /**
     * 清除磁盘缓存
     */
    public static void clearDiskCache() {
        Fresco.getImagePipeline().clearDiskCaches();
    }

    /**
     * 清除图片磁盘缓存
     */
    public static void clearCacheByUrl(String url) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        Uri uri = Uri.parse(url);
        // Only the disk entry is evicted, under the key the configured factory builds for this
        // URI; any decoded bitmap already in memory stays.
        imagePipeline.evictFromDiskCache(uri);//清除磁盘缓存
    }

    /**
     * Callback contract for a download: onProgress reports a float progress, then exactly one of
     * onFail or onSuccess(file) is expected.
     */
    public static interface DownloadListener {
        void onFail();

        void onProgress(float progress);

        void onSuccess(File file);
    }

    /**
     * Callback contract that delivers a decoded bitmap or a failure.
     */
    public static interface BitmapListener {
        void onFail();

        void onSuccess(Bitmap bitmap);
    }

    /**
     * 从磁盘缓存中获取文件，未命中时返回null
     * @param url
     * @return
     */
    public static File getFileFromDiskCache(String url) {
        // Stays null for an empty url and for a miss in both disk caches.
        File localFile = null;

        if (!TextUtils.isEmpty(url)) {
            // The factory returns the same trimmed-URI key the pipeline used when it wrote the
            // file, so lookups match stored entries.
            CacheKey cacheKey = FrescoCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(ImageRequest.fromUri(url), null);

            // The main file cache is checked first, then the small-image cache. The resource is
            // cast to FileBinaryResource to reach the underlying file.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            }
        }

        return localFile;
    }

    public static boolean isCached(String url) {
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        CacheKey cacheKey = FrescoCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest, null);
        // Checks only the main file cache, so an image held only in the small-image cache reports
        // false here.
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
    }

}
