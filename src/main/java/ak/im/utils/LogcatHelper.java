/*
 * Captures the app's log lines on a background thread, encrypts each line, and writes it as a
 * length-prefixed record into a global log directory, switching to a new file every 15 minutes.
 * The private constructor runs init, which resolves the directory, deletes files dated seven or
 * more days before the newest log, and derives the key and IV from the app version. start launches
 * the dumper thread, which reads lines from LogManager's reader until it is stopped or the stream
 * ends. On an exception the thread restarts itself through the singleton. File naming, rotation
 * and restart share curFileName, lastFileName and the static logDir.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.LogManager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.view.akcencrypt.api.AKCEncryptWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LogcatHelper {
    /**
     * Current writer thread. It is null before start and after stop.
     */
    private LogDumperThread dumper = null;
    private static LogcatHelper instance;
    private static String logDir;
    private String curFileName = null;
    /**
     * lastFileName lives on the outer instance, so it outlives a dumper thread and lets a
     * restarted one append to the same file.
     */
    private String lastFileName = null;
    /**
     * Derived once in init and reused for every record. If derivation throws, both stay null.
     */
    private byte[] key = null;
    private byte[] iv = null;

    private LogcatHelper() {
        init();
    }
    /**
     * The name has seconds precision, so two names generated within the same second are equal.
     * loadLogDates parses this same pattern back out of the name.
     */
    public static String genLogFileName() {
        String datetime = TimeUtils.getCurDateStr("yyyy-MM-dd-HH-mm-ss");
        return "normal-" + datetime + ".log";
    }

    /**
     * Joins the parts by plain concatenation, so logDir needs a trailing separator. Before init
     * sets logDir, the result starts with the text "null".
     */
    public static String generateOneLogFilePath() {
        return logDir + genLogFileName() + ".dump";
    }

    /**
     * Creates the singleton lazily. The first call runs init, with its directory scan and key
     * derivation, on the calling thread.
     */
    public static LogcatHelper getInstance() {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    /**
     * Filled by loadLogDates and read by index in deleteLogFiles. getExpiredLogDates receives this
     * same list from init and sorts it in place.
     */
    private static List<Date> logDates;
    private static SimpleDateFormat dateFormat;

    /**
     * 查询已过期的日志文件
     * <p>
     * 筛选 过期的的日志文件 (与最新的日志文件日期相差一周或一周以上),返回这些日志文件的日期
     *
     * @param logDates 从文件名中解析出的日志日期
     * @return 需要删除的日志日期列表
     */
    private static List<Date> getExpiredLogDates(List<Date> logDates) {
        if (logDates == null) {
            return new ArrayList<Date>();
        }
        Collections.sort(logDates);

        List<Date> deleteDates = new ArrayList<Date>();
        Calendar fileCalendar = new GregorianCalendar();
        Calendar nowCalendar = new GregorianCalendar();

        if (logDates.size() < 1) return deleteDates;
        // Age is measured against the newest log file, not the current clock, so old files are
        // kept while no newer log exists.
        nowCalendar.setTime(logDates.get(logDates.size() - 1));
        int nowYear = nowCalendar.get(Calendar.YEAR);
        for (int i = 0; i < logDates.size(); i++) {
            fileCalendar.setTime(logDates.get(i));
            // Counts whole calendar days by day-of-year and ignores the time of day.
            int dayDist = nowCalendar.get(Calendar.DAY_OF_YEAR) - fileCalendar.get(Calendar.DAY_OF_YEAR);
            if (fileCalendar.get(Calendar.YEAR) != nowYear) {
                //去年的修改文件
                do {
                    // Adds the length of each earlier year. Example: a file on day 364 of a
                    // 365-day year, with the newest on day 3 of the next year, gives 3-364 = -361,
                    // plus 365 = 4. That is under 7, so the file is kept.
                    int dayInYear = fileCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                    dayDist += dayInYear;
                    fileCalendar.add(Calendar.YEAR, 1);
                } while (fileCalendar.get(Calendar.YEAR) != nowYear);
            }
            // A file exactly seven days older than the newest is also deleted.
            if (dayDist >= 7) {
                deleteDates.add(logDates.get(i));
            }
            fileCalendar.clear();//重用fileCalendar
        }
        return deleteDates;
    }


    private static void deleteLogFiles(String curPath, List<Date> logDates) {
        for (int i = 0; i < logDates.size(); i++) {
            // 按已排序的全部日志日期取名,过期日期位于列表开头
            String filePath = curPath + "normal-" + dateFormat.format(LogcatHelper.logDates.get(i)) + ".log";
            Log.i("LogcatHelper", "NeedDeleteFile :" + filePath);
            File file = new File(filePath);
            // Returns at the first name that is not an existing file, so later entries are not
            // checked.
            if (!file.isFile() || !file.exists()) return;
            file.delete();
        }
        Log.i("LogcatHelper", "delete log ok");
    }

    @SuppressLint("SimpleDateFormat")
    private static List<Date> loadLogDates(String curPath) {
        File file = new File(curPath);
        // If the path is not a directory, the previous static list is returned, or null on first
        // use. getExpiredLogDates turns null into an empty list.
        if (!file.isDirectory()) {
            Log.i("LogcatHelper", "This is not directory!");
        } else {
            Log.i("LogcatHelper", "This is directory!");
            String[] fileList = file.list();
            Log.i("LogcatHelper", "check file list :" + fileList);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            logDates = new ArrayList<>();
            for (String filename : fileList) {
                File f = new File(curPath + "\\" + filename);
                if (!f.isDirectory()) {
                    //提取文件名的时间戳
                    int begin = f.getName().indexOf("-") + 1;
                    int end = f.getName().indexOf(".");
                    if (begin != -1 && end != -1 && begin <= end) {
                        String result = f.getName().substring(begin, end);
                        try {
                            Date date = dateFormat.parse(result);
                            logDates.add(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return logDates;
    }

    public void init() {
        try {
            logDir = FileUtil.getGlobalLogPath();
            // The directory is created only for a non-empty path. Any exception in this method is
            // printed, and key and iv keep their previous values.
            if (!TextUtils.isEmpty(logDir)) {
                FileUtil.createDir(new File(logDir));
            }
            List<Date> dates = LogcatHelper.loadLogDates(logDir);
            LogcatHelper.deleteLogFiles(logDir, LogcatHelper.getExpiredLogDates(dates));
            if (key == null || iv == null) {
                String version = "2.7.0";
                try {
                    String appVersion = AppConfigManager.getInstance().getVersion();
                    // Drops the last dotted part, so "3.1.4" becomes "3.1" and builds that differ
                    // only in that part share a key. If this step fails, the default string is
                    // kept.
                    version = appVersion.substring(0, appVersion.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
                int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
                byte[] hash = AKCEncryptWrapper.getInstance().NativeHKDF(version.getBytes(), 32L);
                key = new byte[keyLen];
                iv = new byte[ivLen];
                int hashLen = hash.length;
                // The key is the first keyLen bytes of the hash and the IV is the last ivLen
                // bytes. The two overlap when their lengths add up to more than the hash length.
                // arraycopy throws if either length exceeds it.
                System.arraycopy(hash, 0, key, 0, keyLen);
                System.arraycopy(hash, hashLen - ivLen, iv, 0, ivLen);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reuses an existing thread object, and a Thread can start only once. Calling start twice
     * without stop in between throws IllegalThreadStateException.
     */
    public void start() {
        if (dumper == null) {
            dumper = new LogDumperThread();
        }
        dumper.setPriority(Thread.MAX_PRIORITY);
        dumper.start();
    }

    public void stop() {
        if (dumper != null) {
            // This only clears a flag. The thread exits after its current readLine returns, so it
            // can stay blocked until the next line arrives.
            dumper.stopRunning();
            dumper = null;
        }
    }

    private class LogDumperThread extends Thread {
        private Process logProcess;
        private BufferedReader logReader;
        private boolean running;
        private FileOutputStream outputStream;
        private long lastRotateTime;

        LogDumperThread() {
            logReader = null;
            running = true;
            outputStream = null;
            lastRotateTime = System.currentTimeMillis();
        }

        /**
         * Little-endian order: 300 becomes 0x2C, 0x01, 0x00, 0x00. Used as the length prefix of
         * each record.
         */
        private final byte[] intToBytes(int i){
            byte[] result=new byte[4];
            result[0]=(byte)i;
            result[1]=(byte)(i>>>8);
            result[2]=(byte)(i>>>16);
            result[3]=(byte)(i>>>24);
            return result;
        }


        /**
         * Always opens a new file, not in append mode. lastFileName is updated so that a later
         * restart continues in the rotated file.
         */
        private void rotateFile() throws IOException {
            lastRotateTime = System.currentTimeMillis();
            outputStream.close();
            outputStream = null;
            curFileName = LogcatHelper.genLogFileName();
            lastFileName = curFileName;
            outputStream = new FileOutputStream(new File(logDir, curFileName));
        }

        private void closeStream() throws IOException {
            lastRotateTime = System.currentTimeMillis();
            if (outputStream!= null){
                outputStream .close();
                outputStream=null;
            }
        }

        private void  stopRunning(){
            this.running = false;
        }


        /**
         * Lowercase hex, two characters per byte: {0x0A, (byte)0xFF} gives "0aff". The & 0x0F mask
         * removes sign extension from negative bytes.
         */
        public String bytes2Str(byte[] bArray) {
            char[] HEX = "0123456789abcdef".toCharArray();
            StringBuilder sb = new StringBuilder(bArray.length * 2);
            byte tmp;
            for (byte b : bArray) {
                tmp = b;
                sb.append(HEX[(tmp >> 4) & 0x0F]);
                sb.append(HEX[tmp & 0x0F]);
            }
            return sb.toString();
        }


        @Override
        public void run() {
            try {
                String lDir = logDir;
                // Polls once a second until logDir has been set.
                while (lDir == null) {
                    Thread.sleep(1000);
                    lDir =  logDir;
                }
                try {
                    if (lastFileName != null) {
                        // Append mode lets a restarted thread continue the file its predecessor
                        // was writing.
                        outputStream = new FileOutputStream(lDir + lastFileName, true);
                    } else {
                        curFileName = LogcatHelper.genLogFileName();
                        lastFileName = curFileName;
                        outputStream = new FileOutputStream(new File(lDir, curFileName));
                    }
                } catch (Exception e) {
                    // If the file cannot be opened, outputStream stays null and the loop below
                    // reads lines and discards them.
                    e.printStackTrace();
                }
                Thread.currentThread().setName("Logcat-W");
                LogManager.getInstance().init();
                logReader = LogManager.getInstance().getBufferedReader();
                Log.i("LogcatHelper", "check app-version-code:" + AKApplication.getAppVersionCode());

                StringBuilder logBuilder = new StringBuilder();
                while (running) {
                    String line = logReader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (outputStream == null) {
                        continue;
                    }
                    // Rotation is checked only when a line arrives, so after more than 15 quiet
                    // minutes the next line triggers it.
                    if (System.currentTimeMillis() - lastRotateTime > 900000L) {
                        rotateFile();
                    }
                    // Each line becomes "$[millis]$  line\n" and is encrypted on its own as one
                    // record. The builder is cleared after every line.
                    logBuilder.append("$[").append(System.currentTimeMillis()).
                            append("]$")
                            .append("  ")
                            .append(line).append("\n");
                    byte[]logMsg=logBuilder.toString().getBytes();
                    logBuilder.setLength(0);
                    byte[] encryptLog= AKCEncryptWrapper
                            .getInstance().NativeEncryptData(logMsg,logMsg.length,key,iv);
                    // On encryption failure the line is left out of the file, and its plaintext
                    // bytes are logged as hex to the Android log.
                    if (encryptLog==null){
                        android.util.Log.e("LogcatHelper","NativeEncryptData Error,encrypt log.["
                                + StringUtils.bytesToHexString(logMsg) +"]");
                        continue;
                    }
                    // Each record is a 4-byte little-endian length followed by the ciphertext,
                    // flushed after every write.
                    outputStream.write(intToBytes(encryptLog.length));
                    outputStream.write(encryptLog);
                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("LogcatHelper", "logdumper thread,branch,encounter exception when writing log file");
                try {
                    // After 5 seconds the singleton stops this thread and starts a fresh dumper,
                    // which reopens lastFileName in append mode. The finally block below still
                    // runs for this thread.
                    Thread.sleep(5000);
                    closeStream();
                    instance.stop();
                    instance.start();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }finally {
                if (logProcess != null) {
                    logProcess.destroy();
                    logProcess = null;
                }
                if (logReader != null) {
                    try {
                        logReader.close();
                        logReader = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }

}
