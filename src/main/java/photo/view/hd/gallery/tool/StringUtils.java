package photo.view.hd.gallery.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {


    public static String findInvalidFileChar(String s) {
        // Matches a single backslash, slash, colon, asterisk, question mark, quote, dot, angle
        // bracket or pipe.
        String EXCEPTION_CHAR = "[\\\\/:*?\"\\.<>|]";
        Pattern p = Pattern.compile(EXCEPTION_CHAR);
        Matcher m = p.matcher(s);
        // find() looks for such a character anywhere in the string. Then the pattern text itself
        // is returned, otherwise null.
        boolean isSpecialCharacter = m.find();
        if (isSpecialCharacter) {
            return EXCEPTION_CHAR;
        } else {
            return null;
        }
    }

    /**
     * 过滤字符窜中所有的空格
     */
    public static String removeWhitespace(String str) {
        // A null input gives an empty string.
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        } else {
            return "";
        }
    }

}
