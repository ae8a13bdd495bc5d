/*
 * Keeps a singleton that routes root logger output to a size-rolled file and to logcat, and
 * periodically uploads the rolled archives. initialize creates the instance once; construction
 * configures Logback, registers the job creator and replaces any scheduled report job with one
 * four hours out. Each job run calls uploadLogs, which rolls the current file, gzips the contents
 * of the zip archives, Base64-encodes them and posts them. On HTTP 200 it deletes the archives
 * through deleteUploadedLogs. A call that finds the static uploading flag set returns without
 * uploading.
 */
package com.quataza.websecurity.logdogcommon.logging2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.evernote.android.job.JobManager;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging.job.LogReportJob;
import com.quataza.websecurity.logdogcommon.logging.job.LogReportJobCreator;
import com.quataza.websecurity.logdogcommon.logging.report.LogReportRequest;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class LogbackLogger {

    /**
     * Set only by initialize; getInstance throws until then.
     */
    private static LogbackLogger instance = null;
    /**
     * Set when an upload starts and cleared after the request completes or an IOException is
     * caught.
     */
    private static boolean uploading = false;

    public static void initialize() {
        // Later calls do nothing, so configuration and job scheduling run once while the instance
        // exists.
        if (instance == null) {
            instance = new LogbackLogger();
        }
    }

    public static LogbackLogger getInstance() {
        if (instance == null) {
            // Callers such as LogReportJob depend on initialize having run first.
            throw new RuntimeException("Not initialized LogbackLogger");
        }
        return instance;
    }

    private LogbackLogger() {
        configure(); // Remember... this should be called before using instance of slf4j

        // Schedule of LogReportJob
        JobManager jobManager = JobManager.create(QuataZaCommon.getInstance().getConfig().getContext());
        jobManager.addJobCreator(new LogReportJobCreator());
        // Cancelling earlier jobs under the tag first leaves only the one scheduled next, so
        // repeated construction does not stack upload jobs.
        JobManager.instance().cancelAllForTag("log_report_job_tag");
        LogReportJob.scheduleJob(4 * 60 * 60 * 1000);
    }

    public static Logger getRootLogger() {
        return (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    }

    /**
     * Forces the "FILE" appender to roll now, so the current log text lands in a numbered zip
     * archive that uploadLogs then collects; does nothing when file logging was not configured.
     */
    private void rolloverLogFile() {
        Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) logger.getAppender("FILE");
        if (rollingFileAppender != null) {
            rollingFileAppender.rollover();
        }
    }

    public void uploadLogs() {

        // Uploads only when the session has both a user id and a sid, the values LogReportRequest
        // sends; otherwise the logs stay on disk.
        if (
            TextUtils.isEmpty(UserSession.getInstance().getUserId()) ||
            TextUtils.isEmpty(UserSession.getInstance().getSid())
        ) {
            return;
        }

        Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) logger.getAppender("FILE");
        // Skipped when the file appender is absent (no files dir at configure time) or when the
        // uploading flag is set.
        if (rollingFileAppender != null && !uploading) {
            uploading = true;

            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

                // Rolling first moves the active log into archive _1 so its lines are included;
                // older archives shift up one index.
                rolloverLogFile();

                String fileName = rollingFileAppender.getFile();
                File file = new File(fileName);

                String parentPath = file.getParent();

                File parentFile = new File(parentPath);
                String[] list = parentFile.list();
                // Every .zip file in the log directory is taken; for example, log_output_1.log.zip
                // through log_output_3.log.zip are appended one after another into the same gzip
                // stream.
                for (String filename : list) {
                    if (filename.toLowerCase().endsWith(".zip")) {
                        ZipFile zipFile = new ZipFile(parentPath + "/" + filename);
                        Enumeration e = zipFile.entries();

                        // Reads only the first entry of each archive.
                        ZipEntry zipEntry = (ZipEntry) e.nextElement();
                        InputStream inputStream = zipFile.getInputStream(zipEntry);

                        gzipOutputStream.write(readStream(inputStream));
                    }
                }

                // Closing the gzip stream writes its trailer, so it must happen before the bytes
                // are taken for encoding.
                gzipOutputStream.close();

                // The gzip bytes become Base64 text (DEFAULT flags, which wrap lines) so they can
                // be sent as a string parameter.
                String encodedString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                byteArrayOutputStream.close();

                LogReportRequest request = new LogReportRequest(QuataZaCommon.getInstance().getConfig().getContext(), encodedString);
                request.call();

                // Archives are deleted only after HTTP 200; with any other code they remain and
                // are sent again, with newer ones, on the next run.
                if (request.getResultCode() == HttpURLConnection.HTTP_OK) {
                    deleteUploadedLogs();
                }
                uploading = false;

            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the flag here lets a later run retry after an I/O failure.
                uploading = false;
            }
        }
    }

    /**
     * Deletes every .zip file in the directory of the active log file and logs each success or
     * failure through the root logger; the active .log file is left in place.
     */
    public void deleteUploadedLogs() {
        List<ILoggingEvent> eventList = new ArrayList<>();
        Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) logger.getAppender("FILE");
        if (rollingFileAppender != null) {
            String fileName = rollingFileAppender.getFile();
            File file = new File(fileName);

            String parentPath = file.getParent();

            File parentFile = new File(parentPath);
            String[] list = parentFile.list();
            for (String filename : list) {
                if (filename.toLowerCase().endsWith(".zip")) {
                    File logfile = new File(parentPath + "/" + filename);
                    if (logfile.delete()) {
                        logger.debug(filename + " deleted.");
                    } else {
                        logger.error(filename + " could not be deleted!");
                    }
                }
            }
        }
    }

    /**
     * Resets the Logback context, then adds a rolling "FILE" appender if the app files dir exists;
     * the logcat appender is added in either case.
     */
    private void configure() {
        Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        LoggerContext loggerContext = logger.getLoggerContext();
        // reset drops any appenders from a default or earlier configuration, so entries are not
        // written twice.
        loggerContext.reset();

        File logDir = QuataZaCommon.getInstance().getConfig().getContext().getFilesDir();

        if (logDir != null) {
            final String logPath = logDir.getAbsolutePath() + "/";

            RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
            fileAppender.setContext(loggerContext);
            fileAppender.setName("FILE");
            fileAppender.setFile(logPath + "log_output.log");

            FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
            rollingPolicy.setContext(loggerContext);
            // %i is the window index, giving log_output_1.log.zip up to log_output_10.log.zip; the
            // .zip suffix makes the policy compress each rolled file.
            String filePattern = logPath + "log_output" + "_%i.log.zip";
            rollingPolicy.setFileNamePattern(filePattern);
            // With indexes 1 to 10, at most ten archives exist; rolling when ten are present drops
            // the oldest.
            rollingPolicy.setMaxIndex(10);
            rollingPolicy.setMinIndex(1);
            rollingPolicy.setParent(fileAppender);
            rollingPolicy.start();

            SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<>();
            // The active file rolls once it passes 500 KB.
            triggerPolicy.setMaxFileSize("500KB");
            triggerPolicy.start();

            PatternLayoutEncoder patternEncoder = new PatternLayoutEncoder();
            patternEncoder.setContext(loggerContext);

            // Each log line is this JSON object, with Logback conversion words as values; for
            // example, "%-5level" becomes a padded level such as "INFO " when a line is written.
            // The user id is fixed into the pattern at configure time, so entries keep that id
            // even if the session changes later.
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", UserSession.getInstance().getUserId());
                json.put("device_type", "android");
                json.put("log_level", "%-5level");
                // Time is written in GMT with milliseconds and a literal Z suffix.
                json.put("timestamp", "%date{yyyy-MM-dd'T'HH:mm:ss.SSS'Z', GMT}");
                json.put("file_name", "%file");
                json.put("function_name", "%method");
                json.put("line_number", "%line");
                json.put("app_ver_code", 1);
                json.put("os_version", Build.VERSION.SDK_INT);
                json.put("msg", "%m");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The trailing newline ends each JSON object, so the file holds one record per line.
            patternEncoder.setPattern(json.toString() + "\n");
            patternEncoder.start();

            fileAppender.setEncoder(patternEncoder);
            fileAppender.setRollingPolicy(rollingPolicy);
            fileAppender.setTriggeringPolicy(triggerPolicy);
            fileAppender.start();

            logger.addAppender(fileAppender);
        }

        // Even though LogcatAppender appends the same log entries
        // at the same time into file and logcat, this is for easy-to-read in logcat
        PatternLayoutEncoder logcatTagPattern = new PatternLayoutEncoder();
        logcatTagPattern.setContext(loggerContext);
        // %logger{0} yields only the last segment of the logger name, used as the logcat tag.
        logcatTagPattern.setPattern("%logger{0}");
        logcatTagPattern.start();

        PatternLayoutEncoder logcatPattern = new PatternLayoutEncoder();
        logcatPattern.setContext(loggerContext);
        logcatPattern.setPattern("[%-5level] %msg%n");
        logcatPattern.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setTagEncoder(logcatTagPattern);
        logcatAppender.setEncoder(logcatPattern);
        logcatAppender.start();
        logger.addAppender(logcatAppender);
    }

    /**
     * Copies a stream into a byte array in 1 KB chunks; on an IOException it returns whatever was
     * read so far instead of rethrowing.
     */
    public static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toByteArray();
    }
}
