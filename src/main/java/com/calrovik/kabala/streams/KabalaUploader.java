/*
 * Uploads one local file to a remote path in 5 MiB parts, resuming an interrupted upload where it
 * can. startUpload skips the work when the remote data hash already matches. It then reads a saved
 * resume token through KabalaUploaderHelper and asks the server which parts it already holds.
 * Otherwise it requests a new upload, which the server may settle at once as a hit, and saves the
 * new token. Parts are then streamed through LimitedInputStream, and the upload is submitted.
 */
package com.calrovik.kabala.streams;

import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.api.pan.KSpace;
import com.calrovik.kabala.sdk.KSpacenode;
import com.calrovik.kabala.sdk.KUpdata;
import com.calrovik.kabala.sdk.KUploadObject;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfHttp;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.calrovik.kabala.utils.UtilsOfStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KabalaUploader {
    /**
     * Result codes of startUpload: SKIP when the remote data already matches, HIT when the server
     * needs no bytes, DEFAULT after a full upload, and CANCEL and PAUSE when pe asks to stop
     * between parts.
     */
    public static int  UPLOADRESULT_SKIP = 20;
    public static int  UPLOADRESULT_HIT  = 30;
    public static int  UPLOADRESULT_DEFAULT = 40;
    public static int  UPLOADRESULT_CANCEL = 50;
    public static int  UPLOADRESULT_PAUSE = 51;

    private static final int HttpUploadDataConnectionTimeout = 30000;
    private static final int HttpUploadDataReadTimeout = 120000;
    /**
     * pe is called without a null check once parts are sent; every failure is logged and rethrown.
     */
    public static int startUpload(String localpath, String datahash, String remotepath, IProgressEvent pe) throws Exception {

        //文件不存在 上传失败
        if (!UtilsOfFile.isFile(localpath)) {
            throw new Exception("文件不存在:"+localpath);
        }

        //计算上传所需的信息,文件哈希值 文件大小
        String filehash ;
        //文件大小
        long filedatasize = 0;
        filehash = datahash;
        if ( datahash == null || datahash.length() == 0 ) {
            filehash = UtilsOfFile.getFileDatahash(localpath);
        }
        filedatasize = UtilsOfFile.getFileSize(localpath);



        InputStream fs = null;
        try{
            //远端已有内容相同的文件时跳过
            KSpacenode chkNode = KSpace.getnode(remotepath);

            if (chkNode != null && chkNode.getVersions().get(0).getDatahash().equalsIgnoreCase(filehash)) {
                return UPLOADRESULT_SKIP;
            }

            //未创建过文件名,需要目录树支持，例如创建:   /KABALAANDROID/download/updata.jpg 需要自动创建KABALAANDROID 和download 两个目录
            String parentPath = UtilsOfPath.getParentPath(remotepath);
            try {
                KSpace.domkdirs(parentPath);
            } catch (Exception eidr) {
                eidr.printStackTrace();
                UtilsOfDebug.error(eidr, parentPath);
            }


            //读取续传令牌
            String upToken = "";
            List<KUpdata> upDataLst = null;
            long marksize = 0;
            if ((upToken = KabalaUploaderHelper.getRenewToken(localpath, remotepath, filehash)) != null && upToken.length() > 0) {
                //获得已经上传的分段情况
                upDataLst = KSpace.kqueryuploaded(remotepath, upToken);
                // marksize becomes the number of parts to skip. Full 5 MiB parts raise it to the
                // highest part number seen, and the first part of any other size stops the scan at
                // its list index, so that part is resent. Parts 1 to 3 at 5 MiB give 3, so sending
                // starts at byte 15728640 as part 4.
                if (upDataLst != null && upDataLst.size() > 0) {
                    for (int i = 0; i < upDataLst.size(); i++) {
                        KUpdata updata = upDataLst.get(i);
                        if (updata.getPartsize() != 5 * 1024 * 1024) {
                            marksize = i;
                            break;
                        }

                        if (updata.getPartnumber() > marksize) {
                            marksize = updata.getPartnumber();
                        }
                    }
                } else {
                    KabalaUploaderHelper.removeRenewToken(localpath, remotepath, filehash);
                }
            }

            KUploadObject appUpload = null;
            //重新申请上传
            {
                // A new upload is requested only when no part list was obtained: either no token
                // was stored, or the query returned null.
                if (upDataLst == null) {

                    //申请上传
                    boolean isNew = (chkNode == null);
                    appUpload = KSpace.kaskupload(remotepath, filehash, filedatasize, 5*1024*1024, 86400, null, isNew,true, "");

                    if (appUpload == null) {
                        throw new Exception("申请上传失败,可能是无权限或服务器无响应");
                    }
                    String upMethod = appUpload.getUpmethod();
                    upToken = appUpload.getUptoken();
                    // HIT means the server already holds this data, so the upload is submitted
                    // with no bytes sent; any other method saves the token so the parts can be
                    // resumed.
                    if (upMethod.equalsIgnoreCase("HIT")) {
                        UtilsOfDebug.log("命中秒传 ", localpath, remotepath);
                        KSpace.ksubmitupload(remotepath, upToken, chkNode==null,true);
                        return UPLOADRESULT_HIT;
                    } else {
                        KabalaUploaderHelper.saveRenewToken(localpath, remotepath, filehash, upToken);
                    }
                }
            }


            UtilsOfDebug.log("开始上传文件", localpath, remotepath, upToken);

            //上传文件
            long filestart = 5*1024*1024 * marksize;
            long partsize = 5*1024*1024;// 分块尺寸 5M
            //分片索引 从1开始
            int partIndex = (int)(filestart/partsize) + 1;
            //读取本地文件
            fs = UtilsOfFile.getFileInputStream(localpath, filestart);
            pe.makeStart(filestart);
            while ( filestart  < filedatasize){

                // Pause keeps the saved token so a later call resumes; cancel deletes it so the
                // next call starts over. These checks run only between parts; a stop requested
                // mid-part makes the LimitedInputStream throw, which the catch below turns into an
                // upload failure.
                if(pe.ispause()){
                    return UPLOADRESULT_PAUSE;
                }
                if(pe.iscancel()){
                    KabalaUploaderHelper.removeRenewToken(localpath, remotepath, filehash);
                    return UPLOADRESULT_CANCEL;
                }

                //切分文件
                long partdatasize = partsize;
                // Only the last part can be shorter: a 12 MiB file sends parts of 5, 5 and 2 MiB.
                if (filestart + partdatasize > filedatasize) {
                    partdatasize = filedatasize - filestart;
                }

                //服务器分配相关信息
                appUpload = KSpace.kexchangeupload(remotepath, upToken, partIndex, KSdk.getSdkServer());

                UtilsOfDebug.log("上传文件 分段信息", partIndex , appUpload.toJson());

                LimitedInputStream lis = new LimitedInputStream(fs, filestart, partdatasize, pe);
                Map<String, String> kassPostHeader = new HashMap<>();
                if(appUpload.getHttpHeaders() != null){
                    kassPostHeader = appUpload.getHttpHeaders();
                }

                UtilsOfDebug.log("上传文件 分段开始",partIndex);
                try {
                    //上传文件
                    if(appUpload.getUpmethod().equalsIgnoreCase("PUT")) {
                        UtilsOfHttp.doPutStream(appUpload.getHttpUrl(), kassPostHeader, lis, HttpUploadDataConnectionTimeout, HttpUploadDataReadTimeout);
                    }else {
                        kassPostHeader.put("KASS-BYTES" , filestart +"-"+(filestart + partsize));
                        UtilsOfHttp.doUploadStream(appUpload.getHttpUrl(), kassPostHeader, appUpload.getHttpMultiforms(), lis, HttpUploadDataConnectionTimeout, HttpUploadDataReadTimeout);
                    }

                    partIndex++;
                    filestart += partdatasize;

                } catch (Exception e) {
                    UtilsOfDebug.error(e, appUpload.toJson());
                    throw new Exception("上传失败:"+appUpload.getHttpUrl());
                }
            }

            // The part loop never runs for a zero-byte file, so part 1 is sent here with range 0-0
            // from the empty stream.
            if(filedatasize == 0){
                //空文件特殊处理
                KUploadObject lastupload = KSpace.kexchangeupload(remotepath, upToken, 1, "");
                Map<String, String> kassPostHeader = new HashMap<>();
                if (lastupload.getHttpHeaders() != null) {
                    kassPostHeader = lastupload.getHttpHeaders();
                }
                kassPostHeader.put("KASS-BYTES", "0-0");
                try {
                    if (lastupload.getUpmethod().equalsIgnoreCase("PUT")) {
                        UtilsOfHttp.doPutStream(lastupload.getHttpUrl(), kassPostHeader, fs, HttpUploadDataConnectionTimeout, HttpUploadDataReadTimeout);
                    } else {
                        UtilsOfHttp.doUploadStream(lastupload.getHttpUrl(), kassPostHeader, lastupload.getHttpMultiforms(), fs, HttpUploadDataConnectionTimeout, HttpUploadDataReadTimeout);
                    }

                } catch (Exception ine) {
                    UtilsOfDebug.error(ine, lastupload.toJson());
                    throw new Exception("上传失败:" + lastupload.getHttpUrl());
                }

            }


            //验证完成情况
            //申请提交上传
            {

                //提交文件
                boolean isNew = (chkNode == null);
                // A rejected submit deletes the token, so the next attempt requests a fresh upload
                // instead of resuming.
                try {
                    KSpace.ksubmitupload(remotepath, upToken, isNew, true);
                }catch (Exception eku){
                    KabalaUploaderHelper.removeRenewToken(localpath, remotepath, filehash);
                    UtilsOfDebug.error(eku);
                    throw new Exception("服务器没有接收到完整文件!");
                }
            }

        }catch (Exception e) {
            UtilsOfDebug.error(e);
            throw e;
        }finally {
            UtilsOfStream.close(fs);
        }


        KabalaUploaderHelper.removeRenewToken(localpath, remotepath, filehash);
        return UPLOADRESULT_DEFAULT;
    }

}
