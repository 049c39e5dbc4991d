/*
 * Static helpers used across the app: image and file downloads, file reading and deletion, AES
 * encryption of per-user form data, name, date, time and text formatting, e-mail checks, network
 * state, content-URI resolution, and lookups in the local client and account databases. Most
 * methods stand alone. encryptFormData and decryptFormData share the path layout
 * basePath/formdata/user_<id>/<org>.dat and both turn the key string into cipher key bytes through
 * getmd5, so data written by one is read back by the other only when the same key string is given.
 * Several helpers take the context from the application class's static getAppContext, so they can
 * run only after the application is initialized.
 */
package com.obnotia.PRACTICE_NAME;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class Util {
    /**
     * Log tag used by every Log call in this class.
     */
    public static final String tag = "Util";

    /**
     * Returns everything from the last dot onward, dot included, e.g. "photo.final.png" gives
     * ".png"; with no dot it returns "". A dot anywhere counts, so "a.b/c" gives ".b/c".
     */
    public static String getExt(String value) {
        String ext = "";
        int index = value.lastIndexOf("."); // find the . in the file name
        if (index > -1) {
            // if it exist get it
            ext = value.substring(index);
        }
        return ext;
    }

    /**
     * Each of the stringLength characters is drawn uniformly from 26 lowercase letters and ten
     * digits, e.g. length 4 might give "k3z0"; a length of zero or less gives "".
     */
    public static String randString(int stringLength) {
        String[] characters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        Random r = new Random();
        String outval = "";
        for(int i = 0; i < stringLength; i++) {
            outval += characters[r.nextInt(characters.length)];
        }
        return outval;

    }

    /**
     * path must name an existing directory, since listFiles returns null otherwise and the loop
     * would throw. Each direct entry is deleted and the result is ignored, so non-empty
     * subdirectories remain.
     */
    public static void deleteFilesInDir(String path) {
        File localDir = new File(path);
        for (File f : localDir.listFiles()) {
            f.delete();
        }
    }

    /**
     * Fetches baseurl/filename+ext, decodes it as a bitmap and re-encodes it into the directory
     * path. A filename of the form "name:seq" is fetched as name+ext but saved as name_seq+ext,
     * e.g. "logo:2" with ".png" downloads baseurl/logo.png and writes logo_2.png.
     */
    public static void downloadAndSaveFile(String baseurl, String filename, String ext, String path)
            throws FileNotFoundException, IOException {

        BufferedInputStream in = null;

        // Only the first two colon-separated parts are used; anything after a second colon is
        // dropped.
        String[] fileParts = filename.split(":");
        String sequence = "";
        if (fileParts.length > 1) {
            filename = fileParts[0];
            sequence = fileParts[1];
        }

        URL url = new URL(baseurl + "/" + filename + ext);
        try {
            in = new BufferedInputStream(url.openStream());
        } catch (IOException iox) {
            // A failed connection is only logged: in stays null, so the method returns without
            // writing anything or throwing.
            Log.d(tag, "error opening connection: " + iox.getMessage());
        }
        File dir = new File(path);
        if (in != null) {
            String file_name = "";
            if (!sequence.equals("")) {
                file_name = filename + "_" + sequence;
            } else {
                file_name = filename;
            }
            File loc = new File(dir.getAbsolutePath() + "/" + file_name + ext);
            Log.d(tag, "file loc: " + loc.getAbsolutePath());
            // createNewFile returns false when the file already exists, in which case the existing
            // file is kept and the download is just closed unread.
            if (loc.createNewFile()) {

                FileOutputStream os = new FileOutputStream(loc);

                Bitmap bmp = BitmapFactory.decodeStream(in);
                // Input that BitmapFactory cannot decode leaves an empty file, so it is closed and
                // deleted before throwing, letting a later call create it again.
                if (bmp == null) {
                    os.close();
                    loc.delete();
                    in.close();
                    throw new IOException("could not decode image: " + loc.getAbsolutePath());
                }

                BufferedOutputStream bos = new BufferedOutputStream(os);
                // Only ".png" produces PNG output; any other extension, such as ".jpg", gets JPEG
                // at quality 100.
                if (ext.equals(".png")) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                bos.flush();
                bos.close();
                // recycle frees the bitmap's pixel memory at once instead of waiting for garbage
                // collection.
                bmp.recycle();
            }
            in.close();
            System.gc();
        }

    }

    public static Hashtable fullNameToObject(String fullname) {


        String[] parts;
        parts = fullname.split(" ");
        String fname = parts[0];
        String lname = "";
        if (parts.length > 1) {
            lname = parts[1];
        }
        switch (parts.length) {
            case 1:
                fname = parts[0];
                break;
            case 2:
                fname = parts[0];
                lname = parts[parts.length - 1];
                break;
            case 3:
                fname = parts[0];
                lname = parts[parts.length - 1];
                if (parts[0].contains(".")) {
                    fname = parts[1];
                }
                break;
            case 4:
                fname = parts[1];
                lname = parts[parts.length - 1];
                break;
        }
        Log.d(tag, "firstName: " + fname);
        Log.d(tag, "lastName: " + lname);
        Hashtable data = new Hashtable();
        data.put("FirstName", fname);
        data.put("LastName", lname);
        return data;
    }

    /**
     * Same URL building, "name:seq" naming and connection handling as downloadAndSaveFile, but it
     * copies the raw bytes without decoding, so any file type works, and opening FileOutputStream
     * replaces any existing file of that name.
     */
    public static void downloadAndSave(String baseurl, String filename, String ext, String path)
            throws FileNotFoundException, IOException {

        BufferedInputStream in = null;

        String[] parts = filename.split(":");
        String sequence = "";
        if (parts.length > 1) {
            filename = parts[0];
            sequence = parts[1];
        }

        URL url = new URL(baseurl + "/" + filename + ext);
        try {
            in = new BufferedInputStream(url.openStream());
        } catch (IOException iox) {
            Log.d(tag, "error opening connection: " + iox.getMessage());
        }
        File dir = new File(path);
        if (in != null) {
            String file_name = "";
            if (!sequence.equals("")) {
                file_name = filename + "_" + sequence;
            } else {
                file_name = filename;
            }
            File loc = new File(dir.getAbsolutePath() + "/" + file_name + ext);
            Log.d(tag, "file loc: " + loc.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(loc);

            BufferedOutputStream bos = new BufferedOutputStream(fos);
            FileOutputStream out = null;
            try {
                // The whole response is read byte by byte into a growable buffer that starts at
                // 5000 bytes, so the entire file is held in memory before it is written.
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = in.read();
                while (current != -1) {
                    baf.append((byte) current);
                    current = in.read();
                }
                out = new FileOutputStream(loc);
                out.write(baf.toByteArray());
                out.flush();

                bos.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
                bos.close();
                in.close();
            }
            System.gc();
        }
    }

    // return a byte array of a file
    public static byte[] fileToByteArray(File file) throws IOException {
        if (file.length() > Integer.MAX_VALUE) {
            Log.d(tag, "File to big.");
        }
        byte[] buf = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            if(in.read(buf) == -1)
                throw new IOException("EOF reached while trying to read the whole file");
        } finally {
            // A failure while closing is only logged, so it neither replaces the returned bytes
            // nor hides an exception thrown by the read.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d(tag, "Exception: "+e.getMessage());
                }
            }
        }
        return buf;
    }



    // Encrypt data with the given key
    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
        // "AES" with no mode or padding leaves both to the provider's defaults, and decrypt must
        // use the same ones. The key must be 16, 24 or 32 bytes; the 32 bytes from getmd5 give
        // AES-256.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    // Decrypt data with the given key
    public static byte[] decrypt(byte[] key, byte[] plain) throws Exception {
        // Inverse of encrypt: the key bytes and the default transformation must match those used
        // to encrypt, and cipher errors are thrown to the caller.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(plain);
        return decrypted;
    }

    // gen md5 of string
    public static byte[] getmd5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(input.getBytes());
            BigInteger bigInt = new BigInteger(1, digest.digest());
            String md5 = bigInt.toString(16);

            // BigInteger drops leading zero digits, e.g. a digest starting with byte 0x0a prints
            // as 31 characters starting with "a", so zeros are prepended until the length is 32
            // again.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

            return md5.getBytes();
        } catch (NoSuchAlgorithmException e) {
            Log.d(tag, e.getMessage());
            return null;
        }

    }

    // delete a directory
    public static void deleteDir(File path) throws IOException {
        if (path.isDirectory()) {
            if (path.list().length == 0) {

                path.delete();
                System.out.println("Directory is deleted : "
                        + path.getAbsolutePath());

            } else {

                String files[] = path.list();
                for (String temp : files) {
                    File fileDelete = new File(path, temp);
                    deleteDir(fileDelete);
                }

                // The directory is listed again after recursing, so it is removed only if every
                // child was actually deleted.
                if (path.list().length == 0) {
                    path.delete();
                    System.out.println("Directory is deleted : "
                            + path.getAbsolutePath());
                }

            }

        } else {
            path.delete();
            System.out.println("File is deleted : " + path.getAbsolutePath());
        }
    }

    /**
     * Writes the AES-encrypted bytes of data to basePath/formdata/user_<user_id>/<org_name>.dat,
     * creating the folders as needed and replacing any earlier file for the same user and
     * organization. data.getBytes uses the platform default charset, which is UTF-8 on Android and
     * matches the UTF8 decoding in decryptFormData.
     */
    public static void encryptFormData(String basePath, String data, String org_name, int user_id, String key)
            throws Exception {
        byte[] mkey = getmd5(key);
        String full_path = basePath + "/formdata/user_" + user_id;
        String data_path = full_path + "/" + org_name + ".dat";
        Log.d(tag, "Encrypt Form Data DataPath: " + data_path);
        File p = new File(full_path);
        if (!p.exists()) {
            p.mkdirs();
        }

        File info = new File(data_path);
        byte[] encrypted = encrypt(mkey, data.getBytes());
        String filePath = full_path + "/" + org_name + ".dat";
        Log.d(tag, "Encrypt Form Data FilePath: " + filePath);
        File f = new File(filePath);
        // A failed delete is only logged; opening the FileOutputStream below truncates the file
        // anyway.
        if (f.exists()) {
            if (f.delete()) {
                Log.d(tag, "File: " + filePath + " successfully deleted.");
            } else {
                Log.d(tag, "File: " + filePath + " failed to delete.");
            }
        } else {
            f.exists();
        }
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(encrypted);
        fos.close();
    }

    /**
     * Reads the file encryptFormData writes for the same basePath, org_name and user_id and
     * decrypts it with the MD5-derived key. If no file exists it returns "", the same result as
     * stored empty data; a wrong key or corrupt file throws.
     */
    public static String decryptFormData(String basePath, String org_name, int user_id, String key)
            throws Exception {
        byte[] mkey = getmd5(key);
        String data_path = basePath + "/formdata/user_" + user_id + "/" + org_name + ".dat";
        Log.d(tag, "Decrypt Datapath: " + data_path);
        File info = new File(data_path);
        String results = "";
        if (info.exists()) {
            byte[] decrypted = decrypt(mkey, fileToByteArray(info));
            results = new String(decrypted, "UTF8");
        }

        return results;
    }


    /**
     * weekDay and month use the ranges of java.util.Calendar's DAY_OF_WEEK (1–7) and MONTH (0–11),
     * e.g. weekDay 2, month 0, day 5 gives "<day_1 text>, <month_0 text> 5, <year>". Values out of
     * range give empty names.
     */
    public static String formatDate(int year, int month, int day, int weekDay) {

        String date = getWeekDay(weekDay) + ", " + getMonth(month) + " " + day + ", " + year;
        return date;
    }

    public static String formatDateShort(int year, int month, int day) {
        // month is zero-based and shifted by one, with no zero padding, e.g. month 0, day 5 gives
        // "1/5/<year>".
        String date = (month + 1) + "/" + day + "/" + year;
        return date;
    }

    // 12-hour time string with 2 digit minutes
    public static String formatTime(int hour, int minute, int amPm) {
        // hour is expected on a 0–11 scale, with 0 shown as 12; amPm 0 means AM and any other
        // value PM. For example hour 0, minute 5, amPm 1 gives "12:05 PM".
        String time = ((hour == 0) ? "12" : hour) + ":"
                + ((minute < 10) ? "0" + minute : minute) + " "
                + ((amPm == 0) ? "AM" : "PM");
        return time;
    }

    public static String getWeekDay(int day) {

        String str = "";
        // Days 1–7 map to resources day_0 through day_6; any other value returns "".
        switch (day) {
            case 1:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_0);
                break;
            case 2:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_1);
                break;

            case 3:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_2);
                break;
            case 4:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_3);
                break;
            case 5:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_4);
                break;
            case 6:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_5);
                break;
            case 7:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.day_6);
                break;
        }
        return str;
    }

    public static String getMonth(int month) {

        String str = "";
        // Months 0–11 map to resources month_0 through month_11; any other value returns "".
        switch (month) {
            case 0:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_0);
                break;
            case 1:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_1);
                break;
            case 2:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_2);
                break;
            case 3:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_3);
                break;
            case 4:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_4);
                break;
            case 5:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_5);
                break;
            case 6:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_6);
                break;
            case 7:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_7);
                break;
            case 8:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_8);
                break;
            case 9:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_9);
                break;
            case 10:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_10);
                break;
            case 11:
                str = ObnoTiaApplication.getAppContext().getResources().getString(R.string.month_11);
                break;
        }
        return str;
    }

    // Remove all non-digit characters from strings
    public static String getOnlyDigits(String s) {
        // \D+ matches each run of non-digits, e.g. "(12) 3-45" becomes "12345"; a string with no
        // digits becomes "".
        Pattern pattern = Pattern.compile("\\D+");
        Matcher matcher = pattern.matcher(s);
        s = matcher.replaceAll("");
        return s;
    }

    // validate email address
    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    // check network connection
    public static boolean hasNetorkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ObnoTiaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which gives false; a
        // network still connecting counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    // get client item
    public static ClientItem getClient() {
        ClientDB clientDB = new ClientDB(ObnoTiaApplication.getAppContext());
        clientDB.open();
        ClientItem clientItem = clientDB.getClient();
        clientDB.close();
        return clientItem;
    }

    /**
     * The only instance method here, so it needs a Util object. It builds a JSON description of
     * the install: a persisted UUID, app version, first install time, SDK level, OS name, an
     * app_type code and the client id. Any exception is printed and the object is returned with
     * only the fields put before the failure.
     */
    public JSONObject getUserInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            Context context = ObnoTiaApplication.getAppContext();
            int app = 0;
            // app_type is 0 when the package name matches the first string resource, 2 for the
            // second, -1 for this namespace's own package name and 1 for any other; the checks run
            // in this order.
            if (context.getPackageName().equalsIgnoreCase(context.getResources().getString(R.string.PACKAGE_DDS_ANYWHERE))) {
                app = 0;

            } else if (context.getPackageName().equalsIgnoreCase(context.getResources().getString(R.string.PACKAGE_MY_DDS))) {
                app = 2;
            } else if(context.getPackageName().equalsIgnoreCase("com.obnotia.PRACTICE_NAME")) {
                app = -1;
            } else {
                app = 1;
            }

            SharedPreferences prefs = context.getSharedPreferences("User_Info", Context.MODE_PRIVATE);
            String uuid = prefs.getString("UUID", "");
            // A UUID is generated only when none is stored, so every later call returns the same
            // value until the app's data is cleared.
            if (uuid.equalsIgnoreCase("")) {
                uuid = UUID.randomUUID().toString();
                // commit writes synchronously, so the new UUID is stored before this method
                // returns.
                prefs.edit().putString("UUID", uuid).commit();
            }

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int osLevel = Build.VERSION.SDK_INT;
            jsonObject.put("uuid", uuid);
            jsonObject.put("app_version", pInfo.versionName);
            jsonObject.put("first_install_time", pInfo.firstInstallTime);
            jsonObject.put("os_level", osLevel);
            jsonObject.put("os", "android");
            jsonObject.put("app_type", app);
            jsonObject.put("client_id", getClient().clientID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wraps the bytes in a stream and delegates to the InputStream overload.
     */
    public static String responseToString(byte[] buffer) {
        InputStream s = new ByteArrayInputStream(buffer);
        return responseToString(s);
    }
    /**
     * Decodes as ISO-8859-1, so each byte becomes one character and multi-byte UTF-8 text shows up
     * as several characters. Lines are rejoined with "\n", which turns "\r\n" endings into "\n"
     * and always adds a final "\n". On any error it returns "", dropping whatever was read.
     */
    public static String responseToString(InputStream is) {

        String line = "";
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            while ((line = reader.readLine()) != null) {
                result.append(line + "\n");
            }
            is.close();
        } catch (Exception e) {
            Log.e(tag, "Error converting result " + e.toString());
            return "";
        }
        return result.toString();
    }

    // returns true if has multiple locations or clients
    public static boolean hasMultipleLocations() {

        try {
            ClientDB clientDB = new ClientDB(ObnoTiaApplication.getAppContext());
            clientDB.open();
            ArrayList clientDatasets = clientDB.getClientSelection();
            ArrayList locationItems = clientDB.getLocations();
            clientDB.close();
            AccountDB db = new AccountDB(ObnoTiaApplication.getAppContext());
            db.open();
            AccountItem item = db.getAccount();
            db.close();
            Log.d(tag, "hasMultiple locations  clients size: " + clientDatasets.size() + "  locations size: " + locationItems.size() + "  loc id: " + item.getLocationID());
//            if a person has multiple clients then return true
            if (clientDatasets.size() > 1) {
                return true;
            }
//            if a person has multiple locations then return true
            if (locationItems.size() > 1) {
                return true;
            }


//            check if a person has multiple datasets
            SharedPreferences prefs = ObnoTiaApplication.getAppContext().getSharedPreferences("Client", Context.MODE_MULTI_PROCESS);
            return prefs.getBoolean("multiple_datasets", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // returns true if has multiple locations or clients in a single dataset
    public static boolean hasMultipleLocationsSingleDataset() {

        try {
            ClientDB clientDB = new ClientDB(ObnoTiaApplication.getAppContext());
            clientDB.open();
            ArrayList clientDatasets = clientDB.getClientSelection();
            ArrayList locationItems = clientDB.getLocations();
            clientDB.close();
            AccountDB db = new AccountDB(ObnoTiaApplication.getAppContext());
            db.open();
            AccountItem item = db.getAccount();
            db.close();
            Log.d(tag, "hasMultiple locations  clients size: " + clientDatasets.size() + "  locations size: " + locationItems.size() + "  loc id: " + item.getLocationID());
            if(clientDatasets.size() > 1) {
                return true;
            }
            if(locationItems.size() > 1) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns a URI into a file-system path, or returns null. External-storage documents are built
     * from the part of the document id after the colon; download and media documents are first
     * rewritten to a content URI and then queried; any content URI returns the _data column of its
     * first row; file URIs return their path; other schemes give null.
     */
    @SuppressLint("NewApi")
    public static String getUriPath(Context context, Uri uri) {
        try {
            String selection = null;
            String[] selectionArgs = null;
            Uri contentUri = uri;
            // DocumentsContract needs API level 19, which is why the NewApi lint warning is
            // suppressed on this method.
            if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
                if (isExternalStorageDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");

                    // The volume before the colon is not used, so the path is always under the
                    // primary external storage directory.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];

                } else if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // The document id is parsed as a number; a non-numeric id throws and is caught
                    // by the outer handler, giving null.
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } else if (isMediaDocument(uri)) {
                    // Check for the various Media Provider file types
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    // A media type other than image, video or audio keeps the original document
                    // URI but still queries it with the _id selection.
                    if ("image".equals(type)) {
                        contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    selection = "_id=?";
                    selectionArgs = new String[]{
                            split[1]
                    };
                }
            }
            if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                String[] projection = {
                        MediaStore.Images.Media.DATA
                };
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first matching row is read; an empty result falls through and
                    // returns null.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                return contentUri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // True when the URI comes from the system's external-storage documents provider.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        // True when the URI comes from the system's downloads documents provider.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        // True when the URI comes from the system's media documents provider.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String getPracticeName(int practiceID) {
        // IDs 2–5 map to specific practice names; every other value, including 0, 1 and negatives,
        // gives "Dentist".
        String practiceName = "Dentist";
        if (practiceID == 2) {
            practiceName = "Orthodontist";
        } else if (practiceID == 3) {
            practiceName = "Pediatric Dentist";
        } else if (practiceID == 4) {
            practiceName = "Oral Surgeon";
        } else if (practiceID == 5) {
            practiceName = "Periodontic";
        }
        return practiceName;
    }
}
