package app.callbacks;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lets the file chooser list the files and folders that are not hidden.
 */
public final class FileNameFilter implements FilenameFilter {

    @Override
    public final boolean accept(File dir, String name) {
        File file = new File(dir, name);
        // Entries that are neither file nor folder, and hidden ones, are left out.
        return (file.isFile() || file.isDirectory()) && !file.isHidden();
    }
}
