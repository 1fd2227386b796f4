/*
 * Exports fuel logs as an HTML file through the Storage Access Framework in two steps. createFile
 * opens the system picker so the user can choose where the document goes. After the activity
 * receives the chosen Uri, writeToFile renders the logs with HtmlHelper and writes them to that
 * document.
 */
package de.meldalio.tanken.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.view.ui.BaseActivity

class StorageHelper {
    companion object {
        /**
         * Suggested name shown in the picker. The user can change it.
         */
        private const val DEFAULT_FILENAME = "tanken-logs.html"
        const val EXTERNAL_STORAGE_PATH = "storage/emulated/0/"

        /**
         * The result arrives in the activity's onActivityResult with
         * REQUEST_CODE_CREATE_FILE_INTENT, which the caller must match.
         */
        fun createFile(activity: Activity) {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/html"
                putExtra(Intent.EXTRA_TITLE, DEFAULT_FILENAME)
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS)
            }
            activity.startActivityForResult(intent, BaseActivity.REQUEST_CODE_CREATE_FILE_INTENT)
        }

        /**
         * A null Uri, or a null stream from the content resolver, writes nothing. use closes the
         * stream even if the write throws. The HTML string is encoded as UTF-8 by toByteArray.
         */
        fun writeToFile(allFuelLogs: List<FuelLog>?, uri: Uri?, context: Context) {
            uri?.let {
                context.contentResolver.openOutputStream(it)?.use { outputStream ->
                    val htmlTable = HtmlHelper.toHtmlTable(allFuelLogs)
                    outputStream.write(htmlTable.toByteArray())
                }
            }
        }

    }
}
