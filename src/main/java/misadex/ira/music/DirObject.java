package misadex.ira.music;

import java.io.File;

public class DirObject {
    public String dir;
    public String title;

    public DirObject(String dir, String title) {
        this.dir = dir;
        // Browsed folders come without a title and show their own name.
        this.title = title != null ? title : new File(dir).getName();
    }
}
