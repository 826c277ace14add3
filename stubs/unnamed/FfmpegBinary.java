// Stand-in for the ffmpeg-loader library, which unpacks a bundled ffmpeg for the device. Here it
// installs the machine's ffmpeg (the system property "ffmpeg.path", by default /usr/bin/ffmpeg)
// as the app's executable at AppPaths.getExecutablePath.
package unnamed;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FfmpegBinary {
    private final Context context;

    private FfmpegBinary(Context context) {
        this.context = context;
    }

    public static FfmpegBinary getInstance(Context context) {
        return new FfmpegBinary(context);
    }

    public void loadBinary(FfmpegLoadHandler handler) throws FfmpegUnsupportedException {
        File source = new File(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"));
        if (!source.canExecute()) {
            throw new FfmpegUnsupportedException("No ffmpeg at " + source);
        }
        handler.onStart();
        try {
            File target = new File(AppPaths.getExecutablePath(context));
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            target.setExecutable(true);
            handler.onLoaded();
            handler.onSuccess("ffmpeg installed at " + target);
        } catch (Exception e) {
            handler.onFailure(e.toString());
        }
        handler.onFinish();
    }
}
