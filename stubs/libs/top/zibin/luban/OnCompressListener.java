// Stand-in for top.zibin.luban.OnCompressListener (Luban 1.0.x API), written for this project
// from the app's callers only. All three callbacks arrive on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
