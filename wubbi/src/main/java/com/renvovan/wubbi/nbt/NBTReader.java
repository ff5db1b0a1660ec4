/*
 * Turns NBT into Tag trees from binary data, read from a file or a byte array, or from a bracketed
 * text notation. The text path runs readString, which scans characters into Token objects, retypes
 * plain text by its suffix and hands the tokens to readTokens, which groups them recursively by
 * brackets, colons and commas. The binary path runs getTag, which reads a type byte, a
 * length-prefixed name and a payload, recursing for lists and compounds and advancing by the
 * lengths of the tags it builds. getLength measures an encoded tag without building it, and
 * checkedCount bounds declared counts by the bytes remaining.
 */
package com.renvovan.wubbi.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class NBTReader {

	/**
	 * Loads the whole content into memory in 8192-byte reads before decoding, so the result is the
	 * tag that starts at byte 0 of the decompressed or raw data.
	 */
	public static Tag readFile(String file) throws IOException {
		NBTByteArrayBuilder builder = new NBTByteArrayBuilder();
		InputStream fileInputStream = null;
		InputStream input = null;
		fileInputStream = new BufferedInputStream(new FileInputStream(file));
		// Fall back to the raw stream, from its start, if the file is not gzip-compressed
		fileInputStream.mark(16);
		try {
			// The GZIPInputStream constructor reads the header at once and throws when the gzip
			// magic bytes are missing, which sends control to the reset back to the mark.
			input = new GZIPInputStream(fileInputStream);
		} catch (Exception e) {
			fileInputStream.reset();
			input = fileInputStream;
		}
		try (InputStream in = input) {
			byte[] buffer = new byte[8192];
			int length = in.read(buffer);
			while (length > -1) {
				// A short read keeps only its first length bytes through getPart, and a -1 from
				// read ends the loop.
				builder.add(length == buffer.length ? buffer : NBTUtils.getPart(buffer, 0, length));
				length = in.read(buffer);
			}
		}
		return readBytes(builder.getArray());
	}
	
	/**
	 * Each line is rejoined with a newline, so line breaks act like any other whitespace in
	 * readString and separate tokens.
	 */
	public static Tag readTextFile(String file) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		}
		return readString(sb.toString());
	}
	
	/**
	 * Works in two passes: a scan turns characters into tokens, then plain text tokens are retyped
	 * into numbers, booleans or strings. textStart marks the start of pending text, or -1 if there
	 * is none; singleEscape means the previous character was a backslash; multiEscape means the
	 * scan is inside double quotes; interruptedString lets the next text piece be appended to the
	 * last text token.
	 */
	public static Tag readString(String nbt) {
		int currentType = 0;
		boolean singleEscape = false;
		boolean multiEscape = false;
		int textStart = -1;
		boolean interruptedString = false;
		ArrayList<Token> structure = new ArrayList<Token>();
		for (int pos = 0; pos < nbt.length(); pos++) {
			char currentChar = nbt.charAt(pos);
			// Unescaped whitespace outside quotes ends the pending text and marks it interrupted,
			// so text that resumes after it is glued onto the same token: for a b, the pieces a
			// and b become the one token ab.
			if (Character.isWhitespace(currentChar)) {
				if (textStart == -1) continue;
				if (!multiEscape && !singleEscape) {
					structure.add(new TokenText(nbt.substring(textStart, pos)));
					interruptedString = true;
					textStart = -1;
					continue;
				}
			}
			// The codes for brackets, colon and comma equal their token types. 1 (quote), 2
			// (backslash) and the 10 set below are only scan states, and 10 here means a character
			// inside quotes, unrelated to TokenByte.
			switch (currentChar) {
				case ',':
					currentType = 8;
					break;
				case ':':
					currentType = 7;
					break;
				case '}':
					currentType = 4;
					break;
				case ']':
					currentType = 6;
					break;
				case '{':
					currentType = 3;
					break;
				case '[':
					currentType = 5;
					break;
				case '\\':
					currentType = 2;
					break;
				case '"':
					currentType = 1;
					break;
				default:
					currentType = 0;
					break;
			}
			// The escape check runs before the quote check, so an escaped character counts as
			// plain text outside quotes and as quoted content inside them. Outside quotes the
			// backslash itself is dropped; inside quotes it stays in the text, so a quoted a\"b
			// keeps all four characters.
			if (singleEscape) {
				currentType = 0;
				singleEscape = false;
			}
			if (multiEscape && currentType != 1 && currentType != 2) {
				currentType = 10;
			}
			// A structural character ends the pending unquoted text, and text that follows
			// whitespace or a backslash is appended to the previous text token. Tracing a\,b: the
			// backslash flushes a, the escaped comma starts new text, and at the end a plus ,b
			// gives the single token a,b.
			if (textStart > -1 && currentType > 0 && !multiEscape) {
				if (interruptedString && structure.size() > 0 && structure.get(structure.size() - 1).getType() == 0) {
					TokenText text = (TokenText) structure.get(structure.size() - 1);
					String value = text.value;
					text.value = value + nbt.substring(textStart, pos);
					interruptedString = false;
				} else {
					structure.add(new TokenText(nbt.substring(textStart, pos)));
				}
				textStart = -1;
			} else if (textStart == -1 && currentType == 0) {
				textStart = pos;
			}
			switch (currentType) {
			case 1:
				// A closing quote emits the content between the quotes as a string token, which
				// the retyping pass never touches, so a quoted 5 stays a string.
				if (multiEscape) {
					structure.add(new TokenString(nbt.substring(textStart, pos)));
					multiEscape = false;
					textStart = -1;
				} else {
					multiEscape = true;
					textStart = pos + 1;
				}
				break;
			case 2:
				singleEscape = true;
				interruptedString = true;
				break;
			case 3:
				structure.add(new TokenCurledBracketOpen());
				break;
			case 4:
				structure.add(new TokenCurledBracketClose());
				break;
			case 5:
				structure.add(new TokenSquareBracketOpen());
				break;
			case 6:
				structure.add(new TokenSquareBracketClose());
				break;
			case 7:
				structure.add(new TokenColon());
				break;
			case 8:
				structure.add(new TokenComma());
				break;
			}
		}
		// Text still pending at the end is flushed. With an unclosed quote the substring starts
		// one character earlier to keep the opening quote, so an unclosed "abc ends as text that
		// includes the quote.
		if (textStart > -1) {
			if (interruptedString && structure.size() > 0 && structure.get(structure.size() - 1).getType() == 0) {
				TokenText text = (TokenText) structure.get(structure.size() - 1);
				String value = text.value;
				text.value = value + nbt.substring(multiEscape ? textStart - 1 : textStart, nbt.length());
			} else {
				structure.add(new TokenText(nbt.substring(multiEscape ? textStart - 1 : textStart, nbt.length())));
			}
		}
		// Retypes by the last character: a b, s, l, f or d suffix parses the rest as that type, so
		// 5b is a byte and 2.5f a float. A failed parse, such as 300b being out of byte range,
		// breaks out and leaves the text to become a string. Other text tries int, then double (so
		// 1.5 is a double), then true or false in any letter case.
		for (int i = 0; i < structure.size(); i++) {
			if (structure.get(i).getType() == 0) {
				String value = ((TokenText) structure.get(i)).value;
				switch (value.charAt(value.length() - 1)) {
				case 'b':
				case 'B':
					try {
						byte b = Byte.parseByte(value.substring(0, value.length() - 1));
						structure.set(i, new TokenByte(b));
						break;
					} catch (Exception e) {
						break;
					}
				case 's':
				case 'S':
					try {
						short s = Short.parseShort(value.substring(0, value.length() - 1));
						structure.set(i, new TokenShort(s));
						break;
					} catch (Exception e) {
						break;
					}
				case 'l':
				case 'L':
					try {
						long l = Long.parseLong(value.substring(0, value.length() - 1));
						structure.set(i, new TokenLong(l));
						break;
					} catch (Exception e) {
						break;
					}
				case 'f':
				case 'F':
					try {
						float f = Float.parseFloat(value.substring(0, value.length() - 1));
						structure.set(i, new TokenFloat(f));
						break;
					} catch (Exception e) {
						break;
					}
				case 'd':
				case 'D':
					try {
						double d = Double.parseDouble(value.substring(0, value.length() - 1));
						structure.set(i, new TokenDouble(d));
						break;
					} catch (Exception e) {
						break;
					}
				default:
					try {
						int in = Integer.parseInt(value);
						structure.set(i, new TokenInt(in));
						break;
					} catch (Exception ei) {
					}
					try {
						double d = Double.parseDouble(value);
						structure.set(i, new TokenDouble(d));
						break;
					} catch (Exception ed) {
					}
					if (value.toLowerCase().equals("true")) {
						structure.set(i, new TokenBool(true));
						break;
					}
					if (value.toLowerCase().equals("false")) {
						structure.set(i, new TokenBool(false));
						break;
					}
				}
				// Anything that could not be parsed as a typed value becomes a string
				if (structure.get(i).getType() == 0) {
					structure.set(i, new TokenString(value));
				}
			}
		}
		return readTokens(structure);
	}
	
	/**
	 * Returns null for anything it cannot assemble, and the recursive calls pass that null upward.
	 * A leading string token followed by a colon becomes the name. An opening bracket then starts
	 * a compound or a list; otherwise only the single token after the name is read, and tokens
	 * after the matching closing bracket are ignored.
	 */
	private static Tag readTokens(List<Token> tokens) {
		if (tokens.size() > 1) {
			int index = 0;
			String name = null;
			// Only a string token can be a name, so an unquoted key that retypes as a number or
			// boolean is not one: in {1:2} the member reads as an unnamed int 1, and the compound
			// fails with null.
			if (tokens.get(index).getType() == 9 && tokens.get(index + 1).getType() == 7) {
				name = ((TokenString) tokens.get(index)).value;
				index += 2;
			}
			if (tokens.size() > index) {
				boolean curled = tokens.get(index).getType() == 3;
				boolean square = tokens.get(index).getType() == 5;
				if (curled || square) {
					index++;
					int depth = 0;
					ArrayList<Tag> tags = new ArrayList<Tag>();
					Tag tag = null;
					int lastStart = index;
					// Splits the bracket's contents at commas and at the closing bracket when they
					// sit at depth 0. The depth check runs before this token's own depth change,
					// so the closing bracket both ends the last element and drives depth to -1,
					// which stops the loop.
					for (int i = index; i < tokens.size() && depth > -1; i++) {
						if (depth == 0 && (tokens.get(i).getType() == 8 || tokens.get(i).getType() == (curled ? 4 : 6))) {
							tag = readTokens(tokens.subList(lastStart, i));
							// A first element with no tokens, as in {} or [], stops the scan with
							// no elements instead of failing.
							if (tag == null && lastStart == index) break;
							if (tag == null) return null;
							// Compound members must carry names and list members must not, and
							// every list member must share the first member's tag ID.
							if (curled && tag.name.isEmpty()) return null;
							if (square && !tag.name.isEmpty()) return null;
							if (square && lastStart > index && tags.get(0).getID() != tag.getID()) return null;
							tags.add(tag);
							lastStart = i + 1;
						}
						if (tokens.get(i).getType() == 3 || tokens.get(i).getType() == 5) {
							depth++;
						} else if (tokens.get(i).getType() == 4 || tokens.get(i).getType() == 6) {
							depth--;
						}
					}
					if (curled) {
						tag = new Tag_Compound(name == null ? "" : name, tags.toArray(new Tag[0]));
					} else {
						// The element type picks the container: [1b,2b] becomes a byte array,
						// [1,2] an int array, and a list of quoted a and b a Tag_List of strings.
						// An empty [] becomes an empty byte array.
						if (tags.size() > 0) {
							if (tags.get(0).getID() == NBTTagID.Byte) {
								byte[] list = new byte[tags.size()];
								for (int i = 0; i < tags.size(); i++) list[i] = ((Tag_Byte) tags.get(i)).getValue();
								tag = new Tag_Byte_Array(name == null ? "" : name, list);
							} else if (tags.get(0).getID() == NBTTagID.Int) {
								int[] list = new int[tags.size()];
								for (int i = 0; i < tags.size(); i++) list[i] = ((Tag_Int) tags.get(i)).getValue();
								tag = new Tag_Int_Array(name == null ? "" : name, list);
							} else {
								tag = new Tag_List(name == null ? "" : name, tags.toArray(new Tag[0]), tags.get(0).getID());
							}
						} else {
							tag = new Tag_Byte_Array(name == null ? "" : name, new byte[0]);
						}
					}
					return tag;
				}
				// Without a bracket, only the one token after the optional name is read, so a:5
				// gives an int tag named a.
				if (tokens.size() > index) {
					Tag tag = readTokens(tokens.subList(index, index + 1));
					if (name != null && tag != null) tag.name = name;
					return tag;
				}
			}
		} else if (tokens.size() == 1) {
			// Maps each value token type one-to-one onto its tag class with an empty name. A lone
			// bracket, colon or comma token falls through to null.
			switch (tokens.get(0).getType()) {
			case 9:
				return new Tag_String("", ((TokenString) tokens.get(0)).value);
			case 10:
				return new Tag_Byte("", ((TokenByte) tokens.get(0)).value);
			case 11:
				return new Tag_Short("", ((TokenShort) tokens.get(0)).value);
			case 12:
				return new Tag_Int("", ((TokenInt) tokens.get(0)).value);
			case 13:
				return new Tag_Long("", ((TokenLong) tokens.get(0)).value);
			case 14:
				return new Tag_Float("", ((TokenFloat) tokens.get(0)).value);
			case 15:
				return new Tag_Double("", ((TokenDouble) tokens.get(0)).value);
			case 16:
				return new Tag_Bool("", ((TokenBool) tokens.get(0)).value);
			}
		}
		return null;
	}
	
	/**
	 * Returns an NBTTag reprensation of the NBT represented by <b>nbt</b>.
	 * <br><br>
	 * This method carries the risk of throwing strange errors depending on wrong input.
	 * @param nbt The NBT of the Tag to get in binary form.
	 * @return A Tag that resembles the NBT given to <b>nbt</b>.
	 */
	public static Tag readBytes(byte[] nbt) {
		return getTag(nbt, 0);
	}
	
	/**
	 * Reads the NBT stored by <b>array</b>, starting at index 0.
	 * @param array The array to read the NBT from.
	 * @return A Tag that contains the NBT that was read. 
	 */
	public static Tag getTag(byte[] array) {
		return getTag(array, 0, -1);
	}
	
	/**
	 * Reads the NBT stored by <b>array</b>, starting at the given <b>position</b>.
	 * @param array The array to read the NBT from.
	 * @param position The offset in <b>array</b> to start reading from.
	 * @return A Tag that contains the NBT that was read.
	 */
	public static Tag getTag(byte[] array, int position) {
		return getTag(array, position, -1);
	}
	
	/**
	 * Reads the NBT stored by <b>array</b>, starting at the given <b>position</b>.
	 * @param array The array to read the NBT from.
	 * @param position The offset in <b>array</b> to start reading from.
	 * @param forceType The type to read the payload as. If negative, the type and name are read from <b>array</b>.
	 * @return A Tag that contains the NBT that was read.
	 */
	public static Tag getTag(byte[] array, int position, int forceType) {
		// A named tag is laid out as a type byte, a 2-byte name length, the name, then the
		// payload. An ID byte of 1 to 11 reads all four, while 0 or any other byte yields Tag_End.
		// A forced type reads only the payload, the way list elements are stored.
		if (array == null) return null;
		if (forceType > -1 || (array[position] > 0 && array[position] <= 11)) {
			String name = "";
			if (forceType < 0) {
				forceType = array[position];
				int nameLength = NBTUtils.asShort(NBTUtils.getPart(array, position + 1, 2));
				// The slice handed to asString includes the two length bytes along with the name,
				// the same as for string payloads at type 8.
				name = NBTUtils.asString(NBTUtils.getPart(array, position + 1, nameLength + 2));
				// Skips the type byte, the two length bytes and the name: a name ab at position p
				// leaves the payload at p + 5.
				position += nameLength + 3;
			}
			if (forceType == 1) {
				return new Tag_Byte(name, NBTUtils.asByte(NBTUtils.getPart(array, position, 1)));
			} else if (forceType == 2) {
				return new Tag_Short(name, NBTUtils.asShort(NBTUtils.getPart(array, position, 2)));
			} else if (forceType == 3) {
				return new Tag_Int(name, NBTUtils.asInt(NBTUtils.getPart(array, position, 4)));
			} else if (forceType == 4) {
				return new Tag_Long(name, NBTUtils.asLong(NBTUtils.getPart(array, position, 8)));
			} else if (forceType == 5) {
				return new Tag_Float(name, NBTUtils.asFloat(NBTUtils.getPart(array, position, 4)));
			} else if (forceType == 6) {
				return new Tag_Double(name, NBTUtils.asDouble(NBTUtils.getPart(array, position, 8)));
			} else if (forceType == 7) {
				// A byte array payload is a 4-byte count followed by that many bytes. checkedCount
				// rejects a negative count, or one larger than the bytes after the count, before
				// the slice is taken.
				return new Tag_Byte_Array(name, NBTUtils.getPart(array, position + 4, checkedCount(array, position + 4, NBTUtils.asInt(NBTUtils.getPart(array, position, 4)), 1)));
			} else if (forceType == 8) {
				return new Tag_String(name, NBTUtils.asString(NBTUtils.getPart(array, position, NBTUtils.asShort(NBTUtils.getPart(array, position, 2)) + 2)));
			} else if (forceType == 9) {
				// A list payload is an element type byte (position++ reads it, then steps past
				// it), a 4-byte count, then bare payloads read with the element type forced. Each
				// step advances by the lengthPayload of what addTag returns.
				int listID = NBTUtils.asByte(NBTUtils.getPart(array, position++, 1));
				int listSize = NBTUtils.asInt(NBTUtils.getPart(array, position, 4));
				position += 4;
				// Checks the count at one byte per element against the remaining bytes, so an
				// impossible count fails before the loop instead of driving that many reads.
				checkedCount(array, position, listSize, 1);
				Tag_List list = new Tag_List(name, new Tag[0], NBTTagID.getTagID(listID));
				for (int i = 0; i < listSize; i++) {
					Tag currentTag = getTag(array, position, listID);
					position += list.addTag(currentTag).lengthPayload();
				}
				return list;
			} else if (forceType == 10) {
				Tag_Compound compound = new Tag_Compound(name, new Tag[0]);
				// A compound payload is a run of named child tags ending at a 0 byte, the end
				// marker, or at the end of the array. Each step advances by the child's full
				// length, header included.
				while (position < array.length && array[position] != 0) {
					position += compound.addTag(getTag(array, position)).lengthFull();
				}
				return compound;
			} else if (forceType == 11) {
				// An int array payload is a 4-byte count followed by 4 bytes per int. The count is
				// checked at 4 bytes each against the bytes after the count before the array is
				// allocated.
				int[] value = new int[checkedCount(array, position + 4, NBTUtils.asInt(NBTUtils.getPart(array, position, 4)), 4)];
				position += 4;
				for (int i = 0; i < value.length; i++) {
					value[i] = NBTUtils.asInt(NBTUtils.getPart(array, position + i * 4, 4));
				}
				return new Tag_Int_Array(name, value);
			}
		}
		return new Tag_End();
	}
	
	/**
	 * Throws unless count is at least 0 and count * unitSize fits in the bytes from position to
	 * the end. The product is taken in long so large counts cannot wrap: a count of 2^30 with unit
	 * 4 is 2^32, which would wrap to 0 in int. With 10 bytes, position 6, count 2 and unit 4, 8 >
	 * 4 throws.
	 */
	private static int checkedCount(byte[] array, int position, int count, int unitSize) {
		if (count < 0 || (long) count * unitSize > (long) array.length - position) {
			throw new IllegalArgumentException("Invalid NBT length " + count + " at position " + position);
		}
		return count;
	}
	
	/**
	 * Gets the full length of the tag stored in <b>array</b> starting at <b>position</b>.
	 * @param array The array to get the Tag from.
	 * @param position The starting position to derive a Tag from.
	 * @return The length of the tag stored in <b>array</b> starting at <b>position</b>.
	 */
	public static int getLength(byte[] array, int position) {
		return getLength(array, position, -1);
	}
	
	/**
	 * Gets the full length of the tag stored in <b>array</b> starting at <b>position</b>.
	 * @param array The array to get the Tag from.
	 * @param position The starting position to derive a Tag from.
	 * @param forceType The type to use. If negative, the type and name length are read from <b>array</b>.
	 * @return The length of the tag stored in <b>array</b> starting at <b>position</b>.
	 */
	public static int getLength(byte[] array, int position, int forceType) {
		// Mirrors the layout getTag reads but only sums sizes, and an ID byte outside 1 to 11
		// counts as the one-byte end marker. A named int tag called ab measures 2 + 3 header bytes
		// plus 4 payload bytes, 9 in all.
		if (forceType > -1 || (array[position] > 0 && array[position] <= 11)) {
			// A forced type reads a bare payload, with no ID and name before it.
			int headerLength = 0;
			if (forceType < 0) {
				forceType = array[position];
				headerLength = NBTUtils.asShort(NBTUtils.getPart(array, position + 1, 2)) + 3;
				position += headerLength;
			}
			int length = 0;
			if (forceType == 1) {
				length = 1;
			} else if (forceType == 2) {
				length = 2;
			} else if (forceType == 3) {
				length = 4;
			} else if (forceType == 4) {
				length = 8;
			} else if (forceType == 5) {
				length = 4;
			} else if (forceType == 6) {
				length = 8;
			} else if (forceType == 7) {
				length = NBTUtils.asInt(NBTUtils.getPart(array, position, 4)) + 4;
			} else if (forceType == 8) {
				length = NBTUtils.asShort(NBTUtils.getPart(array, position, 2)) + 2;
			} else if (forceType == 9) {
				int listID = NBTUtils.asByte(NBTUtils.getPart(array, position++, 1));
				int listSize = NBTUtils.asInt(NBTUtils.getPart(array, position, 4));
				position += 4;
				length = 5;
				int entryLength = 0;
				for (int i = 0; i < listSize; i++) {
					entryLength = getLength(array, position, listID);
					position += entryLength;
					length += entryLength;
				}
			} else if (forceType == 10) {
				// A compound sums its children's full lengths and adds 1 for the terminating 0
				// byte.
				int entryLength = 0;
				while (array[position] != 0 && position < array.length) {
					entryLength = getLength(array, position);
					position += entryLength;
					length += entryLength;
				}
				length++;
			} else if (forceType == 11) {
				// An int array takes 4 bytes for the count plus 4 per element, so 3 ints measure
				// 16.
				length = NBTUtils.asInt(NBTUtils.getPart(array, position, 4)) * 4 + 4;
			}
			return length + headerLength;
		}
		return 1;
	}
	
	/**
	 * Lexical units of the text notation. getType returns the code that readString and readTokens
	 * switch on: 0 for unclassified text, 3 to 8 for brackets, colon and comma, 9 for a string,
	 * and 10 to 16 for typed values. toString shows the code and content for inspection.
	 */
	private static abstract class Token {
		public abstract int getType();
		
		public abstract String toString();
	}
	
	private static class TokenCurledBracketOpen extends Token {
		public int getType() {
			return 3;
		}
		
		public String toString() {
			return getType() + ": {";
		}
	}
	
	private static class TokenCurledBracketClose extends Token {
		public int getType() {
			return 4;
		}
		
		public String toString() {
			return getType() + ": }";
		}
	}
	
	private static class TokenSquareBracketOpen extends Token {
		public int getType() {
			return 5;
		}
		
		public String toString() {
			return getType() + ": [";
		}
	}
	
	private static class TokenSquareBracketClose extends Token {
		public int getType() {
			return 6;
		}
		
		public String toString() {
			return getType() + ": ]";
		}
	}
	
	private static class TokenColon extends Token {
		public int getType() {
			return 7;
		}
		
		public String toString() {
			return getType() + ": :";
		}
	}
	
	private static class TokenComma extends Token {
		public int getType() {
			return 8;
		}
		public String toString() {
			return getType() + ": ,";
		}
	}
	
	/**
	 * Holds quoted content, or unquoted text the retyping pass could not parse. It is the only
	 * token that can serve as a name.
	 */
	private static class TokenString extends Token {
		public String value;
		
		public TokenString(String value) {
			this.value = value;
		}
		
		public int getType() {
			return 9;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	/**
	 * Holds unquoted text between the two passes of readString; by the time readTokens runs, each
	 * one has been replaced.
	 */
	private static class TokenText extends Token {
		public String value;
		
		public TokenText(String value) {
			this.value = value;
		}
		
		public int getType() {
			return 0;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	/**
	 * TokenByte through TokenBool carry values parsed in readString's suffix pass and become the
	 * matching tag classes in the single-token switch of readTokens.
	 */
	private static class TokenByte extends Token {
		public byte value;
		
		public TokenByte(byte value) {
			this.value = value;
		}
		
		public int getType() {
			return 10;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	private static class TokenShort extends Token {
		public short value;
		
		public TokenShort(short value) {
			this.value = value;
		}
		
		public int getType() {
			return 11;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	private static class TokenInt extends Token {
		public int value;
		
		public TokenInt(int value) {
			this.value = value;
		}
		
		public int getType() {
			return 12;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	private static class TokenLong extends Token {
		public long value;
		
		public TokenLong(long value) {
			this.value = value;
		}
		
		public int getType() {
			return 13;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	private static class TokenFloat extends Token {
		public float value;
		
		public TokenFloat(float value) {
			this.value = value;
		}
		
		public int getType() {
			return 14;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	private static class TokenDouble extends Token {
		public double value;
		
		public TokenDouble(double value) {
			this.value = value;
		}
		
		public int getType() {
			return 15;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
	/**
	 * Produced only for unquoted true or false, in any letter case.
	 */
	private static class TokenBool extends Token {
		public boolean value;
		
		public TokenBool(boolean value) {
			this.value = value;
		}
		
		public int getType() {
			return 16;
		}
		
		public String toString() {
			return getType() + ": " + this.value;
		}
	}
	
}
