/*
 * Scans MediaStore for images, videos and common office or text documents, and turns each row into
 * a GridData item carrying its file path. The image and video scans read only the path column,
 * sort newest first, and drop missing files and repeated paths. The document scan runs one query
 * per MIME type and keeps every row, with no existence check and no de-duplication.
 */
package com.briderel.storagemanager.Helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.briderel.storagemanager.Model.GridData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImagesByFolder {

    /**
     * Returns image paths newest first by date added. Rows whose file no longer exists on disk, and
     * repeated paths, are left out. Returns an empty list when the query gives no cursor.
     */
    public static ArrayList<GridData> getImagesByBucket(Context context) {

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The DATA column holds the absolute file path, which is the only value read from each
        // row.
        String[] projection = { MediaStore.Images.Media.DATA };
        ArrayList<GridData> datalist = new ArrayList<>();
        HashSet<String> paths = new HashSet<>();

        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                File imageFile = new File(imagePath);

                // exists() is checked first, so a missing file never enters the set; paths.add
                // returns false for a path already seen, which skips the duplicate.
                if(imageFile.exists() && paths.add(imagePath)) {
                    // The five-argument constructor leaves type null, and the literal "none" is
                    // stored as the label.
                    datalist.add(new GridData(imagePath, imageFile.getName(),"none",false,false));
                }

            }
            cursor.close();
        }
        return datalist;
    }

    /**
     * Works like the image scan, but for videos. A NullPointerException during the query or the
     * loop ends the scan, and the items gathered so far are returned; the cursor is closed either way.
     */
    public static ArrayList<GridData> getImagesByBucketVideo(Context context) {
        ArrayList<GridData> datalist = new ArrayList<>();
        HashSet<String> paths = new HashSet<>();
        Cursor cursor = null;

        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.Media.DATA};

            cursor = context.getContentResolver().query(uri, projection,
                    null, null, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Paths are read in date-added descending order, so the first occurrence of a
                    // repeated path is the one kept.
                    String videoPath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    File videoFile = new File(videoPath);

                    if (videoFile.exists() && paths.add(videoPath)) {
                        datalist.add(new GridData(videoPath, videoFile.getName(),"none",false,false));
                    }

                }
            }
        }catch (NullPointerException e){

        } finally {
            if (cursor != null) cursor.close();
        }

        return datalist;
    }

    /**
     * Results are grouped by MIME type in the order the types are added to mimeList, and within
     * each group rows keep the provider's default order because no sort order is passed.
     */
    public static ArrayList<GridData> getDocuments(Context context){
        ArrayList<GridData> datalist = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri fileUris = MediaStore.Files.getContentUri("external");

        // Each extension is mapped to the MIME type string the platform's MimeTypeMap holds for
        // it; docx and doc are separate entries.
        String mimeTypeTxt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        String mimeTypePdf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String mimeTypePpt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String mimeTypePptx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        String mimeTypeXls = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String mimeTypeXlsx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String mimeTypeDocs = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String mimeTypeDoc = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");

        List<String> mimeList = new ArrayList<>();
        mimeList.add(mimeTypeTxt);
        mimeList.add(mimeTypePdf);
        mimeList.add(mimeTypePpt);
        mimeList.add(mimeTypePptx);
        mimeList.add(mimeTypeXls);
        mimeList.add(mimeTypeXlsx);
        mimeList.add(mimeTypeDocs);
        mimeList.add(mimeTypeDoc);


        for (int i = 0; i < mimeList.size(); i++) {
            // Passing a null projection returns all columns, which makes DATA, TITLE and MIME_TYPE
            // available below.
            Cursor cursor = contentResolver.query(fileUris, null,
                    MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{mimeList.get(i)}, null);
            if (cursor != null){
                while (cursor.moveToNext()){
                    String pathFile = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // The name comes from the TITLE column, not from the file name on disk as in
                    // the image and video scans.
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    String mime =cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    // The six-argument constructor stores the MIME type as type, so only document
                    // items carry a type.
                    datalist.add(new GridData(pathFile,fileName,mime,"none",false,false));
                }
                // Each query's cursor is closed before the next MIME type is queried.
                cursor.close();
            }

        }
        return datalist;
    }
}
