package nxm.ucl.lib;

import java.util.ArrayList;

/**
 * Cuts Java source lines into lossless tokens: joining the strings of all tokens gives back the
 * lines, each followed by a NEW_LINE token. Token names: NEW_LINE, WHITESPACE, BLOCK_CMT,
 * LINE_CMT, STRING, CHAR, IDENT, NUMBER, SYMBOL. A block comment or text block that spans
 * lines is split at the line ends.
 */
public class JavaParser {

    private final String[] lines;

    public JavaParser(String[] lines) {
        this.lines = lines;
    }

    public Lexer.Token[] getTokens() {
        ArrayList<Lexer.Token> toks = new ArrayList<Lexer.Token>();
        // Both states carry over to the next line, so multi-line comments and text blocks continue
        // there.
        boolean inComment = false, inTextBlock = false;
        for (String line : lines) {
            // An empty line yields only its NEW_LINE token.
            int n = line.length(), i = 0;
            while (i < n) {
                int s = i;
                char c = line.charAt(i);
                String name;
                if (inComment) {
                    int e = line.indexOf("*/", i);
                    inComment = (e < 0);
                    i = inComment ? n : e + 2;
                    name = "BLOCK_CMT";
                } else if (inTextBlock) {
                    // The closing triple quote is searched from the line start, with backslash
                    // escapes skipped.
                    int e = endOfQuote(line, i, "\"\"\"");
                    inTextBlock = (e < 0);
                    i = inTextBlock ? n : e;
                    name = "STRING";
                } else if (Character.isWhitespace(c)) {
                    while (i < n && Character.isWhitespace(line.charAt(i))) i++;
                    name = "WHITESPACE";
                } else if (line.startsWith("//", i)) {
                    i = n;
                    name = "LINE_CMT";
                } else if (line.startsWith("/*", i)) {
                    int e = line.indexOf("*/", i + 2);
                    inComment = (e < 0);
                    i = inComment ? n : e + 2;
                    name = "BLOCK_CMT";
                } else if (line.startsWith("\"\"\"", i)) {
                    int e = endOfQuote(line, i + 3, "\"\"\"");
                    inTextBlock = (e < 0);
                    i = inTextBlock ? n : e;
                    name = "STRING";
                } else if (c == '"' || c == '\'') {
                    int e = endOfQuote(line, i + 1, String.valueOf(c));
                    // An unclosed string or char runs to the line end, and no state carries over.
                    i = (e < 0) ? n : e;
                    name = (c == '"') ? "STRING" : "CHAR";
                } else if (Character.isJavaIdentifierStart(c)) {
                    while (i < n && Character.isJavaIdentifierPart(line.charAt(i))) i++;
                    name = "IDENT";
                } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(line.charAt(i + 1)))) {
                    boolean hex = line.startsWith("0x", i) || line.startsWith("0X", i);
                    for (i++; i < n; i++) {
                        char d = line.charAt(i), p = line.charAt(i - 1);
                        // An exponent sign keeps 1e-5 one token. In hex, E is a digit, so in
                        // 0x1E+2 the + is a symbol.
                        boolean sign = (d == '+' || d == '-') && !hex && (p == 'e' || p == 'E');
                        // Letters cover hex digits and suffixes (0xFF, 10L, 1f), and _ covers
                        // digit separators.
                        if (!Character.isLetterOrDigit(d) && d != '_' && d != '.' && !sign) break;
                    }
                    name = "NUMBER";
                } else {
                    i++;
                    name = "SYMBOL";
                }
                toks.add(new Lexer.Token(name, line.substring(s, i)));
            }
            // Added after every line, the last included, so the joined tokens end with a newline.
            toks.add(new Lexer.Token("NEW_LINE", "\n"));
        }
        return toks.toArray(new Lexer.Token[0]);
    }

    /** Index just past the closing quote q at or after i (backslash escapes skipped), or -1 if the line has none. */
    private static int endOfQuote(String line, int i, String q) {
        while (i < line.length()) {
            // A backslash skips the next character, so \" does not close. A trailing backslash
            // steps past the end and gives -1.
            if (line.charAt(i) == '\\') i += 2;
            else if (line.startsWith(q, i)) return i + q.length();
            else i++;
        }
        return -1;
    }
}
