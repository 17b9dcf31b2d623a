package app.util;

import java.io.File;
import java.util.Comparator;

public final class FileOrder {

    /** Orders files by their name. */
    public static final Comparator<File> BY_NAME = (a, b) -> a.getName().compareTo(b.getName());

    private FileOrder() {
    }
}
