// Stand-in for the Amazon Kinesis recorder: keeps records in a file in the given directory until
// submitted. Amazon's servers are absent, so submitting logs each record with its stream and
// clears the file.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class KinesisRecorder {
    private static final String TAG = "KinesisRecorder";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File mRecordsFile;
    /**
     * The region only appears in the log lines; the Kinesis SDK uses it to choose the service
     * endpoint the records are sent to.
     */
    private final Regions mRegion;

    /**
     * The credentials provider is not used: nothing is sent.
     */
    public KinesisRecorder(File directory, Regions region,
            AWSCredentialsProvider credentialsProvider) {
        if (directory == null || region == null) {
            throw new IllegalArgumentException("directory and region are required");
        }
        directory.mkdirs();
        mRecordsFile = new File(directory, "kinesis_records");
        mRegion = region;
    }

    /**
     * Appends the record to the file as one JSON line.
     */
    public synchronized void saveRecord(String data, String streamName) {
        String line;
        try {
            line = new JSONObject().put("stream", streamName).put("data", data).toString();
        } catch (JSONException e) {
            throw new AmazonClientException("Could not encode the record", e);
        }
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(mRecordsFile, true), UTF8);
            out.write(line);
            out.write('\n');
        } catch (IOException e) {
            throw new AmazonClientException("Could not save the record", e);
        } finally {
            close(out);
        }
    }

    public synchronized void submitAllRecords() {
        if (!mRecordsFile.exists()) {
            return;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(mRecordsFile), UTF8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject record = new JSONObject(line);
                    Log.i(TAG, "Record for stream " + record.optString("stream") + " ("
                            + mRegion.getName() + "): " + record.optString("data"));
                } catch (JSONException e) {
                    Log.w(TAG, "Dropped an unreadable record");
                }
            }
        } catch (IOException e) {
            throw new AmazonClientException("Could not read the records", e);
        } finally {
            close(in);
        }
        // The whole file is deleted once it has been read, dropped unreadable lines included; the
        // Kinesis SDK removes only records the service accepted and keeps failed ones for a later
        // submit.
        mRecordsFile.delete();
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
