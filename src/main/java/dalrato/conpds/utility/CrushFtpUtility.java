/*
 * Sends HTTP requests that log in to a file server, upload files by chunked PUT, add keywords and
 * a notes file, create and delete remote items, and log out. login returns the token that every
 * later request carries as a CrushAuth cookie. The logout, makedir, delete and editKeywords
 * commands also send the token's last four characters as c2f. createRequest and prepareCookies
 * build the requests, and most methods read the response code and then disconnect.
 * uploadFileToWebDAV drives the upload path: after a 201 it may add keywords and upload a notes
 * file through itself, and after any other code it deletes the remote copy.
 */
package dalrato.conpds.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.splunk.mint.Mint;

import database.ExifRepository;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import separated.SeparatedConstants;

import support_classes.FileUtils;
import support_classes.ToastHelper;
import support_classes.XMLParser;

import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;

import sytefen.UploadStatusInPathEncoder;

/**
 * Helps to make requests to CrushFTP server for such actions as Login, Logout,
 * Upload files to server
 */
public class CrushFtpUtility {

    /**
     * Results of isLoginSuccess: 3 when login returns null or throws, 2 when it returns an empty
     * token or the failure value, and 1 otherwise.
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILURE = 2;
    public static final int LOGIN_EXCEPTION = 3;
    /**
     * A file with this extension is uploaded under NOTES_FILENAME, so every notes upload to one
     * folder targets the same remote name.
     */
    private static final String NOTES_FILE_EXTENSION = "notes";
    private static final String NOTES_FILENAME = "ConPDS_notes.notes";
    private static final String TAG_HTTP = "tres";
    /**
     * The String.format calls use the default locale, so the decimal separator of the random value
     * in addKeywords follows the device's locale.
     */
    private static final Locale LOCALE = Locale.getDefault();

    /**
     * Uploads one file by chunked PUT to currentServer + dirPath + '/' + the remote name. It
     * returns true only on 201 Created, and only when the keyword steps throw nothing. Any other
     * code deletes the remote path and returns false. Exceptions go through processException,
     * which also returns false. A non-empty keyWords adds keywords to the file and then uploads a
     * notes file.
     */
    public static boolean uploadFileToWebDAV(String dirPath, File file, boolean bShowExceptionToast, String authToken, String currentServer, Context context, String keyWords) {
        // An empty dirPath throws at charAt(0) and returns false through the catch.
        try {
            //Add '/' on the beginning of directory because by server's requirements all paths
            //which we send to server must start from '/'
            if ((dirPath.charAt(0) != '/')) {
                dirPath = "/" + dirPath;
            }

            String fileExtension = FileUtils.getFileExtension(file.getPath());
            String divider = "/";
            String fileName = UploadStatusInPathEncoder.clearUploadingStatus(file.getName());
            // Temporary notes files from uploadTextFileWithComments carry this extension, so they
            // reach the server under the fixed notes name instead of their generated temp names.
            if ((fileExtension.equals(NOTES_FILE_EXTENSION))) {
                fileName = NOTES_FILENAME;
            }
            HttpRequest request = createRequest(currentServer + dirPath + divider + fileName, HttpRequest.METHOD_PUT);
            prepareCookies(request, authToken);
            setUserAgent(context, request);

            // Chunked streaming sends the body without a Content-Length, so the whole file is
            // never held in memory; the read buffer uses the same size.
            final int CHUNK_SIZE = 32768;
            request.chunk(CHUNK_SIZE);

            OutputStream connectionOutput = request.getConnection().getOutputStream();

            RandomAccessFile openFileForReading = new RandomAccessFile(file.getAbsolutePath(), "r");
            byte[] buf = new byte[CHUNK_SIZE];
            int bytesRead = 0;

            try {
                // Copies the file in reads of up to 32768 bytes until read returns -1; an empty
                // file sends an empty chunked body.
                while (bytesRead >= 0) {
                    bytesRead = openFileForReading.read(buf);
                    if (bytesRead >= 0)
                        connectionOutput.write(buf, 0, bytesRead);
                }
            } catch (IOException e) {
                // A write that fails partway leaves the connection open, so it is dropped here.
                request.disconnect();
                throw e;
            } finally {
                openFileForReading.close();
            }
            connectionOutput.close();

            int code = request.code();

            EvLog.u("Upload file status: " + code);

            request.disconnect();

            // Only 201 Created counts as success; for example, a 204 answer goes to default,
            // deletes the remote path and returns false.
            switch (code) {

                case HttpURLConnection.HTTP_CREATED:
                    break;
                // A 403 shows a toast when asked and then falls through to default, so it also
                // deletes and returns false.
                case HttpURLConnection.HTTP_FORBIDDEN:
                    if (bShowExceptionToast) {
                        ToastHelper.doInUIThread("HTTP Error 403 Forbidden", context);
                    }
                default:
                    // The path given to deleteFile has no server prefix; deleteFile only logs its
                    // own failures, and its code is ignored here.
                    deleteFile(dirPath + divider + fileName, authToken, currentServer);
                    return false;
            }

            //if keywords are given - add them to the file and upload notes with comments
            if (!TextUtils.isEmpty(keyWords))
            {
                // The keywords target the path just uploaded; their result code is only logged and
                // does not change the return value.
                int addKeywordsCode = addKeywords(dirPath + divider + fileName, authToken, currentServer, keyWords);

                // The notes upload runs even when addKeywords failed, and it calls
                // uploadFileToWebDAV with null keywords, so the recursion stops after one level.
                uploadTextFileWithComments(dirPath, file, authToken, currentServer, context);

                EvLog.u("Added comments. Code: " + addKeywordsCode);
            }
        } catch (Exception e) {
            return processException(e);
        }

        return true;
    }

    /**
     * Collects the comments of each local file under the root directory plus dirPath that the Exif
     * repository marks as used for OCR, writes them to a temporary .notes file, and uploads it
     * into the same remote folder. Each '; '-separated part gets a trailing ';', so 'a; b' becomes
     * 'a;b;'. The temp file is deleted only after a successful upload, and exceptions reach the
     * caller.
     */
    private static void uploadTextFileWithComments(String dirPath, File file, String authToken, String currentServer, Context context) throws IOException {
        //get all files in folder and get comments
        File[] filesInFolder = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY + dirPath).listFiles();
        StringBuilder stringBuilder = new StringBuilder();
        ExifRepository photoRepository = MyApplication.exifRepository();
        for (File photo : filesInFolder) {
            if (photoRepository.isImageWasUsedForOCRRecognition(photo.getPath())) {
                String comment = photoRepository.getByPath(photo.getPath()).getComments();
                if (comment != null) {

                    String[] tmp = comment.split("; ");
                    for (String s : tmp) {
                        stringBuilder.append(s).append(';');
                    }
                }
            }
        }
        //write comments to notes file and send on server
        String fileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(file) + ":";
        // The prefix only shapes the local temp name; uploadFileToWebDAV replaces it with
        // NOTES_FILENAME because of the extension.
        File f = File.createTempFile(fileNameWithoutExtension, "." + NOTES_FILE_EXTENSION);
        org.apache.commons.io.FileUtils.write(f, stringBuilder.toString());
        if (uploadFileToWebDAV(dirPath, f, false, authToken, currentServer, context, null)) {
            EvLog.u(MessageFormat.format("File {0} with keywords is uploaded", fileNameWithoutExtension));
            f.delete();
        }
    }

    private static String getStringForBatchCompleteCommand() {
        StringBuilder sb = new StringBuilder();
        sb.append("command=").append("batchComplete");
        return sb.toString();
    }

    /**
     * Sends GET /?command=batchComplete with the session cookie and returns true once any response
     * code is read, whatever its value; it returns false only when the request throws.
     */
    public static boolean sendGetRequestWithBatchComplete(String authToken, String currentServer, Context context) {
        try {
            HttpRequest request = createRequest(currentServer + "/?" + getStringForBatchCompleteCommand(), HttpRequest.METHOD_GET);
            prepareCookies(request, authToken);
            setUserAgent(context, request);
            request.code();
            request.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests the user's configuration from server.
     *
     * @param authToken     auth token from login
     * @param currentServer server URL
     * @return response body in xml format, or null on error
     */
    public static String getConfig(String authToken, String currentServer, Context context) {
        try {
            HttpRequest request = createRequest(currentServer, HttpRequest.METHOD_GET);
            prepareCookies(request, authToken);
            setUserAgent(context, request);
            String body = request.body();
            request.disconnect();
            return body;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs in on the server.
     *
     * @return the "CrushAuth" cookie value to use for further requests, the failure value
     * if the server's XML response says so, or null on error
     */
    public static String login(String user, String password, String currentServer, Context context) {
        EvLog.u("Trying to login");
        try {
            // The credentials go URL-encoded in the POST body, not in the URL; for example, 'a
            // b&c' is sent as 'a+b%26c'.
            String crushUserCookie = String.format("command=%s&username=%s&password=%s", "login", URLEncoder.encode(user, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
            HttpRequest request = createRequest(currentServer, HttpRequest.METHOD_POST);
            setUserAgent(context, request);
            OutputStream os = request.getConnection().getOutputStream();
            os.write(crushUserCookie.getBytes("UTF8"));
            request.code();
            // Only the first Set-Cookie header that contains CrushAuth= is used.
            List<String> cookies = request.getConnection().getHeaderFields().get("Set-Cookie");
            String authCookie = "";
            for (String cookie : cookies) {
                if (cookie.contains("CrushAuth=")) {
                    authCookie = cookie;
                    break;
                }
            }

            // Takes the text between 'CrushAuth=' (10 characters) and the next ';', so
            // 'CrushAuth=abc123; path=/' yields 'abc123'. If no header matched, authCookie is
            // empty, both indexOf calls give -1, and substring throws, so login returns null.
            authCookie = authCookie.substring(authCookie.indexOf("CrushAuth=") + 10, authCookie.indexOf(";", authCookie.indexOf("CrushAuth=")));

            String responseBody = request.body();
	    /* Check for CrushFtp specific result.*/
            XMLParser parser = new XMLParser(responseBody);
            String tagValue = parser.getTagValue(CConstant.RESPONSE_TAG_NAME);
            request.disconnect();
            // The XML result is checked after the cookie, so a failure tag wins even when a cookie
            // was found.
            if (tagValue.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE))
                return CConstant.RESPONSE_TAG_FAILURE_VALUE;
            return authCookie;
        } catch (Exception Ex) {
            EvLog.u("Login failed: " + Ex.getMessage());
            return null;
        }
    }

    /**
     * @return 1 if login is success, 2 - login failure, 3 - error on login
     */
    public static int isLoginSuccess(String user, String password, String currentServer, Context context) {
        // Logs out right away so the check leaves no session open; logout ignores null, empty or
        // failure tokens.
        try {
            String result = login(user, password, currentServer, context);
            logout(user, password, result, currentServer);
            // login gives null when the server can't be reached and "failure" when it refuses.
            if (result == null)
                return LOGIN_EXCEPTION;
            if (!result.isEmpty() && !result.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE))
                return LOGIN_SUCCESS;
            else
                return LOGIN_FAILURE;
        } catch (Exception e) {
            return LOGIN_EXCEPTION;
        }
    }


    /**
     * A new UserAgentUtility is built for each request, so the GPS state and the other parts are
     * read afresh each time.
     */
    private static void setUserAgent(Context context, HttpRequest request) {
        request.userAgent(new UserAgentUtility(context).getUserAgentValue());
    }

    private static void printHeadersInLog(HttpURLConnection request) {
        //get all headers
        for (Map.Entry<String, List<String>> entry : request.getHeaderFields().entrySet()) {
            Log.v(TAG_HTTP, "header : " + "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
        }
    }

    /**
     * The c2f parameter carries the last four characters of the token. A token shorter than four
     * characters throws and returns false. The failure value of a refused login is no token.
     */
    public static boolean logout(String user, String password, String authToken, String current_server) {
        if (authToken == null || authToken.isEmpty() || authToken.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE))
            return false;
        try {
            int substringIndex = 4;
            String last_four_char = authToken.substring(authToken.length() - substringIndex);
            // For the token 'abc123', the request URL ends with /?command=logout&c2f=c123; the
            // command goes in the query string of a POST.
            String logoutBody = "command=logout&c2f=" + last_four_char;
            String appendServerURL = "/?" + logoutBody;
            HttpRequest request = createRequest(current_server + appendServerURL, HttpRequest.METHOD_POST);
            prepareCookies(request, authToken);
            request.code();
            request.disconnect();
            return true;
        } catch (Exception Ex) {
            return false;
        }
    }

    /**
     * Posts command=makedir with path set to '/' plus name_file, so 'a/b' gives path=/a/b,
     * together with the cookie and c2f. Returns the HTTP code, or 0 when anything throws,
     * including a null or short token.
     */
    public static int makeDirectory(String name_file, String authToken, String current_server) {
        int code = 0;
        try {
            HttpRequest request = createRequest(current_server, HttpRequest.METHOD_POST);
            prepareCookies(request, authToken);
            int substringIndex = 4;
            String last_four_char = authToken.substring(authToken.length() - substringIndex);
            String makeDirCookie = "command=makedir&path=/" + name_file + "&" + "c2f=" + last_four_char;
            request.getConnection().getOutputStream().write(makeDirCookie.getBytes("UTF8"));
            code = request.code();
            request.disconnect();
        } catch (Exception e) {
            processException(e);
        }
        return code;
    }

    /**
     * @param authToken - auth token
     */
    public static int deleteFile(String name_file, String authToken, String currentServerURL) {
        int code = 0;

        try {
            HttpRequest request = createRequest(currentServerURL, HttpRequest.METHOD_POST);
            prepareCookies(request, authToken);
            int substringIndex = 4;
            String last_four_char = authToken.substring(authToken.length() - substringIndex);

            String deleteFileCookie = "command=delete&names="+name_file +"&" + "c2f=" + last_four_char;
            request.getConnection().getOutputStream().write(deleteFileCookie.getBytes("UTF8"));
            code = request.code();
            request.disconnect();
        } catch (Exception e) {
            processException(e);
        }

        return code;
    }

    /**
     * @param currentServerURL - for example http://203.0.113.21:8090
     */
    private static int addKeywords(String keywordsForImagePath, String authToken, String currentServerURL, String keywords) {
        int code = 0;
        try {
            HttpRequest request = createRequest(currentServerURL, HttpRequest.METHOD_POST);
            prepareCookies(request, authToken);
            int substringIndex = 4;
            String last_four_char = authToken.substring(authToken.length() - substringIndex);
            Random random = new Random();
            double value = random.nextDouble();
            String addKeywordsCookie = String.format(LOCALE, "command=editKeywords&keywords=%s&names=%s&random=%f&c2f=%s", URLEncoder.encode(keywords, "UTF-8"), keywordsForImagePath, value, last_four_char);
            request.getConnection().getOutputStream().write(addKeywordsCookie.getBytes("UTF8"));
            code = request.code();
            request.disconnect();
        } catch (Exception e) {
            processException(e);
        }
        return code;
    }

    /**
     * Logs and prints the exception, reports it through Mint, and returns false so callers can
     * return its result directly.
     */
    private static boolean processException(Exception e) {
        EvLog.u("Exc during uploading process: " + e.getMessage());
        e.printStackTrace();

        //also send the logs
        Mint.logException(e);

        return false;
    }

    /**
     * Sets the Cookie header to the single CrushAuth cookie, for example 'CrushAuth=abc123;'; it
     * must run before the connection is opened.
     */
    private static void prepareCookies(HttpRequest request, String authToken) {
        String token = String.format(LOCALE, "CrushAuth=%s;", authToken);
        request.getConnection().setRequestProperty("Cookie", token);
    }

    /**
     * Every request here is built by this method, so caches are off for all of them; GET requests
     * keep output disabled.
     */
    private static HttpRequest createRequest(String url, String method) {
        HttpRequest request = new HttpRequest(url, method);
        request.useCaches(false);
        // A request that sends a body needs output enabled on the JDK's HttpURLConnection.
        if (!HttpRequest.METHOD_GET.equals(method)) {
            request.getConnection().setDoOutput(true);
        }
        return request;
    }
}
