/*
 * Downloads one image off the main thread and hands its bytes, with the target ImageView, to a
 * listener on the main thread. The string parameters are joined into a URL and the body is read
 * fully into memory. Each failure along the way is swallowed and ends in an empty array rather
 * than an exception. The target is read only in onPostExecute, so setTarget has to be called
 * before the download finishes.
 */
package com.lantano.offerwall;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageLoadTask extends AsyncTask {
    private final ImageLoadListener listener;
    public ImageView target;

    /**
     * execute must be given a String[]; the cast fails for any other array type.
     */
    protected final Object doInBackground(Object[] aParams) {
        return downloadBytes(buildUrl((String[]) aParams));
    }

    protected final void onPostExecute(Object aResult) {
        byte[] bytes = (byte[]) aResult;
        // downloadBytes never returns null, so a failed download still reaches the listener, as an
        // empty array.
        if (bytes != null) {
            if (this.listener != null) {
                this.listener.onImageLoaded(bytes, target);
            }
        }
    }

    ImageLoadTask(ImageLoadListener aListener) {
        this.listener = aListener;
    }

    public final void setTarget(ImageView aTarget) {
        this.target = aTarget;
    }

    private static byte[] downloadBytes(URL anUrl) {
        byte[] result = new byte[]{};
        if (anUrl != null) {
            InputStream inStream = null;
            HttpURLConnection urlConnection = null;

            try {
                try {
                    urlConnection = (HttpURLConnection) anUrl.openConnection();
                    // Lets an installed HTTP response cache answer repeat requests for the same
                    // image.
                    urlConnection.setUseCaches(true);
                    urlConnection.connect();
                    inStream = urlConnection.getInputStream();
                    result = readAllBytes(inStream);
                } catch (Exception ignored) {
                }
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (Exception ignored) {
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
        }

        return result;
    }

    /**
     * Reads 1024-byte chunks until read returns -1; on an exception it returns an empty array,
     * discarding bytes already read.
     */
    static byte[] readAllBytes(InputStream anInputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] result = new byte[0];

        try {
            byte[] buffer = new byte[1024];

            int nRead;
            while ((nRead = anInputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, nRead);
            }

            baos.flush();
            return baos.toByteArray();
        } catch (Exception ignored) {
            result = new byte[0];
        } finally {
            try {
                baos.close();
            } catch (IOException ignored) {
            }

        }

        return result;
    }

    private static URL buildUrl(String[] someUrlParts) {
        URL url = null;
        StringBuilder urlBuilder = new StringBuilder();

        for (String urlToken : someUrlParts) {
            urlBuilder.append(urlToken);
        }

        try {
            url = new URL(urlBuilder.toString());
        } catch (Exception ignored) {
        }

        return url;
    }
}
