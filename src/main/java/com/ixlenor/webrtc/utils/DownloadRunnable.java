/*
 * Runnable that downloads one URL into a named file under a fixed folder on external storage. run
 * builds the folder path and delegates to the static downloadFile, which opens the connection,
 * creates the folder and copies the response body to disk in 1 KB chunks.
 */
package com.ixlenor.webrtc.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadRunnable implements Runnable {

    private String mFileName;
    private String mUrl;
    private String mPathToSave;

    public DownloadRunnable(String url, String fileName){
        mUrl = url;
        // The folder name is the dotted string with dots replaced by underscores, giving
        // meetings_app_example.
        mPathToSave = "meetings.app.example".replace(".","_");
        mFileName = fileName;
    }

    @Override
    public void run() {
        String path = Environment.getExternalStorageDirectory().toString();
        try {
            downloadFile(mUrl, mFileName, path + "/" + mPathToSave);
        } catch (IOException e) {
            Log.e("meetings.app.example", "Exception", e);
        }
    }

    public static void downloadFile(String downloadUrl, String fileName, String outputFolderPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        try{
            URL url = new URL(downloadUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The request is sent as POST, and no body is written before reading the response.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            connection.connect();

            File fileOutputFolder = new File(outputFolderPath);
            fileOutputFolder.mkdirs();
            File file = new File(fileOutputFolder, fileName);

            fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = connection.getInputStream();
            connection.getContentLength();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while((bufferLength = inputStream.read(buffer)) > 0){
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();

        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Errors inside the try are printed and not rethrown, so only this close can throw an
            // IOException to run.
            if(fileOutputStream != null){
                fileOutputStream.close();
            }
        }
    }
}
