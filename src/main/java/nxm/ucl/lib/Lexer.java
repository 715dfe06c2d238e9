package nxm.ucl.lib;

/**
 * Lexical tokens of a source text. A parser (e.g. {@link JavaParser}) cuts the text into tokens,
 * each holding its kind and its exact text, so the text can be rebuilt from them.
 */
public class Lexer {

    /** A token: its kind (e.g. NEW_LINE, WHITESPACE, BLOCK_CMT, LINE_CMT) and its exact text. */
    public static class Token {
        private final String name;
        private final String str;

        public Token(String name, String str) {
            this.name = name;
            this.str = str;
        }

        public String getName() { return name; }

        public String getString() { return str; }

        /**
         * For example IDENT[foo].
         */
        public String toString() { return name + "[" + str + "]"; }
    }
}
