/*
 * Accepts only file names ending in .img, so only backup images are listed.
 */
package app.backup2

import java.io.File
import java.io.FilenameFilter

class ImgFileFilter : FilenameFilter {
  override fun accept(dir: File?, filename: String): Boolean = filename.endsWith(".img")
}
