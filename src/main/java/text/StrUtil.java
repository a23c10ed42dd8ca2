package text;

/**
 * 文字列の連結
 */
public final class StrUtil {

    private StrUtil() {
    }

    // a + b を StringBuilder で返す（続きは呼び出し側で足す）
    public static StringBuilder appendToBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
