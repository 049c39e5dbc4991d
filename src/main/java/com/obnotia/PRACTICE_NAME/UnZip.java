/*
 * Extracts every entry of a zip file into an output folder, creating directories as needed and
 * overwriting files that already exist. Both paths are held in static fields, so every UnZip
 * instance shares them and each constructor call replaces them.
 */
package com.obnotia.PRACTICE_NAME;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip {

    private static String INPUT_ZIP_FILE;
    private static String OUTPUT_FOLDER;

    List<String> fileList;

    public UnZip(String zipFile, String outputFolder) {
        INPUT_ZIP_FILE = zipFile;
        OUTPUT_FOLDER = outputFolder;
    }

    public void unZipIt() {
        byte[] buffer = new byte[1024];

        try{

            //create output directory if it does not exist
            File folder = new File(OUTPUT_FOLDER);
            if(!folder.exists()){
                // mkdir creates only the last level, so the parent of the output folder must
                // already exist.
                folder.mkdir();
            }
            //get the zip file content
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(INPUT_ZIP_FILE))) {
            //get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();

            while(ze!=null) {
                String fileName = ze.getName();
                File newFile = new File(OUTPUT_FOLDER + File.separator + fileName);

                //skip entries that would end up outside the output folder
                if(!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    ze = zis.getNextEntry();
                    continue;
                }

                System.out.println("file unzip : "+ newFile.getAbsoluteFile());
Log.d("UnZip","file unzip : "+newFile.getAbsoluteFile());
                //create all non exists folders
                //else you will hit FileNotFoundException for compressed folder
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }
                // Parent folders are created for each file, because an archive need not list a
                // directory entry before the files inside it.
                new File(newFile.getParent()).mkdirs();

                try (FileOutputStream fos = new FileOutputStream(newFile)) {

                int len;
                // read returns only what is left of the current entry, at most 1024 bytes at a
                // time, and -1 once that entry ends.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                }
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            Log.d("UnZip", "Done Unzipping");
            }
        }
        catch(IOException ex){
            // Any I/O error stops extraction at that point. Files already written stay in place,
            // and the caller is not told.
            ex.printStackTrace();
        }
    }
}
