package unnamed;

import android.net.Uri;

/**
 * 解析 otpauth://totp/label?secret=... 形式的二维码内容
 */
public class QrUriParser {

    public static Uri parseUri(String content) {
        // Trimming removes spaces or newlines that a scanner leaves around the text.
        return Uri.parse(content.trim());
    }

    /**
     * @return 路径中的标签（如 Issuer:user），没有时为空字符串
     */
    public static String getLabel(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * @return secret参数，没有时为空字符串
     */
    public static String getSecret(Uri uri) {
        String secret = uri.getQueryParameter("secret");
        return secret == null ? "" : secret;
    }
}
