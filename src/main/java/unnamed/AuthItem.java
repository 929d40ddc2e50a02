package unnamed;

/**
 * 二次认证请求的条目类型
 */
public class AuthItem {
}
