/*
 * Streams one local file over TCP to a host on port 8988 in the background, while a horizontal
 * progress dialog shows the percentage and the current rate. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground runs sendFile, whose publishProgress calls reach
 * onProgressUpdate as {percent, bytes per second}, and onPostExecute replaces the message with a
 * summary. Cancelling the dialog sets the shared cancelled flag through SendCancelListener, which
 * the copy loop checks before each read. elapsedMillis, bytesSent and sendFailed are written on
 * the worker thread and read afterwards in onPostExecute.
 */
package com.dradanex.group.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradanex.util.FormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileSendTask
  extends AsyncTask<String, Integer, Void>
{
  private static final String TAG = FileSendTask.class.getSimpleName();
  /**
   * Set by the dialog's cancel listener; the send loop stops at its next check, and the socket is
   * still closed in sendFile's finally block.
   */
  boolean cancelled = false;
  private long elapsedMillis;
  private String host;
  private ProgressDialog progressDialog;
  private int port = 8988;
  /**
   * Set to the file's length before copying starts, so the summary reports the file size however
   * the loop ends.
   */
  private long bytesSent;
  private boolean sendFailed;
  
  @Override
  protected Void doInBackground(String... paramVarArgs)
  {
    return sendFile(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(Void paramVoid)
  {
    super.onPostExecute(paramVoid);
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
    {
      // Makes the dialog dismissible again once sending is over, since it was shown with
      // outside-touch cancelling off.
      this.progressDialog.setCanceledOnTouchOutside(true);
      this.progressDialog.setCancelable(true);
      int i;
      // Guards the average-rate division; e.g. 2,048,000 bytes in 4,000 ms gives 1000 * 2048000 /
      // 4000 = 512,000 bytes per second.
      if (this.elapsedMillis != 0L) {
        i = (int)(1000L * this.bytesSent / this.elapsedMillis);
      } else {
        i = 0;
      }
      String str = String.format("已发送: %s, 耗时: %.02fs, 均速: %s/s", new Object[] { FormatUtil.formatSize(this.bytesSent), Float.valueOf((float)this.elapsedMillis / 1000.0F), FormatUtil.formatSize(i) });
      // sendFailed is set only by an IOException during the copy; in that case a failure message
      // replaces the summary.
      this.progressDialog.setMessage(this.sendFailed ? "发送失败" : str);
    }
  }
  
  @Override
  protected void onProgressUpdate(Integer... paramVarArgs)
  {
    super.onProgressUpdate(paramVarArgs);
    ProgressDialog localProgressDialog = this.progressDialog;
    // Index 0 of each update is the bar percentage and index 1 the current rate in bytes per
    // second, so every publishProgress call must pass both.
    localProgressDialog.setProgress(paramVarArgs[0].intValue());
    int i = paramVarArgs[1].intValue();
    String str = FormatUtil.formatSize(i);
    this.progressDialog.setMessage("正在发送: " + FormatUtil.formatSize(i) + "/s");
  }
  
  public FileSendTask(Context paramContext, String paramString)
  {
    this.host = paramString;
    this.progressDialog = new ProgressDialog(paramContext);
    // Style 1 is the horizontal bar, whose default maximum of 100 matches the percentage values
    // sent as progress.
    this.progressDialog.setProgressStyle(1);
    this.progressDialog.setMessage("正在发送");
    this.progressDialog.setCanceledOnTouchOutside(false);
    // The back button can still cancel, which through SendCancelListener sets cancelled, while
    // outside touches are ignored during sending.
    this.progressDialog.setCancelable(true);
    this.progressDialog.setOnCancelListener(new SendCancelListener(this));
  }
  
  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog.show();
  }
  
  private Void sendFile(String... paramVarArgs)
  {
    String str1 = paramVarArgs[0];
    Socket localSocket = new Socket();
    try
    {
      // Binding to null picks an ephemeral local port and address before connecting.
      localSocket.bind(null);
      // Connect waits at most 5000 ms; a failure here lands in the outer catch, which only logs,
      // so sendFailed stays false.
      localSocket.connect(new InetSocketAddress(this.host, this.port), 5000);
      OutputStream localOutputStream = localSocket.getOutputStream();
      File localFile = new File(str1);
      FileInputStream localFileInputStream = new FileInputStream(localFile);
      this.bytesSent = localFile.length();
      // Reads and writes in chunks of up to 102,400 bytes.
      byte[] arrayOfByte = new byte[102400];
      try
      {
        Integer[] arrayOfInteger1 = new Integer[2];
        arrayOfInteger1[0] = Integer.valueOf(0);
        arrayOfInteger1[1] = Integer.valueOf(0);
        // The initial {0, 0} update resets the bar and rate before any bytes move.
        publishProgress(arrayOfInteger1);
        // l1 marks the start of the whole transfer, l3 the start of the current rate window, j
        // counts bytes in that window, i holds the last computed rate and l2 the total written.
        long l1 = System.currentTimeMillis();
        long l2 = 0L;
        long l3 = System.currentTimeMillis();
        int i = 0;
        int j = 0;
        int n;
        while ((!this.cancelled) && (-1 != (n = localFileInputStream.read(arrayOfByte))))
        {
          localOutputStream.write(arrayOfByte, 0, n);
          l2 += n;
          // recompute the transfer rate roughly every 300 ms
          if (System.currentTimeMillis() - l3 > 300L)
          {
            long l4 = System.currentTimeMillis() - l3;
            if (l4 != 0L) {
              // E.g. j = 150,000 bytes over l4 = 310 ms gives 150000 * 1000 / 310 = 483,870 bytes
              // per second, shown until the next window closes.
              i = (int)(j * 1000L / l4);
            } else {
              i = 0;
            }
            l3 = System.currentTimeMillis();
            j = 0;
          }
          // j is reset before n is added, so the chunk that closed a window counts toward the next
          // one.
          j += n;
          Integer[] arrayOfInteger2 = new Integer[2];
          // Percent of the file written so far, e.g. l2 = 512,000 of 2,048,000 gives 25.
          arrayOfInteger2[0] = Integer.valueOf((int)(100L * l2 / localFile.length()));
          arrayOfInteger2[1] = Integer.valueOf(i);
          publishProgress(arrayOfInteger2);
        }
        localOutputStream.close();
        localFileInputStream.close();
        this.elapsedMillis = (System.currentTimeMillis() - l1);
        Integer[] arrayOfInteger3 = new Integer[2];
        // The final update forces the bar to 100 and the rate to 0, including when the loop ended
        // by cancellation.
        arrayOfInteger3[0] = Integer.valueOf(100);
        arrayOfInteger3[1] = Integer.valueOf(0);
        publishProgress(arrayOfInteger3);
      }
      catch (IOException localIOException2)
      {
        Log.e(TAG, "Send failed", localIOException2);
        this.sendFailed = true;
      }
      return null;
    }
    catch (Exception localException)
    {
      Log.e(TAG, localException.getMessage());
      return null;
    }
    finally
    {
      // Closes the socket only if the connect succeeded.
      if (localSocket.isConnected()) {
        try
        {
          localSocket.close();
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      }
    }
  }
}
