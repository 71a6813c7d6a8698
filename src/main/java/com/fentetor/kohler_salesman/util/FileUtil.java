/*
 * Static helpers for local files: create folders and files, delete a file or a whole tree, count
 * the files in a folder, read a file as UTF-8 text, and cut a file name from a URL. deleteFolder
 * dispatches to deleteFile or to the recursive deleteDir, and createFile builds on createDir.
 * Failures show up as a false or empty result or a printed stack trace rather than as exceptions.
 */
package com.fentetor.kohler_salesman.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具类
 */

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * @Description 从文件的ur中 获取文件名*/
    public static String getFileNameFromUrl(String fileUrl){

        // Keeps what follows the last slash, and replace drops the slash that substring keeps;
        // "dir/sub/photo.jpg" gives "photo.jpg", a trailing slash gives "", and null throws.
        return fileUrl.contains("/")?fileUrl.substring(fileUrl.lastIndexOf("/")).replace("/",""):fileUrl;
    }

    /**
     * @Description 删除文件和文件夹
     * @Param path 要删除的文件或者文件夹路径
     * */
    public static boolean deleteFolder(String path) {
        File file=new File(path);
        //如果删除的是文件，直接删除，如果是文件夹，递归删除
        if (!file.exists()) {
            // A missing path reports false instead of counting as already deleted.
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDir(path);
        }
    }
    /**
     * @Description 创建文件夹*/
    public static File createDir(String dirPath) {
        File file=new File(dirPath);
        // mkdirs also creates missing parents; its result is ignored, so the returned File may not
        // exist if creation failed.
        if (!isExist(file)) file.mkdirs();
        return  file;
    }





    /**
     * 删除文件夹以及文件夹下的所有文件
     * @param dir 要删除的文件夹
     * @return 是否删除成功
     */
    public static boolean deleteDir(String dir) {
        //如果删除的路径不包含文件分割符则添加
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File file=new File(dir);
        //如果是不存在的文件夹则返回false
        if (!file.exists() || !file.isDirectory())  return false;

        //遍历文件夹下的文件，如果是文件则直接删除，是文件夹则递归删除
        File[] files=file.listFiles();
        boolean flag=true;
        // Depth-first: each subfolder is emptied and removed before moving on, and the first
        // failure stops the loop, leaving the rest and this folder in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag=deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else {
                flag=deleteDir(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除完文件夹下的文件，删除空文件夹
        return file.delete();
    }

    /**
     * For example, a folder holding two files and one subfolder with three files gives 2.
     */
    public static int  getFileCount(String dir){
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File file=new File(dir);
        //如果是不存在的文件夹则返回0
        if (!file.exists() || !file.isDirectory())  return 0;
        int count=0;
        //统计文件夹下直接包含的文件数，不计子文件夹
        File[] files=file.listFiles();
        for (int i=0;i<files.length;i++) {
            if (files[i].isFile()) count++;
        }
       return count;
    }

    /**创建一个文件
     * @Param dirPath 文件所在路径
     * @Param fileName 文件名称
     * */

    public static File createFile(String dirPath, String fileName) {
        // createDir makes sure the parent folder exists first; an existing file is left untouched
        // and returned as is.
        File file =new File(createDir(dirPath),fileName);
        if (!isExist(file)) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // The File is still returned after a creation error, so callers should check
                // exists() before relying on it.
                Log.e(TAG, "创建文件出错："+e.toString());
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * 删除单个文件
     * @param filePath 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file=new File(filePath);
        // Only regular files are deleted; a folder path returns false, which is why deleteDir
        // recurses into subfolders itself.
        if (file.isFile()&&isExist(file)) return file.delete();
        return false;
    }
    /**
     * @Description 判断文件是否存在
     * @Param file 文件对象
     * */
    public static boolean isExist(File file) {
        return file.exists();
    }

    public static String readSDFile(String fileName) {

        String text="";
        StringBuffer sb = new StringBuffer();
        File file = new File(fileName);
        try {
            InputStreamReader fis = new InputStreamReader(new FileInputStream(file), "UTF-8");
            int c;
            // Decodes UTF-8 one character at a time; a missing or unreadable file returns what was
            // read so far, which is "" if nothing was read.
            while( (c = fis.read()) != -1){
                sb.append((char)c);
            }
            fis.close();
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }

        text=sb.toString();
        return text;
    }

}
