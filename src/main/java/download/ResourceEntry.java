/*
 * Record of one resource's path, size and modified time for its downloader.
 */
package download;

class ResourceEntry {
    String resourcePath;
    long size;
    long lastModified;
    final ResourceDownloader owner;

    ResourceEntry(final ResourceDownloader owner) {
        this.owner = owner;
    }
}
