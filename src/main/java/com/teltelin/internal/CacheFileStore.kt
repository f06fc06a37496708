/*
 * Reads, writes and prunes files below the app cache subfolder. Each operation first resolves the
 * weakly held context and maps its relative path through cachePath. writeBytes creates missing
 * parent folders and returns the file URI string. readBytes checks exists first, so a missing file
 * gives AssetNotFoundInCache rather than a read error. deleteFiles keeps only the listed paths,
 * removing every other file under the subfolder and then any folders left empty.
 */
package com.teltelin.internal

import android.content.Context
import android.net.Uri
import java.io.File
import java.lang.ref.WeakReference

/**
 * Stores files under the app cache directory in a "teltelin" subfolder. It holds only a weak
 * reference to the application context, and returns ExpiredSession once that context is gone.
 */
internal class CacheFileStore(context: Context) : FileStorage {

    private val contextRef = WeakReference(context.applicationContext)

    override fun exists(path: String): Boolean {
        // A cleared context gives false here, but readBytes checks the context itself first, so it
        // returns ExpiredSession instead.
        val context = contextRef.get() ?: return false
        val cachePath = cachePath(context, path)
        return File(cachePath).exists()
    }

    @Suppress("TooGenericExceptionCaught")
    override fun readBytes(path: String): Result<ByteArray> {
        val context = contextRef.get()
        return if (context != null) {
            if (exists(path)) {
                val fileName = path.substringAfterLast('/')
                // Splits the mapped path and joins it again, which yields the same file that
                // cachePath names.
                val dir = File(cachePath(context, path).substringBeforeLast('/'))
                val file = File(dir, fileName)
                try {
                    Result.Success(file.readBytes())
                } catch (exception: Exception) {
                    Result.Error.CacheRead(exception, path)
                }
            } else {
                Result.Error.AssetNotFoundInCache(path)
            }
        } else {
            Result.Error.ExpiredSession
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun writeBytes(path: String, bytes: ByteArray): Result<String> {
        val context = contextRef.get()
        return if (context != null) {
            val fileName = path.substringAfterLast('/')
            val basePath = File(cachePath(context, path).substringBeforeLast('/'))
            // If the folders cannot be made, the write below throws and is reported as CacheWrite.
            basePath.mkdirs()
            val file = File(basePath, fileName)
            try {
                file.writeBytes(bytes)
                // Example: "img/a.png" returns a file URI ending in /teltelin/img/a.png.
                Result.Success(Uri.fromFile(file).toString())
            } catch (exception: Exception) {
                Result.Error.CacheWrite(exception, path)
            }
        } else {
            Result.Error.ExpiredSession
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun deleteFiles(files: ArrayList<String>): Result<Unit> {
        val context = contextRef.get()
        return if (context != null) {
            try {
                // An empty path maps to the subfolder itself, so pruning covers everything under
                // it.
                val basePath = File(cachePath(context, ""))
                // Paths are mapped as cachePath maps them, so "/a/b.png", "a/b.png" and ".a/b.png"
                // all become "<cache>/teltelin/a/b.png".
                val currentValidPaths = files.map { path -> cachePath(context, path) }
                val allFiles = listFilesRecursive(basePath)
                // Every file not in the mapped list is deleted, at any depth below the subfolder.
                val filesToDelete = allFiles.filterNot { it.path in currentValidPaths }
                filesToDelete.forEach { it.delete() }

                // Folders are listed after the file pass and children come before parents. A
                // parent emptied by deleting its empty child is therefore seen as empty in the
                // same pass, while the subfolder itself is never removed.
                val allDirectories = listDirectoriesRecursive(basePath)
                allDirectories.forEach { dir ->
                    if (dir.isDirectory && dir.listFiles()?.isEmpty() == true) {
                        dir.delete()
                    }
                }
                Result.Success(Unit)
            } catch (exception: Exception) {
                Result.Error.CacheClear(exception)
            }
        } else {
            Result.Error.ExpiredSession
        }
    }

    companion object {
        private const val SUBFOLDER = "/teltelin"
        private const val PREFIX_DOT = '.'

        /**
         * Collects only non-directory entries at any depth; a folder whose listFiles returns null
         * contributes nothing.
         */
        private fun listFilesRecursive(parentDir: File): ArrayList<File> {
            val files = ArrayList<File>()
            val allFiles = parentDir.listFiles()
            allFiles?.forEach { file ->
                if (file.isDirectory) files.addAll(listFilesRecursive(file))
                else files.add(file)
            }
            return files
        }

        /**
         * Post-order: a directory is added after all directories beneath it, and the starting
         * folder itself is not included.
         */
        private fun listDirectoriesRecursive(parentDir: File): ArrayList<File> {
            val dirs = ArrayList<File>()
            val allFiles = parentDir.listFiles()
            allFiles?.forEach { file ->
                if (file.isDirectory) {
                    dirs.addAll(listDirectoriesRecursive(file))
                    dirs.add(file)
                }
            }
            return dirs
        }

        /**
         * Maps a relative path into the cache subfolder. For example, ".img/x" gives
         * "<cache>/teltelin/img/x", and an empty path gives the folder itself with a trailing
         * slash.
         */
        private fun cachePath(context: Context, cacheFile: String): String {
            var file = cacheFile
            var dir = ""
            val basePath = "${context.cacheDir.path}$SUBFOLDER"
            if (file.isEmpty()) return "$basePath/"

            // Only one leading dot is removed.
            if (file.first() == PREFIX_DOT) file = cacheFile.removePrefix(".")
            if (!file.startsWith('/')) dir = "/"
            return "$basePath$dir$file"
        }
    }
}
