/*
 * Extracts every entry of a zip archive on disk into a target directory. The constructor stores
 * both paths and creates the target directory. unzip reads the archive entry by entry. It skips
 * any entry whose resolved path falls outside the target, creates directory entries as folders,
 * and copies file entries byte by byte after making their parent folders. Paths are built by plain
 * concatenation of the location and the entry name, so the location must end with a separator.
 * Failures are logged and not thrown.
 */
package com.obnotia.PRACTICE_NAME;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String _zipFile;
    private String _location;
    
    /**
     * Extracts a zip file to a location.
     * @param zipFile The zip file that we want to extract (duh!).
     * @param location The location where you want the extracted zip file to go.
     */
    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
        // The empty name makes the checked path the location itself, so the target directory
        // exists before any entry is written.
        _dirChecker("");
    }

    /**
     * Unzip.
     */
    public void unzip() {
        ZipInputStream zipStream = null;
        try  {
            // A missing file or a corrupt archive throws into the catch below, where it is only
            // logged; the caller gets no signal, and entries already written stay on disk.
            FileInputStream inputStream = new FileInputStream(_zipFile);
            zipStream = new ZipInputStream(inputStream);

            ZipEntry zipEntry;
            while ((zipEntry = zipStream.getNextEntry()) != null)
            {
                Log.v("Decompress", "Unzipping " + zipEntry.getName());

                // Example: with location "/data/out/" and entry "../x.txt", the canonical target
                // "/data/x.txt" does not start with "/data/out/", so the entry is skipped and
                // extraction goes on with the next one.
                if(!_isInsideLocation(zipEntry.getName()))
                {
                    Log.w("Decompress", "Skipping entry outside target directory: " + zipEntry.getName());
                    continue;
                }

                if(zipEntry.isDirectory())
                {
                    _dirChecker(zipEntry.getName());
                }
                else
                {
                    // An archive can list a file without a directory entry for its folder, so the
                    // parent folders are made here before the output stream is opened.
                    File parent = new File(_location + zipEntry.getName()).getParentFile();
                    if(parent != null && !parent.isDirectory())
                    {
                        parent.mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(_location + zipEntry.getName());
                    try
                    {
                        int c;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((c = zipStream.read()) != -1)
                        {
                            fout.write(c);
                        }

                        zipStream.closeEntry();
                    }
                    finally
                    {
                        // Closing in finally releases the output file even when a read or write
                        // throws.
                        fout.close();
                    }
                }
            }
        }
        catch(Exception e)
        {
            Log.e("Decompress", "unzip", e);
        }
        finally
        {
            // zipStream is still null when opening the file failed, so there is nothing to close.
            if(zipStream != null)
            {
                try
                {
                    zipStream.close();
                }
                catch(IOException e)
                {
                    Log.e("Decompress", "close", e);
                }
            }
        }
    }
    
    /**
     * Whether an entry name resolves to a path within the extraction location.
     * @param name The entry name.
     */
    private boolean _isInsideLocation(String name) throws IOException {
        // Canonical paths resolve "." and ".." so that the base and the target are compared in the
        // same form.
        String base = new File(_location).getCanonicalPath();
        String target = new File(_location + name).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/outside" from matching the base
        // "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The equals case accepts an entry that resolves to the location itself, such as "./".
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * check directory.
     * @param dir The directory to check.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        
        // mkdirs also creates any missing ancestors; its return value is ignored.
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
