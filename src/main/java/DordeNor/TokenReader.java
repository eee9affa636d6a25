package DordeNor;

/**
 * Parses a space-delimited sequence of tokens.
 */
class TokenReader {

    /**
     * <code>String</code> being parsed.
     */
    private String input;

    /**
     * Current position in <code>input</code>.
     */
    private int pos = 0;

    /**
     * Maximum position of <code>input</code>.
     */
    private int end;

    /**
     * Constructs a reader for a <code>String</code> expression.
     *
     * @param s <code>String</code> to parse.
     */
    TokenReader(String s) {
        this(s, false);
    } // 1-arg constructor

    /**
     * Constructs a reader for a <code>String</code> expression.
     *
     * @param s <code>String</code> to parse.
     * @param inParens parse enclosing parentheses
     */
    TokenReader(String s, boolean inParens) {
        input = s;
        end = s.length();
        // Only one leading '(' and one trailing ')' are dropped, even if they are unbalanced. An
        // empty string is left as is.
        if (inParens && (end > 0)) {
            if (s.charAt(0) == '(') {
                pos++;
            }
            if (s.charAt(end - 1) == ')') {
                end--;
            }
        }
    } // 2-arg constructor

    /**
     * Extracts the next token.
     *
     * @return Next space-delimited token, or quoted string.
     *         Empty <code>String</code> indicates end of input.
     */
    String nextToken() {
        return nextValue(true);
    }

    /**
     * Extracts the next value.
     *
     * @param removeQuote unused
     * @return Next space-delimited value, or quoted string without its quotation marks.
     *         Empty <code>String</code> indicates end of input.
     */
    String nextValue(boolean removeQuote)  {
        if (!hasMore()) {
            return "";
        }

        try {
            int first = pos;
            char c = input.charAt(pos++);
            // Leading spaces are skipped, and first is then set to the first non-space character.
            while (c == ' ') {
                c = input.charAt(pos++);
            }
            first = pos - 1;
            String token;
            // A literal {n} is followed by CRLF and n characters. In "{3}\r\nabc rest" the token
            // is "abc", and pos ends after the following space.
            if (c == '{') {
                int tokenEnd = input.indexOf('}', pos);
                int inLen = Integer.parseInt(
                    input.substring(first + 1, tokenEnd));
                pos = tokenEnd + 1 + "\r\n".length() + inLen;
                tokenEnd = pos;
                if ((pos < end) && (input.charAt(pos) == ' ')) {
                    pos++;
                }
                token = input.substring(tokenEnd - inLen, tokenEnd);
            } else if (c == '"') {
                StringBuffer valueBuf = new StringBuffer();
                // readQuoted stops on the closing quote; adding 2 skips that quote and one
                // separator after it.
                pos = readQuoted(input, pos, valueBuf);
                pos = pos + 2;
                token = valueBuf.toString();
            } else if (c == '(') {
                // recognize a String Array
                int numParen = 1;
                // A parenthesized list is returned whole, parentheses included. Literals and
                // quoted text are skipped, so a ')' inside them does not count.
                while (pos < end) {
                    c = input.charAt(pos++);
                    switch (c) {
                    case '(':
                        numParen++;
                        break;
                    case ')':
                        numParen--;
                        break;
                    case '{':
                        {
                        int tokenEnd = input.indexOf('}', pos);
                        int inLen = Integer.parseInt(
                            input.substring(pos, tokenEnd));
                        pos = tokenEnd + 1 + "\r\n".length() + inLen;
                        }
                        break;
                    case '"':
                        // skip quote sequence
                        pos = input.indexOf('"', pos);
                        // A quote preceded by an odd number of backslashes is escaped, so the
                        // search moves to the next quote. An even number means the backslashes
                        // escape each other.
                        while (input.charAt(pos - 1)  == '\\') {
                            c = input.charAt(pos - 1);
                            if (c == '\\') {
                                int backslashNum = 1;
                                while (input.charAt(pos - 1 - backslashNum) == '\\') {
                                    backslashNum++;
                                }
                                if ((backslashNum % 2) == 0) {
                                    break;
                                }
                                pos = input.indexOf('"', pos + 1);
                            }
                        }
                        pos++;
                        break;
                    }
                    if (numParen == 0) {
                        break;
                    }
                }
                int tokenEnd = pos;
                if ((pos < end) && (input.charAt(pos) == ' ')) {
                    pos++;
                }
                return input.substring(first, tokenEnd);
            } else {
                pos = input.indexOf(' ', pos);
                pos = pos + 1;
                // With no further space, indexOf gives -1 and pos becomes 0. The token then runs
                // to end, which excludes a ')' stripped by the constructor.
                if (pos == 0) {
                    // beyond end
                    pos = end + 1;
                }
                token = input.substring(first, pos - 1);
            }

            return token;
        } catch (IndexOutOfBoundsException ex) {
            pos = end;
            return "";
        }
    } // nextValue

    /**
     * Extracts the last quoted value string.
     *
     * @return Last quoted value.
     *         Empty <code>String</code> if none was found.
     */
    String lastQuoted() {
        if (!hasMore()) {
            return "";
        }

        try {
            int end = input.lastIndexOf('"');
            int start = input.lastIndexOf('"', end - 1);
            //  Make sure it was a real quote and not an embedded quote
            while (input.charAt(start - 1) == '\\') {
              start = input.lastIndexOf('"', start - 1);
            }
            return input.substring(start + 1, end);
        } catch (IndexOutOfBoundsException ex) {
            return "";
        }
    } // lastQuote

    static int readQuoted(String s, int pos,  StringBuffer buf) {
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (c == '"') {
                break;
            } else if (c == '\\') {
                // move past escape
                if (pos < (s.length() - 1)) {
                    pos++;
                    //  Keep the backslash unless it escapes \" or \\.
                    char nextC = s.charAt(pos);
                    // For example, a\"b gives a"b and a\\b gives a\b, while a\nb keeps its
                    // backslash.
                    if (nextC != '\"' && nextC != '\\') {
                        buf.append(c);
                    }
                    c = nextC;
                }
            }
            buf.append(c);
            pos++;
        }
        return pos;
    }

    static String quote(String s, boolean onlyQuotes) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c == '\\') || (c == '\"')) {
                // With onlyQuotes, a quote or backslash in the first or last position is dropped.
                // So quote("\"ab\"", true) gives ab wrapped in quotes.
                if (onlyQuotes && ((i == 0) || ((i + 1) == s.length()))) {
                    continue;
                }
                strBuf.append('\\');
            }
            strBuf.append(c);
        }
        return '\"' + strBuf.toString() + '\"';
    }

    /**
     * Determines whether the input string has more to parse.
     *
     * @return <code>true</code> if more string can be parsed;
     *         <code>false</code> otherwise.
     */
    boolean hasMore() {
        return pos < end;
    } // hasMore
}
