package tv.wizzard.podcastapp.Utils;

/**
 * Told by TempPDFDownloader, on the main thread, where the file was saved; status 0 is success,
 * anything else a failure with a null path.
 */
public interface TempDownloadComplete {
    void tempDownloadComplete(String path, int status);
}
