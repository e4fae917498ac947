/*
 * Downloads one image with an HTTP GET on a background thread and hands the decoded Bitmap to a
 * listener on the UI thread. The constructor stores the URL and listener, doInBackground calls
 * downloadBitmap, and onPostExecute forwards the result. Every failure, including a null URL, a
 * non-200 status, a missing body or a decode error, becomes a null Bitmap, so the listener also
 * receives null.
 */
package com.braviren.trueyoga.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageAsyncTask extends AsyncTask<String, String, Bitmap> {
    private OnImageLoadingListener listener;
    private String urlString;

    /**
     * Single callback fired from onPostExecute; despite its name it is also called with null on
     * failure.
     */
    public abstract static class OnImageLoadingListener {
        public abstract void onLoadSuccess(Bitmap result);

    }

    public ImageAsyncTask(String urlString, OnImageLoadingListener l) {
        this.urlString = urlString;
        this.listener = l;
    }


    /**
     * The URL comes from the constructor; any strings passed to execute are not read.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        if (urlString == null) {
            return null;
        }
        Bitmap result = downloadBitmap(urlString);
        return result;
    }

    /**
     * Runs on the UI thread after doInBackground returns, so the listener can update views
     * directly; a null listener just discards the result.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        if (listener != null) {
            listener.onLoadSuccess(result);
        }
    }

    /**
     * Three nested try blocks: the innermost covers decoding and always closes the stream and
     * consumes the entity, the middle one aborts the request on any error and shuts down the
     * client, and the outer one catches anything left. Each path that does not return a decoded
     * bitmap ends at the final return null.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            // initialize the default HTTP client object
            final DefaultHttpClient client = new DefaultHttpClient();
            // forming a HttpGet request
            final HttpGet getRequest = new HttpGet(url);
            try {
                HttpResponse response = client.execute(getRequest);
                // check 200 OK for success
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200, including other 2xx codes and redirects left
                // unfollowed, yields null.
                if (statusCode != HttpStatus.SC_OK) {
                    return null;

                }
                final HttpEntity entity = response.getEntity();
                // With no entity the code falls through to return null.
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        // getting contents from the stream
                        inputStream = entity.getContent();
                        // decoding stream data back into image Bitmap that android
                        // understands
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        return bitmap;
                    } catch (Exception e) {
                        // A decode failure is printed and control falls through to the finally
                        // block and then to return null.
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Consuming the entity releases it before the client is shut down; an
                        // exception thrown here or from close goes to the middle catch, which
                        // aborts the request.
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                // You Could provide a more explicit error message for IOException
                getRequest.abort();
            } finally {
                // Releases the connection on every path, a non-200 reply included.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Reached only for failures outside the middle try, such as creating the client or
            // request.
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap decodeStream(InputStream inputStream) {
        try {

            //decode image size;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            //find the correct scale value. it should be power of 2
            final int REQUIRED_SIZE = 70;
            int width_temp = options.outWidth, height_temp = options.outHeight;
            int scale = 1;
            while (true) {
                if (width_temp / scale / 2 < REQUIRED_SIZE ||
                        height_temp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(inputStream, null, o2);
        } catch (Exception e) {
            return null;
        }
    }


}
