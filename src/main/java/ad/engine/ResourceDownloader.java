/*
 * Downloads one network resource into a directory, mirroring the url's path beneath it, and keeps
 * the local path so callers can ask for a file url. Both download methods remove the file name and
 * either scheme plus host or a given base to get the subpath, drop the query from the file name,
 * and refuse any target whose canonical path lies outside the directory.
 */
package ad.engine;

import android.text.TextUtils;
import android.webkit.URLUtil;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

public final class ResourceDownloader {

    public File directory;
    public String url;
    public boolean success;
    public String localPath;
    public String fileName;

    public ResourceDownloader(String url, File directory) {
        this.url = url;
        this.directory = directory;
    }

    public boolean download() throws Throwable {
        // A non-network url downloads nothing and returns the success field unchanged, which is
        // false for a new object.
        if (URLUtil.isNetworkUrl(url)) {
            final URL parsedUrl = new URL(url);
            fileName = AppUtils.getFileName(url);
            final String query = parsedUrl.getQuery();
            final String base = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
            final String path = url.replace(fileName, "").replace(base, "");
            final File target = new File(directory, path);
            if (!TextUtils.isEmpty(query)) {
                fileName = fileName.replace("?" + query, "");
            }
            // The canonical check resolves .. segments, so a path such as /a/../../x that would
            // leave the directory returns false without downloading.
            if (!isInsideDirectory(new File(target, fileName))) {
                success = false;
                return success;
            }
            success = AppUtils.downloadFile(url, target, fileName);
            // localPath is set after any attempted download, even a failed one, and stays null for
            // non-network urls.
            localPath = path + fileName;
        }

        return success;
    }

    public boolean downloadWithSuffix(String suffix) throws Throwable {
        // The URL is decoded first, so percent-escapes in the path become literal characters in
        // the local path. The URL as given is downloaded.
        final String url = URLDecoder.decode(this.url, "UTF-8");
        final URL parsedUrl = new URL(url);
        final String fileName = AppUtils.getFileName(url);
        final String query = parsedUrl.getQuery();
        final String base = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
        // When the suffix is non-empty and occurs in the url, it is removed instead of scheme and
        // host, so the subpath is relative to that base url.
        final String path = TextUtils.isEmpty(suffix) || !url.contains(suffix) ? url.replace(fileName, "").replace(base, "") :
                url.replace(fileName, "").replace(suffix, "");
        final File target = new File(directory, path);
        final String targetName = !TextUtils.isEmpty(query) ? fileName.replace("?" + query, "") : fileName;
        if (!isInsideDirectory(new File(target, targetName))) {
            success = false;
            return success;
        }
        success = AppUtils.downloadFile(this.url, target, targetName);

        return success;
    }

    private boolean isInsideDirectory(File file) throws IOException {
        // A null directory is checked against the current working directory instead.
        String base = (directory != null ? directory : new File("")).getCanonicalPath();
        // The trailing separator stops a sibling such as /cache/dir2 from passing as inside
        // /cache/dir.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public String getLocalUrl() {
        return "file://" + directory + localPath;
    }

}
