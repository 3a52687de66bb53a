/*
 * Turns the text of a fingerprint search answer into a SearchResponse. It always reads error_code
 * first. On 22000 it copies the four song fields into a SongDetails. On 22900 it copies the eleven
 * PCM fields into an AudioFPParams, and on any other code it sets neither. Any malformed text or
 * missing required key raises JSONException, which is rethrown as ParserException.
 */
package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a fingerprint search answer: {"error_code": n, "song": {...}} on 22000, {"error_code": n,
 * "params": {...}} on 22900.
 */
public class AudioFPResponseParser implements Parser<SearchResponse> {
    @Override
    public SearchResponse parse(String content) throws ParserException {
        try {
            JSONObject json = new JSONObject(content);
            SearchResponse response = new SearchResponse();
            // getInt throws when error_code is absent or can't be read as an int, so every answer
            // needs this key whatever its code.
            response.setErrorCode(json.getInt("error_code"));
            if (response.getErrorCode() == 22000) {
                // Each song key is required: one missing key fails the whole parse rather than
                // leaving that field null.
                JSONObject song = json.getJSONObject("song");
                SongDetails details = new SongDetails();
                details.songId = song.getString("song_id");
                details.title = song.getString("title");
                details.artist = song.getString("artist");
                details.album = song.getString("album");
                response.songDetails = details;
            } else if (response.getErrorCode() == 22900) {
                // Every params key is required too, and all are kept as text for the caller to
                // convert.
                JSONObject p = json.getJSONObject("params");
                AudioFPParams params = new AudioFPParams();
                params.version = p.getString("version");
                params.mode = p.getString("mode");
                params.channelNum = p.getString("channel_num");
                params.bgnTime = p.getString("bgn_time");
                params.endTime = p.getString("end_time");
                params.bitRate = p.getString("bit_rate");
                params.pcmRate = p.getString("pcm_rate");
                params.pcmOffset1 = p.getString("pcm_offset1");
                params.pcmOffset2 = p.getString("pcm_offset2");
                params.md5BgnTime = p.getString("md5_bgn_time");
                params.md5EndTime = p.getString("md5_end_time");
                response.params = params;
            }
            return response;
        } catch (JSONException e) {
            // Only the JSON error's message is kept; the original exception is not attached as a
            // cause.
            throw new ParserException(e.getMessage());
        }
    }
}
