/*
 * Reads theme files by name through a Source; FileSource resolves every name against one fixed
 * folder and opens the file found there.
 */
package com.android.inputmethod.keyboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens theme files by name from a source such as a folder. */
public class StreamLoader {

    public interface Source {
        InputStream open(String name) throws IOException;

        String getPath(String name);
    }

    public static class FileSource implements Source {
        private final String dir;

        public FileSource(String dir) {
            this.dir = dir;
        }

        @Override
        public InputStream open(String name) throws IOException {
            return new FileInputStream(getPath(name));
        }

        @Override
        public String getPath(String name) {
            // Both open and getPath build the path here, so the file that is read is always the
            // one whose path is reported.
            return new File(dir, name).getPath();
        }
    }
}
