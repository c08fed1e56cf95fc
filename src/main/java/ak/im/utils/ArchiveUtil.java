/*
 * Builds zip archives from files and folders and unpacks zip and rar archives into a target
 * folder. Three writers exist: writeByApacheZipOutputStream walks each path with addFileToZip,
 * writing GBK entry names at best compression, while zipFile and zipDirectory first collect every
 * file with listFilesRecursively and then write UTF-8-free relative names. Extraction goes through
 * zip4j (unZipFile, with a polling thread that posts FileProgress events when a password overload
 * is used), junrar (unRarFile) or the deprecated java.util.zip loop (unzipArchive), which places
 * each entry through newFile. Failures in the unpackers are rethrown as IOException carrying the
 * original message.
 */
package ak.im.utils;

import android.text.TextUtils;

import ak.im.event.FileProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import com.github.junrar.Junrar;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Zip and rar helpers. Archives are written with the Apache ZipOutputStream so entry-name encoding
 * can be set, and extracted mainly through zip4j or junrar.
 */
public class ArchiveUtil {

    private static String TAG = "ZipControl";
    /**
     * Read only by writeByApacheZipOutputStream; when true, a folder's own name is kept as the
     * first part of its entry names.
     */
    private static boolean keepRootDir = false;

    /**
     * Depth-first collection of absolute file paths; folders themselves are not added, so empty
     * folders leave no trace. A null listFiles result (not a folder, or unreadable) yields an
     * empty list.
     */
    private static ArrayList<String> listFilesRecursively(File directory) {
        File[] listFiles = directory.listFiles();
        ArrayList<String> result = new ArrayList<String>();
        if (listFiles == null) {
            return result;
        }
        for (File it: listFiles) {
            if (it.isFile()) {
                result.add(it.getAbsolutePath());
            } else {
                result.addAll(listFilesRecursively(it));
            }
        }
        return result;
    }

    //递归压缩文件夹
    private static void addFileToZip(ZipOutputStream zos, BufferedOutputStream bos, File zipFile, String compressPath) throws IOException {
        String entryName = "";
        // Collapses runs of four slashes, then pairs, into one slash so the prefix removal below
        // matches.
        String filePath = zipFile.getAbsolutePath().replaceAll("////", "/").replaceAll("//", "/");

        if (zipFile.isDirectory()){
            entryName = filePath.replaceAll("/$","")+"/";//目录名称以/结尾
        } else{
            entryName = filePath;
        }
        //换成相对路径
        entryName = entryName.replace(compressPath,"").replaceAll("/$", "");
        // When the relative name is empty the file is the compress root itself, so no entry is
        // written for it and only its children are added.
        if (zipFile.isDirectory()) {
            if (!"".equals(entryName)) {
                //设置zip包中每个文件的名称
                ZipEntry zipEntry = new ZipEntry(entryName + "/");
                zos.putNextEntry(zipEntry);
            }
            File[] files = zipFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                addFileToZip(zos,bos, files[i], compressPath);
            }
        } else {
            // The file's bytes go through bos, which wraps zos, so they land in the entry opened
            // just above.
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = new ZipEntry(entryName);
            zos.putNextEntry(zipEntry);
            int size = 0;
            byte[] data = new byte[1024];
            while ((size = bis.read(data)) != -1) {
                bos.write(data, 0, size);
            }
            // Flushing before the next putNextEntry is required; bytes left in bos would otherwise
            // be written into the following entry.
            bos.flush();
            bis.close();
        }

    }

    /**
     * 压缩文件
     * @param rootFile 要压缩的文件目录
     * @param zipPath 压缩后文件的路径(包含文件名)
     */
    private static void zipDirectory(File rootFile,String zipPath) {
        // Errors are only printed, so a partly written archive can be left at zipPath without the
        // caller knowing.
        try {
            ArrayList<String> files = listFilesRecursively(rootFile);
            FileOutputStream outputStream = new FileOutputStream(zipPath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);

            for (String file: files) {
                String relativePath = file.substring(rootFile.getAbsolutePath().length() + 1, file.length());
                ZipEntry zipEntry = new ZipEntry(relativePath);
                zipOutputStream.putNextEntry(zipEntry);

                FileInputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int bytesRead = 0;

                while((bytesRead = inputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, bytesRead);
                }

                // Each entry is closed before the next is opened so its sizes and CRC are
                // finished.
                zipOutputStream.closeEntry();
                inputStream.close();
            }

            zipOutputStream.close();
            outputStream.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * The candidate is the global cache folder plus name plus .zip, handed to
     * FileUtil.generateAFileWithoutRepeatName for the final path.
     */
    public static String getZipFileName(String name){
        return FileUtil.generateAFileWithoutRepeatName(FileUtil.getGlobalCachePath()+name+".zip");
    }

    /**
     * Directory entries are created and returned at once; file entries are resolved with canonical
     * paths and rejected with IOException unless they fall under destinationDir plus a separator.
     */
    public static File newFile(File destinationDir, java.util.zip.ZipEntry zipEntry) throws IOException
    {
        File destinationFile = new File(destinationDir, zipEntry.getName());

        if ( zipEntry.isDirectory() ) {
            destinationFile.mkdirs();
            return destinationFile;
        }

        String destinationDirPath = destinationDir.getCanonicalPath();
        String destinationFilePath = destinationFile.getCanonicalPath();

        if ( !destinationFilePath.startsWith(destinationDirPath + File.separator ) )
        {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }

        FileUtil.createNewFile(destinationFile);
        return destinationFile;
    }

    /**
     * Creates the target folder if it is missing, then lets Junrar.extract unpack everything; any
     * exception becomes an IOException.
     */
    public static void unRarFile(String zipPath, String zipSaveDir) throws IOException {
        try {
            if ( !FileUtil.isFileExist(zipSaveDir) ) {
                Log.i(TAG, "folder not exists, create it.");
                FileUtil.createDir(new File(zipSaveDir));
            }
            Junrar.extract(zipPath, zipSaveDir);
        }catch(Exception e){
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    public static void unZipFile(String zipPath, String zipSaveDir) throws IOException {
        try {
            // Vault files are copied to a temp file first; if the copy returns null the original
            // path is used as is.
            if (FileUtil.isVaultPath(zipPath)) {
                File tFile = FileUtil.copyVaultFileToTemp(zipPath);
                if (tFile != null) {
                    zipPath = tFile.getAbsolutePath();
                }
            }

            ZipFile zipArchive = new ZipFile(zipPath);
            // Entry names are decoded as UTF-8 here, unlike the password overload, which uses GBK.
            zipArchive.setFileNameCharset("utf-8");
            zipArchive.extractAll(zipSaveDir);
        }catch(Exception e){
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    @Deprecated
    public static void unzipArchive(String zipPath, String zipSaveDir) throws IOException
    {
        // Reads entries in order from one stream; read returns the current entry's bytes until it
        // ends, so each output file gets exactly one entry.
        byte[] buffer = new byte[1024];

        java.util.zip.ZipInputStream zipInputStream = new java.util.zip.ZipInputStream(new FileInputStream(zipPath));

        java.util.zip.ZipEntry zipEntry = zipInputStream.getNextEntry();

        while ( zipEntry != null )
        {
            File newFile = newFile(new File(zipSaveDir), zipEntry);

            if ( zipEntry.isDirectory() ) {
                zipEntry = zipInputStream.getNextEntry();
                continue;
            }

            FileOutputStream fileOutputStream = new FileOutputStream(newFile);

            int len;

            while ( ( len = zipInputStream.read(buffer) ) > 0 ) {
                fileOutputStream.write(buffer, 0, len);
            }

            fileOutputStream.close();
            zipEntry = zipInputStream.getNextEntry();
        }

        zipInputStream.closeEntry();
        zipInputStream.close();
    }



    /**
     * Every path must exist or FileNotFoundException stops the whole run. A file is stored under
     * its bare name, e.g. /sdcard/a/b.txt gives b.txt; a folder /sdcard/dir contributes its
     * contents as x.txt, sub/y.txt and so on, without a dir/ prefix unless keepRootDir is set.
     */
    public static void writeByApacheZipOutputStream(List<String> paths,String zipName,String desc) throws IOException {

        FileOutputStream fos = new FileOutputStream(zipName);
        CheckedOutputStream csum = new CheckedOutputStream(fos, new CRC32());
        ZipOutputStream zipOutputStream = new ZipOutputStream(csum);
        // GBK is applied to entry names and the archive comment.
        zipOutputStream.setEncoding("GBK");
        BufferedOutputStream bos = new BufferedOutputStream(zipOutputStream);
        zipOutputStream.setComment(desc);
        // 可以设置被压缩的文件的压缩方法以及压缩级别
        zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
        zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
        for (String path: paths) {
            File file = new File(path);
            if (!file.exists()) {
                throw new FileNotFoundException("File must exist " + path);
            }
            String compressDirectory = "";
            String p = path.replaceAll("////", "/");
            if (file.isFile()) {
                // For a file the prefix is everything up to and including the last slash:
                // /sdcard/a/b.txt gives /sdcard/a/.
                compressDirectory = p.substring(0, p.lastIndexOf("/") + 1);
            } else {
                compressDirectory = p.replaceAll("/$","")+"/";//目录名称以/结尾
            }
            // With more than one slash and keepRootDir set, the last folder name is dropped, e.g.
            // /sdcard/dir/ becomes /sdcard/, so entries start with dir/.
            if (compressDirectory.indexOf("/") != compressDirectory.length() - 1 && keepRootDir) {
                compressDirectory = compressDirectory.replaceAll("[^/]+/$", "");
            }
            addFileToZip(zipOutputStream,bos,file,compressDirectory);
        }
        // Closing bos closes zos, the checksum stream and the file stream in turn, which also
        // writes the zip central directory.
        bos.close();
    }


    /**
     * Always returns true; zipDirectory prints IO errors instead of throwing them.
     */
    public static boolean zipFile(String filePath,String outPath) {
        zipDirectory(new File(filePath), outPath);
        return true;
    }

    /**
     * Encrypted archives need a non-empty password, otherwise IOException("need password") is
     * thrown before any extraction starts.
     */
    public static void unZipFile(String zipPath,String zipSaveDir, String password) throws IOException {
        Thread progressThread = null;
        try {
            ZipFile zipArchive = new ZipFile(zipPath);
            zipArchive.setFileNameCharset("GBK");
            if (zipArchive.isEncrypted()){
                if (TextUtils.isEmpty(password)) {
                    throw new IOException("need password");
                }
                zipArchive.setPassword(password);
            }
            final String fileName = ""+zipArchive.getFile().getName();
            final String fileSize = FileSizeUtil.generateFileSize(zipArchive.getFile().length());
            final ProgressMonitor progressMonitor = zipArchive.getProgressMonitor();
            // Set only after extractAll returns, letting the poller report 100 even if the
            // monitor's own percentage has not reached it.
            final AtomicBoolean extracted = new AtomicBoolean(false);
            progressThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        int percent;
                        do{
                            Thread.sleep(50);
                            // Every 50 ms the current percent is posted; the loop ends once 100 is
                            // sent.
                            percent = extracted.get() ? 100 : progressMonitor.getPercentDone();
                            EventBusUtils.sendEvent(new FileProgress(percent, fileName, fileSize));
                        }while (percent<100);
                    }catch (InterruptedException e){
                        EventBusUtils.sendEvent(new FileProgress(-1,fileName,fileSize));
                        e.printStackTrace();
                    }

                }
            });
            progressThread.start();
            zipArchive.extractAll(zipSaveDir);
            extracted.set(true);
        }catch(Exception e){
            // Interrupting the sleeping poller makes it post a FileProgress of -1 so listeners see
            // the failure.
            if (progressThread != null) {
                progressThread.interrupt();
            }
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

}
