package au.edu.mellaza.dsea.openradl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Where the library's files are: under a directory named by a setting, or relative to the
 * working directory.
 */
public class FileUtils {

    /**
     * The file fileName in the directory given by setting key (e.g. "output.path"), which is
     * created if missing. An unset key throws IllegalStateException.
     */
    public static File fromConfig(String key, String fileName) {
        String dir = ConfigImpl.getInstance().getString(key);
        if (dir == null) {
            throw new IllegalStateException("setting " + key + " is not configured");
        }
        File d = new File(dir);
        d.mkdirs();
        return new File(d, fileName);
    }

    /**
     * path resolved against the working directory (an absolute path stays as it is).
     */
    public static File fromHere(String path) {
        return new File(path).getAbsoluteFile();
    }

    public static Reader openReadFile(File f) throws IOException {
        return new BufferedReader(new FileReader(f));
    }
}
