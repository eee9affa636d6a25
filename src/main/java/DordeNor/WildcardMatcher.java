/*
 * Recursively matches a string against a wildcard pattern one pattern element at a time. '*'
 * matches any run, including an empty one, '?' matches any one character, '[...]' matches one
 * character from a set of characters or ranges, and a backslash makes the next pattern character
 * literal. Both shorter entry points start at index zero and compare case-sensitively.
 */
package DordeNor;

class WildcardMatcher {
	public static boolean matches(String str, String wc) {
		return WildcardMatcher.matchesChars(str.toCharArray(), 0, wc.toCharArray(), 0);
	}

	public static boolean matchesChars(char[] str, int si, char[] wc, int wi) {
		return matchesCharsWithCase(str, si, wc, wi, false);
	}

	public static boolean matchesCharsWithCase(char[] str, int si, char[] wc, int wi, boolean ignoreCase) {
		// The pattern is exhausted.
		if (wc.length == wi) {
			if (str.length == si) {
				return true;
			} else {
				return false;
			}
		}

		// Only a star can match at the end of the string, because '?', a set or a literal each
		// needs one more character.
		if (str.length == si && wc[wi] != '*') {
			return false;
		}

		if (wc[wi] == '*') {
			wi++;

			// A trailing star matches whatever is left of the string.
			if (wc.length == wi) {
				return true;
			}

			// Try the rest of the pattern at every position up to and including the end.
			while (!WildcardMatcher.matchesCharsWithCase(str, si, wc, wi, ignoreCase)) {
				// For "*c" against "abc", the remaining "c" fails at positions 0 and 1 and matches
				// at 2. Failing even at the string's end gives false.
				if (str.length == si) {
					return false;
				}

				si++;
			}

			return true;
		} else if (wc[wi] == '?') {
			wi++;
			si++;
		} else {
			if (wc[wi] == '[') {
				wi++;

				while(true) {
					while (wc[wi] != ']') {
						if (wc.length == wi) {
							return false;
						}

						// A matching set member ends the set: the inner loop moves wi past the
						// closing bracket, and matching continues after both the set and the
						// character. Set comparisons ignore the ignoreCase flag.
						if (wc[wi] == str[si]) {
							while(true) {
								while(wc[wi] != ']') {
									if (wc.length == wi) {
										wi--;
										break;
									}

									wi++;
								}

								wi++;
								si++;
								break;
							}

							return WildcardMatcher.matchesCharsWithCase(str, si, wc, wi, ignoreCase);
						}

						if (wc[wi + 1] != '-') {
							wi++;
						} else {
							if (wc.length <= wi + 2) {
								return false;
							}

							char endChar = wc[wi + 2];

							// A range accepts its ends in either order, so "[a-c]" and "[c-a]"
							// both match 'b'.
							if ((wc[wi] <= str[si] && endChar >= str[si]) || (wc[wi] >= str[si] && endChar <= str[si])) {
								while(true) {
									while(wc[wi] != ']') {
										if (wc.length == wi) {
											wi--;
											break;
										}

										wi++;
									}

									wi++;
									si++;
									break;
								}

								return WildcardMatcher.matchesCharsWithCase(str, si, wc, wi, ignoreCase);
							}

							// A range that does not match skips its three pattern characters.
							wi += 2;
							wi++;
						}
					}

					// Reaching the closing bracket means no member or range matched.
					return false;
				}
			} else {
				if (wc[wi] == '\\') {
					++wi;

					if (wc.length == wi) {
						return false;
					}
				}

				char cwc = wc[wi];
				char cstr = str[si];

				// Case folding applies only to literal characters, after any backslash escape.
				if (ignoreCase) {
					cwc = Character.toUpperCase(cwc);
					cstr = Character.toUpperCase(cstr);
				}

				if (cwc != cstr) {
					return false;
				}

				wi++;
				++si;
			}
		}

		// '?' and a matched literal both advance each index by one before recursing on the rest.
		return WildcardMatcher.matchesCharsWithCase(str, si, wc, wi, ignoreCase);
	}
}
