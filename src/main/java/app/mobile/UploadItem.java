/*
 * Mutable record for an item in an upload or display list. The (name, uri, stream, size)
 * constructor describes a picked file, whose size ContractClickListener compares with its limit.
 * The (name, title, description) constructor sets mimeType to an empty string, and the empty
 * constructor leaves all fields at null or 0.
 */
package app.mobile;

import android.net.Uri;

import java.io.InputStream;

public final class UploadItem {
    public String hash;
    public String error;
    /**
     * Compared against the 5242880 limit before an upload request is started.
     */
    public int size;
    public int rank;

    public InputStream stream;
    public Uri uri;
    public String mimeType;
    public String path;
    public String name;
    public String message;
    public String comment;
    public String description;
    public String owner;
    public String label;
    public String note;

    public String fileName;
    public String reference;
    public String preview;
    public String title;
    public String token;

    public UploadItem(String name, Uri uri, InputStream inputStream, int size) {
        this.name = name;
        this.uri = uri;
        this.stream = inputStream;
        this.size = size;
    }

    public UploadItem(String name, String title, String description) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.mimeType = "";
    }

    public UploadItem() {
    }
}
