/*
 * Turns doubled brackets into single ones and escapes lone brackets with a backslash, so "[[a]]"
 * becomes "[a]" and "a[b" becomes "a\[b". Doubled pairs nested inside an outer pair keep both
 * brackets, tracked by the offset depth counter.
 */
package DordeNor;

class BracketEscaper {
	static String escapeBrackets(String input) {
		int offset = 0;
		int index = 0;
		String output = "";

		for(index = 1; index < input.length(); index++) {
			char char1 = input.charAt(index - 1);
			char char2 = input.charAt(index);

			if(char1 == '[') {
				if(char2 == '[') {
					output += '[';
					index += 1;
					if(offset++ != 0) {
						output += '[';
					}
				} else {
					output += '\\';
					output += '[';
				}
			} else if(char1 == ']') {
				if(char2 == ']') {
					output += ']';
					index += 1;
					if(offset-- != 1) {
						output += ']';
					}
				} else {
					output += '\\';
					output += ']';
				}
			} else {
				output += char1;
			}
		}

		// The loop reads one character behind, so the last character is appended only when it was
		// not consumed as the second half of a doubled pair.
		if(index == input.length()) {
			output += input.charAt(input.length() - 1);
		}

		return output;
	}
}
