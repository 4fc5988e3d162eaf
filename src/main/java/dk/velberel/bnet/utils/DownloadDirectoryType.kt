/*
 * Lists four download directory kinds: Images, Attachments, Audio and Download.
 */
package dk.velberel.bnet.utils

enum class DownloadDirectoryType {
    Images, Attachments, Audio, Download
}
