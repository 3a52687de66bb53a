/*
 * Identifies a song by audio fingerprint. A native routine gets the source file and a fixed sample
 * path in the app cache directory, and returns two MD5 values. Those values are posted with that
 * sample to a remote search service. searchSongInfo drives the flow and reads the parsed response
 * by its error code, while requestSongInfo builds and sends the multipart request. A 22900 reply
 * carries new PCM parameters, which are stored in the static PCMConfig fields before the search
 * repeats, so they stay set for later searches too.
 */
package com.ixderex.mp3.android.audiofp;

import android.content.Context;

import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.exception.HttpException;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * function : audio fingerprint
 */

public class AudioFP {
    static {
        // The native getAudioFP lives in this library, so it must be loaded before any instance
        // calls it.
        System.loadLibrary("audiofp");
    }

    private MyLogger logger = MyLogger.getLogger("AudioFP");
    public static final int VERSION = 1;
    public static final String URL_PRE = "https://openapi.baidu.com/file/2.0/music/";
    private DefaultHttpClient httpClient = null;
    private Context context = null;
    public static final String FORMAT = "mp3";

    public AudioFP(Context context) {
        this.context = context;
        httpClient = AbstractHttpApi.createHttpClient();
    }
    
    /**
     * searchSongInfo passes the cache sample path as shortFile and later uploads that path; it
     * turns a null result into internal error 255.
     */
    private static native AudioFPMD5 getAudioFP(String srcFile, String shortFile);

    public SongDetails searchSongInfo(String file) throws AudioFPException {
        // Every call, including the retry after 22900, uses this one cache path.
        String pathAudioCompact = context.getCacheDir().getAbsolutePath() + File.separator + "sample.wma";
        logger.d(pathAudioCompact);
        File songFile = new File(file);
        if (!songFile.exists()) {
            throw new AudioFPException(1, "File does not exist: " + file);
        }
        if (!songFile.canRead()) {
            throw new AudioFPException(1, "Can't read file: " + file);
        }
        
        SongDetails res = null;
        AudioFPMD5 audioFP = getAudioFP(file, pathAudioCompact);
        if (audioFP == null) {
            throw new AudioFPException(255, "internal error");
        }
        logger.d("begin: " + audioFP.beginmd5 + "; end: " + audioFP.endmd5);
        // A null response, from any parse, HTTP or I/O failure, makes the method return null.
        SearchResponse response = requestSongInfo(pathAudioCompact, audioFP.beginmd5, audioFP.endmd5);
        if (response != null) {
            // 22000 means success; if the response holds no song details, res stays null.
            if (response.getErrorCode() == 22000) {
                if (response.songDetails != null) {
                    response.songDetails.setErrorCode(22000);
                    res = response.songDetails;
                }
            } else if (response.getErrorCode() == 22900) {
                // the server sent new PCM parameters: apply them and search again
                if (response.params != null) {
                    AudioFPParams params = response.params;
                    // A missing or non-numeric field throws an unchecked exception here, after the
                    // fields before it are already set.
                    PCMConfig.version = Integer.parseInt(params.version);
                    PCMConfig.mode = Integer.parseInt(params.mode);
                    PCMConfig.channel_num = Integer.parseInt(params.channelNum);
                    PCMConfig.bgn_time = Double.parseDouble(params.bgnTime);
                    PCMConfig.end_time = Double.parseDouble(params.endTime);
                    PCMConfig.bit_rate = Long.parseLong(params.bitRate);
                    PCMConfig.pcm_rate = Long.parseLong(params.pcmRate);
                    PCMConfig.pcm_offset1 = Long.parseLong(params.pcmOffset1);
                    PCMConfig.pcm_offset2 = Long.parseLong(params.pcmOffset2);
                    PCMConfig.md5_bgn_time = Long.parseLong(params.md5BgnTime);
                    PCMConfig.md5_end_time = Long.parseLong(params.md5EndTime);
                    // Repeats the whole search, native fingerprint included, with the new
                    // settings, and returns what that search returns.
                    res = this.searchSongInfo(file);
                }
            } else {
                int error_code = response.getErrorCode();
                // Any other code yields an empty SongDetails carrying only that code, so callers
                // can tell a server error from a failed request, which returns null.
                res = new SongDetails();
                res.setErrorCode(error_code);
            }
        }
        return res;
    }

    /**
     * Returns the parsed response, or null when parsing, HTTP or I/O fails; those exceptions are
     * printed and not rethrown.
     */
    private SearchResponse requestSongInfo(String file, String md5_begin, String md5_end) throws AudioFPException {
        ParserHttpApi request = new ParserHttpApi(httpClient, "1");
        File songFile = new File(file);
        HashMap<String, String> requestValues = new HashMap<String, String>();
        requestValues.put("ver", VERSION + "");
        requestValues.put("frontmd5", md5_begin);
        requestValues.put("backmd5", md5_end);
        requestValues.put("fileformat", FORMAT);
        // This is the length of the uploaded sample, not of the original song.
        requestValues.put("filesize", songFile.length() + "");
        HttpPost httpPost = request.createHttpPostMultiPart(context, URL_PRE + "song/afp?", requestValues, file);
        SearchResponse response = null;
        try {
            response = (SearchResponse) request.executeHttpRequest(context, httpPost, new AudioFPResponseParser());
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
