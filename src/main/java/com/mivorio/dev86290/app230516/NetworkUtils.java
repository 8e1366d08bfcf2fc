/*
 * Static helpers for URL handling and for Android connectivity checks, keeping no state between
 * calls. resolveUrl turns a relative play URL into an absolute one against a base URL and returns
 * an empty string when it cannot. The connectivity checks all ask the system ConnectivityManager
 * through getActiveNetworkInfo and differ only in how they read the NetworkInfo they get back.
 * isUrlReachable makes a blocking HEAD request and reduces the outcome to a boolean.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {

  public static String resolveUrl(String playUrl, String baseUrl) {
    String result = "";
    // In the scheme test below, the length guards stop substring from throwing on strings shorter
    // than the scheme, such as "rt".
    if (playUrl != null) {
      // is absolute?
      if (((playUrl.length() >= "http:".length())
              && "http:".equalsIgnoreCase(playUrl.substring(0, "http:".length()))
              ||
              (playUrl.length() >= "https:".length())
                      && "https:".equalsIgnoreCase(playUrl.substring(0, "https:".length()))
              ||
              (playUrl.length() >= "rtsp:".length())
                      && "rtsp:".equalsIgnoreCase(playUrl.substring(0, "rtsp:".length()))
      )) {
        result = playUrl;
      } else {
        try {
          URI baseUri = new URI(baseUrl);
          URI playUri = new URI(playUrl);
          // resolve keeps the base's scheme and host and merges the paths. An absolute playUri
          // with some other scheme comes back unchanged and is then judged by isValidUrl.
          URI resolvedUrl = baseUri.resolve(playUri);
          if (resolvedUrl != null) {
            result = resolvedUrl.toString();
            boolean valid = URLUtil.isValidUrl(result);
            if (!valid) {
              result = "";
            }
          }
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * True when the active network is a Wi-Fi or Ethernet link that is not roaming. Failing that, it
   * asks the Wi-Fi network for its own connected state, so a connected Wi-Fi that is not the
   * active network still counts. A roaming active network never counts by itself, but the fallback
   * can still return true.
   */
  public static boolean isWifiConnected(Context context) {
    boolean result = false;
    NetworkInfo netInfo = getActiveNetworkInfo(context);
    if ((netInfo != null && !netInfo.isRoaming())) {
      // check the type of Active NetworkInfo
      boolean wifiType = (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) || (netInfo.getType() == ConnectivityManager.TYPE_WIFI);
      if  (wifiType) {
        result = true;
      }
    }
    if (!result) {
      netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
              .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (netInfo != null) {
        result = netInfo.isConnected();
        return result;
      }
    }
    return result;
  }

  /**
   * True when the active network is connected or connecting.
   */
  public static boolean isAvailable(Context context) {
    NetworkInfo netInfo = getActiveNetworkInfo(context);
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /**
   * True when the active network is connected.
   */
  public static boolean isConnected(Context context) {
    NetworkInfo netInfo = getActiveNetworkInfo(context);
    return netInfo != null && netInfo.isConnected();
  }

  /**
   * True only when a HEAD request answers 200, so redirects and other codes give false. Null,
   * empty, unparsable or unreachable URLs also give false. This blocks on network I/O, so it must
   * not run on the Android main thread.
   */
  public static boolean isUrlReachable(String urlstr) {
    boolean result = false;
    if ((urlstr != null) && (urlstr.length() > 0)) {
      try {
        // Create a URL object
        URL url = new URI(urlstr).toURL();
        // Open a connection to that URL
        HttpURLConnection ucon = (HttpURLConnection)url.openConnection();
        try {
          // Define HTTP request method (we only want the header)
          ucon.setRequestMethod("HEAD");
          // Establish connection and make a request to the server
          int resp = ucon.getResponseCode();
          result = (resp == HttpURLConnection.HTTP_OK);
        } catch (Throwable throwable) {
          // The connection is closed on failure before the exception is rethrown, and closed again
          // after success below.
          ucon.disconnect();
          // Java's precise rethrow lets this compile: only IOException and unchecked throwables
          // can reach this point, and the IOException is caught below.
          throw throwable;
        }
        ucon.disconnect();
      } catch (URISyntaxException e) {
        // URISyntaxException comes from parsing the string, IllegalArgumentException from toURL on
        // a relative URI such as "feed.xml", and MalformedURLException from a scheme with no
        // handler. All of them leave result false.
        e.printStackTrace();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * @param context
   *            the current Context object
   * @return the NetworkInfo object for the current Internet network, or null
   *         if none
   */
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    // Context must be non-null to look up the connectivity service.
    ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, and every caller checks for
    // that.
    return cm.getActiveNetworkInfo();
  }

}
