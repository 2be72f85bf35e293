/*
 * Keeps the resume token of an upload in a file named .db, inside a directory under the system
 * temp folder. The directory name is a hash built from hashes of the local and remote paths plus
 * the file hash, so changing any of the three gives a new slot. Every public operation logs and
 * swallows its errors.
 */
package com.calrovik.kabala.streams;

import com.calrovik.kabala.utils.UtilsOfCode;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;

public class KabalaUploaderHelper {

    /**
     * Creates the base directory on first use; returns an empty string if that fails.
     */
    private static String getUploadDatabase(){
        try {
            String appTempDb = System.getProperty("java.io.tmpdir")+"/" + ".kabalauploaddb";
            if (!UtilsOfFile.isDir(appTempDb)) {
                UtilsOfFile.createDirs(appTempDb);
            }
            return appTempDb;
        }catch (Exception e){
            UtilsOfDebug.error(e);
            return "";
        }
    }

    private static String getUploadDatabase(String localpath, String remotepath, String filehash) throws Exception {
        return getUploadDatabase() + "/" + UtilsOfCode.getStringmd5Datahash(UtilsOfCode.getStringmd5Datahash(localpath)+"."+UtilsOfCode.getStringmd5Datahash(remotepath)+"."+filehash);
    }

    /**
     * Creates the slot directory before writing the token; a failure is only logged, so the upload
     * goes on without being resumable.
     */
    public static void saveRenewToken(String localpath, String remotepath, String filehash, String upToken){
        try {
            String tmpfile = getUploadDatabase(localpath, remotepath, filehash);
            if( !UtilsOfFile.isDir(tmpfile)) {
                UtilsOfFile.createDirs(tmpfile);
            }
            System.out.println("tokenfile="+tmpfile+"/" + ".db");
            UtilsOfFile.writeFileUTF8(tmpfile+"/" + ".db" , upToken);
        } catch (Exception e) {
            UtilsOfDebug.error(e, localpath,remotepath,filehash);
        }
    }

    /**
     * Returns an empty string when no slot directory exists or reading fails; the uploader treats
     * that, like null, as having no token.
     */
    public static String getRenewToken(String localpath, String remotepath, String filehash){
        try {
            String tmpfile = getUploadDatabase(localpath, remotepath, filehash);
            if( UtilsOfFile.isDir(tmpfile)) {
                return UtilsOfFile.readFileUTF8(tmpfile + "/" + ".db");
            }

        } catch (Exception e) {
            UtilsOfDebug.error(e, localpath,remotepath,filehash);
        }

        return "";
    }

    /**
     * Deletes the whole slot directory, token file included.
     */
    public static void removeRenewToken(String localpath, String remotepath, String filehash){
        try {
            String tmpfile = getUploadDatabase(localpath, remotepath, filehash);
            UtilsOfFile.deleteDirAll(tmpfile);
        } catch (Exception e) {
            UtilsOfDebug.error(e, localpath,remotepath,filehash);
        }
    }
}
