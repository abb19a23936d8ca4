/*
 * Handles a click on the download button. It checks the typed filename, picks a target path on
 * external storage from the file's extension, and starts a DownloadFileTask with fileUri. When a
 * file already sits at that path, it asks to overwrite first. It reads filenameEdit, context,
 * filenamePrompt, filePath and fileUri from the shared DownloadFile object and writes downloadPath
 * back to it, always before any task is started.
 */
package com.dranolix.midiplayertrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Holds only the DownloadFile it was built with. All input and the chosen path pass through that
 * object.
 */
class DownloadClickListener implements View.OnClickListener {
    final DownloadFile downloadFile;

    DownloadClickListener(DownloadFile df)
    {
        downloadFile = df;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view)
    {

        String message, positiveLabel, title;

        // Because of trim, a name of only spaces counts as empty. The prompt toast is then shown
        // and no download starts.
        if (downloadFile.filenameEdit.getText().toString().trim().equals(""))
        {
            Toast toast = Toast.makeText(downloadFile.context,  downloadFile.filenamePrompt, Toast.LENGTH_SHORT);
            // This relies on the toast's own view being a LinearLayout whose first child is the
            // message TextView, so the prompt can be drawn at 15 sp.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            View child = linearLayout.getChildAt(0);
            TextView messageTextView = (TextView) child;
            messageTextView.setTextSize(15);
            toast.show();
        }
        else
        {
            // Trimmed again so the path never carries leading or trailing spaces from the field.
            String filename = downloadFile.filenameEdit.getText().toString().trim();

            // The match ignores case. A name that already ends in an extension is used as typed.
            if (filename.matches("(?i:.*\\.mid)"))
            {
                // mkdir creates only the final folder. If it returns false, the file falls back to
                // the storage root under the name as typed.
                File dir = new File(Environment.getExternalStorageDirectory() + "/MidiDownload");

                // Three outcomes: an existing folder is reused, a newly made folder is used, or
                // the path falls back to the root.
                if (dir.exists() == false)
                    if (dir.mkdir() == true)
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/MidiDownload" + File.separator + filename;
                    else
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + File.separator + filename;
                else
                    downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/MidiDownload" + File.separator + filename;
            }
            else if ((filename.matches("(?i:.*\\.xml)") || (filename.matches("(?i:.*\\.mxl)"))))
            {
                // .xml and .mxl names share the XmlDownload folder.
                File dir = new File(Environment.getExternalStorageDirectory() + "/XmlDownload");

                if (dir.exists() == false)
                    if (dir.mkdir() == true)
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/XmlDownload" + File.separator + filename;
                    else
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + File.separator + filename;
                else
                    downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/XmlDownload" + File.separator + filename;
            }
            else
            {
                // A name with no known extension takes the extension of the source filePath. For
                // example, "tune" from a .mid source becomes MidiDownload/tune.mid. When mkdir
                // fails, the name is used with no added extension. If filePath matches none of the
                // three, the name is used as typed in the storage root.
                if (downloadFile.filePath.matches("(?i:.*\\.mid)"))
                {
                    // Here the name gets the source's extension only inside MidiDownload. The root
                    // fallback keeps the bare name, so "tune" becomes tune.mid in the folder but
                    // plain tune in the root.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/MidiDownload");

                    if (dir.exists() == false)
                        if (dir.mkdir() == true)
                            downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/MidiDownload" + File.separator + filename + ".mid";
                        else
                            downloadFile.downloadPath = Environment.getExternalStorageDirectory() + File.separator + filename;
                    else
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/MidiDownload" + File.separator + filename + ".mid";
                }
                else if (downloadFile.filePath.matches("(?i:.*\\.xml)"))
                {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/XmlDownload");

                    if (dir.exists() == false)
                        if (dir.mkdir() == true)
                            downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/XmlDownload" + File.separator + filename + ".xml";
                        else
                            downloadFile.downloadPath = Environment.getExternalStorageDirectory() + File.separator + filename;
                    else
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/XmlDownload" + File.separator + filename + ".xml";
                }
                else if (downloadFile.filePath.matches("(?i:.*\\.mxl)"))
                {
                    // Same pattern as the .xml case, but it appends .mxl. Both go to XmlDownload.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/XmlDownload");

                    if (dir.exists() == false)
                        if (dir.mkdir() == true)
                            downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/XmlDownload" + File.separator + filename + ".mxl";
                        else
                            downloadFile.downloadPath = Environment.getExternalStorageDirectory() + File.separator + filename;
                    else
                        downloadFile.downloadPath = Environment.getExternalStorageDirectory() + "/XmlDownload" + File.separator + filename + ".mxl";
                }
                else
                    downloadFile.downloadPath = Environment.getExternalStorageDirectory() + File.separator + filename;
            }

            // The conflict check uses the final downloadPath, so it also covers the root fallback
            // paths.
            File file = new File(downloadFile.downloadPath);

            if (file.exists())
            {
                AlertDialog.Builder alertMessage = new AlertDialog.Builder(downloadFile.context);

                // Only a Korean default language gets Korean text. Every other language gets the
                // English strings.
                if ((Locale.getDefault().getLanguage()).equals("ko"))
                {
                    title = "파일 이름 충돌";
                    message = "같은이름의 파일이 존재합니다.\n덮어쓰시겠습니까 ?";
                    positiveLabel = "덮어쓰기";
                }
                else
                {
                    title = "File Conflict";
                    message = "File with same name exists.\nOverwrite ?";
                    positiveLabel = "Overwrite";
                }

                alertMessage.setTitle(title);
                alertMessage.setMessage(message);
                alertMessage.setPositiveButton(positiveLabel,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts the same task as the no-conflict path, so an existing file is
                        // replaced only after this button is pressed.
                        new DownloadFileTask(downloadFile).execute(downloadFile.fileUri);
                    }
                });
                // The empty listener means Cancel just closes the dialog. downloadPath stays set,
                // but no task starts.
                alertMessage.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                alertMessage.show();
            }
            else
            	new DownloadFileTask(downloadFile).execute(downloadFile.fileUri);
        }
    }
}
