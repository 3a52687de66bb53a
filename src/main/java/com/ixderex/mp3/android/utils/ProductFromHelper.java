/*
 * Works out a channel string for the app and keeps it, with a version code, in a small XML file
 * under the context's files directory. The first getInstance call builds the instance, and the
 * constructor runs checkFrom. checkFrom reads the file if it exists, rewrites it when the current
 * version code is higher, and creates it from the "channel" asset when there is no usable file.
 * getFrom serves the cached result, or else falls back to the asset and then to a fixed string.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductFromHelper
{
  public static final String DEST_NAME = "from.cfg";
  public static final String SOURCE_NAME = "channel";
  private static ProductFromHelper instance;
  /**
   * Whitespace-stripped asset text, read at most once per instance.
   */
  private String cachedChannel = null;
  private ChannelInfo cachedInfo = null;
  /**
   * Always false in the constructor of a new instance, so checkFrom runs once on creation; it is
   * set true even when checkFrom fails.
   */
  private boolean checked = false;
  private Context context = null;

  private ProductFromHelper(Context context)
    throws IllegalArgumentException
  {
    if (context == null)
      throw new IllegalArgumentException();
    this.context = context;
    if (!this.checked)
      checkFrom();
  }

  private String readChannel()
    throws IOException
  {
    if (this.cachedChannel != null)
      return this.cachedChannel;
    InputStream stream = null;
    try
    {
      stream = this.context.getAssets().open(SOURCE_NAME);
      // The buffer is sized from available(), and the bytes are decoded with the platform default
      // charset.
      byte[] bytes = new byte[stream.available()];
      stream.read(bytes);
      String channel = new String(bytes);
      // Removes all whitespace, inner as well as outer: "ab c\n" becomes "abc".
      channel = channel.replaceAll("[\\s\n\r]", "");
      this.cachedChannel = channel;
      return channel;
    }
    finally
    {
      if (stream != null)
        stream.close();
    }
  }

  private void writeChannelInfo(ChannelInfo info)
    throws IOException
  {
    if (info == null)
      return;
    // Produces "<channel><from>F</from><versionCode>N</versionCode></channel>" after an XML
    // declaration; nothing is written when the files directory does not exist.
    StringBuilder builder = new StringBuilder();
    builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    builder.append("<channel>");
    builder.append("<from>").append(info.from).append("</from>");
    builder.append("<versionCode>").append(info.versionCode).append("</versionCode>");
    builder.append("</channel>");
    File filesDir = this.context.getFilesDir();
    if (filesDir.exists())
    {
      File file = new File(filesDir, DEST_NAME);
      if (file.exists())
        file.delete();
      FileWriter writer = new FileWriter(file);
      writer.write(builder.toString());
      writer.close();
    }
  }

  public void checkFrom()
  {
    try
    {
      File filesDir = this.context.getFilesDir();
      ChannelInfo savedInfo = null;
      if (filesDir.exists())
      {
        File file = new File(filesDir, DEST_NAME);
        if (file.exists())
        {
          RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
          byte[] bytes = new byte[(int)randomAccessFile.length()];
          randomAccessFile.readFully(bytes);
          randomAccessFile.close();
          XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
          parser.setInput(new StringReader(new String(bytes)));
          String versionText = null;
          boolean inFrom = false;
          boolean inVersionCode = false;
          String fromText = null;
          // Each flag marks that the next TEXT event belongs to that element; clearing it after
          // one use means only the first text chunk counts.
          for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
          {
            if (event == XmlPullParser.START_TAG)
            {
              String name = parser.getName();
              if ("from".equals(name))
                inFrom = true;
              else if ("versionCode".equals(name))
                inVersionCode = true;
            }
            else if (event == XmlPullParser.TEXT)
            {
              String text = parser.getText();
              if (inFrom)
              {
                fromText = text;
                inFrom = false;
              }
              else if (inVersionCode)
              {
                versionText = text;
                inVersionCode = false;
              }
            }
          }
          // Both values are required; a versionCode that is not a number makes parseInt throw, and
          // the catch below leaves cachedInfo null.
          if ((fromText != null) && (versionText != null))
            savedInfo = new ChannelInfo(fromText, Integer.parseInt(versionText));
        }
      }
      if (savedInfo != null)
      {
        int versionCode = WindowControl.getVersionCode(this.context);
        // Example: saved 10 with current 12 rewrites the file as 12, keeping the saved channel; a
        // current code of 10 or lower keeps the saved info unchanged.
        if (versionCode > savedInfo.versionCode)
        {
          ChannelInfo updatedInfo = new ChannelInfo(savedInfo.from, versionCode);
          writeChannelInfo(updatedInfo);
          this.cachedInfo = updatedInfo;
        }
        else
        {
          this.cachedInfo = savedInfo;
        }
      }
      else
      {
        // No file, or one without both values: the channel comes from the asset, paired with the
        // current version code.
        this.cachedInfo = new ChannelInfo(readChannel(), WindowControl.getVersionCode(this.context));
        writeChannelInfo(this.cachedInfo);
      }
    }
    catch (Exception exception)
    {
      // Any failure clears the cache, so getFrom falls back to reading the asset directly.
      this.cachedInfo = null;
    }
    this.checked = true;
  }

  public String getFrom()
  {
    String from;
    if (this.cachedInfo != null)
    {
      from = this.cachedInfo.from;
    }
    else
    {
      // This fixed value is returned only when reading the asset throws IOException.
      from = "1413b";
      try
      {
        from = readChannel();
      }
      catch (IOException exception)
      {
      }
    }
    return from;
  }

  /**
   * Synchronized single instance; the context from the first call is kept, and a null context on
   * that call throws IllegalArgumentException.
   */
  public static synchronized ProductFromHelper getInstance(Context context)
    throws IllegalArgumentException
  {
    if (instance == null)
      instance = new ProductFromHelper(context);
    return instance;
  }

  private final class ChannelInfo
  {
    public String from;
    public int versionCode;

    public ChannelInfo(String from, int versionCode)
    {
      this.from = from;
      this.versionCode = versionCode;
    }
  }
}
