/*
 * Normalizes slash-separated path strings and pulls parts out of them. parsePath turns backslashes
 * into slashes, collapses repeated slashes and drops one trailing slash. getParentPath and getName
 * run it only when the input holds a backslash, a double slash or a trailing separator, then cut
 * at the last slash. getFileExt and getPureName work on the dot of the last segment, and
 * getPureName reuses getName. All methods are static and keep no state.
 */
package com.calrovik.kabala.utils;

/**
 * 路径处理函数
 */
public class UtilsOfPath {

    /**
     * 获取路径的上一级目录路径
     * @param pathOfObj 路径对象
     * @return 路径的上一级
     */
    public static String getParentPath(String pathOfObj) {
        // Null and empty input come back unchanged here, while getName and getFileExt answer ""
        // instead.
        if (pathOfObj == null || pathOfObj.length() == 0){
            return pathOfObj;
        }
        String pathOfResult = null;
        if (
                pathOfObj.indexOf("\\") >= 0 ||
                pathOfObj.indexOf("//") >= 0 ||
                pathOfObj.endsWith("/") ||
                pathOfObj.endsWith("\\")
        ) {
            // parsePath keeps a lone "/" as is, so the strip below turns it into "". For example,
            // a\b\c\ becomes "a/b/c" and then yields "a/b".
            pathOfResult = parsePath(pathOfObj);
            if (pathOfResult.endsWith("/")) {
                pathOfResult = pathOfResult.substring(0, pathOfResult.length() - 1);
            }
        }
        if (pathOfResult == null) {
            if (pathOfObj.equals("/")) {
                return "";
            }
            // No slash means no parent, so "a" gives "". A slash only at index 0 gives the root,
            // so "/a" gives "/". Otherwise "/a/b" cuts to "/a".
            int index = pathOfObj.lastIndexOf("/");
            if (index < 0) {
                return "";
            }
            if (index == 0) {
                return "/";
            }
            pathOfResult = pathOfObj.substring(0, index);
        } else {
            if (pathOfResult.equals("/")) {
                return "";
            }
            int index = pathOfResult.lastIndexOf("/");
            if (index < 0) {
                return "";
            }
            if (index == 0) {
                return "/";
            }
            pathOfResult = pathOfResult.substring(0, index);
        }
        return pathOfResult;
    }


    /**
     * 获取路径的最后一级的目录名
     * @param pathOfObj 路径对象
     * @return 最后一级的文件名，无则返回空
     */
    public static String getName(String pathOfObj) {
        if (pathOfObj == null || pathOfObj.length() == 0){
            return "";
        }
        if (pathOfObj.equals("/")) {
            return "";
        }
        String pathOfResult = null;
        if (
                pathOfObj.indexOf("\\") >= 0 ||
                pathOfObj.indexOf("//") >= 0 ||
                pathOfObj.endsWith("/") ||
                pathOfObj.endsWith("\\")
        ) {
            // After normalizing, "a/b/" becomes "a/b" and yields "b". A lone backslash normalizes
            // to "/", is stripped to "" and yields "".
            pathOfResult = parsePath(pathOfObj);
            if (pathOfResult.endsWith("/")) {
                pathOfResult = pathOfResult.substring(0, pathOfResult.length() - 1);
            }
        }
        if (pathOfResult == null) {
            int index = pathOfObj.lastIndexOf("/");
            if (index < 0) {
                return pathOfObj;
            }
            pathOfResult = pathOfObj.substring(index + 1);
        } else {
            int index = pathOfResult.lastIndexOf("/");
            if (index < 0) {
                return pathOfResult;
            }
            pathOfResult = pathOfResult.substring(index + 1);
        }
        return pathOfResult;

    }


    /**
     * 返回文件扩展名
     * @param pathOfObj 文件名或者路径
     * @return 文件后缀
     */
    public static String getFileExt(String pathOfObj) {
        if (pathOfObj == null || pathOfObj.length() == 0){
            return "";
        }
        // The last dot of the file name counts, and a trailing dot gives "". For example,
        // "x.tar.gz" gives "gz" and "a.b/c" gives "".
        int index = pathOfObj.lastIndexOf(".");
        if (index < 0 || index >= pathOfObj.length() - 1 || index < pathOfObj.lastIndexOf("/")){
            return "";
        }
        return pathOfObj.substring(index + 1);
    }


    /**
     * 获取文件名称（去掉后缀名后）
     * @param pathOfObj 路径
     * @return  文件名称
     */
    public static String getPureName(String pathOfObj) {
        String fileName = getName(pathOfObj);
        if (fileName == null || fileName.length() == 0){
            return "";
        }
        // The last dot splits, so "a.tar.gz" gives "a.tar". A name whose only dot comes first,
        // such as ".cfg", gives "".
        int index = fileName.lastIndexOf(".");
        if (index < 0){
            return fileName;
        }
        return fileName.substring(0, index);
    }


    /**
     * 路径处理
     * 修复Windows路径符号、重复符号、字符串末尾的根目录
     * @param pathOfObj 原路径
     * @return 处理后的路径
     */
    public static String parsePath(String pathOfObj){
        if (pathOfObj == null || pathOfObj.length() == 0){
            return "";
        }
        // 修复Windows路径符号
         if (pathOfObj.indexOf("\\") >= 0) {
             pathOfObj = pathOfObj.replaceAll("\\\\", "/");
             // replaceAll works on non-overlapping matches, so "a////b" becomes "a//b" after one
             // pass. The loop repeats until no "//" remains.
             while (pathOfObj.indexOf("//") >= 0) {
                 // 去掉重复符号
                 pathOfObj = pathOfObj.replaceAll("//", "/");
             }
             // Only one trailing slash is dropped, which is enough because runs are already
             // collapsed. A lone "/" is kept as the root.
             if (pathOfObj.endsWith("/") && !pathOfObj.equals("/")) {
                 // 去掉根结尾
                 pathOfObj = pathOfObj.substring(0, pathOfObj.length() - 1);
             }
        } else if (pathOfObj.indexOf("//") >= 0) {
             while (pathOfObj.indexOf("//") >= 0) {
                 // 去掉重复符号
                 pathOfObj = pathOfObj.replaceAll("//", "/");
             }
             if (pathOfObj.endsWith("/") && !pathOfObj.equals("/")) {
                 // 去掉根结尾
                 pathOfObj = pathOfObj.substring(0, pathOfObj.length() - 1);
             }
        } else if (pathOfObj.endsWith("/") && !pathOfObj.equals("/")) {
             // 去掉根结尾
             pathOfObj = pathOfObj.substring(0, pathOfObj.length() - 1);
        }
        return pathOfObj;
    }
}
