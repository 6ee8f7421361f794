/*
 * Fetches icon resources through a native provider bound to a root address and a local cache
 * folder, and reports each result through a callback. icon() wraps the caller's listener in an
 * EventAlloc. Its params() tells the native side to pass an Integer state and a String path, and
 * its call() turns them into a ResourceState and an optional local path.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.tools.EventUtils;

import java.io.File;

public class IconProvider extends Ref {

    private Ptr ptr;

    public static long getPtrAddress(IconProvider object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 创建icon下载提供器
     *
     * @param root        域名
     * @param cacheFolder 缓存文件目录
     */
    public IconProvider(String root, String cacheFolder) {
        // The native provider is created before the cache folder is checked. If the folder is
        // missing, mkdirs then creates it along with any missing parent folders.
        this(IconProvider.new_IconProvider(root, cacheFolder), true);
        File rootFile = new File(cacheFolder);

        if (!rootFile.exists()) {
            //创建文件夹
            rootFile.mkdirs();
        }
    }

    protected IconProvider(long ptrAddress, boolean menOwn) {
        super(IconProvider.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * 获取icon资源
     *
     * @param resHash  资源Hash值
     * @param listener 下载结果监听
     */
    public void icon(String resHash, OnIconComplete listener) {
        // The listener must be non-null because call() invokes it directly; OnIconComplete.DEFAULT
        // is available as a no-op.
        nIcon(ptr.getPtrAddress(), resHash, new IconCompleteEventAlloc(listener));
    }

    @Override
    public int destructor() {
        this.ptr.reset(Ptr.NULLPTR);

        return 0;
    }

    // ======= native method start ======
    private static native long new_IconProvider(String root, String cacheFolder);

    private static native void nIcon(long pointer, String resHash, EventAlloc eventAlloc);

    private static native long upcast(long ptrAddress);
    // ======= native method end ======


    class IconCompleteEventAlloc extends EventAlloc {
        private OnIconComplete listener;

        public IconCompleteEventAlloc(OnIconComplete listener) {
            this.listener = listener;
        }

        @Override
        public String[] params() {
            // The order must match call(): index 0 is read as an Integer and index 1 as a String.
            return new String[]{EventUtils.getJNIClazzName(Integer.class), EventUtils.getJNIClazzName(String.class)};
        }

        @Override
        public void call(Object[] param) {
            DataSource.ResourceState state = DataSource.ResourceState.getState(((Integer) param[0]));
            // The path is kept only for OK or CACHE; any other state reaches the listener with a
            // null path.
            String path = state == DataSource.ResourceState.OK || state == DataSource.ResourceState.CACHE ? (String) param[1] : null;
            listener.onIconComplete(state, path);
        }
    }

    public static interface OnIconComplete {
        static OnIconComplete DEFAULT = new OnIconComplete() {
            @Override
            public void onIconComplete(DataSource.ResourceState state, String path) {

            }
        };

        /**
         * icon资源下载结果监听
         *
         * @param state 结果状态
         * @param path  资源本地存放路径
         */
        void onIconComplete(DataSource.ResourceState state, String path);
    }

}
