package com.Jalvotec.Playersuper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the scrambled signature ("s") of a stream into the one its URL needs. The player script of
 * the player id holds one function that splits the signature into characters, calls members of one
 * helper object on them in turn and joins them again. The members are told apart by their bodies:
 * reverse() turns the characters round, splice(0,n) drops the first n, and the other swaps
 * character 0 with character n % length.
 */
public class SignatureDecipher {

    public static String decryptSignature(String sig, String playerId) {
        String script = YoutubeUtils.fetchUrl("https://www.youtube.com/yts/jsbin/player-" + playerId + ".js");
        Matcher function = Pattern.compile("function\\(a\\)\\{a=a\\.split\\(\"\"\\);(.+?)return a\\.join\\(\"\"\\)")
                .matcher(script);
        // Without the function, group(1) throws and the caller keeps the stream as it was.
        function.find();
        Matcher step = Pattern.compile("([\\w$]+)\\.([\\w$]+)\\(a(?:,(\\d+))?\\)").matcher(function.group(1));
        StringBuilder chars = new StringBuilder(sig);
        while (step.find()) {
            String body = memberBody(script, step.group(1), step.group(2));
            int n = step.group(3) == null ? 0 : Integer.parseInt(step.group(3));
            if (body.contains("reverse")) {
                chars.reverse();
            } else if (body.contains("splice")) {
                chars.delete(0, n);
            } else {
                char first = chars.charAt(0);
                chars.setCharAt(0, chars.charAt(n % chars.length()));
                chars.setCharAt(n % chars.length(), first);
            }
        }
        return chars.toString();
    }

    /**
     * The body of member in the object defined as "var object={...}".
     */
    private static String memberBody(String script, String object, String member) {
        Matcher body = Pattern.compile(Pattern.quote(member) + ":function\\([^)]*\\)\\{([^}]*)\\}").matcher(script);
        body.find(script.indexOf("var " + object + "={"));
        return body.group(1);
    }
}
